package com.dalrito.adboost;

/**
 * The parent class for unchecked exceptions thrown by the SDK.
 */
public class AdBoostException extends RuntimeException {

	/**
	 * Unchecked base for SDK errors, so callers are not forced to catch it.
	 */
	public AdBoostException() {
	}
	
	public AdBoostException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	
	public AdBoostException(String detailMessage) {
		super(detailMessage);
	}
	
	public AdBoostException(Throwable throwable) {
		super(throwable);
	}
}
