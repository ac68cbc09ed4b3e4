/*
 * Host launcher standing in for the cocos2d-x engine's side of the game: starts BubblesActivity in
 * Robolectric (create, start, resume), then takes the game's calls into Java as typed commands,
 * one per line on standard input: the name of a static entry point of BubblesActivity or Facebook
 * with its arguments (`submitScore 1200`, `showDialog <link> <message>`), `key <keycode>` for a key
 * press, `result ok|cancel` to answer the last activity started for a result, and `quit`.
 * After each command the main looper is idled and what came back is printed, with what changed in
 * the stand-ins: Play Games' best score and achievements for the app's ids, the Analytics tracker's
 * hits and the share dialog's content.
 */
package santa.pop.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import santa.pop.BubblesActivity;
import santa.pop.BubblesApplication;
import santa.pop.Facebook;
import santa.pop.R;

@RunWith(RobolectricTestRunner.class)
public class GameConsole {
    private static final int[] ACHIEVEMENTS = {R.string.achievement_score_10000, R.string.achievement_score_100000,
            R.string.achievement_score_500000, R.string.achievement_win_the_game, R.string.achievement_win_10_times};
    private final Map<String, Object> printed = new HashMap<String, Object>();
    private int hitsPrinted;
    private int sharesPrinted;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(GameConsole.class);
        result.getFailures().forEach(f -> System.out.println("failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN);
        String data = System.getProperty("start.data");
        if (data != null) {
            launch.setData(Uri.parse(data));
        }
        BubblesActivity activity = Robolectric.buildActivity(BubblesActivity.class, launch).setup().get();
        System.out.println("started: " + activity.getClass().getName());
        printStandInChanges(activity);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        Intent lastForResult = null;
        Dialog lastDialog = null;
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            String[] words = line.trim().split("\\s+", 2);
            String rest = words.length > 1 ? words[1] : "";
            try {
                if (words[0].isEmpty()) {
                    continue;
                } else if (words[0].equals("key")) {
                    int code = Integer.parseInt(rest);
                    System.out.println("-> " + activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
                } else if (words[0].equals("result") && lastForResult != null) {
                    int resultCode = rest.equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
                    shadowOf(activity).receiveResult(lastForResult, resultCode, new Intent());
                } else {
                    System.out.println("-> " + call(words[0], rest));
                }
            } catch (Exception e) {
                System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
            }
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
                    started != null; started = shadowOf(activity).getNextStartedActivityForResult()) {
                lastForResult = started.intent;
                System.out.println("started activity: " + started.intent + " for request " + started.requestCode);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != lastDialog) {
                lastDialog = dialog;
                System.out.println("dialog shown: " + dialog.getClass().getSimpleName() + (dialog.isShowing() ? "" : " (closed)"));
            }
            printStandInChanges(activity);
        }
        activity.finish();
    }

    /** Prints what the Play Games, Analytics and share dialog stand-ins hold now that they did not before. */
    private void printStandInChanges(BubblesActivity activity) throws Exception {
        String board = activity.getString(R.string.leaderboard_best_scores);
        printIfChanged("best score on " + board, Games.Leaderboards.getBestScore(board));
        for (int id : ACHIEVEMENTS) {
            String achievement = activity.getString(id);
            printIfChanged("achievement " + achievement + " unlocked", Games.Achievements.isUnlocked(achievement) ? true : null);
            int steps = Games.Achievements.getSteps(achievement);
            printIfChanged("achievement " + achievement + " steps", steps == 0 ? null : steps);
        }
        Method getTracker = BubblesApplication.class.getDeclaredMethod("getTracker", BubblesApplication.TrackerName.class);
        getTracker.setAccessible(true);
        List<Map<String, String>> hits = ((Tracker) getTracker.invoke(activity.getApplication(),
                BubblesApplication.TrackerName.APP_TRACKER)).getHits();
        for (; hitsPrinted < hits.size(); hitsPrinted++) {
            System.out.println("analytics hit: " + new TreeMap<String, String>(hits.get(hitsPrinted)));
        }
        List<ShareContent> shown = ShareDialog.getShown();
        for (; sharesPrinted < shown.size(); sharesPrinted++) {
            ShareOpenGraphObject score = ((ShareOpenGraphContent) shown.get(sharesPrinted)).getAction().getObject("score");
            System.out.println("share dialog shown: " + score.getString("og:title") + " (" + score.getString("og:description") + ")");
        }
    }

    private void printIfChanged(String what, Object value) {
        if (!Objects.equals(printed.put(what, value), value)) {
            System.out.println(what + ": " + value);
        }
    }

    private static Object call(String name, String rest) throws Exception {
        for (Class<?> owner : Arrays.asList(BubblesActivity.class, Facebook.class)) {
            for (Method method : owner.getMethods()) {
                if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers())
                        && !Modifier.isNative(method.getModifiers())) {
                    Class<?>[] types = method.getParameterTypes();
                    String[] words = rest.isEmpty() ? new String[0] : rest.split("\\s+", types.length);
                    Object[] args = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        args[i] = types[i] == int.class ? Integer.parseInt(words[i]) : words[i];
                    }
                    return method.invoke(null, args);
                }
            }
        }
        throw new IllegalArgumentException("no such entry point: " + name);
    }
}
