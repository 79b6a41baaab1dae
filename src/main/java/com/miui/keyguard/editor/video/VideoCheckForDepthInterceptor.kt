/*
 * Checks whether a video Uri is acceptable and maps each outcome to a CheckVideoResult.
 * accessCheck launches a coroutine on the context's lifecycle scope and runs the Uri-only
 * checkVideo on Dispatchers.IO. It then either just reports the result or, in dialog mode, first
 * shows an AlertDialog for any failure before calling the CheckVideoCallback. Both checkVideo
 * overloads open a MediaExtractor, look up the video format and call checkVideoFormatValid. That
 * method reads the file's first 12 bytes and accepts only MP4 or QuickTime containers whose track
 * is neither HDR nor Dolby Vision; the public overload also applies size, duration and frame-rate
 * limits supplied by the caller.
 */
package com.miui.keyguard.editor.video

import android.app.Activity
import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.video.VideoCheckUtils.CheckVideoResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import miuix.appcompat.app.AlertDialog
import miuix.core.util.IOUtils
import java.io.File
import java.io.FileInputStream
import kotlin.NoWhenBranchMatchedException

/**
 * The context must also implement LifecycleOwner, because accessCheck casts it. isOnlyCheckVideo
 * turns off the failure dialogs, and isFromGallery changes the dialog's buttons.
 */
class VideoCheckForDepthInterceptor(private val context: Context, private val isOnlyCheckVideo: Boolean = false, private val isFromGallery: Boolean = false) {
    /**
     * Keeps a reference to the last dialog created by dispatchCheckResult.
     */
    private var invalidDialog: AlertDialog? = null

    /**
     * Returns at once; the check and the callback run later on the lifecycle scope and are dropped
     * if that lifecycle is destroyed first. A null Uri passes as Success.
     */
    fun accessCheck(data: Uri?, callback: CheckVideoCallback?) {
        Log.d(
            "Keyguard-Editor-VideoWallpaperInterceptor",
            "accessCheck: isOnlyCheckVideo = $isOnlyCheckVideo"
        )
        (context as LifecycleOwner).lifecycleScope.launch {
            // Suspends while the extractor work runs on Dispatchers.IO, then resumes on the
            // lifecycle scope's main dispatcher, where the dialog can be shown.
            val checkVideoResult = checkVideo(data)
            var result: Boolean
            // In check-only mode no dialog is shown, and only Success counts as passing.
            if (isOnlyCheckVideo) {
                result = parseCheckResult(checkVideoResult)
            } else {
                result = dispatchCheckResult(checkVideoResult)
            }
            if (result) {
                callback?.onCheckVideoSuccess()
            } else {
                // Only Invalid carries a code, so DurationCrop and Compression reach the callback
                // with null, even though their dialogs use 1000 and 1005.
                callback?.onCheckVideoFail(if (checkVideoResult is CheckVideoResult.Invalid) checkVideoResult.code else null)
            }
        }
    }

    private fun parseCheckResult(checkVideoResult: CheckVideoResult): Boolean {
        return checkVideoResult is CheckVideoResult.Success
    }

    /**
     * Shows a dialog for every result that is not Success and returns whether the check passed.
     * Example: Compression builds a dialog with code 1005, which gets the format title and the
     * unsupported-video message.
     */
    private fun dispatchCheckResult(checkVideoResult: CheckVideoResult): Boolean {
        Log.d(
            "Keyguard-Editor-VideoWallpaperInterceptor",
            "dispatchCheckResult: checkVideoResult = $checkVideoResult"
        )
        if (checkVideoResult is CheckVideoResult.Invalid) {
            invalidDialog = createInvalidDialog(checkVideoResult.code)
            invalidDialog!!.show()
            return false
        } else if (checkVideoResult == CheckVideoResult.DurationCrop || checkVideoResult == CheckVideoResult.Compression) {
            // DurationCrop and Compression have no code of their own, so they borrow 1000 and 1005
            // for the dialog; 1000 falls through to the default title and gets no message.
            invalidDialog = createInvalidDialog(
                if (checkVideoResult == CheckVideoResult.DurationCrop)
                    1000
                else
                    1005
            )
            invalidDialog!!.show()
            return false
        } else if (checkVideoResult == CheckVideoResult.Success) {
            return true
        }
        // Reached for any result that is none of the kinds tested above.
        throw NoWhenBranchMatchedException()
    }

    /**
     * Uri-only check used by accessCheck. It returns Success or Invalid with 1000, 1001 or 1005,
     * and never DurationCrop or Compression.
     */
    private suspend fun checkVideo(data: Uri?): CheckVideoResult {
        return withContext(Dispatchers.IO) {
            // A null Uri passes here, whereas the public overload rejects it with 1000.
            if (data == null) {
                Log.e(
                    "Keyguard-Editor-VideoWallpaperInterceptor",
                    "checkVideo: data is null，passed"
                )
                return@withContext CheckVideoResult.Success
            }
            var extractor: MediaExtractor? = null
            try {
                extractor = MediaExtractor()
                // setDataSource parses the container; an unreadable or corrupt Uri throws and ends
                // in the catch block as 1000.
                extractor.setDataSource(context, data, null)

                val videoFormat: MediaFormat? = VideoCheckUtils.getVideoFormat(extractor)
                // No video format found means the file is rejected with 1000.
                if (VideoCheckUtils.getVideoFormat(extractor) == null) {
                    Log.e(
                        "Keyguard-Editor-VideoWallpaperInterceptor",
                        "checkVideo: videoTrackIndex < 0"
                    )
                    return@withContext CheckVideoResult.Invalid(1000)
                }
                val sizeData: Pair<Int, Int> = VideoCheckUtils.getVideoSize(videoFormat!!)
                // Rejects with 1001 any file whose header is not MP4 or QuickTime, or whose track
                // is HDR or Dolby Vision.
                if (!checkVideoFormatValid(data, videoFormat)) {
                    return@withContext CheckVideoResult.Invalid(
                        1001
                    )
                }
                if (isDolbyVisionVideo(videoFormat)) {
                    Log.i(
                        "Keyguard-Editor-VideoWallpaperInterceptor",
                        "checkVideo: is dolby video"
                    )
                    return@withContext CheckVideoResult.Invalid(1005)
                }
                // Resolution at or above 4K, as judged by VideoCheckUtils, is rejected with 1005
                // here, while the public overload maps large sizes to Compression.
                if (VideoCheckUtils.isAtLeast4KVideo(
                        sizeData.first,
                        sizeData.second
                    )
                ) {
                    Log.i(
                        "Keyguard-Editor-VideoWallpaperInterceptor",
                        "checkVideo: is >= 4k video"
                    )
                    return@withContext CheckVideoResult.Invalid(1005)
                }
                return@withContext CheckVideoResult.Success
            } catch (e: Exception) {
                Log.e(
                    "Keyguard-Editor-VideoWallpaperInterceptor",
                    "checkVideo: occur exception",
                    e
                )
                return@withContext CheckVideoResult.Invalid(1000)
            } finally {
                // Runs on every path, including early returns from the lambda and exceptions.
                extractor?.release()
            }
        }
    }


    /**
     * Width, height, duration and frame rate come from the caller, not from the extractor. The
     * file is still opened for the track and header checks, and any Invalid result comes before
     * DurationCrop, Compression or Success.
     */
    suspend fun checkVideo(
        uri: Uri?,
        width: Int,
        height: Int,
        duration: Int,
        rotation: Int,
        frameRate: Float
    ): CheckVideoResult {
        Log.d("Keyguard-Editor-VideoWallpaperInterceptor", "checkVideo: START CHECK VIDEO")
        return withContext(Dispatchers.IO) {
            if (uri == null) {
                Log.e("Keyguard-Editor-VideoWallpaperInterceptor", "checkVideo: data is null")
                return@withContext CheckVideoResult.Invalid(
                    1000
                )
            }

            var extractor: MediaExtractor? = null

            try {
                extractor = MediaExtractor()
                extractor.setDataSource(context, uri, null)
                val videoFormat = VideoCheckUtils.getVideoFormat(extractor)
                if (VideoCheckUtils.getVideoFormat(extractor) == null) {
                    Log.e(
                        "Keyguard-Editor-VideoWallpaperInterceptor",
                        "checkVideo: videoTrackIndex < 0"
                    )
                    return@withContext CheckVideoResult.Invalid(
                        1000
                    )
                }
                if (!checkVideoFormatValid(uri, videoFormat)) {
                    return@withContext CheckVideoResult.Invalid(
                        1001
                    )
                }

                // Non-positive caller dimensions, or a track that is horizontal as judged from its
                // format, give 1002.
                if (width <= 0 || height <= 0 || VideoCheckUtils.isHorizontalVideo(videoFormat!!)) {
                    Log.i(
                        "Keyguard-Editor-VideoWallpaperInterceptor",
                        "checkVideo: is horizontal video"
                    )
                    return@withContext CheckVideoResult.Invalid(
                        1002
                    )
                }
                // The first limit that matches wins. For example, duration 7000 with width 3840
                // gives DurationCrop, not Compression.
                val checkResult: CheckVideoResult
                // The limit is 2000 * 3 = 6000, in whatever unit the caller passes duration.
                if (duration > 2000 * 3) {
                    checkResult = CheckVideoResult.DurationCrop
                } else if (!VideoCheckUtils.isLessThan2KVideo(width, height)) {
                    checkResult = CheckVideoResult.Compression
                } else if (frameRate < 0 || frameRate.toInt() > 30) {
                    checkResult = CheckVideoResult.Compression
                } else {
                    checkResult = CheckVideoResult.Success
                }
                return@withContext checkResult
            } catch (e: Exception) {
                Log.e(
                    "Keyguard-Editor-VideoWallpaperInterceptor",
                    "checkVideo: occur exception",
                    e
                )
                return@withContext CheckVideoResult.Invalid(
                    1000
                )
            } finally {
                extractor?.release()
            }
        }
    }

    /**
     * Returns true only when the format exists, the bytes after the 4-byte box size show an ftyp
     * box with an MP4 or QuickTime brand, and the track is neither HDR nor Dolby Vision. Any
     * exception gives false.
     */
    private fun checkVideoFormatValid(data: Uri?, format: MediaFormat?): Boolean {
        if (format == null) {
            Log.d(
                "Keyguard-Editor-VideoWallpaperInterceptor",
                "checkVideoFormatValid: get video mimetype error"
            )
            return false
        }

        var pfd: ParcelFileDescriptor? = null
        try {
            // The content resolver is tried first. A failure is only logged, so the plain-path
            // fallback below can still run.
            pfd = context.contentResolver.openFileDescriptor(data!!, "r")
        } catch (e: Exception) {
            Log.e(
                "Keyguard-Editor-VideoWallpaperInterceptor",
                "checkVideoFormatValid: uri failed:$e"
            )
        }
        var stream: FileInputStream? = null
        try {
            // fall back to opening the uri path as a plain file
            if (pfd == null) {
                val path = data!!.path
                if (path != null) {
                    // ParcelFileDescriptor.open throws for a missing file; the catch below turns
                    // that into false.
                    pfd = ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.MODE_READ_ONLY)
                }
                if (pfd == null) {
                    Log.e(
                        "Keyguard-Editor-VideoWallpaperInterceptor",
                        "checkVideoFormatValid: open uri error:$data"
                    )
                    return false
                }
            }
            stream = FileInputStream(pfd.fileDescriptor)
            //first 4 bytes are the box size
            val header: ByteArray? = ByteArray(12);
            val read = stream.read(header)
            // A read of fewer than 12 bytes cannot hold the size, the type and the brand, so the
            // file is rejected.
            if (read < header!!.size) {
                Log.e(
                    "Keyguard-Editor-VideoWallpaperInterceptor",
                    "checkVideoFormatValid: head error: $read $data"
                )
                return false
            }

            //check bytes 5-8: ftyp
            for (i in 0..3) {
                // Any mismatch in the four type bytes rejects the file before the brand is looked
                // at.
                if (header[4 + i] != FTYP_HEADER[i]) {
                    Log.d(
                        "Keyguard-Editor-VideoWallpaperInterceptor",
                        "checkVideoFormatValid: ftyp error: header=$header"
                    )
                    return false
                }
            }
            //check bytes 9-12: mp4 brand
            val isMP4 = (0..MP4_BRANDS.size - 1 step 4).any { index ->
                (0..3).all { i ->
                    header[8 + i] == MP4_BRANDS[index + i]
                }
            }
            //check bytes 9-12: mov tag
            val isMOV = (0..3).all { i ->
                header[8 + i] == MOV_BRAND[i]
            }
            //release stream
            IOUtils.closeQuietly(stream)
            // Setting the stream to null after closing it keeps the finally block from closing it
            // a second time.
            stream = null
            // MediaFormat.COLOR_STANDARD_BT2020 = 6
            val colorSpace: Int = format.getInteger(MediaFormat.KEY_COLOR_STANDARD, -1)
            // Missing keys default to -1, which matches no standard or transfer, so such tracks
            // count as not HDR.
            val colorTransfer: Int = format.getInteger(MediaFormat.KEY_COLOR_TRANSFER, -1)
            // is the color space and color transfer hdr ?
            val isHDR = colorSpace == MediaFormat.COLOR_STANDARD_BT2020 && (colorTransfer == MediaFormat.COLOR_TRANSFER_ST2084 || colorTransfer == MediaFormat.COLOR_TRANSFER_HLG)
            val isDolby = isDolbyVisionVideo(format)
            Log.d(
                "Keyguard-Editor-VideoWallpaperInterceptor",
                "checkVideoFormatValid: isMP4 = $isMP4 isMOV = $isMOV  isHDR = $isHDR  isDolby = $isDolby"
            )
            // Example: brand isom with BT.2020 and an HLG transfer passes the container test but
            // is rejected as HDR.
            return (isMP4 || isMOV) && !isDolby && !isHDR
        } catch (e: Exception) {
            Log.e(
                "Keyguard-Editor-VideoWallpaperInterceptor",
                "checkVideoFormatValid: error:${Log.getStackTraceString(e)}"
            )
        } finally {
            IOUtils.closeQuietly(stream)
        }
        // Reached only after an exception.
        return false
    }

    private fun isDolbyVisionVideo(format: MediaFormat): Boolean {
        // Decided from the track's mime string alone.
        return VideoWallpaperUtils.isDolbyVisionVideo(format.getString("mime"))
    }

    /**
     * The positive button finishes the hosting Activity when the context is one, then dismisses
     * the dialog. Back and outside touches cannot cancel it, and only codes 1001 and 1005 set a
     * message.
     */
    private fun createInvalidDialog(code: Int): AlertDialog {
        val dialog = AlertDialog.Builder(context)
            .setTitle(getInvalidDialogTitle(code))
            .setCancelable(false)
            .setPositiveButton(
                if (isFromGallery) R.string.kg_resource_re_choose else R.string.kg_confirm
            ) { dialogInterface, _ ->
                if (context is Activity) {
                    context.finish()
                }

                dialogInterface.dismiss()
            }
            .apply {
                // Gallery callers also get a cancel button that only dismisses, leaving the
                // Activity open.
                if (isFromGallery) {
                    setNegativeButton(
                        R.string.kg_editor_cancel
                    ) { dialogInterface, _ -> dialogInterface.dismiss() }
                }
            }
            .apply {
                when (code) {
                    1001 -> {
                        setMessage(R.string.kg_choose_video_dialog_invalid_format_message)
                    }

                    1005 -> {
                        setMessage(R.string.kg_choose_video_dialog_invalid_unsupport_video_message)
                    }
                }
            }
            .create()

        return dialog
    }

    /**
     * 1001 and 1005 share the format title and 1002 gets the direction title. Any other code, 1000
     * included, uses the default message string as its title.
     */
    private fun getInvalidDialogTitle(code: Int): Int {
        return when (code) {
            1005 -> R.string.kg_choose_video_dialog_invalid_format_title
            1002 -> R.string.kg_choose_video_dialog_invalid_direction_title
            1001 -> R.string.kg_choose_video_dialog_invalid_format_title
            else -> R.string.kg_choose_video_dialog_invalid_default_message
        }
    }

    companion object {
        /**
         * The ftyp box type expected at bytes 4 to 7 of the file.
         */
        private val FTYP_HEADER = byteArrayOf(
            'f'.code.toByte(),
            't'.code.toByte(), 'y'.code.toByte(), 'p'.code.toByte()
        )

        /**
         * Four-byte brands packed back to back; the brand check walks them in steps of 4.
         */
        private val MP4_BRANDS = byteArrayOf(
            'm'.code.toByte(), 'p'.code.toByte(), '4'.code.toByte(), '2'.code.toByte(),
            'i'.code.toByte(), 's'.code.toByte(), 'o'.code.toByte(), 'm'.code.toByte(),
            'a'.code.toByte(), 'v'.code.toByte(), 'c'.code.toByte(), '1'.code.toByte(),
            'i'.code.toByte(), 's'.code.toByte(), 'o'.code.toByte(), '5'.code.toByte()
        )

        /**
         * The QuickTime brand, padded with two spaces.
         */
        private val MOV_BRAND = byteArrayOf(
            'q'.code.toByte(), 't'.code.toByte(), ' '.code.toByte(), ' '.code.toByte()
        )

        /**
         * onCheckVideoFail has an empty default body, so an implementer may override only
         * onCheckVideoSuccess.
         */
        interface CheckVideoCallback {
            fun onCheckVideoSuccess()
            fun onCheckVideoFail(code: Int?) {

            }
        }
    }
}
