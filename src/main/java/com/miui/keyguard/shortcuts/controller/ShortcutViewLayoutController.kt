/*
 * Binds the left and right lock-screen shortcut icons inside the given layout to shortcut data
 * from MiuiShortcutManager and reacts to taps on them. Construction registers the controller as a
 * data callback, sets up touch feedback and click handlers, and applies the initial margins and
 * tint. release() unregisters it. Data changes set each icon's drawable, description and
 * visibility. A tap either launches the shortcut directly when talkback is on, or plays a
 * shake-and-fade hint on that side through one shared AnimatorSet field, which is built lazily and
 * cleared when the hint ends or is cancelled.
 */
package com.miui.keyguard.shortcuts.controller

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.miui.keyguard.shortcuts.R
import com.miui.keyguard.shortcuts.analy.ShortcutAnalyticManager
import com.miui.keyguard.shortcuts.data.ShortcutEntity
import com.miui.keyguard.shortcuts.manager.MiuiShortcutManager
import com.miui.keyguard.shortcuts.utils.ViewUtils
import com.miui.keyguard.shortcuts.view.SineEaseInOutInterpolator
import miuix.animation.Folme

/**
 * isBottomIconRectIsDeep chooses the light or dark styling of icons, arrows and text.
 * isGxzwLowPosition decides whether the tips margins are adjusted at all. animCallback is told
 * when a hint animation starts and ends.
 */
class ShortcutViewLayoutController(
    private val context: Context,
    val shortcutViewLayout: ViewGroup,
    private var isBottomIconRectIsDeep: Boolean,
    private val isGxzwLowPosition: Boolean,
    private var animCallback: ShortcutTipsAnimCallback?
) : MiuiShortcutManager.ShortcutDataCallback {
    private val shortcutViewLeftLayout =
        shortcutViewLayout.findViewById<FrameLayout>(R.id.shortcut_view_left_layout)
    val shortcutViewLeft: ImageView = shortcutViewLayout.findViewById<ImageView>(R.id.shortcut_view_left)
    private val shortcutViewLeftTips =
        shortcutViewLayout.findViewById<TextView>(R.id.shortcut_view_left_tips)
    private val shortcutViewRightLayout =
        shortcutViewLayout.findViewById<FrameLayout>(R.id.shortcut_view_right_layout)
    val shortcutViewRight: ImageView = shortcutViewLayout.findViewById<ImageView>(R.id.shortcut_view_right)
    private val shortcutViewRightTips =
        shortcutViewLayout.findViewById<TextView>(R.id.shortcut_view_right_tips)
    /**
     * Holds at most one hint animation. Null means none is built, so the next tap builds a fresh
     * one.
     */
    private var shortViewLayoutAnimatorSet: AnimatorSet? = null

    /**
     * Only read when isGxzwLowPosition is true. It selects the "_low" margin set in
     * updateAffordanceViewTipsLayoutParams.
     */
    private var isGxzwLowPosAndFingerApplyForKeyguard: Boolean = false

    /**
     * The property initializers above run before this block, so a data callback delivered during
     * registration already finds its views.
     */
    init {
        MiuiShortcutManager.addShortDataCallback(this)
        setupIconTouchStyle(shortcutViewLeft)
        setupIconTouchStyle(shortcutViewRight)
        shortcutViewLeft.setOnClickListener { handleOnIconClick(true) }
        shortcutViewRight.setOnClickListener { handleOnIconClick(false) }
        updateAffordanceViewTipsLayoutParams()
        updateShortcutViewImageTintList()
    }

    fun getAnimCallback(): ShortcutTipsAnimCallback? {
        return this.animCallback
    }

    /**
     * clean() drops any earlier Folme touch setup on the icon, then touch handling is attached
     * with a scale of 1f.
     */
    private fun setupIconTouchStyle(imageView: ImageView) {
        Folme.useAt(imageView).touch().apply {
            clean()
            setScale(1f)
            handleTouchOf(imageView)
        }
    }

    /**
     * Only unregisters and drops the callback; any hint already running keeps playing, but its
     * start and end notifications then go nowhere.
     */
    fun release() {
        MiuiShortcutManager.removeShortDataCallback(this)
        animCallback = null
    }

    /**
     * left picks which icon and frame pair receives the new data.
     */
    override fun onShortcutDataChanged(shortcutData: ShortcutEntity, left: Boolean) {
        val shortcutIcon = if (left) shortcutViewLeft else shortcutViewRight
        val shortcutLayout = if (left) shortcutViewLeftLayout else shortcutViewRightLayout
        updateShortcutView(shortcutData, shortcutIcon, shortcutLayout)
    }

    fun onBottomIconDarkModeChanged(deep: Boolean) {
        this.isBottomIconRectIsDeep = deep
        updateShortcutViewImageTintList()
    }

    /**
     * A null tint list leaves the icons' current tint as it was. The arrows and text are still
     * restyled.
     */
    private fun updateShortcutViewImageTintList() {
        val tintList = ViewUtils.getIconTintList(context, isBottomIconRectIsDeep)
        if (tintList != null) {
            shortcutViewLeft.imageTintList = tintList
            shortcutViewRight.imageTintList = tintList
        }

        val tipsLeftDrawable: Int
        val tipsRightDrawable: Int
        // A deep background gets the plain arrow drawables; a light one gets the "_dark" variants.
        // getTextColor() makes the matching text choice.
        if (isBottomIconRectIsDeep) {
            tipsLeftDrawable = R.drawable.keyguard_bottom_guide_left_arrow
            tipsRightDrawable = R.drawable.keyguard_bottom_guide_right_arrow
        } else {
            tipsLeftDrawable = R.drawable.keyguard_bottom_guide_left_arrow_dark
            tipsRightDrawable = R.drawable.keyguard_bottom_guide_right_arrow_dark
        }
        // The left tips text carries the right-pointing arrow at its end, while the right tips
        // text carries the left-pointing arrow at its start.
        shortcutViewLeftTips.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            context.getDrawable(tipsRightDrawable),
            null
        )
        shortcutViewRightTips.setCompoundDrawablesWithIntrinsicBounds(
            context.getDrawable(tipsLeftDrawable),
            null,
            null,
            null
        )
        val tipsTextColor = getTextColor()
        shortcutViewLeftTips.setTextColor(tipsTextColor)
        shortcutViewRightTips.setTextColor(tipsTextColor)
        // postInvalidate queues redraws on the UI thread so the new tint, drawables and colors
        // appear.
        shortcutViewLeft.postInvalidate()
        shortcutViewRight.postInvalidate()
        shortcutViewLayout.postInvalidate()
    }

    private fun getTextColor(): Int {
        val colorRes =
            if (isBottomIconRectIsDeep) R.color.miui_unlock_screen_text_color_light
            else R.color.miui_unlock_screen_text_color_dark
        return context.getColor(colorRes)
    }

    fun updateMiuiShortcutTipsForGxzwLowPosition(isGxzwAndClickFB: Boolean) {
        this.isGxzwLowPosAndFingerApplyForKeyguard = isGxzwAndClickFB
        updateAffordanceViewTipsLayoutParams()
    }

    private fun updateAffordanceViewTipsLayoutParams() {
        // Devices without the low fingerprint position keep the margins from the XML layout.
        if (!isGxzwLowPosition) {
            return
        }

        val leftLayoutParams = shortcutViewLeftTips.layoutParams as ViewGroup.MarginLayoutParams
        val rightLayoutParams = shortcutViewRightTips.layoutParams as ViewGroup.MarginLayoutParams

        if (isGxzwLowPosAndFingerApplyForKeyguard) {
            leftLayoutParams.bottomMargin =
                context.resources.getDimensionPixelSize(R.dimen.keyguard_shortcut_right_button_tips_margin_bottom_low)
            // getDimension().toInt() truncates the fractional pixels, while
            // getDimensionPixelSize() rounds the value.
            rightLayoutParams.bottomMargin =
                context.resources.getDimension(R.dimen.keyguard_shortcut_right_button_tips_margin_bottom_low)
                    .toInt()
            leftLayoutParams.marginStart =
                context.resources.getDimensionPixelSize(R.dimen.keyguard_shortcut_left_button_tips_margin_start_low)
            rightLayoutParams.marginEnd =
                context.resources.getDimensionPixelSize(R.dimen.keyguard_shortcut_right_button_tips_margin_end_low)
        } else {
            // Outside the low-fingerprint state, both tips sit on their bottom edge with only the
            // horizontal margins applied.
            leftLayoutParams.bottomMargin = 0
            rightLayoutParams.bottomMargin = 0
            leftLayoutParams.marginStart =
                context.resources.getDimensionPixelSize(R.dimen.keyguard_shortcut_left_button_tips_margin_start)
            rightLayoutParams.marginEnd =
                context.resources.getDimensionPixelSize(R.dimen.keyguard_shortcut_right_button_tips_margin_end)
        }

        // Assigning layoutParams back requests a layout pass so the changed margins take effect.
        shortcutViewLeftTips.layoutParams = leftLayoutParams
        shortcutViewRightTips.layoutParams = rightLayoutParams
    }

    fun cancelTipsAnimation() {
        // Cancelling a running set fires its cancel and end listeners, which hide the tips and
        // reset the translation. A set that never started is simply dropped.
        shortViewLayoutAnimatorSet?.let { animatorSet ->
            if (animatorSet.isRunning) {
                animatorSet.cancel()
            }
            shortViewLayoutAnimatorSet = null
        }
    }

    /**
     * With talkback on, the tap launches the shortcut instead of showing the hint. The side is
     * marked before the activity starts and reset right after, so the mark lasts only for this
     * launch.
     */
    private fun handleOnIconClick(isLeft: Boolean) {
        if (MiuiShortcutManager.talkbackEnabled) {
            MiuiShortcutManager.setOccludedMovedShortcut(isLeft)
            MiuiShortcutManager.startShortcutActivity()
            MiuiShortcutManager.resetOccludedMovedShortcut()
        } else {
            showShortcutTipsAnim(isLeft)
        }
    }

    private fun showShortcutTipsAnim(isLeft: Boolean) {
        // Taps during a running hint are ignored, so two shakes never overlap.
        if (shortViewLayoutAnimatorSet?.isRunning == true) {
            return
        }
        if (shortViewLayoutAnimatorSet == null) {
            val layout = if (isLeft) shortcutViewLeftLayout else shortcutViewRightLayout
            val tips = if (isLeft) shortcutViewLeftTips else shortcutViewRightTips
            shortViewLayoutAnimatorSet = getButtonLayoutAnimate(layout, tips, isLeft)
        }
        shortViewLayoutAnimatorSet?.apply {
            if (isLeft) {
                // isShown also checks the ancestors' visibility, so a hidden icon gets no
                // animation, focus or analytics event.
                if (shortcutViewLeft.isShown) {
                    start()
                    // Focus moves to the tips text once it is shown by the animation's start
                    // listener.
                    shortcutViewLeftTips.requestFocus()
                    ShortcutAnalyticManager.handleKeyguardShortcutExposeEvent(
                        MiuiShortcutManager.getSysuiContext(),
                        "点击icon", MiuiShortcutManager.shortcutDataLeft.shortcutTrackName
                    )
                }
            } else {
                if (shortcutViewRight.isShown) {
                    start()
                    shortcutViewRightTips.requestFocus()
                    ShortcutAnalyticManager.handleKeyguardShortcutExposeEvent(
                        MiuiShortcutManager.getSysuiContext(),
                        "点击icon", MiuiShortcutManager.shortcutDataRight.shortcutTrackName
                    )
                }
            }
        }
    }

    // Shakes the icon layout sideways, then fades out the tips text.
    private fun getButtonLayoutAnimate(
        layout: View,
        tipsView: TextView,
        isLeftIconBtn: Boolean
    ): AnimatorSet {
        return AnimatorSet().apply {
            // multi mirrors the shake. For the left icon (multi -1) the frame moves to +50, -10,
            // +8, -5, then 0 px. The right icon moves to -50, +10, -8, +5, then 0.
            val multi = if (isLeftIconBtn) -1 else 1
            val anim1 = ObjectAnimator.ofFloat(
                layout,
                View.TRANSLATION_X,
                0f,
                (-50 * multi).toFloat()
            ).apply {
                duration = 150
            }
            val anim2 = ObjectAnimator.ofFloat(
                layout,
                View.TRANSLATION_X,
                (-50 * multi).toFloat(),
                (10 * multi).toFloat()
            ).apply {
                duration = 150
            }
            val anim2_1 = ObjectAnimator.ofFloat(
                layout,
                View.TRANSLATION_X,
                (10 * multi).toFloat(),
                (-8 * multi).toFloat()
            ).apply {
                duration = 100
            }
            val anim3 = ObjectAnimator.ofFloat(
                layout,
                View.TRANSLATION_X,
                (-8 * multi).toFloat(),
                (5 * multi).toFloat()
            ).apply {
                duration = 100
            }
            val anim3_1 = ObjectAnimator.ofFloat(
                layout,
                View.TRANSLATION_X,
                (5 * multi).toFloat(),
                0f
            ).apply {
                duration = 100
            }
            // The fade waits 1000 ms after the 600 ms shake ends, then lasts 500 ms. The tips are
            // therefore fully visible from 0 to 1600 ms and gone at 2100 ms.
            val anim4 = ObjectAnimator.ofFloat(tipsView, View.ALPHA, 1f, 0f).apply {
                duration = 500
                startDelay = 1000
            }
            // These before() links run the six animators strictly one after another.
            play(anim1).before(anim2)
            play(anim2).before(anim2_1)
            play(anim2_1).before(anim3)
            play(anim3).before(anim3_1)
            play(anim3_1).before(anim4)
            // The sine ease-in-out applies to every child animator of the set.
            setInterpolator(SineEaseInOutInterpolator())
            addListener(object : AnimatorListenerAdapter() {
                // A previous run left the tips GONE at alpha 0, so each start restores text, size
                // in pixels, visibility and full opacity.
                override fun onAnimationStart(animation: Animator) {
                    tipsView.visibility = View.VISIBLE
                    tipsView.setText(R.string.keyguard_shortcut_slide_enter)
                    tipsView.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        tipsView.context.resources
                            .getDimension(R.dimen.keyguard_shortcut_tips_text_size)
                    )
                    tipsView.alpha = 1f
                    animCallback?.onAnimationStart()
                }

                // Cancel and end share one reset, so an interrupted hint also leaves the frame at
                // rest and the tips hidden.
                override fun onAnimationCancel(animation: Animator) {
                    onTipsAnimationEnd(layout, tipsView)
                }

                override fun onAnimationEnd(animation: Animator) {
                    onTipsAnimationEnd(layout, tipsView)
                }
            })
        }
    }

    private fun updateShortcutView(
        entity: ShortcutEntity,
        imageView: ImageView,
        layout: View
    ) {
        // A null drawable from getDrawableWithAvailable() hides both the icon and its frame with
        // GONE, so the slot takes no space.
        imageView.setImageDrawable(entity.getDrawableWithAvailable())
        imageView.contentDescription = entity.shortcutName
        val viewVisibility = if (entity.getDrawableWithAvailable() != null) {
            View.VISIBLE
        } else {
            View.GONE
        }
        imageView.visibility = viewVisibility
        layout.visibility = viewVisibility
    }

    /**
     * Clearing the stored set lets the next tap build a new one for whichever side is tapped.
     */
    internal fun onTipsAnimationEnd(layout: View, tipsView: TextView) {
        tipsView.visibility = View.GONE
        layout.translationX = 0f
        shortViewLayoutAnimatorSet = null
        animCallback?.onAnimationEnd()
    }

    /**
     * Lets the owner react while a hint animation is playing; onAnimationEnd also follows a
     * cancel.
     */
    interface ShortcutTipsAnimCallback {
        fun onAnimationStart()

        fun onAnimationEnd()
    }
}
