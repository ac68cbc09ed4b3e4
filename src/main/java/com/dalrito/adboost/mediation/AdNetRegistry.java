/*
 * Keeps one registry instance per ad network, and which networks appear depends on the SDK classes
 * found in the app's dex file. initialize pairs each network with a NetworkFactory and walks every
 * class name in the APK. For each name it asks each factory whose network is still unfound to
 * createNetwork. A non-null result is stored in the static map and that network is dropped from
 * the search, and the scan stops early once all are found. Networks named in the mock_fail string
 * resource get a MockNetworkAdapter in place of the real one. forNetwork later reads the map, and
 * configure fills each instance's placement IDs.
 */
package com.dalrito.adboost.mediation;

import android.content.Context;
import android.util.Log;

import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.mediation.adbuddiz.AdBuddizAdapterFactory;
import com.dalrito.adboost.mediation.admob.AdMobProvider;
import com.dalrito.adboost.mediation.facebook.FacebookProvider;
import com.dalrito.adboost.inmobi.InMobiAdapterFactory;
import com.dalrito.adboost.interstitial.DalritoAdapterFactory;
import com.dalrito.adboost.mediation2.SessionManager;
import com.dalrito.adboost.mopub.MoPubNetworkProvider;
import com.dalrito.adboost.pubnative.PubNativeNetworkProvider;
import com.dalrito.adboost.startapp.StartAppAdapterFactory;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdNetRegistry {
    /**
     * Filled only by initialize. A network whose SDK classes weren't found has no entry, so
     * forNetwork returns null for it.
     */
    private static final Map<AdNet, AdNetRegistry> registry = new HashMap<>();
    protected String bannerId;
    protected AdNet network;
    protected String interstitialId;
    protected String nativeId;

    protected AdNetRegistry(AdNet network) {
        this.network = network;
    }

    public static void initialize(Context context) {
        Map<AdNet, NetworkFactory> result = new HashMap<>();
        result.put(AdNet.AdMob, new AdMobProvider());
        result.put(AdNet.InMobi, new InMobiAdapterFactory());
        result.put(AdNet.MoPub, new MoPubNetworkProvider());
        result.put(AdNet.StartApp, new StartAppAdapterFactory());
        result.put(AdNet.AdBuddiz, new AdBuddizAdapterFactory());
        result.put(AdNet.Facebook, new FacebookProvider());
        result.put(AdNet.PubNative, new PubNativeNetworkProvider());
        result.put(AdNet.Dalrito, new DalritoAdapterFactory());

        // Networks still to be found. It shrinks as matches are registered, and the scan stops
        // when it is empty.
        Set<AdNet> unseen = new HashSet<>(result.keySet());

        Set<AdNet> mockFail = readMockFailNetworks(context);

        try {
            // Scan the app's classes to find which network SDKs are integrated
            DexFile dexFile = new DexFile(context.getApplicationInfo().sourceDir);
            Enumeration<String> classes = dexFile.entries();

            while(classes.hasMoreElements()) {
                String className = classes.nextElement();

                Iterator<AdNet> iterator = unseen.iterator();

                while(iterator.hasNext()) {
                    AdNet network = iterator.next();
                    // A null result means this class name doesn't show that network's SDK is
                    // present.
                    AdNetRegistry found = result.get(network).createNetwork(className);
                    if (found != null) {
                        if (mockFail.contains(network)) {
                            found = new MockNetworkAdapter(network);
                        }

                        registry.put(network, found);
                        // Removing the network means only the first matching class registers it.
                        // Later matches for the same network are never asked.
                        iterator.remove();
                    }
                }

                if (unseen.isEmpty()) {
                    break;
                }
            }
            dexFile.close();
        } catch (IOException e) {
            Log.e("AdBoost", "Failed checking SDK integration.", e);
        }

    }

    /**
     * Reads a comma-separated list of exact AdNet constant names. For example "AdMob,Facebook"
     * gives {AdMob, Facebook}, while "AdMob, Facebook" rejects " Facebook" because of the space.
     * With no such resource (id 0) the set is empty.
     */
    private static Set<AdNet> readMockFailNetworks(Context context) {
        Set<AdNet> mockFail = new HashSet<>();
        int id = context.getResources().getIdentifier("mock_fail", "string", context.getPackageName());
        if (id != 0) {
            String[] names = context.getString(id).split(",");

            for (String name : names) {
                try {
                    mockFail.add(AdNet.valueOf(name));
                } catch (IllegalArgumentException e) {
                    Log.e("AdBoost", "Illegal AdNet name in mock_fail resource: '" + name + "'");
                }
            }
        }

        return mockFail;
    }

    public static AdNetRegistry forNetwork(AdNet network) {
        // DYNAMIC is served by the SessionManager singleton rather than the map. Any other
        // unregistered network gives null.
        return network == AdNet.DYNAMIC ? SessionManager.getInstance() : registry.get(network);
    }

    public static Set<AdNet> getAvailableNetworks() {
        // Read-only view of the live key set, so it reflects later registrations without a new
        // call.
        return Collections.unmodifiableSet(registry.keySet());
    }

    /**
     * The base class ignores placementId and returns the single ID from configure.
     */
    public String getBannerId(String placementId) {
        return this.bannerId;
    }

    public String getInterstitialId(String placementId) {
        return this.interstitialId;
    }

    public String getNativeId(String placementId) {
        return this.nativeId;
    }

    public void configure(Context context, JSONObject config) throws JSONException {
        // A key missing from the config leaves that ID null.
        this.bannerId = config.optString("Banner ID", null);
        this.interstitialId = config.optString("Interstitial ID", null);
        this.nativeId = config.optString("NativeAd ID", null);
    }

    public void setTestMode(String device) {
        // Only logs. MockNetworkAdapter overrides it to stay silent.
        Log.w("AdBoost", String.format("Ignoring test mode attempt for %s. There is no test mode function in the SDK.", this.network.name()));
    }

    public abstract BannerAdImpl createBannerAd();

    public abstract InterstitialAdImpl createInterstitialAd();

    public void onExtras(Object... extras) {
    }

    /**
     * null by default, meaning the network offers no native ads.
     */
    public NativeAdImpl createNativeAd() {
        return null;
    }
}
