/*
 * Starts normal (non-depth) video wallpaper playback the first time the anchor view is laid out.
 * It detaches after one layout change and posts the start to the template view. Playback then
 * needs only the wallpaper layer's video surface, and the listener logs when that surface is
 * absent.
 */
package com.miui.keyguard.editor.edit.base

import android.util.Log
import android.view.View

internal class NormalVideoLayoutChangeListener(
    private val anchorView: View,
    private val templateView: BaseTemplateView,
    private val resourcePath: String?,
    private val isStartPlayer: Boolean,
    private val tag: String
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
        Log.d("Keyguard-Editor-BaseTemplateView", "startForcePlayerWithNormalVideo: $view layout change")
        // Unregistering here keeps each registration to one playback start.
        anchorView.removeOnLayoutChangeListener(this)
        // The surface is read in a posted message, after this layout callback has returned.
        templateView.post {
            val videoSurface = templateView.wallpaperLayer?.videoSurface
            if (videoSurface != null) {
                // resourcePath must be non-null at this point, because !! throws otherwise.
                templateView.fastPlayerManager.startNormalVideo(
                    templateView.context,
                    videoSurface,
                    resourcePath!!,
                    templateView.normalVideoFirstFrame,
                    isStartPlayer,
                    tag
                )
            } else {
                Log.e(
                    "Keyguard-Editor-BaseTemplateView",
                    "startForcePlayerWithNormalVideo: normal wallpaper=${templateView.wallpaperLayer}"
                )
            }
        }
    }
}
