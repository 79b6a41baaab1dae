/*
 * Reads video properties from the format of a media file's first video track. getVideoFormat picks
 * that track from a MediaExtractor. The other helpers read width, height, rotation, frame rate and
 * duration from the returned format, using -1 when a key is absent. isHorizontalVideo combines
 * size and rotation, and the pixel-count checks classify resolution. CheckVideoResult lists the
 * outcomes a video check can report.
 */
package com.miui.keyguard.editor.video

import android.media.MediaExtractor
import android.media.MediaFormat
import android.util.Log

class VideoCheckUtils {
    sealed class CheckVideoResult {
        data object Success : CheckVideoResult()
        data class Invalid(val code: Int = 0, val msg: String? = "") : CheckVideoResult()
        data object Compression : CheckVideoResult()
        data object DurationCrop : CheckVideoResult()
    }

    companion object {
        /**
         * Scans tracks in index order and returns the first whose MIME starts with "video/".
         * Tracks with no MIME are skipped, and null is returned when none match or the extractor
         * has no tracks.
         */
        fun getVideoFormat(extractor: MediaExtractor): MediaFormat? {
            val videoTrackCount = extractor.trackCount
            for (i in 0 until videoTrackCount) {
                val mediaFormat = extractor.getTrackFormat(i)
                if ((mediaFormat.getString(MediaFormat.KEY_MIME) ?: kotlin.run { null })?.startsWith(
                        "video/"
                    ) == true
                ) {
                    return mediaFormat
                }
            }
            return null
        }

        fun getVideoSize(format: MediaFormat): Pair<Int, Int> {
            // Either value is -1 when its key is missing, and callers must handle that.
            val width = format.getInteger(MediaFormat.KEY_WIDTH, -1)
            val height = format.getInteger(MediaFormat.KEY_HEIGHT, -1)
            return Pair(width, height)
        }

        fun isHorizontalVideo(format: MediaFormat): Boolean {
            val videoRotation = getVideoRotation(format)
            val videoSize = getVideoSize(format)
            Log.i("VideoCheckUtils", "videoRotation = $videoRotation , size = $videoSize")
            // The check uses displayed orientation. For example, 1920x1080 at rotation 0 gives
            // true, and 1080x1920 at rotation 90 also gives true. A square frame is never
            // horizontal.
            return (videoSize.first > videoSize.second && videoRotation != 90 && videoRotation != 270) ||
                    (videoSize.first < videoSize.second && (videoRotation == 90 || videoRotation == 270))
        }

        fun getVideoRotation(format: MediaFormat): Int {
            val rotation = format.getInteger(MediaFormat.KEY_ROTATION, -1)
            // A missing rotation is reported as 0, so the video is treated as unrotated. Frame
            // rate and duration, by contrast, pass -1 through.
            if (rotation == -1) {
                Log.e("VideoCheckUtils", "getVideoRotation: get video rotation error")
                return 0
            }
            Log.d("VideoCheckUtils", "getVideoRotation: rotation = $rotation")
            return rotation
        }

        fun getVideoFrameRate(format: MediaFormat): Int {
            val frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE, -1)
            if (frameRate == -1) {
                Log.e("VideoCheckUtils", "getVideoFrameRate: get video frame rate error")
            }
            return frameRate
        }

        fun getVideoDuration(format: MediaFormat): Long {
            // MediaFormat gives KEY_DURATION in microseconds, and -1 is returned unchanged when it
            // is absent.
            val duration = format.getLong(MediaFormat.KEY_DURATION, -1)
            if (duration == -1L) {
                Log.e("VideoCheckUtils", "getVideoDuration: get video duration error")
            }
            return duration
        }

        fun isAtLeast4KVideo(width: Int, height: Int): Boolean {
            // If either side is above 10000 the result is true. Because || short-circuits, the
            // product is only computed when both sides are at most 10000, so it cannot overflow
            // Int. For example, 4096x2048 = 8388608 ≥ 8294400, which gives true.
            return (width > 10000 || height > 10000) || ((width * height) >= 3840 * 2160)
        }

        fun isLessThan2KVideo(width: Int, height: Int): Boolean {
            // Both sides must be at most 10000 and the area at most 3276800. For example,
            // 1920x1080 = 2073600 gives true.
            return (width <= 10000 && height <= 10000) && ((width * height) <= 2560 * 1280)
        }
    }
}
