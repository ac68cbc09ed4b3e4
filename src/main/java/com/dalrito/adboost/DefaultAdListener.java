package com.dalrito.adboost;

/**
 * Default implementation of listener which contains empty implementations
 * for all listener methods. It's a base class to derive from when only partial
 * event set is to be handled.
 * <p>
 * It may be treated as the alternative to {@link IAdListener} interface
 * in case of necessity of implementing all interface's methods, whereas
 * default implementation give user an opportunity of overriding only the required methods.
 * </p>
 */
public class DefaultAdListener implements IAdListener {
	
	/**
	 * Empty bodies; override only the events needed.
	 */
	@Override
	public void adReceived() {
		
	}

	@Override
	public void adFailed(AdError[] errors) {
		
	}

	@Override
	public void adShown() {

	}

	@Override
	public void adClicked() {
		
	}

	@Override
	public void adDismissed() {
		
	}
}
