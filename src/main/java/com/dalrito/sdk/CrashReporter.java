package com.dalrito.sdk;

import android.content.Context;
import android.provider.Settings;

import com.dalrito.sdk.storage.DeviceIds;

/**
 * Reports an error on a background thread.
 */
public class CrashReporter extends Thread {
    private final Callback callback;
    private final Context context;
    private final Throwable error;
    private final String message;
    private final String source;

    private CrashReporter(Callback callback, Context context, Throwable error,
            String message, String source) {
        this.callback = callback;
        this.context = context;
        this.error = error;
        this.message = message;
        this.source = source;
    }

    public static void report(Callback callback, Context context,
            Throwable error, String message, String source) {
        // Each report starts its own thread, and the caller does not wait for it.
        new CrashReporter(callback, context, error, message, source).start();
    }

    public static void report(Context context, Throwable error, String message,
            String source) {
        report(null, context, error, message, source);
    }

    @Override
    public void run() {
        DeviceIds deviceIds = DeviceIds.getInstance(context);
        String storedId = deviceIds.getId();
        String androidId = null;
        // ANDROID_ID is read only when no stored id exists; any failure leaves androidId null.
        if (storedId == null) {
            try {
                androidId = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID
                );
            } catch (Throwable t) {
                // Nothing to do
            }
        }
        SdkWorker.reportError(context, error, storedId, androidId, source, message);
        // The callback runs on the reporter thread after reportError returns, and does not run if
        // reportError throws.
        if (callback != null) {
            callback.onComplete();
        }
    }
}
