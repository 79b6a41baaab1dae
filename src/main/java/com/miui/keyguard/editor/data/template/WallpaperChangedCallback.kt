/*
 * Listens for wallpaper changes from the wallpaper service and marks the template API's locally
 * darkened wallpaper as invalid when a lock wallpaper changes. Registration happens in the
 * constructor for all wallpaper targets, so creating an instance is enough to start receiving
 * callbacks. The other callbacks do nothing.
 */
package com.miui.keyguard.editor.data.template

import android.app.WallpaperColors
import android.app.WallpaperManager
import android.util.Log

import com.miui.keyguard.editor.data.bean.WallpaperWhich
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.miwallpaper.IMiuiWallpaperManagerCallback

class WallpaperChangedCallback(private val templateApi: TemplateApiImpl) :
    IMiuiWallpaperManagerCallback.Stub() {

    init {
        WallpaperController.getInstance(templateApi.context).registerWallpaperChangedListener(
            this@WallpaperChangedCallback, WallpaperWhich.AllWhich.which
        )
    }

    override fun onWallpaperChanged(colors: WallpaperColors?, type: String?, which: Int) {

        val foldSmallScreen = DeviceUtil.isFold() && !DeviceUtil.isLargeDisplay(templateApi.context)

        Log.i("Keyguard-Editor-TemplateApiImpl", "receive wallpaper changed from miWallpaper: type $type which $which foldSmall $foldSmallScreen")

        // The small-lock target counts only on a foldable device that is not on a large display;
        // elsewhere only FLAG_LOCK clears the flag. Nothing here sets it back to true.
        if (which == WallpaperManager.FLAG_LOCK || (which == WallpaperWhich.SmallLock.which && foldSmallScreen)) {
            templateApi.localDarkenWallpaperValid = false
        }
    }

    override fun onWallpaperFirstFrameRendered(which: Int) {}
    override fun onPartColorComputeComplete(
        colorMap: Map<*, *>?, rectMap: Map<*, *>?, which: Int
    ) {
    }

    override fun onDrawFrameEnd() {
    }
}
