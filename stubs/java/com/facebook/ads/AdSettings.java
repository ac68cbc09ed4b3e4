/*
 * Stand-in for the Audience Network SDK's AdSettings: keeps the test devices, and stores this
 * device's hash in "FBAdPrefs" once an ad was requested, where the real SDK keeps it.
 */
package com.facebook.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class AdSettings {
    private static final Set<String> testDevices = new HashSet<String>();

    private AdSettings() {
    }

    public static synchronized void addTestDevice(String deviceHash) {
        testDevices.add(deviceHash);
    }

    public static synchronized void addTestDevices(Collection<String> deviceHashes) {
        testDevices.addAll(deviceHashes);
    }

    static void storeDeviceIdHash(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("FBAdPrefs", Context.MODE_PRIVATE);
        if (preferences.getString("deviceIdHash", null) == null) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(
                        (id != null ? id : UUID.randomUUID().toString()).getBytes(StandardCharsets.UTF_8));
                preferences.edit().putString("deviceIdHash", String.format("%032x", new BigInteger(1, digest))).commit();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static synchronized Set<String> getTestDevices() {
        return new HashSet<String>(testDevices);
    }
}
