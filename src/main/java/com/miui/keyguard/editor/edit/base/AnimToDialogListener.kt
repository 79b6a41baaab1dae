/*
 * Animates a template toward or away from the dialog position. On each frame it stores the clamped
 * progress in dialogProcess, moves targetTemplate down by progress times dialogOffset and fades
 * hideTemplate out. The end status is set as soon as the animation begins.
 */
package com.miui.keyguard.editor.edit.base

import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo

class AnimToDialogListener(
  private val combineEditView: CombineEditView,
  private val endStatus: Int,
  private val showDialog: Boolean,
  private val dialogOffset: Int,
  private val targetTemplate: BaseTemplateView,
  private val hideTemplate: BaseTemplateView,
  private val animComplete: (Boolean) -> Unit,
) : TransitionListener() {
  override fun onBegin(toTag: Any?) {
    super.onBegin(toTag)
    combineEditView.templateStatus = endStatus
  }

  override fun onUpdate(toTag: Any?, updateList: Collection<UpdateInfo?>?) {
    // Frames are ignored once dialogInShow no longer matches the direction this animation was
    // built for.
    if (combineEditView.dialogInShow == showDialog) {
      combineEditView.requestLayout()
      val info = UpdateInfo.findByName(updateList, "process")
      combineEditView.dialogProcess = info.floatValue.coerceAtLeast(0f).coerceAtMost(1f)
      val y = combineEditView.dialogProcess * dialogOffset
      val alpha = (1 - combineEditView.dialogProcess).coerceAtLeast(0f).coerceAtMost(1f)
      targetTemplate.translationY = y
      hideTemplate.alpha = alpha
    }
  }

  override fun onComplete(toTag: Any?) {
    super.onComplete(toTag)
    // Passes true when the dialog state changed while the animation ran.
    animComplete(combineEditView.dialogInShow != showDialog)
  }
}
