/* Stand-in for the StartApp SDK's native ad loader: fills the asked number of ads. */
package com.startapp.android.publish.nativead;

import android.content.Context;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppSDK;

import java.util.ArrayList;

public class StartAppNativeAd extends Ad {
    private final ArrayList<NativeAdDetails> nativeAds = new ArrayList<NativeAdDetails>();
    private int adsNumber;

    public StartAppNativeAd(Context context) {
    }

    public boolean loadAd(NativeAdPreferences preferences, AdEventListener listener) {
        adsNumber = preferences.getAdsNumber();
        load(listener);
        return true;
    }

    @Override
    protected void fill() {
        nativeAds.clear();
        for (int i = 0; i < adsNumber; i++) {
            nativeAds.add(new NativeAdDetails(StartAppSDK.getAppId(), i));
        }
    }

    public ArrayList<NativeAdDetails> getNativeAds() {
        return nativeAds;
    }
}
