package com.miui.keyguard.editor.edit.wallpaper

import android.content.Context

import com.miui.keyguard.editor.data.bean.WallpaperWhich

interface IWallpaperController {
    /**
     * rotation and applyWallpaper have no defaults yet follow defaulted parameters, so a caller
     * that skips mute, playToTail or isWallpaperGradient must pass them by name.
     */
    fun applyVideoWallpaper(
        path: String,
        videoTextureView: Any,
        mTextureViewWidth: Int,
        enableSensor: Boolean,
        enableLoop: Boolean,
        mute: Boolean = true,
        playToTail: Boolean = false,
        isWallpaperGradient: Boolean = false,
        rotation: Int,
        applyWallpaper: Boolean?
    )


    fun applySuperWallpaper(
        path: String,
        videoTextureView: Context,
        applyWallpaper: Boolean = false
    )

    fun getVideoWallpaperOriginPath(which: WallpaperWhich = WallpaperWhich.LockWhich) : String

    fun getSensorPrams(videoTextureView: Context, enableSensor: Boolean = true) : Pair<*, *>
}
