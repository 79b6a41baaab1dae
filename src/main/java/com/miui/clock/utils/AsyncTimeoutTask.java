package com.miui.clock.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.miui.clock.task.Task;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A background task that runs its work on the async pool with a timeout.
 * On timeout the work is cancelled, {@link #onTimeoutCallback()} is posted to the main thread
 * and the task itself is cancelled.
 *
 * @param <Params>   the type of the parameters sent to the task upon execution
 * @param <Progress> the type of the progress units published during the background computation
 * @param <Result>   the type of the result of the background computation
 */
public abstract class AsyncTimeoutTask<Params, Progress, Result>
        extends AsyncTask<Params, Progress, Result> {

    private static final String LOG_TAG = "AsyncTimeoutTask";

    /**
     * Milliseconds to wait for the pooled work. Zero or below runs the work directly on this
     * task's own thread, with no limit.
     */
    protected long timeout = 10000L;
    /**
     * Milliseconds after which checkCompleteTimeoutWarn logs a slow-run warning.
     */
    protected long WARN_TIMEOUT = 1500;

    protected boolean checkDoTaskTime = true;

    /**
     * Set at construction, so the first warning also counts time spent queued before
     * doInBackground started.
     */
    private long createTime = System.currentTimeMillis();

    /**
     * Warns when more than WARN_TIMEOUT has passed since construction (only if checkDoTaskTime) or
     * since the given time.
     */
    protected void checkCompleteTimeoutWarn(long complete) {
        long now = System.currentTimeMillis();
        if (checkDoTaskTime && now - createTime > WARN_TIMEOUT) { // timeout = create -> complete
            Log.w(LOG_TAG, " doInBackground create timeout : " + (now - createTime) + ", createTime: " + createTime);
        }
        if (now - complete > WARN_TIMEOUT) {
            Log.w(LOG_TAG, " doInBackground complete Delayed  timeout : " + (now - complete) + " startTime: " + complete);
        }
    }

    /**
     * Override this method to perform a computation on a background thread. The
     * specified parameters are the parameters passed to {@link #executeOnExecutor}
     * by the calling thread. This method can call {@link #publishProgress} to
     * publish updates on the UI thread.
     *
     * @param params The parameters of the task.
     * @return A result, defined by the subclass of this task.
     * @see #onPreExecute()
     * @see #onPostExecute
     * @see #publishProgress
     */
    @WorkerThread
    @Override
    protected Result doInBackground(Params... params) {
        long start = System.currentTimeMillis();
        if (timeout <= 0) { // => The timeout detection is turned off.
            Result value = doTimeoutTaskInBackground(params);
            checkCompleteTimeoutWarn(start);
            return value;
        }
        // The work runs on a separate pool so this thread can stop waiting after timeout. This
        // thread stays blocked while it waits.
        FutureTask<Result> asyncFutureTask = new FutureTask<>(() -> doTimeoutTaskInBackground(params));
        Task.getAsyncPool().execute(asyncFutureTask);
        try {
            Result value = asyncFutureTask.get(timeout, TimeUnit.MILLISECONDS);
            checkCompleteTimeoutWarn(start);
            // If the task was cancelled during the wait, the result is dropped.
            if (isCancelled()) {
                return null;
            }
            return value;
        } catch (TimeoutException te) {
            Log.w(LOG_TAG, this + " TimeoutException and cancel : " + isCancelled(), te);
            checkCompleteTimeoutWarn(start);
            // This interrupts the pool thread, but the work stops only if it responds to
            // interruption.
            asyncFutureTask.cancel(true); // for thread now
            if (isCancelled()) {
                // already cancelled, don't cancel or notify again
                return null;
            }
            // Posted before cancel(false), so the callback reaches the main thread even though
            // onPostExecute will not run.
            new Handler(Looper.getMainLooper()).post(this::onTimeoutCallback);
            cancel(false);
        } catch (InterruptedException | ExecutionException e) {
            // An interruption after cancellation is expected, so it is not logged.
            if (isCancelled()) {
                return null;
            }
            Log.e(LOG_TAG, this + "InterruptedException | ExecutionException", e);
        } catch (CancellationException ce) {
            Log.e(LOG_TAG, this + "CancellationException", ce);
        } catch (Exception e) {
            Log.e(LOG_TAG, this + "Exception", e);
        }
        // Every failure path ends here, so a null result cannot be told apart from a null returned
        // by the work.
        return null;
    }

    @UiThread
    protected void onTimeoutCallback() {
    }

    /**
     * The work that is run on the async pool with a timeout.
     *
     * @param params The parameters of the task.
     * @return A result, defined by the subclass of this task.
     * @see Task
     */
    @WorkerThread
    protected abstract Result doTimeoutTaskInBackground(Params... params);
}
