/*
 * Thread that waits 200 ms and then reports a single NO_FILL error for a mock native ad to the
 * listener the ad holds at that moment.
 */
package com.dalrito.adboost.mediation;

import android.util.Log;

import com.dalrito.adboost.AdError;
import com.dalrito.adboost.ErrorReason;

class MockNativeNoFillThread extends Thread {
    final MockNetworkAdapter.MockNativeAd ad;

    MockNativeNoFillThread(MockNetworkAdapter.MockNativeAd ad) {
        this.ad = ad;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(200L);
        } catch (InterruptedException e) {
            // An interrupt only shortens the delay. The failure is still reported.
            Log.e("AdBoost", "Sleep interrupted.", e);
        }

        this.ad.adListener.adFailed(new AdError[]{new AdError(this.ad.getNetwork(), ErrorReason.NO_FILL, null, "Testing no fill in " + this.ad.getNetwork() + " NativeAd")});
    }
}
