/*
 * Keeps the current step summary from the health content provider as one process-wide LiveData.
 * Activation, a content observer on the simple steps path and optional Timer polling all call
 * freshData. When the build supports the step component, freshData runs a StepDataFetcher on the
 * executor. Its StepBean is posted under the key "StepLiveData" and applied on the main thread
 * only when it differs from the current value.
 */
package com.miui.aod.other.step;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.miui.aod.AODApplication;
import com.miui.aod.common.BackgroundThread;
import com.miui.aod.other.ComponentLiveData;

public class StepLiveData extends ComponentLiveData<StepBean> {
    private static volatile StepLiveData sInstance;
    /**
     * Main-looper handler, so provider change callbacks and their freshData calls run on the main
     * thread.
     */
    private final ContentObserver mContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.i("StepLiveData", "onChange: ");
            freshData();
        }
    };

    public static StepLiveData getInstance() {
        if (sInstance == null) {
            synchronized (StepLiveData.class) {
                if (sInstance == null) {
                    sInstance = new StepLiveData();
                }
            }
        }
        return sInstance;
    }

    private StepLiveData() {
    }

    @Override
    protected DataFetcher createDataFetcherTask() {
        return new StepDataFetcher(getDataKey());
    }


    @Override
    protected String getDataKey() {
        return "StepLiveData";
    }

    public void registerObserver() {
        if (!StepUtils.supportStepComponent()) {
            return;
        }

        BackgroundThread.post(() -> {
            // Unregistering first keeps repeated registerObserver calls from leaving the observer
            // registered twice; this happens on the background thread, in order with the
            // registration.
            AODApplication.sInstance.getContentResolver().unregisterContentObserver(mContentObserver);
            StepUtils.registerContentObserver(AODApplication.sInstance, mContentObserver, "/widget/steps/simple");
        });

        // Fetches at once instead of waiting for the first provider change.
        mContentObserver.onChange(false);

    }


    @Override
    protected boolean needEventBus() {
        return StepUtils.supportStepComponent();
    }

    /**
     * Adds the build gate in front of the base class's polling, so builds without step support
     * never create a Timer.
     */
    @Override
    public synchronized void startPolling(String threadName, long interval) {
        if (!StepUtils.supportStepComponent()) {
            return;
        }

        super.startPolling(threadName, interval);
    }

    @Override
    public void freshData() {
        if (!StepUtils.supportStepComponent()) {
            return;
        }

        super.freshData();
    }

    private static class StepDataFetcher extends DataFetcher<StepBean> {

        private final String mKey;

        /**
         * The key comes from getDataKey, so posted wrappers pass this LiveData's key filter.
         */
        StepDataFetcher(String key) {
            mKey = key;
        }

        @Override
        protected StepBean getData() {
            return StepUtils.queryStep(AODApplication.sInstance);
        }

        @Override
        protected String getKey() {
            return mKey;
        }
    }

    /**
     * Declares no members.
     */
    public interface IStepComponent {

    }
}
