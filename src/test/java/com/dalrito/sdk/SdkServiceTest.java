package com.dalrito.sdk;

import static com.dalrito.sdk.SdkHost.drain;
import static com.dalrito.sdk.SdkHost.events;
import static com.dalrito.sdk.SdkHost.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.dalrito.Singletons;
import com.dalrito.adboost.AdBoost;
import com.dalrito.adboost.internal.AdEventReceiver;
import com.dalrito.adboost.internal.AdEventStore;
import com.dalrito.adboost.internal.AdEventType;
import com.dalrito.adboost.internal.AdFormat;
import com.dalrito.sdk.events.EventHandler;
import com.dalrito.sdk.events.ScheduledReceiver;
import com.dalrito.sdk.storage.JsonPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class SdkServiceTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Shared singletons are cleared, so each test starts without SDK state from the last one.
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void startRunsTheServiceThatStoresTheStartAndTheFirstInstallOnce() throws Exception {
        // The first start returns true. A later start returns false because setup is already done.
        assertTrue(SdkFacade.start(app));
        drain(app);
        assertTrue(SdkService.isSetupComplete(app));
        // Each entry from names reads "class:field".
        assertEquals(Arrays.asList("binary:__APP_STARTED__"), names(app, EventStore.EDB.EVENTS, "name"));
        assertEquals("first", events(app, EventStore.EDB.INSTALLS).get(0).getString("class"));

        assertFalse(SdkFacade.startWithTag(app, "campaign"));
        drain(app);
        // The second start stores another event but no second install record.
        assertEquals(1, events(app, EventStore.EDB.INSTALLS).size());
        assertEquals(2, events(app, EventStore.EDB.EVENTS).size());
        SdkFacade.getTracker().sendSocialEvent("shared");
        drain(app);
        assertEquals("social:shared", names(app, EventStore.EDB.EVENTS, "name").get(2));
    }

    @Test
    public void startNeedsAContextAndTrackingNeedsAStart() {
        // A null context and tracking before any start must both fail at once.
        try {
            SdkFacade.init(null);
            fail();
        } catch (NullPointerException expected) {
        }
        try {
            SdkFacade.getTracker();
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            SdkLifecycle.onAppClosed(null);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void appStartedRegistersTheAdEventReceiverAsTheServiceListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandInBackend.start();
        assertTrue(AdBoost.appStarted(activity));
        // appStarted saves AdEventReceiver as the listener class the service builds.
        assertEquals(AdEventReceiver.class, SdkSettings.loadServiceClass(app));
        AdBoost.getEventTracker().sendEvent("level", 3);
        drain(app);
        assertTrue(names(app, EventStore.EDB.EVENTS, "name").containsAll(Arrays.asList("accum:level", "binary:__APP_STARTED__")));
        AdBoost.appClosed(activity);
    }

    @Test
    public void trackerEventsReachTheStoreAndBadInputThrowsBeforeSending() throws Exception {
        SdkFacade.init(app);
        EventTracker tracker = SdkFacade.getTracker();
        tracker.sendEvent("opened");
        tracker.sendRevenueEvent("EUR", 1.5f, "coins");
        tracker.sendAdEvent("AdMob", AdFormat.BANNER, AdEventType.CLICK);
        drain(app);
        List<JSONObject> events = events(app, EventStore.EDB.EVENTS);
        // Events come back in send order: the plain event with class binary, then revenue, then
        // the ad event.
        assertEquals("binary", events.get(0).getString("class"));
        assertEquals("EUR", events.get(1).getString("ccy"));
        assertEquals(1.5, events.get(1).getDouble("valf"), 0.001);
        assertEquals(AdFormat.BANNER.code, events.get(2).getInt("adfmt"));
        assertEquals(AdEventType.CLICK.code, events.get(2).getInt("adaction"));

        // The name is one character over 128.
        char[] longName = new char[129];
        Arrays.fill(longName, 'n');
        // Each call breaks one limit: a currency that isn't three letters, a 129-character item, a
        // 129-character name, and a network name over 32 characters.
        List<Runnable> bad = Arrays.asList(
                () -> tracker.sendRevenueEvent("EURO", 1f, "coins"),
                () -> tracker.sendRevenueEvent("EUR", 1f, new String(longName)),
                () -> tracker.sendEvent(new String(longName)),
                () -> tracker.sendAdEvent("AdNetworkWithAVeryLongNameOver32Chars", AdFormat.BANNER, AdEventType.CLICK));
        for (Runnable call : bad) {
            try {
                call.run();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        // Rejected calls throw before anything is queued, so no service start is pending.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void installReferrerIsStoredAndPostedToThePartnerItNames() throws Exception {
        StandInBackend.start();
        StandInBackend.clear();
        String referrer = "utm_source=smadex&utm_campaign=winter";
        new SdkBootReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        drain(app);
        assertEquals(Arrays.asList("ref:" + referrer), names(app, EventStore.EDB.INSTALLS, "refstr"));
        // The postback goes out asynchronously, so wait until the backend has received a body.
        SdkHost.waitFor(() -> !StandInBackend.bodies().isEmpty());
        assertEquals(Arrays.asList(referrer), StandInBackend.bodies());
        // The postback path names the partner taken from utm_source.
        assertEquals(Arrays.asList("POST /postback/smadex/"), StandInBackend.requests());
    }

    @Test
    public void serviceRoutesAlarmsBundlesAndIntentsAndStopsItself() throws Exception {
        // The listener class is saved before init so that the service builds RecordingListener.
        SdkSettings.saveServiceClass(app, RecordingListener.class);
        SdkSettings.init(app);
        final List<ResultCode> triggered = new ArrayList<ResultCode>();
        ResultCode primary = new ResultCode(7001, "primary");
        ResultCode secondary = new ResultCode(7002, "secondary");
        final ResultCode trigger = new ResultCode(7003, "trigger");
        ScheduledReceiver receiver = new TestReceiver(app, primary, secondary, trigger) {
            @Override
            public boolean matchesTrigger(ResultCode type) {
                triggered.add(type);
                return true;
            }
        };

        // MC carries a message code, which the service routes like an alarm.
        Intent alarm = new Intent(app, SdkService.class).putExtra("MC", trigger.getCode());
        ServiceController<SdkService> controller = Robolectric.buildService(SdkService.class, alarm).create();
        // Calls onStartCommand directly to read its return value, which startCommand on the
        // controller doesn't give back.
        int sticky = controller.get().onStartCommand(alarm, 0, 1);
        SdkHost.waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
        assertEquals(Service.START_NOT_STICKY, sticky);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        // The receiver is registered on the worker only after the first command, so only the
        // second alarm reaches matchesTrigger.
        SdkWorker worker = worker(controller.get());
        receiver.registerWith(worker.receivers);
        controller.get().onStartCommand(alarm, 0, 2);
        SdkHost.waitFor(() -> !triggered.isEmpty());
        assertEquals(Arrays.asList(trigger), triggered);

        Bundle event = new Bundle();
        // EDB selects the store by ordinal and ED holds the JSON to write into it.
        event.putInt("EDB", EventStore.EDB.INSTALLS.ordinal());
        event.putString("ED", "{\"class\":\"test\"}");
        controller.get().onStartCommand(new Intent(app, SdkService.class).putExtras(event), 0, 3);
        // An intent with none of the known extras goes to the listener's onIntent.
        controller.get().onStartCommand(new Intent("other"), 0, 4);
        SdkHost.waitFor(() -> RecordingListener.intents.contains("other"));
        assertEquals("test", events(app, EventStore.EDB.INSTALLS).get(0).getString("class"));
        assertTrue(RecordingListener.started);

        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertFalse(lock.isHeld());
        // The wake lock was taken once for each of the four commands and released after each.
        assertEquals(4, shadowOf(lock).getTimesHeld());

        // With FBS set to 0, the service answers START_STICKY instead of START_NOT_STICKY.
        new JsonPreferences(app, "SD").edit().putInt("FBS", 0).commit();
        assertEquals(Service.START_STICKY, controller.get().onStartCommand(new Intent("other"), 0, 5));

        // Only commands count as work: the one command has run when the worker reports completion.
        List<List<String>> completions = new CopyOnWriteArrayList<List<String>>();
        SdkWorker fresh = new SdkWorker(app, () -> completions.add(new ArrayList<String>(RecordingListener.intents)), false);
        // The pause lets the new worker's thread sit idle first. A completion counts only after
        // the posted command, not at startup.
        Thread.sleep(100);
        fresh.postIntent(new Intent("only"));
        SdkHost.waitFor(() -> !completions.isEmpty());
        assertEquals(1, completions.size());
        assertTrue(completions.get(0).contains("only"));
        // Stops the extra worker so its thread doesn't outlive the test.
        fresh.shutdownTasks();

        // A stopped service's worker ends its thread once the work posted has run.
        java.lang.reflect.Field threadField = SdkWorker.class.getDeclaredField("thread");
        threadField.setAccessible(true);
        Thread thread = (Thread) threadField.get(worker);
        controller.destroy();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void anErrorInACommandBecomesACrashEvent() throws Exception {
        // A stored SS of 99 makes the command throw IllegalArgumentException, which is stored as a
        // crash event rather than propagated.
        new JsonPreferences(app, "SD").edit().putInt("SS", 99).commit();
        Robolectric.buildService(SdkService.class).create().startCommand(0, 1);
        // The crash is written from the worker thread, so poll the row count.
        SdkHost.waitFor(() -> DatabaseUtils.queryNumEntries(EventStore.getInstance(app).getReadableDatabase(),
                EventStore.EDB.EVENTS.table()) > 0);
        JSONObject crash = events(app, EventStore.EDB.EVENTS).get(0);
        assertEquals("crash", crash.getString("class"));
        assertEquals(IllegalArgumentException.class.getName(), crash.getString("error"));
    }

    @Test
    public void adEventsWithBothTypesAreStoredInTheAdStore() throws Exception {
        SdkSettings.saveServiceClass(app, AdEventReceiver.class);
        // Only an intent with both RT and AT produces an ad event. The next two carry one extra
        // each and store nothing.
        SdkHost.deliver(new Intent(app, SdkService.class).putExtra("RT", 2).putExtra("AT", 5)
                .putExtra("AN", "AdMob").putExtra("AD", new byte[] {1, 2, 3}).putExtra("AU", true).putExtra("GU", true));
        SdkHost.deliver(new Intent(app, SdkService.class).putExtra("RT", 2));
        SdkHost.deliver(new Intent(app, SdkService.class).putExtra("AT", 5));

        AdEventReceiver receiver = new AdEventReceiver(app);
        JSONArray pending = receiver.getPendingData();
        assertEquals(1, pending.length());
        JSONObject event = pending.getJSONObject(0);
        assertEquals(3, event.getInt("[274]"));
        assertEquals("AdMob", event.getString("[272]"));
        // AD bytes are stored as Base64 without line breaks.
        assertEquals(Base64.encodeToString(new byte[] {1, 2, 3}, Base64.NO_WRAP), event.getString("[273]"));
        // An event that arrives before the flush stays for the next upload.
        SdkHost.deliver(new Intent(app, SdkService.class).putExtra("RT", 1).putExtra("AT", 6));
        // The first flush uploads the pending event and keeps the one that arrived later. The
        // second flush clears that one too.
        receiver.flush();
        assertEquals(1, AdEventStore.getInstance(app).getEvents().length());
        receiver.flush();
        assertEquals(0, AdEventStore.getInstance(app).getEvents().length());
    }

    /**
     * Reads the private controller field by reflection.
     */
    private static SdkWorker worker(SdkService service) throws Exception {
        java.lang.reflect.Field field = SdkService.class.getDeclaredField("controller");
        field.setAccessible(true);
        return (SdkWorker) field.get(service);
    }

    /** A listener the service creates from the saved class. */
    public static class RecordingListener extends SdkListener {
        /**
         * These are static so the test can read what the instance built by the service recorded.
         * They are never cleared between tests.
         */
        static boolean started;
        static final List<String> intents = new ArrayList<String>();

        public RecordingListener(android.content.Context context) {
            super(context);
        }

        @Override
        public void onStart() {
            started = true;
        }

        @Override
        public void onIntent(Intent intent) {
            intents.add(intent.getAction());
        }
    }

    /** The SDK holds no concrete receiver of its own: this one answers nothing. */
    abstract static class TestReceiver extends ScheduledReceiver {
        TestReceiver(android.content.Context context, ResultCode primary, ResultCode secondary, ResultCode trigger) {
            super(context, new EventHandler() {
                @Override
                public boolean onEvent(ResultCode type, boolean cooldown) {
                    // Every event is accepted.
                    return true;
                }

                @Override
                public void onIntent(ScheduledReceiver receiver, Intent intent) {
                }
            }, primary, secondary, trigger, SdkSettings.current().maxDbBytes);
        }

        @Override
        public int getEventId() {
            return 1;
        }

        @Override
        public void onSchedule(boolean expired, long elapsed) {
        }

        @Override
        public void handleIntent(Intent intent) {
        }

        @Override
        protected IntentFilter createFilter() {
            return new IntentFilter("test");
        }

        @Override
        public boolean isActive() {
            return false;
        }
    }
}
