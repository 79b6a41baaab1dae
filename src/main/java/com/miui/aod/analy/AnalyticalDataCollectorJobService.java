/*
 * Schedules one persisted job that repeats daily and runs only while the device idles, and on each
 * run sends the display's setting states and events to AnalyticManager on the shared background
 * thread. `schedule` does nothing while the job is already pending, so it can be called on every
 * start. `onStartJob` returns true because the work goes on after it returns, and that work ends
 * the run itself with `jobFinished`.
 */
package com.miui.aod.analy;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import com.miui.aod.common.BackgroundThread;

/**
 * Once a day, while the phone idles, reports the display's settings (switch, show mode, style,
 * notification style) through AnalyticManager.
 */
public class AnalyticalDataCollectorJobService extends JobService {
    private static final String TAG = "AnalyticalDataCollector";
    /**
     * Checked with `getPendingJob` before scheduling, so it must stay the same across starts or a
     * second daily job would be added.
     */
    private static final int JOB_ID = 667;

    public static void schedule(Context context) {
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        if (jobScheduler == null || jobScheduler.getPendingJob(JOB_ID) != null) {
            return;
        }
        ComponentName component = new ComponentName(context.getPackageName(),
                AnalyticalDataCollectorJobService.class.getName());
        try {
            // The period is 24 × 60 × 60 × 1000 = 86,400,000 ms; any scheduling error is only
            // logged.
            jobScheduler.schedule(new JobInfo.Builder(JOB_ID, component)
                    .setPersisted(true)
                    .setRequiresDeviceIdle(true)
                    .setPeriodic(24 * 60 * 60 * 1000L)
                    .build());
        } catch (RuntimeException e) {
            Log.e(TAG, "schedule failed", e);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        BackgroundThread.post(() -> {
            AnalyticManager manager = AnalyticManager.getInstance(getApplicationContext());
            manager.trackAodEnableState();
            manager.trackAodShowModeState();
            manager.trackAodStyleState();
            manager.trackNotificationStyleState();
            manager.trackAodEvent();
            // false asks for no retry; the next run comes from the period.
            jobFinished(params, false);
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false asks for no reschedule of a stopped run; the posted work is not cancelled here.
        return false;
    }
}
