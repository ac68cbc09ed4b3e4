package com.dalrito.sdk.scan;

import android.content.Context;

import com.dalrito.sdk.SdkSettings;
import com.dalrito.sdk.storage.DiagnosticLog;

/**
 * Reports the SDK's state once per process.
 */
public final class SessionReport {
    private static boolean reported;

    private SessionReport() {
    }

    public static synchronized void runOnce(Context context) {
        if (reported) {
            return;
        }
        reported = true;
        SdkSettings settings = SdkSettings.current();
        DiagnosticLog.logEvent(903, 1, settings == null ? null : settings.getState().getCode());
    }
}
