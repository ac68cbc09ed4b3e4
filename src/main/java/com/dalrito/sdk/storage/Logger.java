package com.dalrito.sdk.storage;

import android.util.Log;

/**
 * Debug and info lines of the SDK, numbered as DiagnosticLog's.
 */
public final class Logger {
    private Logger() {
    }

    public static void debug(int tag, int message, Object... args) {
        Log.d(DiagnosticLog.TAG, DiagnosticLog.format(tag, message, args));
    }

    public static void info(int tag, int message, Object... args) {
        Log.i(DiagnosticLog.TAG, DiagnosticLog.format(tag, message, args));
    }
}
