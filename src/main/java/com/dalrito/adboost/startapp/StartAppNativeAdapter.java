/*
 * Loads a batch of StartApp native ads and turns each one into an AdBoost native component.
 * setContext creates the StartAppNativeAd, and setIconSize optionally picks the closest StartApp
 * bitmap size. checkNotDestroyed starts the reporter request and loads count ads with that size
 * and the shared targeting preferences, passing this object as the callback. onReceiveAd then
 * wraps every returned ad with the reporter, the chosen size and its index.
 */
package com.dalrito.adboost.startapp;

import android.content.Context;

import com.dalrito.adboost.AdError;
import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.IAdListener;
import com.dalrito.adboost.internal.SdkInitializer;
import com.dalrito.adboost.internal.TargetingProfile;
import com.dalrito.adboost.mediation.NativeAdImpl;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.NativeAdPreferences.NativeAdBitmapSize;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.util.ArrayList;

public class StartAppNativeAdapter extends NativeAdImpl implements AdEventListener {
	private StartAppNativeAd nativeAd;
	private NativeAdBitmapSize imageSize;

	@Override
	public void setContext(Context ctx) {
		super.setContext(ctx);

		nativeAd = new StartAppNativeAd(context);
	}

	@Override
	public AdNet getNetwork() {
		return AdNet.StartApp;
	}

	@Override
	public void setListener(IAdListener listener) {
		reporter.setListener(listener);
	}

	@Override
	public void setIconSize(int minWidth, int minHeight) {
		super.setIconSize(minWidth, minHeight);

		// The mean of width and height is matched to the nearest of the four bitmap sizes by
		// comparing it with the midpoints 86, 125 and 245. For example, 120 by 130 gives 125,
		// which is not below 125, so SIZE150X150 is chosen.
		int size = (minWidth + minHeight) / 2;
		int[] knownSizes = { 72, 100, 150, 340 };
		NativeAdPreferences.NativeAdBitmapSize[] names = { NativeAdBitmapSize.SIZE72X72, NativeAdBitmapSize.SIZE100X100, NativeAdBitmapSize.SIZE150X150, NativeAdBitmapSize.SIZE340X340 };

		for (int i = 0; i < knownSizes.length - 1; ++i) {
			int midpoint = (knownSizes[i] + knownSizes[i + 1]) / 2;
			if (size < midpoint) {
				imageSize = names[i];
				break;
			} else {
				imageSize = names[i + 1];
			}
		}
	}

	@Override
	public void checkNotDestroyed() {
		super.checkNotDestroyed();

		TargetingProfile settings = SdkInitializer.getProfile();

		reporter.startRequest(settings);
		NativeAdPreferences prefs = new NativeAdPreferences().setAdsNumber(count).setAutoBitmapDownload(false);
		if (imageSize != null) {
			prefs.setImageSize(imageSize);
		} else {
			imageSize = prefs.getImageSize();
		}
		StartAppSdk.applyPreferences(prefs, settings);
		nativeAd.loadAd(prefs, this);
	}

	@Override
	public void onFailedToReceiveAd(Ad ad) {
		AdError error = new AdError(AdNet.StartApp, StartAppSdk.toErrorReason(nativeAd), null, nativeAd.getErrorMessage());
		reporter.adFailed(error);
	}

	@Override
	public void onReceiveAd(Ad ad) {
		ArrayList<NativeAdDetails> ads = nativeAd.getNativeAds();
		// A null or empty list still counts as a failure and is reported with no AdError.
		if (ads == null || ads.isEmpty()) {
			reporter.adFailed(null);
			return;
		}

		int i = 0;
		for (NativeAdDetails details : ads) {
			addComponent(new StartAppNativeAdDetails(details, reporter, imageSize, i++));
		}
		reporter.adReceived();
	}

}
