/*
 * Runs subject segmentation on a new wallpaper bitmap and keeps the latest result.
 * onWallpaperChanged hands a non-null bitmap to ImageSegmentHandler, normalises the result, passes
 * it to the callback and then stores it in subjectInfo, whose setter logs the bitmap size.
 */
package com.miui.keyguard.editor.edit.base

import android.graphics.Bitmap
import android.util.Log
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.segment.ImageSegmentHandler
import com.miui.keyguard.editor.utils.segment.SegmentInfo
import com.miui.keyguard.editor.viewmodel.EditFragmentViewModel

private const val TAG: String = "ImageSegmentEditor"

class ImageSegmentEditor constructor(private val viewModel: EditFragmentViewModel) {

    private val segmentHandler = ImageSegmentHandler

    var subjectInfo: SegmentInfo? = null
        set(value) {
            value?.let {
                val w = it.bitmap?.width
                val h = it.bitmap?.height
                Log.d(TAG, "setSubjectInfo: w=$w h=$h")
            }
            field = value
        }

    /**
     * A null bitmap does nothing: the callback is not called and subjectInfo keeps its old value.
     */
    fun onWallpaperChanged(bitmap: Bitmap?, callback: WallpaperChangedCallBack) {
        bitmap?.let {
            segmentHandler.segment(it) { segmentInfo ->
                segmentInfo.bitmap?.density = DeviceUtil.initialDensityDpi()
                // A result lacking a bitmap or a valid rect is replaced by one with both null, so
                // the callback never gets a half-filled result.
                val info = if (segmentInfo.bitmap == null || !segmentInfo.isRectValid()) {
                    SegmentInfo(
                        rect = null,
                        bitmap = null
                    )
                } else {
                    segmentInfo
                }
                // The callback runs before subjectInfo is updated, so reading subjectInfo inside
                // it still gives the previous result.
                callback.doCallBack(info)
                subjectInfo = info
            }
        }
    }
}
