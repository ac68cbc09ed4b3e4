/*
 * Receives broadcasts forwarded by ScheduledReceiver; onEvent's result tells TimedEventReceiver
 * whether an event was accepted or must wait.
 */
package com.dalrito.sdk.events;

import android.content.Intent;

import com.dalrito.sdk.PrefsCommitException;
import com.dalrito.sdk.ResultCode;

public interface EventHandler {

	boolean onEvent(ResultCode type, boolean cooldown) throws PrefsCommitException;

	void onIntent(ScheduledReceiver receiver, Intent intent);

}
