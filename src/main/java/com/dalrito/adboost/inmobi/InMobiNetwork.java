/*
 * Registers InMobi with the mediation layer. configure reads the property id and starts the SDK
 * once, and the create methods hand out the banner, interstitial and native adapters. Two static
 * helpers serve those adapters: applyTargeting copies gender, age and last location into InMobi
 * before each request, and toErrorReason maps InMobi error codes onto this SDK's reasons.
 */
package com.dalrito.adboost.inmobi;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.ErrorReason;
import com.dalrito.adboost.internal.ConfigLoader;
import com.dalrito.adboost.internal.ProfileDatabase;
import com.dalrito.adboost.internal.TargetingProfile;
import com.dalrito.adboost.mediation.AdNetRegistry;
import com.dalrito.adboost.mediation.BannerAdImpl;
import com.dalrito.adboost.mediation.InterstitialAdImpl;
import com.dalrito.adboost.mediation.NativeAdImpl;
import com.inmobi.commons.GenderType;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiNetwork extends AdNetRegistry {
    /**
     * Process-wide guard, so InMobi.initialize runs only on the first initSdk call; later calls
     * with another property id change nothing.
     */
    static boolean initialized = false;

    public static void initSdk(Activity activity, String propertyId) {
        if (!initialized) {
            InMobi.initialize(activity, propertyId);
            InMobi.setLogLevel(InMobi.LOG_LEVEL.VERBOSE);
            initialized = true;
        }
    }

    static void applyTargeting(TargetingProfile targetingProfile) {
        ProfileDatabase.Gender gender = targetingProfile.genderFor(AdNet.InMobi);
        // Only present values are pushed, and nothing set earlier in InMobi is cleared when a
        // value is null.
        if (gender != null) {
            // Any non-null gender other than MALE is sent as FEMALE.
            InMobi.setGender(gender == ProfileDatabase.Gender.MALE ? GenderType.MALE : GenderType.FEMALE);
        }

        Integer age = targetingProfile.ageFor(AdNet.InMobi);
        if (age != null) {
            InMobi.setAge(age);
        }

        Location location = ConfigLoader.getInstance().getLastLocation();
        if (location != null) {
            InMobi.setCurrentLocation(location);
        }
    }

    public InMobiNetwork() {
        super(AdNet.InMobi);
    }

    @Override
    public void configure(Context ctx, JSONObject params) throws JSONException {
        super.configure(ctx, params);
        // getString throws JSONException if "Property ID" is missing, and the context must be an
        // Activity or the cast fails.
        String propertyId = params.getString("Property ID");
        initSdk((Activity) ctx, propertyId);
    }

    @Override
    public BannerAdImpl createBannerAd() {
        return new InMobiBannerAdapter();
    }

    @Override
    public InterstitialAdImpl createInterstitialAd() {
        return new InMobiInterstitialAdapter();
    }

    @Override
    public NativeAdImpl createNativeAd() {
        return new InMobiNativeAdapter();
    }

    static ErrorReason toErrorReason(IMErrorCode errorCode) {
        // Only four codes are mapped; any other code becomes UNKNOWN.
        switch (errorCode) {
            case NO_FILL:
                return ErrorReason.NO_FILL;
            case INTERNAL_ERROR:
                return ErrorReason.INTERNAL;
            case INVALID_REQUEST:
                return ErrorReason.INTEGRATION;
            case NETWORK_ERROR:
                return ErrorReason.NETWORK;
            default:
                return ErrorReason.UNKNOWN;
        }
    }
}
