/*
 * Translates MoPub banner callbacks into IAdListener calls on one wrapped listener. Loaded, failed
 * and clicked map directly, while the expand and collapse events stand in for shown and dismissed.
 */
package com.dalrito.adboost.mopub;

import com.dalrito.adboost.AdError;
import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.IAdListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

class MoPubBannerListener implements MoPubView.BannerAdListener {
    private IAdListener listener;

    public MoPubBannerListener(IAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
        listener.adReceived();
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        // The error keeps the MoPub code's ordinal and name alongside the mapped reason, and it is
        // wrapped in a single-element array.
        AdError adError = new AdError(AdNet.MoPub, MoPubNetwork.toErrorReason(errorCode), errorCode.ordinal(), errorCode.name());
        listener.adFailed(new AdError[] {adError});
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
        listener.adClicked();
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
        // Expanding the banner counts as shown, and collapsing it counts as dismissed.
        listener.adShown();
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
        listener.adDismissed();
    }
}
