/*
 * Bridges StartApp full-screen ad callbacks to an IAdListener. Load success and failure, click,
 * display and hide each become one listener call, so the interstitial adapter can pass a single
 * object to both loadAd and showAd.
 */
package com.dalrito.adboost.startapp;

import com.dalrito.adboost.AdError;
import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.IAdListener;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;

class StartAppAdListener implements AdDisplayListener, AdEventListener {
	private IAdListener listener;

	public StartAppAdListener(IAdListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceiveAd(Ad ad) {
		listener.adReceived();
	}

	@Override
	public void onFailedToReceiveAd(Ad ad) {
		// The reason is derived from the ad's not-displayed reason by StartAppSdk.toErrorReason
		// and paired with the SDK's own message.
		AdError error = new AdError(AdNet.StartApp, StartAppSdk.toErrorReason(ad), null, ad.getErrorMessage());
		listener.adFailed(error);
	}

	@Override
	public void adClicked(Ad ad) {
		listener.adClicked();
	}

	@Override
	public void adDisplayed(Ad ad) {
		listener.adShown();
	}

	@Override
	public void adHidden(Ad ad) {
		listener.adDismissed();
	}

	@Override
	public void adNotDisplayed(Ad ad) {
	}

}
