package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dalrito.adboost.AdBoost;
import com.dalrito.adboost.AdError;
import com.dalrito.adboost.AdView;
import com.dalrito.adboost.IAdListener;
import com.dalrito.adboost.Interstitial;
import com.dalrito.adboost.NativeAd;
import com.dalrito.adboost.NativeAdComponents;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.backend.StandInBackend;

/**
 * What an app does with AdBoost: start it, show a DYNAMIC banner, an interstitial and native ads,
 * then close it. Runs in an Activity that Robolectric starts, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class AdBoostExample {
    /**
     * Runs the test without an external runner. The exit code is 0 only when every test passed, so
     * a script can check it.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AdBoostExample.class);
        result.getFailures().forEach(f -> System.out.println("failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Prints what a listener gets. */
    static class Printer implements IAdListener {
        final String name;
        /**
         * The callbacks set these flags so the test can poll for received and shown.
         */
        boolean received;
        boolean shown;

        Printer(String name) {
            this.name = name;
        }

        @Override
        public void adReceived() {
            received = true;
            System.out.println(name + ": ad received");
        }

        @Override
        public void adFailed(AdError... errors) {
            System.out.println(name + ": ad failed " + Arrays.toString(errors));
        }

        @Override
        public void adShown() {
            shown = true;
            System.out.println(name + ": ad shown");
        }

        @Override
        public void adClicked() {
            System.out.println(name + ": ad clicked");
        }

        @Override
        public void adDismissed() {
            System.out.println(name + ": ad dismissed");
        }
    }

    /**
     * Runs due main-looper tasks every 20 ms until the time is up, so callbacks posted to the main
     * thread run while this thread waits.
     */
    private static void runFor(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void run() throws Exception {
        // Started before any SDK call so that requests() lists every request made during the run.
        StandInBackend.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("appStarted: first run after install = " + AdBoost.appStarted(activity));

        AdView banner = new AdView(activity);
        banner.setListener(new Printer("banner"));
        activity.setContentView(banner);

        Interstitial interstitial = new Interstitial(activity);
        Printer interstitialPrinter = new Printer("interstitial");
        interstitial.setListener(interstitialPrinter);
        interstitial.loadAd();

        NativeAd nativeAd = new NativeAd(activity, 2);
        Printer nativePrinter = new Printer("native");
        nativeAd.setListener(nativePrinter);
        // Gives the banner and interstitial loads started above 2 s to run before the native
        // request starts.
        runFor(2000);
        nativeAd.loadAd();
        runFor(2000);

        System.out.println("banner network: " + banner.getAdNet());
        // False when the load failed or had not finished within the waits; show and dismiss are
        // then skipped.
        if (interstitial.isReady()) {
            System.out.println("interstitial network: " + interstitial.getAdNet());
            interstitial.show();
            // The impression comes after the ad's time for impression and visibility checks.
            for (int waited = 0; !interstitialPrinter.shown && waited < 10000; waited += 100) {
                runFor(100);
            }
            System.out.println("interstitial dismissed by the app: " + interstitial.dismiss());
        }
        for (NativeAdComponents ad : nativeAd.getLoadedAds()) {
            System.out.println("native ad: " + ad.getTitle() + " / " + ad.getDescription() + " / rating " + ad.getStarRating());
        }

        interstitial.destroy();
        nativeAd.destroy();
        banner.destroy();
        AdBoost.appClosed(activity);
        System.out.println("appClosed");
        // Listed after appClosed so the output covers the whole session.
        for (String request : StandInBackend.requests()) {
            System.out.println("backend got: " + request);
        }
        StandInBackend.stop();
    }
}
