/*
 * Builds a popup editor where the user picks a style for each line of a classic clock: one
 * selector grid when isTextArea is true, or three grids (a time line and two content lines)
 * otherwise. The init block inflates a layout chosen by isTextArea. It builds one adapter per grid
 * from a predefined entry list, filtered by device language, build region and whether the weather
 * and health apps are installed. It then scrolls each grid to the selection stored in
 * currentClockBean. Taps return through onClassicTextStyleSelected, which forwards the bean to
 * editCallback with a code for each area. onTimeUpdate and updateClockStyle refresh every adapter,
 * and onTemplateRemoved detaches adapters and span lookups.
 */
package com.miui.keyguard.editor.edit.clock

import android.util.Log
import android.view.LayoutInflater
import androidx.recyclerview.widget.GridLayoutManager
import com.miui.clock.module.ClockBean
import com.miui.clock.module.ClockViewType
import com.miui.clock.utils.DataUtils
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.base.AbstractPopupEditor
import com.miui.keyguard.editor.edit.base.EditCallback
import com.miui.keyguard.editor.edit.classicclock.AbstractClassicTemplateView
import com.miui.keyguard.editor.edit.style.FontStyleEditCallback
import com.miui.keyguard.editor.edit.style.RealtimeStyleEditor
import com.miui.keyguard.editor.edit.view.ClassicTextStyleSelectorAdapter
import com.miui.keyguard.editor.edit.view.EditorDialogNoTitleBarView
import com.miui.keyguard.editor.edit.view.OnClassicTextStyleSelectedListener
import com.miui.keyguard.editor.edit.view.StyleSelectorAdapter
import com.miui.keyguard.editor.edit.view.StyleSelectorView
import com.miui.keyguard.editor.utils.DeviceUtil

/**
 * isClassic decides whether the style-0 text entry is offered, and textAreaIsEmpty is passed
 * unchanged to every adapter this class builds.
 */
class ClassicTextStyleEditor(
    classicTemplate: AbstractClassicTemplateView, editCallback: EditCallback,
    type: ClockViewType,
    // 当前待编辑时钟样式数据类对象
    private val currentClockBean: ClockBean,

    private val color: Int,
    private val isTextArea: Boolean,
    private var textAreaIsEmpty: Boolean,
    private var isClassic: Boolean,
    callback: FontStyleEditCallback?,
) :
    AbstractPopupEditor(classicTemplate, editCallback, callback), OnClassicTextStyleSelectedListener,
    RealtimeStyleEditor {
    // 最底层是 LinearLayout
    val container = LayoutInflater.from(context).inflate(
        editorLayout,
        templateView, false
    ) as EditorDialogNoTitleBarView

    // container.selectorView
    private var selectorView: StyleSelectorView<*>? = null

    // 数据适配
    private val adapter: StyleSelectorAdapter<*>
    /**
     * These four are assigned only in the non-text-area branch of init and stay null otherwise, so
     * every use goes through a null-safe call.
     */
    private var selectorView1: StyleSelectorView<*>? = null
    private var selectorView2: StyleSelectorView<*>? = null
    private var adapter1: StyleSelectorAdapter<*>? = null
    private var adapter2: StyleSelectorAdapter<*>? = null
    private var isWeatherAppInstalled = true
    private var isHealthAppInstalled = true

    init {
        container.setTitle(context.getString(R.string.kg_title_content))
        isHealthAppInstalled = DataUtils.isHealthAppInstalled(context)
        isWeatherAppInstalled = DataUtils.isWeatherAppInstalled(context)
        selectorView = container.findViewById(R.id.text_area_editor_selector_view)
        // Text-area mode fills only the main grid, using the caller's type and classicLine1 as the
        // selection. Otherwise the main grid shows time styles for classicLine2, and two more
        // grids show content styles for classicLine3 and classicLine4.
        if (isTextArea) {
            adapter = createAdapter(
                type,
                currentClockBean.classicLine1
            )
            selectorView?.apply {
                // Left, right and bottom all use the same margin dimension and top is 0; with
                // clipToPadding off on the next line, items scroll through the padding instead of
                // being clipped at it.
                itemList.setPadding(
                    resources.getDimensionPixelSize(R.dimen.kg_classic_clock_font_margin_left), 0,
                    resources.getDimensionPixelSize(R.dimen.kg_classic_clock_font_margin_left),
                    resources.getDimensionPixelSize(R.dimen.kg_classic_clock_font_margin_left)
                )
                itemList.clipToPadding = false
                // Normal entries take one cell, while label and all-type entries take the whole
                // row; with a span count of 4, a label entry spans 4 cells and starts a new row.
                setGridLayoutManagerSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // The lookup reads the adapter field at layout time; the field is assigned
                        // above before the lookup is installed, so it is never read uninitialized.
                        return if ((this@ClassicTextStyleEditor.adapter.data[position] as ClassicSelectorBean).beanType == ClassicSelectorBean.CLASSIC_SELECTOR_BEAN_TYPE_NORMAL) 1
                        else (this@ClassicTextStyleEditor.selectorView?.getGridLayoutManagerSpanCount())!!
                    }
                })
                setAdapter(this@ClassicTextStyleEditor.adapter)
                // Sizes the view cache to the item count so items scrolled off screen can be kept
                // rather than rebound.
                setItemViewCacheSize(this@ClassicTextStyleEditor.adapter.data.size)
                // Brings the selected entry into view, offset from the edge by the shared
                // top-and-bottom dimension rather than pinned against it.
                scrollToPositionWithOffset(
                    this@ClassicTextStyleEditor.adapter.selectedIndex,
                    context.resources.getDimensionPixelOffset(itemTopAndBottomOffsetResId)
                )
            }
        } else {
            // Always uses TIME_AREA here, whatever type the caller passed.
            adapter = createAdapter(
                ClockViewType.TIME_AREA,
                currentClockBean.classicLine2
            )
            selectorView?.apply {
                setGridLayoutManagerSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return if ((this@ClassicTextStyleEditor.adapter.data[position] as ClassicSelectorBean).beanType == ClassicSelectorBean.CLASSIC_SELECTOR_BEAN_TYPE_NORMAL) 1
                        else (this@ClassicTextStyleEditor.selectorView?.getGridLayoutManagerSpanCount())!!
                    }
                })
                setAdapter(this@ClassicTextStyleEditor.adapter)
                scrollToPositionWithOffset(
                    this@ClassicTextStyleEditor.adapter.selectedIndex,
                    context.resources.getDimensionPixelOffset(itemTopAndBottomOffsetResId)
                )
            }
            selectorView1 = container.findViewById(R.id.text_area_editor_selector_view1)
            selectorView2 = container.findViewById(R.id.text_area_editor_selector_view2)
            adapter1 = createAdapter(
                ClockViewType.CONTENT_AREA1,
                currentClockBean.classicLine3
            )
            adapter2 = createAdapter(
                ClockViewType.CONTENT_AREA2,
                currentClockBean.classicLine4
            )
            selectorView1?.apply {
                setGridLayoutManagerSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // The cast tolerates a null adapter or data; in that case the position
                        // takes the full row instead of throwing.
                        val data = this@ClassicTextStyleEditor.adapter1?.data?.get(position) as ClassicSelectorBean?
                        return if (data != null) {
                            if (data.beanType == ClassicSelectorBean.CLASSIC_SELECTOR_BEAN_TYPE_NORMAL) 1
                            else this@ClassicTextStyleEditor.selectorView1!!.getGridLayoutManagerSpanCount()
                        } else this@ClassicTextStyleEditor.selectorView1!!.getGridLayoutManagerSpanCount()
                    }
                })
            }
            // The adapter is attached after the span lookup, so the first layout already sees
            // header rows at full width.
            selectorView1?.setAdapter(adapter1)
            adapter1?.let {
                val selectedIndex = it.selectedIndex
                selectorView1?.scrollToPositionWithOffset(
                    selectedIndex,
                    context.resources.getDimensionPixelOffset(itemTopAndBottomOffsetResId)
                )
            }

            selectorView2?.apply {
                setGridLayoutManagerSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return if ((this@ClassicTextStyleEditor.adapter2!!.data[position] as ClassicSelectorBean).beanType == ClassicSelectorBean.CLASSIC_SELECTOR_BEAN_TYPE_NORMAL) 1
                        else this@ClassicTextStyleEditor.selectorView2!!.getGridLayoutManagerSpanCount()
                    }
                })
            }
            selectorView2?.setAdapter(adapter2)
            // Scrolls the second content grid to its stored selection, just as for the first.
            adapter2?.let { adapter2 ->
                // 获取适配器的当前选中索引
                val selectedIndex = adapter2.selectedIndex
                selectorView2?.scrollToPositionWithOffset(
                    selectedIndex,
                    context.resources.getDimensionPixelOffset(itemTopAndBottomOffsetResId)
                )
            }
        }
    }

    /**
     * The span lookups capture this editor and the adapters hold it as their listener, so clearing
     * both releases those references once the template is gone.
     */
    override fun onTemplateRemoved() {
        super.onTemplateRemoved()
        selectorView?.setAdapter(null)
        selectorView1?.setAdapter(null)
        selectorView2?.setAdapter(null)
        selectorView?.setGridLayoutManagerSpanSizeLookup(null)
        selectorView1?.setGridLayoutManagerSpanSizeLookup(null)
        selectorView2?.setGridLayoutManagerSpanSizeLookup(null)
        container?.onDestroy()
    }

    // 按编辑区域把选中的样式转发给编辑回调
    override fun onClassicTextStyleSelected(bean: ClassicSelectorBean, type: ClockViewType) {
        // Maps areas to edit codes: TEXT_AREA 100, TIME_AREA 101, CONTENT_AREA1 102, CONTENT_AREA2
        // 103. Any other type only logs its ordinal and edits nothing.
        when (type) {
            ClockViewType.TEXT_AREA -> {
                editCallback.onEdited(100, bean)
            }

            ClockViewType.TIME_AREA ->
                editCallback.onEdited(101, bean)

            ClockViewType.CONTENT_AREA1 ->
                editCallback.onEdited(102, bean)

            ClockViewType.CONTENT_AREA2 ->
                editCallback.onEdited(103, bean)

            else -> Log.w(
                "ClassicTextStyleEditor",
                "onClassicTextStyleSelected: unsupported ClockViewType: " + type.ordinal
            )
        }
    }

    /**
     * Builds a selector adapter for one area from its entry list, dropping entries the device
     * cannot show, with selectedStyle marked and the clock's current font style applied.
     */
    private fun createAdapter(type: ClockViewType, selectedStyle: Int): StyleSelectorAdapter<*> {
        // App presence and build region are read on every call rather than taken from the fields
        // set in init.
        val healthAppInstalled = DataUtils.isHealthAppInstalled(context)
        val weatherAppInstalled = DataUtils.isWeatherAppInstalled(context)
        val internationalBuild = DeviceUtil.isInternationalBuild()
        val data: List<ClassicSelectorBean> = when (type) {
            ClockViewType.TEXT_AREA -> TEXT_AREA_DATA.filter {
                // The text entry with style 0 is kept only for classic clocks; every other text
                // entry passes.
                if (it.style == 0) isClassic
                else true
            }

            ClockViewType.TIME_AREA -> CLOCK_AREA_DATA
            ClockViewType.CONTENT_AREA1, ClockViewType.CONTENT_AREA2 -> CONTENT_AREA_DATA
            else -> emptyList()
        }
        val filteredList = data.filter {
            when (it.dateType) {
                ClassicDataType.WEATHER -> {
                    // A weather entry needs the weather app on every build; international builds
                    // also require supportGlobal. For example, an international build with the app
                    // installed but flag bit 0 set drops the entry.
                    internationalBuild && it.supportGlobal() && weatherAppInstalled || !internationalBuild && weatherAppInstalled
                }

                ClassicDataType.HEALTH -> {
                    // Health entries follow the same rule as weather, using the health app's
                    // presence.
                    internationalBuild && it.supportGlobal() && healthAppInstalled || !internationalBuild && healthAppInstalled
                }

                ClassicDataType.TEXT -> {
                    // Text entries are hidden only when the language is not Chinese and the entry
                    // lacks global support; with a Chinese language, every text entry stays.
                    !(!DeviceUtil.isChineseLanguage() && !it.supportGlobal())
                }
                else -> {
                    true
                }
            }
        }
        // The selected value of the line is passed as selectedStyle, and the current clock style sets the
        // initial font.
        return ClassicTextStyleSelectorAdapter(
            context,
            itemLayout,
            type,
            selectedStyle,
            filteredList,
            color,
            currentClockBean.style,
            false,
            this,
            textAreaIsEmpty
        )
    }

    /**
     * Notifies all existing adapters so every visible item rebinds with current data.
     */
    override fun onTimeUpdate() {
        adapter?.notifyDataSetChanged()
        adapter1?.notifyDataSetChanged()
        adapter2?.notifyDataSetChanged()
    }

    /**
     * Pushes the clock bean's current font style into every adapter that exists.
     */
    override fun updateClockStyle() {
        updateAdapter(this.adapter)
        updateAdapter(this.adapter1)
        updateAdapter(this.adapter2)
    }

    private fun updateAdapter(adapter: Any?) {
        // The safe cast makes null adapters, such as adapter1 and adapter2 in text-area mode, a
        // no-op.
        val classicTextStyleSelectorAdapter = adapter as? ClassicTextStyleSelectorAdapter
        if (classicTextStyleSelectorAdapter != null) {
            classicTextStyleSelectorAdapter.setFontStyle(currentClockBean.style)
            classicTextStyleSelectorAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Shared by every scrollToPositionWithOffset call in init.
     */
    private val itemTopAndBottomOffsetResId: Int
        get() = R.dimen.kg_classic_text_editor_top_and_bottom_offset

    /**
     * Read while container is initialized during construction; this works because isTextArea is a
     * constructor property and is already set by then.
     */
    private val editorLayout: Int
        get() = if (isTextArea) {
            R.layout.kg_layout_classic_text_style_bottom_editor
        } else {
            R.layout.kg_layout_classic_text_style_editor
        }

    /**
     * Text-area mode uses the single-row item layout; the three-grid mode uses the standard item
     * layout.
     */
    private val itemLayout: Int
        get() = if (this.isTextArea) {
            R.layout.kg_layout_classic_text_style_editor_item_view_single_row
        } else {
            R.layout.kg_layout_classic_text_style_editor_item_view
        }
}
