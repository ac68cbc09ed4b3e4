package com.dalrito.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import com.dalrito.Singletons;
import com.dalrito.sdk.events.EventHandler;
import com.dalrito.sdk.events.PendingDatabase;
import com.dalrito.sdk.events.ScheduledReceiver;
import com.dalrito.sdk.events.TimedEventReceiver;
import com.dalrito.sdk.storage.Crypto;
import com.dalrito.sdk.storage.JsonPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * A static counter gives every test new codes, so ResultCodes never repeat across tests.
     */
    private static int nextCode = 8000;
    private Application app;
    private ResultCode primary;
    private ResultCode secondary;
    private ResultCode trigger;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        // Settings must be initialised first, because receiver constructors read
        // SdkSettings.current().
        SdkSettings.init(app);
        primary = new ResultCode(nextCode++, "primary");
        secondary = new ResultCode(nextCode++, "secondary");
        trigger = new ResultCode(nextCode++, "trigger");
    }

    private static void advance(long millis) {
        // Moves the paused main looper's clock forward and runs the tasks that fall due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<long[]> measures() {
        List<long[]> rows = new ArrayList<long[]>();
        Cursor c = AnalyticsDatabase.getInstance(app).getReadableDatabase().query(AnalyticsDatabase.TABLE,
                new String[] {AnalyticsDatabase.CODE, AnalyticsDatabase.SECONDS}, null, null, null, null, "_id");
        while (c.moveToNext()) {
            rows.add(new long[] {c.getLong(0), c.getLong(1)});
        }
        c.close();
        return rows;
    }

    @Test
    public void alarmsKeepMarkersThatTellOneShotFromRepeating() throws Exception {
        AlarmScheduler.scheduleAfter(app, primary, 1000);
        assertTrue(AlarmScheduler.isScheduled(app, primary));
        // The marker file is "SerAl" plus the code, with ".0" for a one-shot alarm and ".1" for a
        // repeating one.
        assertTrue(app.getFileStreamPath("SerAl" + primary.getCode() + ".0").exists());
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        AlarmScheduler.removeStale(app, primary);
        assertFalse(AlarmScheduler.isScheduled(app, primary));

        AlarmScheduler.scheduleRepeating(app, secondary, 1000, 5000, AlarmManager.ELAPSED_REALTIME);
        AlarmScheduler.removeStale(app, secondary);
        assertTrue(AlarmScheduler.isScheduled(app, secondary));
        AlarmScheduler.cancel(app, secondary);
        assertFalse(AlarmScheduler.isScheduled(app, secondary));
        // cancel also deletes the repeating marker file.
        assertFalse(app.getFileStreamPath("SerAl" + secondary.getCode() + ".1").exists());

        Bundle extras = new Bundle();
        extras.putString("k", "v");
        AlarmScheduler.sendToService(app, trigger, extras);
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(trigger, AlarmScheduler.getMessageType(sent));
        assertEquals("v", sent.getStringExtra("k"));
        // An intent without a message type yields null, and so does an unknown code.
        assertNull(AlarmScheduler.getMessageType(new Intent()));
        assertNull(ResultCode.fromCode(-12345));
    }

    @Test
    public void timedEventsQueueUntilDueAndAreMeasured() throws Exception {
        Receiver receiver = new Receiver(app, false, primary, secondary, trigger);
        receiver.scheduleEvent(primary, 2000, 500);
        PendingDatabase pending = PendingDatabase.getInstance(app);
        assertTrue(pending.hasEntries(primary.getCode()));
        // The cooldown value is -2 while an entry waits with no cooldown running, 0 or more once
        // one has started, and -1 after the entry has been dispatched.
        assertEquals(-2, pending.getCooldown(primary.getCode()));
        assertTrue(AlarmScheduler.isScheduled(app, primary));
        // Scheduling an event also arms the trigger alarm.
        assertTrue(AlarmScheduler.isScheduled(app, trigger));

        // Moves 3000 ms, past the 2000 ms due time. The measure then records 3 seconds from
        // scheduling to dispatch.
        advance(3000);
        // The trigger dispatches due events without a cooldown, which the handler sees as
        // ":false".
        assertTrue(receiver.matchesTrigger(primary));
        assertEquals(Arrays.asList(primary.getCode() + ":false"), receiver.events);
        assertFalse(pending.hasEntries(primary.getCode()));
        assertEquals(1, measures().size());
        assertEquals(primary.getCode(), measures().get(0)[0]);
        assertEquals(3, measures().get(0)[1]);
        assertFalse(receiver.matchesTrigger(new ResultCode(nextCode++, "other")));

        Receiver active = new Receiver(app, true, primary, secondary, trigger);
        active.scheduleEvent(secondary, 2000, 500);
        // An active receiver records its measure at once as a second row, with 0 seconds.
        assertEquals(0, measures().get(1)[1]);
        assertFalse(pending.hasEntries(primary.getCode()));
    }

    @Test
    public void anAcceptedIntentStartsTheCooldownThatDispatchesWhenItEnds() throws Exception {
        Receiver receiver = new Receiver(app, false, primary, secondary, trigger);
        receiver.scheduleEvent(primary, 60000, 1000);
        receiver.accept = true;
        // An accepted intent starts the 1000 ms cooldown and arms the secondary alarm for its end.
        receiver.handleIntent(new Intent("test"));
        PendingDatabase pending = PendingDatabase.getInstance(app);
        assertTrue(pending.getCooldown(primary.getCode()) >= 0);
        assertTrue(AlarmScheduler.isScheduled(app, secondary));

        // 1500 ms passes the end of the cooldown, so the secondary alarm dispatches with cooldown
        // true.
        advance(1500);
        receiver.matchesTrigger(secondary);
        assertEquals(Arrays.asList(primary.getCode() + ":true"), receiver.events);
        assertFalse(pending.hasEntries(primary.getCode()));
        assertEquals(-1, pending.getCooldown(primary.getCode()));

        receiver.scheduleEvent(primary, 60000, 1000);
        receiver.handleIntent(new Intent("test"));
        receiver.accept = false;
        // A rejected intent drops the running cooldown: the value returns to -2 and the secondary
        // alarm is cancelled.
        receiver.handleIntent(new Intent("test"));
        assertEquals(-2, pending.getCooldown(primary.getCode()));
        assertFalse(AlarmScheduler.isScheduled(app, secondary));
    }

    @Test
    public void pageRecordsKeepEncryptedPayloadsGzipJsonStatusesAndValues() throws Exception {
        PageDatabase db = PageDatabase.getInstance(app);
        PageRecord plain = new PageRecord("/page/plain".getBytes(), 10L);
        PageRecord secret = new PageRecord(Crypto.encrypt("/page/secret".getBytes()), 20L);
        db.insert(plain);
        db.insert(secret);
        // Encrypted payloads begin with the Crypto.VERSION byte.
        assertEquals(Crypto.VERSION, secret.getPayload()[0]);

        List<PageRecord> fresh = db.loadNewRecords(10);
        assertEquals(Arrays.asList("/page/plain", "/page/secret"), Arrays.asList(fresh.get(0).getText(), fresh.get(1).getText()));
        // Keys are ByteArrayWrapper, so byte arrays compare by content.
        assertTrue(db.loadPayloadMap().containsKey(new com.dalrito.sdk.storage.ByteArrayWrapper("/page/plain".getBytes())));

        PageRecord done = fresh.get(1);
        done.getJson().put("label", "cat");
        done.incrementAttempts();
        // markDone with false keeps the record in the sent list, along with its JSON edit and
        // attempt count.
        db.markDone(done, false);
        // Stored data that can't be decrypted (too short, or a bad block) is skipped and deleted.
        for (final byte[] bad : new byte[][] {{Crypto.VERSION, 1}, Arrays.copyOf(new byte[] {Crypto.VERSION}, 22)}) {
            // Overriding toCompressedJson makes markDone store these bytes as they are. The first
            // array has 2 bytes; the second is VERSION followed by 21 zero bytes, 22 in all.
            PageRecord broken = new PageRecord("/page/broken".getBytes(), 30L) {
                @Override
                public byte[] toCompressedJson() {
                    return bad;
                }
            };
            db.insert(broken);
            db.markDone(broken, false);
        }
        List<PageRecord> sent = db.loadSentRecords(10);
        // Only the readable record is left among the sent ones.
        assertEquals(1, sent.size());
        assertEquals("cat", sent.get(0).getJson().getString("label"));
        assertEquals(1, sent.get(0).getAttempts());

        db.insertValue("tag", "animal");
        db.insertValue("tag", "pet");
        assertTrue(db.loadSentRecords(10).isEmpty());
        // A record built from only its id and payload gets its JSON and values from loadDetails.
        PageRecord details = new PageRecord(done.getPageId(), done.getPayload(), 0, 0);
        db.loadDetails(details);
        assertEquals(new TreeSet<String>(Arrays.asList("animal", "pet")), details.getValues("tag"));
        assertEquals("cat", details.getJson().getString("label"));

        db.deleteValue("tag", "pet");
        PageRecord reloaded = new PageRecord(done.getPageId(), done.getPayload(), 0, 0);
        db.loadDetails(reloaded);
        assertEquals(new TreeSet<String>(Collections.singleton("animal")), reloaded.getValues("tag"));

        // Moving the record into the second list takes it out of the new records.
        db.updateStatuses(Collections.<PageRecord>emptyList(), Collections.singletonList(fresh.get(0)));
        assertTrue(db.loadNewRecords(10).isEmpty());
        // Deleting the records empties the payload map.
        db.deleteRecords(Arrays.asList(fresh.get(0), reloaded));
        assertTrue(db.loadPayloadMap().isEmpty());
    }

    @Test
    public void settingsKeepStateExpiryAppKeyAndServiceClass() throws Exception {
        SdkSettings settings = SdkSettings.current();
        assertEquals("santa-pop-app-key", settings.getAppKey());
        assertEquals(SdkSettings.State.UNSET, settings.getState());
        assertTrue(settings.maxPayloadCount.get() > 0);

        long before = System.currentTimeMillis();
        // A TEMPORARY state with a 60000 ms expiry expires no earlier than now plus 60000.
        settings.setState(SdkSettings.State.TEMPORARY.getCode(), 60000);
        assertTrue(settings.getStateExpiry() >= before + 60000);
        // The unknown code 77 maps to OFF, and a new instance reads OFF as well.
        settings.setState(77, 0);
        assertEquals(SdkSettings.State.OFF, settings.getState());
        assertEquals(SdkSettings.State.OFF, new SdkSettings(app, false).getState());

        // Settings built with true stay ON whatever state is set, and the stored SS reads 0.
        SdkSettings fixed = new SdkSettings(app, true);
        fixed.setState(SdkSettings.State.TEMPORARY.getCode(), 1);
        assertEquals(SdkSettings.State.ON, fixed.getState());
        assertEquals(0, new JsonPreferences(app, "SD").getInt("SS", -5));

        // The first call returns 0. Later calls never return a negative value.
        assertEquals(0, settings.updateLastUsed());
        assertTrue(settings.updateLastUsed() >= 0);

        SdkSettings.saveServiceClass(app, SdkListener.class);
        assertEquals(SdkListener.class, SdkSettings.loadServiceClass(app));
        // An unknown class name stored under PPC loads as null instead of throwing.
        app.getSharedPreferences("AKSD", Context.MODE_PRIVATE).edit().putString("PPC", "no.such.Listener").commit();
        assertNull(SdkSettings.loadServiceClass(app));

        Bundle extras = new Bundle();
        // Without the extra, the version is null. It is 0 before markUpgraded and 1 after.
        assertNull(VersionStore.getVersion(extras));
        VersionStore.putVersionExtra(app, extras);
        assertEquals(Integer.valueOf(0), VersionStore.getVersion(extras));
        VersionStore.markUpgraded(app);
        VersionStore.putVersionExtra(app, extras);
        assertEquals(Integer.valueOf(1), VersionStore.getVersion(extras));
    }

    @Test
    public void encryptionRoundTripsAndJsonPreferencesAreSharedThroughTheFile() throws Exception {
        byte[] plain = "{\"a\":1}".getBytes();
        byte[] encrypted = Crypto.encrypt(plain);
        // Past the version byte, the ciphertext differs from the plaintext.
        assertFalse(Arrays.equals(plain, Arrays.copyOfRange(encrypted, 1, encrypted.length)));
        assertArrayEquals(plain, Crypto.decrypt(encrypted));

        // Two instances with the same name share one file, so each sees the other's commits.
        JsonPreferences one = new JsonPreferences(app, "shared");
        one.edit().putString("s", "v").putLong("l", 5L).putStringSet("set", new TreeSet<String>(Arrays.asList("x", "y"))).commit();
        JsonPreferences two = new JsonPreferences(app, "shared");
        assertEquals("v", two.getString("s", null));
        assertEquals(5L, two.getLong("l", 0));
        assertEquals(new TreeSet<String>(Arrays.asList("x", "y")), two.getStringSet("set", null));
        two.edit().remove("s").commit();
        assertFalse(one.contains("s"));
    }

    /** A timed receiver: the SDK holds none of its own. */
    static class Receiver extends TimedEventReceiver {
        final List<String> events;
        final boolean active;
        boolean accept;

        Receiver(Context context, boolean active, ResultCode primary, ResultCode secondary, ResultCode trigger) {
            this(context, active, primary, secondary, trigger, new ArrayList<String>());
        }

        private Receiver(Context context, boolean active, ResultCode primary, ResultCode secondary, ResultCode trigger,
                final List<String> events) {
            super(context, new EventHandler() {
                @Override
                public boolean onEvent(ResultCode type, boolean cooldown) {
                    events.add(type.getCode() + ":" + cooldown);
                    return true;
                }

                @Override
                public void onIntent(ScheduledReceiver receiver, Intent intent) {
                }
            }, primary, secondary, trigger, SdkSettings.current().maxDbBytes);
            this.active = active;
            this.events = events;
        }

        @Override
        public int getEventId() {
            return 2;
        }

        @Override
        protected boolean acceptsIntent(boolean active, Intent type) {
            // accept decides whether a handled intent starts the cooldown.
            return accept;
        }

        @Override
        protected IntentFilter createFilter() {
            return new IntentFilter("test");
        }

        @Override
        public boolean isActive() {
            return active;
        }
    }
}
