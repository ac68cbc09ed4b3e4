/*
 * Thread that waits 200 ms and then reports a single NO_FILL error for a mock interstitial. It
 * casts listenerObject to IAdListener, which works because MockInterstitialAd's wrapListener
 * stores the listener itself.
 */
package com.dalrito.adboost.mediation;

import android.util.Log;

import com.dalrito.adboost.AdError;
import com.dalrito.adboost.ErrorReason;
import com.dalrito.adboost.IAdListener;

class MockInterstitialNoFillThread extends Thread {
    final MockNetworkAdapter.MockInterstitialAd ad;

    MockInterstitialNoFillThread(MockNetworkAdapter.MockInterstitialAd ad) {
        this.ad = ad;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(200L);
        } catch (InterruptedException e) {
            // An interrupt only shortens the delay. The no-fill callback still follows.
            Log.e("AdBoost", "Sleep interrupted.", e);
        }

        ((IAdListener)this.ad.listenerObject).adFailed(new AdError[]{new AdError(this.ad.getNetwork(), ErrorReason.NO_FILL, null, "Testing no fill in " + this.ad.getNetwork() + " Interstitial")});
    }
}
