/*
 * Asks the "video_segment" AI ability to segment a video, passing source and target file
 * descriptors. segmentByFd builds the request with both descriptors. When a listener is given, it
 * attaches a body callback before calling execute, and it returns the response's spec code. Each
 * response delivered to that callback is unpacked into three player values and forwarded to the
 * listener.
 */
package com.xiaomi.taiyi.api.videosegment

import android.content.Context
import android.os.ParcelFileDescriptor
import com.xiaomi.taiyi.sdk.core.AIAbility
import com.xiaomi.taiyi.sdk.transfer.data.AIRequest
import com.xiaomi.taiyi.sdk.transfer.data.AIResponse

class VideoSegmentAbility @JvmOverloads constructor(
    context: Context,
) : AIAbility(context, "video_segment") {
    companion object {
        private const val METHOD_SEGMENT_BY_FD = "segmentByFd"

        private const val SOURCE_FD = "sourceFD"
        private const val TARGET_FD = "targetFD"

        /**
         * The callback is stored in the request body, so it must be registered before the request
         * is executed.
         */
        fun registerPlayerListener(listener: FastPlayerListener, request: AIRequest) {
            request.body.putCallback { res: AIResponse -> notifyPlayerMode(listener,res) }
        }

        private fun notifyPlayerMode(
            listener: FastPlayerListener,
            res: AIResponse
        ) {
            // Missing keys default to 0, and the listener's Int return value is ignored.
            listener.playerModeChange(
                res.getBody().getInt("player_mode", 0),
                res.getBody().getInt("player_code", 0),
                res.getBody().getLong("player_extra", 0L)
            )
        }
    }

    override fun apiLevel(): Int {
        return 100
    }

    /**
     * The descriptors are placed under the "sourceFD" and "targetFD" keys; with a null listener,
     * no callback is attached.
     */
    fun segmentByFd(sourceFD: ParcelFileDescriptor, targetFD: ParcelFileDescriptor, listener: FastPlayerListener?): Int {
        val request = createRequest()
        request.headers.setMethod(METHOD_SEGMENT_BY_FD)
        request.body.putParcelable(SOURCE_FD, sourceFD)
        request.body.putParcelable(TARGET_FD, targetFD)
        listener?.also {
            registerPlayerListener(it, request)
        }
        return execute(request).body.specCode
    }

}
