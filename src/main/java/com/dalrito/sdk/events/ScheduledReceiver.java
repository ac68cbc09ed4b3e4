/*
 * Base class for a BroadcastReceiver tied to three ResultCodes: a primary, a secondary and a
 * trigger type. scheduleNext arms it in one of two modes chosen by flushBatchSize. At 0 it
 * registers itself for broadcasts matching createFilter; otherwise it sets a wakeup alarm for the
 * trigger type after timer milliseconds. It listens to flushBatchSize, so onChanged can tear down
 * and re-arm in the new mode, while received broadcasts go to the EventHandler.
 */
package com.dalrito.sdk.events;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.SparseArray;

import com.dalrito.sdk.AlarmScheduler;
import com.dalrito.sdk.PrefsCommitException;
import com.dalrito.sdk.ResultCode;
import com.dalrito.sdk.SdkSettings;
import com.dalrito.sdk.storage.Logger;

public abstract class ScheduledReceiver extends BroadcastReceiver
	implements SdkSettings.SettingListener {

	protected final Context context;

	protected final EventHandler handler;

	protected final ResultCode primaryType;
	protected final int primaryCode;
	protected final ResultCode secondaryType;
	protected final int secondaryCode;
	protected final ResultCode triggerType;

	protected final SdkSettings.LongSetting timer;

	/**
	 * Tracks whether registerReceiver was called, so registration and unregistration each happen
	 * once.
	 */
	private boolean registered;

	public ScheduledReceiver(
		Context context, EventHandler handler,
		ResultCode primaryType, ResultCode secondaryType, ResultCode triggerType,
		SdkSettings.LongSetting timer) {

		this.context = context;

		this.handler = handler;

		this.primaryType = primaryType;
		this.primaryCode = this.primaryType.getCode();
		this.secondaryType = secondaryType;
		this.secondaryCode = this.secondaryType.getCode();

		this.triggerType = triggerType;

		this.timer = timer;

		registered = false;
		// SdkSettings.init must have run, since current() is null before it.
		SdkSettings.current().flushBatchSize.addListener(this);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		Logger.debug(getEventId(), 1);

		handler.onIntent(this, intent);
	}

	public abstract int getEventId();

	/**
	 * Maps all three codes to this receiver, so a lookup by any of them finds it.
	 */
	public void registerWith(SparseArray<ScheduledReceiver> receivers) {
		receivers.put(primaryCode, this);
		receivers.put(secondaryCode, this);
		receivers.put(triggerType.getCode(), this);
	}

	/**
	 * Returns true only for the trigger type; subclasses extend it for their other codes.
	 */
	public boolean matchesTrigger(ResultCode type) throws PrefsCommitException {
		if (type == triggerType) {
			if (isActive()) {
				// Active receivers handle the trigger directly
				handleIntent(null);
			} else {
				scheduleNext();
			}
			return true;
		}

		return false;
	}

	/**
	 * Unregisters the receiver and cancels its trigger alarm
	 */
	public void cancelAll() throws PrefsCommitException {
		if (registered) {
			Logger.debug(getEventId(), 2);
			context.unregisterReceiver(this);
			registered = false;
		}

		if (AlarmScheduler.isScheduled(context, triggerType)) {
			AlarmScheduler.cancel(context, triggerType);
		}
	}

	/**
	 * Leaves an existing registration or pending trigger alarm alone, so repeated calls don't
	 * restart the timer.
	 */
	protected
	void scheduleNext() throws PrefsCommitException {
		if (SdkSettings.current().flushBatchSize.get() == 0) {
			if (!registered) {
				Logger.debug(getEventId(), 3);

				context.registerReceiver(this, createFilter());
				registered = true;
			}
		} else {
			if (!AlarmScheduler.isScheduled(context, triggerType)) {
				// Schedule the trigger alarm after the timer period

				AlarmScheduler.scheduleAlarmOfType(
					context, triggerType, timer.get(), AlarmManager.ELAPSED_REALTIME_WAKEUP);
			}
		}
	}

	/**
	 * Only a receiver armed in either mode is re-armed, so an idle one stays idle when the setting
	 * changes.
	 */
	@Override
	public void onChanged() throws PrefsCommitException {
		if (registered || AlarmScheduler.isScheduled(context, triggerType)) {
			cancelAll();
			scheduleNext();
		}
	}

	public abstract void onSchedule(boolean expired, long elapsed) throws PrefsCommitException;

	/**
	 * Handles a received intent, or null when the trigger fires while active
	 */
	public abstract void handleIntent(Intent intent) throws PrefsCommitException;

	/**
	 * Creates the intent filter that defines which intents this broadcast recevier will
	 * receive
	 *
	 * @return The intent filter for the receiver
	 */
	protected abstract IntentFilter createFilter();

	public abstract boolean isActive();

}
