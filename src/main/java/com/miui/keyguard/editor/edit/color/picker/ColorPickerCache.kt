/*
 * Holds up to three ColorData values in one process-wide object so picker screens can share them.
 * Each cache call overwrites its slot, null included, and each getter returns whatever was stored
 * last. When an observed lifecycle owner is destroyed, the my and aod slots are reset while the
 * editable slot keeps its value.
 */
package com.miui.keyguard.editor.edit.color.picker

import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.miui.keyguard.editor.edit.color.ColorData

object ColorPickerCache : DefaultLifecycleObserver {
    private const val TAG = "ColorPickerCache"

    private var aodColorData: ColorData? = null

    private var editableColorData: ColorData? = null

    private var myColorData: ColorData? = null

    fun cacheMyColorData(colorData: ColorData) {
        Log.i(TAG, "cache myColorData")
        myColorData = colorData
    }

    fun cacheAodColorData(aodColorData: ColorData?) {
        Log.i(TAG, "cache aodColorData")
        this.aodColorData = aodColorData
    }

    fun cacheEditableColorData(editableColorData: ColorData?) {
        Log.i(TAG, "cache editableColorData")
        this.editableColorData = editableColorData
    }

    fun editableColorData(): ColorData? = editableColorData

    fun aodColorData(): ColorData? = aodColorData

    fun myColorData(): ColorData? {
        Log.i(TAG, "get cache, cache is null = ${myColorData == null}")
        return myColorData
    }

    /**
     * Resets only myColorData; the aod and editable slots keep their values.
     */
    fun clearMyColorData() {
        Log.i(TAG, "clear cache")
        myColorData = null
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        Log.i(TAG, "onDestroy")
        myColorData = null
        aodColorData = null
    }

}
