/*
 * Runs on the UI thread to replace a banner's network view. It takes the current view's parent,
 * clears adView, shows the banner again in that parent and starts the new adapter with the banner
 * as listener and the reporter's start time.
 */
package com.dalrito.adboost.mediation2;

import com.dalrito.adboost.AdView;
import com.dalrito.adboost.mediation.BannerAdImpl;

class BannerReattachRunnable implements Runnable {
    
    final BannerAdView bannerView;
    
    BannerReattachRunnable(BannerAdView view) {
        bannerView = view;
    }
    
    @Override
    public void run() {
        AdView parentView = (AdView) bannerView.adView.getParent();
        bannerView.adView = null;
        // Kept before showIn because showIn replaces currentAdapter.
        BannerAdImpl oldAdapter = bannerView.currentAdapter;
        bannerView.showIn(parentView);
        if (bannerView.currentAdapter != null) {
            bannerView.currentAdapter.setListener(bannerView);
            bannerView.currentAdapter.setStartTime(bannerView.reporter.getStartTime());
            bannerView.currentAdapter.checkNotDestroyed();
        }
        if (oldAdapter != null) {
            // The listener is cleared before destroy, so late events from the old adapter no
            // longer reach the banner.
            oldAdapter.setListener(null);
            oldAdapter.destroy();
        }
    }
    
}
