/*
 * Receives wallpaper service callbacks for a full AOD template view and, on the first wallpaper
 * change, runs the view's wallpaperChangedCallback and unregisters itself, so each registration
 * fires once. The view is held weakly so the listener does not keep it alive; the other callbacks
 * do nothing.
 */
package com.miui.aod.template

import android.app.WallpaperColors
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.miwallpaper.IMiuiWallpaperManagerCallback
import java.lang.ref.WeakReference

class MiuiWallpaperManagerListener(templateView: FullAodTemplateView) : IMiuiWallpaperManagerCallback.Stub() {
    private var templateViewRef: WeakReference<FullAodTemplateView>? = WeakReference(templateView)

    override fun onWallpaperChanged(wallpaperColors: WallpaperColors?, wallpaperId: String?, userId: Int) {
        templateViewRef?.get()?.let {
            it.wallpaperChangedCallback?.invoke()
            WallpaperController.getInstance(it.context).unregisterWallpaperChangedListener(this)
        }
    }

    override fun onPartColorComputeComplete(colorMap: MutableMap<Any?, Any?>?, templateColorMap: MutableMap<Any?, Any?>?, userId: Int) {}

    override fun onWallpaperFirstFrameRendered(userID: Int) {}

    override fun onDrawFrameEnd() {}
}
