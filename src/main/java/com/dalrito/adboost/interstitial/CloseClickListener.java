/*
 * Click listener that dismisses the given interstitial overlay when its view is clicked.
 */
package com.dalrito.adboost.interstitial;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final InterstitialView overlay;

    CloseClickListener(InterstitialView overlay) {
        this.overlay=overlay;
    }

    @Override
    public void onClick(View v) {
        overlay.dismiss();
    }
}
