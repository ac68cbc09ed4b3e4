/*
 * Loads PubNative native ads over HTTP and turns each one into a PubNativeAd component.
 * checkNotDestroyed first runs the superclass check, then starts a request on the reporter with
 * the current targeting profile and runs an asynchronous task against a URI built from the app
 * token, count and stored image sizes; this object listens for the result. Each ad in the
 * response's "ads" array becomes a component indexed by position, and adReceived is reported once.
 * Every failure path reports adFailed with a reason instead.
 */
package com.dalrito.adboost.pubnative;

import com.dalrito.adboost.AdError;
import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.ErrorReason;
import com.dalrito.adboost.IAdListener;
import com.dalrito.adboost.internal.SdkInitializer;
import com.dalrito.adboost.internal.TargetingProfile;
import com.dalrito.adboost.mediation.NativeAdImpl;

import java.io.IOException;
import java.util.ArrayList;

import net.pubnative.library.model.APIEndpoint;
import net.pubnative.library.model.request.AdRequest;
import net.pubnative.library.model.response.NativeAd;
import net.pubnative.library.task.AsyncHttpTask;

import org.droidparts.persist.serializer.JSONSerializer;
import org.json.JSONArray;
import org.json.JSONObject;

public class PubNativeAdLoader extends NativeAdImpl implements AsyncHttpTask.HttpAsyncJSONTaskListener {
	/**
	 * These defaults match the fallback sizes PubNativeAd uses for icons and cover images.
	 */
	private int iconWidth = 80, iconHeight = 80;
	private int bannerWidth = 1200, bannerHeight = 627;
	
	@Override
	public AdNet getNetwork() {
		return AdNet.PubNative;
	}

	@Override
	public void setListener(IAdListener listener) {
		reporter.setListener(listener);
	}

	@Override
	public void setIconSize(int width, int height) {
		super.setIconSize(width, height);
		// The sizes are kept here as well as passed up so that buildRequest can send them.
		iconWidth = width;
		iconHeight = height;
	}

	@Override
	public void setCoverImageSize(int width, int height) {
		super.setCoverImageSize(width, height);
		bannerWidth = width;
		bannerHeight = height;
	}

	@Override
	public void checkNotDestroyed() {
		super.checkNotDestroyed();

		TargetingProfile profile = SdkInitializer.getProfile();
		reporter.startRequest(profile);
		
		AsyncHttpTask task = new AsyncHttpTask(context);
		task.setListener(this);
		task.execute(buildRequest().buildUri().toString());
	}

	@Override
	public void onHttpAsyncJsonFailed(AsyncHttpTask task, Exception exception) {
		// A transport failure is reported as a NETWORK error carrying the exception's message.
		AdError error = new AdError(AdNet.PubNative, ErrorReason.NETWORK, null, exception.getMessage());
		reporter.adFailed(error);
	}

	@Override
	public void onHttpAsyncJsonFinished(AsyncHttpTask task, String result) {
		if (result != null) {
			try {
				JSONObject json = new JSONObject(result);
				JSONArray ads = json.getJSONArray("ads");
				
				ArrayList<NativeAd> nativeAds = new JSONSerializer<NativeAd>(NativeAd.class, context).deserializeAll(ads);

				// A null or empty deserialized list is reported as NO_FILL, and no components are
				// added.
				if (nativeAds == null || nativeAds.isEmpty()) {
					reporter.adFailed(new AdError(AdNet.PubNative, ErrorReason.NO_FILL, null, null));
					return;
				}
				
				// With three ads the components get indices 0, 1 and 2, in response order.
				int index = 0;
				for (NativeAd nativeAd : nativeAds) {
					PubNativeAd ad = new PubNativeAd(nativeAd, reporter, index++);
					addComponent(ad);
				}

				reporter.adReceived();
			}
			catch (Exception exception) {
				// A missing "ads" key or malformed JSON throws JSONException and is reported as
				// INTERNAL; only an IOException maps to NETWORK.
				ErrorReason reason = ErrorReason.INTERNAL;
				if (exception instanceof IOException) reason = ErrorReason.NETWORK;

				reporter.adFailed(new AdError(AdNet.PubNative, reason, null, exception.getMessage()));
			}
		} else {
			// A null body is treated as an internal error.
			reporter.adFailed(new AdError(AdNet.PubNative, ErrorReason.INTERNAL, null, null));
		}
	}

	/**
	 * The icon and banner sizes are the last values set through setIconSize and setCoverImageSize.
	 */
	private AdRequest buildRequest() {
		// The token comes from the static field in PubNativeNetwork and is null if it was never
		// set.
		AdRequest request = new AdRequest(PubNativeNetwork.getAppToken(), APIEndpoint.NATIVE);
		request.fillInDefaults(context);
		// count is inherited from NativeAdImpl.
		request.setAdCount(count);
		request.setIconSize(iconWidth, iconHeight);
		request.setBannerSize(bannerWidth, bannerHeight);
		
		request.fillInDefaults(context);
		return request;
	}
}
