/*
 * Grows a lock-screen preview element, and an optional home preview element, until they cover the
 * full template views, then fades them out. When it gets an element, it posts work to the lock
 * template view. That work measures global rects and derives the target scales, corner radii,
 * pivots and the home translation. A progress animation then blends scale and radius, while a
 * separate state animation scales and moves the home element. One runnable, guarded by a flag,
 * restores template alpha, fades the elements, and notifies the holder, layer and performer. It
 * runs when the progress animation ends or from a one-second handler fallback, whichever comes
 * first.
 */
package com.miui.keyguard.editor.base

import com.miui.keyguard.editor.utils.DeviceUtil
import android.graphics.Rect
import android.os.Handler
import android.util.Log
import android.view.View
import com.miui.keyguard.editor.edit.base.BaseTemplateView
import com.miui.keyguard.editor.homepage.util.ResourcesProvider
import com.miui.keyguard.editor.utils.UpdateTransitionListener
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguard.editor.view.RoundOutlineProvider
import java.util.function.Consumer
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo
import miuix.animation.property.ViewProperty
import miuix.animation.utils.EaseManager

internal class ForwardTransitionConsumer(
    private val lockTemplateView: View,
    private val homeTemplateView: View,
    val holder: TransitionHost?,
    val layer: TransitionLayer,
    val homeElement: OutlineElement?,
    private val handler: Handler,
    val transitionPerformer: TransitionPerformerImpl,
    val currentId: Int,
) : Consumer<OutlineElement?> {

    /**
     * Shared by the runnable and finishForwardTransition, so both paths leave both templates fully
     * opaque before the layer is told it is going away.
     */
    private fun beforeTransitionDismiss() {
        lockTemplateView.alpha = 1f
        homeTemplateView.alpha = 1f
        layer.onBeforeTransitionGone(true)
    }

    /**
     * Only template views that are BaseTemplateView get the completion callback; any other view is
     * skipped.
     */
    private fun afterTransitionDismiss() {
        if (lockTemplateView is BaseTemplateView) {
            lockTemplateView.onForwardTransitionComplete()
        }
        if (homeTemplateView is BaseTemplateView) {
            homeTemplateView.onForwardTransitionComplete()
        }
    }

    /**
     * Runs both dismissal steps at once, with no fade. The holder and layer are not told that the
     * transition ended, and the performer status is not reset.
     */
    fun finishForwardTransition() {
        beforeTransitionDismiss()
        afterTransitionDismiss()
    }

    /**
     * A null element is ignored, so no animation and no delayed fallback are scheduled.
     */
    override fun accept(element: OutlineElement?) {
        if (element == null) {
            return
        }
        // Everything below runs later on the lock template view's queue, so all rects are read
        // then, not when accept is called.
        lockTemplateView.post{
            element.visibility = View.VISIBLE
            val previewRadius = ResourcesProvider.providePreviewRadius(element.context)
            element.element.outlineProvider = RoundOutlineProvider(previewRadius)

            homeElement?.visibility = View.VISIBLE
            homeElement?.element?.outlineProvider =
                RoundOutlineProvider(previewRadius)

            val lockTemplateViewRect = Rect()
            val homeTemplateViewRect = Rect()
            lockTemplateView.getGlobalVisibleRect(lockTemplateViewRect)
            homeTemplateView.getGlobalVisibleRect(homeTemplateViewRect)
            // Example: in LTR, a home left edge of 600 and a lock left edge of 100 give 500. RTL
            // compares right edges instead.
            val transitionX =
                if (DeviceUtil.isRtl(element.context)) {
                    homeTemplateViewRect.right - lockTemplateViewRect.right
                } else {
                    homeTemplateViewRect.left - lockTemplateViewRect.left
                }
            // Home target area: the lock template bounds shifted horizontally onto the home template
            val tempHomeRect: Rect = Rect(lockTemplateViewRect)
            tempHomeRect.offset(transitionX, 0)

            val transitionElementRect = Rect()
            element.element.getGlobalVisibleRect(transitionElementRect)
            val transitionHomeElementRect = Rect()
            homeElement?.element?.getGlobalVisibleRect(transitionHomeElementRect)
            // Example: a lock template 1000 wide and an element 400 wide give 2.5. A zero-sized
            // element rect makes these float divisions non-finite.
            val lockTargetScaleX =
                lockTemplateViewRect.width() / transitionElementRect.width().toFloat()
            val lockTargetScaleY =
                lockTemplateViewRect.height() / transitionElementRect.height().toFloat()
            val homeTargetScaleX =
                tempHomeRect.width() / transitionHomeElementRect.width().toFloat()
            val homeTargetScaleY =
                tempHomeRect.height() / transitionHomeElementRect.height().toFloat()
            // The template radius is scaled by the edit scale, then divided by the element's
            // target scale. Once the element is scaled, its visible corner matches: 40 × 0.8 / 2 =
            // 16, which shows as 32 at scale 2.
            val lockTemplateRadius =
                (lockTemplateView.outlineProvider as RoundOutlineProvider).radius *
                        ResourcesProvider.provideTemplateEditScale(element.context) /
                        lockTargetScaleX
            val homeTemplateRadius =
                (homeTemplateView.outlineProvider as RoundOutlineProvider).radius *
                        ResourcesProvider.provideTemplateEditScale(element.context) /
                        homeTargetScaleX
            // The rects are measured again on the OutlineElement itself, not its inner element,
            // and overwrite the earlier values. The pivots and home translation use these new
            // values.
            element.getGlobalVisibleRect(transitionElementRect)
            homeElement?.getGlobalVisibleRect(transitionHomeElementRect)
            // The pivot is solved so that, after scaling by s, the local point at offset spacing
            // lands on the template's left edge. Example: element left − template left = 100,
            // spacing 10, s = 2 gives (100 + 20) / 1 = 120.
            element.setPivotX(
                (transitionElementRect.left - lockTemplateViewRect.left + element.spacing * lockTargetScaleX) / (lockTargetScaleX - 1)
            )
            element.setPivotY(
                (transitionElementRect.top - lockTemplateViewRect.top + element.spacing * lockTargetScaleX) / (lockTargetScaleY - 1)
            )
            // This offset moves the home element's center onto the center of the shifted home
            // target rect.
            val translationX: Int =
                tempHomeRect.centerX() - transitionHomeElementRect.centerX()
            val translationY: Int =
                tempHomeRect.centerY() - transitionHomeElementRect.centerY()
            // The runnable closure captures and changes this flag, so its body runs at most once.
            var mHasRun: Boolean = false
            // Runs once: either when the progress animation ends or after the delayed fallback
            val runnable = Runnable {
                // The delayed fallback is tagged with this consumer, so whichever path runs first
                // removes the pending other one.
                handler.removeCallbacksAndMessages(this@ForwardTransitionConsumer)
                if (mHasRun) {
                    return@Runnable
                }
                mHasRun = true
                // If the layer container is already GONE, the fade and all notifications are
                // skipped, but the flag stays set.
                if (layer.transitionContainer.visibility == View.GONE) {
                    return@Runnable
                }
                beforeTransitionDismiss()
                // A value animation fades alpha from 1 to 0 and applies it to both inner elements
                // on each update.
                Folme.useValue()
                    .setTo("alpha", 1f)
                    .to(
                        "alpha",
                        0f,
                        AnimConfig().setEase(EaseManager.getStyle(-2, *(floatArrayOf(0.95f, 0.38f))))
                            .addListeners(object : TransitionListener() {
                                override fun onUpdate(toTag: Any?, updateList: Collection<UpdateInfo>?) {
                                    super.onUpdate(toTag, updateList)
                                    val alphaUpdate = UpdateInfo.findByName(updateList, "alpha")
                                    if (alphaUpdate != null) {
                                        val alpha = alphaUpdate.floatValue
                                        element.element.alpha = alpha
                                        homeElement?.element?.setAlpha(alpha)
                                    }
                                }

                                override fun onComplete(toTag: Any?) {
                                    super.onComplete(toTag)
                                    onAlphaComplete()
                                }

                                override fun onCancel(toTag: Any?) {
                                    super.onCancel(toTag)
                                    onAlphaComplete()
                                }

                                // Both complete and cancel end here, so the holder, layer and
                                // performer are notified even when the fade is interrupted.
                                private fun onAlphaComplete() {
                                    holder?.onForwardTransitionEnd()
                                    layer.onTransitionComplete(false)
                                    transitionPerformer.resetTransitionStatus(this@ForwardTransitionConsumer.currentId)
                                }
                            })
                    )
                // This runs right after the fade starts, not when it finishes.
                afterTransitionDismiss()
            }
            // This is the fallback: if the progress animation has not ended after 1000 ms, the
            // runnable runs from here.
            handler.postDelayed(runnable, this@ForwardTransitionConsumer, 1000L)
            Log.d(
                "Keyguard-Editor-Transition",
                "forward transition start lockTargetScaleX=$lockTargetScaleX lockTargetScaleY=$lockTargetScaleY homeTargetScaleX=$homeTargetScaleX homeTargetScaleY=$homeTargetScaleY homeTransitionX=$translationX homeTransitionY=$translationY lockTemplateRadius=$lockTemplateRadius homeTemplateRadius=$homeTemplateRadius"
            )
            // The element's current scale is captured so the interpolation starts from it rather
            // than from 1.
            val scaleX = element.scaleX
            val scaleY = element.scaleY
            // The lock provider must be a RoundOutlineProvider. The home one uses a safe cast, so
            // a different provider just leaves the home radius unchanged.
            val radiusOutlineProvider = element.element.outlineProvider as RoundOutlineProvider
            val radiusHomeOutlineProvider =
                homeElement?.element?.outlineProvider as? RoundOutlineProvider
            Folme.useValue()
                .setTo("progress", 0f)
                .to(
                    "progress",
                    1f,
                    getAnimConfig(0.95f, 0.38f).addListeners(
                        UpdateTransitionListener(
                            {
                                // The end callback snaps scale and radii to their final values, so
                                // rounding in the last update cannot leave them short, then it
                                // triggers the runnable.
                                element.scaleX = lockTargetScaleX
                                element.scaleY = lockTargetScaleY
                                radiusOutlineProvider.radius = lockTemplateRadius
                                radiusHomeOutlineProvider?.radius = homeTemplateRadius
                                element.element.invalidateOutline()
                                homeElement?.element?.invalidateOutline()
                                runnable.run()
                                Log.d(
                                    "Keyguard-Editor-Transition",
                                    "radius forward transition complete"
                                )
                            },
                            { _, updateList ->
                                val progress =
                                    UpdateInfo.findByName(
                                        updateList,
                                        "progress"
                                    ).floatValue
                                // This is linear interpolation. Example: previewRadius 20,
                                // lockTemplateRadius 16 and progress 0.5 give 18. Scale is blended
                                // the same way from the captured start value.
                                val currentRadius =
                                    previewRadius + (lockTemplateRadius - previewRadius) * progress
                                val currentHomeRadius =
                                    previewRadius + (homeTemplateRadius - previewRadius) * progress
                                val currentScaleX =
                                    scaleX + (lockTargetScaleX - scaleX) * progress
                                val currentScaleY =
                                    scaleY + (lockTargetScaleY - scaleY) * progress
                                element.scaleX = currentScaleX
                                element.scaleY = currentScaleY
                                radiusOutlineProvider.radius = currentRadius
                                radiusHomeOutlineProvider?.radius = currentHomeRadius
                                element.element.invalidateOutline()
                                homeElement?.element?.invalidateOutline()
                            })
                    ))

            // The home element is scaled and translated by its own state animation, running
            // alongside the progress animation. The runnable neither waits for it nor cancels it.
            homeElement?.let {
                Folme.use(it)
                    .state()
                    .setup("performForwardTransition.home")
                    .add(ViewProperty.SCALE_X, homeTargetScaleX)
                    .add(ViewProperty.SCALE_Y, homeTargetScaleY)
                    .add(ViewProperty.TRANSLATION_X, translationX)
                    .add(ViewProperty.TRANSLATION_Y, translationY)
                    .to(
                        "performForwardTransition.home",
                        getAnimConfig(0.95f, 0.38f)
                    )
            }
        }
    }
}
