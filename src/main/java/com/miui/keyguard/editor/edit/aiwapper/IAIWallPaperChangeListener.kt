package com.miui.keyguard.editor.edit.aiwapper

import android.os.Bundle

import com.miui.keyguard.editor.data.bean.WallpaperTypeInfo

/**
 * Every method has an empty default, so implementers override only what they need.
 */
interface IAIWallPaperChangeListener {

    fun onWallPaperChange(bundle: Bundle?) {}

    fun onWallPaperReset(wallpaperTypeInfo: WallpaperTypeInfo?) {}

    /**
     * A failed generation: title, message and whether it may be retried, when the code asks for
     * an alert; null otherwise.
     */
    fun handleGenerateFailed(titleAndContent: Triple<String?, String?, Boolean>?, errorCode: Int) {}

}
