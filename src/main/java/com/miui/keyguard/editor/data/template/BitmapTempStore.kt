/*
 * In-memory bitmap cache keyed by string, held in a single shared instance so that separate
 * callers, such as the template loader, can hand bitmaps to each other.
 */
package com.miui.keyguard.editor.data.template

import android.graphics.Bitmap
import android.util.Log
import java.util.concurrent.ConcurrentHashMap

class BitmapTempStore {
    private val dataMap = ConcurrentHashMap<String, Bitmap?>()

    fun getBitmap(key: String): Bitmap? {
        return dataMap[key]
    }

    fun putBitmap(key: String, bitmap: Bitmap?) {
        // A null bitmap is only logged, so the key keeps any bitmap it held before.
        if (bitmap != null) {
            dataMap[key] = bitmap
        } else {
            Log.w(TAG, "key:$key bitmap is null")
        }
    }

    fun removeBitmap(key: String) {
        dataMap.remove(key)
    }

    fun clear() {
        dataMap.clear()
    }

    companion object {
        private const val TAG = "BitmapTempStore"

        private var INSTANCE: BitmapTempStore? = null

        /**
         * Creates the shared store on the first call and returns that same store afterwards.
         */
        fun getInstance(): BitmapTempStore {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: BitmapTempStore().also { INSTANCE = it }
            }
        }
    }
}
