/*
 * Translates InMobi interstitial callbacks into IAdListener events: a load becomes adReceived, a
 * failure adFailed, an interaction adClicked, and showing or dismissing the screen adShown or
 * adDismissed. Leaving the application is not forwarded.
 */
package com.dalrito.adboost.inmobi;

import com.dalrito.adboost.AdError;
import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.IAdListener;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;

import java.util.Map;

class InMobiInterstitialListener implements IMInterstitialListener {
    private IAdListener listener;

    public InMobiInterstitialListener(IAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismissInterstitialScreen(IMInterstitial imInterstitial) {
        listener.adDismissed();
    }

    @Override
    public void onInterstitialFailed(IMInterstitial imInterstitial, IMErrorCode imErrorCode) {
        // The error carries the reason mapped by InMobiNetwork.toErrorReason, the enum ordinal as
        // its code and the constant name as its message, and is sent as a one-element array.
        AdError error = new AdError(AdNet.InMobi, InMobiNetwork.toErrorReason(imErrorCode),
                imErrorCode.ordinal(), imErrorCode.name());
        listener.adFailed(new AdError[]{error});
    }

    @Override
    public void onInterstitialInteraction(IMInterstitial imInterstitial, Map<String, String> map) {
        listener.adClicked();
    }

    @Override
    public void onInterstitialLoaded(IMInterstitial imInterstitial) {
        listener.adReceived();
    }

    @Override
    public void onLeaveApplication(IMInterstitial imInterstitial) {
    }

    @Override
    public void onShowInterstitialScreen(IMInterstitial imInterstitial) {
        listener.adShown();
    }
}
