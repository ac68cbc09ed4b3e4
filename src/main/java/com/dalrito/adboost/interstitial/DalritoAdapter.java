/*
 * Registers the Dalrito network with the mediation layer: it creates a house interstitial, returns
 * null for banners and passes placement ids through unchanged. configure stores the API key in a
 * static field, and HouseInterstitial reads it when building its request query, so configure has
 * to run before a load. A static shared JSON config can be set and read by other code.
 */
package com.dalrito.adboost.interstitial;

import android.content.Context;

import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.mediation.AdNetRegistry;
import com.dalrito.adboost.mediation.BannerAdImpl;
import com.dalrito.adboost.mediation.InterstitialAdImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class DalritoAdapter extends AdNetRegistry {
    /**
     * Static, so every adapter instance shares one key; it stays null until configure runs.
     */
    private static String apiKey;
    private static JSONObject sharedConfig = null;

    protected DalritoAdapter() {
        super(AdNet.Dalrito);
    }

    @Override
    public BannerAdImpl createBannerAd() {
        // This network has no banner format, so callers get null.
        return null;
    }

    @Override
    public InterstitialAdImpl createInterstitialAd() {
        return new HouseInterstitial();
    }

    @Override
    public void configure(Context context, JSONObject config) throws JSONException {
        // optString means a missing "api_key" entry does not throw, unlike getString.
        apiKey = config.optString("api_key");
    }

    @Override
    public String getInterstitialId(String interstitialId) {
        return interstitialId;
    }

    @Override
    public String getBannerId(String bannerId) {
        return bannerId;
    }

    @Override
    public String getNativeId(String nativeId) {
        return nativeId;
    }

    static String getApiKey() {
        return apiKey;
    }

    public static JSONObject getSharedConfig() {
        return sharedConfig;
    }

    public static void setSharedConfig(JSONObject sharedConfig) {
        DalritoAdapter.sharedConfig = sharedConfig;
    }
}
