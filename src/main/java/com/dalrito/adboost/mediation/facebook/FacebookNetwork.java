/*
 * Registers Facebook with the mediation layer, creates its banner, interstitial and native
 * adapters, and holds the shared helpers they call. Test device ids live in static fields and
 * reach Facebook only when an adapter calls applyTestDevices before loading. toErrorReason maps
 * Facebook error codes onto the SDK's error reasons.
 */
package com.dalrito.adboost.mediation.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.ErrorReason;
import com.dalrito.adboost.mediation.AdNetRegistry;
import com.dalrito.adboost.mediation.BannerAdImpl;
import com.dalrito.adboost.mediation.InterstitialAdImpl;
import com.dalrito.adboost.mediation.NativeAdImpl;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;

import java.util.HashSet;
import java.util.Set;

public class FacebookNetwork extends AdNetRegistry {

    private static Set<String> testDeviceIds = new HashSet<String>();
    private static boolean addCurrentDevice = false;

    public FacebookNetwork() {
        super(AdNet.Facebook);
    }

    @Override
    public void setTestMode(String deviceHash) {
        // A null hash stands for the current device, whose stored hash is added at the next
        // applyTestDevices.
        if (deviceHash != null) {
            testDeviceIds.add(deviceHash);
        } else {
            addCurrentDevice = true;
        }
    }

    static void applyTestDevices(Context context) {
        if (addCurrentDevice) {
            AdSettings.addTestDevice(getDeviceIdHash(context));
        }
        // The whole set is passed to Facebook again on every load, and nothing here removes ids
        // from it.
        AdSettings.addTestDevices(testDeviceIds);
    }

    @Override
    public BannerAdImpl createBannerAd() {
        return new FacebookBanner();
    }

    @Override
    public InterstitialAdImpl createInterstitialAd() {
        return new FacebookInterstitial();
    }

    @Override
    public NativeAdImpl createNativeAd() {
        return new FacebookNativeAdapter();
    }

    static ErrorReason toErrorReason(AdError fbError) {
        ErrorReason reason;
        switch (fbError.getErrorCode()) {
            case 1000:
                // Code 1000 splits on its message: exactly "Bad Request" gives INTEGRATION and any
                // other message gives NETWORK; codes not listed here give UNKNOWN.
                reason = "Bad Request".equals(fbError.getErrorMessage()) ? ErrorReason.INTEGRATION : ErrorReason.NETWORK;
                break;
            case 1001:
                reason = ErrorReason.NO_FILL;
                break;
            case 1002:
                reason = ErrorReason.FREQUENT_REQUESTS;
                break;
            case 2000:
            case 2001:
                reason = ErrorReason.INTERNAL;
                break;
            default:
                reason = ErrorReason.UNKNOWN;
        }
        return reason;
    }

    private static String getDeviceIdHash(Context context) {
        // Reads a hash kept in the FBAdPrefs preferences, and returns null when that key has never
        // been written.
        SharedPreferences preferences = context.getSharedPreferences("FBAdPrefs", Context.MODE_PRIVATE);
        return preferences.getString("deviceIdHash", null);
    }
}
