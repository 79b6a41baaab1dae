package com.miui.keyguard.editor.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.base.BaseTemplateView
import com.miui.keyguard.editor.homepage.view.CustomButtonView
import com.miui.keyguard.editor.utils.IxviZoUtils
import com.miui.keyguard.editor.utils.TemplateRadiusAnimationListener
import java.lang.ref.WeakReference
import kotlin.jvm.JvmOverloads
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty

class LockScreenTransformerLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private var isEnterAnimationStarted = false
    private var isUnlockAnimationStarted = false
    private var isUnlockEnterAnimationStarted = false
    private var isLockedEnterAnimationStarted = false
    private var isExitAnimationStarted = false
    /**
     * Held weakly; once a button is collected, setViewsAlpha skips it.
     */
    var applyButton: WeakReference<View>? = null
    var cancelButton: WeakReference<View>? = null
    private var currentLockTemplatePreviewView: View? = null
    private lateinit var bottomTemplateViewContainer: FrameLayout
    private lateinit var currentTemplateViewContainer: FrameLayout
    private lateinit var leftTemplateViewContainer: FrameLayout
    private lateinit var myTemplateViewContainer: FrameLayout
    private lateinit var rightTemplateViewContainer: FrameLayout
    private var startExit = false
    private lateinit var tvCustom: CustomButtonView
    val transformerEventListener: MutableList<TransformerEventListener> = ArrayList()
    /**
     * True once an enter transition has begun and no bouncer unlock is in flight;
     * onTransformerAnimationUnlockFinished clears only the unlock flag, so this stays true until
     * onTransformerAnimationFinished.
     */
    val isEnterAnimWaitUnlock: Boolean
        get() = isEnterAnimationStarted && !isUnlockAnimationStarted

    private fun createTemplateRadiusAnimationListener(
        view: View?,
        radius: Float
    ): TemplateRadiusAnimationListener? {
        // No listener for a null view, so callers must tolerate a null result.
        return if (view == null) null else TemplateRadiusAnimationListener(
            view,
            radius,
            false,
            ViewProperty.ALPHA.name
        )
    }

    private fun setViewsAlpha(alpha: Float) {
        setViewAlpha(cancelButton?.get(), alpha)
        setViewAlpha(applyButton?.get(), alpha)
        setViewAlpha(tvCustom, alpha)
    }

    private fun setViewAlpha(view: View?, alpha: Float) {
        view?.alpha = alpha
    }

    private fun createHideAboveWallpaperLayersAlphaAnimator(myTemplateContainer: FrameLayout): Animator {
        val animator = ValueAnimator()
        animator.setFloatValues(1f, 0f)
        // Fades the above-wallpaper layers from 1 to 0 over 120 ms.
        animator.duration = 120L
        animator.interpolator = DecelerateInterpolator(1.5f)
        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            Log.i(TAG, "hideAboveWallpaperViewsAlphaAnimation on update value = $value")
            aboveWallpaperLayers(myTemplateContainer)?.forEach { view -> view.alpha = value }
        }
        return animator
    }

    // Layers above the wallpaper: the template's own layers (or every child after the first)
    // followed by the home template.
    private fun aboveWallpaperLayers(myTemplateContainer: FrameLayout): List<View>? {
        val currentTemplate = myTemplateContainer.findViewById<FrameLayout>(R.id.kg_transformer_my_lock_template)
            ?: return null
        val myTemplate = myTemplateContainer.findViewById<FrameLayout>(R.id.kg_transformer_my_home_template)
        if (currentTemplate is BaseTemplateView) {
            val list = ArrayList<View>()
            list.addAll(currentTemplate.aboveWallpaperLayers())
            // Throws if the home template id is absent from the container.
            list.add(myTemplate!!)
            return list
        }

        val childCount = currentTemplate.childCount

        // Child 0 is never faded; with only that child this returns null, and the home template is
        // not faded either.
        if (childCount <= 1) return null

        val aboveViewList = ArrayList<View>()
        for (i in 1 until currentTemplate.childCount) {
            aboveViewList.add(currentTemplate.getChildAt(i))
        }
        aboveViewList.add(myTemplate!!)
        return aboveViewList
    }

    private fun createShowAboveWallpaperLayersAnimator(): Animator? {
        val currentTemplateView = currentLockTemplatePreviewView
        if (currentTemplateView !is BaseTemplateView) {
            Log.e(TAG, "current Template is not templateView can not create showAbove Animator")
            return null
        } else {
            val clock = currentTemplateView.clockLayer
            // The clock is hidden when the animator is created, not when it starts, so an animator
            // that is built but never started leaves the clock invisible.
            setViewAlpha(clock, 0f)
            val animator = ValueAnimator()
            animator.setFloatValues(0f, 1f)
            // Fades the clock from 0 to 1 over 300 ms.
            animator.duration = 300L
            animator.interpolator = DecelerateInterpolator(1f)
            animator.addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                Log.i(TAG, "on update value = $value")
                setViewAlpha(clock, value)
            }
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    setViewAlpha(clock, 1f)
                }

                // Cancel restores full alpha just as end does, so an interrupted fade never leaves
                // the clock hidden.
                override fun onAnimationCancel(animation: Animator) {
                    setViewAlpha(clock, 1f)
                }
            })
            return animator
        }
    }

    private fun startCurrentTemplatePreviewAnim(
        showMyTemplate: Boolean = false,
        myTemplateExit: Boolean = false,
        alpha: Float,
        additionalAnim: Animator? = null,
        easeFactor: Float = 0.18f,
        listener: TransitionListener? = null
    ) {
        // The extra animator starts first and runs alongside the Folme alpha transition, not after
        // it.
        additionalAnim?.start()
        Log.i(TAG, "startCurrentTemplatePreviewAnim")
        val style =
            createCurrentTemplateAlphaEaseStyle(easeFactor)
        Folme.useAt(currentTemplateViewContainer).state()
            .to(
                AnimState("scale_to").add(ViewProperty.ALPHA, alpha), AnimConfig()
                    .setSpecial(ViewProperty.ALPHA, style)
                    .addListeners(
                        TemplatePreviewAnimListener(
                            listener, showMyTemplate,
                            this,
                            myTemplateExit
                        )
                    )
            )
    }

    private fun startMyTemplatePreviewExitAnim() {
        createHideAboveWallpaperLayersAlphaAnimator(myTemplateViewContainer).start()
    }

    private fun startExitRadiusAnimation(listener: TransitionListener? = null, finish: Boolean = false) {
        // Always jumps back to 1 before animating to 0, so a repeated exit replays the whole fade
        // instead of resuming.
        Folme.useValue("radiusAnimation")
            .setTo(ViewProperty.ALPHA.name, 1f).to(
                AnimState("alpha_to").add(ViewProperty.ALPHA, 0), AnimConfig()
                    .setSpecial(ViewProperty.ALPHA, createFrameDismissAlphaEaseStyle())
                    .addListeners(
                        ExitRadiusAnimListener(
                            listener, this,
                            finish
                        )
                    )
            )
    }

    private fun startLeftPreviewTranslateInAnim(from: Float, to: Float) {
        // setTo jumps to `from` first, so each call replays the full slide.
        Folme.useAt(leftTemplateViewContainer).state()
            .setTo(AnimState("anim_from").add(ViewProperty.TRANSLATION_X, from))
            .to(
                AnimState("anim_to").add(ViewProperty.TRANSLATION_X, to), AnimConfig()
                    .setSpecial(
                        ViewProperty.TRANSLATION_X,
                        createTranslationXEaseStyle()
                    )
                    .addListeners(object : TransitionListener() {
                        override fun onComplete(obj: Any?) {
                            completedTranslateAnim()
                        }

                        override fun onCancel(obj: Any?) {
                            // Cancel also snaps to `to`, so an interrupted slide never stays
                            // part-way.
                            completedTranslateAnim()
                        }

                        private fun completedTranslateAnim() {
                            leftTemplateViewContainer.translationX = to
                        }
                    })
            )
    }

    private fun startRightPreviewTranslateInAnim(from: Float, to: Float) {
        Folme.useAt(rightTemplateViewContainer).state()
            .setTo(AnimState("anim_from").add(ViewProperty.TRANSLATION_X, from))
            .to(
                AnimState("anim_to").add(ViewProperty.TRANSLATION_X, to), AnimConfig()
                    .setSpecial(
                        ViewProperty.TRANSLATION_X,
                        createTranslationXEaseStyle()
                    )
                    .addListeners(object : TransitionListener() {
                        override fun onComplete(obj: Any?) {
                            completedTranslateAnim()
                        }

                        override fun onCancel(obj: Any?) {
                            completedTranslateAnim()
                        }

                        private fun completedTranslateAnim() {
                            rightTemplateViewContainer.translationX = to
                        }
                    })
            )
    }

    private fun onExitTransformerAnimationBegin() {
        // Scenario ids pair up by value: 486, 487 and 488 are each ended with setScenarioStateEnd
        // using the same id.
        IxviZoUtils.setScenarioStateStart(489L)
        isExitAnimationStarted = true
        startExit = true
        for (listener in transformerEventListener) {
            listener.onTransformerBegin(4)
        }
    }

    /**
     * Same as onExitTransformerAnimationBegin except no scenario state is started.
     */
    private fun onExitTransformerAnimationWithBouncerBegin() {
        isExitAnimationStarted = true
        startExit = true
        for (listener in transformerEventListener) {
            listener.onTransformerBegin(4)
        }
    }

    private fun onTransformerAnimationBegin() {
        IxviZoUtils.setScenarioStateStart(486L)
        isEnterAnimationStarted = true
        isUnlockEnterAnimationStarted = true
        for (listener in transformerEventListener) {
            listener.onTransformerBegin(EVENT_ENTER_UNLOCK)
        }
    }

    /**
     * Unlock-enter wins if both enter flags are set; all three flags are cleared either way, so a
     * second call notifies no one.
     */
    private fun onTransformerAnimationFinished() {
        if (isUnlockEnterAnimationStarted) {
            IxviZoUtils.setScenarioStateEnd(486L)
            for (listener in transformerEventListener) {
                listener.onTransformerFinished(EVENT_ENTER_UNLOCK, false)
            }
        } else if (isLockedEnterAnimationStarted) {
            IxviZoUtils.setScenarioStateEnd(488L)
            for (listener in transformerEventListener) {
                listener.onTransformerFinished(3, false)
            }
        }
        isEnterAnimationStarted = false
        isUnlockEnterAnimationStarted = false
        isLockedEnterAnimationStarted = false
    }

    private fun onTransformerAnimationUnlockBegin() {
        IxviZoUtils.setScenarioStateStart(488L)
        isLockedEnterAnimationStarted = true
        for (listener in transformerEventListener) {
            listener.onTransformerBegin(3)
        }
    }

    fun onTransformerAnimationUnlockFinished(startHome: Boolean) {
        IxviZoUtils.setScenarioStateEnd(487L)
        // isEnterAnimationStarted is left set here; only onTransformerAnimationFinished clears it.
        isUnlockAnimationStarted = false
        for (listener in transformerEventListener) {
            listener.onTransformerFinished(2, startHome)
        }
    }

    private fun onTransformerAnimationWithBouncerBegin() {
        // Setting both flags keeps isEnterAnimWaitUnlock false until the unlock finishes.
        IxviZoUtils.setScenarioStateStart(487L)
        isEnterAnimationStarted = true
        isUnlockAnimationStarted = true
        for (listener in transformerEventListener) {
            listener.onTransformerBegin(2)
        }
    }

    private fun printBundle(bundle: Bundle?) {
        Log.d(TAG, "---------------- LockScreenTransformerLayer clockExtras -----------------")
        val keys = bundle?.keySet()
        if (!(keys == null || keys.isEmpty())) {
            for (key in keys) {
                // keys is non-null here only when bundle is non-null, so the `!!` cannot fail.
                Log.i(TAG, "printBundle: key = $key, value = ${bundle!![key]}")
            }
            return
        }
        Log.i(TAG, "printBundle: bundle is empty~")
    }

    private fun startBottomPreviewTranslateInAnim(from: Float, to: Float) {
        Folme.useAt(bottomTemplateViewContainer).state()
            .setTo(AnimState("scale_from").add(ViewProperty.TRANSLATION_Y, from))
            .to(
                AnimState("scale_to").add(ViewProperty.TRANSLATION_Y, to), AnimConfig()
                    .setSpecial(
                        ViewProperty.TRANSLATION_Y,
                        createTranslationYEaseStyle()
                    )
                    .addListeners(object : TransitionListener() {
                        override fun onComplete(p0: Any?) {
                            completedTranslateAnim()
                        }

                        override fun onCancel(p0: Any?) {
                            completedTranslateAnim()
                        }

                        private fun completedTranslateAnim() {
                            // Snaps to the final offset on both complete and cancel.
                            bottomTemplateViewContainer.translationY = to
                        }
                    })
            )
    }

    companion object {
        private const val TAG = "Keyguard-Editor-LockScreenTransformerLayer"
        /**
         * Begin/finish event codes: 1 is unlock-enter; 2, 3 and 4 are passed as literals for the
         * bouncer, locked-enter and exit paths.
         */
        const val EVENT_ENTER_UNLOCK: Int = 1}
}
