/*
 * Process-wide mediation registry that keeps per-format network ranks from a server config and
 * hands out mediating banner, interstitial and native ads. The constructor starts DeviceInfoTask,
 * which reads the advertising and device ids in the background and then loads the stored config,
 * or fetches one when none is stored. ConfigFetchTask requests the config and retries with growing
 * waits until it succeeds. applyConfig configures each known integrated network, replaces the rank
 * maps, applies test mode again, notifies listeners on the first load and schedules the next
 * refresh from the config's ttl. getRankedNetworks returns null until the first config has been
 * applied.
 */
package com.dalrito.adboost.mediation2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dalrito.adboost.AdBoost;
import com.dalrito.adboost.AdNet;
import com.dalrito.adboost.internal.AdFormat;
import com.dalrito.adboost.internal.Endpoints;
import com.dalrito.adboost.internal.ProfileDatabase;
import com.dalrito.adboost.internal.SdkInitializer;
import com.dalrito.adboost.internal.TargetingProfile;
import com.dalrito.adboost.mediation.AdNetRegistry;
import com.dalrito.adboost.mediation.BannerAdImpl;
import com.dalrito.adboost.mediation.InterstitialAdImpl;
import com.dalrito.adboost.mediation.NativeAdImpl;
import com.dalrito.http.HttpException;
import com.dalrito.http.HttpClient;
import com.dalrito.sdk.storage.AdvertisingIdProvider.AdvertisingInfo;
import com.dalrito.sdk.storage.DeviceIds;
import com.dalrito.sdk.storage.DiagnosticLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager extends AdNetRegistry {

    public interface ConfigListener {
        void onConfigUpdated();
    }

    /**
     * Set once by init under the class lock; getInstance throws until then.
     */
    private static SessionManager instance;
    /**
     * deviceId is the advertising id, or the hashed Android ID when there is none; DeviceInfoTask
     * writes these fields before its onPostExecute starts the first config load, so the first
     * query can include them.
     */
    private static String deviceId = null;
    private static String advertisingId = null;
    private static String hashedAndroidId = null;
    private static boolean optOut = false;
    /**
     * Static test settings survive every config update, because applyConfig applies them again to
     * the newly configured networks.
     */
    private static Set<String> testDevices = new HashSet<String>();
    private static boolean testModeForAll = false;
    /**
     * Lower-case names in AdNet.values() order, so an index found in this list is also an index
     * into values(), as findAdNet relies on.
     */
    private static final List<String> adNetNames = new ArrayList<String>(AdNet.values().length);

    static {
        for (AdNet a : AdNet.values()) {
            adNetNames.add(a.name().toLowerCase(Locale.US));
        }
    }
    
    /**
     * Stays false until applyConfig succeeds; it gates getRankedNetworks and the one-time listener
     * notification.
     */
    private boolean configLoaded;

    private Context context;
    private String appKey;

    private boolean isBaseline;

    /**
     * The maps are refilled in place and never replaced, because each RankComparator below holds a
     * reference to the same map object.
     */
    private Map<AdNet, Integer> bannerRanks = new HashMap<AdNet, Integer>();
    private Map<AdNet, Integer> interstitialRanks = new HashMap<AdNet, Integer>();
    private Map<AdNet, Integer> nativeRanks = new HashMap<AdNet, Integer>();
    
    private final Comparator<AdNet> bannerComparator = new RankComparator(bannerRanks);
    private final Comparator<AdNet> interstitialComparator = new RankComparator(interstitialRanks);
    private final Comparator<AdNet> nativeComparator = new RankComparator(nativeRanks);
    
    /**
     * Weak references, so a banner that is never destroyed can still be collected; cleared entries
     * are pruned by removeListener and during notification.
     */
    private List<WeakReference<ConfigListener>> listeners = new ArrayList<WeakReference<ConfigListener>>();
    
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * The most recently scheduled refresh; pauseUpdates cancels it, and resumeUpdates schedules a
     * new one from its remaining delay.
     */
    private ScheduledFuture<?> refreshFuture;
    
    /**
     * Non-null while a fetch is in flight; onPostExecute sets it back to null.
     */
    private ConfigFetchTask configFetchTask;
    
    public static void init(Context c, String appKey) {
        // Double-checked so later calls skip the lock; once an instance exists, later calls with
        // another appKey are ignored.
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager(c, appKey);
                }
            }
        }
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Must call AdBoost.appStarted() first!");
        }
        return instance;
    }

    public SessionManager(Context c, String appKey) {
        super(AdNet.DYNAMIC);
        context = c;
        this.appKey = appKey;
        configLoaded = false;
        // The config is not loaded here; it waits for DeviceInfoTask's onPostExecute so that the
        // ids are ready first.
        new DeviceInfoTask().execute(context);
        
        initialize(context);
    }

    @Override
    public BannerAdImpl createBannerAd() {
        return new BannerAdView();
    }

    @Override
    public InterstitialAdImpl createInterstitialAd() {
        return new InterstitialMediator();
    }

    @Override
    public NativeAdImpl createNativeAd() {
        return new NativeMediator();
    }

    public boolean isBaseline() {
        return isBaseline;
    }

    public void addListener(ConfigListener listener) {
        for (WeakReference<ConfigListener> l : listeners) {
            // Compared by equals against live references, so the same listener is added only once;
            // cleared references stay in the list until a pruning pass.
            if (listener.equals(l.get())) {
                return;
            }
        }
        listeners.add(new WeakReference<ConfigListener>(listener));
    }
    
    public void removeListener(ConfigListener listener) {
        if (listener != null) {
            for (Iterator<WeakReference<ConfigListener>> i = listeners.iterator() ; i.hasNext() ; ) {
                ConfigListener l = i.next().get();
                // Cleared references are dropped during the same scan.
                if (l == null || listener.equals(l)) {
                    i.remove();
                }
            }
        }
    }
    
    /**
     * Returns a list of ad networks, sorted by their ranks for the given ad type.
     * @param adType ad type to return sorted list for
     * @return networks sorted by their ranks, or null if optimization data is not yet available
     */
    public AdNet[] getRankedNetworks(AdFormat adType) {
        if (configLoaded) {
            List<AdNet> nets;
            switch (adType) {
                case BANNER:
                    // Only networks that got a banner rank are keys. For example, ranks {A=5, B=9,
                    // C=5} sort to B first, then A and C in random order, since higher ranks come
                    // first.
                    nets = new ArrayList<AdNet>(bannerRanks.keySet());
                    Collections.sort(nets, bannerComparator);
                    break;
                case INTERSTITIAL:
                    nets = new ArrayList<AdNet>(interstitialRanks.keySet());
                    Collections.sort(nets, interstitialComparator);
                    break;
                case NATIVE:
                    nets = new ArrayList<AdNet>(nativeRanks.keySet());
                    Collections.sort(nets, nativeComparator);
                    break;
                default:
                    // A format without a rank map gets null, the same as before the first config.
                    return null;
            }
            return nets.toArray(new AdNet[0]);
        }
        return null;
    }
    
    public void resumeUpdates() {
        // Acts only after pauseUpdates has cancelled a refresh; a pending refresh, or none at all,
        // leaves nothing to resume.
        if (refreshFuture != null && refreshFuture.isCancelled()) {
            // The remaining delay of the cancelled future, which may be zero or negative if its
            // time has passed; scheduleRefresh raises that to zero.
            long time = refreshFuture.getDelay(TimeUnit.MILLISECONDS);
            Log.d("AdBoost", "Resuming configuration updates in " + time + " milliseconds");
            scheduleRefresh(time);
        }
    }
    
    public void pauseUpdates() {
        if (refreshFuture != null && !refreshFuture.isCancelled()) {
            Log.d("AdBoost", "Pausing configuration updates.");
            // cancel(false) lets a refresh that is already running finish.
            refreshFuture.cancel(false);
        }
    }

    @Override
    public void setTestMode(String device) {
        // Before the first config all three maps are empty, so the device is only recorded here
        // and gets enabled when applyConfig calls this again.
        Set<AdNet> networks = new HashSet<AdNet>();
        networks.addAll(bannerRanks.keySet());
        networks.addAll(interstitialRanks.keySet());
        networks.addAll(nativeRanks.keySet());
        
        if (device == null) {
            // The flag is never reset, so every later applyConfig takes the all-devices branch.
            testModeForAll = true;

            // enable test mode for all device ids
            for (AdNet n : networks) {
                AdBoost.enableTestMode(n, null);
            }

            return;
        }

        // The set ignores duplicates; each call enables every recorded device for every network
        // again, not just the new one.
        testDevices.add(device);

        for (AdNet n : networks) {
            // enable for every registered test device
            for (String d : testDevices) {
                AdBoost.enableTestMode(n, d);
            }
        }
    }
    
    public String getAdvertisingId() {
        return advertisingId;
    }
    
    public String getHashedAndroidId() {
        return hashedAndroidId;
    }
    
    public String getAppKey() {
        return appKey;
    }
    
    static void showDebugToast(Context context, String msg) {
        boolean isDebugBuild = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (isDebugBuild) {
            Toast.makeText(context, msg + " This message won't appear on a release build.", Toast.LENGTH_LONG).show();
        }
    }

    private void loadStoredConfig() {
        SharedPreferences preferences = context.getSharedPreferences("AdBoost.Mediation", Context.MODE_PRIVATE);
        // A missing timestamp defaults to 0, which makes any stored config look stale, so
        // applyConfig schedules a refresh one second later.
        long timestamp = preferences.getLong("timestamp", 0);
        String jsonString = preferences.getString("configuration", null);
        if (jsonString == null) {
            fetchConfig();
        } else {
            try {
                applyConfig(new JSONObject(jsonString), timestamp);
            } catch (JSONException e) {
                Log.e("AdBoost", "Mediation: stored configuration is corrupt. Reloading from server.");
                fetchConfig();
            }
        }
    }

    private void storeConfig(JSONObject config) {
        SharedPreferences.Editor editor = context.getSharedPreferences("AdBoost.Mediation", Context.MODE_PRIVATE).edit();
        // Wall-clock time, so the age stays right across a reboot; a clock set back gives a
        // negative age, which applyConfig treats as stale.
        long currentTime = System.currentTimeMillis();
        editor.putLong("timestamp", currentTime).putString("configuration", config.toString()).commit();
    }
    
    /**
     * Called from loadStoredConfig, from ConfigFetchTask's error path and from
     * ConfigRefreshRunnable on the scheduler thread.
     */
    final void fetchConfig() {
        // don't fire additional request if there is one already ongoing
        if (configFetchTask == null) {
            // The query is built when the fetch starts, so it carries the ids, profile and
            // networks as they are at that moment.
            String query = buildConfigUrl(appKey, getAvailableNetworks());
            configFetchTask = new ConfigFetchTask();
            // Its own pool thread, so the retry waits hold up no other AsyncTask of the app.
            configFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
        }
    }
    
    private String buildConfigUrl(String appKey, Set<AdNet> availableNetworks) {
        TargetingProfile profile = SdkInitializer.getProfile();
        // Only query parameters are set; getEncodedQuery returns them percent-encoded as
        // name=value pairs joined by '&', which ConfigFetchTask appends after '?'.
        Uri.Builder params = new Uri.Builder().appendQueryParameter("app_key", appKey)
                .appendQueryParameter("package", context.getPackageName())
                .appendQueryParameter("integrated", TextUtils.join(" ", availableNetworks))
                .appendQueryParameter("adboost_version", "1.6.9")
                .appendQueryParameter("debug_build", Boolean.toString((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0));

        // The optional parameters below are added only when their values are known.
        if (optOut) {
            params.appendQueryParameter("opt_out", "true");
        }

        if (profile.getAge() != null) {
            params.appendQueryParameter("age", profile.getAge().toString());
        }

        if (profile.getGender() != null) {
            // Any gender other than MALE is sent as "f".
            params.appendQueryParameter("gender", profile.getGender() == ProfileDatabase.Gender.MALE ? "m" : "f");
        }

        if (deviceId != null) {
            params.appendQueryParameter("device_id", deviceId);
        }

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.appendQueryParameter("apk_version_name", packageInfo.versionName).appendQueryParameter("apk_version_code", Integer.toString(packageInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            // continue without appending the version number
        }

        return params.build().getEncodedQuery();
    }
    
    private void applyConfig(JSONObject json, long timestamp) throws JSONException {
        Map<AdNet, Integer> newBannerRanks = new HashMap<AdNet, Integer>();
        Map<AdNet, Integer> newInterstitialRanks = new HashMap<AdNet, Integer>();
        Map<AdNet, Integer> newNativeRanks = new HashMap<AdNet, Integer>();

        // getJSONObject throws if any of these four sections is missing, so the whole config is
        // rejected before any ranks change.
        JSONObject confJson = json.getJSONObject("conf");
        JSONObject bannerJson = json.getJSONObject("banner_rank");
        JSONObject interstitialJson = json.getJSONObject("interstitial_rank");
        JSONObject nativeJson = json.getJSONObject("native_rank");

        for (Iterator<String> keys = confJson.keys() ; keys.hasNext() ; ) {
            String networkName = keys.next();

            JSONObject networkConfig = confJson.getJSONObject(networkName);

            AdNet network = findAdNet(networkName);
            if (network != null) {
                // A null registry entry means the network's SDK is not integrated, so it is
                // skipped with a message.
                if (forNetwork(network) != null) {
                    try {
                        // Ranks are parsed only after configure succeeds, so a network whose
                        // configure throws gets no ranks in any format.
                        forNetwork(network).configure(context, networkConfig);
                        parseRanks(network, bannerJson, interstitialJson, nativeJson, newBannerRanks, newInterstitialRanks, newNativeRanks);
                    } catch (JSONException e) {
                        // problem with ad network configuration
                        String errorMessage = "Ignoring ad network '" + networkName + "' - improperly configured in dashboard.";
                        showDebugToast(context, errorMessage);
                        Log.e("AdBoost", errorMessage);
                    }
                } else {
                    // network not integrated
                    String errorMessage = "Ignoring ad network '" + networkName + "' - please integrate " + networkName + " SDK first.";
                    showDebugToast(context, errorMessage);
                    Log.e("AdBoost", errorMessage);
                }
            } else {
                // unknown ad network
                Log.e("AdBoost", "Ignoring unknown ad network '" + networkName + "' specified in mediation.");
            }
        }

        // optBoolean yields false when the key is absent; the new ranks replace the old ones only
        // after every network has been processed.
        isBaseline = json.optBoolean("is_baseline");
        // Cleared and refilled rather than reassigned, so the comparators keep seeing the current
        // ranks.
        bannerRanks.clear();
        bannerRanks.putAll(newBannerRanks);
        interstitialRanks.clear();
        interstitialRanks.putAll(newInterstitialRanks);
        nativeRanks.clear();
        nativeRanks.putAll(newNativeRanks);

        JSONObject individualSettings = json.optJSONObject("i");
        if (individualSettings == null) {
            Log.d("AdBoost", "No specific configuration for device");
        } else {
            // The optional "i" object is passed to ProfileDatabase.saveProfile.
            ProfileDatabase.getInstance(context).saveProfile(individualSettings);
        }

        // re-apply test mode so that the newly configured networks get it too
        if (testModeForAll) {
            setTestMode(null);
        }
        else {
            for (String id : testDevices) {
                setTestMode(id);
            }
        }
        
        // Listeners hear only about the first successful apply; later configs reach banners only
        // when they call load again.
        boolean firstUpdate = !configLoaded;
        configLoaded = true;
        
        if (firstUpdate) {
            for (Iterator<WeakReference<ConfigListener>> i = listeners.iterator() ; i.hasNext() ; ) {
                ConfigListener l = i.next().get();
                if (l == null) {
                    i.remove();
                }
                else {
                    l.onConfigUpdated();
                }
            }
        }
        
        // conf_ttl is in seconds; for example, 3600 gives 3,600,000 ms.
        long ttl = 1000L * json.getInt("conf_ttl");
        
        long timePassed = System.currentTimeMillis() - timestamp;
        // An age outside [0, ttl] is treated as stale, and timePassed = ttl - 1000 makes the
        // refresh run one second from now. A config fetched just now has age 0.
        if (timePassed > ttl || timePassed < 0) {
            Log.d("AdBoost", "Update time passed " + timePassed + " milliseconds");
            timePassed = ttl - 1000;
        }
        else {
            Log.d("AdBoost", "Setting conf update in " + ttl + " milliseconds");
        }
        
        // With a ttl of 3,600,000 and a config stored 600,000 ms ago, the refresh runs in
        // 3,000,000 ms; a config stored two hours ago is stale, timePassed becomes 3,599,000, and
        // the refresh runs in 1,000 ms.
        scheduleRefresh(ttl - timePassed);
    }
    
    private void scheduleRefresh(long time) {
        // A negative delay, such as an overdue one from resumeUpdates, runs the refresh at once;
        // refreshFuture always tracks the latest one scheduled.
        refreshFuture = scheduler.schedule(new ConfigRefreshRunnable(this), Math.max(0, time), TimeUnit.MILLISECONDS);
    }

    private AdNet findAdNet(String name) throws JSONException {
        // Matching is case-insensitive, so a config key in any letter case finds its enum
        // constant; unknown names give null.
        int pos = adNetNames.indexOf(name.toLowerCase(Locale.US));
        return pos >= 0 ? AdNet.values()[pos] : null;
    }

    private void parseRanks(AdNet network,
                            JSONObject bannerJson, JSONObject interstitialJson, JSONObject nativeJson,
                            Map<AdNet, Integer> newBannerRanks, Map<AdNet, Integer> newInterstitialRanks, Map<AdNet, Integer> newNativeRanks)
            throws JSONException {

        String name = network.name();
        StringBuilder logLine = new StringBuilder(" rank: [");
        boolean written = false;

        // Rank keys are looked up by the exact enum name, unlike the case-insensitive conf keys,
        // and optInt yields 0 for a value that is not a number; the log reads, for example, "X
        // rank: [banner 3, native 1]".
        if (bannerJson.has(name)) {
            int bannerRank = bannerJson.optInt(name);
            newBannerRanks.put(network, bannerRank);
            logLine.append("banner " + bannerRank);
            written = true;
        }
        if (interstitialJson.has(name)) {
            int interstitialRank = interstitialJson.optInt(name);
            newInterstitialRanks.put(network, interstitialRank);
            if (written) {
                logLine.append(", ");
            }
            logLine.append("interstitial " + interstitialRank);
            written = true;
        }
        if (nativeJson.has(name)) {
            int nativeRank = nativeJson.optInt(name);
            newNativeRanks.put(network, nativeRank);
            if (written) {
                logLine.append(", ");
            }
            logLine.append("native " + nativeRank);
        }

        logLine.append("]");

        String msg = network.name() + logLine;
        Log.d("AdBoost", msg);
        DiagnosticLog.logEvent(479, 0, msg);
    }
    
    private static class RankComparator implements Comparator<AdNet> {
        
        Random r = new Random();
        Map<AdNet, Integer> ranks;
        
        RankComparator(Map<AdNet, Integer> values) {
            ranks = values;
        }
        
        public int compareRanks(AdNet left, AdNet right) {
            // A positive result puts right first, so higher ranks sort earlier: left 9 against
            // right 5 gives -4, and left stays ahead; the keys come from this same map, so get
            // never returns null for them.
            int diff = ranks.get(right) - ranks.get(left);
            
            // ties are broken in random order
            if (diff == 0) {
                // Each equal pair gets a random order, so networks with equal ranks can change
                // places between sorts.
                return r.nextInt(2) == 0 ? -1 : 1;
            }
            
            return diff;
        }
        
        @Override
        public int compare(AdNet lhs, AdNet rhs) {
            return compareRanks(lhs, rhs);
        }
        
    }
    
    private class DeviceInfoTask extends AsyncTask<Context, Void, Void> {
        
        protected Void doInBackground(Context... args) {
            Context c = args[0];
            // Runs on a background thread; onPostExecute then loads the config on the UI thread,
            // after these static ids are set.
            AdvertisingInfo adInfo = DeviceIds.load(c);
            advertisingId = adInfo.getAdvertisingId();

            deviceId = advertisingId;
            optOut = adInfo.isOptOut();

            // if there is no Google Play Advertising Id, hash the Android ID
            if (deviceId == null) {
                // Used only when no advertising id is available; if the Android ID is also null,
                // deviceId stays null and the query leaves it out.
                String androidId = Settings.Secure.getString(args[0].getContentResolver(), Settings.Secure.ANDROID_ID);
                if (androidId != null) {
                    hashedAndroidId = DeviceIds.hash(androidId);
                    deviceId = hashedAndroidId;
                }
            }
            return null;
        }
        
        protected void onPostExecute(Void result) {
            loadStoredConfig();
        }
        
    }
    
    private class ConfigFetchTask extends AsyncTask<String, Void, JSONObject> {
        
        protected JSONObject doInBackground(String... args) {
            String baseUrl = Endpoints.url(context, "mediation_config_url", "https://mediation-config.example");
            HttpClient client = new HttpClient(baseUrl, null, Endpoints.adboostEndpoint);
            Random jitter = new Random();
            JSONObject response;
            int sleep = 30*1000; // exponential back-off: start with 30 seconds

            for ( ; ; ) {
                // Each round, sleep grows by a random amount in [0, 2*sleep), so it rises by a
                // factor of 1 to 3; the first wait is between 30 and 90 seconds, for example
                // 30,000 + 45,000 = 75,000 ms.
                sleep = sleep + jitter.nextInt(2*sleep);

                try {
                    response = client.getJson("/app_conf/v2?" + args[0]);
                    // A successful response is the only way out of the loop apart from an
                    // interrupt.
                    break;
                } catch (IOException e) {
                    Log.e("AdBoost", "Mediation settings request failed. Setting retry in " + sleep + "ms");
                    DiagnosticLog.logError(479, e);
                } catch (HttpException e) {
                    Log.e("AdBoost", "Mediation settings request failed: " + e.getMessage() + ". Setting retry in " + sleep + "ms");
                    DiagnosticLog.logError(479, e);
                } catch (JSONException e) {
                    Log.e("AdBoost", "Mediation settings response parsing failed. Setting retry in " + sleep + "ms");
                    DiagnosticLog.logError(479, e);
                }

                // cap the retry interval at one day
                if (sleep > 86400*1000) {
                    sleep = 86400*1000 - jitter.nextInt(3600*1000); // pick a sleep between 23 and 24 hours
                }
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    // An interrupt ends the task with null, which onPostExecute skips.
                    return null;
                }
            }

            return response;
        }
        
        protected void onPostExecute(JSONObject result) {
            // Reset first, so a response that fails to apply does not block later fetches.
            configFetchTask = null;
            try {
                if (result != null) {
                    // The config is applied before it is stored, so one that fails to apply is
                    // never saved; using the current time as its timestamp gives it the full ttl.
                    applyConfig(result, System.currentTimeMillis());
                    storeConfig(result);
                }
            } catch (JSONException e) {
                Log.e("AdBoost", "Cannot understand server response. Are you using the latest SDK version?");
                // No refresh was scheduled for it: fetch again after the first retry wait.
                scheduleRefresh(30 * 1000);
            }
        }
    }
    
}
