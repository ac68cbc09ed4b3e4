/*
 * Stand-in for the StartApp SDK's interstitial: showAd opens a plain full-screen view, and closing
 * it hides the ad.
 */
package com.startapp.android.publish;

import android.content.Context;
import android.graphics.Color;

import com.startapp.android.publish.model.AdPreferences;

import standin.ads.Placeholder;

public class StartAppAd extends Ad {
    public enum AdMode {
        AUTOMATIC, FULLPAGE, OFFERWALL, REWARDED_VIDEO, VIDEO
    }

    private final Context context;

    public StartAppAd(Context context) {
        this.context = context;
    }

    public boolean loadAd(AdMode mode, AdPreferences preferences, AdEventListener listener) {
        load(listener);
        return true;
    }

    @Override
    protected void fill() {
    }

    public boolean showAd(final AdDisplayListener listener) {
        if (!ready) {
            if (listener != null) {
                listener.adNotDisplayed(this);
            }
            return false;
        }
        ready = false;
        Placeholder.show(context, Color.rgb(0x6A, 0x1B, 0x9A), new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.adHidden(StartAppAd.this);
                }
            }
        });
        if (listener != null) {
            listener.adDisplayed(this);
        }
        return true;
    }
}
