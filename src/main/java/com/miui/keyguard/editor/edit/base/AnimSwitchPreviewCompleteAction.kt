/*
 * Snaps both template previews to their final scale, horizontal offset and corner radius once the
 * preview switch ends, then records the new status on CombineEditView and requests a layout. The
 * values match what AnimSwitchPreviewListener writes at progress 1. The shared xBase holds the
 * offset already applied frame by frame, so the final shift only covers what is left.
 */
package com.miui.keyguard.editor.edit.base

import android.util.Log
import android.view.View
import com.miui.keyguard.editor.view.RoundOutlineProvider
import kotlin.jvm.internal.Ref

class AnimSwitchPreviewCompleteAction(
  private val scaleView: BaseTemplateView,
  private val scaleBase: Float,
  private val scaleDiff: Float,
  private val scaleDirection: Int,
  private val transitionView: BaseTemplateView,
  private val xDiff: Int,
  private val direction: Int,
  private val xBase: Ref.FloatRef,
  private val transitionFunctionBar: View?,
  private val combineEditView: CombineEditView,
  private val endStatus: Int,
  private val scaleOutlineProvider: RoundOutlineProvider,
  private val endRadius: Float,
  private val transitionOutlineProvider: RoundOutlineProvider,
) : () -> Unit {
  override fun invoke() {
    scaleView.scaleX = scaleBase + (scaleDiff * scaleDirection)
    scaleView.scaleY = scaleBase + (scaleDiff * scaleDirection)
    transitionView.scaleX = scaleBase + (scaleDiff * scaleDirection)
    transitionView.scaleY = scaleBase + (scaleDiff * scaleDirection)
    // Shifts by the rest of the target offset, truncated to an Int. For example, xDiff 200,
    // direction -1 and xBase -180 give -20, so the view lands at -200 in total.
    val diff = (xDiff * direction - xBase.element).toInt()
    transitionView.offsetLeftAndRight(diff)
    transitionFunctionBar?.offsetLeftAndRight(diff)
    combineEditView.updateTemplateRect()
    // Status 0 means no preview offset, and any other end status keeps the full xDiff.
    combineEditView.previewOffset = if (endStatus == 0) 0 else xDiff
    combineEditView.templateStatus = endStatus
    combineEditView.inAnim = false
    combineEditView.requestLayout()
    scaleOutlineProvider.radius = endRadius
    transitionOutlineProvider.radius = endRadius
    scaleView.invalidateOutline()
    transitionView.invalidateOutline()
    Log.d(
      "CombineEditView",
      "animSwitchPreview: templateStatus=${combineEditView.templateStatus} " +
        "select=${combineEditView.springTouchManager?.selectViewPosition} direction=$direction " +
        "scaleDiff=$scaleDiff scaleDirection=$scaleDirection " +
        "xBase=${xBase.element} xDiff=$xDiff " +
        "scaleBase=$scaleBase endStatus=$endStatus previewOffset=${combineEditView.previewOffset} pendingExitPreview=${combineEditView.pendingExitPreview}"
    )
    // The flag is cleared before animSwitchPreview is called again, so a later completion does not
    // repeat this branch.
    if (combineEditView.pendingExitPreview) {
      combineEditView.pendingExitPreview = false
      combineEditView.animSwitchPreview()
    }
  }
}
