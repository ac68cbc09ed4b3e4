/*
 * Registers StartApp with the mediation layer and holds process-wide StartApp state.
 * Initialization happens once per process through the static init, reached from configure or
 * onExtras; later calls are ignored. Before every request the adapters call applyPreferences,
 * which copies the static test flag, the profile's gender and age, and the last known location
 * into StartApp preferences. Failures are classified with toErrorReason. Each create method
 * returns a new adapter for its format.
 */
package com.dalrito.adboost.startapp;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.ErrorReason;
import com.dalrito.adboost.internal.ConfigLoader;
import com.dalrito.adboost.internal.ProfileDatabase.Gender;
import com.dalrito.adboost.internal.TargetingProfile;
import com.dalrito.adboost.mediation.AdNetRegistry;
import com.dalrito.adboost.mediation.BannerAdImpl;
import com.dalrito.adboost.mediation.InterstitialAdImpl;
import com.dalrito.adboost.mediation.NativeAdImpl;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.SDKAdPreferences;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.model.AdPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thin wrapper that makes sure the StartApp SDK is initialized only once.
 */
public class StartAppSdk extends AdNetRegistry {
	/**
	 * This flag is static, so it is shared by every instance. It is set once init has run the SDK
	 * initializer, and applyPreferences does nothing useful until then.
	 */
	private static boolean initialized = false;
	private static boolean testMode = false;

	public static void init(Context context, String devId, String appId) {
		if (!initialized) {
			StartAppSDK.init((Activity) context, devId, appId, new SDKAdPreferences(), false);
			initialized = true;
		}
	}

	public StartAppSdk() {
		super(AdNet.StartApp);
	}

	@Override
	public void setTestMode(String device) {
		// The device argument is ignored; test mode turns on for all later requests and is never
		// turned off here.
		testMode = true;
	}

	@Override
	public void onExtras(Object... extras) {
		// extras must hold a Context, the developer ID and the app ID, in that order.
		init((Context) extras[0], (String) extras[1], (String) extras[2]);
	}

	@Override
	public void configure(Context ctx, JSONObject config) throws JSONException {
		super.configure(ctx, config);

		// Both keys are required. getString throws JSONException if either is missing, and init is
		// then skipped.
		String devId = config.getString("Developer ID");
		String appId = config.getString("App ID");
		init(ctx, devId, appId);
	}

	static void applyPreferences(AdPreferences prefs, TargetingProfile settings) {
		// Without initialization the preferences are left untouched and only an error is logged.
		if (!initialized) {
			Log.e("AdBoost", "Attempting to use StartApp SDK without initializing first!");
			return;
		}

		prefs.setTestMode(testMode);
		Gender gender = settings.genderFor(AdNet.StartApp);
		if (gender != null)
			prefs.setGender(gender == Gender.MALE ? SDKAdPreferences.Gender.MALE : SDKAdPreferences.Gender.FEMALE);
		Integer age = settings.ageFor(AdNet.StartApp);
		if (age != null)
			prefs.setAge(age);

		Location locus = ConfigLoader.getInstance().getLastLocation();
		if (locus != null) {
			prefs.setLatitude(locus.getLatitude()).setLongitude(locus.getLongitude());
		}
	}

	@Override
	public BannerAdImpl createBannerAd() {
		return new StartAppBannerAdapter();
	}

	@Override
	public InterstitialAdImpl createInterstitialAd() {
		return new StartAppInterstitialAdapter();
	}

	@Override
	public NativeAdImpl createNativeAd() {
		return new StartAppNativeAdapter();
	}

	static ErrorReason toErrorReason(Ad ad) {
		// The result stays UNKNOWN when the ad gives no not-displayed reason or one not listed
		// below.
		ErrorReason errorReason = ErrorReason.UNKNOWN;
		AdDisplayListener.NotDisplayedReason reason = ad.getNotDisplayedReason();
		if (reason != null) {
			switch (reason) {
			case NETWORK_PROBLEM:
				errorReason = ErrorReason.NETWORK;
				break;

			case AD_RULES:
			case AD_NOT_READY:
				errorReason = ErrorReason.INTEGRATION;
				break;

			case AD_EXPIRED:
				errorReason = ErrorReason.EXPIRED;
				break;

			case VIDEO_BACK:
			case VIDEO_ERROR:
			case INTERNAL_ERROR:
				errorReason = ErrorReason.INTERNAL;
				break;
			}
		}
		return errorReason;
	}
}
