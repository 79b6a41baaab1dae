package com.miui.keyguard.editor.data.template

import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.utils.DeviceType
import miuix.device.DeviceUtils

/**
 * Member getWallpaperType(DeviceType, Boolean) takes precedence over this extension, so these
 * calls do not recurse. Fold devices query FOLD; every other device queries PHONE.
 */
fun WallpaperController.getWallpaperType(isLockScreen: Boolean): String? = run {
    if (DeviceUtils.isFoldDevice()) getWallpaperType(DeviceType.FOLD, isLockScreen)
    else getWallpaperType(DeviceType.PHONE, isLockScreen)
}
