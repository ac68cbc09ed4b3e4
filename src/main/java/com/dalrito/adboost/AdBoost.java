package com.dalrito.adboost;

import android.content.Context;

import com.dalrito.adboost.internal.SdkInitializer;
import com.dalrito.adboost.internal.ConfigLoader;
import com.dalrito.adboost.mediation.AdNetRegistry;
import com.dalrito.adboost.mediation2.SessionManager;
import com.dalrito.sdk.EventTracker;
import com.dalrito.sdk.SdkSettings;
import com.dalrito.sdk.SdkLifecycle;
import com.dalrito.sdk.SdkService;

/**
 * Provides AdBoost SDK management functionalities.
 * <p>
 * It consists of exposing the SDK version,
 * initializing AdBoost SDK,
 * setting test mode,
 * closing SDK.
 * </p>
 */
public class AdBoost {
    /**
     * Current version of the SDK.
     */
    public static final String VERSION = "1.6.9";

    /**
     * Tells AdBoost SDK that the app (Activity) has started.
     *
     * @param context Context (Activity) of the app using the interface.
     * @return Returns <b>true</b> if app has started for the first time after installation.
     * @throws NullPointerException  Wrong arguments specified.
     * @throws IllegalStateException SDK is in a state that does not allow starting.
     * @throws SecurityException     Required permissions are missing.
     */
    public static boolean appStarted(Context context) throws NullPointerException, IllegalStateException, SecurityException {
        // The first-run flag is read before any initialization, so it reflects the state before
        // this start is recorded.
        boolean firstRunAfterInstall = SdkLifecycle.onAppStarted(context);
        // Steps run in order: core init, then config load, then the session manager is built from
        // the loaded config; a session manager must exist before the session is started.
        SdkInitializer.refreshProfile(context);
        ConfigLoader.init(context);
        // Uses the config after ConfigLoader.init has run for this context.
        SessionManager.init(context, SdkSettings.readAppKey(context));
        SessionManager.getInstance().resumeUpdates();
        return firstRunAfterInstall;
    }

    /**
     * Notifies the SDK that the app was closed, to cleanup Activity bound references.
     *
     * @param context App's Activity
     * @throws NullPointerException Wrong context specified.
     */
    public static void appClosed(Context context) throws NullPointerException {
        // Lifecycle is notified before the session ends; getInstance assumes appStarted has run
        // and created the session manager.
        SdkLifecycle.onAppClosed(context);
        SessionManager.getInstance().pauseUpdates();
    }

    /**
     * Initialize AdNet to be used in AdBoost.
     *
     * @param adnet AdNet to be initialized
     * @param args  Arbitrary number of arguments, passed as-is into AdNet's initializer.
     */
    public static void initAdNet(AdNet adnet, Object... args) {
        // Arguments are forwarded unchanged; their meaning depends on the registered adapter for
        // this AdNet.
        AdNetRegistry.forNetwork(adnet).onExtras(args);
    }

    /**
     * Enable test mode for the specified AdNet.
     *
     * @param adnet    Adnet to be in test mode.
     * @param deviceId Test device id, may be null.
     */
    public static void enableTestMode(AdNet adnet, String deviceId) {
        // A null device id is passed through to the adapter as is.
        AdNetRegistry.forNetwork(adnet).setTestMode(deviceId);
    }

    /**
     * Enable test mode for the specified AdNet.
     *
     * @param adnet Adnet to be in test mode.
     */
    public static void enableTestMode(AdNet adnet) {
        enableTestMode(adnet, null);
    }

    /**
     * Enable test mode for the DYNAMIC pseudo AdNet.
     */
    public static void enableTestMode() {
        // Without arguments, test mode applies only to DYNAMIC, not to the concrete networks.
        enableTestMode(AdNet.DYNAMIC);
    }

    /**
     * Validates if AdBoost SDK is used within the service process. To be used in Apps that have two processes (app and service),
     * and only one process should initialize SDK.
     *
     * @param context Context of the current application.
     * @return <b>true</b> if the current process is service process, <b>false</b> otherwise.
     */
    public static boolean isServiceProcess(Context context) {
        return SdkService.isServiceProcess(context);
    }

    /**
     * Exposes Event Tracker.
     *
     * @return Event Tracker member.
     */
    public static EventTracker getEventTracker() {
        return SdkLifecycle.getEventTracker();
    }

    /**
     * Static-only API; never instantiated.
     */
    private AdBoost() {
    }
}
