/*
 * Holds the SDK's persisted settings for one process. These are the app key from SdkService's
 * manifest meta-data, a State with its expiry, and tunable int and long settings, all read from
 * the JsonPreferences named "SD". init must run before current() returns non-null, and
 * ScheduledReceiver's constructor depends on that. The service class name is kept separately in
 * the "AKSD" SharedPreferences through saveServiceClass and loadServiceClass. A failed commit is
 * reported as PrefsCommitException.
 */
package com.dalrito.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.SparseArray;

import com.dalrito.sdk.storage.DiagnosticLog;
import com.dalrito.sdk.storage.JsonPreferences;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SdkSettings {

	/**
	 * A fixed set of states keyed by int code; instances are compared by identity, and fromCode
	 * maps a stored code back to the shared instance.
	 */
	public static class State {

		/**
		 * Declared before the constants so the map exists when their constructors register into it
		 * during class initialisation.
		 */
		private static final SparseArray<State> byCode = new SparseArray<State>();

		public static final State UNSET = new State(-1);
		public static final State OFF = new State(0);
		public static final State ON = new State(1);
		public static final State TEMPORARY = new State(2);

		private final int code;

		/**
		 * A repeated code is logged, and the first instance stays registered.
		 */
		private State(int code) {
			this.code = code;

			if (byCode.get(code) != null) {
				DiagnosticLog.logEvent(54, 190, code);
			} else {
				byCode.put(code, this);
			}
		}

		@Override
		public boolean equals(Object obj) {
			return obj == this;
		}

		/**
		 * Throws IllegalArgumentException for a code with no State, such as 3.
		 */
		public static State fromCode(int code) throws IllegalArgumentException {
			final State state = byCode.get(code);
			if (state == null) {
				throw new IllegalArgumentException("[142] " + Integer.toString(code));
			}
			return state;
		}

		public int getCode() {
			return code;
		}
	}

	/**
	 * Returns null if the service is not declared or has no "com.dalrito.appKey" meta-data.
	 */
	public static String readAppKey(Context context) {
		final PackageManager pm = context.getPackageManager();

		try {
			// Retrieve the AppKey from the ServiceInfo from the
			// SdkService class's metadata
			ComponentName serviceName = new ComponentName(context, SdkService.class);
			final ComponentInfo svc = pm.getServiceInfo(serviceName, PackageManager.GET_META_DATA);
			if (svc != null && svc.metaData != null) {
				return svc.metaData.getString("com.dalrito.appKey");
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Ignore
		}
		return null;
	}

	/**
	 * Writes only when the stored name differs, so repeated calls with the same class commit
	 * nothing; a failed commit throws.
	 */
	public static void saveServiceClass(Context context, Class<?> serviceClass)
		throws PrefsCommitException {
		String name = serviceClass.getName();

		SharedPreferences prefs = context.getSharedPreferences(
			"AKSD", Context.MODE_PRIVATE);

		String previousServiceClassName = prefs.getString("PPC", null);

		if ((previousServiceClassName == null) || !previousServiceClassName.equals(name)) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("PPC", name);
			if (!editor.commit()) {
				throw new PrefsCommitException();
			}
		}
	}

	/**
	 * A stored name that no longer resolves to a class is logged and treated as if none were
	 * stored.
	 */
	public static Class<?> loadServiceClass(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("AKSD", Context.MODE_PRIVATE);
		String className = prefs.getString("PPC", null);

		if (className != null) {
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				DiagnosticLog.logEvent(54, 251, className);
			}
		}
		return null;
	}

	/**
	 * Told when a setting it listens to changes.
	 */
	public interface SettingListener {
		void onChanged() throws PrefsCommitException;
	}

	/**
	 * A value read from the "SD" preferences under its key, with its default.
	 */
	public abstract class Setting {
		protected final String key;
		/**
		 * Copy-on-write, so listeners can be added from any thread without locking out readers.
		 */
		private final List<SettingListener> listeners = new CopyOnWriteArrayList<SettingListener>();

		Setting(String key) {
			this.key = key;
		}

		public void addListener(SettingListener listener) {
			listeners.add(listener);
		}
	}

	/**
	 * A non-static inner class, so get reads the owning SdkSettings' prefs on every call and sees
	 * the latest committed value, or defaultValue.
	 */
	public class IntSetting extends Setting {
		private final int defaultValue;

		IntSetting(String key, int defaultValue) {
			super(key);
			this.defaultValue = defaultValue;
		}

		public int get() {
			return prefs.getInt(key, defaultValue);
		}
	}

	public class LongSetting extends Setting {
		private final long defaultValue;

		LongSetting(String key, long defaultValue) {
			super(key);
			this.defaultValue = defaultValue;
		}

		public long get() {
			return prefs.getLong(key, defaultValue);
		}
	}

	/**
	 * Set once by init under the class lock; current() reads it under the same lock.
	 */
	private static SdkSettings instance;

	/**
	 * Creates this process's settings once.
	 */
	public static synchronized void init(Context context) throws PrefsCommitException {
		// Only the first call builds the instance, from the application context; later calls do
		// nothing, even with a different context.
		if (instance == null) {
			instance = new SdkSettings(context.getApplicationContext(), false);
		}
	}

	/**
	 * @return this process's settings, or null before init.
	 */
	public static synchronized SdkSettings current() {
		return instance;
	}

	/** Events sent in one payload; 0 disables the service's wake lock. */
	public final IntSetting maxPayloadCount = new IntSetting("MPC", 100);
	/** Events flushed in one batch; 0 means the receivers listen for broadcasts instead of alarms. */
	public final IntSetting flushBatchSize = new IntSetting("FBS", 20);
	/** The largest size of a database that SizeLimitedDbHelper caps. */
	public final LongSetting maxDbBytes = new LongSetting("MDB", 4L * 1024 * 1024);

	private String appKey;
	private State state;
	/**
	 * When true, setState forces ON and writes nothing to prefs.
	 */
	private final boolean fixedState;
	private final SharedPreferences prefs;

	/**
	 * The stored "SS" code defaults to UNSET's code; a stored code that State does not know makes
	 * fromCode throw IllegalArgumentException out of this constructor.
	 */
	public SdkSettings(Context context, boolean fixedState) throws PrefsCommitException {

		this.fixedState = fixedState;

		appKey = readAppKey(context);

		prefs = new JsonPreferences(context, "SD");

		state = State.fromCode(prefs.getInt("SS", State.UNSET.getCode()));
	}

	public String getAppKey() {
		return appKey;
	}

	public State getState() {
		return state;
	}

	/**
	 * Wall-clock milliseconds written by setState for TEMPORARY, or 0 if never written.
	 */
	public long getStateExpiry() {
		return prefs.getLong("SOE", 0);
	}

	/**
	 * An unknown code is logged and stored as OFF. Only TEMPORARY writes "SOE": expire 3600000
	 * stores currentTimeMillis() plus one hour, and other states keep the old expiry.
	 */
	public void setState(int state, long expire) throws PrefsCommitException {
		if (fixedState) {
			this.state = State.ON;
		} else {

			try {
				this.state = State.fromCode(state);
			} catch (IllegalArgumentException e) {
				DiagnosticLog.logErrorWithDetails(
					54, e, 55);
				this.state = State.OFF;
			}

			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("SS", this.state.getCode());
			if (this.state == State.TEMPORARY) {
				editor.putLong("SOE", System.currentTimeMillis() + expire);
			}

			if (!editor.commit()) {
				throw new PrefsCommitException();
			}
		}
	}

	/**
	 * Returns the previous "LKU" value (0 on first use) and stores the current elapsedRealtime,
	 * which restarts at boot, so the two compare only within one boot.
	 */
	public long updateLastUsed() throws PrefsCommitException {
		long lastUsed = prefs.getLong("LKU", 0);
		if (!prefs.edit().putLong("LKU", SystemClock.elapsedRealtime()).commit()) {
			throw new PrefsCommitException();
		}
		return lastUsed;
	}

}
