/*
 * Loads a batch of Facebook native ads through a native ads manager and hands each one to the SDK
 * as separate content. setCount builds the manager from the context and ad unit set in the base
 * class, so it must come before checkNotDestroyed. checkNotDestroyed applies test devices, records
 * the request start and starts the load on the main thread. onAdsLoaded then wraps every unique ad
 * and reports one success, or reports a failure when none came back.
 */
package com.dalrito.adboost.mediation.facebook;

import android.os.Handler;
import android.os.Looper;

import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.IAdListener;
import com.dalrito.adboost.internal.SdkInitializer;
import com.dalrito.adboost.internal.TargetingProfile;
import com.dalrito.adboost.mediation.NativeAdImpl;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

public class FacebookNativeAdapter extends NativeAdImpl implements NativeAdsManager.Listener {

    /**
     * Package-private so that NativeAdLoadTask can start the load from a posted task.
     */
    NativeAdsManager adsManager;

    @Override
    public void setCount(int count) {
        super.setCount(count);
        adsManager = new NativeAdsManager(context, adUnitId, count);
        adsManager.setListener(this);
    }

    @Override
    public AdNet getNetwork() {
        return AdNet.Facebook;
    }

    @Override
    public void setListener(IAdListener listener) {
        reporter.setListener(listener);
    }

    @Override
    public void checkNotDestroyed() {
        super.checkNotDestroyed();
        FacebookNetwork.applyTestDevices(context);
        TargetingProfile profile = SdkInitializer.getProfile();
        reporter.startRequest(profile);
        loadAdsOnMainThread();
    }

    @Override
    public void onAdError(com.facebook.ads.AdError fbError) {
        com.dalrito.adboost.AdError error = new com.dalrito.adboost.AdError(AdNet.Facebook, FacebookNetwork.toErrorReason(fbError), fbError.getErrorCode(), fbError.getErrorMessage());
        reporter.adFailed(new com.dalrito.adboost.AdError[]{error});
    }

    @Override
    public void onAdsLoaded() {
        int uniqueCount = adsManager.getUniqueNativeAdCount();
        if (uniqueCount > 0) {
            // Offsets follow the order the ads are pulled, so three unique ads become content with
            // offsets 0, 1 and 2.
            for (int i = 0; i < uniqueCount; i++) {
                NativeAd nativeAd = adsManager.nextNativeAd();
                addComponent(new FacebookNativeAd(nativeAd, reporter, i));
            }
            reporter.adReceived();
        } else {
            // When no ads come back, this is reported as a failure with no error details.
            reporter.adFailed(null);
        }
    }

    // Loads the ads on the main thread, posting there if called from another thread.
    private void loadAdsOnMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            adsManager.loadAds();
        } else {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new NativeAdLoadTask(this));
        }
    }
}
