package santa.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.ilyon.crosspromotion.CrossPromotion;
import com.ilyon.crosspromotion.PromotionalAd;

import io.fabric.sdk.android.Fabric;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BubblesActivityTest {
    private ActivityController<BubblesActivity> controller;
    private BubblesActivity activity;

    @Before
    public void setUp() {
        // Games and AccessToken keep static state across tests, so it is cleared before each
        // activity starts.
        Games.Leaderboards.reset();
        Games.Achievements.reset();
        AccessToken.setCurrentAccessToken(null);
        start(new Intent(Intent.ACTION_MAIN));
    }

    private void start(Intent launch) {
        // setup() runs create, start, postCreate, resume and visible, so every test begins with a
        // fully resumed activity.
        controller = Robolectric.buildActivity(BubblesActivity.class, launch).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // Work posted to the main looper, including anything the activity hands to the UI thread,
        // only runs when the looper is idled. Tests idle after each call whose effect they check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) throws Exception {
        // Reads a private field of the current activity; a wrong name throws NoSuchFieldException
        // and fails the test.
        Field f = BubblesActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(activity);
    }

    private List<String> trackedActions() {
        List<String> actions = new ArrayList<String>();
        for (Map<String, String> hit : ((BubblesApplication) activity.getApplication())
                .getTracker(BubblesApplication.TrackerName.APP_TRACKER).getHits()) {
            // "&ea" is the event action parameter of an Analytics hit, so this lists the action
            // label of every event sent so far, in order.
            actions.add(hit.get("&ea"));
        }
        return actions;
    }

    /** Lines the engine stand-in received (ENGINE_LOG, set by the build). */
    private static List<String> engineLines() throws Exception {
        // ENGINE_LOG must be set, since new File(null) throws NullPointerException. A log that was
        // never written counts as no lines.
        File log = new File(System.getenv("ENGINE_LOG"));
        return log.exists() ? Files.readAllLines(log.toPath()) : Collections.<String>emptyList();
    }

    private List<String> engineLinesAfter(Runnable action) throws Exception {
        // Only lines appended during the action are returned, so this relies on the log growing
        // and never being rewritten.
        int before = engineLines().size();
        action.run();
        idle();
        List<String> lines = engineLines();
        return lines.subList(before, lines.size());
    }

    private Intent nextStartedForResult(int requestCode) {
        // Takes the oldest unread started-for-result intent off the queue, so each call consumes
        // one, and fails if nothing was started.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    @Test
    public void startSetsUpEverythingAndLifecycleReachesAdsAndPlayGames() throws Exception {
        assertTrue(Fabric.getKits().get(0) instanceof Crashlytics);
        assertEquals("UA-00000000-1", ((BubblesApplication) activity.getApplication())
                .getTracker(BubblesApplication.TrackerName.APP_TRACKER).getTrackingId());
        assertTrue(FacebookSdk.isInitialized());
        assertNotNull(BubblesActivity.callbackManager);
        assertTrue(activity.mGoogleApiClient.isConnected());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        assertTrue(CrossPromotion.getInstance().getShownDialog().isShowing());
        AdView adView = field("adView");
        assertEquals(activity.getString(R.string.banner_ad_unit_id), adView.getAdUnitId());

        controller.pause();
        assertTrue(adView.isPaused());
        controller.resume();
        assertFalse(adView.isPaused());
        // Robolectric wants pause before stop. Stopping must disconnect the Play Games client.
        controller.pause().stop();
        assertFalse(activity.mGoogleApiClient.isConnected());
        controller.destroy();
        assertTrue(adView.isDestroyed());
    }

    @Test
    public void bannerPopupIsBuiltOnceLoadsAndIsHiddenByRemoveAdsAndCrossPromotion() throws Exception {
        // The game calls in from its own thread: both calls are queued before either runs.
        Thread game = new Thread(() -> {
            BubblesActivity.showAdPopup();
            BubblesActivity.showAdPopup();
        });
        game.start();
        game.join();
        idle();
        AdView adView = field("adView");
        PopupWindow popUp = field("popUp");
        assertTrue(popUp.isShowing());
        assertNotNull(adView.getLastRequest());
        // A further call after the popup exists must reuse it rather than build a second one.
        BubblesActivity.showAdPopup();
        idle();
        assertEquals(popUp, field("popUp"));
        float density = activity.getResources().getDisplayMetrics().density;
        // The banner is 50 dp high in pixels; at density 2.0 that is 100.
        assertEquals(Math.round(50 * density), BubblesActivity.getBannerHeight());

        activity.adShown(new PromotionalAd("p"));
        idle();
        assertEquals(View.INVISIBLE, adView.getVisibility());
        activity.adDissmissed(new PromotionalAd("p"));
        idle();
        assertEquals(View.VISIBLE, adView.getVisibility());

        // Checked without idling, so removeAds must hide the banner, drop the interstitial and
        // dismiss the popup before anything posted runs.
        BubblesActivity.removeAds();
        assertEquals(View.INVISIBLE, adView.getVisibility());
        assertNull(field("interstitial"));
        assertFalse(popUp.isShowing());
    }

    @Test
    public void interstitialIsShownOnlyWhenLoaded() throws Exception {
        InterstitialAd interstitial = field("interstitial");
        // Asking to show before a load has finished must show nothing.
        BubblesActivity.showFullScreenAdPopup();
        idle();
        assertNull(interstitial.getShownDialog());
        BubblesActivity.loadFullScreenAdPopup();
        idle();
        assertTrue(interstitial.isLoaded());
        BubblesActivity.showFullScreenAdPopup();
        idle();
        assertTrue(interstitial.getShownDialog().isShowing());
    }

    @Test
    public void moreGamesLoadsItsOwnInterstitialAndShowsItWhenLoaded() {
        Dialog before = ShadowDialog.getLatestDialog();
        BubblesActivity.moreGamesClicked();
        idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown != before && shown.isShowing());
        assertTrue(trackedActions().contains("More games clicked"));
    }

    @Test
    public void rateUsOpensTheMarketPage() {
        BubblesActivity.rateUsClicked();
        idle();
        // The market page is started for result with request code 100.
        assertEquals(Uri.parse("market://details?id=santa.pop"), nextStartedForResult(100).getData());
        assertTrue(trackedActions().contains("Rate us clicked"));

        // A device without an app store has nothing to open the page with.
        shadowOf(activity.getApplication()).checkActivities(true);
        BubblesActivity.rateUsClicked();
        idle();
        assertEquals(2, Collections.frequency(trackedActions(), "Rate us clicked"));
    }

    @Test
    public void scoresAndAchievementsPublishTheHighestThresholdWhenConnected() {
        BubblesActivity.submitScore(1200);
        BubblesActivity.submitScoreForAchieve(150000);
        // The negative values unlock the two win achievements. 500 is below every score threshold
        // and changes nothing.
        BubblesActivity.submitScoreForAchieve(-1);
        BubblesActivity.submitScoreForAchieve(-10);
        BubblesActivity.submitScoreForAchieve(500);
        idle();
        assertEquals(Long.valueOf(1200), Games.Leaderboards.getBestScore(activity.getString(R.string.leaderboard_best_scores)));
        assertTrue(Games.Achievements.isUnlocked(activity.getString(R.string.achievement_score_100000)));
        // 150000 unlocks only the 100000 achievement, not the lower 10000 one, and not 500000,
        // which it has not reached.
        assertFalse(Games.Achievements.isUnlocked(activity.getString(R.string.achievement_score_10000)));
        assertFalse(Games.Achievements.isUnlocked(activity.getString(R.string.achievement_score_500000)));
        assertTrue(Games.Achievements.isUnlocked(activity.getString(R.string.achievement_win_the_game)));
        assertTrue(Games.Achievements.isUnlocked(activity.getString(R.string.achievement_win_10_times)));
    }

    @Test
    public void progressIsStoredOfflineAndReplayedOnConnect() {
        activity.mGoogleApiClient.disconnect();
        GameProgress progress = new GameProgress();
        // While disconnected, progress goes to the default SharedPreferences instead of Play
        // Games.
        progress.PublishAchievement(activity.mGoogleApiClient, "a1");
        progress.IncreamentAchievement(activity.mGoogleApiClient, "inc", 5);
        progress.IncreamentAchievement(activity.mGoogleApiClient, "inc", 5);
        progress.SubmitScore(activity.mGoogleApiClient, 120);
        // The stored score keeps the highest value, 120 rather than the later 90. Increments add
        // up, 5 + 5 = 10.
        progress.SubmitScore(activity.mGoogleApiClient, 90);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals(120, prefs.getInt("scoreSaved", 0));
        assertEquals(10, prefs.getInt("inc", 0));
        assertEquals(new HashSet<String>(Collections.singleton("a1")), prefs.getStringSet("pubAch", null));
        // An unrelated key, so the test can show that replaying clears only the keys it replays.
        prefs.edit().putInt("FirstTime", 7).commit();

        activity.mGoogleApiClient.connect();
        idle();
        assertTrue(Games.Achievements.isUnlocked("a1"));
        assertEquals(10, Games.Achievements.getSteps("inc"));
        assertEquals(Long.valueOf(120), Games.Leaderboards.getBestScore(activity.getString(R.string.leaderboard_best_scores)));
        // Replay after connecting leaves other preferences alone and removes the stored score and
        // published achievements.
        assertEquals(7, prefs.getInt("FirstTime", 0));
        assertFalse(prefs.contains("scoreSaved"));
        assertFalse(prefs.contains("pubAch"));
    }

    @Test
    public void screensOpenWhenConnectedOrAfterConnecting() {
        BubblesActivity.showLeaderBoard();
        idle();
        assertEquals(activity.getString(R.string.leaderboard_best_scores),
                nextStartedForResult(1).getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));

        activity.mGoogleApiClient.disconnect();
        BubblesActivity.showAchievements();
        // While disconnected, nothing opens at once. The screen opens once the client has
        // connected again on idle.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        idle();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", nextStartedForResult(100).getAction());
    }

    @Test
    public void connectionFailuresAreResolvedOnlyWhileAScreenWaits() {
        activity.mGoogleApiClient.disconnect();
        PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
        activity.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
        // A failure with no screen waiting starts no resolution.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());

        BubblesActivity.showLeaderBoard();
        activity.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
        // With a screen waiting, the resolution is started with request code 12321, which
        // onActivityResult must match.
        assertEquals(12321, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        activity.mGoogleApiClient.disconnect();
        shadowOf(activity).receiveResult(new Intent("resolve"), Activity.RESULT_OK, null);
        // A successful resolution result must start a new connection attempt.
        activity.onActivityResult(12321, Activity.RESULT_OK, null);
        assertTrue(activity.mGoogleApiClient.isConnecting());

        activity.mGoogleApiClient.disconnect();
        BubblesActivity.showAchievements();
        activity.onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR, null));
        // A failure without a resolution shows an error dialog instead.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void facebookLoginReportsToTheEngineAndHoldsPublishPermissionsBack() throws Exception {
        // Permissions come comma-separated with spaces. The login request must not yet report
        // anything to the engine.
        List<String> lines = engineLinesAfter(() -> Facebook.Login("email, user_friends, publish_actions"));
        Intent login = nextStartedForResult(LoginManager.LOGIN_REQUEST_CODE);
        // publish_actions is held back from the read login; it is only asked for by
        // CheckPublishPermissions.
        assertEquals(List.of("email", "user_friends"), login.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        assertTrue(lines.isEmpty());

        lines = engineLinesAfter(() -> shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent()));
        assertEquals(List.of("callBackFBLoginSuccess"), lines);
        assertTrue(Facebook.IsLoggedIn());
        assertFalse(Facebook.GetAccessToken().isEmpty());
        assertEquals(activity.getString(R.string.app_id), Facebook.GetAppId());

        lines = engineLinesAfter(Facebook::CheckPublishPermissions);
        Intent publish = nextStartedForResult(LoginManager.LOGIN_REQUEST_CODE);
        lines = engineLinesAfter(() -> shadowOf(activity).receiveResult(publish, Activity.RESULT_OK, new Intent()));
        assertEquals(List.of("publishPermissionSuccess"), lines);
        // Once the publish permission is granted, the check reports success at once without
        // starting another login.
        assertEquals(List.of("publishPermissionSuccess"), engineLinesAfter(Facebook::CheckPublishPermissions));

        assertTrue(Facebook.Logout());
        assertFalse(Facebook.IsLoggedIn());
        // After logout the token reads as an empty string, not null.
        assertEquals("", Facebook.GetAccessToken());
        Facebook.Login("email");
        idle();
        Intent again = nextStartedForResult(LoginManager.LOGIN_REQUEST_CODE);
        lines = engineLinesAfter(() -> shadowOf(activity).receiveResult(again, Activity.RESULT_CANCELED, new Intent()));
        // A cancelled login reports failure to the engine.
        assertEquals(List.of("callBackFBLoginFail"), lines);
    }

    @Test
    public void shareNeedsAConnection() {
        int before = ShareDialog.getShown().size();
        Facebook.ShareOnFacebook("12000 points");
        List<?> shown = ShareDialog.getShown();
        assertEquals(before + 1, shown.size());
        ShareOpenGraphContent content = (ShareOpenGraphContent) shown.get(before);
        assertEquals("12000 points", content.getAction().getObject("score").getString("og:title"));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the share must be skipped, so the count of shown dialogs stays
        // the same.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(BubblesActivity.HasInternetConnection());
        Facebook.ShareOnFacebook("13000 points");
        assertEquals(before + 1, ShareDialog.getShown().size());
    }

    @Test
    public void openedRequestIdsComeFromTheLaunchData() {
        // Without launch data there are no request ids, and an empty string is returned.
        assertEquals("", Facebook.GetOpenedRequestIds());
        // Builds a second activity whose launch data carries request_ids; the ids are returned as
        // given, commas included.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://santa.pop.example/?request_ids=11,22")));
        assertEquals("11,22", Facebook.GetOpenedRequestIds());
    }

    @Test
    public void updatePromptOpensTheLinkAndTracksBothButtons() {
        BubblesActivity.showDialog("https://santa.pop.example/update", "New version");
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Uri.parse("https://santa.pop.example/update"), shadowOf(activity).getNextStartedActivity().getData());
        BubblesActivity.showDialog("https://santa.pop.example/update", "New version");
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Each showing of the prompt and each button press is tracked, in that order.
        assertEquals(List.of("Update dialog poped", "Update clicked", "Update dialog poped", "Skip clicked"), trackedActions());
    }

    @Test
    public void dpadKeysReachTheEngineWithTheirDirection() throws Exception {
        KeyEvent a = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        assertTrue(engineLinesAfter(() -> activity.onKeyDown(KeyEvent.KEYCODE_A, a)).isEmpty());
        // The last argument is the repeat count; this press is a repeat, not a first press.
        KeyEvent left = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 2);
        assertEquals(List.of("keyPressed 2 3"), engineLinesAfter(() -> activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, left)));
        assertTrue(engineLinesAfter(() -> activity.onKeyDown(KeyEvent.KEYCODE_A, a)).isEmpty());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Keys other than the d-pad directions, BACK included, send nothing to the engine.
        assertTrue(engineLinesAfter(() -> activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)).isEmpty());
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(List.of("keyPressed 3 1"), engineLinesAfter(() -> activity.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, up)));

        // isDpadDevice goes by the event's source, not its key code.
        up.setSource(InputDevice.SOURCE_DPAD);
        assertTrue(BubblesActivity.isDpadDevice(up));
        a.setSource(InputDevice.SOURCE_KEYBOARD);
        assertFalse(BubblesActivity.isDpadDevice(a));
        assertTrue(BubblesActivity.HasInternetConnection());
        assertFalse(BubblesActivity.CheckPremium());
    }
}
