/*
 * Registers the AdBuddiz network and creates only interstitials. The publisher key can come from
 * configuration, from extras or from a placement. A static flag makes sure the key is passed to
 * the AdBuddiz SDK only once. Test mode is ignored with a warning until a key has been set.
 */
package com.dalrito.adboost.mediation.adbuddiz;

import android.content.Context;
import android.util.Log;

import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.mediation.AdNetRegistry;
import com.dalrito.adboost.mediation.BannerAdImpl;
import com.dalrito.adboost.mediation.InterstitialAdImpl;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import org.json.JSONException;
import org.json.JSONObject;

public class AdBuddizAdapter extends AdNetRegistry {
    /**
     * Static and never reset, so only the first key set in the process reaches the SDK and later
     * keys are ignored.
     */
    static boolean initialized = false;

    static boolean isInitialized() {
        return initialized;
    }

    public static void setPublisherKey(String key) {
        if (!initialized) {
            AdBuddiz.setPublisherKey(key);
            initialized = true;
        }
    }

    @Override
    public void setTestMode(String device) {
        if (!AdBuddizAdapter.isInitialized()) {
            Log.w("AdBoost",
                String.format("%s on AdBuddiz was called before initializing with "
                    + "AdBoost.initAdNet. Ignoring!", "enableTestMode"));
            return;
        }

        AdBuddiz.setTestModeActive();
    }

    public AdBuddizAdapter() {
        super(AdNet.AdBuddiz);
    }

    @Override
    public void onExtras(Object... params) {
        // params[0] must be the key as a String; any other type throws ClassCastException.
        setPublisherKey((String) params[0]);
    }

    @Override
    public void configure(Context context, JSONObject config) throws JSONException {
        super.configure(context, config);
        // getString throws JSONException when "publisher key" is missing, so configuration fails
        // rather than going on without a key.
        setPublisherKey(config.getString("publisher key"));
    }

    @Override
    public BannerAdImpl createBannerAd() {
        return null;
    }

    @Override
    public InterstitialAdImpl createInterstitialAd() {
        return new AdBuddizInterstitial();
    }
}
