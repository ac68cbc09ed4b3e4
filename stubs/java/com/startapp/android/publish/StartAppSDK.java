/* Stand-in for the StartApp SDK's entry point: init keeps the developer and app ids. */
package com.startapp.android.publish;

import android.app.Activity;

public final class StartAppSDK {
    private static String appId;

    private StartAppSDK() {
    }

    /**
     * Ignores returnAds, which StartApp uses to enable return ads.
     */
    public static void init(Activity activity, String devId, String applicationId, SDKAdPreferences preferences, boolean returnAds) {
        appId = applicationId;
    }

    public static String getAppId() {
        return appId;
    }

}
