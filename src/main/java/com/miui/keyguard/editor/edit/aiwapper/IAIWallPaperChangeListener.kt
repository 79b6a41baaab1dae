package com.miui.keyguard.editor.edit.aiwapper

import android.os.Bundle

import com.miui.keyguard.editor.data.bean.WallpaperTypeInfo

/**
 * Every method has an empty default, so implementers override only what they need.
 */
interface IAIWallPaperChangeListener {

    fun onWallPaperChange(bundle: Bundle?) {}

    fun onWallPaperReset(wallpaperTypeInfo: WallpaperTypeInfo?) {}

    fun handleGenerateFailed(wallpaperId: Triple<Int, Int, String?>?, errorCode: Int) {}

}
