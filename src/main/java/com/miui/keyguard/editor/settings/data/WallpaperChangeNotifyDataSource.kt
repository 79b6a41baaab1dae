/*
 * Turns wallpaper-change callbacks from the wallpaper manager into a cold Flow of string events.
 * Each collection registers its own listener for all wallpaper targets through WallpaperController
 * and unregisters it when collection ends. While CurrentTemplateDataSource.applyingMaml is true,
 * home-screen changes are dropped. Errors are logged by catch, which then ends the flow normally,
 * and the producer runs on the IO dispatcher.
 */
package com.miui.keyguard.editor.settings.data

import android.app.WallpaperColors
import android.content.Context
import android.util.Log

import com.miui.keyguard.editor.data.bean.WallpaperWhich
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.miwallpaper.IMiuiWallpaperManagerCallback
import com.miui.miwallpaper.MiuiWallpaperManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn

/**
 * [WallpaperChangeNotifyDataSource] used to listen wallpaper changed
 *
 * @constructor Wallpaper change notify data source
 */
class WallpaperChangeNotifyDataSource(
    private val context: Context
) {
    companion object {
        private const val TAG = "WallpaperChangeNotifyDataSource"
    }
    
    /**
     * Every event is the same constant string, so collectors learn only that a change happened,
     * not which wallpaper changed; trySend does not block the callback thread, and its result is
     * ignored.
     */
    fun getWallPaperChangedEventFlow(): Flow<String> = callbackFlow {
        val wallpaperChangedListener = object : IMiuiWallpaperManagerCallback.Stub() {
            override fun onWallpaperChanged(colors: WallpaperColors?, name: String?, which: Int) {
                Log.i(TAG, "onWallpaperChanged which=$which applyingMaml=${CurrentTemplateDataSource.applyingMaml}")
                // 正在应用 MAML 时忽略桌面壁纸变化
                if (which == WallpaperWhich.HomeWhich.which && CurrentTemplateDataSource.applyingMaml) return
                trySend("wallpaperChanged")
            }

            // The remaining callbacks only log and emit nothing.
            override fun onPartColorComputeComplete(colorMap: Map<*, *>?, otherColorMap: Map<*, *>?, which: Int) {
                Log.i(TAG, "onPartColorComputeComplete")
            }

            override fun onWallpaperFirstFrameRendered(which: Int) {
                Log.i(TAG, "onWallpaperFirstFrameRendered")
            }

            override fun onDrawFrameEnd() {
                Log.i(TAG, "onDrawFrameEnd")
            }
        }
        WallpaperController.getInstance(context).registerWallpaperChangedListener(
            wallpaperChangedListener,
            MiuiWallpaperManager.MI_WALLPAPER_WHICH_ALL
        )
        // awaitClose keeps the producer alive until the collector cancels, then removes the
        // listener; callbackFlow requires this call.
        awaitClose {
            WallpaperController.getInstance(context).unregisterWallpaperChangedListener(
                wallpaperChangedListener
            )
        }
    }.catch { e ->
        Log.e(TAG, "getWallPaperChangedEventFlow: ", e)
    }.flowOn(Dispatchers.IO)
}
