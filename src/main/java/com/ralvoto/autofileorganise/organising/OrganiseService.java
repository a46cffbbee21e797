/*
 * Hosts the organising loop as a started service and controls when it runs. onStartCommand shows a
 * notification and runs organiseRunnable, which asks a fresh OrganiseRunner for the soonest job
 * and executes it. The runner then either reposts organiseRunnable through pollHandler or
 * schedules an alarm and calls onPauseRequested, which stops the service. The static pollHandler,
 * alarmManager and alarmIntent are shared with OrganiseRunner, and the static helpers let
 * receivers start, restart or pause the service and cancel what is scheduled. A partial wake lock
 * taken in onCreate is released on pause or destroy.
 */
package com.ralvoto.autofileorganise.organising;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.DialogUtils;
import com.ralvoto.autofileorganise.PrefsHelper;
import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.TimeUtils;
import com.ralvoto.autofileorganise.model.RenameJob;
import com.ralvoto.autofileorganise.activities.MainActivity;
import com.ralvoto.autofileorganise.database.RuleStore;

public class OrganiseService extends Service implements OrganiseRunner.PauseListener {
    public static Handler pollHandler;
    public static AlarmManager alarmManager;
    public static PendingIntent alarmIntent;
    private static PowerManager.WakeLock wakeLock;
    /**
     * Set from the start intent's showMessage extra. onPauseRequested ANDs it with the runner's
     * flag, so a start with the extra false also silences the pause toast.
     */
    private Boolean showMessages = true;

    /**
     * Blocked only when the charge-only preference, false when unset, is on and the device is not
     * charging.
     */
    public static Boolean isAllowedToRun(Context context) {
        Boolean onCharge = PrefsHelper.getBooleanByRes(context, R.string.serviceOnCharge, false);
        return !onCharge || AppUtils.isCharging(context);
    }

    private Runnable organiseRunnable = new Runnable() {
        @Override
        public void run() {
            // Passes itself as the retry runnable, so each handler retry builds a new runner.
            OrganiseRunner runner = new OrganiseRunner(OrganiseService.this, this);
            // Called before the charge check, so tasks with no next run time are disabled even
            // when the run is then refused.
            RenameJob job = runner.nextTask();
            if (!isAllowedToRun(OrganiseService.this)) {
                onPauseRequested(getString(R.string.waitingCharge), true);
                return;
            }

            if (job != null) {
                runner.execute(job);
            } else {
                onPauseRequested(getString(R.string.noEnabledTasks), true);
            }
        }
    };


    /**
     * Cancels the pending alarm and every callback queued on pollHandler; the static fields
     * themselves stay set.
     */
    public static void cancelScheduled() {
        PendingIntent alarm = getAlarmIntent();
        if (alarm != null) {
            alarmManager.cancel(alarm);
        }
        if (pollHandler != null) {
            pollHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Stops any running instance, then starts again only if the checks in startIfAllowed pass.
     */
    public static void restart(Context context, Intent intent) {
        if (isServiceRunning(context)) {
            context.stopService(intent);
        }
        startIfAllowed(context, intent);
    }

    public static PendingIntent getAlarmIntent() {
        return alarmIntent;
    }

    public static Boolean isServiceRunning(Context context) {
        boolean isRunning = false;
        // Matches running services by this class's name; the limit Integer.MAX_VALUE asks for all
        // of them.
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (OrganiseService.class.getName().equals(service.service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }


    public static void startIfAllowed(Context context, Intent intent) {
        if (!isAllowedToRun(context)) {
            return;
        }

        // Opens the rule store only to check for enabled tasks; nothing is started when there are
        // none.
        RuleStore store = new RuleStore();
        store.setContext(context);
        store.open();
        // Also returns when an instance is already running, so this path does not trigger a second
        // onStartCommand.
        if (store.isEmpty() || !store.hasEnabledTasks() || isServiceRunning(context)) {
            return;
        }
        context.startService(intent);
    }

    public static void pauseService(Context context, Intent intent) {
        cancelScheduled();
        stopAndNotify(context, intent);
    }

    /**
     * Does nothing if the service is not running. The toast appears only when showMessage is not
     * false and the info preference, true when unset, is on. A message extra such as "Low Battery"
     * is shown as " (Low Battery)" inside the paused text.
     */
    public static void stopAndNotify(Context context, Intent intent) {
        if (!isServiceRunning(context)) {
            return;
        }
        context.stopService(intent);
        if (!intent.getBooleanExtra("showMessage", true)) {
            return;
        }
        String msg = "";
        if (intent.getExtras() != null) {
            msg = " (" + intent.getStringExtra("message") + ")";
        }
        if (PrefsHelper.getBooleanByRes(context, R.string.keyInfo, true)) {
            DialogUtils.showToast(context, context.getString(R.string.servicepaused, msg));
        }
    }

    @Override
    public void onPauseRequested(String message, Boolean showMessage) {
        DialogUtils.cancelAllNotifications(this);
        Intent stopIntent = new Intent(this, OrganiseService.class);
        stopIntent.putExtra("message", message);
        stopIntent.putExtra("showMessage", showMessage && showMessages);
        stopAndNotify(this, stopIntent);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        PowerManager powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
        if (powerManager != null) {
            // The one-hour timeout releases the lock on its own if no pause or destroy does first.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
            wakeLock.acquire(TimeUtils.MILLIS_PER_HOUR);
        }

        // Bound to the thread running onCreate, the main thread, so retries posted by
        // OrganiseRunner run there.
        pollHandler = new Handler();
    }

    @Override
    public void onDestroy() {
        // A stop from outside (pause receivers, restart) releases the lock onCreate took.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        DialogUtils.showNotificationByRes(OrganiseService.this, R.string.app_name, R.string.servicerunning, MainActivity.class);
        // A sticky restart by the system can deliver a null intent, in which case showMessages
        // keeps its previous value.
        if (intent != null) {

            showMessages = intent.getBooleanExtra("showMessage", true);
            if (showMessages && PrefsHelper.getBooleanByRes(this, R.string.keyInfo, true)) {
                DialogUtils.showToastByRes(this, R.string.servicestarted);
            }
        }
        // Runs synchronously on the main thread; the scan itself happens in the runner's
        // background task.
        organiseRunnable.run();
        return START_STICKY;
    }



}
