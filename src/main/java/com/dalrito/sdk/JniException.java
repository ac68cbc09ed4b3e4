/*
 * Checked exception thrown when a native call returns null or zero.
 */
package com.dalrito.sdk;

public class JniException extends Exception {
    public JniException(String message) {
        super(message);
    }
}
