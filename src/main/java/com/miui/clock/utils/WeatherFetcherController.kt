/*
 * Fetches a WeatherBean on a background future and posts it to the caller on the main looper,
 * using the same supersede-and-timeout scheme as the health fetcher. Each call cancels the prior
 * future and tags itself with a rising request id, and a scheduled check forces a null result once
 * the timeout passes. A failure, a timeout or a missing task each deliver null to the callback.
 * The companion helper builds a per-user context for SystemUI or AOD callers.
 */
package com.miui.clock.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.UserHandle
import android.util.Log
import com.miui.clock.module.WeatherBean
import com.miui.clock.task.Task
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class WeatherFetcherController {
    interface Callback {
        fun updateWeatherInfo(weatherBean: WeatherBean?)
    }

    private var mCurrentTask: CompletableFuture<WeatherBean?>? = null
    /**
     * Compared against the id each completion captured, so only the newest request reaches the
     * callback.
     */
    private var mLatestRequestId = 0.0

    private val mExecutorService = Task.getPool()
    private val mMainThreadHandler = Handler(Looper.getMainLooper())
    private var timeout: Long = 10000
    private val TAG = "WeatherFetcherControlle"

    fun fetchWeatherData(context: Context, enableSwipeUp: Boolean, callback: Callback) {
        mLatestRequestId++
        val requestId: Double = mLatestRequestId
        if (mCurrentTask != null) {
            mCurrentTask?.cancel(true)
        }
        mCurrentTask = CompletableFuture.supplyAsync<WeatherBean?> {
            try {
                // enableSwipeUp selects which of two string arguments is passed. The exception
                // path returns null, which the handler treats the same as a timeout.
                DataUtils.getWeatherBean(
                    WeakReference(context),
                    if (enableSwipeUp) "2" else "1"
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        // complete(null) only takes effect on an unfinished future. A fetch result that arrives
        // after that is discarded, and the handler sees null.
        val t: ScheduledFuture<*> = mExecutorService.schedule({
            val task: CompletableFuture<*>? = mCurrentTask
            if (task != null) {
                if (!task.isDone) {
                    Log.w(TAG, "weather fetcher is timeout")
                    task.complete(null)
                }
            }
        }, timeout, TimeUnit.MILLISECONDS)

        mCurrentTask?.whenComplete { weatherBean: WeatherBean?, throwable: Throwable? ->
            t.cancel(false)
            // Results of requests that a later call superseded end here without touching the
            // callback.
            if (requestId != mLatestRequestId) {
                return@whenComplete
            }
            if (throwable == null && weatherBean != null) {
                mMainThreadHandler.post { callback.updateWeatherInfo(weatherBean) }
            } else {
                throwable?.printStackTrace()
                Log.w(TAG, "weather fetcher is timeout or throwable")
                // The caller receives null here, not an empty bean, so the callback must handle
                // null.
                mMainThreadHandler.post { callback.updateWeatherInfo(null) }
            }
        } ?: run {
            Log.w(TAG, "weather fetcher mCurrentTask is null")
            mMainThreadHandler.post { callback.updateWeatherInfo(null) }
        }
    }

    fun reset() {
        // Cancels any running fetch and clears the field, so the next fetch skips the cancel step.
        mCurrentTask?.cancel(true)
        mCurrentTask = null
    }

    companion object {
        /**
         * Returns the given context unchanged for user 0, for packages other than the two listed,
         * or when reflection fails. Otherwise it returns a context bound to that user.
         */
        fun getSpecialContext(context: Context, user: Int): Context {
            // Inside SystemUI or AOD, creates a context for the given user via reflection
            if (user == 0) return context
            val packageName = context.packageName
            if ("com.android.systemui" != packageName && "com.miui.aod" != packageName) return context
            var mContext = context
            try {
                // Looks up createContextAsUser with a UserHandle and an int flags argument. The
                // UserHandle itself is built through its int constructor.
                val createContextAsUserHandle: Method = Context::class.java.getMethod(
                    "createContextAsUser",
                    UserHandle::class.java,
                    Int::class.javaPrimitiveType
                )
                val userHandle: UserHandle =
                    UserHandle::class.java.getConstructor(Int::class.javaPrimitiveType)
                        .newInstance(user)
                // Any reflection failure is logged, and mContext stays as the caller's context.
                mContext = createContextAsUserHandle.invoke(context, userHandle, 1) as Context
            } catch (e: Exception) {
                Log.e("EasternArtB", "get special context fail", e)
            }
            return mContext
        }
    }
}
