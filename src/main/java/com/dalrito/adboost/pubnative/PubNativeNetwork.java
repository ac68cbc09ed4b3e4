/*
 * Registers PubNative with the mediation layer for native ads only: the banner and interstitial
 * factories return null, and the native factory returns a PubNativeAdLoader. The app token is held
 * in one static field shared by all instances. configure, setAppToken and onExtras all write that
 * field, and the last call wins.
 */
package com.dalrito.adboost.pubnative;

import android.content.Context;

import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.mediation.AdNetRegistry;
import com.dalrito.adboost.mediation.BannerAdImpl;
import com.dalrito.adboost.mediation.InterstitialAdImpl;
import com.dalrito.adboost.mediation.NativeAdImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class PubNativeNetwork extends AdNetRegistry {
	private static String appToken;

	public PubNativeNetwork() {
		super(AdNet.PubNative);
	}

	@Override
	public void configure(Context context, JSONObject config) throws JSONException {
		// getString throws JSONException when the key is missing, and the previous token is then
		// kept.
		appToken = config.getString("App Token");
	}

	public static void setAppToken(String token) {
		appToken = token;
	}

	@Override
	public void onExtras(Object... extras) {
		// The first extra must be a String and any further extras are ignored; an empty array
		// throws ArrayIndexOutOfBoundsException.
		setAppToken((String) extras[0]);
	}

	public static String getAppToken() {
		return appToken;
	}

	@Override
	public BannerAdImpl createBannerAd() {
		return null;
	}

	@Override
	public InterstitialAdImpl createInterstitialAd() {
		return null;
	}
	
	@Override
	public NativeAdImpl createNativeAd() {
		return new PubNativeAdLoader();
	}
}
