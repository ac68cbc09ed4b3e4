package com.dalrito.sdk;

/**
 * The SDK could not do what it was asked, for example because its settings could not be saved.
 */
public class SdkException extends RuntimeException {
    public SdkException(Throwable cause) {
        // Unchecked; the original failure is kept as the cause.
        super(cause);
    }
}
