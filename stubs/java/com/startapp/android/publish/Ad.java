/*
 * Stand-in for the StartApp SDK's Ad: a load answers on the main thread, and fails as not ready
 * when StartAppSDK.init gave no app id.
 */
package com.startapp.android.publish;

import android.os.Handler;
import android.os.Looper;

public abstract class Ad {
    private String errorMessage;
    private AdDisplayListener.NotDisplayedReason notDisplayedReason;
    protected boolean ready;

    public String getErrorMessage() {
        return errorMessage;
    }

    public AdDisplayListener.NotDisplayedReason getNotDisplayedReason() {
        return notDisplayedReason;
    }

    public boolean isReady() {
        return ready;
    }

    /** Fills the ad; called on the main thread when the app id is known. */
    protected abstract void fill();

    protected void load(final AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String appId = StartAppSDK.getAppId();
                if (appId == null || appId.length() == 0) {
                    ready = false;
                    errorMessage = "StartApp app id is not set";
                    notDisplayedReason = AdDisplayListener.NotDisplayedReason.AD_NOT_READY;
                    if (listener != null) {
                        listener.onFailedToReceiveAd(Ad.this);
                    }
                    return;
                }
                errorMessage = null;
                notDisplayedReason = null;
                fill();
                ready = true;
                if (listener != null) {
                    listener.onReceiveAd(Ad.this);
                }
            }
        });
    }
}
