/*
 * Waits for the exit transform animation to complete or be cancelled, and handles both the same
 * way. It resets the lock template to unit scale at lockTranslationX and sets the home template to
 * homeScale. It then asks EditorServiceManager to start the exit animation for the lock template,
 * passing the apply callback and performer.
 */
package com.miui.keyguard.editor.edit.base

import com.miui.keyguard.editor.EditorServiceManager
import com.miui.keyguard.editor.base.ExitAnimationPerformer
import miuix.animation.listener.TransitionListener

class ExitTransformerListener(
  private val lock: BaseTemplateView,
  private val lockTranslationX: Float,
  private val home: HomeTemplateView,
  private val homeScale: Float,
  private val combineEditView: CombineEditView,
  private val applyCallback: TemplateApplier.ApplyCallback,
  private val applyAnimationPerformer: ExitAnimationPerformer,
) : TransitionListener() {
  private fun requestExitAnim() {
    lock.scaleX = 1f
    lock.scaleY = 1f
    lock.translationX = lockTranslationX
    home.scaleX = homeScale
    home.scaleY = homeScale
    (EditorServiceManager.getInstance().sendStartAnimationRequest(
      combineEditView.getLockTemplateView()!!,
      false,
      applyCallback,
      applyAnimationPerformer,
    ))
  }

  override fun onCancel(toTag: Any?) {
    requestExitAnim()
  }

  override fun onComplete(toTag: Any?) {
    requestExitAnim()
  }
}
