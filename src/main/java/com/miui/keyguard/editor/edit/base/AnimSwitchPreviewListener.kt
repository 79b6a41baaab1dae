/*
 * Drives the preview switch frame by frame from a "process" value clamped to 0..1. Both template
 * views scale together, the transition view and its optional function bar slide sideways, and both
 * outline radii move from startRadius to endRadius. offsetLeftAndRight moves views relative to
 * where they are, so xBase tracks how far they have already moved. Cancel and complete both end in
 * animComplete.
 */
package com.miui.keyguard.editor.edit.base

import com.miui.keyguard.editor.view.RoundOutlineProvider
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo
import android.view.View

class AnimSwitchPreviewListener(
  private val scaleDiff: Float,
  private val scaleDirection: Int,
  private val xDiff: Int,
  private val direction: Int,
  private val scaleView: BaseTemplateView,
  private val scaleBase: Float,
  private val transitionView: BaseTemplateView,
  private val xBase: Ref.FloatRef,
  private val transitionFunctionBar: View?,
  private val startRadius: Float,
  private val endRadius: Float,
  private val scaleOutlineProvider: RoundOutlineProvider,
  private val transitionOutlineProvider: RoundOutlineProvider,
  private val animComplete: () -> Unit,
) : TransitionListener() {
  override fun onUpdate(toTag: Any?, updateList: Collection<UpdateInfo?>?) {
    val info = UpdateInfo.findByName(updateList, "process")
    // The clamp keeps any overshoot in the animation value from scaling or moving the views past
    // their end state.
    val realProcess = info.floatValue.coerceAtLeast(0f).coerceAtMost(1f)
    val scaleValue = scaleDiff * realProcess * scaleDirection
    val xValue = xDiff * realProcess * direction
    scaleView.scaleX = scaleBase + scaleValue
    scaleView.scaleY = scaleBase + scaleValue
    transitionView.scaleX = scaleBase + scaleValue
    transitionView.scaleY = scaleBase + scaleValue
    // Only the rounded step since the last frame is applied and then added to xBase. For example,
    // a target of 37.6 with xBase 30 moves the views 8 and leaves xBase at 38.
    val diff = (xValue - xBase.element).roundToInt()
    transitionView.offsetLeftAndRight(diff)
    transitionFunctionBar?.offsetLeftAndRight(diff)
    xBase.element += diff
    val radius = startRadius + (endRadius - startRadius) * realProcess
    scaleOutlineProvider.radius = radius
    transitionOutlineProvider.radius = radius
    scaleView.invalidateOutline()
    transitionView.invalidateOutline()
  }

  override fun onCancel(toTag: Any?) {
    super.onCancel(toTag)
    animComplete()
  }

  override fun onComplete(toTag: Any?) {
    super.onComplete(toTag)
    animComplete()
  }
}
