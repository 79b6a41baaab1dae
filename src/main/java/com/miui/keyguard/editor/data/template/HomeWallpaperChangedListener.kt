/*
 * Lets a caller block, up to a timeout, until the home wallpaper reports a change. registerHome
 * builds a listener and registers it with WallpaperController; onWallpaperChanged releases a
 * one-shot latch, and waitWallpaperChanged waits on it and then unregisters the listener. The
 * other callbacks only log. Registering before applying a wallpaper and waiting afterward means a
 * change that fires in between is not missed.
 */
package com.miui.keyguard.editor.data.template

import android.annotation.SuppressLint
import android.app.WallpaperColors
import android.content.Context
import android.util.Log
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.miwallpaper.IMiuiWallpaperManagerCallback
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@SuppressLint("LongLogTag")
class HomeWallpaperChangedListener private constructor(
    private val context: Context,
) : IMiuiWallpaperManagerCallback.Stub() {

    /**
     * A count of one means the first change releases any waiter, even one that only starts waiting
     * later; further changes do nothing.
     */
    private val countDownLatch: CountDownLatch = CountDownLatch(1)

    override fun onWallpaperChanged(wallpaperColors: WallpaperColors?, extra: String?, which: Int) {
        countDownLatch.countDown()
        Log.i(TAG, "onWallpaperChanged home")
    }

    override fun onPartColorComputeComplete(
        maskColorMap: MutableMap<Any?, Any?>?,
        backupColorMap: MutableMap<Any?, Any?>?,
        computeStart: Int,
    ) {
        Log.i(TAG, "onPartColorComputeComplete home")
    }

    override fun onWallpaperFirstFrameRendered(flag: Int) {
        Log.i(TAG, "onWallpaperFirstFrameRendered home")
    }

    override fun onDrawFrameEnd() {
        Log.i(TAG, "onDrawFrameEnd home")
    }

    /**
     * Waits at most TIMEOUT (5) seconds, and timing out is silent. Unregistration runs on every
     * path, including when shouldWait is false.
     */
    fun waitWallpaperChanged(context: Context, shouldWait: Boolean) {
        if (shouldWait) {
            try {
                countDownLatch.await(TIMEOUT, TimeUnit.SECONDS)
            } catch (e: InterruptedException) {
                Log.e(TAG, "await home wallpaper changed interrupted", e)
            }
        }
        WallpaperController.getInstance(context).unregisterWallpaperChangedListener(this)
    }

    companion object {
        private const val TAG = "HomeWallpaperChangedListener"
        private const val TIMEOUT: Long = 5

        fun registerHome(context: Context): HomeWallpaperChangedListener {
            val listener = HomeWallpaperChangedListener(context)
            val wallpaperController = WallpaperController.getInstance(context)
            wallpaperController.registerWallpaperChangedListener(
                listener,
                1
            )
            return listener
        }
    }
}
