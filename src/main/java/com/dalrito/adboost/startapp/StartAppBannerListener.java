/*
 * Forwards StartApp banner click, receive and failure callbacks to an IAdListener. Failures carry
 * ErrorReason.UNKNOWN and no message, since the callback supplies only the view.
 */
package com.dalrito.adboost.startapp;

import android.view.View;

import com.dalrito.adboost.AdError;
import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.ErrorReason;
import com.dalrito.adboost.IAdListener;
import com.startapp.android.publish.banner.BannerListener;

public class StartAppBannerListener implements BannerListener {
	private IAdListener listener;

	public StartAppBannerListener(IAdListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		listener.adClicked();
	}

	@Override
	public void onFailedToReceiveAd(View view) {
		AdError error = new AdError(AdNet.StartApp, ErrorReason.UNKNOWN, null, null);
		listener.adFailed(error);
	}

	@Override
	public void onReceiveAd(View view) {
		listener.adReceived();
	}

}
