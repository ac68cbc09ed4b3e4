package com.dalrito.sdk;

import android.content.Context;

import com.dalrito.adboost.internal.AdEventReceiver;

/**
 * The app's start and close, as AdBoost reports them.
 */
public final class SdkLifecycle {
    private SdkLifecycle() {
    }

    /**
     * Starts the SDK with AdEventReceiver as the service's listener.
     *
     * @return true when the SDK had not completed its setup before.
     */
    public static boolean onAppStarted(Context context) {
        // Debug is off and the tag is null. Throws when the manifest has no app key meta-data.
        return SdkBootReceiver.initSdk(context, false, AdEventReceiver.class, null);
    }

    /**
     * The SDK keeps only the application context, so no activity reference is left to drop.
     */
    public static void onAppClosed(Context context) {
        // Only the argument is checked; nothing else is done here.
        if (context == null) {
            throw new NullPointerException("Null context given");
        }
    }

    public static EventTracker getEventTracker() {
        return SdkBootReceiver.getEventTracker();
    }
}
