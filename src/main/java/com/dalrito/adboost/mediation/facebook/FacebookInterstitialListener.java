/*
 * Forwards Facebook interstitial callbacks to an SDK listener, adding shown and dismissed events
 * to the load, click and error ones. When FacebookInterstitial builds it, it wraps the reporter;
 * when it is built through wrapListener, it wraps the listener passed in.
 */
package com.dalrito.adboost.mediation.facebook;

import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.IAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAdListener;

public class FacebookInterstitialListener implements InterstitialAdListener {

    private IAdListener listener;

    public FacebookInterstitialListener(IAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(Ad ad, com.facebook.ads.AdError fbError) {
        // Each error becomes a one-element SDK error array that carries Facebook's code and
        // message.
        com.dalrito.adboost.AdError error = new com.dalrito.adboost.AdError(AdNet.Facebook, FacebookNetwork.toErrorReason(fbError), fbError.getErrorCode(), fbError.getErrorMessage());
        listener.adFailed(new com.dalrito.adboost.AdError[]{error});
    }

    @Override
    public void onAdLoaded(Ad ad) {
        listener.adReceived();
    }

    @Override
    public void onAdClicked(Ad ad) {
        listener.adClicked();
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        listener.adShown();
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        listener.adDismissed();
    }
}
