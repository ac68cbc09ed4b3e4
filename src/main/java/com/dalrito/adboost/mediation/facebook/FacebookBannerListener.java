/*
 * Translates Facebook banner callbacks into the SDK listener for clicks, loads and errors, with
 * each error turned into a one-element array of SDK errors.
 */
package com.dalrito.adboost.mediation.facebook;

import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.IAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;

class FacebookBannerListener implements AdListener {

    private IAdListener listener;

    public FacebookBannerListener(IAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdClicked(Ad ad) {
        listener.adClicked();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        listener.adReceived();
    }

    @Override
    public void onError(Ad ad, com.facebook.ads.AdError error) {
        // Keeps Facebook's code and message, and takes the reason from FacebookNetwork's code
        // mapping.
        com.dalrito.adboost.AdError err = new com.dalrito.adboost.AdError(AdNet.Facebook, FacebookNetwork.toErrorReason(error), error.getErrorCode(), error.getErrorMessage());
        listener.adFailed(new com.dalrito.adboost.AdError[]{err});
    }
}
