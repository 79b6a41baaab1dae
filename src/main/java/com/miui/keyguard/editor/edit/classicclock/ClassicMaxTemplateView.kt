/*
 * Sets up the editor preview for the "classic_max" lock-screen clock. Once the clock view exists,
 * it caches the text, container and time subviews of miuiClockView. It keeps a second clock view,
 * foreMiuiClockView, fed with foreClockBean and sharing the main clock's background blur
 * container. Edits arrive through onEdited, update the beans and funnel into onClockInfoUpdate.
 * getEditFrames turns display width, dimension resources and the laid-out positions of the cached
 * subviews into three edit frames. If it runs before onMiuiClockViewCreated, the missing subviews
 * make most frame values fall back to 0.
 */
package com.miui.keyguard.editor.edit.classicclock

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import com.miui.clock.classic.ClassicTextAreaView
import com.miui.clock.module.ClockBean
import com.miui.clock.module.ClockViewType
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.data.preset.FontFilter
import com.miui.keyguard.editor.data.preset.CLASSIC_MAX_TEMPLATE_FONT_FILTER
import com.miui.keyguard.editor.edit.base.CustomMarginType
import com.miui.keyguard.editor.edit.clock.ClassicSelectorBean
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker
import com.miui.keyguard.editor.edit.wallpaper.HierarchyImageView
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.KeyboardUtils
import com.miui.keyguard.editor.view.KgFrame
import com.miui.keyguard.editor.view.KgFrameParam

class ClassicMaxTemplateView(context: Context) : AbstractClassicTemplateView(context) {
    /**
     * Assigned in onMiuiClockViewCreated and null until then; getEditFrames reads the tops and
     * bottoms of these views.
     */
    private var containerView: View? = null
    private var mTimeAreaView: View? = null
    /**
     * Assigned in getFramesComplete and used by onEdited to keep the text frame's accessibility in
     * step with the text area.
     */
    private var mKgTextAreaFrame: KgFrame? = null
    override fun getFontFilter(): FontFilter {
        return CLASSIC_MAX_TEMPLATE_FONT_FILTER
    }

    override val foreClockStyleType: String
        get() = "classic_max_minute"
    override fun getClockStyleType(): String = "classic_max"

    override fun onMiuiClockViewCreated(templateConfig: TemplateConfig) {
        // The foreground clock is visible only when its isDualClock is exactly false; true hides
        // it with GONE.
        foreMiuiClockView?.visibility =
            if (foreMiuiClockView?.isDualClock == false) View.VISIBLE else View.GONE
        textAreaView = miuiClockView?.getIClockView(ClockViewType.TEXT_AREA) as ClassicTextAreaView?
        containerView = miuiClockView?.getIClockView(ClockViewType.CLOCK_CONTAINER)
        mTimeAreaView = miuiClockView?.getIClockView(ClockViewType.TIME_AREA)
        // Both clock views use the main clock's blur container, and this link is re-applied after
        // every bean change and info update.
        foreMiuiClockView?.setBackgroundBlurContainer(miuiClockView?.getBackgroundBlurContainer())
        if (!isDualClock) {
            foreMiuiClockView?.init(foreClockBean, false)
        }
        // When the clock view update did not succeed, completeWithCacheColor(false) applies the
        // cached colours.
        if (!successUpdateClockView) {
            completeWithCacheColor(false)
        }
        clickView = findViewById(R.id.click_view)
        // super runs last, after textAreaView, containerView, mTimeAreaView and clickView are
        // assigned.
        super.onMiuiClockViewCreated(templateConfig)
    }

    override fun onClockBeanChange(clockBean: ClockBean, isInit: Boolean) {
        super.onClockBeanChange(clockBean, isInit)
        // Re-links the blur container after the base class has applied the new bean.
        foreMiuiClockView?.setBackgroundBlurContainer(miuiClockView?.getBackgroundBlurContainer())

    }

    override fun onEdited(id: Int, value: Any?) {
        super.onEdited(id, value)
        // Only these three ids get extra handling here; every id has already gone through
        // super.onEdited.
        when (id) {
            100 -> {
                // A value of any other type is ignored. The style goes to both beans so the
                // foreground and main clocks show the same first line.
                if (value is ClassicSelectorBean) {
                    foreClockBean.classicLine1 = value.style
                    currentClockBean.classicLine1 = value.style
                    onClockInfoUpdate()
                    // Empty text takes the frame out of accessibility but leaves its last
                    // contentDescription in place.
                    if (textAreaView?.text?.isNotEmpty() == true) {
                        mKgTextAreaFrame?.importantForAccessibility =
                            View.IMPORTANT_FOR_ACCESSIBILITY_YES
                        mKgTextAreaFrame?.contentDescription = textAreaView?.text
                    } else {
                        mKgTextAreaFrame?.importantForAccessibility =
                            View.IMPORTANT_FOR_ACCESSIBILITY_NO
                    }
                }
            }

            110 -> {
                // The value is cast to Int without a check. The hierarchy layer's avoid rect is
                // reset so the layer avoids the clock's new layout.
                currentClockBean.classicLine2 = value as Int
                (getHierarchyLayer() as HierarchyImageView?)?.avoidController?.resetAvoidRect(hierarchyAvoidRect())
                onClockInfoUpdate()
            }

            20 -> {
                // This changes only the foreground bean, so only foreMiuiClockView gets the new
                // style.
                foreClockBean.style = value as Int
                onClockInfoUpdate()
            }
        }
    }

    override fun onClockInfoUpdate() {
        super.onClockInfoUpdate()
        foreMiuiClockView?.setBackgroundBlurContainer(miuiClockView?.getBackgroundBlurContainer())
        // The blur container is set before the bean is handed to the foreground view.
        foreMiuiClockView?.clockBean = foreClockBean
    }

    override fun getFramesComplete() {
        super.getFramesComplete()
        mKgTextAreaFrame = findViewById(R.id.kg_text_area_frame)
        // Null or blank text gets a placeholder description from resources.
        mKgTextAreaFrame?.contentDescription = if (textAreaView?.text.isNullOrBlank()) {
            context.getString(R.string.kg_dialog_no_content_available_the_moment)
        } else {
            textAreaView?.text
        }
        mKgSignatureAreaFrame = findViewById(R.id.kg_signature_area_frame)
    }

    override fun getEditFrames(templateView: FrameLayout): List<KgFrameParam> {
        val marginTimeTop: Int
        val marginTimeBottom: Int
        val marginTextTop: Int?
        val marginTextBottom: Int
        val marginLeft: Int
        val marginRight: Int
        // On pads and large fold screens the frame is centred. With width 2000, pad_left 600 and
        // extra_width 1200, left is 400 and right is 1600. On phones both sides come from fixed
        // insets off the screen edges.
        if (DeviceUtil.isPad() || DeviceUtil.isFoldLargeScreen(context)) {
            marginLeft = DeviceUtil.currentDisplaySize(context).width() / 2 -
                    resources.getDimensionPixelSize(R.dimen.kg_classic_max_clock_frame_margin_time_pad_left)
            marginRight = marginLeft +
                    resources.getDimensionPixelSize(R.dimen.kg_classic_max_clock_frame_pad_extra_width)
        } else {
            marginLeft = resources.getDimensionPixelSize(R.dimen.kg_classic_max_clock_style_frame_extra_left)
            marginRight = DeviceUtil.currentDisplaySize(context).width() -
                    resources.getDimensionPixelSize(R.dimen.kg_classic_max_clock_style_frame_extra_right)
        }
        // Null when the clock container is missing; the dependent margins then fall back to 0
        marginTextTop =
            containerView?.let { it.top - resources.getDimensionPixelSize(R.dimen.kg_classic_max_clock_style_frame_time_extra_top) }
        // Both depend on the container's top. With top 300, time_extra_top 40 and text margin_top
        // 20, marginTextTop is 260 and marginTextBottom is 240.
        marginTextBottom =
            marginTextTop?.let { it - resources.getDimensionPixelSize(R.dimen.kg_classic_max_clock_text_area_margin_top) } ?: 0
        // This is the text area's bottom plus a fixed text-area height, or 0 without a text area.
        val marginBottom =
            textAreaView?.let { it.bottom + resources.getDimensionPixelSize(R.dimen.kg_classic_max_clock_text_area_height) } ?: 0
        val textArea = Rect(marginLeft, marginTextBottom, marginRight, marginBottom)
        // Adds the time area's top within the container to marginTextTop, plus a margin. It is 0
        // when the container is missing.
        marginTimeTop = if (marginTextTop != null) {
            marginTextTop + (mTimeAreaView?.top ?: 0) + resources.getDimensionPixelSize(
                R.dimen.kg_classic_max_clock_time_area_margin_top
            )
        } else {
            0
        }
        // The time area's height minus a bottom margin, or 0 when the time area is missing.
        marginTimeBottom = mTimeAreaView?.let {
            it.height - resources.getDimensionPixelSize(
                R.dimen.kg_classic_max_clock_time_area_margin_bottom
            )
        } ?: 0
        val timeArea = Rect(marginLeft, marginTimeTop, marginRight, marginTimeBottom)
        // Starts just below the time area: marginTextTop plus the time area's bottom, minus the
        // signature margin.
        val marginTop = if (marginTextTop != null) {
            marginTextTop + (mTimeAreaView?.bottom ?: 0) - resources.getDimensionPixelSize(
                R.dimen.kg_classic_max_clock_signature_area_margin_top
            )
        } else {
            0
        }
        val height = resources.getDimensionPixelSize(R.dimen.kg_classic_plus_clock_signature_area_height)
        val signatureArea = Rect(marginLeft, marginTop, marginRight, height)
        // Frame order is text, time, signature. The signature frame is tied to mTimeAreaView and
        // is the only one given a label.
        return arrayListOf<KgFrameParam>(
            getFixationFrameParam(R.id.kg_text_area_frame, textArea, CustomMarginType.ALL, *arrayOf<View?>(textAreaView)),
            getFixationFrameParam(R.id.kg_time_area_frame, timeArea, CustomMarginType.ALL, *arrayOf<View?>(mTimeAreaView)),
            getFixationFrameParam(
                R.id.kg_signature_area_frame,
                signatureArea,
                CustomMarginType.ALL,
                *arrayOf<View?>(mTimeAreaView),
                labelRes = R.string.kg_classic_signature_label
            )
        )
    }

    override fun templateHierarchyAvoidRect(): Rect {
        val width = resources.getDimensionPixelSize(R.dimen.kg_classic_max_clock_hierarchy_avoid_check_width)
        val height = resources.getDimensionPixelSize(R.dimen.kg_classic_max_clock_hierarchy_avoid_check_height)
        val left = resources.getDimensionPixelSize(R.dimen.kg_classic_max_clock_hierarchy_avoid_check_left)
        val top = resources.getDimensionPixelSize(R.dimen.kg_classic_max_clock_hierarchy_avoid_check_top)
        // Resource offsets plus sizes give the rect. Left 50, top 100, width 300 and height 200
        // give Rect(50, 100, 350, 300).
        return Rect(left, top, width + left, height + top)
    }

    override fun isPlusMaxTemplate(): Boolean {
        return true
    }

    override fun editFrameClickListener(): View.OnClickListener {
        // The template view is itself the click listener for its edit frames.
        return this
    }



    override fun createAutoColorPicker(): AutoColorPicker? {
        return AutoColorPicker(context, clockStyleType, currentClockBean)
    }

    override fun unSupportHierarchyTypes(): Set<String> {
        // Hierarchy types that involve notifications are reported as unsupported for this
        // template.
        return hierarchyWithNotificationTypes()
    }

    override fun resetAllBottomSheet() {
        super.resetAllBottomSheet()
        // Closing all sheets also hides the keyboard, deselects the signature frame and drops
        // focus from the signature field.
        KeyboardUtils.hideSoftInput(context)
        mKgSignatureAreaFrame?.isSelected = false
        signatureAreaView?.clearFocus()
    }
}
