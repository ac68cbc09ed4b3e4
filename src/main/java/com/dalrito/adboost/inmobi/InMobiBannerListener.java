/*
 * Translates InMobi banner callbacks into IAdListener events: a request success becomes
 * adReceived, a failure adFailed, an interaction adClicked, and opening or closing the full screen
 * adShown or adDismissed. Leaving the application forwards nothing.
 */
package com.dalrito.adboost.inmobi;

import com.dalrito.adboost.AdError;
import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.IAdListener;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;

import java.util.Map;

class InMobiBannerListener implements IMBannerListener {
    private IAdListener listener;

    public InMobiBannerListener(IAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBannerInteraction(IMBanner imBanner, Map<String, String> map) {
        listener.adClicked();
    }

    @Override
    public void onBannerRequestFailed(IMBanner imBanner, IMErrorCode imErrorCode) {
        // The failure becomes one AdError whose reason comes from InMobiNetwork.toErrorReason,
        // with the enum's ordinal as its code and its constant name as its message, passed in a
        // one-element array.
        AdError error = new AdError(AdNet.InMobi, InMobiNetwork.toErrorReason(imErrorCode),
                imErrorCode.ordinal(), imErrorCode.name());
        listener.adFailed(new AdError[]{error});
    }

    @Override
    public void onBannerRequestSucceeded(IMBanner imBanner) {
        listener.adReceived();
    }

    @Override
    public void onDismissBannerScreen(IMBanner imBanner) {
        listener.adDismissed();
    }

    @Override
    public void onLeaveApplication(IMBanner imBanner) {
    }

    @Override
    public void onShowBannerScreen(IMBanner imBanner) {
        listener.adShown();
    }
}
