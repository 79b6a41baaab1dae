/*
 * Saves segmented bitmaps to disk as WebP files and reads them back. Each file id gets its own
 * subdirectory inside a folder named segment under the app's private files directory. Either get
 * or store resolves that folder on first use and keeps it in a field. The static clearCache
 * deletes the whole tree without needing an instance.
 */
package com.miui.keyguard.editor.utils.segment

import android.content.Context
import android.graphics.Bitmap
import android.util.Log

import com.miui.keyguard.editor.utils.BitmapUtil

import java.io.File

class ImageSegmentCache(private val context: Context) {
    private var cacheDir: File? = null

    fun get(fileId: String): CacheInfo? {
        if (cacheDir == null) {
            cacheDir = getCacheDir(context)
        }
        Log.i("ImageSegmentCache", "cacheDir " + cacheDir?.absolutePath)
        // A missing root folder means nothing was ever stored, so lookup stops before building the
        // id path.
        if (cacheDir?.exists() != true) {
            return null
        }
        val imageDir = File(cacheDir, fileId)
        Log.i("ImageSegmentCache", "fileDir " + imageDir.absolutePath)
        // Only the id directory's existence is checked; the WebP path inside it goes to BitmapUtil
        // without its own check.
        if (imageDir.exists()) {
            val file = File(imageDir, "$fileId.webp")
            return CacheInfo(BitmapUtil.fromFile(file.absolutePath))
        }
        return null
    }

    fun store(bitmap: Bitmap?, fileId: String) {
        Log.i("ImageSegmentCache", "store bitmap=$bitmap ,fileId=$fileId")
        if (cacheDir == null) {
            cacheDir = getCacheDir(context)
        }
        if (bitmap != null) {
            val imageDir = File(cacheDir, fileId)
            imageDir.mkdir()
            val file = File(imageDir, "$fileId.webp")
            BitmapUtil.toWebp(bitmap, file.absolutePath)
        }
    }

    companion object {
        private fun getCacheDir(context: Context): File {
            return File(context.filesDir, "segment")
        }

        fun clearCache(context: Context?) {
            if (context == null) {
                return
            }
            getCacheDir(context).deleteRecursively()
        }
    }
}
