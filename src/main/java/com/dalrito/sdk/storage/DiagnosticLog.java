package com.dalrito.sdk.storage;

import android.util.Log;

import java.util.Arrays;

/**
 * Diagnostic lines of the SDK. Messages are numbered: the numbers and the arguments are logged as
 * they are given.
 */
public final class DiagnosticLog {
    static final String TAG = "DalritoSdk";

    private DiagnosticLog() {
    }

    public static void logEvent(int tag, int message, Object... args) {
        Log.w(TAG, format(tag, message, args));
    }

    public static void logError(int tag, Throwable error) {
        Log.e(TAG, "[" + tag + "]", error);
    }

    public static void logErrorWithDetails(int tag, Throwable error, int message, Object... args) {
        Log.e(TAG, format(tag, message, args), error);
    }

    static String format(int tag, int message, Object[] args) {
        return "[" + tag + "] [" + message + "] " + Arrays.deepToString(args);
    }
}
