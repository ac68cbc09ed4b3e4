package com.dalrito.adboost;

import static com.dalrito.adboost.AdHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.XmlResourceParser;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalrito.adboost.internal.AdEventType;
import com.mopub.nativeads.NativeResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every test gets a fresh activity whose content is a vertical LinearLayout, so banners added to
 * root keep their insertion order as child indexes.
 */
@RunWith(RobolectricTestRunner.class)
public class AdFormatsTest {
    private Activity activity;
    private LinearLayout root;

    @Before
    public void setUp() throws Exception {
        activity = AdHost.newActivity();
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(root);
    }

    @After
    public void tearDown() {
        // Closes the session opened by AdHost.start; it runs even when the test fails.
        AdBoost.appClosed(activity);
    }

    @Test
    public void bannersLoadForEveryBannerNetworkAndDynamic() throws Exception {
        AdHost.start(activity);
        Map<AdNet, AdHost.Recorder> recorders = new LinkedHashMap<AdNet, AdHost.Recorder>();
        for (AdNet net : Arrays.asList(AdNet.AdMob, AdNet.Facebook, AdNet.InMobi, AdNet.MoPub, AdNet.StartApp, AdNet.DYNAMIC)) {
            AdView view = new AdView(activity, net, "banner-" + net);
            AdHost.Recorder recorder = new AdHost.Recorder();
            view.setListener(recorder);
            root.addView(view);
            recorders.put(net, recorder);
        }
        // There is no loadAd call: attaching each banner to the window is what starts its load.
        waitFor(() -> recorders.values().stream().allMatch(r -> r.has("received")));
        for (Map.Entry<AdNet, AdHost.Recorder> entry : recorders.entrySet()) {
            // Each banner must get exactly one call, "received", and no failure before it.
            assertEquals(entry.getKey().name(), Arrays.asList("received"), entry.getValue().calls);
        }
        AdView dynamic = (AdView) root.getChildAt(5);
        // With the config AdHost.start fetched, DYNAMIC settles on AdMob.
        assertEquals(AdNet.AdMob, dynamic.getAdNet());

        // These networks serve interstitial or native ads in other tests, but have no banner.
        for (AdNet net : Arrays.asList(AdNet.AdBuddiz, AdNet.PubNative, AdNet.Dalrito)) {
            assertFalse(AdView.supports(net));
        }
        try {
            // An unsupported network is rejected by the constructor, not later at load time.
            new AdView(activity, AdNet.PubNative);
            fail();
        } catch (IllegalArgumentException expected) {
        }

        // The network's own ad view is the banner's first child.
        com.google.android.gms.ads.AdView admob = (com.google.android.gms.ads.AdView) dynamic.getChildAt(0);
        dynamic.onWindowFocusChanged(false);
        assertTrue(admob.isPaused());
        dynamic.onWindowFocusChanged(true);
        assertFalse(admob.isPaused());
        dynamic.destroy();
        assertTrue(admob.isDestroyed());
        // After destroy, loadAd throws rather than being ignored.
        try {
            dynamic.loadAd();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void bannerXmlNamesTheNetworkAndRejectsAnIdAloneOrAnUnknownNetwork() throws Exception {
        AdHost.start(activity);
        XmlResourceParser parser = activity.getResources().getXml(
                activity.getResources().getIdentifier("stand_in_banners", "xml", activity.getPackageName()));
        List<Object> made = new ArrayList<Object>();
        // Walks the XML resource tag by tag and builds only the tags named with AdView's full
        // class name, in document order.
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && parser.getName().equals(AdView.class.getName())) {
                try {
                    made.add(new AdView(activity, Xml.asAttributeSet(parser)).getAdNet());
                } catch (XmlFormatException e) {
                    // Recording the exception class keeps its position in the list, so order is
                    // checked too.
                    made.add(XmlFormatException.class);
                }
            }
        }
        // The expected list is a MoPub banner, one whose getAdNet is null, then two tags the
        // constructor rejects.
        assertEquals(Arrays.asList(AdNet.MoPub, null, XmlFormatException.class, XmlFormatException.class), made);
    }

    @Test
    public void dynamicBannerMovesDownTheRanksAndReportsAllErrorsAtTheEnd() throws Exception {
        // Higher rank is tried first: AdMob (3), then MoPub (2), then Facebook (1). Only Facebook
        // has a Banner ID, so the first two must fail before it fills.
        AdHost.storeConfig(activity, new JSONObject()
                .put("conf", new JSONObject().put("AdMob", new JSONObject()).put("MoPub", new JSONObject())
                        .put("Facebook", new JSONObject().put("Banner ID", "fb")))
                .put("banner_rank", new JSONObject().put("AdMob", 3).put("MoPub", 2).put("Facebook", 1))
                .put("interstitial_rank", new JSONObject()).put("native_rank", new JSONObject()).put("conf_ttl", 600));
        AdHost.start(activity);
        AdView fallsThrough = new AdView(activity);
        AdHost.Recorder recorder = new AdHost.Recorder();
        fallsThrough.setListener(recorder);
        root.addView(fallsThrough);
        waitFor(() -> recorder.has("received"));
        // The listener sees only "received": failures of higher-ranked networks are not reported
        // once a later one fills.
        assertEquals(Arrays.asList("received"), recorder.calls);
        assertEquals(AdNet.Facebook, fallsThrough.getAdNet());

        AdHost.storeConfig(activity, new JSONObject()
                .put("conf", new JSONObject().put("AdMob", new JSONObject()).put("MoPub", new JSONObject()))
                .put("banner_rank", new JSONObject().put("AdMob", 3).put("MoPub", 2))
                .put("interstitial_rank", new JSONObject()).put("native_rank", new JSONObject()).put("conf_ttl", 600));
        // A new activity resets the singletons, so this second config is read instead of the
        // earlier session's.
        activity = AdHost.newActivity();
        AdHost.start(activity);
        AdView failing = new AdView(activity);
        AdHost.Recorder failures = new AdHost.Recorder();
        failing.setListener(failures);
        // setContentView attaches the banner, which starts its load.
        activity.setContentView(failing);
        waitFor(() -> !failures.calls.isEmpty());
        // A single adFailed call carries every network's error, in rank order.
        assertEquals(Arrays.asList("failed:AdMob INTEGRATION,MoPub NO_FILL"), failures.calls);
    }

    @Test
    public void interstitialsLoadAndShowForEveryNetworkAndDynamic() throws Exception {
        AdHost.start(activity);
        for (AdNet net : Arrays.asList(AdNet.AdMob, AdNet.Facebook, AdNet.InMobi, AdNet.MoPub, AdNet.StartApp, AdNet.AdBuddiz, AdNet.DYNAMIC)) {
            // DYNAMIC gets a null id; each named network gets its own id.
            Interstitial interstitial = new Interstitial(activity, net, net == AdNet.DYNAMIC ? null : "interstitial-" + net);
            AdHost.Recorder recorder = new AdHost.Recorder();
            interstitial.setListener(recorder);
            assertFalse(interstitial.isReady());
            interstitial.loadAd();
            waitFor(() -> recorder.has("received"));
            assertTrue(net.name(), interstitial.isReady());
            assertTrue(interstitial.getSupportedTypes().contains(Interstitial.SubType.FULL_PAGE));
            interstitial.show();
            waitFor(() -> recorder.has("shown"));
            // A named network shows a dialog that the user dismisses, after which dismiss() has
            // nothing left to close. DYNAMIC is closed by dismiss() itself, which returns true.
            if (net != AdNet.DYNAMIC) {
                Dialog shown = ShadowDialog.getLatestDialog();
                shown.dismiss();
                waitFor(() -> recorder.has("dismissed"));
                assertFalse(interstitial.dismiss());
            } else {
                assertTrue(interstitial.dismiss());
            }
            // Both paths must produce the same three calls, in this order.
            assertEquals(net.name(), Arrays.asList("received", "shown", "dismissed"), recorder.calls);
            interstitial.destroy();
        }
    }

    @Test
    public void aSubtypeANetworkLacksIsNoFillAndDestroyRestoresTheWindowCallback() throws Exception {
        AdHost.start(activity);
        // Kept so the test can check that destroy puts it back.
        Window.Callback original = activity.getWindow().getCallback();
        Interstitial interstitial = new Interstitial(activity);
        // Constructing an Interstitial wraps the window callback in a dynamic proxy.
        assertTrue(java.lang.reflect.Proxy.isProxyClass(activity.getWindow().getCallback().getClass()));
        // A focus event through the proxy must not throw.
        activity.getWindow().getCallback().onWindowFocusChanged(true);
        AdHost.Recorder recorder = new AdHost.Recorder();
        interstitial.setListener(recorder);
        assertFalse(interstitial.getSupportedTypes().contains(Interstitial.SubType.VIDEO));
        interstitial.loadAd(Interstitial.SubType.VIDEO);
        waitFor(() -> !recorder.calls.isEmpty());
        assertEquals(1, recorder.calls.size());
        String failure = recorder.calls.get(0);
        // No network supports VIDEO, so each one reports NO_FILL in a single call: 7 entries,
        // starting with these three.
        assertTrue(failure, failure.startsWith("failed:Dalrito NO_FILL,AdMob NO_FILL,Facebook NO_FILL"));
        assertEquals(7, failure.split(",").length);

        // Only StartApp fills APPS, so it becomes the interstitial's network.
        interstitial.loadAd(Interstitial.SubType.APPS);
        waitFor(() -> recorder.has("received"));
        assertEquals(AdNet.StartApp, interstitial.getAdNet());
        interstitial.destroy();
        assertEquals(original, activity.getWindow().getCallback());

        // Destroying the first of two interstitials leaves the second one's hook in place.
        Interstitial first = new Interstitial(activity);
        new Interstitial(activity);
        Window.Callback secondHook = activity.getWindow().getCallback();
        first.destroy();
        assertSame(secondHook, activity.getWindow().getCallback());
    }

    /**
     * Reads the private fields impl and nativeResponse by reflection; renaming either one breaks
     * this helper.
     */
    private static NativeResponse mopubResponse(NativeAdComponents ad) throws Exception {
        Field impl = NativeAdComponents.class.getDeclaredField("impl");
        impl.setAccessible(true);
        Object content = impl.get(ad);
        Field response = content.getClass().getDeclaredField("nativeResponse");
        response.setAccessible(true);
        return (NativeResponse) response.get(content);
    }

    @Test
    public void nativeAdsLoadForEveryNetworkAndDynamicAndCountOneImpressionAndClicks() throws Exception {
        AdHost.start(activity);
        // The number of ads each network returns when 2 are requested: InMobi and MoPub give 1.
        Map<AdNet, Integer> perFetch = new LinkedHashMap<AdNet, Integer>();
        perFetch.put(AdNet.Facebook, 2);
        perFetch.put(AdNet.InMobi, 1);
        perFetch.put(AdNet.MoPub, 1);
        perFetch.put(AdNet.StartApp, 2);
        perFetch.put(AdNet.PubNative, 2);
        perFetch.put(AdNet.DYNAMIC, 2);
        for (Map.Entry<AdNet, Integer> entry : perFetch.entrySet()) {
            // The last argument is the number of ads to request.
            NativeAd nativeAd = new NativeAd(activity, entry.getKey(), "native-" + entry.getKey(), 2);
            nativeAd.setRequestIconSize(100, 100);
            nativeAd.setRequestCoverImageSize(1200, 627);
            AdHost.Recorder recorder = new AdHost.Recorder();
            nativeAd.setListener(recorder);
            nativeAd.loadAd();
            waitFor(() -> recorder.has("received"));
            assertTrue(entry.getKey().name(), nativeAd.isReady());
            List<NativeAdComponents> ads = new ArrayList<NativeAdComponents>(nativeAd.getLoadedAds());
            assertEquals(entry.getKey().name(), (int) entry.getValue(), ads.size());
            NativeAdComponents ad = ads.get(0);
            assertNotNull(ad.getTitle());
            assertNotNull(ad.getIconDetails());
            assertNotNull(ad.getStarRating());
            if (entry.getKey() == AdNet.MoPub) {
                // Attaching again keeps the MoPub response in use.
                View view = new View(activity);
                ad.attachToViews(view, view);
                ad.attachToViews(view, view);
                assertFalse(mopubResponse(ad).isDestroyed());
                ad.detachFromView();
            }
        }

        // One ad per network; checks its content, then the impression and click path.
        for (AdNet net : Arrays.asList(AdNet.InMobi, AdNet.Facebook)) {
            NativeAd nativeAd = new NativeAd(activity, net, "native-" + net.name().toLowerCase(), 1);
            AdHost.Recorder recorder = new AdHost.Recorder();
            nativeAd.setListener(recorder);
            nativeAd.loadAd();
            waitFor(() -> recorder.has("received"));
            NativeAdComponents ad = nativeAd.getLoadedAds().iterator().next();
            // The title starts with the network, " ad ", and the id, e.g. "Facebook ad
            // native-facebook".
            assertTrue(ad.getTitle(), ad.getTitle().startsWith(net + " ad native-" + net.name().toLowerCase()));
            assertTrue(ad.getCallToAction().startsWith("Install"));
            assertEquals(1200, ad.getCoverImageDetails().getWidth());
            FrameLayout container = new FrameLayout(activity);
            View button = new View(activity);
            container.addView(button, new FrameLayout.LayoutParams(100, 100));
            root.addView(container, new LinearLayout.LayoutParams(300, 300));
            // Attach only after layout has given the container a size.
            waitFor(() -> container.getWidth() > 0);
            // Drains events queued so far, so the check below sees only this ad's events.
            AdHost.adEvents(activity);
            ad.attachToViews(container, button);
            waitFor(() -> recorder.has("shown"));
            AdHost.idle(1000);
            button.performClick();
            assertEquals(net.name(), Arrays.asList("received", "shown", "clicked"), recorder.calls);
            List<Integer> actions = new ArrayList<Integer>();
            for (JSONObject event : AdHost.adEvents(activity)) {
                actions.add(event.getInt("adaction"));
            }
            // The impression must be among the events queued since the drain above.
            assertTrue(net.name(), actions.contains(AdEventType.IMPRESSION.code));
            ad.detachFromView();
            // After detach, a click is no longer reported: the count stays at 3.
            button.performClick();
            assertEquals(net.name(), 3, recorder.calls.size());
            root.removeView(container);
        }
    }
}
