/*
 * Base vertical scroll controller for a CrossViewPager: it attaches a ScrollHelper to the pager's
 * ViewPager2 and gives subclasses shared tools for the selected item's custom button. Each fade-in
 * of that button is paired with a per-floor counter that rises when the animation is scheduled and
 * falls when it completes or is cancelled, and subclasses read the counter to see whether
 * animations on a floor are still pending. Scroll states go to the registered
 * OnVerticalScrollAnimationCallback, and every CrossViewPagerCallback method is overridden only to
 * call the interface default.
 */
package com.miui.keyguard.editor.homepage.util

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.edit.base.BaseTemplateView
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean
import com.miui.keyguard.editor.homepage.view.CrossViewPager
import com.miui.keyguard.editor.homepage.view.CrossViewPagerCallback
import com.miui.keyguard.editor.homepage.view.adapter.BaseItemViewHolder
import com.miui.keyguard.editor.homepage.view.adapter.BaseViewHolder
import com.miui.keyguard.editor.homepage.view.viewpager.ScrollHelper
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.ViewUtil
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty
import miuix.animation.utils.EaseManager

open class BaseVerticalScrollAnimController(protected val crossViewPager: CrossViewPager) : CrossViewPagerCallback {
    companion object {
        private const val TAG = "Keyguard-Editor-BaseVerticalScrollAnimController"
    }

    private var isLargeScreen = false
    protected val scrollHelper: ScrollHelper
    protected val layoutManager: RecyclerView.LayoutManager?
    protected var lastSelectedPosition: Int = 0
    protected var isFlingAnimationFinished: Boolean = false
    /**
     * Only setCallback assigns it; until then, states reported through
     * onVerticalScrollStateChanged are dropped by the safe call.
     */
    protected var mCallback: OnVerticalScrollAnimationCallback? = null
        private set

    /**
     * Set by subclasses to the floor that was reset after the selection left it; -1 until the
     * first reset.
     */
    protected var lastSelectedPositionYForReset: Int = -1
    /**
     * Maps a floor position to the number of custom button fade-ins that have started but not yet
     * completed or been cancelled; values never drop below zero.
     */
    protected val floorHolderUnScheduledAnimCount = mutableMapOf<Int, Int>()


    init {
        // Large screen means neither a phone nor a flip device according to DeviceUtil.
        isLargeScreen = !DeviceUtil.isPhone() && !DeviceUtil.isFlip()
        // Starts true; the fade-in listener sets it true again whenever a fade ends.
        isFlingAnimationFinished = true
        layoutManager = crossViewPager.getLayoutManager()
        scrollHelper = ScrollHelper()
        // Attaching here, in the base init, means the helper is ready before a subclass init
        // registers its scroll callback.
        scrollHelper.attachToViewPager2(crossViewPager.getViewPager2())
    }

    open fun processScreenConfigurationChanged() {
    }

    fun setCallback(callback: OnVerticalScrollAnimationCallback) {
        mCallback = callback
    }

    /**
     * Fades the selected item's custom button from alpha 0 to 1 after a 200 ms delay, and counts
     * it as a pending animation of the floor at position until it completes or is cancelled.
     */
    protected fun startCustomButtonAnimationForSnapCurrentPosition(
        position: Int, holder: BaseItemViewHolder
    ) {
        val customButton = holder.customButton
        // Stops any animation already running on the button so the new fade starts from the
        // alpha_from state.
        Folme.clean(customButton)
        ViewUtil.setBackgroundBlurModeWhenBlurEnabled(customButton)
        val alphaFrom: AnimState = AnimState("alpha_from").add(ViewProperty.ALPHA, 0f)
        val alphaTo: AnimState = AnimState("alpha_to").add(ViewProperty.ALPHA, 1f)
        val fadeInConfig = AnimConfig()
            .setDelay(200)
            .setSpecial(
                ViewProperty.ALPHA,
                EaseManager.getStyle(-2, 0.85f, 0.35f)
            )
            .addListeners(object : TransitionListener() {
                override fun onBegin(toTag: Any?) {
                    // Decorates the holder's customize background once the fade actually begins,
                    // after the delay.
                    holder.decorateCustomizeBackground()
                }

                override fun onComplete(toTag: Any?) {
                    restoreOriginal()
                }

                override fun onCancel(toTag: Any?) {
                    restoreOriginal()
                }

                // Shared by complete and cancel: the holder becomes selected, the fling is marked
                // finished, state 3 is reported, the button is left fully visible even if the fade
                // was cut short, and the floor's pending count drops by one.
                private fun restoreOriginal() {
                    holder.isSelected = true
                    isFlingAnimationFinished = true
                    onVerticalScrollStateChanged(3)
                    customButton?.alpha = 1f
                    changeHorizontalHolderUnScheduledAnimCount(position, false)
                }
            })

        Folme.useAt(customButton)
            .state()
            .setTo(alphaFrom)
            .to(alphaTo, fadeInConfig)
        // Counted after the animation is scheduled; restoreOriginal undoes this increment when the
        // fade ends either way.
        changeHorizontalHolderUnScheduledAnimCount(position)
    }

    protected fun onVerticalScrollStateChanged(scrollState: Int) {
        mCallback?.onVerticalScrollStateChanged(scrollState)
    }


    /**
     * Adds or removes one pending animation for a floor, clamping at zero; for example, removing
     * from 0 stores 0, and two adds from 0 store 2.
     */
    protected fun changeHorizontalHolderUnScheduledAnimCount(position: Int, add: Boolean = true) {
        val currentCount = floorHolderUnScheduledAnimCount.getOrDefault(position, 0)
        val newCount = if (add) currentCount + 1 else currentCount - 1
        floorHolderUnScheduledAnimCount[position] = newCount.coerceAtLeast(0)
        Log.d(TAG, "position = $position animCount = ${floorHolderUnScheduledAnimCount[position]}")
    }

    /**
     * Undoes the fade-in look: stops button animations, clears its blur mode and hides it at alpha
     * 0, so a later fade starts from hidden.
     */
    protected fun resetCustomButton(holder: BaseItemViewHolder) {
        val customButton: View? = holder.customButton
        Folme.clean(customButton)
        customButton?.let {
            ViewUtil.clearBackgroundBlurModeWhenBlurEnabled(it)
            it.alpha = 0f
        }
    }

    /**
     * This override and every one after it only delegate to the CrossViewPagerCallback default
     * implementation.
     */
    override fun onPageSelected(orientation: Int, x: Int, y: Int, scrollState: Int) {
        super.onPageSelected(orientation, x, y, scrollState)
    }

    override fun onPageScrollStateChanged(orientation: Int, x: Int, y: Int, state: Int) {
        super.onPageScrollStateChanged(orientation, x, y, state)
    }

    override fun onAddTemplate() {
        super.onAddTemplate()
    }

    override fun onTemplateCustomized(customType: Int, position: Int, template: TemplateItemBean?, presetSuccess: Int) {
        super.onTemplateCustomized(customType, position, template, presetSuccess)
    }

    override fun onCurrentTemplateScreenshot(lockTemplateView: BaseTemplateView, compatTemplateView: BaseTemplateView?, templateConfig: CommonConfig) {
        super.onCurrentTemplateScreenshot(lockTemplateView, compatTemplateView, templateConfig)
    }

    override fun onMyHomeTemplateCreated(templateView: BaseTemplateView?) {
        super.onMyHomeTemplateCreated(templateView)
    }

    override fun onMyLockTemplateCreated(templateView: BaseTemplateView?, config: CommonConfig?) {
        super.onMyLockTemplateCreated(templateView, config)
    }

    override fun onPageEnterDeleteMode(
        floor: Int,
        position: Int,
        recyclerView: View,
        isCanMove: Boolean
    ) {
        super.onPageEnterDeleteMode(floor, position, recyclerView, isCanMove)
    }

    override fun onPageDeleteCompleted(
        floor: Int,
        position: Int,
        removePayload: TemplateItemBean?
    ) {
        super.onPageDeleteCompleted(floor, position, removePayload)
    }

    override fun onPageDeleted(floor: Int, position: Int, removePayload: TemplateItemBean?): Boolean {
        return super.onPageDeleted(floor, position, removePayload)
    }
    override fun onPageTransformed(
        position: Int,
        holder: BaseViewHolder<*, *>,
        view: View,
        offset: Float,
        offsetPixels: Float,
        selectPosition: Int
    ) {
        super.onPageTransformed(position, holder, view, offset, offsetPixels, selectPosition)
    }
}
