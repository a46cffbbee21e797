/*
 * Runs one due rename job off the main thread, then decides whether the service keeps going or
 * pauses. onPreExecute builds a shared static thread pool that runOnExecutor submits to. organise
 * marks the job as running in the interval table, scans it, drains and discards the pool, then
 * records the finish minute. handleResult picks the soonest enabled job and does one of two
 * things: for intervals under a minute it reposts the service's retry runnable on its handler,
 * keeping the service alive; otherwise it sets an alarm to AlarmReceiver and asks the
 * PauseListener to stop. It writes OrganiseService's static alarm fields, which the service reads
 * when cancelling.
 */
package com.ralvoto.autofileorganise.organising;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.ralvoto.autofileorganise.PrefsHelper;
import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.TimeUtils;
import com.ralvoto.autofileorganise.model.RenameJob;
import com.ralvoto.autofileorganise.database.RuleStore;
import com.ralvoto.autofileorganise.database.table.IntervalTable;
import com.ralvoto.autofileorganise.receivers.AlarmReceiver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OrganiseRunner extends AsyncTask<RenameJob, Void, Void> {
    /**
     * Shared by every instance and by runOnExecutor; created in onPreExecute and set back to null
     * once organise has drained it, so runnables submitted outside that window are dropped.
     */
    private static ExecutorService executor;
    private WeakReference<Context> contextRef;
    private FirebaseAnalytics analytics;
    private PauseListener listener;
    private RuleStore ruleStore;
    private Runnable retryRunnable;

    /**
     * The context must implement PauseListener, or the cast throws ClassCastException; only a weak
     * reference to it is kept. retryRunnable is what handleResult reposts when the next job's
     * interval is under a minute.
     */
    OrganiseRunner(Context context, Runnable retryRunnable) {
        contextRef = new WeakReference<Context>(context);
        listener = (PauseListener) context;
        this.retryRunnable = retryRunnable;
    }

    /**
     * Silently does nothing when no pool exists, which is the case before onPreExecute and after
     * organise has shut the pool down.
     */
    public static void runOnExecutor(Runnable jobRunnable) {
        if (executor != null) {
            executor.execute(jobRunnable);
        }
    }

    /**
     * Created on first use; collection follows the analytics preference, which counts as on when
     * unset.
     */
    private FirebaseAnalytics getAnalytics() {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(contextRef.get());
            Boolean analyticsOn = PrefsHelper.getBooleanDefaultTrueByRes(contextRef.get(), R.string.keyAnalytics);
            analytics.setAnalyticsCollectionEnabled(analyticsOn);
        }
        return analytics;
    }

    /**
     * Opened lazily and then reused by organise, handleResult and nextTask on this instance.
     */
    public RuleStore getRuleStore() {
        if (ruleStore == null) {
            ruleStore = new RuleStore();
            ruleStore.setContext(contextRef.get());
            ruleStore.open();
        }
        return ruleStore;
    }

    protected Void organise(RenameJob... jobs) {
        RenameJob job = jobs[0];

        try {
            // only organise once the job is due
            if (job.getSchedule().getTimeUntilNext() < 0) {
                IntervalTable intervalTable = getRuleStore().getIntervalTable();
                intervalTable.setTaskId(job.getId());
                // Long.MAX_VALUE acts as a running marker while the scan and its pooled work are
                // in progress; both exits below replace it with the current minute.
                intervalTable.updateLastRunTime(Long.MAX_VALUE);
                getAnalytics().logEvent("service_running_organising", new Bundle());
                job.scan(contextRef.get().getApplicationContext());
                if (executor != null) {
                    // shutdown lets already queued runnables finish but refuses new ones; the loop
                    // below then polls every five seconds with no upper bound on the total wait.
                    executor.shutdown();
                    // wait until every queued job has finished
                    while (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                    }
                    // Cleared so runOnExecutor drops later submissions until the next onPreExecute
                    // builds a new pool.
                    executor = null;
                }
                // Stores the current minute, so the schedule is measured from when the job ended,
                // to the minute.
                intervalTable.updateLastRunTime(TimeUtils.currentMinuteMillis());
            }
        } catch (Exception ex) {
            // On failure the last-run time is still set to the current minute, so the job does not
            // keep the running marker.
            FirebaseCrash.report(ex);
            IntervalTable intervalTable = getRuleStore().getIntervalTable();
            intervalTable.setTaskId(job.getId());
            intervalTable.updateLastRunTime(TimeUtils.currentMinuteMillis());
        }
        return null;
    }

    /**
     * Runs on the main thread after organise has returned.
     */
    protected void handleResult(Void result) {
        super.onPostExecute(result);
        RenameJob nextJob = nextTask();
        Boolean showMessages = true;
        String mainMessage;
        if (nextJob == null) {
            mainMessage = contextRef.get().getString(R.string.noEnabledTasks);
        } else {
            // schedule the next job
            Long delayMillis = nextJob.getSchedule().getInterval();
            getAnalytics().logEvent("service_pausing", new Bundle());
            // The job's full interval, not its remaining time, picks the path. Below one minute
            // the service stays running and retries through its handler, returning before
            // onPauseRequested, and any earlier alarm is cancelled and cleared.
            if (delayMillis < TimeUtils.MILLIS_PER_MINUTE) {
                OrganiseService.pollHandler.postDelayed(retryRunnable, delayMillis);
                PendingIntent alarm = OrganiseService.getAlarmIntent();
                if (alarm != null) {
                    OrganiseService.alarmManager.cancel(alarm);
                }
                OrganiseService.alarmIntent = null;
                OrganiseService.alarmManager = null;
                return;
            }

            OrganiseService.alarmManager = (AlarmManager) contextRef.get().getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(contextRef.get(), AlarmReceiver.class);
            // Only reached with an interval of at least one minute, so the false branch means
            // exactly one minute. For example, 60000 ms gives an alarm whose start shows no
            // message and sets showMessages false below, while 120000 ms shows both.
            if (delayMillis > TimeUtils.MILLIS_PER_MINUTE) {
                intent.putExtra("showMessage", true);
            } else {
                intent.putExtra("showMessage", false);
            }
            // Request code 0, so each call reuses the same broadcast; the update flag gives it the new
            // showMessage extra.
            OrganiseService.alarmIntent = PendingIntent.getBroadcast(contextRef.get(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // setWindow exists only from KitKat; older releases fall back to a plain set at the
            // same time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // allow delivery within a buffer window
                OrganiseService.alarmManager.setWindow(AlarmManager.RTC, nextJob.getSchedule().getNextRunTime(), TimeUtils.MILLIS_PER_MINUTE, OrganiseService.alarmIntent);
            } else {
                OrganiseService.alarmManager.set(AlarmManager.RTC, nextJob.getSchedule().getNextRunTime(), OrganiseService.alarmIntent);
            }
            mainMessage = contextRef.get().getString(R.string.servicePausedForPower);
            showMessages = delayMillis > TimeUtils.MILLIS_PER_MINUTE;
        }

        // Stops the service through the listener, passing the message and whether it may be shown.
        listener.onPauseRequested(mainMessage, showMessages);
    }

    /**
     * Disables and saves any enabled task with no next run time, then returns the soonest of the
     * rest, or null if none remain.
     */
    RenameJob nextTask() {
        ArrayList<RenameJob> jobs = new ArrayList<>();
        for (RenameJob job : getRuleStore().loadEnabledTasks()) {
            if (job.getSchedule().getNextRunTime() == null) {
                job.setEnabled(false);
                getRuleStore().updateEnabled(job);
            } else {
                jobs.add(job);
            }
        }
        if (jobs.isEmpty()) {
            return null;
        }
        // Ascending by next run time, so index 0 is the soonest; the sort is stable, so equal
        // times keep the order loadEnabledTasks returned.
        Collections.sort(jobs, new Comparator<RenameJob>() {
            public int compare(RenameJob j1, RenameJob j2) {
                return j1.getSchedule().getNextRunTime().compareTo(j2.getSchedule().getNextRunTime());
            }
        });
        return jobs.get(0);
    }

    @Override
    protected Void doInBackground(RenameJob... renameJobs) {
        return organise(renameJobs);
    }

    @Override
    protected void onPostExecute(Void result) {
        handleResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        getAnalytics().logEvent("service_start", new Bundle());
        Integer cores = Runtime.getRuntime().availableProcessors();
        // Core size equals the processor count. With an unbounded queue, runnables wait in the
        // queue once every core thread is busy, and any idle threads above core size time out
        // after one second.
        executor = new ThreadPoolExecutor(
                cores, cores * 2,
                1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Implemented by the context given to the constructor; handleResult calls it to stop the
     * service with a message and a flag for whether to show it.
     */
    public interface PauseListener {
        void onPauseRequested(String message, Boolean showMessages);

    }
}
