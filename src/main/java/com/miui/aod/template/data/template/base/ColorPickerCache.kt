/*
 * Keeps the last picked ColorData in a process-wide singleton, shared by every BaseTemplateConfig.
 * Passing null clears it, and it is never compared against the wallpaper.
 */
package com.miui.aod.template.data.template.base

import android.util.Log

import com.miui.keyguard.editor.edit.color.ColorData

object ColorPickerCache {
    private var myColorData: ColorData? = null

    fun cacheMyColorData(myColorData: ColorData?) {
        Log.i("ColorPickerCache", "cache myColorData = $myColorData")
        this.myColorData = myColorData
    }

    fun myColorData(): ColorData? {
        Log.i("ColorPickerCache", "get cache, cache is null = $myColorData")
        return myColorData
    }
}
