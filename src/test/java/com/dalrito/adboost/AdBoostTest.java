package com.dalrito.adboost;

import static com.dalrito.adboost.AdHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.ViewGroup;

import com.dalrito.adboost.internal.AdEventType;
import com.dalrito.adboost.internal.AdFormat;
import com.dalrito.adboost.internal.ProfileDatabase;
import com.dalrito.adboost.internal.SdkInitializer;
import com.dalrito.adboost.mediation.AdNetRegistry;
import com.dalrito.adboost.mediation2.SessionManager;
import com.dalrito.adboost.pubnative.PubNativeNetwork;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdRequest;
import com.inmobi.commons.InMobi;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.startapp.android.publish.StartAppSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import standin.backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class AdBoostTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = AdHost.newActivity();
    }

    @After
    public void tearDown() {
        AdBoost.appClosed(activity);
    }

    private static ScheduledFuture<?> refreshFuture() throws Exception {
        Field field = SessionManager.class.getDeclaredField("refreshFuture");
        field.setAccessible(true);
        return (ScheduledFuture<?>) field.get(SessionManager.getInstance());
    }

    private List<String> configRequests() {
        List<String> requests = new ArrayList<String>();
        for (String request : StandInBackend.requests()) {
            if (request.startsWith("GET /app_conf/v2")) {
                requests.add(request);
            }
        }
        return requests;
    }

    @Test
    public void appStartedFindsTheNetworksFetchesTheConfigAndAppClosedPausesUpdates() throws Exception {
        assertTrue(AdHost.start(activity));
        assertEquals(EnumSet.of(AdNet.AdMob, AdNet.Facebook, AdNet.InMobi, AdNet.MoPub, AdNet.StartApp, AdNet.AdBuddiz,
                AdNet.PubNative, AdNet.Dalrito), EnumSet.copyOf(AdNetRegistry.getAvailableNetworks()));
        assertEquals(Arrays.asList(AdNet.AdMob, AdNet.Facebook, AdNet.InMobi, AdNet.MoPub, AdNet.StartApp),
                Arrays.asList(SessionManager.getInstance().getRankedNetworks(AdFormat.BANNER)));
        assertEquals(AdNet.Dalrito, SessionManager.getInstance().getRankedNetworks(AdFormat.INTERSTITIAL)[0]);
        assertEquals("inmobi-property", InMobi.getPropertyId());
        assertEquals("startapp-app", StartAppSDK.getAppId());
        assertEquals("pubnative-token", PubNativeNetwork.getAppToken());
        assertEquals(ProfileDatabase.Gender.FEMALE, SdkInitializer.getProfile().getGender());
        assertEquals(null, SdkInitializer.getProfile().genderFor(AdNet.MoPub));
        assertNotNull(AdBoost.getEventTracker());
        assertTrue(AdBoost.isServiceProcess(activity));

        long delay = refreshFuture().getDelay(TimeUnit.SECONDS);
        assertTrue(delay > 3500 && delay <= 3600);
        AdBoost.appClosed(activity);
        assertTrue(refreshFuture().isCancelled());
        SessionManager.getInstance().resumeUpdates();
        assertFalse(refreshFuture().isCancelled());
    }

    @Test
    public void theStoredConfigIsReloadedAndTheProfileGoesWithLaterRequests() throws Exception {
        AdHost.start(activity);
        assertEquals(1, configRequests().size());
        assertFalse(configRequests().get(0).contains("&age="));

        activity = AdHost.newActivity();
        AdHost.start(activity);
        assertTrue(configRequests().isEmpty());
        assertEquals(Integer.valueOf(30), SdkInitializer.getProfile().getAge());

        activity.getSharedPreferences("AdBoost.Mediation", 0).edit().putString("configuration", "{corrupt").commit();
        activity = AdHost.newActivity();
        AdHost.start(activity);
        assertEquals(1, configRequests().size());
        assertTrue(configRequests().get(0).contains("&age=30&gender=f"));
    }

    @Test
    public void aFailedConfigFetchIsRetried() throws Exception {
        java.io.File noApps = java.io.File.createTempFile("dashboards", ".json");
        java.nio.file.Files.write(noApps.toPath(), "{\"apps\": {}}".getBytes("UTF-8"));
        StandInBackend.useData(noApps.getPath());
        try {
            AdBoost.appStarted(activity);
            waitFor(() -> configRequests().size() == 1);
            Thread.sleep(500);
            // The retry wait holds up no other AsyncTask of the app.
            CountDownLatch ran = new CountDownLatch(1);
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... none) {
                    ran.countDown();
                    return null;
                }
            }.execute();
            assertTrue(ran.await(10, TimeUnit.SECONDS));
            assertEquals(null, SessionManager.getInstance().getRankedNetworks(AdFormat.BANNER));
            StandInBackend.useData(StandInBackend.DATA);
            for (int i = 0; i < 100 && SessionManager.getInstance().getRankedNetworks(AdFormat.BANNER) == null; i++) {
                AdHost.idle(1000);
                Thread.sleep(1000);
            }
        } finally {
            StandInBackend.useData(StandInBackend.DATA);
        }
        assertEquals(2, configRequests().size());
        assertEquals(5, SessionManager.getInstance().getRankedNetworks(AdFormat.BANNER).length);
    }

    @Test
    public void aConfigThatCannotBeAppliedIsFetchedAgain() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(StandInBackend.DATA)), "UTF-8"));
        data.getJSONObject("apps").getJSONObject("santa-pop-app-key").remove("conf_ttl");
        java.io.File noTtl = java.io.File.createTempFile("dashboards", ".json");
        Files.write(noTtl.toPath(), data.toString().getBytes("UTF-8"));
        StandInBackend.useData(noTtl.getPath());
        try {
            AdHost.start(activity);
        } finally {
            StandInBackend.useData(StandInBackend.DATA);
        }
        assertTrue(refreshFuture().getDelay(TimeUnit.SECONDS) <= 30);
    }

    @Test
    public void networksInTheMockFailResourceAlwaysFailWithNoFill() throws Exception {
        final int mockFailId = 0x7f7f0001;
        final Resources resources = new Resources(activity.getAssets(), activity.getResources().getDisplayMetrics(),
                activity.getResources().getConfiguration()) {
            @Override
            public int getIdentifier(String name, String defType, String defPackage) {
                return name.equals("mock_fail") ? mockFailId : super.getIdentifier(name, defType, defPackage);
            }

            @Override
            public String getString(int id) {
                return id == mockFailId ? "MoPub,NoSuchNetwork" : super.getString(id);
            }
        };
        AdHost.storeConfig(activity, new JSONObject()
                .put("conf", new JSONObject().put("MoPub", new JSONObject().put("Banner ID", "m")))
                .put("banner_rank", new JSONObject().put("MoPub", 1))
                .put("interstitial_rank", new JSONObject()).put("native_rank", new JSONObject()).put("conf_ttl", 600));
        AdHost.start(new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                return resources;
            }
        });
        AdView banner = new AdView(activity, AdNet.MoPub, "m");
        AdHost.Recorder recorder = new AdHost.Recorder();
        banner.setListener(recorder);
        activity.setContentView(banner);
        waitFor(() -> !recorder.calls.isEmpty());
        assertEquals(Arrays.asList("failed:MoPub NO_FILL"), recorder.calls);
        assertEquals(AdNet.AdMob, AdNetRegistry.forNetwork(AdNet.AdMob).createBannerAd().getNetwork());
    }

    @Test
    public void unknownAndNotIntegratedNetworksAreIgnored() throws Exception {
        JSONObject config = new JSONObject()
                .put("conf", new JSONObject().put("AdMob", new JSONObject().put("Banner ID", "b"))
                        .put("Chartboost", new JSONObject()).put("PubNative", new JSONObject()))
                .put("banner_rank", new JSONObject().put("AdMob", 1).put("Chartboost", 2))
                .put("interstitial_rank", new JSONObject())
                .put("native_rank", new JSONObject().put("PubNative", 1))
                .put("conf_ttl", 600);
        AdHost.storeConfig(activity, config);
        // Ad objects made before the config arrives outlive one that has none of their networks.
        AdBoost.appStarted(activity);
        assertTrue(AdView.supports(AdNet.DYNAMIC));
        Interstitial interstitial = new Interstitial(activity);
        interstitial.loadAd(Interstitial.SubType.FULL_PAGE);
        AdHost.start(activity);
        assertFalse(interstitial.isReady());
        assertEquals(Arrays.asList(AdNet.AdMob), Arrays.asList(SessionManager.getInstance().getRankedNetworks(AdFormat.BANNER)));
        assertEquals(0, SessionManager.getInstance().getRankedNetworks(AdFormat.NATIVE).length);
        assertEquals(0, SessionManager.getInstance().getRankedNetworks(AdFormat.INTERSTITIAL).length);
    }

    @Test
    public void testModeAndInitAdNetReachTheNetworks() throws Exception {
        AdHost.start(activity);
        AdBoost.enableTestMode(AdNet.Facebook, "fb-device");
        AdBoost.enableTestMode(AdNet.Facebook);
        AdBoost.enableTestMode(AdNet.AdBuddiz);
        AdBoost.initAdNet(AdNet.PubNative, "other-token");
        AdBoost.initAdNet(AdNet.StartApp, activity, "dev", "app");
        assertTrue(AdBuddiz.isTestModeActive());
        assertEquals("other-token", PubNativeNetwork.getAppToken());

        AdBoost.enableTestMode();
        AdView banner = new AdView(activity, AdNet.AdMob, "admob-banner");
        AdView facebook = new AdView(activity, AdNet.Facebook, "fb-banner");
        activity.setContentView(banner);
        ((ViewGroup) banner.getParent()).addView(facebook);
        AdHost.idle(1000);
        AdRequest request = ((com.google.android.gms.ads.AdView) banner.getChildAt(0)).getLastRequest();
        assertEquals(1, request.getTestDevices().size());
        assertEquals(32, request.getTestDevices().iterator().next().length());
        assertTrue(AdSettings.getTestDevices().contains("fb-device"));
        // The SDK stores this device's hash once it has requested an ad; later loads add it.
        ((ViewGroup) banner.getParent()).addView(new AdView(activity, AdNet.Facebook, "fb-banner"));
        AdHost.idle(1000);
        String hash = activity.getSharedPreferences("FBAdPrefs", 0).getString("deviceIdHash", null);
        assertNotNull(hash);
        assertTrue(AdSettings.getTestDevices().contains(hash));
    }

    @Test
    public void adEventsAreBuiltAndHandedToTheAnalyticsSdk() throws Exception {
        AdHost.start(activity);
        AdHost.adEvents(activity);
        AdView banner = new AdView(activity, AdNet.AdMob, "admob-banner");
        activity.setContentView(banner);
        AdHost.idle(1000);
        List<Integer> actions = new ArrayList<Integer>();
        for (JSONObject event : AdHost.adEvents(activity)) {
            assertEquals("AdMob", event.getString("adnet"));
            assertEquals(AdFormat.BANNER.code, event.getInt("adfmt"));
            assertEquals("f", event.getString("g"));
            actions.add(event.getInt("adaction"));
        }
        assertEquals(Arrays.asList(AdEventType.REQUEST.code, AdEventType.FILL.code, AdEventType.IMPRESSION.code), actions);
    }
}
