package com.dalrito.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.SparseArray;

import com.dalrito.sdk.events.ScheduledReceiver;
import com.dalrito.sdk.storage.DiagnosticLog;
import com.dalrito.sdk.storage.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service's one background thread: runs posted commands in order and tells the callback when
 * none is left. On start it creates the saved SdkListener class and calls onStart(), which is not
 * counted as a command.
 */
public class SdkWorker {
    private final Context context;
    private final Callback callback;
    private final boolean debug;
    private final HandlerThread thread;
    private final Handler handler;
    final SparseArray<ScheduledReceiver> receivers = new SparseArray<ScheduledReceiver>();
    private SdkListener listener;
    private int pending;

    public SdkWorker(Context context, Callback callback, boolean debug) {
        this.context = context;
        this.callback = callback;
        this.debug = debug;
        thread = new HandlerThread("SdkWorker");
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener = createListener();
                if (listener != null) {
                    listener.onStart();
                }
            }
        });
    }

    private SdkListener createListener() {
        Class<?> listenerClass = SdkSettings.loadServiceClass(context);
        if (listenerClass == null) {
            return null;
        }
        try {
            return (SdkListener) listenerClass.getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException | ClassCastException e) {
            DiagnosticLog.logErrorWithDetails(902, e, 1, listenerClass.getName());
            return null;
        }
    }

    /**
     * Returns once the thread takes work.
     */
    public void waitUntilReady() {
        thread.getLooper();
    }

    public void postBundle(final Bundle extras) {
        post(new Runnable() {
            @Override
            public void run() {
                EventStore.getInstance(context).add(EventStore.EDB.values()[extras.getInt("EDB")], extras.getString("ED"));
            }
        });
    }

    public void postIntent(final Intent intent) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onIntent(intent);
                }
            }
        });
    }

    public void postRequest(final ResultCode code, Bundle extras) {
        post(new Runnable() {
            @Override
            public void run() {
                ScheduledReceiver receiver = receivers.get(code.getCode());
                if (receiver == null) {
                    DiagnosticLog.logEvent(902, 2, code.getCode(), code.getMessage());
                    return;
                }
                try {
                    receiver.matchesTrigger(code);
                } catch (PrefsCommitException e) {
                    DiagnosticLog.logError(902, e);
                }
            }
        });
    }

    /**
     * Ends the thread once the work already posted has run, and then the listener's onStop().
     */
    public void shutdownTasks() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStop();
                }
            }
        });
        thread.quitSafely();
    }

    private void post(final Runnable work) {
        synchronized (this) {
            pending++;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    work.run();
                } catch (RuntimeException e) {
                    DiagnosticLog.logError(902, e);
                }
                boolean done;
                synchronized (SdkWorker.this) {
                    done = --pending == 0;
                }
                if (done) {
                    if (debug) {
                        Logger.debug(902, 3);
                    }
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Stores a crash event in the events store.
     */
    public static void reportError(Context context, Throwable error, String gid, String sid, String source, String message) {
        JSONObject event = new JSONObject();
        try {
            event.put("class", "crash");
            event.put("error", error.getClass().getName());
            event.put("error_message", error.getMessage());
            event.put("stack", Log.getStackTraceString(error));
            event.put("gid", gid);
            event.put("sid", sid);
            event.put("source", source);
            event.put("message", message);
            event.put("ts", System.currentTimeMillis());
        } catch (JSONException e) {
            // this should be dead code
        }
        EventStore.getInstance(context).add(EventStore.EDB.EVENTS, event.toString());
    }
}
