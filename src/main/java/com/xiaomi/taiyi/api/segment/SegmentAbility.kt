/*
 * Sends a bitmap to the "segment" AI ability and reads back a subject segmentation result. segment
 * fills a request from createRequest with a method name, the bitmap and two flags. It hands the
 * request to execute, logs the response's error and spec codes, and unpacks the result parcelable
 * from the response body.
 */
package com.xiaomi.taiyi.api.segment

import android.content.Context
import android.graphics.Bitmap
import com.xiaomi.taiyi.sdk.base.utils.SdkLog
import com.xiaomi.taiyi.sdk.core.AIAbility
import com.xiaomi.taiyi.segment.data.SegmentResult

class SegmentAbility @JvmOverloads constructor(
    context: Context,
) : AIAbility(context, "segment") {

    companion object {
        private const val METHOD_SEGMENT = "nativeSegmentBitmap"
    }

    /**
     * Fixed level reported to the AIAbility base.
     */
    override fun apiLevel(): Int {
        return 100
    }

    /**
     * The two booleans are passed through unchanged under their own body keys. The return is null
     * when the response body holds no "segment_result" parcelable, since null is passed as the
     * fallback.
     */
    fun segment(bitmap: Bitmap, extractCombinedSubject: Boolean, maxAreaAsSingleSubject: Boolean): SegmentResult? {
        val request = createRequest()

        request.headers.setMethod(METHOD_SEGMENT)
        request.body.putBitmap("segment_bitmap", bitmap)
        request.body.putBoolean("extract_combined_subject", extractCombinedSubject)
        request.body.putBoolean("max_area_as_single_subject", maxAreaAsSingleSubject)

        val response = execute(request)
        SdkLog.i(TAG, "segment response code: ${response.body.errorCode}," +
            " spec_code: ${response.body.specCode}")

        return response.body.getParcelable("segment_result", SegmentResult::class.java, null)
    }

}
