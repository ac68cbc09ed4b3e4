/*
 * Checked exception raised when a SharedPreferences commit returns false, optionally wrapping a
 * cause.
 */
package com.dalrito.sdk;

public class PrefsCommitException extends Exception {
    public PrefsCommitException() {}

    public PrefsCommitException(Throwable throwable) {
        super(throwable);
    }
}
