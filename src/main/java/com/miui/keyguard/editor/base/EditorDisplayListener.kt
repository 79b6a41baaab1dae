/*
 * Re-applies the activity's resource correction whenever any display changes; added and removed
 * events are ignored.
 */
package com.miui.keyguard.editor.base

import android.content.Context
import android.hardware.display.DisplayManager
import android.util.Log
import java.lang.ref.WeakReference

class EditorDisplayListener(private val weakContext: WeakReference<*>) :
  DisplayManager.DisplayListener {
  override fun onDisplayAdded(displayId: Int) {
  }

  override fun onDisplayChanged(displayId: Int) {
    Log.d(
      "ActivityUIAdapter",
      "onDisplayChanged: displayId=$displayId"
    )
    // The context is held weakly so the listener does not keep the activity alive; once it is
    // collected, null is passed through.
    ActivityUIAdapter.correctActivityResource(weakContext.get() as Context?)
  }

  override fun onDisplayRemoved(displayId: Int) {
  }
}
