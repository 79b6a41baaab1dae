/*
 * Turns a list of ClassicSelectorBean items into selector rows, with each bean's beanType used as
 * the view type. Normal beans get a live clock preview, while label and all beans get a header row
 * with an optional divider. Time-area and content-area previews are inflated through a context
 * whose density is scaled down, so they draw smaller than the real clock. onBind styles each
 * preview through ClockUtil with the shared color, font style and plus flag. Selecting a row
 * passes the bean and this adapter's ClockViewType to the listener.
 */
package com.miui.keyguard.editor.edit.view

import android.content.Context
import android.content.res.Configuration
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.miui.clock.MiuiTextGlassView
import com.miui.clock.classic.ClassicContentAreaView
import com.miui.clock.classic.ClassicTextAreaView
import com.miui.clock.module.ClockViewType
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.clock.ClassicSelectorBean
import com.miui.keyguard.editor.utils.ClockUtil
import com.miui.keyguard.editor.utils.ViewUtil

internal class ClassicTextStyleSelectorAdapter(
    context: Context,
    private val itemLayout: Int,
    private val type: ClockViewType,
    selectedStyle: Int,
    data: List<ClassicSelectorBean>,
    private val color: Int,
    private var fontStyle: Int,
    private val isPlus: Boolean,
    private val listener: OnClassicTextStyleSelectedListener?,
    private val textAreaIsEmpty: Boolean
) : StyleSelectorAdapter<ClassicSelectorBean>(data) {

    /**
     * Density of the constructing context, read once here; createStyleView scales this value
     * rather than the parent's current density.
     */
    private val sourceDensityApi = context.resources.configuration.densityDpi

    init {
        // Uses data and textAreaIsEmpty, both of which the constructor has already set when this
        // block runs.
        selectedIndex = initSelectIndex(selectedStyle)
    }

    /**
     * Returns 0 whenever textAreaIsEmpty, whatever selectedStyle is. Otherwise it returns the
     * index of the first bean whose style matches, so styles [0, 3, 3] with selectedStyle 3 give
     * 1. If no bean matches, it returns -1.
     */
    private fun initSelectIndex(selectedStyle: Int): Int {
        if (textAreaIsEmpty) return 0
        data.forEachIndexed { index, classicSelectorBean ->
            if (classicSelectorBean.style == selectedStyle) return index
        }
        return -1
    }

    /**
     * Only stores the value, so rows that are already bound keep their old font until they are
     * bound again.
     */
    fun setFontStyle(style: Int) {
        fontStyle = style
    }

    /**
     * viewType is the bean's beanType (see getItemViewType), so only normal beans get the preview
     * layout; every other type, unknown ones included, gets the type header layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {

        if (viewType == ClassicSelectorBean.CLASSIC_SELECTOR_BEAN_TYPE_NORMAL) {

            val rootView = LayoutInflater.from(parent.context).inflate(itemLayout, parent, false)
            val containerView =
                rootView.findViewById<FrameLayout>(R.id.classic_text_style_select_view_container)

            val padding = containerView.resources.getDimensionPixelSize(
                R.dimen.kg_classic_clock_font_padding_left_or_right
            )

            // createStyleView throws for an unsupported ClockViewType, so that failure surfaces
            // when the first normal row is created.
            val styleView = createStyleView(parent)
            // onBind looks the preview up by this id, so the id has to be assigned before the view
            // is bound.
            onStyleViewCreate(styleView)
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.CENTER
            params.marginStart = padding
            params.marginEnd = padding
            containerView.addView(styleView, params)

            return ItemViewHolder(rootView)
        }

        val rootView = LayoutInflater.from(parent.context)
            .inflate(R.layout.kg_layout_classic_text_style_editor_item_type, parent, false)

        return ItemViewHolder(rootView)
    }

    override fun onBind(view: View?, index: Int) {
        super.onBind(view, index)
        val item = data[index]
        // A row created for one bean type is only ever bound to beans of that same type, because
        // the view type is the bean type.
        when (item.beanType) {
            ClassicSelectorBean.CLASSIC_SELECTOR_BEAN_TYPE_NORMAL -> {
                val classicTextStyleView =
                    view?.findViewById<View>(R.id.kg_classic_text_style_view)
                // Which preview class appears depends on the layout chosen from type. A view of
                // any other class is left unstyled, but the placeholder, background and label
                // below are still updated.
                when (classicTextStyleView) {
                    is ClassicTextAreaView -> {
                        ClockUtil.setClassicClockTextAreaStyle(
                            classicTextStyleView,
                            color,
                            item
                        )
                        // Dark mode is read again on every bind, so a recycled preview follows the
                        // current mode.
                        classicTextStyleView.setClockDarkMode(ViewUtil.getDarkMode(classicTextStyleView.context))
                    }

                    is MiuiTextGlassView -> {
                        classicTextStyleView.setTimeLayoutDirection(3)
                        ClockUtil.setClassicClockTimeAreaStyle(
                            classicTextStyleView,
                            color,
                            item,
                            fontStyle,
                            isPlus
                        )
                        classicTextStyleView.setClockDarkMode(ViewUtil.getDarkMode(classicTextStyleView.context))
                    }

                    is ClassicContentAreaView -> {
                        ClockUtil.setClassicContentAreaStyle(
                            classicTextStyleView,
                            color,
                            item,
                            fontStyle
                        )
                        classicTextStyleView.setClockDarkMode(ViewUtil.getDarkMode(classicTextStyleView.context))
                    }
                }
                // The placeholder shows only for a bean whose style is 0 and is hidden for every
                // other style.
                view?.findViewById<View>(R.id.classic_text_style_select_view_place_holder)
                    ?.run { visibility = if (item.style != 0) View.GONE else View.VISIBLE }
                // 恢复默认背景
                view?.findViewById<View>(R.id.classic_text_style_select_view_container)
                    ?.setBackgroundResource(R.drawable.kg_background_date_clock_nomal_view)
                val labelView =
                    view?.findViewById<TextView>(R.id.classic_text_style_select_view_label)
                // The label color is picked from the view's own context on each bind: the white
                // resource in dark mode, the black one otherwise.
                labelView?.run {
                    setText(item.labelResId)
                    if (ViewUtil.getDarkMode(labelView.context)) {
                        labelView.setTextColor(labelView.context.getColor(R.color.kg_white_60))
                    } else {
                        labelView.setTextColor(labelView.context.getColor(R.color.kg_black_60))
                    }
                }
            }

            ClassicSelectorBean.CLASSIC_SELECTOR_BEAN_TYPE_LABEL -> {
                updateTypeGroup(view, item.labelResId, showLabel = true, showDivider = false)
            }

            ClassicSelectorBean.CLASSIC_SELECTOR_BEAN_TYPE_ALL -> {
                updateTypeGroup(view, item.labelResId, showLabel = true, showDivider = true)
            }

            else -> {
                // An unknown bean type hides both label and divider and only logs the value.
                updateTypeGroup(view, item.labelResId, showLabel = false, showDivider = false)
                Log.d("ClassicTextStyleSelectorAdapter", "wrong bean type=" + item.beanType)
            }
        }
    }

    /**
     * Serves the header rows; both lookups are null-safe, so a view lacking these children is left
     * untouched.
     */
    private fun updateTypeGroup(
        view: View?,
        labelResId: Int,
        showLabel: Boolean,
        showDivider: Boolean
    ) {
        view?.findViewById<TextView>(R.id.type_label)?.run {
            setText(labelResId)
            visibility = if (showLabel) View.VISIBLE else View.GONE
        }
        view?.findViewById<View>(R.id.type_divider)
            ?.run { visibility = if (showDivider) View.VISIBLE else View.GONE }

    }

    override fun onItemSelect(view: View?, position: Int) {
        super.onItemSelect(view, position)
        // The base selection handling runs first, then the listener receives the bean at this
        // position together with this adapter's type.
        listener?.onClassicTextStyleSelected(data[position], type)
    }

    /**
     * This adapter does not inflate rows from this id; onCreateViewHolder inflates either
     * itemLayout or the header layout itself.
     */
    override fun itemLayoutId(): Int {
        return 0
    }

    /**
     * Scaled context built for the first time-area or content-area row and reused for every later
     * row.
     */
    private var scaleContext: Context? = null
    private fun createStyleView(parent: ViewGroup): View {

        var mContext: Context = parent.context

        // Only the time and content areas are scaled; TEXT_AREA previews inflate with the parent's
        // context at full density.
        if (type == ClockViewType.CONTENT_AREA1 || type == ClockViewType.CONTENT_AREA2 || type == ClockViewType.TIME_AREA) {
            // Create a new configuration and override the density
            val config = Configuration().apply {
                setTo(parent.context.resources.configuration) // base on current configuration
                // A source density of 440 dpi gives 165, with toInt dropping any fraction, so dp
                // sizes in the inflated layout resolve to 0.375 of their usual pixels.
                densityDpi =
                    (sourceDensityApi * 0.375f).toInt() // Set the new density
            }
            // config is built on every call but used only the first time; later calls take the
            // cached context.
            if (scaleContext != null) {
                mContext = scaleContext as Context
            } else {
                scaleContext = parent.context.createConfigurationContext(config)
                mContext = scaleContext as Context
            }
        }
        val view = LayoutInflater.from(mContext).inflate(
            getStyleTextViewLayoutId(),
            parent,
            false
        )

        return view
    }

    private fun onStyleViewCreate(view: View) {
        view.id = R.id.kg_classic_text_style_view
    }

    private fun getStyleTextViewLayoutId(): Int {
        // Every type other than the four handled here throws, which stops creation of any preview
        // row.
        return when (type) {
            ClockViewType.TEXT_AREA -> {
                R.layout.kg_layout_classic_text_area_item
            }

            ClockViewType.TIME_AREA -> {
                R.layout.kg_layout_classic_clock_area_item
            }

            ClockViewType.CONTENT_AREA1, ClockViewType.CONTENT_AREA2 -> {
                com.miui.clock.R.layout.miui_classic_clock_content_area
            }

            else -> {
                throw RuntimeException("unsupported ClockViewType:${type.ordinal}")
            }
        }
    }

    /**
     * Maps each position to its bean's type, which onCreateViewHolder then receives as viewType.
     */
    override fun getItemViewType(position: Int): Int {
        return data[position].beanType
    }
}
