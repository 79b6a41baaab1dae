package com.miui.keyguard.editor.settings

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.base.BaseTemplateView
import com.miui.keyguard.editor.homepage.view.CustomButtonView
import com.miui.keyguard.editor.settings.data.HomeColumnDataSource
import com.miui.keyguard.editor.utils.CommonUtils
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguard.editor.view.RoundOutlineProvider
import com.miui.keyguard.editor.view.viewpager2.ViewPager2

abstract class AbstractSettingsFakeTemplateLayer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    /**
     * Stays null until initLayout runs, and also when the pager's first child is not a
     * RecyclerView.
     */
    protected var recyclerView: RecyclerView? = null
    private val templateWidth =
        SettingsResourceProvider.provideTemplateContainerWidth(context)
    private val templateHeight =
        SettingsResourceProvider.provideTemplateContainerHeight(context)
    protected val containerWidth =
        SettingsResourceProvider.provideSettingsViewWidth(context)
    /**
     * The red-dot height is truncated to whole pixels by toInt().
     */
    protected val containerHeight =
        SettingsResourceProvider.provideSettingsViewWithRedDotHeight(context).toInt()

    /**
     * Read only by fillContent when decorating the two buttons; it is false until initLayout sets
     * it.
     */
    private var isUseBlur = false

    open fun initLayout(index: Int, viewPager2: ViewPager2, isUseBlur: Boolean) {
        this.isUseBlur = isUseBlur
        recyclerView = findRecyclerViewInViewPager(viewPager2)
    }

    private fun findRecyclerViewInViewPager(pager: ViewPager2): RecyclerView? {
        // This relies on the pager's internal RecyclerView being its child at index 0; any other
        // child gives null.
        val childAt = pager.getChildAt(0)
        return childAt as? RecyclerView
    }

    fun findViewHolder(
        view: RecyclerView?,
        position: Int
    ): ISettingsViewHolder? {
        // Gives null when the view is null, when no holder is bound at that position, or when the
        // holder does not implement ISettingsViewHolder.
        return view?.findViewHolderForAdapterPosition(position) as? ISettingsViewHolder
    }

    fun setTargetContainerLayout(container: ViewGroup, view: View?) {
        if (view == null) return
        ViewUtil.setWidth(container, containerWidth)
        ViewUtil.setHeight(container, containerHeight)
        // Setting x and y afterwards recomputes translation from the container's own left and top,
        // so the container ends at the page's on-screen coordinates.
        container.translationX = view.translationX
        container.translationY = view.translationY
        container.x = view.x
        container.y = view.y
    }

    fun setNeighboringContainerLayout(container: ViewGroup, view: View?) {
        if (view == null) return
        ViewUtil.setWidth(container, containerWidth)
        ViewUtil.setHeight(container, containerHeight)
        // Neighbouring pages are drawn shrunk by the template scale, unlike the target page, which
        // keeps scale 1.
        container.scaleX = SettingsResourceProvider.provideTemplateScale(container.context)
        container.scaleY = SettingsResourceProvider.provideTemplateScale(container.context)
        container.translationX = view.translationX
        container.translationY = view.translationY
        container.x = view.x
        container.y = view.y
    }

    fun fillContent(container: ViewGroup, holder: ISettingsViewHolder?) {
        // If either template view is missing, or the holder is the negative page, the method
        // returns before the buttons are shown or any image is set.
        if (holder == null || holder.lockTemplateView == null || holder.homeTemplateView == null) return
        if (holder is SettingsNegativeViewHolder) return

        val lockContent = container.findViewById<ImageView>(R.id.lock_content)
        val homeContent = container.findViewById<ImageView>(R.id.home_content)
        val homePreview = container.findViewById<ImageView>(R.id.home_preview)
        val customizeKeyguardBtn =
            container.findViewById<CustomButtonView>(R.id.customize_keyguard_btn)
        customizeKeyguardBtn.visibility = View.VISIBLE

        val customizeDesktopBtn =
            container.findViewById<CustomButtonView>(R.id.customize_desktop_btn)
        customizeDesktopBtn.visibility = View.VISIBLE

        // Both buttons share one bottom margin so they line up under their previews.
        val marginBottom = SettingsResourceProvider.provideCustomMarginButtonBottom(context)
        ViewUtil.setMarginBottom(customizeKeyguardBtn, marginBottom)
        ViewUtil.setMarginBottom(customizeDesktopBtn, marginBottom)

        setContent(
            lockContent, holder.lockTemplateView
        ) {
            ViewUtil.decorateCustomButton(
                customizeKeyguardBtn,
                isUseBlur,
                holder.isLockDarkColor
            )
        }
        setContent(
            homeContent, holder.homeTemplateView
        ) {
            bindDesktopIconPreview(
                homePreview,
                holder.isHomeDarkColor
            )
            ViewUtil.decorateCustomButton(
                customizeDesktopBtn,
                isUseBlur,
                holder.isHomeDarkColor
            )
        }
    }

    /**
     * The callback runs only after the image is set, so button styling follows the captured
     * template.
     */
    private fun setContent(view: ImageView, sourceView: View?, function: () -> Unit = {}) {
        ViewUtil.setWidth(view, templateWidth)
        ViewUtil.setHeight(view, templateHeight)
        view.clipToOutline = true
        view.outlineProvider =
            RoundOutlineProvider(SettingsResourceProvider.provideTemplateRadius(view.context).toFloat()).apply {
                // This counters the view's own scale so the corners appear at the intended radius
                // once the view is scaled. For example, with a scale of 0.8 on both axes, the
                // radius is multiplied by 1.25; coerceAtLeast keeps the larger of the two inverse
                // scales.
                radius *= (1 / view.scaleX).coerceAtLeast(1 / view.scaleY)
            }
        if (sourceView is BaseTemplateView) {
            // Template views are captured through a screenshot callback, and the image and
            // decoration are applied only when the bitmap arrives.
            ViewUtil.takeScreenshot(sourceView) { bitmap, _, _ ->
                view.setImageBitmap(bitmap)
                function()
            }
        } else {
            // Other views are rendered directly to a bitmap; a null source clears the image before
            // the callback runs.
            view.setImageBitmap(sourceView?.let { ViewUtil.drawToBitmap(it) })
            function()
        }
    }

    private fun bindDesktopIconPreview(view: ImageView, isDark: Boolean) {
        // On phones, dark templates get white icons and light templates get black icons, with a
        // separate drawable for five-column home layouts.
        if (DeviceUtil.isPhone()) {
            // 5 columns
            if (HomeColumnDataSource.getHomeColumns(context) == 5) {
                view.setImageResource(
                    if (!isDark) R.drawable.kg_miui_home_desktop_five_black else R.drawable.kg_miui_home_desktop_five_white
                )
            } else {
                view.setImageResource(
                    if (!isDark) R.drawable.kg_miui_home_desktop_black else R.drawable.kg_miui_home_desktop_white
                )
            }
        } else {
            // On other devices the colour-block drawable is chosen by CommonUtils from the context
            // and the darkness flag.
            view.setImageResource(CommonUtils.getDeskColorBlockForColumn(context, isDark))
        }
    }
}
