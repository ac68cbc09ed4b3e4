package com.dalrito.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts the SDK and hands events to SdkService. As the manifest's receiver of
 * com.android.vending.INSTALL_REFERRER it records the install referrer.
 */
public class SdkBootReceiver extends BroadcastReceiver {
    /**
     * volatile, so a context stored on one thread is seen by getEventTracker on another.
     */
    private static volatile Context appContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Done first so that getEventTracker works while the referrer is being recorded.
        prepareContext(context);
        // getStringExtra yields null when the intent carries no referrer.
        new EventTracker(context.getApplicationContext()).recordReferrer(intent.getStringExtra("referrer"));
    }

    /**
     * @return true when the SDK had not completed its setup before this call.
     */
    public static boolean initSdk(Context context, boolean debug, Class<? extends SdkListener> listener, String tag) {
        if (context == null) {
            throw new NullPointerException("Null context given");
        }
        // Checked before anything is stored, so a manifest without the key fails without any
        // writes.
        if (SdkSettings.readAppKey(context) == null) {
            throw new IllegalStateException("No com.dalrito.appKey meta-data on SdkService in the manifest");
        }
        prepareContext(context);
        // Read before anything below is recorded, so the value reflects the state before this
        // call.
        boolean firstRun = !SdkService.isSetupComplete(context);
        try {
            if (listener != null) {
                // A null listener leaves the previously saved class in place.
                SdkSettings.saveServiceClass(appContext, listener);
            }
            new EventTracker(appContext).recordFirstInstall();
            Bundle extras = new Bundle();
            // isAsFlag, isDrFlag and getPcid read these keys back.
            extras.putBoolean("AS", true);
            extras.putBoolean("DR", debug);
            extras.putString("PC", tag);
            AlarmScheduler.sendToService(appContext, null, extras);
        } catch (PrefsCommitException e) {
            // PrefsCommitException is checked, so it is wrapped in the unchecked SdkException.
            throw new SdkException(e);
        }
        return firstRun;
    }

    public static void prepareContext(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * @return the application context kept by prepareContext, or null before it.
     */
    public static Context getAppContext() {
        return appContext;
    }

    public static void trackWithBundle(Context context, Bundle extras) {
        try {
            AlarmScheduler.sendToService(context, null, extras);
        } catch (PrefsCommitException e) {
            throw new SdkException(e);
        }
    }

    public static EventTracker getEventTracker() {
        Context context = appContext;
        if (context == null) {
            throw new IllegalStateException("The SDK was not started");
        }
        // A new tracker on every call, always built on the application context.
        return new EventTracker(context);
    }

    public static boolean isAsFlag(Intent intent) {
        // A null intent reads as false.
        return intent != null && intent.getBooleanExtra("AS", false);
    }

    public static boolean isDrFlag(Intent intent) {
        return intent != null && intent.getBooleanExtra("DR", false);
    }

    public static String getPcid(Bundle extras) {
        return extras == null ? null : extras.getString("PC");
    }
}
