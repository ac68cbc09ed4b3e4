package com.dalrito.sdk.storage;

import android.content.Context;

import com.dalrito.http.HexUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The device's ids: the advertising id, kept once loaded, and the SHA-1 hash that identifies an
 * ANDROID_ID to the server.
 */
public final class DeviceIds {
    private static DeviceIds instance;
    private final JsonPreferences prefs;

    private DeviceIds(Context context) {
        prefs = new JsonPreferences(context, "DI");
    }

    public static synchronized DeviceIds getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceIds(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Loads the advertising id from Play services and keeps it for getId().
     */
    public static AdvertisingIdProvider.AdvertisingInfo load(Context context) {
        AdvertisingIdProvider.AdvertisingInfo info = AdvertisingIdProvider.fetch(context);
        if (info.getAdvertisingId() != null) {
            getInstance(context).prefs.edit().putString("GID", info.getAdvertisingId()).commit();
        }
        return info;
    }

    /**
     * @return the advertising id last loaded, or null.
     */
    public String getId() {
        return prefs.getString("GID", null);
    }

    public static String hash(String value) {
        try {
            return HexUtil.toHex(MessageDigest.getInstance("SHA-1").digest(value.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
