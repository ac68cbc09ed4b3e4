/*
 * Wraps a MoPub NativeResponse as native ad content for the mediation layer. The read methods
 * return the response's title, text, call to action, rating, click URL and image URLs, and the
 * impression thresholds also come from the response. The constructor registers the ad with the
 * inherited tracker. Clicks on the forwarded view go to the response's handleClick and are then
 * reported to the tracker, and onImpression records the impression with the response before the
 * superclass handles it.
 */
package com.dalrito.adboost.mopub;

import android.view.View;

import com.dalrito.adboost.ImageDetails;
import com.dalrito.adboost.mediation.AdEventReporter;
import com.dalrito.adboost.mediation.NativeAdContentImpl;
import com.mopub.nativeads.NativeResponse;

public class MoPubNativeAd extends NativeAdContentImpl implements View.OnClickListener {
	private NativeResponse nativeResponse;
	private View clickView;

	public MoPubNativeAd(NativeResponse nativeResponse, AdEventReporter reporter) {
		// The index is always 0 here, unlike PubNativeAd, whose index is its position in the
		// loaded list.
		super(reporter, 0);
		
		this.nativeResponse = nativeResponse;
		tracker.registerAd(this);
	}

	@Override
	public void startTracking(View adView, View forwardClicks) {
		// Re-tracking first detaches the click listener from the previous click view; the response
		// stays in use. forwardClicks must be non-null.
		if (clickView != null) clickView.setOnClickListener(null);
		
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
		// nativeResponse is destroyed on every call.
		nativeResponse.destroy();
	}	
	
	@Override
	public String readTitle() {
		return nativeResponse.getTitle();
	}

	@Override
	public String readDescription() {
		return nativeResponse.getText();
	}

	@Override
	public String readCallToAction() {
		return nativeResponse.getCallToAction();
	}

	@Override
	public ImageDetails readIconImage() {
		// The size is fixed at 80x80 rather than read from the response.
		return new ImageDetails(nativeResponse.getIconImageUrl(), 80, 80);
	}

	@Override
	public ImageDetails readCoverImage() {
		// The size is fixed at 1200x627; only the URL comes from the response.
		return new ImageDetails(nativeResponse.getMainImageUrl(), 1200, 627);
	}

	@Override
	public Float readStarRating() {
		// A missing rating stays null; otherwise the Double is narrowed, so 4.5 becomes 4.5f.
		Double i = nativeResponse.getStarRating();
		if (i == null) return null;
		else return i.floatValue();
	}

	@Override
	public String getClickUrl() {
		return nativeResponse.getClickDestinationUrl();
	}

	@Override
	public void onClick(View view) {
		// The response handles the click before the tracker counts it.
		nativeResponse.handleClick(view);
		tracker.adClicked();
	}

	@Override
	protected int getRefreshIntervalMs() {
		// Fixed at 100 ms, while the visible duration and percentage below come from the response.
		return 100;
	}

	@Override
	protected int getVisibleDurationMs() {
		return nativeResponse.getImpressionMinTimeViewed();
	}

	@Override
	protected int getMinVisiblePercent() {
		return nativeResponse.getImpressionMinPercentageViewed();
	}

	@Override
	protected void onImpression(View adView) {
		nativeResponse.recordImpression(adView);
		super.onImpression(adView);
	}
}
