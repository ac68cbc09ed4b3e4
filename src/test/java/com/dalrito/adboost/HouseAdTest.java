package com.dalrito.adboost;

import static com.dalrito.adboost.AdHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalrito.adboost.internal.AdEventType;
import com.dalrito.adboost.mediation.AdNetRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import standin.backend.StandInBackend;

/**
 * setUp starts AdBoost, so every test runs with the config applied.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseAdTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = AdHost.newActivity();
        AdHost.start(activity);
    }

    @After
    public void tearDown() {
        AdBoost.appClosed(activity);
    }

    /**
     * The house ad is added as the last child of the content view.
     */
    private View shownView() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    private AdHost.Recorder load(Interstitial house) throws InterruptedException {
        AdHost.Recorder recorder = new AdHost.Recorder();
        house.setListener(recorder);
        house.loadAd();
        waitFor(() -> !recorder.calls.isEmpty());
        return recorder;
    }

    /**
     * Matches by prefix, so query parameters after the prefix are ignored.
     */
    private boolean requested(String prefix) {
        return StandInBackend.requests().stream().anyMatch(r -> r.startsWith(prefix));
    }

    @Test
    public void houseAdIsShownOverTheContentCountsItsImpressionAndOpensItsClick() throws Exception {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=santa.pop.two"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "Store";
        // Registers an activity for the market intent, so the click has something to start.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);

        // A null id makes the ad use the api_key from its config, "house-key" in the requests
        // below.
        Interstitial house = new Interstitial(activity, AdNet.Dalrito, null);
        AdHost.Recorder recorder = load(house);
        assertEquals(Arrays.asList("received"), recorder.calls);
        assertTrue(requested("GET /ad?api_key=house-key"));
        assertTrue(requested("GET /images/house-key/cover.png"));
        // Drains earlier events, so the last event read below is the click.
        AdHost.adEvents(activity);

        house.show();
        View view = shownView();
        assertEquals("InterstitialView", view.getClass().getSimpleName());
        // Showing uses up the loaded ad: one show per load.
        assertFalse(house.isReady());
        // The click listener and the impression request arrive after show returns, so the test
        // waits for both.
        waitFor(() -> view.hasOnClickListeners() && requested("GET /impression?api_key=house-key&campaign_id=42"));
        assertTrue(recorder.has("shown"));

        view.performClick();
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
        // A click dismisses the ad before reporting the click, and removes its view.
        assertEquals(Arrays.asList("received", "shown", "dismissed", "clicked"), recorder.calls);
        assertFalse(view.isAttachedToWindow());
        List<JSONObject> events = AdHost.adEvents(activity);
        JSONObject click = events.get(events.size() - 1);
        assertEquals(AdEventType.CLICK.code, click.getInt("adaction"));
        assertEquals(42, click.getInt("campaign_id"));
        // close_rel_coords holds four numbers.
        assertEquals(4, click.getJSONArray("close_rel_coords").length());
    }

    @Test
    public void backOrTheCloseButtonDismissesTheHouseAd() throws Exception {
        Interstitial house = new Interstitial(activity, AdNet.Dalrito, null);
        AdHost.Recorder recorder = load(house);
        house.show();
        View view = shownView();
        // Both key-down and key-up are sent through the pre-IME path.
        view.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        view.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(recorder.has("dismissed"));
        assertFalse(view.isAttachedToWindow());
        // dismiss() returns false because the ad is already closed.
        assertFalse(house.dismiss());

        // The same interstitial loads again after being dismissed.
        AdHost.Recorder again = load(house);
        house.show();
        View second = shownView();
        // The close button has id 1.
        second.findViewById(1).performClick();
        assertFalse(second.isAttachedToWindow());
        assertFalse(house.dismiss());
        assertEquals(Arrays.asList("received", "dismissed"), again.calls);
    }

    @Test
    public void anEmptyAnswerIsNoFillAndHttpAndReadErrorsMapToReasons() throws Exception {
        // Each pair is an api_key and the single reason it must produce; both the broken and the
        // cut answers map to NETWORK.
        String[][] cases = {{"no-campaign", "NO_FILL"}, {"blocked-key", "ACCESS_BLOCKED"}, {"broken-key", "NETWORK"},
                {"cut-key", "NETWORK"}};
        for (String[] c : cases) {
            AdNetRegistry.forNetwork(AdNet.Dalrito).configure(activity, new JSONObject().put("api_key", c[0]));
            AdHost.Recorder recorder = load(new Interstitial(activity, AdNet.Dalrito, null));
            assertEquals(Arrays.asList("failed:Dalrito " + c[1]), recorder.calls);
        }
        // A campaign without an icon of the screen's size falls back to its plain icon.
        AdNetRegistry.forNetwork(AdNet.Dalrito).configure(activity, new JSONObject().put("api_key", "icon-only-key"));
        assertEquals(Arrays.asList("received"), load(new Interstitial(activity, AdNet.Dalrito, null)).calls);
        assertTrue(requested("GET /images/icon-only-key/icon.png"));
    }
}
