/*
 * Binds one template page of a horizontal pager to its preview, its customize button and an
 * on-demand delete overlay. The root view comes from the factory, and subclasses insert their
 * rendered template through addTemplateView or addHomeTemplateView, which put it at index 0 of the
 * template container. Selection state lives in the bound item and drives the customize button: it
 * is blurred, decorated and faded in on select, and cleared and faded out on deselect. The delete
 * overlay is built the first time it is shown; its visibility, the dismiss-animation flag and the
 * dialog flag together decide whether the confirm dialog may open. User actions are reported
 * through the pager callback along with the holder's x and y.
 */
package com.miui.keyguard.editor.homepage.view.adapter

import android.content.res.Resources
import android.graphics.Point
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.ActivityUIAdapter
import com.miui.keyguard.editor.base.getAnimConfig
import com.miui.keyguard.editor.data.template.TemplateDataUtil
import com.miui.keyguard.editor.data.util.throwIfDebug
import com.miui.keyguard.editor.edit.base.startAlphaAnimation
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean
import com.miui.keyguard.editor.homepage.util.ResourcesProvider
import com.miui.keyguard.editor.homepage.view.ClickHotAreaView
import com.miui.keyguard.editor.homepage.view.CrossViewPagerCallback
import com.miui.keyguard.editor.homepage.view.DeleteLayer
import com.miui.keyguard.editor.homepage.view.generator.BaseItemViewFactoryImpl
import com.miui.keyguard.editor.homepage.view.generator.FactoryParams
import com.miui.keyguard.editor.homepage.view.viewpager.DampViewPager2
import com.miui.keyguard.editor.utils.ClickUtil
import com.miui.keyguard.editor.utils.CommonUtils
import com.miui.keyguard.editor.utils.canUseBlur
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguard.editor.view.AlertDialogBuilder
import com.miui.keyguard.editor.view.adaptN8AlertDialog
import com.miui.keyguard.editor.view.RoundOutlineProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty
import miuix.animation.utils.EaseManager
import miuix.core.util.MiuiBlurUtils

/**
 * Base holder for template pages; the item view is built by the factory from params before any
 * field below runs, so every findViewById here resolves against that generated layout.
 */
abstract class BaseItemViewHolder(
    private val inflater: LayoutInflater,
    parent: ViewGroup,
    private val itemViewFactoryImpl: BaseItemViewFactoryImpl,
    protected val params: FactoryParams
) : BaseViewHolder<TemplateItemBean, CrossViewPagerCallback>(itemViewFactoryImpl.create(params)),
    View.OnClickListener, View.OnLongClickListener, PreviewHolder {

    private val context = itemView.context
    protected val resources: Resources = itemView.resources
    private val templateContainer: FrameLayout = itemView.findViewById(R.id.kg_template_container)
    /**
     * Stays null until showDeleteLayer(true) first builds it, so code touching the overlay has to
     * handle null.
     */
    private var deleteLayer: DeleteLayer? = null
    private var deleteButton: ImageView? = null
    /**
     * Set by the dialog's show listener and cleared by its dismiss listener, so a second dialog
     * cannot open over the first.
     */
    private var deleteDialogShow = false
    private val templateHotAreaView: ClickHotAreaView = itemView.findViewById(R.id.kg_template_click_area)
    final override val customButton: TextView = itemView.findViewById(R.id.kg_tv_custom)
    private val depthVideoIcon: ImageView? = itemView.findViewById(R.id.kg_depth_video_custom)
    private val loopFlagIcon: ImageView? = itemView.findViewById(R.id.kg_loop_flag_icon)
    protected var isShowHome: Boolean = false
    var isOutsideTouchEvent: Boolean = false

    // Cached wallpaper darkness of the current template: -1 unknown, 1 dark, 0 light
    private var currentButtonStatus = -1
    /**
     * True while the fade-out runs; the overlay is still VISIBLE then, so this flag is what keeps
     * the delete button from opening the dialog mid-dismiss.
     */
    private var dismissingDeleteLayer = false
    /**
     * Prevents redecorating the customize button on repeated selects; only a deselect in
     * onViewHolderSelectChanged clears it, because that path also removes the blur.
     */
    private var isCustomButtonDecorated = false
    private var isDeleteComponentsInitialized = false
    protected val homeScale: Float = ResourcesProvider.provideHomeScale(context)
    protected val templateContainerWidth: Float = ResourcesProvider.provideTemplateContainerWidth(context)
    protected val templateContainerPadding: Float = ResourcesProvider.provideTemplateContainerPadding(context)
    /**
     * A fresh FactoryParams carrying only isPreset is passed, so the height depends on nothing
     * else in params.
     */
    protected val templateContainerHeight: Float =
        ResourcesProvider.provideTemplateContainerHeight(context, FactoryParams(params.isPreset))
    protected val realSizeOutValue: Point = ResourcesProvider.provideRealSize(context)
    private val previewRadius: Float = ResourcesProvider.providePreviewRadius(context)
    private var templateView: View? = null
    /**
     * Only interceptLongClick writes this, and it stores the inverse of the intercept flag.
     */
    protected var canLongClick = true
        private set
    private val _tag = "Keyguard-Editor-BaseItemViewHolder"
    private var templateOutline: RoundOutlineProvider? = null
    private var homeTemplateOutline: RoundOutlineProvider? = null

    /**
     * Fades both overlay views from alpha 0 to 1 and makes them VISIBLE as the animation begins,
     * so they never flash at full opacity before the fade.
     */
    private fun showDeleteLayerWithAnim() {
        // Either view may still be null if the factory gave no overlay; with nothing to animate
        // the call does nothing.
        val boxesToAnimate = listOfNotNull(deleteLayer, deleteButton)
        if (boxesToAnimate.isEmpty()) return

        val showStartState = AnimState("show_start").add(ViewProperty.ALPHA, 0F)
        val showEndState = AnimState("show_end").add(ViewProperty.ALPHA, 1F)
        val showAnimConfig = getAnimConfig(0.95f, 0.3f, object : TransitionListener() {
            override fun onBegin(toTag: Any?) {
                boxesToAnimate.forEach { it.visibility = View.VISIBLE }
            }
        })
        Folme.useAt(*(boxesToAnimate.toTypedArray())).state().setTo(showStartState).to(showEndState, showAnimConfig)
    }

    /**
     * Mirror of the show animation; visibility only becomes GONE when the fade ends or is
     * cancelled, so isShow checks in showDeleteLayer still see VISIBLE during the fade.
     */
    private fun dismissDeleteLayerWithAnim() {
        val boxesToAnimate = listOfNotNull(deleteLayer, deleteButton)
        if (boxesToAnimate.isEmpty()) return

        val dismissStartState = AnimState("dismiss_start").add(ViewProperty.ALPHA, 1F)
        val dismissEndState = AnimState("dismiss_end").add(ViewProperty.ALPHA, 0F)
        val dismissAnimConfig = getAnimConfig(0.95f, 0.3f, object : TransitionListener() {
            override fun onBegin(toTag: Any?) {
                super.onBegin(toTag)
                dismissingDeleteLayer = true
            }

            override fun onCancel(toTag: Any?) {
                super.onCancel(toTag)
                // A cancelled fade also hides the views and clears the flag, so the overlay cannot
                // be left half-transparent with the dialog blocked for good.
                boxesToAnimate.forEach { it.visibility = View.GONE }
                dismissingDeleteLayer = false
            }

            override fun onComplete(toTag: Any?) {
                super.onComplete(toTag)
                boxesToAnimate.forEach { it.visibility = View.GONE }
                dismissingDeleteLayer = false
            }
        })
        Folme.useAt(*(boxesToAnimate.toTypedArray())).state().setTo(dismissStartState).to(dismissEndState, dismissAnimConfig)
    }

    fun interceptLongClick(isIntercept: Boolean) {
        Log.d(_tag, "interceptLongClick isIntercept:$isIntercept")
        canLongClick = !isIntercept
    }

    private fun showDeletePageDialog() {
        // The dialog opens only while the overlay is fully shown, not fading out, and no dialog is
        // already up.
        if (dismissingDeleteLayer || deleteDialogShow || deleteLayer?.visibility != View.VISIBLE) {
            return
        }

        val theme =
            if (ActivityUIAdapter.isLightTheme(context)) {
                miuix.appcompat.R.style.AlertDialog_Theme_Light_Danger
            } else {
                miuix.appcompat.R.style.AlertDialog_Theme_Dark_Danger
            }

        adaptN8AlertDialog(
            AlertDialogBuilder(context, theme)
                .setTitle(R.string.kg_delete_this_collocation)
                .setMessage(R.string.kg_delete_this_collocation_desc)
                .setPositiveButton(R.string.kg_main_item_delete_button_text) { _, _ ->
                    if (!ClickUtil.isFastDoubleClick()) {
                        // The fast double-click check stops one confirm from firing two deletions.
                        deletePage()
                    }
                }
                .setOnShowListener { deleteDialogShow = true }
                .setOnDismissListener {
                    deleteDialogShow = false
                    // Any way of closing the dialog, confirm or cancel, also fades the delete
                    // overlay away.
                    showDeleteLayer(false)
                }
                .setNegativeButton(R.string.kg_dialog_fashion_gallery_button_positive) { _, _ -> }
                .show(),
            true
        )
    }

    /**
     * Decorates the customize button once per selection, choosing its style from blur support and
     * whether the item's wallpaper is dark.
     */
    fun decorateCustomizeBackground() {
        if (isCustomButtonDecorated) return
        isCustomButtonDecorated = true
        val darkWallpaper = isDarkWallpaper()
        ViewUtil.decorateCustomButton(customButton, canUseBlur(), darkWallpaper)
    }

    /**
     * Picks the darkness source by item kind: a history item uses its stored flag, where any
     * nonzero value means dark; a preset item analyses its preview image on every call; a current
     * item analyses its wallpaper once and caches the answer in currentButtonStatus. With no data
     * at all it logs and returns false.
     */
    fun isDarkWallpaper(): Boolean {
        val data = itemData
        return when {
            data?.history != null -> data.history!!.isDarkWallpaper != 0
            data?.preset != null -> CommonUtils.isDarkWallpaper(data.preset!!.previewImage)
            data?.current == null -> {
                Log.e("BaseItemViewHolder", "bitmap is not found")
                false
            }
            else -> {
                // The first call stores 1 or 0, and later calls only compare the cache with 1.
                if (currentButtonStatus == -1) {
                    currentButtonStatus =
                        if (CommonUtils.isDarkWallpaper(data.current?.lockscreenInfo?.wallpaperInfo?.currentWallpaper)) {
                            1
                        } else {
                            0
                        }
                }
                currentButtonStatus == 1
            }
        }
    }

    /**
     * One-time setup of a new holder: it sizes the container, prepares the rounded outlines, hides
     * the customize button and wires clicks and accessibility.
     */
    override fun onViewHolderCreated(itemView: View) {
        templateContainer.apply {
            layoutParams =
                layoutParams.apply {
                    height = templateContainerHeight.toInt()
                }
        }

        templateOutline = RoundOutlineProvider(previewRadius)
        homeTemplateOutline = RoundOutlineProvider(previewRadius)
        // The button starts transparent; setSelectedUI or the select animation raises alpha to 1
        // for the selected page.
        customButton.alpha = 0f
        with(ViewUtil) {
            templateHotAreaView.setThrottledClickListener(this@BaseItemViewHolder)
        }
        templateHotAreaView.setOnLongClickListener(this@BaseItemViewHolder)
        // The container also takes long clicks, so a long press on the template area outside the
        // hot area still reaches onLongClick.
        templateContainer.setOnLongClickListener(this@BaseItemViewHolder)

        templateHotAreaView.accessibilityTraversalAfter = R.id.kg_tv_description
        with(ViewUtil) {
            customButton.setThrottledClickListener(this@BaseItemViewHolder)
        }
        templateHotAreaView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    /**
     * Selection UI is skipped while the pager slides, so pages passing through are not
     * redecorated; the description is always refreshed.
     */
    override fun onViewHolderBound(data: TemplateItemBean?, pos: Int) {
        super.onViewHolderBound(data, pos)
        if (!DampViewPager2.isSliding) {
            setSelectedUI(data?.isSelected ?: false)
        } else {
            Log.d(_tag, "View Pager is sliding")
        }
        setTemplateItemDescription(data)
    }

    /**
     * Reads clock info and template name from the branch that matches itemType: 1 current, 2
     * history, 3 preset. Any other type, or a missing lockscreen info, yields a pair of nulls.
     */
    private fun setTemplateItemDescription(item: TemplateItemBean?) {
        val (clockInfo, templateName) =
            when (item?.itemType) {
                1 ->
                    item?.current?.lockscreenInfo?.run {
                        clockInfo to templateName
                    } ?: (null to null)
                2 ->
                    item?.history?.accessConfig?.lockscreenInfo?.run {
                        clockInfo to templateName
                    } ?: (null to null)
                3 ->
                    item?.preset?.accessConfig?.lockscreenInfo?.run {
                        clockInfo to templateName
                    } ?: (null to null)
                else -> null to null
            }
        // The helper's resource id wins; otherwise itemType -1 gets the new-match text and every
        // other item the generic preview description.
        setContentDescription(
            TemplateDataUtil.getTemplateNameForAccessibility(clockInfo, templateName)
                ?: if (item?.itemType == -1) {
                    R.string.kg_settings_template_new_match
                } else {
                    R.string.kg_template_preview_content_description
                }
        )
    }

    /**
     * Switches accessibility for the template view and hot area together; the template view stays
     * untouched until addTemplateView has stored it.
     */
    fun setBaseViewHolderAccess(isAccess: Boolean) {
        templateView?.importantForAccessibility =
            if (isAccess) View.IMPORTANT_FOR_ACCESSIBILITY_YES else View.IMPORTANT_FOR_ACCESSIBILITY_NO
        templateHotAreaView.importantForAccessibility =
            if (isAccess) View.IMPORTANT_FOR_ACCESSIBILITY_YES else View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    /**
     * Runs once per holder, just before the overlay is first shown; later calls log a warning and
     * return.
     */
    private fun initDeleteComponents() {
        if (isDeleteComponentsInitialized) {
            Log.w(_tag, "initDeleteComponents returned: isDeleteComponentsInitialized")
            return
        }

        if (deleteLayer == null) {
            // Reaching here without an overlay is reported only through throwIfDebug; the
            // null-safe initialize below then does nothing.
            throwIfDebug("have you create deleteLayer")
        }

        deleteLayer?.initialize()

        isDeleteComponentsInitialized = true
    }

    /**
     * Works only inside EditorActivity; the 700 ms wait runs on the main thread in the activity's
     * lifecycle scope, so it is cancelled if that scope ends first.
     */
    fun requestFocus() {
        val editorActivity = context as? EditorActivity ?: return
        editorActivity.lifecycleScope.launch(Dispatchers.Main) {
            delay(700)
            templateHotAreaView.requestFocus()
            templateHotAreaView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        }
    }

    fun setContentDescription(resId: Int) {
        templateHotAreaView.contentDescription = context?.resources?.getString(resId)
        templateHotAreaView.contentDescription = context?.resources?.getString(resId)
    }

    /**
     * The hot area and the customize button lead to the same customize callback; the delete button
     * asks for confirmation, and a tap on the overlay background just closes it.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.kg_template_click_area,
            R.id.kg_tv_custom -> {
                val viewPagerCallback = callback
                val x = x
                val y = y
                val data = itemData
                Log.i(_tag, "onClick@custom -> callback: $viewPagerCallback, x: $x, y: $y")
                viewPagerCallback?.onTemplateCustomized(x, y, data)
            }
            R.id.button_delete -> showDeletePageDialog()
            R.id.kg_delete_layer -> showDeleteLayer(false)
        }
    }

    /**
     * Only history items (itemType 2) are passed to onPageDeleted; other types and a null item do
     * nothing.
     */
    private fun deletePage() {
        val data = itemData ?: return

        if (data.itemType == 2) {
            callback?.onPageDeleted(x, y, data)
        }
    }

    override val targetContentView: View
        get() = templateContainer

    /**
     * Builds the overlay lazily and toggles it. A hide request before it exists returns at once,
     * and a request that matches the current visibility returns without animating or calling back.
     */
    fun showDeleteLayer(isShow: Boolean) {
        if (deleteLayer == null && !isShow) {
            return
        }

        if (deleteLayer == null) {
            val rootView = itemView
            deleteLayer = itemViewFactoryImpl.generateDeleteLayer(rootView)
            // The factory's result is narrowed to the view carrying the overlay id, and the delete
            // button is then looked up inside that view.
            deleteLayer = deleteLayer?.findViewById(R.id.kg_delete_layer)
            deleteButton = deleteLayer?.findViewById(R.id.button_delete)
            deleteLayer?.setOnClickListener(this)
            deleteButton?.let { with(ViewUtil) { it.setThrottledClickListener(this@BaseItemViewHolder) } }
        }

        val show = deleteLayer?.visibility == View.VISIBLE
        if (show == isShow) {
            return
        }

        if (isShow) {
            onPreShowDeleteLayer()
            showDeleteLayerWithAnim()
        } else {
            dismissDeleteLayerWithAnim()
        }

        // The callback hears about entering or leaving delete mode only when a delete button
        // exists, and it gets that button.
        deleteButton?.let { deleteBtn ->
            callback?.onPageEnterDeleteMode(x, y, deleteBtn, isShow)
        }
    }

    private fun onPreShowDeleteLayer() {
        initDeleteComponents()
    }

    /**
     * Sets the customize button to VISIBLE or GONE; for itemType -1 the hot area stays VISIBLE
     * even when the button is hidden, so that page can still be tapped.
     */
    protected fun setCustomButtonVisible(isShow: Boolean) {
        val visibility = if (isShow) View.VISIBLE else View.GONE
        val type = itemData?.itemType
        customButton.visibility = visibility
        templateHotAreaView.visibility =
            if (type == -1) {
                View.VISIBLE
            } else {
                visibility
            }
    }

    protected fun setDepthVideoIcon(isShow: Boolean) {
        val visibility = if (isShow) View.VISIBLE else View.GONE
        depthVideoIcon?.visibility = visibility
    }

    protected fun setLoopFlagIcon(isShow: Boolean) {
        val visibility = if (isShow) View.VISIBLE else View.GONE
        loopFlagIcon?.visibility = visibility
    }

    /**
     * Rounds and clips the template view, then puts it at index 0 so the container's other
     * children stay drawn above it.
     */
    protected fun addTemplateView(templateView: View, layoutParams: ViewGroup.LayoutParams?) {
        templateView.apply {
            clipToOutline = true
            outlineProvider =
                templateOutline?.apply {
                    // Multiplies the stored radius by the larger of 1/scaleX and 1/scaleY so the
                    // corner still looks the size of previewRadius after scaling; for example
                    // scaleX 0.5 and scaleY 0.8 give factors 2 and 1.25, so the radius doubles.
                    radius *= (1 / scaleX).coerceAtLeast(1 / scaleY)
                }
            ViewUtil.setSmoothCornerEnabled(this, true)
        }
        this.templateView = templateView
        if (layoutParams == null) {
            templateContainer.addView(templateView, 0)
        } else {
            templateContainer.addView(templateView, 0, layoutParams)
        }
        templateView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        templateContainer.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    /**
     * Same insertion as addTemplateView but uses the separate home outline and does not store the
     * view for accessibility changes.
     */
    protected fun addHomeTemplateView(templateView: View, layoutParams: ViewGroup.LayoutParams?) {
        templateView.apply {
            clipToOutline = true
            outlineProvider =
                homeTemplateOutline?.apply {
                    radius *= (1 / scaleX).coerceAtLeast(1 / scaleY)
                }
            ViewUtil.setSmoothCornerEnabled(this, true)
        }
        if (layoutParams == null) {
            templateContainer.addView(templateView, 0)
        } else {
            templateContainer.addView(templateView, 0, layoutParams)
        }
    }

    override fun onPageTransformed(
        position: Int,
        offset: Float,
        offsetPixels: Float,
        pageSize: Int
    ) {
        super.onPageTransformed(position, offset, offsetPixels, pageSize)
    }

    /**
     * Reads and writes the flag on the bound item; with no item it reads false and writes nothing.
     */
    var isSelected: Boolean
        get() = itemData?.isSelected ?: false
        set(isSelected) {
            itemData?.isSelected = isSelected
        }

    /**
     * Sets the selection look right away with no animation; this is the bind-time path, unlike
     * onViewHolderSelectChanged.
     */
    fun setSelectedUI(isSelected: Boolean) {
        Log.i(_tag, "setSelectedUI x:$x y:$y is selected:$isSelected")
        if (isSelected) {
            decorateCustomizeBackground()
            setCustomButtonVisible(shouldShowCustomButton())
        } else {
            // Deselecting only clears the blur here and leaves isCustomButtonDecorated as it is,
            // so a later select on this path does not redecorate.
            MiuiBlurUtils.clearBackgroundBlur(customButton)
        }
        customButton.alpha = if (isSelected) 1.0f else 0.0f
    }

    /**
     * Fades the customize button to full opacity with an eased animation after making sure it is
     * decorated.
     */
    private fun startCustomBtnShowAnimation() {
        decorateCustomizeBackground()
        Folme.useAt(customButton).state().setup("startAlphaAnimation").add(ViewProperty.ALPHA, 1.0f)
            .to("startAlphaAnimation", AnimConfig().setEase(EaseManager.getStyle(-2, 0.95f, 0.4f)))
    }

    /**
     * Animated selection change; it returns early when the item already holds the new state, so
     * repeated notices do not replay animations. The state is written to the item last.
     */
    open fun onViewHolderSelectChanged(isSelected: Boolean) {
        Log.i(_tag, "onViewHolderSelectChanged X:$x Y:$y selected:$isSelected")
        if (itemData?.isSelected == isSelected) {
            return
        }
        if (isSelected) {
            decorateCustomizeBackground()
            startCustomBtnShowAnimation()
            setCustomButtonVisible(shouldShowCustomButton())
        } else {
            MiuiBlurUtils.clearBackgroundBlur(customButton)
            customButton.startAlphaAnimation()
            // Reset because the blur was just cleared, so the next select applies the decoration
            // again.
            isCustomButtonDecorated = false
        }
        itemData?.isSelected = isSelected
    }

    /**
     * Child 0 is the view most recently put in by addTemplateView or addHomeTemplateView, since
     * both insert at index 0.
     */
    val screenshotPreviewView: View?
        get() = templateContainer.getChildAt(0)

    override val previewData: TemplateItemBean?
        get() = itemData

    override fun getItemView() = itemView

    /**
     * Subclasses override this to hide the customize button; the select paths pass its result to
     * setCustomButtonVisible.
     */
    open fun shouldShowCustomButton(): Boolean = true

    override fun switchHome(isHome: Boolean, showAnimation: Boolean) {
    }

    companion object
}
