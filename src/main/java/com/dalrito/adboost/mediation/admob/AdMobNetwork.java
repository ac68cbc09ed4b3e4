/*
 * Registers AdMob with the mediation layer, creates its banner and interstitial adapters, and
 * builds AdMob ad requests. Test devices are held in static fields, so setTestMode on any instance
 * affects every later request from buildRequest. Each request carries those test devices plus the
 * gender, age and last known location, when they are present.
 */
package com.dalrito.adboost.mediation.admob;

import android.content.Context;
import android.location.Location;
import android.provider.Settings;
import android.util.Log;

import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.internal.ConfigLoader;
import com.dalrito.adboost.internal.ProfileDatabase;
import com.dalrito.adboost.internal.TargetingProfile;
import com.dalrito.adboost.mediation.AdNetRegistry;
import com.dalrito.adboost.mediation.BannerAdImpl;
import com.dalrito.adboost.mediation.InterstitialAdImpl;
import com.google.android.gms.ads.AdRequest;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class AdMobNetwork extends AdNetRegistry {

    /**
     * Shared by all instances; because it is a set, adding the current device on every request
     * does not duplicate it.
     */
    private static Set<String> testDeviceIds = new HashSet<String>();
    private static boolean addCurrentDevice = false;

    private static String getDeviceIdHash(Context context) {
        try {
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(deviceId.getBytes());
            // Hex form of the MD5 digest read as a positive number, which drops leading zero
            // bytes; the loop below puts them back.
            String hash = new BigInteger(1, digest.digest()).toString(16).toUpperCase(Locale.US);
            // Pads to 32 hex digits: a digest starting with one zero byte yields 30 digits here,
            // so two zeros are prepended.
            while (hash.length() < 32) {
                hash = "0" + hash;
            }
            return hash;
        } catch (NoSuchAlgorithmException e) {
            Log.e("AdBoost", "MD5 unsupported on this device. Can't generate test device ID for AdMob!");
        }
        return null;
    }

    public static AdRequest buildRequest(TargetingProfile profile, Context context) {
        AdRequest.Builder builder = new AdRequest.Builder();

        if (addCurrentDevice) {
            testDeviceIds.add(getDeviceIdHash(context));
        }

        for (String deviceId : testDeviceIds) {
            builder.addTestDevice(deviceId);
        }

        ProfileDatabase.Gender gender = profile.genderFor(AdNet.AdMob);
        if (gender != null) {
            // Any gender other than MALE maps to the female constant.
            builder.setGender(gender == ProfileDatabase.Gender.MALE ? AdRequest.GENDER_MALE : AdRequest.GENDER_FEMALE);
        }

        Location location = ConfigLoader.getInstance().getLastLocation();
        if (location != null) {
            builder.setLocation(location);
        }

        Integer age = profile.ageFor(AdNet.AdMob);
        if (age != null) {
            GregorianCalendar cal = new GregorianCalendar();
            // The birthday is today's date moved back by the age, so an age of 30 gives this same
            // day 30 years ago.
            cal.add(Calendar.YEAR, -age);
            builder.setBirthday(cal.getTime());
        }

        return builder.build();
    }

    public AdMobNetwork() {
        super(AdNet.AdMob);
    }

    @Override
    public void setTestMode(String deviceId) {
        if (deviceId != null) {
            testDeviceIds.add(deviceId);
        } else {
            // A null id stands for the current device, whose hash is added the next time a request
            // is built.
            addCurrentDevice = true;
        }
    }

    @Override
    public BannerAdImpl createBannerAd() {
        return new AdMobBanner();
    }

    @Override
    public InterstitialAdImpl createInterstitialAd() {
        return new AdMobInterstitial();
    }
}
