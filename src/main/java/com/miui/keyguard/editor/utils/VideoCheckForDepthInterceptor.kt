/*
 * Decides on the IO dispatcher whether a picked video can be used as it is, needs trimming, needs
 * compression or must be rejected. checkVideo opens the URI with a MediaExtractor and finds its
 * first video track. It rejects content that is not MP4 or MOV, or that is HDR or Dolby Vision,
 * through checkVideoFormatValid. It then applies orientation, duration, size and frame-rate limits
 * to metadata passed in by the caller. Checks run in a fixed order, so the first failing one
 * decides the result: an Invalid code wins over DurationCrop, which wins over Compression.
 */
package com.miui.keyguard.editor.utils

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VideoCheckForDepthInterceptor(private val context: Context) {

    companion object {
        private const val TAG = "VideoWallpaperInterceptor"
        private const val CODE_VIDEO_INVALID = 1000
        private const val CODE_MIME_INVALID = 1001
        private const val CODE_HORIZONTAL_VIDEO = 1002
    }

    /**
     * Only the URI is read from the file; the dimensions, duration, rotation and frame rate come
     * from the caller. Example: 1080x1920 at rotation 0, duration 5000 and 60 fps passes
     * orientation, duration and size (2,073,600 pixels), but returns Compression for the frame
     * rate.
     */
    suspend fun checkVideo(uri: Uri?, width: Int, height: Int, duration: Int, rotation: Int, frameRate: Float): VideoCheckUtils.CheckVideoResult {
        Log.d(TAG, "checkVideo: START CHECK VIDEO")
        return withContext(Dispatchers.IO) {
            if (uri == null) {
                Log.e(TAG, "checkVideo: gallery return data is null")
                return@withContext VideoCheckUtils.CheckVideoResult.Invalid(
                    CODE_VIDEO_INVALID
                )
            }

            val extractor = MediaExtractor()
            try {
                extractor.setDataSource(context, uri, null)
                val videoTrackIndex = VideoCheckUtils.findVideoTrackIndex(extractor)
                if (videoTrackIndex < 0) {
                    Log.e(TAG, "checkVideo: videoTrackIndex < 0")
                    return@withContext VideoCheckUtils.CheckVideoResult.Invalid(
                        CODE_VIDEO_INVALID
                    )
                }
                extractor.selectTrack(videoTrackIndex)
                // The container MIME type comes from the extractor metrics, while the track format
                // supplies the codec and color keys; checkVideoFormatValid needs both.
                val format = extractor.metrics.getString(MediaExtractor.MetricsConstants.MIME_TYPE)
                val trackFormat = extractor.getTrackFormat(videoTrackIndex)
                if (!checkVideoFormatValid(format, trackFormat)) {
                    return@withContext VideoCheckUtils.CheckVideoResult.Invalid(
                        CODE_MIME_INVALID
                    )
                }

                // Non-positive dimensions are reported with the same code as a horizontal video.
                if (
                    width <= 0 || height <= 0 ||
                    VideoCheckUtils.isHorizontalVideo(rotation, width, height)
                ) {
                    Log.i(TAG, "checkVideo: is horizontal video")
                    return@withContext VideoCheckUtils.CheckVideoResult.Invalid(
                        CODE_HORIZONTAL_VIDEO
                    )
                }

                if (duration > 6500) {
                    return@withContext VideoCheckUtils.CheckVideoResult.DurationCrop
                }

                if (!VideoCheckUtils.isLessThan2KVideo(width, height)) {
                    return@withContext VideoCheckUtils.CheckVideoResult.Compression
                }

                // toInt truncates, so 30.9 fps still passes, while any negative rate forces
                // compression.
                if (frameRate < 0 || frameRate.toInt() > 30) {
                    return@withContext VideoCheckUtils.CheckVideoResult.Compression
                }

                return@withContext VideoCheckUtils.CheckVideoResult.Success
            } catch (e: Exception) {
                Log.e(TAG, "checkVideo: occur exception", e)
                return@withContext VideoCheckUtils.CheckVideoResult.Invalid(
                    CODE_VIDEO_INVALID
                )
            } finally {
                // Runs on every exit from the try block, including the early returns, so the
                // extractor is released each time.
                extractor.release()
            }
        }
    }


    private fun checkVideoFormatValid(mimeType: String?, trackFormat: MediaFormat?): Boolean {
        if (TextUtils.isEmpty(mimeType) || trackFormat == null) {
            Log.d(TAG, "checkVideoFormatValid: get video mimetype error")
            return false
        }
        // -1 stands for a missing key, so a video without color metadata is not treated as HDR.
        val colorStandard = trackFormat.getInteger(MediaFormat.KEY_COLOR_STANDARD, -1)
        val colorTransfer = trackFormat.getInteger(MediaFormat.KEY_COLOR_TRANSFER, -1)
        val isHDR =
            colorStandard == MediaFormat.COLOR_STANDARD_BT2020
                    && (colorTransfer == MediaFormat.COLOR_TRANSFER_ST2084
                    || colorTransfer == MediaFormat.COLOR_TRANSFER_HLG)
        val isDolby = isDolbyVisionVideo(trackFormat.getString(MediaFormat.KEY_MIME))
        // The non-null assertion holds because isEmpty above returned false. This is a substring
        // match, so any MIME type containing mp4 or mov passes.
        val isMP4OrMov = mimeType!!.contains("mp4") || mimeType.contains("mov")
        Log.d(
            TAG,
            "checkVideoFormatValid: isMP4OrMov = $isMP4OrMov  isHDR = $isHDR  isDolby = $isDolby"
        )
        return isMP4OrMov && !isDolby && !isHDR
    }

    private fun isDolbyVisionVideo(mimetype: String?): Boolean {
        return TextUtils.equals(mimetype, MediaFormat.MIMETYPE_VIDEO_DOLBY_VISION)
    }
}
