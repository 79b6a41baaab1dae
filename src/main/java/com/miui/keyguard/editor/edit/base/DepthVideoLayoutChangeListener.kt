/*
 * Starts depth-video wallpaper playback once the anchor view has been laid out. On its first
 * layout change it unregisters itself, then posts work to the template view that reads the
 * background and foreground video surfaces. When both are present it starts playback through the
 * template's fast player manager; otherwise it only logs which layer was missing.
 */
package com.miui.keyguard.editor.edit.base

import com.miui.keyguard.editor.edit.wallpaper.IWallpaperLayer
import android.util.Log
import android.view.View

internal class DepthVideoLayoutChangeListener(
    private val anchorView: View,
    private val templateView: BaseTemplateView,
    private val depthVideoPath: String?,
    private val isStartPlayer: Boolean,
    private val tag: String,
    private val showForeground: Boolean
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        Log.d("Keyguard-Editor-BaseTemplateView", "startForcePlayerWithDepthVideo: $view layout change")
        // Removing itself first makes the listener one-shot, so later layouts of the anchor never
        // restart playback.
        anchorView.removeOnLayoutChangeListener(this)
        // Posting runs the surface lookup as a later message on the view's queue, after the
        // current layout dispatch has returned.
        templateView.post {
            val backgroundWallpaper = templateView.wallpaperLayer?.videoSurface
            // The background surface comes from the ordinary wallpaper layer, and the foreground
            // surface comes from the separate depth layer; both are required.
            if (backgroundWallpaper != null) {
                val foregroundWallpaper =
                    templateView.getDepthVideoForegroundLayer<IWallpaperLayer>()?.videoSurface
                if (foregroundWallpaper != null) {
                    // depthVideoPath must be non-null by now, because the !! inside this posted
                    // block throws otherwise.
                    templateView.fastPlayerManager.startDepthVideo(
                        templateView.context,
                        foregroundWallpaper,
                        backgroundWallpaper,
                        depthVideoPath!!,
                        templateView.depthVideoFirstFrameCallBack,
                        isStartPlayer,
                        tag
                    )
                    // The foreground OpenGL surface's visibility is applied only after playback
                    // has been requested, and it follows showForeground.
                    templateView.fastPlayerManager.setOpenGLSurfaceVisible(showForeground)
                    templateView.startCheckDepthVideoAvoid()
                } else {
                    Log.e(
                        "Keyguard-Editor-BaseTemplateView",
                        "startForcePlayerWithDepthVideo: foreground wallpaper=${templateView.depthVideoForegroundLayer}"
                    )
                }
            } else {
                Log.e(
                    "Keyguard-Editor-BaseTemplateView",
                    "startForcePlayerWithDepthVideo: background wallpaper=${templateView.wallpaperLayer}"
                )
            }
        }
    }
}
