/*
 * Declares what every wallpaper child offers the editor: bitmap and position, matrix, scaling,
 * gestures, callback, video surface and glass shader, plus the view to place in a layout. The
 * companion builds the combined wallpaper view for a template and the hidden video layer used as a
 * depth video's foreground.
 */
package com.miui.keyguard.editor.edit.wallpaper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.view.Surface
import android.view.View
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.bean.WallpaperPositionInfo
import com.miui.keyguard.editor.data.bean.WallpaperTypeInfo
import com.miui.keyguard.editor.edit.EditFragment

/**
 * A view that shows a template's wallpaper and lets the user move and scale it.
 */
interface IWallpaperLayer {
    /**
     * CombinedWallpaperView counts a running animation of this manager as part of a gesture.
     */
    val gestureManager: GestureManager?
    val inTemplate: Boolean
    fun setInTemplate(inTemplate: Boolean)
    val originBitmap: Bitmap?
    fun setOriginBitmap(bitmap: Bitmap?)
    val wallpaperType: String?
    fun setWallpaperType(type: String?)
    fun getWallpaperMatrix(): Matrix?
    fun setImageAndPosition(bitmap: Bitmap?, positionInfo: WallpaperPositionInfo?, type: String?, extra: String?)
    fun onWallpaperSelected(wallpaperTypeInfo: WallpaperTypeInfo?, magicType: String?)
    fun getWallpaperCallback(): WallpaperCallback?
    fun setWallpaperCallback(callback: WallpaperCallback?)
    val videoSurface: Surface?
    val scaleable: Boolean?
    fun setScaleable(scaleable: Boolean?)
    fun addGestureListener(listener: WallpaperChangedListener)
    val wallpaperChangedListenerSet: HashSet<WallpaperChangedListener>?
    val glassInitScaleX: Float
    fun currentMagicType(): Int
    fun getWallpaperBitmap(bitmap: Bitmap?): Bitmap?
    fun getPosition(bitmap: Bitmap?): WallpaperPositionInfo?
    val isCut: Boolean
    /**
     * When this is null, CombinedWallpaperView adds no view for the layer.
     */
    fun wallpaperLayerView(): View?
    fun switchGlassShader(shaderType: Int, param: WallpaperEditParam?)

    companion object {
        /**
         * The wallpaper layer of a template, showing the wallpaper of the info at its position.
         */
        fun createWallpaperView(
            context: Context,
            wallpaperInfo: WallpaperInfo,
            editable: Boolean,
            isPreview: Boolean,
            isAodDialogTemplate: Boolean,
            editFragment: EditFragment? = null,
            fromWhereFlag: String? = null,
        ): CombinedWallpaperView = CombinedWallpaperView(context).also {
            // Set before the switch, because the source decides whether an image gets the GL view.
            it.setFromWhere(fromWhereFlag)
            // An AOD dialog template is treated as a preview, which turns scaling off.
            it.isPreview = isPreview || isAodDialogTemplate
            it.editFragment = editFragment
            // Uses the info's own bitmap and position, without keeping an earlier matrix or
            // animating the blur.
            it.switchWallpaperView(
                wallpaperInfo, wallpaperInfo.currentWallpaper, wallpaperInfo.positionInfo,
                false, false, wallpaperInfo.infoType, editable
            )
        }

        /**
         * The layer that shows the subject of a depth video above the clock: an image of the
         * still until the video plays.
         */
        fun createDepthVideoForegroundView(
            context: Context,
            wallpaper: Bitmap?,
            positionInfo: WallpaperPositionInfo?,
            fromWhereFlag: String?,
        ): View = VideoTextureView(context).also {
            // Starts hidden, so nothing appears until the caller makes it visible.
            it.setImageAndPosition(wallpaper, positionInfo, "video", fromWhereFlag)
            it.visibility = View.GONE
        }
    }
}
