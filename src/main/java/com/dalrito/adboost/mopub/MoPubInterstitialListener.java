/*
 * Adapts MoPub interstitial callbacks to IAdListener. Each MoPub event is forwarded one to one to
 * the wrapped listener, and a failure becomes a single MoPub AdError.
 */
package com.dalrito.adboost.mopub;

import com.dalrito.adboost.AdError;
import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.IAdListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

class MoPubInterstitialListener implements MoPubInterstitial.InterstitialAdListener {
    private IAdListener listener;

    public MoPubInterstitialListener(IAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        listener.adReceived();
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        // The ErrorReason is mapped by MoPubNetwork, and the raw code's ordinal and name are
        // stored in the error as well.
        AdError adError = new AdError(AdNet.MoPub, MoPubNetwork.toErrorReason(errorCode), errorCode.ordinal(), errorCode.name());
        listener.adFailed(new AdError[] {adError});
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        listener.adShown();
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        listener.adClicked();
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        listener.adDismissed();
    }
}
