/*
 * Host launcher standing in for the cocos2d-x engine's side of the game: starts BubblesActivity in
 * Robolectric (create, start, resume), then takes the game's calls into Java as typed commands,
 * one per line on standard input: the name of a static entry point of BubblesActivity or Facebook
 * with its arguments (`submitScore 1200`, `showDialog <link> <message>`), `key <keycode>` for a key
 * press, `result ok|cancel` to answer the last activity started for a result, and `quit`.
 * After each command the main looper is idled and what came back is printed.
 */
package santa.pop.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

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

import santa.pop.BubblesActivity;
import santa.pop.Facebook;

@RunWith(RobolectricTestRunner.class)
public class GameConsole {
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
        }
        activity.finish();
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
