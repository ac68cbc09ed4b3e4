/*
 * Runnable that NativeAdContentImpl's scheduler runs at each poll interval to trigger a visibility
 * check.
 */
package com.dalrito.adboost.mediation;

class NativeAdVisibilityTask implements Runnable {
    final NativeAdContentImpl content;

    NativeAdVisibilityTask(NativeAdContentImpl content) {
        this.content = content;
    }

    @Override
    public void run() {
        this.content.checkVisibility();
    }
}
