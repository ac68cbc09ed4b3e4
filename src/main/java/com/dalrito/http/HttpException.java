package com.dalrito.http;

/**
 * An HTTP answer other than success, with its status code.
 */
public class HttpException extends Exception {
	private final int code;

	public HttpException(int code, String message) {
		// The message is the code followed by the text, for example "404 Not Found".
		super(code + " " + message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
