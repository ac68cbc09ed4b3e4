/*
 * Adapts StartAppAd to AdBoost's interstitial API. setActivity must come first, because it creates
 * the StartAppAd, the reporter, and the StartAppAdListener that forwards SDK events into that
 * reporter; setListener, loadSubType and show all dereference these. loadSubType turns the
 * requested SubType into a StartApp ad mode, tags and starts the reporter request, and loads with
 * targeting preferences. show then displays through the same listener, so display, click and hide
 * events reach the reporter.
 */
package com.dalrito.adboost.startapp;

import android.app.Activity;
import android.util.Log;

import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.IAdListener;
import com.dalrito.adboost.Interstitial.SubType;
import com.dalrito.adboost.internal.AdFormat;
import com.dalrito.adboost.internal.SdkInitializer;
import com.dalrito.adboost.internal.TargetingProfile;
import com.dalrito.adboost.mediation.AdEventReporter;
import com.dalrito.adboost.mediation.InterstitialAdImpl;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.model.AdPreferences;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public class StartAppInterstitialAdapter extends InterstitialAdImpl {
	private StartAppAd startAppAd;
	private StartAppAdListener adListener;

	@Override
	public void setActivity(Activity activity) {
		super.setActivity(activity);

		startAppAd = new StartAppAd(this.activity);
		reporter = new AdEventReporter(getNetwork(), AdFormat.INTERSTITIAL, this.activity);
		adListener = new StartAppAdListener(reporter);
	}

	@Override
	public AdNet getNetwork() {
		return AdNet.StartApp;
	}

	/**
	 * The placement is ignored because the app ID comes from network configuration, so a non-null
	 * value only logs a warning.
	 */
	@Override
	public void setPlacement(String placement) {
		if (placement != null)
			Log.w("AdBoost", String.format("StartApp app ID should be defined in AdBoost.initAdNet, but attempted to init explicitly with '%s'. Ignoring.", placement));
	}

	@Override
	public void setListener(IAdListener listener) {
		reporter.setListener(listener);
	}

	/**
	 * These are the three subtypes handled by loadSubType's switch. The set is read-only and
	 * shared by all instances.
	 */
	private static final Set<SubType> supportedSubTypes = Collections.unmodifiableSet(EnumSet.of(SubType.AUTOMATIC, SubType.FULL_PAGE, SubType.APPS));

	@Override
	public Set<SubType> getSupportedSubTypes() {
		return supportedSubTypes;
	}

	@Override
	public void loadSubType(SubType type) {
		super.loadSubType(type);

		StartAppAd.AdMode mode;
		switch (type) {
		case AUTOMATIC:
			mode = StartAppAd.AdMode.AUTOMATIC;
			break;
		case FULL_PAGE:
			mode = StartAppAd.AdMode.FULLPAGE;
			break;
		case APPS:
			mode = StartAppAd.AdMode.OFFERWALL;
			break;
		// Any other subtype falls back to AUTOMATIC. type is reassigned so that the reporter
		// records AUTOMATIC rather than the requested type.
		default:
			Log.e("AdBoost", "Interstitial type '" + type + "' isn't supported by " + getNetwork() + ". Loading AUTOMATIC type.");
			type = SubType.AUTOMATIC;
			mode = StartAppAd.AdMode.AUTOMATIC;
			break;
		}

		TargetingProfile settings = SdkInitializer.getProfile();
		reporter.setAdType(toAdType(type));
		reporter.startRequest(settings);
		AdPreferences prefs = new AdPreferences();
		StartAppSdk.applyPreferences(prefs, settings);
		startAppAd.loadAd(mode, prefs, adListener);
	}

	@Override
	public boolean isReady() {
		// Returns false, rather than throwing, before setActivity has created the ad.
		return startAppAd != null && startAppAd.isReady();
	}

	@Override
	public Object wrapListener(IAdListener listener) {
		return new StartAppAdListener(listener);
	}

	@Override
	public void show() {
		startAppAd.showAd(adListener);
	}

}
