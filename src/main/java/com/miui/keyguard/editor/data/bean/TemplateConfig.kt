/*
 * Holds a lock-screen editor template. Constructor properties carry the persisted clock,
 * signature, wallpaper, doodle, smart-frame, naming and hide settings, and @Transient body
 * properties hold runtime-only state such as the environment and bitmaps. deepCopy starts from the
 * data-class copy, then replaces nested objects with their own copies and restores body
 * properties, so edits to the copy's clock, signature or doodle do not reach the original.
 */
package com.miui.keyguard.editor.data.bean

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import com.miui.keyguard.editor.base.TemplateEnvironment

data class TemplateConfig(
    var version: Int,
    var clockInfo: ClockInfo,
    var signatureInfo: SignatureInfo?,
    var wallpaperInfo: WallpaperInfo?,
    var wallpaperInfoForVideo: WallpaperInfo?,
    var doodle: DoodleInfo?,
    val smartFrame: SmartFrameInfo?,
    var templateName: String?,
    var lastUpdate: String?,
    var hideParam: Int = 0,
    var hideFlag: Int = 0,
) {
    @Transient
    var environment: TemplateEnvironment? = null

    @Transient
    var isThirdPartyTheme: Boolean = false

    @Transient
    var isThirdPartyWallpaper: Boolean = false

    @Transient
    var applyToDeskTop: Boolean = false

    /**
     * Not transient, but declared outside the constructor, so copy() resets it to 0 and deepCopy
     * has to restore it.
     */
    var randomColorType = 0

    @Transient
    var clockExtras: Bundle? = null

    @Transient
    var darkenWallpaper: Bitmap? = null

    @Transient
    var composedWallpaper: Bitmap? = null

    /**
     * True only when both the still and the video wallpaper infos are non-null.
     */
    fun isPresetTemplate(): Boolean {
        return wallpaperInfo != null && wallpaperInfoForVideo != null
    }

    fun deepCopy(): TemplateConfig {
        // copy() duplicates constructor properties shallowly and gives body properties their
        // defaults; environment, applyToDeskTop and the two bitmaps keep those defaults in the
        // result.
        val copy = copy()
        // 壁纸来源不为空时，复制壁纸信息并带上其运行时字段
        if (!TextUtils.isEmpty(wallpaperInfo?.source)) {
            // With a null or empty source, the copy shares the original's WallpaperInfo object,
            // just as wallpaperInfoForVideo and smartFrame are always shared.
            copy.wallpaperInfo = wallpaperInfo?.copy()
            copy.wallpaperInfo?.currentWallpaper = wallpaperInfo?.currentWallpaper
            copy.wallpaperInfo?.currentSmallSensorWallpaper = wallpaperInfo?.currentSmallSensorWallpaper
            copy.wallpaperInfo?.currentLockWallpaperSource = wallpaperInfo?.currentLockWallpaperSource
            copy.wallpaperInfo?.subjectBitmap = wallpaperInfo?.subjectBitmap
            copy.wallpaperInfo?.frontBackBitmap = wallpaperInfo?.frontBackBitmap
            copy.wallpaperInfo?.croppedFrontBackBitmap = wallpaperInfo?.croppedFrontBackBitmap
        }
        copy.clockInfo = clockInfo.copy()
        copy.signatureInfo = signatureInfo?.copy()
        copy.randomColorType = randomColorType
        // The Bundle is shared by reference, not cloned.
        copy.clockExtras = clockExtras
        copy.doodle = doodle?.copy()
        copy.isThirdPartyWallpaper = isThirdPartyWallpaper
        copy.isThirdPartyTheme = isThirdPartyTheme
        copy.lastUpdate = lastUpdate
        return copy
    }

    override fun toString(): String {
        return "TemplateConfig{" +
            "wallpaperInfo?.currentWallpaper='${wallpaperInfo?.currentWallpaper}'" +
            "randomColorType='" + randomColorType  + '\'' +
            "isThirdPartyWallpaper='" + isThirdPartyWallpaper + '\'' +
            "isThirdPartyTheme='" + isThirdPartyTheme + '\'' +
            "darkenWallpaper='" + darkenWallpaper + '\'' +
            "wallpaperInfo='" + wallpaperInfo + '\'' +
            "clockInfo='" + clockInfo + '\'' +
            "clockExtras='" + clockExtras + '\'' +
            "signatureInfo='" + signatureInfo + '\'' +
            '}'
    }
}

private const val TAG = "TemplateConfig"

const val OS2_VERSION = 2

const val OS3_VERSION = 3
