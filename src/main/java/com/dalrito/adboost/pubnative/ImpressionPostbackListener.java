/*
 * Handles the result of the impression postback a PubNativeAd sends by logging it under the
 * "AdBoost" tag, as a warning with the exception or a verbose line with the body; the ad is left
 * unchanged either way.
 */
package com.dalrito.adboost.pubnative;

import android.util.Log;

import net.pubnative.library.task.AsyncHttpTask;

class ImpressionPostbackListener implements AsyncHttpTask.HttpAsyncJSONTaskListener {
	final PubNativeAd ad;

	ImpressionPostbackListener(PubNativeAd ad) {
		this.ad = ad;
	}

	@Override
	public void onHttpAsyncJsonFailed(AsyncHttpTask task, Exception exception) {
		Log.w("AdBoost", ad.getNetwork() + " impression postback failed", exception);
	}

	@Override
	public void onHttpAsyncJsonFinished(AsyncHttpTask task, String result) {
		Log.v("AdBoost", ad.getNetwork() + " impression postback finished: " + result);
	}
}
