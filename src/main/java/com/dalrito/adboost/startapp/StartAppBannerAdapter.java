/*
 * Wraps a StartApp Banner view as an AdBoost banner. load must run first: it reads the targeting
 * profile, builds the Banner with those preferences, and creates the AdEventReporter that
 * setListener and checkNotDestroyed both dereference. checkNotDestroyed then starts a reporter
 * request and routes the banner's events into that reporter, so the view from getView reports
 * through the same listener.
 */
package com.dalrito.adboost.startapp;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.IAdListener;
import com.dalrito.adboost.internal.AdFormat;
import com.dalrito.adboost.internal.SdkInitializer;
import com.dalrito.adboost.internal.TargetingProfile;
import com.dalrito.adboost.mediation.AdEventReporter;
import com.dalrito.adboost.mediation.BannerAdImpl;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.model.AdPreferences;

public class StartAppBannerAdapter extends BannerAdImpl {
	private Banner banner;
	private StartAppBannerListener bannerListener;
	private TargetingProfile settings;

	@Override
	public AdNet getNetwork() {
		return AdNet.StartApp;
	}

	@Override
	public void load(Context context, String placement) {
		if (placement != null)
			Log.w("AdBoost", String.format("StartApp app ID should be defined in AdBoost.initAdNet, but attempted to init explicitly with '%s'. Ignoring.", placement));

		settings = SdkInitializer.getProfile();

		AdPreferences prefs = new AdPreferences();
		StartAppSdk.applyPreferences(prefs, settings);
		banner = new Banner(context, prefs);
		reporter = new AdEventReporter(getNetwork(), AdFormat.BANNER, context);
	}

	@Override
	public void setListener(IAdListener listener) {
		reporter.setListener(listener);
	}

	@Override
	public void checkNotDestroyed() {
		super.checkNotDestroyed();

		reporter.startRequest(settings);
		// The banner listener is attached only on the first call. Later calls just start another
		// reporter request and keep the existing listener.
		if (bannerListener == null) {
			bannerListener = new StartAppBannerListener(reporter);
			banner.setBannerListener(bannerListener);
		}
	}

	@Override
	public View getView() {
		return banner;
	}

}
