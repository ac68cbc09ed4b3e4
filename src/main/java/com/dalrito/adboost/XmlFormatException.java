package com.dalrito.adboost;

/**
 * Thrown by AdBoost library in case of bad XML layout definition.
 */
public class XmlFormatException extends AdBoostException {
    
	/**
	 * Unchecked, so layout inflation surfaces it as a runtime failure.
	 */
	public XmlFormatException() {
		super();
	}

	public XmlFormatException(String detailMessage) {
		super(detailMessage);
	}
	
	public XmlFormatException(Throwable throwable) {
		super(throwable);
	}
	
	public XmlFormatException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
