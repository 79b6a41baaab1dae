/*
 * Ends the loading phase. It waits out whatever remains of the 300 ms minimum, clears the
 * timestamp and starts the forward transition. It then hands one shared callback to both the lock
 * and home templates.
 */
package com.miui.keyguard.editor.edit.base

import android.content.Context
import kotlinx.coroutines.delay

suspend fun CombineEditView.onTemplateReady(context: Context) {
  // Keep the loading state visible for at least 300 ms.
  if (loadingTimeStamp != 0L) {
    val current = System.currentTimeMillis()
    val elapse = current - loadingTimeStamp
    if (elapse < 300) {
      delay(300 - elapse)
    }
  }
  loadingTimeStamp = 0L
  val callback =
    CombineEditTemplateCallback(this, context)
  performForwardTransition()
  getLockTemplateView()?.allReady(callback)
  getHomeTemplateView()?.allReady(callback)
}
