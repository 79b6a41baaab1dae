/*
 * Runs once the templates report ready: it resets templateStatus to 0, re-enables the apply button
 * when the context is EditorActivity, and requests a new layout.
 */
package com.miui.keyguard.editor.edit.base

import android.content.Context
import com.miui.keyguard.editor.EditorActivity

class CombineEditTemplateCallback(
  private val combineEditView: CombineEditView,
  private val context: Context,
) : () -> Unit {
  override fun invoke() {
    combineEditView.templateStatus = 0
    if (context is EditorActivity) {
      (context as EditorActivity).setApplyButtonEnabled(true)
    }
    combineEditView.requestLayout()
  }
}
