/*
 * Keeps the user's step goal, read from the health content provider, as one process-wide LiveData.
 * Both activation and a content observer on the goal path call freshData. When the build supports
 * the step component, freshData runs a GoalDataFetcher on the executor. Its GoalBean is posted
 * under the key "GoalLiveData" and set as the value on the main thread. registerObserver must be
 * called before provider changes are seen.
 */
package com.miui.aod.other.step;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;

import com.miui.aod.AODApplication;
import com.miui.aod.common.BackgroundThread;
import com.miui.aod.other.ComponentLiveData;

public class GoalLiveData extends ComponentLiveData<GoalLiveData.GoalBean> {
    private static volatile GoalLiveData sInstance;

    /**
     * The handler is on the main looper, so onChange, and with it the freshData throttle, runs on
     * the main thread.
     */
    private final ContentObserver mContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.i("GoalLiveData", "onChange: ");
            freshData();
        }
    };

    public static GoalLiveData getInstance() {
        if (sInstance == null) {
            synchronized (GoalLiveData.class) {
                if (sInstance == null) {
                    sInstance = new GoalLiveData();
                }
            }
        }
        return sInstance;
    }

    private GoalLiveData() {
    }

    @Override
    protected DataFetcher createDataFetcherTask() {
        return new GoalLiveData.GoalDataFetcher(getDataKey());
    }

    @Override
    protected String getDataKey() {
        return "GoalLiveData";
    }

    public void registerObserver() {
        if (!StepUtils.supportStepComponent()) {
            return;
        }

        // Registration is posted to a background thread, and the onChange call below fetches at
        // once instead of waiting for the first provider change; a call within 2 s of another
        // fetch is dropped by the throttle.
        BackgroundThread.post(() -> StepUtils.registerContentObserver(AODApplication.sInstance, mContentObserver, "/widget/steps/goal"));
        mContentObserver.onChange(false);
    }

    /**
     * Called from the superclass constructor, so it uses only the static build check.
     */
    @Override
    protected boolean needEventBus() {
        return StepUtils.supportStepComponent();
    }

    /**
     * The gate means builds without step support never start a fetch.
     */
    @Override
    public void freshData() {
        if (!StepUtils.supportStepComponent()) {
            return;
        }

        super.freshData();
    }

    private static class GoalDataFetcher extends DataFetcher<GoalBean> {

        private final String mKey;

        /**
         * The key comes from getDataKey, so the posted wrapper matches this LiveData's filter.
         */
        GoalDataFetcher(String key) {
            mKey = key;
        }

        @Override
        protected GoalBean getData() {
            return StepUtils.queryStepGoal(AODApplication.sInstance);
        }

        @Override
        protected String getKey() {
            return mKey;
        }
    }

    public static final class GoalBean {
        final int goal;

        GoalBean(int goal) {
            this.goal = goal;
        }

        /**
         * Equality looks only at goal, so fetching the same goal again does not re-notify
         * observers.
         */
        @Override
        public boolean equals(@Nullable Object obj) {
            return obj instanceof GoalBean && goal == ((GoalBean) obj).goal;
        }

        /**
         * Reads only the first row; "8000" gives GoalBean(8000), while a missing column, null or
         * non-numeric text gives null, since parseInt throws NumberFormatException for null too.
         */
        static GoalBean createGoalBean(Cursor cursor) {
            cursor.moveToFirst();
            String goalStr;
            int goal;
            int columnIndex = cursor.getColumnIndex("goal");
            if (columnIndex >= 0) {
                goalStr = cursor.getString(columnIndex);
                try {
                    goal = Integer.parseInt(goalStr);
                    return new GoalBean(goal);
                } catch (NumberFormatException e) {
                    Log.e("GoalLiveData", "error...", e);
                }
            }
            return null;
        }
    }
}
