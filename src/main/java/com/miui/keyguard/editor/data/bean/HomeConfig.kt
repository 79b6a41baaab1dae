/*
 * Bundles a follow status, two wallpaper info slots and a hide parameter, plus three extra fields
 * that live only at runtime.
 */
package com.miui.keyguard.editor.data.bean

import android.graphics.Bitmap
import com.miui.keyguard.editor.data.template.LockWallpaperSource

data class HomeConfig(
    var followStatus: Int,
    var wallpaperInfo: WallpaperInfo?,
    var wallpaperInfoForVideo: WallpaperInfo?,
    var hideParam: Int
) {
    @Transient
    var currentLockWallpaperSource: LockWallpaperSource? = null

    @Transient
    var darkenWallpaper: Bitmap? = null

    @Transient
    var isThirdPartyWallpaper: Boolean = false
}
