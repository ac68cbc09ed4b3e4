/*
 * Stand-in for the AdBuddiz SDK: cacheAds caches an ad on the main thread when a publisher key is
 * set (MISSING_PUBLISHER_KEY otherwise); showAd opens a plain full-screen view, and closing it
 * hides the ad.
 */
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import standin.ads.Placeholder;

public final class AdBuddiz {
    private static String publisherKey;
    private static boolean testMode;
    private static AdBuddizDelegate delegate;
    private static boolean cached;

    private AdBuddiz() {
    }

    public static void setPublisherKey(String key) {
        publisherKey = key;
    }

    public static void setTestModeActive() {
        testMode = true;
    }

    public static boolean isTestModeActive() {
        return testMode;
    }

    public static void setDelegate(AdBuddizDelegate adBuddizDelegate) {
        delegate = adBuddizDelegate;
    }

    public static void cacheAds(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (publisherKey == null || publisherKey.length() == 0) {
                    cached = false;
                    if (delegate != null) {
                        delegate.didFailToShowAd(AdBuddizError.MISSING_PUBLISHER_KEY);
                    }
                    return;
                }
                cached = true;
                if (delegate != null) {
                    delegate.didCacheAd();
                }
            }
        });
    }

    public static boolean isReadyToShowAd(Activity activity) {
        return cached;
    }

    public static void showAd(Activity activity) {
        if (!cached) {
            if (delegate != null) {
                delegate.didFailToShowAd(AdBuddizError.NO_MORE_AVAILABLE_CACHED_ADS);
            }
            return;
        }
        cached = false;
        Placeholder.show(activity, Color.rgb(0xC6, 0x28, 0x28), new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.didHideAd();
                }
            }
        });
        if (delegate != null) {
            delegate.didShowAd();
        }
    }
}
