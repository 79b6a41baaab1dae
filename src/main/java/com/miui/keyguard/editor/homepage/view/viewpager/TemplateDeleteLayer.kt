/*
 * Builds a temporary overlay that imitates deleting one template page from a CrossViewPager grid.
 * It copies bitmaps of the target page and up to two neighbors on one side into its own
 * containers, then animates the copies instead of the real pages. initLayout must run first: it
 * looks up the view holders at the given column and row and at the nearby columns, records which
 * ones exist, copies their layout and pixels, and hides the real item views.
 * startDeleteTransformAnim then shrinks and fades the target copy. The right neighbor, or the left
 * one when there is no right neighbor, slides into the target's spot and grows to full scale. When
 * that neighbor's scale animation ends or is cancelled, the real item views are made opaque again
 * and the caller's callback runs.
 */
package com.miui.keyguard.editor.homepage.view.viewpager

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.base.BaseTemplateView
import com.miui.keyguard.editor.homepage.util.ResourcesProvider
import com.miui.keyguard.editor.homepage.view.CrossViewPager
import com.miui.keyguard.editor.homepage.view.CustomButtonView
import com.miui.keyguard.editor.homepage.view.DeleteLayer
import com.miui.keyguard.editor.homepage.view.adapter.BaseItemViewHolder
import com.miui.keyguard.editor.utils.canUseBlur
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguard.editor.view.RoundOutlineProvider

import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty
import miuix.animation.utils.EaseManager

/**
 * The layout is inflated into this FrameLayout in init, so every lateinit view reference below is
 * bound before any method can be called.
 */
class TemplateDeleteLayer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    /**
     * Height in pixels applied to every copied container, taken from the shared resources
     * provider.
     */
    private var containHeight: Int = 0
    /**
     * Final scale for the neighbor that replaces the target. It is set to 1 in init, so a neighbor
     * that starts at the reduced neighbor scale grows to full size.
     */
    private var targetContainerScaleX: Float = 0f
    private var targetContainerScaleY: Float = 0f
    /**
     * Target container position captured at the start of startDeleteTransformAnim. The replacing
     * neighbor copy animates its X and Y to these values.
     */
    private var targetContainerX: Float = 0f
    private var targetContainerY: Float = 0f
    /**
     * Wallpaper darkness of each page, passed to setCustomBtn to choose the button decoration. A
     * missing neighbor counts as not dark.
     */
    private var isTargetDark = false
    private var isLeftDark = false
    private var isRightDark = false
    private val customButtonRadius: Float
    private val customButtonBlendColor1: Int
    private val customButtonBlendColor2: Int
    private val customButtonBackgroundColor: Int
    private val blurRadius: Float
    private lateinit var targetContainer: FrameLayout
    private lateinit var targetContent: ImageView
    private lateinit var targetCustomBtn: TextView
    private lateinit var leftContainer: FrameLayout
    private lateinit var leftContent: ImageView
    private lateinit var leftCustomBtn: TextView
    private lateinit var leftNextContainer: FrameLayout
    private lateinit var leftNextContent: ImageView
    private lateinit var rightContainer: FrameLayout
    private lateinit var rightContent: ImageView
    private lateinit var rightCustomBtn: TextView
    private lateinit var rightNextContainer: FrameLayout
    private lateinit var rightNextContent: ImageView
    private lateinit var deleteLayer: DeleteLayer
    /**
     * Preview views whose pixels are copied into the matching ImageViews, one per slot.
     */
    private var targetView: View? = null
    private var leftView: View? = null
    private var rightView: View? = null
    private var leftNextView: View? = null
    private var rightNextView: View? = null
    /**
     * Real pager item views. Their alpha is set to 0 while the copies animate and restored to 1 in
     * onAnimComplete.
     */
    private var targetItemView: View? = null
    private var leftItemView: View? = null
    private var rightItemView: View? = null
    private var leftNextItemView: View? = null
    private var rightNextItemView: View? = null
    /**
     * Holder that receives the switchHome calls around the animation: the target holder when a
     * right neighbor exists, otherwise the left holder.
     */
    private var animViewHolder: BaseItemViewHolder? = null

    init {
        containHeight = ResourcesProvider.provideTemplateContainerHeight(context).toInt()
        targetContainerScaleX = 1f
        targetContainerScaleY = 1f
        customButtonRadius = ResourcesProvider.provideCustomButtonRadius(context)
        customButtonBlendColor1 = ResourcesProvider.provideCustomButtonBlendColor1(context)
        customButtonBlendColor2 = ResourcesProvider.provideCustomButtonBlendColor2(context)
        customButtonBackgroundColor = ResourcesProvider.provideCustomButtonBackgroundColor(context)
        blurRadius = ResourcesProvider.provideBlurRadius(context)
        val inflater = LayoutInflater.from(context)
        // Inflating with this view as root attaches the layout's children directly, so the
        // findViewById calls below resolve within this layer.
        inflater.inflate(R.layout.kg_template_delete_layer, this)

        targetContainer = findViewById(R.id.target_container)
        leftContainer = findViewById(R.id.left_container)
        leftNextContainer = findViewById(R.id.left_next_container)
        rightContainer = findViewById(R.id.right_container)
        rightNextContainer = findViewById(R.id.right_next_container)
        targetContent = findViewById(R.id.target_content)
        leftContent = findViewById(R.id.left_content)
        leftNextContent = findViewById(R.id.left_next_content)
        rightContent = findViewById(R.id.right_content)
        rightNextContent = findViewById(R.id.right_next_content)
        targetCustomBtn = findViewById(R.id.target_custom)
        rightCustomBtn = findViewById(R.id.right_custom)
        leftCustomBtn = findViewById(R.id.left_custom)
        deleteLayer = findViewById(R.id.delete_layer)
    }

    /**
     * Example: column 3, row 0 looks up columns 2 and 1 as left and far-left, and columns 4 and 5
     * as right and far-right, all in row 0. Any lookup that returns null leaves that slot's views
     * null, and later calls skip them. If the target holder is missing, nothing is copied and the
     * fields keep their previous values.
     */
    fun initLayout(column: Int, row: Int, crossViewPager: CrossViewPager) {
        Log.i(TAG, "deletePager X:$column Y:$row")
        val targetViewHolder =
            crossViewPager.getViewHolder(column, row) as BaseItemViewHolder?
        if (targetViewHolder == null) {
            Log.e(TAG, "initLayout targetViewHolder == null")
            return
        }
        targetView = targetViewHolder.lockPreview
        targetItemView = targetViewHolder.itemView
        isTargetDark = targetViewHolder.isDarkWallpaper()

        val leftViewHolder = crossViewPager.getViewHolder(column.minus(1), row) as
                BaseItemViewHolder?
        leftView = leftViewHolder?.lockPreview
        leftItemView = leftViewHolder?.itemView
        isLeftDark = leftViewHolder?.isDarkWallpaper() ?: false

        val leftNextViewHolder = crossViewPager.getViewHolder(column.minus(2), row) as
                BaseItemViewHolder?
        leftNextView = leftNextViewHolder?.lockPreview
        leftNextItemView = leftNextViewHolder?.itemView

        val rightViewHolder = crossViewPager.getViewHolder(column.plus(1), row) as
                BaseItemViewHolder?
        rightView = rightViewHolder?.lockPreview
        rightItemView = rightViewHolder?.itemView
        isRightDark = rightViewHolder?.isDarkWallpaper() ?: false

        val rightNextViewHolder = crossViewPager.getViewHolder(column.plus(2), row) as
                BaseItemViewHolder?
        rightNextView = rightNextViewHolder?.lockPreview
        rightNextItemView = rightNextViewHolder?.itemView

        // With no left holder the left button stays visible, because the elvis default is true.
        val showGuideLayer = leftViewHolder?.shouldShowCustomButton() ?: true
        leftCustomBtn.visibility = if (showGuideLayer) VISIBLE else GONE
        deleteLayer.initialize()

        // The side that slides in depends on whether a right item view exists. copyUI,
        // startDeleteTransformAnim and startTargetAnim repeat the same test, so these branches
        // must stay in agreement.
        animViewHolder = if (rightItemView == null) leftViewHolder else targetViewHolder
        copyUI()
    }

    /**
     * Copies layout and pixels for the target and for whichever side will slide in. The left side
     * is copied and shown only when there is no right item. The real target and right items are
     * then hidden, so only the copies are seen.
     */
    private fun copyUI() {
        val targetItem = targetItemView
        if (targetItem != null && targetView != null) {
            setTargetContainerLayout(targetContainer, targetItem)
            setContent(targetContent, targetView)
        }
        if (rightItemView != null) {
            rightView?.let {
                setContent(rightContent, it)
                setNeighboringContainerLayout(rightContainer, rightItemView!!)
            }
        }
        if (rightNextItemView != null) {
            rightNextView?.let {
                setContent(rightNextContent, it)
                setNeighboringContainerLayout(rightNextContainer, rightNextItemView!!)
            }
        }
        if (rightItemView == null) {
            if (leftItemView != null) {
                leftView?.let {
                    setContent(leftContent, it)
                    setNeighboringContainerLayout(leftContainer, leftItemView!!)
                }
            }
            if (leftNextItemView != null) {
                leftNextView?.let {
                    setContent(leftNextContent, it)
                    setNeighboringContainerLayout(leftNextContainer, leftNextItemView!!)
                }
            }
            leftContainer.visibility = VISIBLE
            leftNextContainer.visibility = VISIBLE
        }
        // These casts require the layout to declare the three button views as CustomButtonView;
        // otherwise a ClassCastException is thrown here.
        setCustomBtn(leftCustomBtn as CustomButtonView, isLeftDark)
        setCustomBtn(rightCustomBtn as CustomButtonView, isRightDark)
        setCustomBtn(targetCustomBtn as CustomButtonView, isTargetDark)
        targetItemView?.alpha = 0f
        rightItemView?.alpha = 0f
        rightNextItemView?.alpha = 0f
    }

    /**
     * Applies the item text size in pixels, then the blur and dark-mode decoration, and calls
     * resetTextSize last.
     */
    private fun setCustomBtn(customBtn: CustomButtonView, isDark: Boolean) {
        customBtn.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            context.resources.getDimension(R.dimen.kg_main_item_custom_button_text_size)
        )
        ViewUtil.setBackgroundBlurModeWhenBlurEnabled(customBtn, blurRadius)
        ViewUtil.decorateCustomButton(customBtn, canUseBlur(), isDark)
        customBtn.resetTextSize()
    }

    /**
     * x is assigned after translationX. Because View.x is left plus translationX, the container
     * ends up at the item's on-screen x even if the two views have different left positions.
     */
    private fun setTargetContainerLayout(container: ViewGroup, itemView: View) {
        ViewUtil.setHeight(container, containHeight)
        container.translationX = itemView.translationX
        container.x = itemView.x
    }

    /**
     * Neighbor copies start at the reduced neighbor scale around the item's own pivot, so they
     * match the pager's side items before they grow.
     */
    private fun setNeighboringContainerLayout(container: ViewGroup, itemView: View) {
        ViewUtil.setHeight(container, containHeight)
        container.scaleX = ResourcesProvider.provideMinScaleForNeighboringItem(context)
        container.scaleY = ResourcesProvider.provideMinScaleForNeighboringItem(context)
        container.pivotX = itemView.pivotX
        container.pivotY = itemView.pivotY
        container.translationX = itemView.translationX
        container.x = itemView.x
    }

    /**
     * Every preview is clipped to a rounded outline using the preview radius. A BaseTemplateView
     * supplies its image through takeScreenshot, and the callback uses only the first bitmap it
     * receives. Other views are drawn to a bitmap directly, and a null view clears the image.
     */
    private fun setContent(content: ImageView, view: View?) {
        content.clipToOutline = true
        val radius = ResourcesProvider.providePreviewRadius(context)
        content.outlineProvider = RoundOutlineProvider(radius)
        if (view is BaseTemplateView) {
            with(ViewUtil) { view.takeScreenshot { bitmap: Bitmap?, _: Int?, _: Bitmap? ->
                content.setImageBitmap(bitmap)
            } }
        } else {
            content.setImageBitmap(view?.let { ViewUtil.drawToBitmap(it) })
        }
    }

    /**
     * Must be called after initLayout. The target position is saved before its shrink starts, so
     * the neighbor has a fixed destination. The neighbor animations begin 100 ms later, after
     * switchHome(false, false) on the chosen holder. Only the direct neighbor's animation carries
     * the completion callback, so if that neighbor is missing the callback does not run.
     */
    fun startDeleteTransformAnim(callback: () -> Unit) {
        targetContainerX = targetContainer.x
        targetContainerY = targetContainer.y
        startTargetAnim()
        // Runs switchHome(true, true) on the chosen holder before the caller's callback.
        val animCompleteCallback = {
            animViewHolder?.switchHome(true, true)
            callback()
        }
        postDelayed({
            animViewHolder?.switchHome(false, false)
            if (rightItemView == null) {
                leftItemView?.let { startLeftAnim(animCompleteCallback) }
                leftNextItemView?.let { startLeftNextAnim() }
            } else {
                rightItemView?.let { startRightAnim(animCompleteCallback) }
                rightNextItemView?.let { startRightNextAnim() }
            }
        }, 100L)
    }

    /**
     * The left real items are hidden here rather than in copyUI, at the moment the target copy
     * starts shrinking to 0.2 scale and zero alpha.
     */
    private fun startTargetAnim() {
        if (rightItemView == null) {
            leftItemView?.alpha = 0f
            leftNextItemView?.alpha = 0f
        }
        Folme.useAt(targetContainer).state()
            .add(ViewProperty.SCALE_X, 0.2f)
            .add(ViewProperty.SCALE_Y, 0.2f)
            .add(ViewProperty.ALPHA, 0f)
            .to("target", createCommonAnimConfig(null))
    }

    /**
     * Position and scale run as two separate Folme states with different ease responses. Only the
     * scale state's listener restores item alpha and invokes the callback, on completion or on
     * cancel.
     */
    private fun startLeftAnim(callback: () -> Unit) {
        Folme.useAt(leftContainer).state()
            .add(ViewProperty.X, targetContainerX)
            .add(ViewProperty.Y, targetContainerY)
            .to("left.translate", createCommonAnimConfig(null))

        Folme.useAt(leftContainer).state()
            .add(ViewProperty.SCALE_X, targetContainerScaleX)
            .add(ViewProperty.SCALE_Y, targetContainerScaleY)
            .to("left.scale", createCommonAnimConfig(object : TransitionListener() {
                override fun onComplete(toTag: Any?) {
                    onAnimComplete()
                    callback()
                }

                override fun onCancel(toTag: Any?) {
                    onAnimComplete()
                    callback()
                }
            }, 0.95f, 0.40f))

        // The left button is faded in only if initLayout left it visible.
        if (leftCustomBtn.visibility == VISIBLE) {
            Folme.useAt(leftCustomBtn).state()
                .add(ViewProperty.ALPHA, 1)
                .to("left.customBtn", createCommonAnimConfig(null))
        }
    }

    /**
     * Reads the left container's position and scale when called and animates the far-left copy
     * toward those values, so it follows into the left slot.
     */
    private fun startLeftNextAnim() {
        val translateX = leftContainer.x
        val translateY = leftContainer.y
        val scaleX = leftContainer.scaleX
        val scaleY = leftContainer.scaleY

        Folme.useAt(leftNextContainer).state()
            .add(ViewProperty.X, translateX)
            .add(ViewProperty.Y, translateY)
            .to("leftNext.translate", createCommonAnimConfig(null))

        Folme.useAt(leftNextContainer).state()
            .add(ViewProperty.SCALE_X, scaleX)
            .add(ViewProperty.SCALE_Y, scaleY)
            .to("leftNext.scale", createCommonAnimConfig(null, 0.95f, 0.40f))
    }

    private fun startRightAnim(callback: () -> Unit) {
        Folme.useAt(rightContainer).state()
            .add(ViewProperty.X, targetContainerX)
            .add(ViewProperty.Y, targetContainerY)
            .to("right.translate", createCommonAnimConfig(null))

        Folme.useAt(rightContainer).state()
            .add(ViewProperty.SCALE_X, targetContainerScaleX)
            .add(ViewProperty.SCALE_Y, targetContainerScaleY)
            .to("right.scale", createCommonAnimConfig(object : TransitionListener() {
                override fun onComplete(toTag: Any?) {
                    onAnimComplete()
                    callback()
                }

                override fun onCancel(toTag: Any?) {
                    onAnimComplete()
                    callback()
                }
            }, 0.95f, 0.40f))

        // Unlike the left button, the right button is always faded in.
        Folme.useAt(rightCustomBtn).state()
            .add(ViewProperty.ALPHA, 1)
            .to("right.customBtn", createCommonAnimConfig(null))
    }

    /**
     * Mirrors startLeftNextAnim for the far-right copy, taking its destination from the right
     * container's values at call time.
     */
    private fun startRightNextAnim() {
        val translateX = rightContainer.x
        val translateY = rightContainer.y
        val scaleX = rightContainer.scaleX
        val scaleY = rightContainer.scaleY

        Folme.useAt(rightNextContainer).state()
            .add(ViewProperty.X, translateX)
            .add(ViewProperty.Y, translateY)
            .to("rightNext.translate", createCommonAnimConfig(null))

        Folme.useAt(rightNextContainer).state()
            .add(ViewProperty.X, translateX)
            .add(ViewProperty.SCALE_X, scaleX)
            .add(ViewProperty.SCALE_Y, scaleY)
            .to("rightNext.scale", createCommonAnimConfig(null, 0.95f, 0.40f))
    }

    /**
     * Every animation uses this ease style with damping 0.95. Response defaults to 0.35, and the
     * scale animations pass 0.40 instead.
     */
    private fun createCommonAnimConfig(
        listener: TransitionListener?,
        animDamping: Float = 0.95f,
        animResponse: Float = 0.35f
    ): AnimConfig {
        val config = AnimConfig()
        config.setEase(EaseManager.getStyle(-2, animDamping, animResponse))
        if (listener != null) config.addListeners(listener)
        return config
    }

    /**
     * Makes all five real item views opaque again. It runs on both completion and cancel, so the
     * pager's items become visible again in either case.
     */
    private fun onAnimComplete() {
        targetItemView?.alpha = 1f
        leftItemView?.alpha = 1f
        leftNextItemView?.alpha = 1f
        rightItemView?.alpha = 1f
        rightNextItemView?.alpha = 1f
    }

    /**
     * Log tag used by initLayout's messages.
     */
    companion object {
        private const val TAG = "Keyguard-Editor-TemplateDeleteLayer"
    }
}
