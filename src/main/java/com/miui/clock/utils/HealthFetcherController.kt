/*
 * Runs a health data lookup off the main thread and delivers exactly one result per request to a
 * callback on the main looper. fetchHealthData cancels the previous future, starts a new one, and
 * arms a timer that forces completion with null. When the future completes, it posts either the
 * result or an empty HealthBean. A request id that rises across calls makes results from
 * superseded requests drop silently.
 */
package com.miui.clock.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.miui.clock.module.HealthBean
import com.miui.clock.task.Task
import java.lang.ref.WeakReference
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class HealthFetcherController {
    interface Callback {
        fun updateHealth(healthBean: HealthBean)
    }

    private var mCurrentTask: CompletableFuture<HealthBean?>? = null
    /**
     * Bumped on every fetch. A completion whose captured id differs from this value belongs to an
     * older request and is ignored.
     */
    private var mLatestRequestId = 0.0

    private val mExecutorService = Task.getPool()
    private val mMainThreadHandler = Handler(Looper.getMainLooper())
    private var timeout: Long = 10000
    private val TAG = "HealthFetcherController"

    fun fetchHealthData(context: Context, typeList: HashSet<Int>, callback: Callback) {
        mLatestRequestId++
        val requestId: Double = mLatestRequestId
        if(mCurrentTask != null) {
            mCurrentTask?.cancel(true)
        }
        mCurrentTask = CompletableFuture.supplyAsync<HealthBean?> {
            try {
                var healthBean: HealthBean? = null
                // Each type passes the previous bean back into getHealthBean, so results build on
                // each other. An empty typeList leaves null, which becomes a fresh HealthBean
                // below.
                for (element in typeList.toIntArray()) {
                    // for多次循环，返回上一次的值
                    healthBean = DataUtils.getHealthBean(WeakReference(context), element, healthBean)
                }
                healthBean ?: HealthBean()
            } catch (e: Exception) {
                e.printStackTrace()
                // A null result takes the failure branch in whenComplete, which posts an empty
                // HealthBean instead of nothing.
                null
            }
        }

        // Fires after timeout ms and forces completion with null if the lookup is still running.
        // For example, a lookup still busy at 10000 ms reports an empty bean.
        val t: ScheduledFuture<*> = mExecutorService.schedule({
            val task: CompletableFuture<*>? = mCurrentTask
            if (task != null) {
                if (!task.isDone) {
                    Log.w(TAG, "health fetcher is timeout")
                    task.complete(null)
                }
            }
        }, timeout, TimeUnit.MILLISECONDS)

        mCurrentTask?.whenComplete { healthBean: HealthBean?, throwable: Throwable? ->
            t.cancel(false)
            // Futures that a newer call superseded, including ones cancelled there, still reach
            // this handler and stop here.
            if (requestId != mLatestRequestId) {
                return@whenComplete
            }
            if (throwable == null && healthBean != null) {
                mMainThreadHandler.post { callback.updateHealth(healthBean) }
            } else {
                throwable?.printStackTrace()
                Log.w(TAG, "health fetcher is timeout or throwable")
                mMainThreadHandler.post { callback.updateHealth(HealthBean()) }
            }
        } ?: run {
            // whenComplete returns a non-null future, so this branch runs only when mCurrentTask
            // is null at this point.
            Log.w(TAG, "health fetcher mCurrentTask is null")
            mMainThreadHandler.post { callback.updateHealth(HealthBean()) }
        }
    }

    fun reset() {
        // Clearing the field lets the next fetch start without a cancel.
        mCurrentTask?.cancel(true)
        mCurrentTask = null
    }
}
