package com.dalrito.sdk;

import android.content.Context;

/**
 * Entry points for starting the SDK.
 */
public class SdkFacade {
    /**
     * Starts the SDK without a tag.
     */
    public static boolean start(Context context) throws NullPointerException,
            IllegalStateException, SecurityException, SdkException {
        // This is the same as startWithTag with a null tag.
        return startWithTag(context, null);
    }

    /**
     * Starts the SDK with the given tag.
     */
    public static boolean startWithTag(Context context, String tag)
            throws NullPointerException, IllegalStateException, SecurityException, SdkException {
        // The second and third arguments are fixed here as false and null for every caller.
        return SdkBootReceiver.initSdk(context, false, null, tag);
    }

    public static void init(Context context) throws NullPointerException {
        // This rejects a null context with a message before prepareContext is reached.
        if (context == null) {
            throw new NullPointerException("Null context given");
        }
        SdkBootReceiver.prepareContext(context);
    }

    public static EventTracker getTracker() {
        return SdkBootReceiver.getEventTracker();
    }
}
