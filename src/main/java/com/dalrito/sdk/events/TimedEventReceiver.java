/*
 * Queues timed events in PendingDatabase under the primary code and dispatches them through the
 * EventHandler, recording each in AnalyticsDatabase. The CM cooldown row for the primary code
 * holds the state: no row (-1) is idle, -2 is blocked, and any other value is the elapsedRealtime
 * when a cooldown began. The primary alarm fires at the earliest evaluation time, and the
 * secondary alarm when the next cooldown has run. matchesTrigger routes these to finishPending and
 * processDue, and the trigger to handleIntent or scheduleNext.
 */
package com.dalrito.sdk.events;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.dalrito.sdk.AlarmScheduler;
import com.dalrito.sdk.AnalyticsDatabase;
import com.dalrito.sdk.PrefsCommitException;
import com.dalrito.sdk.ResultCode;
import com.dalrito.sdk.SdkSettings;
import com.dalrito.sdk.storage.Logger;

import java.util.List;

public abstract class TimedEventReceiver extends ScheduledReceiver {

	public TimedEventReceiver(
		Context context, EventHandler handler,
		ResultCode primaryType, ResultCode secondaryType, ResultCode triggerType,
		SdkSettings.LongSetting timer) {

		super(context, handler, primaryType, secondaryType, triggerType, timer);
	}

	/**
	 * Runs only when entries are queued and no trigger alarm is pending. Unless expired, the
	 * primary and secondary alarms are cancelled first. When expired, evaluation times shift by
	 * the time since lastScheduledTime: 50000 then and 80000 now adds 30000 to each. Due entries
	 * are then dispatched, and if any remain the state goes back to blocked and armed.
	 */
	@Override // ScheduledReceiver
	public void onSchedule(boolean expired, long lastScheduledTime)
		throws PrefsCommitException {
		PendingDatabase pendingDb = PendingDatabase.getInstance(context);

		if (pendingDb.hasEntries(primaryCode) && !AlarmScheduler.isScheduled(this.context, this.triggerType)) {

			if (!expired) {
				// Cancel the pending and cooldown alarms
				AlarmScheduler.cancel(this.context, this.primaryType);
				AlarmScheduler.cancel(this.context, this.secondaryType);
			}

			// When active, continue only if not everything could be dispatched
			boolean proceed;
			if (isActive()) {
				proceed = !dispatchAll();
			} else {
				proceed = true;
			}

			if (proceed) {
				pendingDb.deleteCooldown(primaryCode);

				if (expired) {
					// Shift the pending times by the time passed since lastScheduledTime
					pendingDb.incrementTime(
						primaryCode, SystemClock.elapsedRealtime() - lastScheduledTime);
				}

				if (dispatchDue()) {
					// One or more entries need processing in the future
					// Switch to blocked, and reschedule
					markAndArm();
				}
			}
		}
	}

	@Override // ScheduledReceiver
	public void handleIntent(Intent intent) throws PrefsCommitException {
		final PendingDatabase pendingDb = PendingDatabase.getInstance(context);

		final long cooldown = pendingDb.getCooldown(primaryCode);
		if (cooldown == -1) {
			return;
		}

		// Any stored value other than -2 is a cooldown start time.
		final boolean active = (cooldown != -2);

		if (acceptsIntent(active, intent)) {
			if (!active) {
				final long duration = pendingDb.getNextCooldownTime(primaryCode);

				if (duration == -1) {
					// Nothing pending: cancel the primary alarm and reset
					AlarmScheduler.cancel(this.context, primaryType);
					clearState();
				} else {
					final long now = SystemClock.elapsedRealtime();

					pendingDb.saveCooldown(primaryCode, now);

					// Start the cooldown and schedule the secondary alarm
					AlarmScheduler.scheduleAfter(this.context, secondaryType, duration);
				}
			}

			return;
		} else if (active) {
			markBlocked();
		}
	}

	@Override // ScheduledReceiver
	public boolean matchesTrigger(ResultCode type) throws PrefsCommitException {
		if (super.matchesTrigger(type)) {
			return true;
		}

		if (type == primaryType) {
			finishPending();
		} else if (type == secondaryType) {
			processDue();
		} else {
			return false;
		}

		return true;
	}

	protected abstract boolean acceptsIntent(boolean active, Intent intent);

	/**
	 * If the earliest queued evaluation is at now+60000, a new event with duration 30000 evaluates
	 * at now+30000, which is earlier, so the primary alarm is reset to 30 s. A later evaluation
	 * leaves the alarm as it is.
	 */
	public void scheduleEvent(
		ResultCode type, long duration, long cooldown)
		throws PrefsCommitException {

		// Dispatch right away when active and accepted, otherwise queue the event
		if (!isActive() || !handler.onEvent(type, true)) {
			final PendingDatabase pendingDb = PendingDatabase.getInstance(context);

			final long evaluation = SystemClock.elapsedRealtime() + duration;

			final long nextEvaluation = pendingDb.getNextTime(primaryCode);

			// A per-entry cooldown is stored only in broadcast mode (flushBatchSize 0); in alarm
			// mode it is 0, so every entry is ready as soon as a cooldown starts.
			final long cooldownTime;
			final int flushBatchSize = SdkSettings.current().flushBatchSize.get();
			if (flushBatchSize != 0) {
				cooldownTime = 0;
			} else {
				cooldownTime = cooldown;
			}

			pendingDb.insertEntry(primaryCode, type, evaluation, cooldownTime, duration);

			// For the first queued entry this sets the primary alarm and moves from idle to
			// blocked, arming the trigger alarm or broadcast registration.
			if (nextEvaluation == -1) {
				AlarmScheduler.scheduleAfter(this.context, primaryType, duration);
				markAndArm();
			} else if (evaluation < nextEvaluation) {
				AlarmScheduler.scheduleAfter(this.context, primaryType, duration);
			}
		} else {
			// Accepted at once, so it is recorded with 0 elapsed seconds and never queued.
			AnalyticsDatabase.getInstance(this.context).insertMeasure(type, 0);
		}
	}

	/**
	 * time is how long the cooldown has run: a start of 100000 and now 130000 give 30000, so
	 * entries with cooldown up to 30000 are dispatched. A refusal blocks and stops. Otherwise the
	 * secondary alarm is set for the next cooldown minus time, such as 45000 - 30000 = 15000 ms,
	 * or the state resets when nothing remains.
	 */
	private void processDue() throws PrefsCommitException {
		final PendingDatabase pendingDb = PendingDatabase.getInstance(this.context);

		final long cooldown = pendingDb.getCooldown(primaryCode);
		if (cooldown == -2 || cooldown == -1) { // Blocked, or no cooldown recorded
			return;
		}

		final AnalyticsDatabase analyticsDb = AnalyticsDatabase.getInstance(this.context);

		final long time = SystemClock.elapsedRealtime() - cooldown;
		final List<PendingDatabase.Entry> entries =
			pendingDb.getReadyByCooldown(primaryCode, time);
		for (PendingDatabase.Entry entry : entries) {
			ResultCode type = entry.getType();

			Logger.debug(getEventId(), 7, type.getMessage());

			if (!handler.onEvent(type, true)) {
				markBlocked();
				return;
			}

			analyticsDb.insertMeasure(type, entry.getElapsedSeconds());
			pendingDb.deleteEntry(entry);
		}

		final long next = pendingDb.getNextCooldownTime(primaryCode);
		if (next == -1) {
			clearState();
			AlarmScheduler.cancel(this.context, primaryType);
		} else {
			AlarmScheduler.scheduleAfter(
				this.context, secondaryType, next - time);
		}
	}

	private void finishPending() throws PrefsCommitException {
		if (!dispatchDue()) {
			// All pending measures have been handled.  Go back to start state
			clearState();

			// If a cooldown was active, kill it
			AlarmScheduler.cancel(this.context, secondaryType);
		}
	}

	/**
	 * Entries past their evaluation time are recorded and deleted whatever onEvent returns.
	 * Returns true when entries remain, after setting the primary alarm for the earliest of them
	 * unless isScheduled already reports one.
	 */
	private boolean dispatchDue() throws PrefsCommitException {
		final PendingDatabase pendingDb = PendingDatabase.getInstance(this.context);
		final AnalyticsDatabase analyticsDb = AnalyticsDatabase.getInstance(this.context);

		final long now = SystemClock.elapsedRealtime();

		final List<PendingDatabase.Entry> entries = pendingDb.getReadyByTime(primaryCode, now);

		for (PendingDatabase.Entry entry : entries) {
			ResultCode type = entry.getType();

			Logger.debug(getEventId(), 8, type.getMessage());

			analyticsDb.insertMeasure(type, entry.getElapsedSeconds());
			handler.onEvent(type, false);
			pendingDb.deleteEntry(entry);
		}

		final long next = pendingDb.getNextTime(primaryCode);
		if (next != -1) {
			if (!AlarmScheduler.isScheduled(this.context, primaryType)) {
				AlarmScheduler.scheduleAfter(this.context, primaryType, next - SystemClock.elapsedRealtime());
			}

			return true;
		}

		return false;
	}

	/**
	 * -2 marks blocked: processDue then does nothing, and handleIntent waits for an accepted
	 * intent.
	 */
	private void markBlocked() throws PrefsCommitException {
		PendingDatabase.getInstance(this.context).saveCooldown(primaryCode, -2);

		// If a cooldown was active, kill it
		AlarmScheduler.cancel(this.context, secondaryType);
	}

	/**
	 * Stops at the first refusal and returns false, leaving that entry and those not yet reached
	 * queued; true means this instance's queue is empty.
	 */
	private boolean dispatchAll() throws PrefsCommitException {
		final PendingDatabase pendingDb = PendingDatabase.getInstance(this.context);
		final AnalyticsDatabase analyticsDb = AnalyticsDatabase.getInstance(this.context);

		// We're done with the cooldown
		pendingDb.deleteCooldown(primaryCode);

		// Dispatch everything in the DB
		final List<PendingDatabase.Entry> entries = pendingDb.getAllFor(primaryCode);
		for (PendingDatabase.Entry entry : entries) {
			ResultCode type = entry.getType();

			Logger.debug(getEventId(), 9, entry.getType().getMessage());

			if (!handler.onEvent(type, true)) {
				return false;
			}

			analyticsDb.insertMeasure(type, entry.getElapsedSeconds());
			pendingDb.deleteEntry(entry);
		}

		// Everything has been completely dispatched
		return true;
	}

	/**
	 * Sets blocked and arms the trigger, which later reaches handleIntent or scheduleNext through
	 * matchesTrigger.
	 */
	private void markAndArm() throws PrefsCommitException {
		final PendingDatabase pendingDb =
			PendingDatabase.getInstance(this.context);

		pendingDb.saveCooldown(primaryCode, -2);
		scheduleNext();
	}

	/**
	 * Returns to idle: disarms the trigger alarm or broadcast registration and deletes the
	 * cooldown row, so getCooldown reports -1.
	 */
	private void clearState() throws PrefsCommitException {
		cancelAll();

		PendingDatabase.getInstance(this.context).
			deleteCooldown(primaryCode);
	}

}
