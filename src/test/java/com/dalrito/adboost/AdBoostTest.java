package com.dalrito.adboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dalrito.Singletons;
import com.dalrito.adboost.internal.AdFormat;
import com.dalrito.adboost.mediation2.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class AdBoostTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        StandInBackend.start();
        StandInBackend.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        AdBoost.appClosed(activity);
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appStartedFetchesTheConfigAndRanksTheNetworks() throws Exception {
        assertTrue(AdBoost.appStarted(activity));
        waitFor(() -> SessionManager.getInstance().getRankedNetworks(AdFormat.BANNER) != null);
        AdNet[] banner = SessionManager.getInstance().getRankedNetworks(AdFormat.BANNER);
        assertEquals(Arrays.asList(AdNet.AdMob, AdNet.Facebook, AdNet.InMobi, AdNet.MoPub, AdNet.StartApp), Arrays.asList(banner));
        System.out.println(StandInBackend.requests());
    }
}
