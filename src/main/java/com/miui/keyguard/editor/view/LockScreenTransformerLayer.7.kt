package com.miui.keyguard.editor.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.miui.keyguard.editor.edit.base.BaseTemplateView
import com.miui.keyguard.editor.homepage.view.CustomButtonView
import java.lang.ref.WeakReference
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo
import miuix.animation.property.ViewProperty
import miuix.animation.utils.EaseManager

// This file shows part of the class LockScreenTransformerLayer. It holds the fields and the
// animation helpers that start the alpha, translation and scale transitions of the preview
// templates and buttons, together with their ease styles.
// Members used here and declared elsewhere in the class:
//   private fun createTranslationXEaseStyle(): EaseManager.EaseStyle
//   private fun createTranslationYEaseStyle(): EaseManager.EaseStyle
//   fun onAllTransformerCompleted()
//   internal fun setViewAlpha(view: View, f: Float)
class LockScreenTransformerLayer @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val TAG: String = "Keyguard-Editor-LockScreenTransformerLayer"
    /**
     * The buttons are held weakly, so this layer does not keep them alive. Every use must cope
     * with a cleared reference.
     */
    private var applyButton: WeakReference<View>? = null
    private var cancelButton: WeakReference<View>? = null

    // 底部预览模板
    private lateinit var bottomTemplateViewContainer: FrameLayout

    // 左侧预览模板
    private lateinit var leftTemplateViewContainer: FrameLayout
    private lateinit var rightTemplateViewContainer: FrameLayout
    private lateinit var currentTemplateViewContainer: FrameLayout

    // 选中的时钟
    private var currentLockTemplatePreviewView: View? = null

    // title description
    private lateinit var tvTitle: TextView
    private lateinit var tvDescription: TextView

    private lateinit var tvCustom: CustomButtonView
    /**
     * Base for the bottom preview's starting offset, containerHeight * 0.25.
     */
    private var containerHeight: Float = 0f
    /**
     * Resting translations that the side and bottom previews reach and that are written back on
     * completion or cancel.
     */
    private var finalTranslateXForLeft: Float = 0f
    private var finalTranslateXForRight: Float = 0f
    private var finalTranslateYForBottom: Float = 0f
    /**
     * Resting scale of the left and right previews; their entry starts at 1.5 times this value.
     */
    private var _neighboringInitialScale: Float = 0f

    /**
     * Fades the selected clock in at the wall-clock time previewAnimTime, and fades the whole
     * current container to alpha 1 straight away. Only a BaseTemplateView gets the delayed clock
     * fade; the container fade always runs.
     */
    private fun startCurrentTemplatePreviewAnim(previewAnimTime: Long) {
        val templateView: View? = this.currentLockTemplatePreviewView
        if (templateView is BaseTemplateView) {
            // previewAnimTime is the moment the clock fade-in should start; wait until then
            val currentTimeMillis = System.currentTimeMillis()
            // A deadline already passed gives 0 rather than a negative delay, so the post runs on
            // the next loop. For example, previewAnimTime 250 ms ahead of now posts 250 ms later.
            val delayTime = Math.max(0L, previewAnimTime - currentTimeMillis)
            currentTemplateViewContainer.postDelayed({
                delayedStartAlphaAnim(templateView, this, delayTime, previewAnimTime, currentTimeMillis)
            }, delayTime)
        }
        // There is no setTo here, so the container fades from whatever alpha it has now up to 1.
        val fadeInAlphaAnimStartState =
            AnimState("scale_to").add(ViewProperty.ALPHA, 1f)
        val currentTopTemplateConfig = AnimConfig()
            .setSpecial(ViewProperty.ALPHA, this.createAlphaEaseStyle())
            .addListeners(object : TransitionListener() {
                override fun onComplete(toTag: Any?) {
                    completedScaleAnim()
                }

                override fun onCancel(toTag: Any?) {
                    completedScaleAnim()
                }

                // Completion and cancel both pin alpha at 1, so an interrupted fade never leaves
                // the container partly transparent.
                private fun completedScaleAnim() {
                    currentTemplateViewContainer.alpha = 1f
                }
            })
        Folme.useAt(currentTemplateViewContainer)
            .state()
            .to(fadeInAlphaAnimStartState, currentTopTemplateConfig)
    }

    /**
     * setTo jumps to startAlpha first, so the fade always restarts from startAlpha whatever the
     * current alpha is. Completion and cancel both pin endAlpha.
     */
    private fun startTitleAlphaAnim(
        startAlpha: Float,
        endAlpha: Float,
        delayTime: Long,
        alphaEaseStyle: EaseManager.EaseStyle
    ) {
        val titleAniStartState =
            AnimState("alpha_from").add(ViewProperty.ALPHA, startAlpha)
        val titleAniEndState =
            AnimState("alpha_to").add(ViewProperty.ALPHA, endAlpha)
        val config = AnimConfig()
            .setDelay(delayTime)
            .setSpecial(ViewProperty.ALPHA, alphaEaseStyle)
            .addListeners(object : TransitionListener() {
                override fun onUpdate(toTag: Any?, update: Collection<UpdateInfo>?) {
                    super.onUpdate(toTag, update)
                }

                override fun onComplete(toTag: Any?) {
                    completedScaleAnim()
                }

                override fun onCancel(toTag: Any?) {
                    completedScaleAnim()
                }

                private fun completedScaleAnim() {
                    tvTitle.alpha = endAlpha
                }
            })
        Folme.useAt(tvTitle)
            .state()
            .setTo(titleAniStartState)
            .to(titleAniEndState, config)
    }

    /**
     * Same pattern as the title: jump to startAlpha, fade to endAlpha, and pin endAlpha on
     * completion or cancel.
     */
    private fun startDescriptionAlphaAnim(
        startAlpha: Float,
        endAlpha: Float,
        delayTime: Long,
        alphaEaseStyle: EaseManager.EaseStyle
    ) {
        val desStartState = AnimState("alpha_from")
            .add(ViewProperty.ALPHA, startAlpha)
        val desEndState =
            AnimState("alpha_to").add(ViewProperty.ALPHA, endAlpha)
        val config = AnimConfig()
            .setDelay(delayTime)
            .setSpecial(ViewProperty.ALPHA, alphaEaseStyle)
            .addListeners(object : TransitionListener() {
                override fun onUpdate(toTag: Any?, update: Collection<UpdateInfo>?) {
                    super.onUpdate(toTag, update)
                }

                override fun onComplete(toTag: Any?) {
                    completedScaleAnim()
                }

                override fun onCancel(toTag: Any?) {
                    completedScaleAnim()
                }

                private fun completedScaleAnim() {
                    tvDescription.alpha = endAlpha
                }
            })
        Folme.useAt(tvDescription)
            .state()
            .setTo(desStartState)
            .to(desEndState, config)
    }

    private fun startCustomButtonAlphaAnim(
        startAlpha: Float,
        endAlpha: Float,
        delayTime: Long,
        alphaEaseStyle: EaseManager.EaseStyle
    ) {
        val customBtnAniStartState =
            AnimState("alpha_from").add(ViewProperty.ALPHA, startAlpha)
        val customBtnAniEndState =
            AnimState("alpha_to").add(ViewProperty.ALPHA, endAlpha)
        val config = AnimConfig()
            .setDelay(delayTime)
            .setSpecial(ViewProperty.ALPHA, alphaEaseStyle)
            .addListeners(object : TransitionListener() {
                override fun onComplete(toTag: Any?) {
                    completedScaleAnim()
                    tvCustom.setLayerType(View.LAYER_TYPE_NONE, null)
                }

                override fun onBegin(toTag: Any?) {
                    super.onBegin(toTag)
                    // Uses a hardware layer only while the fade runs; onComplete drops it again.
                    tvCustom.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                }

                override fun onCancel(toTag: Any?) {
                    completedScaleAnim()
                }

                // Copies each animated alpha onto the button by hand. NaN values and values
                // outside [startAlpha, endAlpha] are skipped, so the view never takes an alpha
                // beyond either end of the range.
                override fun onUpdate(toTag: Any?, update: Collection<UpdateInfo>?) {
                    super.onUpdate(toTag, update)
                    if (!update.isNullOrEmpty()) {
                        val alphaInfo = UpdateInfo.findBy(update, ViewProperty.ALPHA)
                        val alphaValue = alphaInfo.floatValue
                        if (!java.lang.Float.isNaN(alphaValue)
                            && (!(alphaValue < startAlpha || alphaValue > endAlpha))
                        ) {
                            tvCustom.setAlpha(alphaValue)
                        }
                    }
                }

                private fun completedScaleAnim() {
                    tvCustom.setAlpha(endAlpha)
                }
            })
        // Applied directly before the delayed transition, so the button already shows startAlpha
        // during the delay.
        tvCustom.setAlpha(startAlpha)
        Folme.useAt(tvCustom)
            .state()
            .setTo(customBtnAniStartState)
            .to(customBtnAniEndState, config)
    }

    private fun startCancelButtonAlphaAnim(
        startAlpha: Float,
        endAlpha: Float,
        delayTime: Long,
        alphaEaseStyle: EaseManager.EaseStyle
    ) {
        // If the button has been collected, the fade is skipped with a warning instead of
        // animating nothing.
        if (cancelButton?.get() == null) {
            Log.w(TAG, "startCancelButtonAlphaAnim: cancelButton = null.")
            return
        }
        val startState = AnimState("alpha_from")
            .add(ViewProperty.ALPHA, startAlpha)
        val endState =
            AnimState("alpha_to").add(ViewProperty.ALPHA, endAlpha)
        val config = AnimConfig()
            .setDelay(delayTime)
            .setSpecial(ViewProperty.ALPHA, alphaEaseStyle)
            .addListeners(object : TransitionListener() {
                override fun onComplete(toTag: Any?) {
                    completedAlphaAnim()
                }

                override fun onCancel(toTag: Any?) {
                    completedAlphaAnim()
                }

                private fun completedAlphaAnim() {
                    cancelButton?.get()?.alpha = endAlpha
                }
            })
        Folme.useAt(cancelButton?.get())
            .state()
            .setTo(startState)
            .to(endState, config)
    }

    private fun startApplyButtonAlphaAnim(
        startAlpha: Float,
        endAlpha: Float,
        delayTime: Long,
        alphaEaseStyle: EaseManager.EaseStyle
    ) {
        // Same rule as the cancel button: a cleared reference skips the fade.
        if (this.applyButton?.get() == null) {
            Log.w(
                TAG,
                "startApplyButtonAlphaAnim: applyButton = null"
            )
            return
        }
        val startState = AnimState("alpha_from")
            .add(ViewProperty.ALPHA, startAlpha)
        val endState =
            AnimState("alpha_to").add(ViewProperty.ALPHA, endAlpha)
        val config = AnimConfig()
            .setDelay(delayTime)
            .setSpecial(ViewProperty.ALPHA, alphaEaseStyle)
            .addListeners(object : TransitionListener() {
                override fun onComplete(toTag: Any?) {
                    completedAlphaAnim()
                }

                override fun onCancel(toTag: Any?) {
                    completedAlphaAnim()
                }

                private fun completedAlphaAnim() {
                    applyButton?.get()?.alpha = endAlpha
                }
            })
        Folme.useAt(this.applyButton?.get())
            .state()
            .setTo(startState)
            .to(endState, config)
    }

    /**
     * The left preview starts at translationX 0 and 1.5 times its resting scale, then slides to
     * finalTranslateXForLeft and shrinks to _neighboringInitialScale after 120 ms. For example,
     * _neighboringInitialScale 0.8 starts at 1.2.
     */
    private fun startLeftPreviewTranslateInAnim() {
        val leftPreviewAniStartState = AnimState("anim_from")
            .add(ViewProperty.TRANSLATION_X, 0f)
            .add(ViewProperty.SCALE_X, 1.5f * _neighboringInitialScale)
            .add(ViewProperty.SCALE_Y, 1.5f * _neighboringInitialScale)
        val leftPreviewAniEndState =
            AnimState("anim_to")
                .add(ViewProperty.TRANSLATION_X, finalTranslateXForLeft)
                .add(ViewProperty.SCALE_X, _neighboringInitialScale)
                .add(ViewProperty.SCALE_Y, _neighboringInitialScale)
        val config = AnimConfig()
            .setDelay(120)
            .setSpecial(ViewProperty.TRANSLATION_X, this.createTranslationXEaseStyle())
            .setSpecial(ViewProperty.SCALE_X, this.createScaleEaseStyle())
            .setSpecial(ViewProperty.SCALE_Y, this.createScaleEaseStyle())
            .addListeners(object : TransitionListener() {
                override fun onComplete(toTag: Any?) {
                    completedTranslateAnim()
                }

                override fun onCancel(toTag: Any?) {
                    completedTranslateAnim()
                }

                // Writes the resting values directly so a cancelled transition still leaves the
                // view in its final place.
                private fun completedTranslateAnim() {
                    leftTemplateViewContainer.translationX = finalTranslateXForLeft
                    leftTemplateViewContainer.scaleX = _neighboringInitialScale
                    leftTemplateViewContainer.scaleY = _neighboringInitialScale
                }
            })
        Folme.useAt(leftTemplateViewContainer)
            .state()
            .setTo(leftPreviewAniStartState)
            .to(leftPreviewAniEndState, config)
    }

    /**
     * Mirrors the left preview, ending at finalTranslateXForRight.
     */
    private fun startRightPreviewTranslateInAnim() {
        val rightPreviewAniStartState = AnimState("anim_from")
            .add(ViewProperty.TRANSLATION_X, 0f)
            .add(ViewProperty.SCALE_X, 1.5f * _neighboringInitialScale)
            .add(ViewProperty.SCALE_Y, 1.5f * _neighboringInitialScale)
        val rightPreviewAniEndState =
            AnimState("anim_to")
                .add(ViewProperty.TRANSLATION_X, finalTranslateXForRight)
                .add(ViewProperty.SCALE_X, _neighboringInitialScale)
                .add(ViewProperty.SCALE_Y, _neighboringInitialScale)
        val config = AnimConfig()
            .setDelay(120)
            .setSpecial(ViewProperty.TRANSLATION_X, this.createTranslationXEaseStyle())
            .setSpecial(ViewProperty.SCALE_X, this.createScaleEaseStyle())
            .setSpecial(ViewProperty.SCALE_Y, this.createScaleEaseStyle())
            .addListeners(object : TransitionListener() {
                override fun onComplete(toTag: Any?) {
                    completedTranslateAnim()
                }

                override fun onCancel(toTag: Any?) {
                    completedTranslateAnim()
                }

                private fun completedTranslateAnim() {
                    rightTemplateViewContainer.translationX = finalTranslateXForRight
                    rightTemplateViewContainer.scaleX = _neighboringInitialScale
                    rightTemplateViewContainer.scaleY = _neighboringInitialScale
                }
            })
        Folme.useAt(rightTemplateViewContainer)
            .state()
            .setTo(rightPreviewAniStartState)
            .to(rightPreviewAniEndState, config)
    }

    /**
     * The bottom preview starts lower by a quarter of containerHeight, at scale 1.5, and settles
     * at finalTranslateYForBottom and scale 1 after 140 ms. For example, containerHeight 2000
     * starts at translationY 500.
     */
    private fun startBottomPreviewTranslateInAnim() {
        val bottomPreviewAniStartState = AnimState("scale_from")
            .add(ViewProperty.TRANSLATION_Y, containerHeight * 0.5f / 2)
            .add(ViewProperty.SCALE_X, 1.5f)
            .add(ViewProperty.SCALE_Y, 1.5f)
        val bottomPreviewAniEndState =
            AnimState("scale_to")
                .add(ViewProperty.TRANSLATION_Y, finalTranslateYForBottom)
                .add(ViewProperty.SCALE_X, 1f)
                .add(ViewProperty.SCALE_Y, 1f)
        val config = AnimConfig()
            .setDelay(140)
            .setSpecial(ViewProperty.TRANSLATION_Y, this.createTranslationYEaseStyle())
            .setSpecial(ViewProperty.SCALE_X, this.createScaleEaseStyle())
            .setSpecial(ViewProperty.SCALE_Y, this.createScaleEaseStyle())
            .addListeners(object : TransitionListener() {
                override fun onComplete(toTag: Any?) {
                    completedTranslateAnim()
                }

                override fun onCancel(toTag: Any?) {
                    completedTranslateAnim()
                }

                // This is the only transition here that reports onAllTransformerCompleted. It does
                // so on cancel as well as on completion, so the callback still arrives if the
                // animation is interrupted.
                private fun completedTranslateAnim() {
                    bottomTemplateViewContainer.translationY = finalTranslateYForBottom
                    bottomTemplateViewContainer.scaleX = 1f
                    bottomTemplateViewContainer.scaleY = 1f
                    this@LockScreenTransformerLayer.onAllTransformerCompleted()
                }
            })
        Folme.useAt(bottomTemplateViewContainer)
            .state()
            .setTo(bottomPreviewAniStartState)
            .to(bottomPreviewAniEndState, config)
    }

    /**
     * All ease styles share the first two arguments and differ only in the last one. Scale and
     * custom button use identical values.
     */
    private fun createScaleEaseStyle(): EaseManager.EaseStyle {
        return EaseManager.getStyle(-2, 0.95f, 0.43f)
    }

    private fun createAlphaEaseStyle(): EaseManager.EaseStyle {
        return EaseManager.getStyle(-2, 0.95f, 0.6f)
    }

    /**
     * Also used for dismiss fades; these differ from the entry styles only in the last argument.
     */
    private fun createAlphaDismissEaseStyle(): EaseManager.EaseStyle {
        return EaseManager.getStyle(-2, 0.95f, 0.18f)
    }

    private fun createFrameDismissAlphaEaseStyle(): EaseManager.EaseStyle {
        return EaseManager.getStyle(-2, 0.95f, 0.15f)
    }

    private fun createCustomButtonAlphaEaseStyle(): EaseManager.EaseStyle {
        return EaseManager.getStyle(-2, 0.95f, 0.43f)
    }

    internal companion object {
        /**
         * Hides the clock layer at once, then fades it from 0 to 1 over 300 ms with a decelerating
         * curve. The layer is passed in explicitly because the companion has no instance of its
         * own.
         */
        private fun delayedStartAlphaAnim(
            templateView: BaseTemplateView,
            layer: LockScreenTransformerLayer,
            enterDelayTime: Long,
            previewAnimTime: Long,
            postTime: Long
        ) {
            val targetView = templateView.clockLayer
            layer.setViewAlpha(targetView, 0f)
            val outAnimator = ValueAnimator()
            outAnimator.setFloatValues(0f, 1f)
            outAnimator.duration = 300L
            outAnimator.interpolator = DecelerateInterpolator(1f)
            outAnimator.addUpdateListener { animator: ValueAnimator ->
                val value = animator.animatedValue as Float
                layer.setViewAlpha(targetView, value)
            }
            outAnimator.addListener(object : AnimatorListenerAdapter() {
                // ValueAnimator also calls onAnimationEnd after a cancel, so the clock always ends
                // fully opaque.
                override fun onAnimationEnd(animation: Animator) {
                    layer.setViewAlpha(targetView, 1f)
                }
            })
            outAnimator.start()
            // "post use time" is how long after the delay was computed the post actually ran;
            // compare it with enterDelayTime to see how late it fired.
            Log.i(
                "Keyguard-Editor-LockScreenTransformerLayer",
                "delay start alpha anim edit delayTime = " + enterDelayTime + ", startAnimTime = " + previewAnimTime + ", post use time = " + (System.currentTimeMillis() - postTime)
            )
        }
    }
}
