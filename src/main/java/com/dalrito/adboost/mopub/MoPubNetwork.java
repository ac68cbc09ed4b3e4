/*
 * Registers MoPub with the mediation layer and creates a MoPub adapter for each of the banner,
 * interstitial and native formats. It also gives those adapters two static helpers: one turns the
 * targeting profile into a keyword string, and one maps MoPub error codes onto the SDK's error
 * reasons.
 */
package com.dalrito.adboost.mopub;

import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.ErrorReason;
import com.dalrito.adboost.internal.ProfileDatabase.Gender;
import com.dalrito.adboost.internal.TargetingProfile;
import com.dalrito.adboost.mediation.AdNetRegistry;
import com.dalrito.adboost.mediation.BannerAdImpl;
import com.dalrito.adboost.mediation.InterstitialAdImpl;
import com.dalrito.adboost.mediation.NativeAdImpl;
import com.mopub.mobileads.MoPubErrorCode;

public class MoPubNetwork extends AdNetRegistry {
	public MoPubNetwork() {
		super(AdNet.MoPub);
	}

	@Override
	public BannerAdImpl createBannerAd() {
		return new MoPubBannerAdapter();
	}

	@Override
	public InterstitialAdImpl createInterstitialAd() {
		return new MoPubInterstitialAdapter();
	}

	@Override
	public NativeAdImpl createNativeAd() {
		return new MoPubNativeAdapter();
	}

	/**
	 * Joins the MoPub-specific age and gender into comma-separated keywords and leaves out
	 * whichever is null. Age 30 with a female profile gives "m_age:30,m_gender:f", gender alone
	 * gives "m_gender:m" with no leading comma, and neither gives an empty string.
	 */
	static String buildTargeting(TargetingProfile profile) {
		String keywords = "";
		Integer age = profile.ageFor(AdNet.MoPub);
		if (age != null) {
			keywords += "m_age:" + age;
		}
		Gender gender = profile.genderFor(AdNet.MoPub);
		if (gender != null) {
			if (keywords.length() > 0) keywords += ",";
			// Any gender other than MALE is written as 'f'.
			keywords += "m_gender:" + (gender == Gender.MALE ? 'm' : 'f');
		}
		
		return keywords;
	}
	
	static ErrorReason toErrorReason(MoPubErrorCode code) {
		// WARMUP counts as no fill, VIDEO_DOWNLOAD_ERROR counts as a network failure, and every
		// code not listed maps to UNKNOWN.
		switch (code) {
			case CANCELLED:
				return ErrorReason.CANCELLED;
			case ADAPTER_NOT_FOUND:
			case ADAPTER_CONFIGURATION_ERROR:
				return ErrorReason.INTEGRATION;
			case NO_CONNECTION:
			case NETWORK_TIMEOUT:
			case VIDEO_DOWNLOAD_ERROR:
				return ErrorReason.NETWORK;
			case NETWORK_INVALID_STATE:
			case MRAID_LOAD_ERROR:
			case VIDEO_NOT_AVAILABLE:
			case VIDEO_PLAYBACK_ERROR:
			case SERVER_ERROR:
			case INTERNAL_ERROR:
				return ErrorReason.INTERNAL;
			case WARMUP:
			case NO_FILL:
			case NETWORK_NO_FILL:
				return ErrorReason.NO_FILL;
			case VIDEO_CACHE_ERROR:
				return ErrorReason.CACHE_STORAGE;
			default:
				return ErrorReason.UNKNOWN;
		}
	}
}
