/*
 * Wraps one StartApp native ad as AdBoost native content and registers it with the shared tracker
 * at construction. Title, description and star rating come straight from the SDK details. The icon
 * is the SDK image URL, sized by the bitmap size the adapter requested. Clicks and impressions are
 * sent both to StartApp and to the tracker.
 */
package com.dalrito.adboost.startapp;

import android.view.View;

import com.dalrito.adboost.ImageDetails;
import com.dalrito.adboost.mediation.AdEventReporter;
import com.dalrito.adboost.mediation.NativeAdContentImpl;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences.NativeAdBitmapSize;

public class StartAppNativeAdDetails extends NativeAdContentImpl implements View.OnClickListener {
	private NativeAdDetails details;
	NativeAdBitmapSize imageSize;
	private View clickView;

	public StartAppNativeAdDetails(NativeAdDetails details, AdEventReporter reporter, NativeAdBitmapSize imageSize, int index) {
		super(reporter, index);

		this.details = details;
		this.imageSize = imageSize;

		tracker.registerAd(this);
	}

	@Override
	public void startTracking(View viewToTrack, View viewToClick) {
		// Tracking a new view first releases the old click view, so only one view at a time
		// carries this click listener.
		if (clickView != null)
			stopTracking();

		super.startTracking(viewToTrack, viewToClick);

		clickView = viewToClick;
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
	public String getClickUrl() {
		return null;
	}

	@Override
	public String readTitle() {
		return details != null ? details.getTitle() : null;
	}

	@Override
	public String readDescription() {
		return details != null ? details.getDescription() : null;
	}

	@Override
	public String readCallToAction() {
		return null;
	}

	@Override
	public ImageDetails readIconImage() {
		ImageDetails image = null;
		if (details != null) {
			int dim = 0;
			// Maps the requested bitmap size to a square dimension; for example, SIZE150X150 gives
			// a 150 by 150 image.
			switch (imageSize) {
			case SIZE72X72:
				dim = 72;
				break;
			case SIZE100X100:
				dim = 100;
				break;
			case SIZE150X150:
				dim = 150;
				break;
			case SIZE340X340:
				dim = 340;
				break;
			}
			image = new ImageDetails(details.getImageUrl(), dim, dim);
		}
		return image;
	}

	@Override
	public ImageDetails readCoverImage() {
		return null;
	}

	@Override
	public Float readStarRating() {
		return details != null ? details.getRating() : null;
	}

	@Override
	public void onClick(View v) {
		// The click is sent to StartApp with the clicked view's context, then counted by the
		// tracker.
		details.sendClick(v.getContext());
		tracker.adClicked();
	}

	@Override
	protected void onImpression(View v) {
		super.onImpression(v);
		details.sendImpression(v.getContext());
	}
}
