/*
 * Wraps one PubNative NativeAd from a loaded list as native ad content, reading text, rating and
 * click URL straight from its fields. Image sizes come from a WIDTHxHEIGHT suffix in the image
 * file name when there is one, and from fixed defaults otherwise. Clicks on the forwarded view
 * open PubNative's Play Store dialog and are reported to the tracker. An impression sends the ad's
 * confirmation URL through an asynchronous HTTP task whose result is only logged.
 */
package com.dalrito.adboost.pubnative;

import android.app.Activity;
import android.view.View;

import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.ImageDetails;
import com.dalrito.adboost.mediation.AdEventReporter;
import com.dalrito.adboost.mediation.NativeAdContentImpl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.pubnative.library.PubNative;
import net.pubnative.library.model.response.NativeAd;
import net.pubnative.library.task.AsyncHttpTask;

public class PubNativeAd extends NativeAdContentImpl implements View.OnClickListener {
	// Matches file names of the form name_WIDTHxHEIGHT.ext
	private static final Pattern SIZE_PATTERN = Pattern.compile("\\w+_(\\d+)x(\\d+)\\.\\w+");
	
	private NativeAd nativeAd;
	private View clickView;
	/**
	 * One listener is shared by every impression postback this ad sends.
	 */
	private AsyncHttpTask.HttpAsyncJSONTaskListener postbackListener = new ImpressionPostbackListener(this);

	/**
	 * The index is this ad's position in the list the loader deserialized and is passed to the
	 * superclass.
	 */
	public PubNativeAd(NativeAd nativeAd, AdEventReporter reporter, int index) {
		super(reporter, index);
		
		this.nativeAd = nativeAd;
		tracker.registerAd(this);
	}
	
	public AdNet getNetwork() {
		return AdNet.PubNative;
	}

	@Override
	public void startTracking(View adView, View forwardClicks) {
		// Re-tracking runs the full stopTracking first, so the old view loses its listener before
		// tracking restarts; forwardClicks must be non-null because it receives the listener.
		if (clickView != null) stopTracking();
		
		super.startTracking(adView, forwardClicks);
		clickView = forwardClicks;
		clickView.setOnClickListener(this);
	}
	
	@Override
	public void stopTracking() {
		super.stopTracking();
		if (clickView != null) {
			clickView.setOnClickListener(null);
			clickView = null;
		}
	}
	
	@Override
	public String readTitle() {
		return nativeAd.title;
	}

	@Override
	public String readDescription() {
		return nativeAd.description;
	}

	@Override
	public String readCallToAction() {
		return nativeAd.ctaText;
	}

	@Override
	public Float readStarRating() {
		return nativeAd.storeRating;
	}

	@Override
	public ImageDetails readIconImage() {
		return parseImageDetails(nativeAd.iconUrl, 80, 80);
	}

	@Override
	public ImageDetails readCoverImage() {
		return parseImageDetails(nativeAd.bannerUrl, 1200, 627);
	}

	@Override
	public String getClickUrl() {
		return nativeAd.clickUrl;
	}

	@Override
	public void onClick(View v) {
		// The view's context is cast to Activity, so a view attached to any other context throws
		// ClassCastException here.
		PubNative.showInPlayStoreViaDialog((Activity) v.getContext(), nativeAd);
		tracker.adClicked();
	}
	
	@Override
	protected void onImpression(View adView) {
		// The superclass handles the impression before the postback is sent.
		super.onImpression(adView);

		// The task uses the ad view's context and reports to the shared postbackListener.
		AsyncHttpTask task = new AsyncHttpTask(adView.getContext());
		task.setListener(postbackListener);
		task.execute(nativeAd.getConfirmationUrl());
	}
	
	/**
	 * For a path ending in "icon_100x120.png" this returns 100x120. A path without the suffix, or
	 * a malformed URL, keeps the passed defaults. find() uses the first match in the path.
	 */
	private ImageDetails parseImageDetails(String url, int width, int height) {
		try {
			URL imageUrl = new URL(url);
			
			Matcher matcher = SIZE_PATTERN.matcher(imageUrl.getPath());
			
			if (matcher.find()) {
				String widthString = matcher.group(1), heightString = matcher.group(2);
				width = Integer.parseInt(widthString);
				height = Integer.parseInt(heightString);
			}
		} catch (MalformedURLException ignore) {}
		
		return new ImageDetails(url, width, height);
	}
}
