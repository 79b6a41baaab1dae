/*
 * A LiveData base class whose value is loaded off the main thread and returned through the default
 * EventBus. freshData passes the DataFetcher from createDataFetcherTask to the shared executor.
 * The fetcher's run posts a DataWrapper tagged with its key. Every registered instance receives
 * that wrapper on the main thread and keeps it only when the key matches its own getDataKey.
 * Gaining an active observer triggers one fetch, losing the last one stops polling, and
 * startPolling repeats freshData on a Timer thread until stopPolling.
 */
package com.miui.aod.other;

import android.util.Log;

import androidx.lifecycle.LiveData;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class ComponentLiveData<T> extends LiveData<T> {
    private Timer mTimer;
    private TimerTask mPollingTask;
    private volatile boolean mValueSet = false;
    private boolean mPolling;
    /**
     * Wall-clock milliseconds of the last fetch that passed the throttle; it starts at 0, so the
     * first call normally passes.
     */
    private long mLastFreshData;

    /**
     * Registration happens inside this constructor, so a subclass's needEventBus runs before that
     * subclass's field initializers and must not depend on instance fields.
     */
    protected ComponentLiveData() {
        if (needEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Every registered instance gets every DataWrapper posted, so the key test below is what keeps
     * one subclass from taking another's data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onComponentDataEvent(DataWrapper<T> wrapper) {
        String dataKey = getDataKey();
        if (dataKey != null && dataKey.equals(wrapper.key)) {
            T data = getValue();
            // A null payload is always applied, while a payload equal to the current value is
            // skipped so observers are not notified again for unchanged data.
            if (wrapper.data == null || !wrapper.data.equals(data)) {
                setValue((T) wrapper.data);
            }
        }
    }


    /**
     * Takes an untyped payload so the wrapper's data can be passed straight in; LiveData.setValue
     * itself must run on the main thread, which the MAIN subscription ensures.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void setValue(Object value) {
        super.setValue((T) value);
        mValueSet = true;
    }


    @Override
    protected void onActive() {
        super.onActive();
        freshData();
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        stopPolling();
    }


    /**
     * Throttle example: last accepted at 10,000 ms and called again at 11,500 ms gives 1,500 <
     * 2,000, so the call is dropped; Math.abs also drops calls if the clock moved backwards by
     * under 2 s.
     */
    public void freshData() {
        if (Math.abs(System.currentTimeMillis() - mLastFreshData) < 2000) {
            Log.i("ComponentLiveData", "freshData too frequently");
            return;
        }
        mLastFreshData = System.currentTimeMillis();
        // The fetcher runs on an executor thread, and its result comes back only as an EventBus
        // event, not as a return value.
        DataFetchExecutor.getInstance().executeTask(createDataFetcherTask());
    }

    /**
     * Synchronized with stopPolling so the flag, timer and task change together; while polling,
     * further calls return early and their interval is ignored.
     */
    public synchronized void startPolling(String threadName, long interval) {
        if (mPolling) {
            return;
        }

        if (mTimer == null) {
            mTimer = new Timer(threadName);
        }
        if (mPollingTask == null) {
            mPollingTask = new TimerTask() {
                @Override
                public void run() {
                    freshData();
                }
            };
        }
        // The first fetch happens one interval after scheduling, not immediately.
        mTimer.schedule(mPollingTask, interval, interval);
        mPolling = true;
    }

    public synchronized void stopPolling() {
        mPolling = false;
        if (mPollingTask != null) {
            // A cancelled TimerTask or Timer cannot be scheduled again, so both are cleared to
            // make the next startPolling create new ones.
            mPollingTask.cancel();
            mPollingTask = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    protected boolean needEventBus() {
        return true;
    }

    protected abstract DataFetcher createDataFetcherTask();

    /**
     * Must equal the key the fetcher posts under; a null key means this instance never accepts any
     * event.
     */
    protected abstract String getDataKey();


    public static abstract class DataFetcher<T> implements java.lang.Runnable {

        protected DataFetcher() {
        }

        @Override
        public void run() {
            // Runs on the executor thread and posts even when getData returns null, and the
            // receiver then sets a null value.
            EventBus.getDefault().post(new DataWrapper(getKey(), getData()));
        }

        protected abstract String getKey();

        protected abstract T getData();
    }

    /**
     * Immutable key and payload pair; the private constructor limits creation to code inside
     * ComponentLiveData, such as DataFetcher.run.
     */
    public static class DataWrapper<T> {
        public final String key;
        public final T data;

        private DataWrapper(String key, T data) {
            this.key = key;
            this.data = data;
        }
    }
}
