/*
 * Schedules and cancels AlarmManager alarms that start SdkService, each tagged by a ResultCode
 * whose code serves as both the PendingIntent request code and the intent's "MC" extra. Every
 * scheduling call first replaces a small marker file for that type, named from markerPrefix plus 0
 * for a one-shot alarm or 1 for a repeating one. isScheduled needs both the PendingIntent and a
 * marker, so deleting markers in cancel is what makes a type count as unscheduled. Marker file
 * failures surface as PrefsCommitException, and getMessageType reads the type back from the intent
 * the service receives.
 */
package com.dalrito.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.dalrito.sdk.storage.DiagnosticLog;
import com.dalrito.sdk.storage.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AlarmScheduler {

	/**
	 * The delay is in milliseconds on the elapsed-realtime clock, and the alarm wakes the device;
	 * messageType must not be null.
	 */
	public static void scheduleAfter(Context context, ResultCode messageType, long delay)
		throws PrefsCommitException {
		scheduleAlarmOfType(context, messageType, delay, AlarmManager.ELAPSED_REALTIME_WAKEUP);
	}

	/**
	 * Value 0 marks a one-shot alarm and 1 a repeating one.
	 */
	private static void writeMarker(Context context, ResultCode messageType, int value)
		throws PrefsCommitException {
		createMarkerFile(context, messageType, value);
	}

	/**
	 * The trigger time is elapsedRealtime() plus delay, so alarmType must be one of the
	 * ELAPSED_REALTIME types to match that clock. The marker is written before the alarm, so a
	 * marker failure throws and leaves no alarm set.
	 */
	public static void scheduleAlarmOfType(
		Context context, ResultCode messageType, long delay, int alarmType) throws PrefsCommitException {

		// The delay is logged in whole seconds, so 90500 ms logs as 90.
		Logger.debug(25,
			26, messageType.getMessage(), delay / 1000);

		// Record a one-shot alarm marker
		writeMarker(context, messageType, 0);

		PendingIntent pendingIntent = buildPendingIntent(context, messageType);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// AlarmManager replaces any alarm already set with an equal PendingIntent, so scheduling
		// one type again moves its single alarm instead of adding another.
		am.set(alarmType, SystemClock.elapsedRealtime() + delay, pendingIntent);
	}

	/**
	 * Starts SdkService at once instead of by alarm. A null messageType is allowed: it is logged
	 * as "null", gets no marker and no "MC" extra, so getMessageType returns null for it.
	 */
	public static void sendToService(Context context, ResultCode messageType, Bundle argument)
		throws PrefsCommitException {

		// Log diagnostic message
		if (messageType == null) {
			Logger.debug(25, 291, "null");
		} else {
			Logger.debug(
				25, 291, messageType.getMessage());
		}

		if (messageType != null) {
			writeMarker(context, messageType, 0);
		}

		final Intent intent = new Intent(context, SdkService.class);
		if (argument != null) {
			intent.putExtras(argument);
		}

		// This runs after the argument's extras are copied, so an "MC" key in the bundle is
		// overwritten by the real type.
		putMessageType(intent, messageType);

		context.startService(intent);
	}

	/**
	 * Marker 1 records a repeating alarm, which removeStale leaves alone; firstDelay and
	 * repeatInterval are milliseconds, and the first trigger is on the elapsed-realtime clock.
	 */
	public static void scheduleRepeating(
		Context context, ResultCode messageType, long firstDelay, long repeatInterval, int alarmType)
		throws PrefsCommitException {

		Logger.debug(25,
			27,
			messageType.getMessage(), firstDelay / 1000, repeatInterval / 1000);

		writeMarker(context, messageType, 1);

		PendingIntent pendingIntent = buildPendingIntent(context, messageType);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(
			alarmType, SystemClock.elapsedRealtime() + firstDelay, repeatInterval, pendingIntent);
	}

	static void putMessageType(Intent intent, ResultCode messageType) {
		if (messageType != null) {
			intent.putExtra("MC", messageType.getCode());
		}
	}

	/**
	 * Returns null when the intent has no "MC" extra; the default of 0 is never used because
	 * presence is checked first.
	 */
	public static ResultCode getMessageType(Intent intent) {
		if (!intent.hasExtra("MC"))
			return null;

		return ResultCode.fromCode(intent.getIntExtra("MC", 0));
	}

	/**
	 * Flags 0 return an existing matching PendingIntent with its original extras; the request code
	 * comes from messageType, which must be non-null.
	 */
	private static PendingIntent buildPendingIntent(Context context, ResultCode messageType) {
		final Intent intent = new Intent(context, SdkService.class);
		putMessageType(intent, messageType);

		return PendingIntent.getService(context, messageType.getCode(), intent, 0);
	}

	/**
	 * Intent matching ignores extras, so this finds the PendingIntent built by buildPendingIntent
	 * from the request code alone; FLAG_NO_CREATE makes it return null instead of creating one.
	 */
	private static PendingIntent findPendingIntent(
		Context context, ResultCode messageType) {
		final Intent intent = new Intent(context, SdkService.class);

		return PendingIntent.getService(
			context, messageType.getCode(), intent, PendingIntent.FLAG_NO_CREATE);
	}

	/**
	 * For a type with code 7 the names end in "7.0" and "7.1"; the trailing dot keeps code 1's
	 * prefix from matching code 12's files.
	 */
	private static String markerPrefix(ResultCode messageType) {
		return "SerAl" + messageType.getCode() + '.';
	}

	/**
	 * Both markers are deleted first, so each type has at most one marker; the empty file's name
	 * is the whole record.
	 */
	private static void createMarkerFile(Context context, ResultCode messageType, int marker)
		throws PrefsCommitException {

		deleteMarkers(context, messageType);

		try {
			final String markerName = markerPrefix(messageType) + marker;

			final FileOutputStream out = context.openFileOutput(markerName, Context.MODE_PRIVATE);
			out.close();
		} catch (IOException e) {
			throw new PrefsCommitException(e);
		}
	}

	/**
	 * Throws only when a marker exists but cannot be deleted; a missing marker is not an error.
	 */
	private static void deleteMarkers(Context context, ResultCode messageType)
		throws PrefsCommitException {
		final String markerPrefix = markerPrefix(messageType);

		File f = context.getFileStreamPath(markerPrefix + 0);
		if (f.exists() && !f.delete())
			throw new PrefsCommitException();

		f = context.getFileStreamPath(markerPrefix + 1);
		if (f.exists() && !f.delete())
			throw new PrefsCommitException();
	}

	private static boolean hasMarkers(Context context, ResultCode type) {
		final String prefix = markerPrefix(type);

		File f0 = context.getFileStreamPath(prefix + 0);
		File f1 = context.getFileStreamPath(prefix + 1);
		return f0.exists() || f1.exists();
	}

	/**
	 * Returns the number after this type's prefix, or -1 when there is no marker or its suffix is
	 * not a number. With several matches it keeps the newest by lastModified and deletes the
	 * others.
	 */
	private static int readMarkerIndex(Context context, ResultCode type) {
		// Find this type's marker files in the app's files directory
		final String prefix = markerPrefix(type);
		final File directory = context.getFilesDir();
	
		final File[] markers = directory.listFiles(new PrefixFilter(prefix));      
	
		// listFiles yields null when the directory can't be read; null and empty are both logged
		// and treated as no marker.
		if (markers == null || markers.length == 0) {
			DiagnosticLog.logEvent(
				25, 413, type.getMessage(), 0);
			return -1;
		}
	
		File marker = null;
	
		if (markers.length > 1) {
			DiagnosticLog.logEvent(
				25, 413,
				type.getMessage(), markers.length);
	
			// Find the newest file and remove the rest
			for (File f : markers) {
				if (marker == null || f.lastModified() > marker.lastModified()) {
					marker = f;
				}
			}
	
			for (File f : markers) {
				if (f != marker) {
					f.delete();
				}
			}
	
		} else {
			marker = markers[0];
		}
	
		// The suffix is normally 0 or 1; an unparsable one is logged and its file deleted.
		final String suffix = marker.getName().substring(prefix.length());
		try {
			return Integer.parseInt(suffix);
		} catch (NumberFormatException e) {
			DiagnosticLog.logError(25, e);
			marker.delete();
			return -1;
		}
	}

	/**
	 * Both checks are needed: AlarmManager.cancel leaves the PendingIntent itself in place, so the
	 * FLAG_NO_CREATE lookup alone could still succeed after cancel, while the marker deleted there
	 * settles it.
	 */
	public static boolean isScheduled(Context context, ResultCode type) {
		return (findPendingIntent(context, type) != null) && hasMarkers(context, type);
	}
	
	/**
	 * Clears only a one-shot marker (index 0); repeating markers and the alarm itself are left as
	 * they are.
	 */
	public static void removeStale(Context context, ResultCode type) throws PrefsCommitException {
		if (readMarkerIndex(context, type) == 0) {
			deleteMarkers(context, type);
		}
	}
	
	/**
	 * Markers go first, so isScheduled reports false afterwards even when no PendingIntent is
	 * found; a failed marker delete throws before the alarm is cancelled.
	 */
	public static void cancel(Context context, ResultCode type) throws PrefsCommitException {
		Logger.debug(25, 28, type.getMessage());
	
		deleteMarkers(context, type);
	
		PendingIntent pendingIntent = findPendingIntent(context, type);
		if (pendingIntent != null) {
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pendingIntent);
		}
	}

}
