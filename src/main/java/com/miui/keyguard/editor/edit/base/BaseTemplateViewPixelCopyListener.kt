/*
 * Adapts PixelCopy's completion callback to handlePixelCopyFinished, forwarding the timing holder,
 * target bitmap, view, handler thread and latch captured at construction.
 */
package com.miui.keyguard.editor.edit.base

import android.graphics.Bitmap
import android.os.HandlerThread
import android.view.PixelCopy
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal class BaseTemplateViewPixelCopyListener(
    private val timeRef: Ref.LongRef,
    private val bitmap: Bitmap,
    private val view: BaseTemplateView,
    private val thread: HandlerThread,
    private val latch: CountDownLatch,
) : PixelCopy.OnPixelCopyFinishedListener {
    /**
     * Receives PixelCopy's status code; interpreting it is left entirely to
     * handlePixelCopyFinished.
     */
    override fun onPixelCopyFinished(copyResult: Int) {
        handlePixelCopyFinished(
            timeRef = timeRef,
            bitmap = bitmap,
            view = view,
            thread = thread,
            latch = latch,
            copyResult = copyResult,
        )
    }
}
