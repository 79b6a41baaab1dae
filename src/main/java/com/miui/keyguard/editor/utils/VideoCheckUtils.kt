/*
 * Holds the CheckVideoResult outcomes and the stateless helpers that the interceptor's checks
 * call.
 */
package com.miui.keyguard.editor.utils

import android.media.MediaExtractor
import android.media.MediaFormat

class VideoCheckUtils {

    sealed class CheckVideoResult {
        data object Success : CheckVideoResult()

        data class Invalid(
            val code: Int = 0,
            val msg: String? = ""
        ) : CheckVideoResult()

        data object Compression : CheckVideoResult()
        data object DurationCrop : CheckVideoResult()
    }

    companion object {

        /**
         * A frame wider than it is tall still counts as portrait when rotated 90 or 270. For
         * example, 1920x1080 at rotation 90 is not horizontal.
         */
        fun isHorizontalVideo(rotation: Int, width: Int, height: Int): Boolean {
            return (width > height
                    && rotation != 90
                    && rotation != 270)
        }

        /**
         * Returns the index of the first track whose MIME type starts with video/, or -1 if there
         * is none. A track without a MIME type throws.
         */
        fun findVideoTrackIndex(extractor: MediaExtractor): Int {
            for (i in 0 until extractor.trackCount) {
                val mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME)
                if (mime!!.startsWith("video/")) {
                    return i
                }
            }
            return -1
        }


        fun isLessThan2KVideo(width: Int, height: Int): Boolean {
            // Capping each side at 10000 keeps the product within Int range. Below that cap the
            // limit is 3,276,800 pixels, so 2560x1440 (3,686,400) fails.
            if (height > 10000 || width > 10000) {
                return false
            }
            return height * width <= 3200 * 1024
        }
    }
}
