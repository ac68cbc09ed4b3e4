/*
 * Runnable posted to the UI thread by InterstitialMediator.adFailed to move a failed interstitial
 * request on to the next ranked network. It logs the failed and the next network, using the
 * owner's adNets array, and starts the next attempt through the owner. It then detaches the failed
 * adapter's listener, so that adapter's later callbacks no longer reach the mediator.
 */
package com.dalrito.adboost.mediation2;

import android.util.Log;

import com.dalrito.adboost.AdError;
import com.dalrito.adboost.Interstitial;
import com.dalrito.adboost.mediation.InterstitialAdImpl;

import java.util.Arrays;

class AdFailureRetry implements Runnable {
    final InterstitialMediator owner;
    private final Interstitial.SubType subType;
    private final int index;
    private final AdError[] errors;
    private final int nextIndex;
    private final InterstitialAdImpl mediator;

    AdFailureRetry(InterstitialMediator owner, Interstitial.SubType subType, int index, AdError[] errors, int nextIndex, InterstitialAdImpl mediator) {
        this.owner = owner;
        this.subType = subType;
        this.index = index;
        this.errors = errors;
        this.nextIndex = nextIndex;
        this.mediator = mediator;
    }

    @Override
    public void run() {
        // A null subType calls checkNotDestroyed directly on the next adapter. Otherwise
        // loadForType runs, and it reads the owner's currentIndex, which adFailed has already
        // advanced to nextIndex.
        if (subType == null) {
            Log.i("AdBoost", "Load interstitial ad from " + owner.adNets[index] + " failed: " + Arrays.toString(errors) + ". Trying " + owner.adNets[nextIndex] + '.');
            owner.mediators[nextIndex].checkNotDestroyed();
        } else {
            Log.i("AdBoost", "Load " + subType + " interstitial ad from " + owner.adNets[index] + " failed: " + Arrays.toString(errors) + ". Trying " + owner.adNets[nextIndex] + '.');
            owner.loadForType(subType);
        }
        mediator.setListener(null);
    }
}
