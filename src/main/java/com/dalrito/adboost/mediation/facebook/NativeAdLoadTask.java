/*
 * Runnable that starts the owner's native ad load, posted to the main thread by
 * FacebookNativeAdapter.
 */
package com.dalrito.adboost.mediation.facebook;

class NativeAdLoadTask implements Runnable {

    final FacebookNativeAdapter owner;

    NativeAdLoadTask(FacebookNativeAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.adsManager.loadAds();
    }
}
