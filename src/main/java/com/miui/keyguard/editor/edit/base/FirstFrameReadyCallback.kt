/*
 * Counts the latch down on each invocation so a thread waiting on it resumes once the first frame
 * is ready.
 */
package com.miui.keyguard.editor.edit.base

import android.util.Log
import java.util.concurrent.CountDownLatch

class FirstFrameReadyCallback(private val countDownLatch: CountDownLatch) : Function0<Unit> {
    override fun invoke() {
        countDownLatch.countDown()
        Log.d("Keyguard-Editor-BaseTemplateView", "first frame ready")
    }
}
