package com.dalrito.adboost;

/**
 * Thrown by AdBoost library in case when there is a problem with the integration of the AdNet.
 */
public class AdNetIntegrationException extends AdBoostException {

	/**
	 * Subtype of AdBoostException, so catching the parent also catches integration problems.
	 */
	public AdNetIntegrationException() {
		super();
	}
	
	public AdNetIntegrationException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	
	public AdNetIntegrationException(String detailMessage) {
		super(detailMessage);
	}
	
	public AdNetIntegrationException(Throwable throwable) {
		super(throwable);
	}
}
