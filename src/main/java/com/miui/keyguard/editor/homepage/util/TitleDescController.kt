/*
 * Drives the title block of a content view. It looks up the title module and its text views once,
 * sets the title text, and runs Folme alpha and translation animations when the page moves forward
 * or back or when the module is shown or hidden. Show and hide first clean running animations on
 * the module, so the latest call wins, and they end with visibility matching the request even on
 * cancel. isFlingTransition and isCanPerformSettlingTransition are public flags written by the
 * fling and settling listeners, which also read TAG and the title module.
 */
package com.miui.keyguard.editor.homepage.util

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.getAnimConfig
import com.miui.keyguard.editor.homepage.view.viewpager.ScrollHelper
import miuix.animation.Folme
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty

class TitleDescController(private val contentView: View) {
    private val context: Context = contentView.context
    private val resources: Resources = contentView.resources

    private val titleModule: RelativeLayout = contentView.findViewById(R.id.kg_title_module)

    // 标题
    private val titleView: TextView = contentView.findViewById(R.id.kg_tv_title)
    private val descriptionView: TextView = contentView.findViewById(R.id.kg_tv_description)

    private var scrollUpThreshold = getDimen(R.dimen.kg_main_item_scroll_up_alpha_threshold)
    private var scrollDownThreshold = getDimen(R.dimen.kg_main_item_scroll_down_alpha_threshold)

    private var minAlphaScrollThreshold = scrollUpThreshold
    private var maxScrollDownIsolatedThreshold = scrollDownThreshold
    private val scrollHelper = ScrollHelper()


    val TAG = "Keyguard-Editor-TitleDescController"

    fun setTitle(titleResId: Int) {
        titleView.setText(titleResId)
    }

    /**
     * Only PerformSettlingTransitionListener resets this, when its animation completes or is
     * cancelled; nothing in this class reads it.
     */
    var isCanPerformSettlingTransition = false
    /**
     * PerformFlingTransitionListener sets this true when a fling animation begins and false when
     * it completes or is cancelled.
     */
    var isFlingTransition = false

    fun performForwardTransition() {
        // Cancels running animations on the title module so the two states below are not fighting
        // an earlier show, hide or backward animation.
        Folme.clean(titleModule)
        // 没有模板标题上边距时不做位移
        val translationY = ResourcesProvider.provideTemplateTitleTopMargin?.let { templateTitleTopMargin ->
            templateTitleTopMargin - ResourcesProvider.provideCrossTitleTopMargin(context)
        } ?: 0f
        // Fade and shift use separate states with different ease values and run together. With a
        // template title margin of 120 and a cross margin of 80, the title moves by 40 while
        // fading to 0.
        Folme.useAt(titleModule).state().setup("performForwardTransition.title.alpha")
            .add(ViewProperty.ALPHA, 0f)
            .to(
                "performForwardTransition.title.alpha",
                getAnimConfig(speed = 0.95f, ease = 0.18f)
            )
        Folme.useAt(titleModule).state().setup("performForwardTransition.title.transY")
            .add(ViewProperty.TRANSLATION_Y, translationY)
            .to(
                "performForwardTransition.title.transY",
                getAnimConfig(speed = 0.95f, ease = 0.3f)
            )
    }

    /**
     * Undoes performForwardTransition by returning alpha to 1 and translation to 0 in one state.
     * Unlike the forward path, it does not clean running animations first.
     */
    fun performBackwardTransition() {
        Folme.useAt(titleModule).state().setup("performBackwardTransition.title")
            .add(ViewProperty.ALPHA, 1f)
            .add(ViewProperty.TRANSLATION_Y, 0)
            .to(
                "performBackwardTransition.title",
                getAnimConfig(speed = 0.95f, ease = 0.3f)
            )
    }

    fun getTitleModule(): View = titleModule

    /**
     * Resources.getDimension returns the dimension already converted to pixels as a float.
     */
    private fun getDimen(resId: Int): Float {
        return resources.getDimension(resId)
    }

    fun showTitleModule(isShouldAnim: Boolean) {
        Folme.clean(titleModule)
        // Only the visibility flag decides here: a module that is visible but partly faded is not
        // re-animated.
        if (titleModule.visibility == View.VISIBLE) return

        if (!isShouldAnim) {
            titleModule.visibility = View.VISIBLE
            return
        }
        // The start state pins alpha at 0 before the module becomes visible, so the fade always
        // begins from transparent.
        val startState =
            AnimState("show_start").add(ViewProperty.ALPHA, 0f)
        val endState =
            AnimState("show_end").add(ViewProperty.ALPHA, 1f)

        Folme.use(titleModule).state()
            .setTo(startState)
            .to(
                endState,
                getAnimConfig(
                    speed = 0.95f,
                    ease = 0.35f,
                    object : TransitionListener() {
                        // Visibility switches on only once the animation begins, after alpha has
                        // been set to 0.
                        override fun onBegin(toTag: Any?) {
                            super.onBegin(toTag)
                            titleModule.visibility = View.VISIBLE
                        }

                        // A cancelled show still leaves the module visible.
                        override fun onCancel(toTag: Any?) {
                            titleModule.visibility = View.VISIBLE
                        }
                    })
            )
    }

    fun hideTitleModule(isShouldAnim: Boolean) {
        Folme.clean(titleModule)

        // A module that is already invisible is skipped without animating.
        if (titleModule.visibility == View.INVISIBLE) return

        if (!isShouldAnim) {
            titleModule.visibility = View.INVISIBLE
            return
        }
        val startState =
            AnimState("hide_start").add(ViewProperty.ALPHA, 1f)
        val endState =
            AnimState("hide_end").add(ViewProperty.ALPHA, 0f)

        Folme.use(titleModule).state()
            .setTo(startState)
            .to(
                endState,
                getAnimConfig(
                    speed = 0.95f,
                    ease = 0.35f,
                    object : TransitionListener() {
                        // The module stays visible while it fades out and becomes INVISIBLE only
                        // at the end; a cancelled hide ends invisible too.
                        override fun onComplete(toTag: Any?) {
                            titleModule.visibility = View.INVISIBLE
                        }

                        override fun onCancel(toTag: Any?) {
                            titleModule.visibility = View.INVISIBLE
                        }
                    })
            )
    }

}
