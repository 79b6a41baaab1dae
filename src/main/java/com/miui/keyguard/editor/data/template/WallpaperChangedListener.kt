/*
 * Makes a caller wait until the wallpaper service has reported enough callbacks after a wallpaper
 * change, or until five seconds pass. A caller gets an instance through register, which creates it
 * and subscribes it to the shared WallpaperController. The caller then makes the change and calls
 * waitWallpaperChanged, which waits and then unsubscribes the listener. Each reported callback
 * counts down one shared latch, so the wait ends after the expected number of callbacks of any
 * kind, not after specific ones.
 */
package com.miui.keyguard.editor.data.template

import android.app.WallpaperColors
import android.content.Context
import android.util.Log
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.miwallpaper.IMiuiWallpaperManagerCallback
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class WallpaperChangedListener private constructor(
    private val context: Context,
    private val magicType: Int,
    private val wallpaperType: String?
) : IMiuiWallpaperManagerCallback.Stub() {
    private val tag = "WallpaperChangedCallback"
    /**
     * False while no controller instance exists, so image wallpapers then wait for only two callbacks.
     */
    private val isNewWallpaper = WallpaperController.instance?.isWallpaperSupportWaitImage == true
    // Depth videos and new-style image wallpapers deliver one extra callback
    private val countDownLatch = CountDownLatch(when {
        // A depth video, or an image wallpaper when the controller supports waiting for images,
        // needs three countdowns; a plain image with no controller yet needs two.
        MagicType.isDepthVideo(magicType) || (isNewWallpaper && wallpaperType == "image") -> 3
        else -> 2
    }.also {
        Log.i(
            tag, "magicType =" + magicType
                    + ", wallpaperType =" + wallpaperType
                    + ", isNewWallpaper=" + isNewWallpaper
        )
    })

    override fun onWallpaperChanged(colors: WallpaperColors?, which: String?, type: Int) {
        Log.i(tag, "onWallpaperChanged")
        countDownLatch.countDown()
    }

    override fun onDrawFrameEnd() {
        Log.i(tag, "onDrawFrameEnd")
        countDownLatch.countDown()
    }

    fun waitWallpaperChanged(context: Context, isChangeWallpaper: Boolean = true) {
        if (isChangeWallpaper) {
            try {
                // The result of await is ignored, so a timeout or an interrupt goes on to
                // unregister just like a completed wait.
                countDownLatch.await(5, TimeUnit.SECONDS)
            } catch (e: InterruptedException) {
                Log.e(tag, "await lock wallpaper changed interrupted", e)
            }
        }
        WallpaperController.getInstance(context).unregisterWallpaperChangedListener(this)
    }

    override fun onPartColorComputeComplete(map: MutableMap<Any?, Any?>?, otherMap: MutableMap<Any?, Any?>?, flags: Int) {
        Log.i(tag, "onPartColorComputeComplete")
        countDownLatch.countDown()
    }

    /**
     * Only depth videos count this callback, which matches the extra countdown they expect.
     */
    override fun onWallpaperFirstFrameRendered(frame: Int) {
        if (MagicType.isDepthVideo(magicType)) {
            Log.i(tag, "onWallpaperFirstFrameRendered")
            countDownLatch.countDown()
        }
    }

    companion object {
        fun register(context: Context, magicType: Int, wallpaperType: String?): WallpaperChangedListener {
            return WallpaperChangedListener(context, magicType, wallpaperType).apply {
                WallpaperController.getInstance(context).registerWallpaperChangedListener(this, 2)
            }
        }
    }
}
