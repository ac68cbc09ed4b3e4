/*
 * A background service whose start commands hold a partial wake lock while they run. The first
 * command creates a worker and a handler, and each command hands its intent to that worker. The
 * worker's completion callback posts message 0, which stops the service. A RuntimeException, Error
 * or PrefsCommitException during a command shuts the worker's tasks and goes to the crash
 * reporter. A setting chooses sticky or non-sticky restart.
 */
package com.dalrito.sdk;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.dalrito.sdk.scan.SessionReport;
import com.dalrito.sdk.storage.DiagnosticLog;
import com.dalrito.sdk.storage.Logger;

public class SdkService extends Service implements Handler.Callback, Callback {

    /**
     * Finds the current process name by matching this pid among running processes. It compares
     * that name with the process declared for this service, or with a fixed suffix if that lookup
     * fails. It returns false when the pid is not found.
     */
    public static boolean isServiceProcess(Context context) {
        int myPid = android.os.Process.myPid();
        String myProcessName = null;
        PackageManager packageManager = context.getPackageManager();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
            if (info.pid == myPid) {
                myProcessName = info.processName;
                break;
            }
        }
        if (myProcessName!=null) {
            ServiceInfo serviceInfo = null;
            try {
                serviceInfo = packageManager.getServiceInfo(new ComponentName(context, SdkService.class), 0);
            } catch (PackageManager.NameNotFoundException e) {
                serviceInfo = null;
            }
            if (serviceInfo!=null && serviceInfo.processName!=null) {
                return myProcessName.equals(serviceInfo.processName);
            } else {
                return myProcessName.endsWith(":adienceservice");
            }
        } else {
            return false;
        }
    }

    /**
     * Reads the flag written by markSetupComplete; it is false until then.
     */
    public static boolean isSetupComplete(Context context) {
        return context.getSharedPreferences("ASC", MODE_PRIVATE).getBoolean("C", false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only a wake lock acquired by this command is released at its end.
        boolean acquired = false;
        try {
            SdkSettings.init(this);
            // A zero payload setting, or a missing WAKE_LOCK permission, only stops the wake lock
            // from being created. The rest of the command still runs.
            disabled = SdkSettings.current().maxPayloadCount.get() == 0;
            if (wakeLock == null && !disabled) {
                disabled = getPackageManager().checkPermission(android.Manifest.permission.WAKE_LOCK, this.getPackageName()) != PackageManager.PERMISSION_GRANTED;
                if (!disabled) {
                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, SdkService.class.getSimpleName());
                    // Reference counting pairs each acquire in a command with exactly one release.
                    wakeLock.setReferenceCounted(true);
                }
            }
            if (wakeLock != null) {
                wakeLock.acquire();
                acquired = true;
            }
            // This runs only on the first command of this instance. The handler binds to the
            // calling thread's looper. Waiting for the worker to be ready ensures the posts below
            // reach a running worker.
            if (controller == null) {
                SessionReport.runOnce(this);
                handler = new Handler(this);
                boolean debug = SdkBootReceiver.isDrFlag(intent);
                controller = new SdkWorker(this, this, debug);
                controller.waitUntilReady();
            }
            // A null intent, as on a sticky restart, skips routing. Alarm result codes come first,
            // then event bundles carrying the "ED" key that EventTracker.dispatch writes, and
            // otherwise the raw intent.
            if (intent != null) {
                ResultCode resultCode = AlarmScheduler.getMessageType(intent);
                if (resultCode != null) {
                    controller.postRequest(resultCode, intent.getExtras());
                } else if (intent.hasExtra("ED")) {
                    controller.postBundle(intent.getExtras());
                } else {
                    controller.postIntent(intent);
                }
                // If the commit fails, PrefsCommitException is thrown before the start event is
                // sent.
                if (SdkBootReceiver.isAsFlag(intent)) {
                    markSetupComplete(this);
                    new EventTracker(getApplicationContext()).sendEvent("__APP_STARTED__");
                }
            }
        } catch (RuntimeException e) {
            // All three catches go to reportError, which also stops the worker's tasks.
            reportError(intent, e);
        } catch (Error e) {
            reportError(intent, e);
        } catch (PrefsCommitException e) {
            reportError(intent, e);
        } finally {
            if (acquired) {
                releaseWakeLock();
            }
        }

        // If settings initialization failed, this may be null, and the service then falls back to
        // sticky.
        SdkSettings settings = SdkSettings.current();
        int result;
        if (settings != null && settings.flushBatchSize.get() != 0) {
            Logger.info(52, 0x1aa);
            result = START_NOT_STICKY;
        } else {
            Logger.info(52, 0x1ab);
            result = START_STICKY;
        }
        return result;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                stopSelf();
                break;
            default:
                DiagnosticLog.logEvent(52, 0x35, msg.what);
                break;
        }
        return true;
    }

    @Override
    public void onComplete() {
        // The worker's callback posts to the handler so stopSelf runs on the handler's thread.
        // Before the first command there is no handler, and nothing happens.
        if (handler!=null) {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onDestroy() {
        // The stopped service's worker ends its thread after the work already posted.
        if (controller != null) {
            controller.shutdownTasks();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is unsupported.
        return null;
    }

    private void releaseWakeLock() {
        if (wakeLock!=null) {
            wakeLock.release();
        }
    }

    /**
     * Each step has its own try, so a failed shutdown or key read still lets the report be sent.
     * The app key is read only when an intent exists.
     */
    private void reportError(Intent intent, Throwable error) {
        try {
            if (controller!=null) {
                controller.shutdownTasks();
            }
        } catch (Throwable e) {
            // nothing we can do here
        }
        String appKey = null;
        if (intent!=null) {
            try {
                appKey = SdkSettings.readAppKey(this);
            } catch (Throwable e) {
                appKey = null;
            }
        }
        try {
            CrashReporter.report(this, this, error, appKey, SdkBootReceiver.getPcid(intent != null ? intent.getExtras() : null));
        } catch (Throwable e) {
            // nothing we can do here
        }
    }

    /**
     * commit() writes synchronously; a false result becomes an exception for onStartCommand to
     * report.
     */
    private static void markSetupComplete(Context context) throws PrefsCommitException {
        if (!context.getSharedPreferences("ASC", MODE_PRIVATE).edit().putBoolean("C", true).commit())
            throw new PrefsCommitException();
    }

    /**
     * Created at most once per instance and shared by all later commands.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Created together with the handler on the first command and never replaced.
     */
    private SdkWorker controller = null;
    private Handler handler = null;
    /**
     * Recomputed on every command; it only decides whether the wake lock is created.
     */
    private boolean disabled = false;
}
