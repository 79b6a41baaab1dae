/*
 * Periodic background job that deletes theme resources no longer referenced. A persisted job with
 * id 666 runs only while the device is idle and charging; onStartJob hands the work to a lazily
 * created background HandlerThread, and ClearTask always calls jobFinished. The task reserves
 * directory names from the theme database and from a temporary current theme, lets ThemeUtils
 * clear the rest, deletes unreserved entries under the theme root, then prunes files older than a
 * day from the image-share album.
 */
package com.miui.aod.theme;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.ArraySet;
import android.util.Log;

import com.miui.aod.AODApplication;
import com.miui.aod.AODStyleController;
import com.miui.aod.category.ImageSelectorCategoryInfo;
import com.miui.aod.db.ThemeEntity;
import com.miui.aod.db.ThemeProviderHelper;
import com.miui.aod.theme.beans.ThemeBean;
import com.miui.aod.theme.utils.ThemeUtils;
import com.miui.aod.util.FileUtils;

import java.io.File;
import java.util.List;

public class ThemeResourceClearJobService extends JobService {

    private static final String TAG = "ThemeResourceClearJobSe";
    private static Handler sHandler;

    /**
     * Created once under the class lock and shared across runs, so ClearTask instances execute one
     * after another on the same thread.
     */
    private static Handler getHandler() {
        synchronized (ThemeResourceClearJobService.class) {
            if (sHandler == null) {
                HandlerThread handlerThread = new HandlerThread("ThemeResourceClear",
                        Process.THREAD_PRIORITY_BACKGROUND);
                handlerThread.start();
                sHandler = new Handler(handlerThread.getLooper());
            }
            return sHandler;
        }
    }

    public static void schedule(Context context) {
        Log.i(TAG, "schedule: ");
        // Checking pending jobs first stops repeated calls from replacing an already scheduled job
        // with the same id.
        if (isScheduled(context)) {
            return;
        }

        try {
            JobScheduler jobScheduler = (JobScheduler) context
                    .getSystemService(Context.JOB_SCHEDULER_SERVICE);

            if (jobScheduler == null) {
                return;
            }
            ComponentName componentName = new ComponentName(context.getPackageName(),
                    ThemeResourceClearJobService.class.getName());
            // Period is 10 × 60 × 60 × 1000 = 36,000,000 ms, i.e. 10 hours; any failure while
            // scheduling is only logged.
            jobScheduler.schedule(
                    new JobInfo.Builder(666, componentName)
                            .setPersisted(true)
                            .setRequiresDeviceIdle(true)
                            .setRequiresCharging(true)
                            .setPeriodic(10 * 60 * 60 * 1000)
                            .build()
            );
        } catch (Exception e) {
            Log.e(TAG, "scheduleNotifications failure");
        }
    }

    /**
     * Matches on the literal id 666 used in schedule, so the two must change together.
     */
    private static boolean isScheduled(Context context) {
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        if (jobScheduler == null) {
            return false;
        }
        List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
        for (JobInfo job : jobs) {
            if (job.getId() == 666) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Resolves storage through the device-protected context, which is available before the
        // user first unlocks.
        super.attachBaseContext(base.createDeviceProtectedStorageContext());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        getHandler().post(new ClearTask(params));
        // true tells JobScheduler the work continues on another thread until ClearTask calls
        // jobFinished.
        return true;
    }


    @Override
    public boolean onStopJob(JobParameters params) {
        // false means an interrupted run is not rescheduled; the next periodic run covers it.
        return false;
    }

    private class ClearTask implements Runnable {

        private final JobParameters mParameters;

        ClearTask(JobParameters parameters) {
            mParameters = parameters;
        }

        @Override
        public void run() {
            try {
                Log.i(TAG, "ThemeResourceClearJob started");
                List<ThemeEntity> themes = ThemeProviderHelper.getInstance(
                        AODApplication.sInstance).getAllThemes();
                // Returning here still passes through finally, so the job is released.
                if (themes == null) {
                    return;
                }
                ArraySet<String> themeDirs = new ArraySet<>();
                //step1 find from db
                for (ThemeEntity theme : themes) {
                    themeDirs.add(theme.getThemeDirName());
                }
                //step for lock screen theme
                ThemeBean themeBean = AODStyleController.getStyleInfo(AODApplication.sInstance).getThemeBean();
                // A temporary current theme's directory is reserved too, so its resources survive
                // while it is shown.
                if (themeBean != null && themeBean.mTemporaryTheme == 1) {
                    themeDirs.add(themeBean.mThemeDirName);
                }
                //step2
                ThemeUtils.clearThemeResource(AODApplication.sInstance, themeDirs);
                //step3
                File rootDir = new File(ThemeUtils.getRootDir(AODApplication.sInstance));
                Log.i(TAG,
                        "ClearJob: count to reserve : " + themeDirs.size() + " rootDir: "
                                + rootDir.getName());
                if (rootDir.exists()) {
                    File[] childDirs = rootDir.listFiles();
                    if (childDirs != null) {
                        for (File dir : childDirs) {
                            // Anything under the root whose name is not in the reserved set is
                            // deleted.
                            if (!themeDirs.contains(dir.getName())) {
                                dir.delete();
                            }
                        }
                    }
                }
                //step4 clear image share file
                clearImageShareFile();
            } catch (Exception e) {
                Log.e(TAG, "run: " + e.getMessage());
            } finally {
                // false requests no retry, even after an exception.
                jobFinished(mParameters, false);
            }
        }
    }

    public static void clearImageShareFile() {
        File imageShareFile = new File(ImageSelectorCategoryInfo.ALBUM_PATH);
        if (!imageShareFile.exists()) {
            return;
        }
        if (imageShareFile.isDirectory()) {
            long currentTime = System.currentTimeMillis();
            File[] childFiles = imageShareFile.listFiles();
            if (childFiles != null && childFiles.length != 0) {
                for (File child : childFiles) {
                    final long modified = child.lastModified();
                    // 86,400,000 ms is 24 hours: a file last modified 25 hours ago is removed with
                    // FileUtils.deleteFileAll, one modified 23 hours ago is kept.
                    if (currentTime - modified > 86400000L) {
                        Log.i(TAG,
                                "clearImageShareFile: elapse " + (currentTime - modified) + " "
                                        + child.getName());
                        FileUtils.deleteFileAll(child);
                    }
                }
            } else {
                // An album directory with no children, or one that cannot be listed, is itself
                // deleted.
                imageShareFile.delete();
            }
        }
    }
}
