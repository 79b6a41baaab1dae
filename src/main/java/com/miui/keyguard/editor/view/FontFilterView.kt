/*
 * Panel for editing lock-screen clock font colors: an optional filter type list, up to two color
 * targets (index 0 primary, 1 secondary), a split-color switch and a doodle switch.
 * setFontFilterData must run first, because it fills the lateinit data, target list and
 * FontFilterSelectInfo that the other methods read. All selection state lives in
 * currentSelectFilter, which is shared with the title and color adapters and the custom color
 * panels. Color edits end in onSelectColorChange, which reaches the view model through
 * updateFontFilter with the index remapped by colorModificationTarget. currentStatus is shared
 * with the adapters and counts the lightness-bar animations that are running.
 */
package com.miui.keyguard.editor.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miui.clock.utils.DeviceConfig
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.getAnimConfig
import com.miui.keyguard.editor.base.getDefaultConfig
import com.miui.keyguard.editor.data.preset.FilterColor
import com.miui.keyguard.editor.data.preset.FilterTypeSelectInfo
import com.miui.keyguard.editor.data.preset.FontColorInfo
import com.miui.keyguard.editor.data.preset.FontFilter
import com.miui.keyguard.editor.data.preset.FontFilterData
import com.miui.keyguard.editor.data.preset.FontFilterInfo
import com.miui.keyguard.editor.data.preset.FontFilterSelectInfo
import com.miui.keyguard.editor.edit.color.DefaultColorProgressDrawable
import com.miui.keyguard.editor.edit.view.EditorDialogHorizontalRecyclerView
import com.miui.keyguard.editor.homepage.view.adapter.FontFilterColorAdapter
import com.miui.keyguard.editor.homepage.view.adapter.FontFilterTitleAdapter
import com.miui.keyguard.editor.viewmodel.EditFragmentViewModel
import miuix.androidbasewidget.widget.SeekBar
import miuix.animation.Folme
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty
import miuix.slidingwidget.widget.SlidingSwitch

private const val TAG = "FontFilterView"

class FontFilterView : FrameLayout {
    private var fontFilterContainer: LinearLayout? = null
    private var filterTypeList: SmoothAlignListView? = null
    private var filterTypeAdapter: FontFilterTitleAdapter? = null
    /**
     * This and the other two-slot lists below are indexed by target, with 0 for the primary part
     * and 1 for the secondary part; initView fills the view slots and initColorList fills the
     * adapter slots.
     */
    private var colorItemGroupList: MutableList<LinearLayout?> = mutableListOf(null, null)
    private var splitContainer: RelativeLayout? = null
    private var splitSwitch: SlidingSwitch? = null
    private var splitTitle: TextView? = null
    private var doodleContainer: RelativeLayout? = null
    private var doodleLabel: TextView? = null
    private var doodleSwitch: SlidingSwitch? = null
    private var doodleSwitchListener: CompoundButton.OnCheckedChangeListener? = null
    private var targetTitleList: MutableList<TextView?> = mutableListOf(null, null)
    private var colorList: MutableList<EditorDialogHorizontalRecyclerView?> = mutableListOf(null, null)
    private var colorLightSeekBarContainerList: MutableList<LinearLayout?> = mutableListOf(null, null)
    private var colorLightSeekBarList: MutableList<SeekBar?> = mutableListOf(null, null)
    private var filterTypeTitle: TextView? = null
    /**
     * These three lateinit fields are first set by setFontFilterData; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fontFilterData: FontFilter
    private lateinit var targetIndexList: List<Int>
    private lateinit var currentSelectFilter: FontFilterSelectInfo
    // 1 = different colors enabled, 2 = disabled
    private var splitSwitchListener = CompoundButton.OnCheckedChangeListener { _, checked ->
        viewModel?.updateDifferentColorStatus(if (checked) 1 else 2)
    }
    private var miuiClockViewSafeHolder: MiuiClockViewSafeHolder? = null
    /**
     * Controls which target indexes exist and how indexes are remapped; it stays BOTH_PARTS until
     * setColorModificationTarget runs.
     */
    private var colorModificationTarget: ColorModificationTarget = ColorModificationTarget.BOTH_PARTS
    /**
     * The full height of a lightness bar container is the seek bar height plus its top margin; it
     * is the end value of the show animation and the start value of the dismiss animation.
     */
    private val colorLightContainerHeight: Int = context.resources.getDimensionPixelOffset(R.dimen.kg_color_value_editor_seekbar_height) +
        context.resources.getDimensionPixelSize(R.dimen.kg_font_color_light_top_margin)
    /**
     * colorLightAnimStatus is raised when an animation begins and lowered when it completes or is
     * cancelled, so 0 means no lightness animation is running.
     */
    private val currentStatus = FontFilterViewStatus()
    private var viewModel: EditFragmentViewModel? = null
    /**
     * Set to 1 only for SECONDARY_PART; it picks the filter group that feeds the filter type list
     * and getFontFilterIndex.
     */
    private var defaultTargetIndex = 0

    var objectTitleColorRes: Int = Color.BLACK
    private var disableTextColor: Int = Color.GRAY
    /**
     * Passed to each custom color panel when it is created; panels already cached keep the height
     * they were built with.
     */
    private var hslPagerHeight = 0
    private var objectResId: ArrayList<Int> = ArrayList()
    private var colorAdapterList: MutableList<FontFilterColorAdapter?> = mutableListOf(null, null)
    private var customColorViewList: MutableList<FontFilterCustomView?> = mutableListOf(null, null)

    internal var customColorBottomSheet: AutoBottomSheet? = null

    /**
     * Connects the lightness seek bars and mutable-color changes to the selection state.
     */
    private val colorLightUpdateListener = object : FontColorLightUpdateCallback {
        override fun onColorLightChanged(targetIndex: Int, progress: Int, fromUser: Boolean) {
            // Switching first makes currentSelectFilter's target match the bar, including progress
            // set by code in updateColorLight, which only switches and changes no color.
            switchToTargetIndex(targetIndex)
            if (fromUser) {
                val currentHslColor = currentSelectFilter.getCurrentHslColor(targetIndex)
                val currentFilterColor = currentSelectFilter.getCurrentFilterColor(targetIndex)
                // Only lightness changes: for example, progress 72 sets L to 0.72 while hue and
                // saturation stay, and the ARGB color is rebuilt from all three.
                currentHslColor[2] = progress / 100f
                currentFilterColor?.color = ColorUtils.HSLToColor(currentHslColor)
                // Only the selected swatch is redrawn, and the new color is then sent to the view
                // model.
                colorAdapterList[targetIndex]?.notifyItemChanged(currentSelectFilter.getCurrentColorIndex(targetIndex))
                onSelectColorChange(targetIndex)
            }
        }

        // A mutable color shows the lightness bar for that target and any other color hides it,
        // each with an animation.
        override fun onMutableChanged(targetIndex: Int, mutable: Boolean) {
            switchToTargetIndex(targetIndex)
            if (mutable) {
                showLightSeekBar(targetIndex)
            } else {
                dismissLightSeekBar(targetIndex)
            }
        }
    }

    constructor(context: Context) : this(context, null)
    /**
     * Without an explicit style, the view falls back to the theme's fontFilterViewStyle attribute.
     */
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, R.attr.fontFilterViewStyle)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        initView()
        initStyle(attributeSet, defStyleAttr)
    }

    private fun initView() {
        // With attachToRoot true the returned view is this FrameLayout, so every lookup searches
        // the inflated children.
        val view = LayoutInflater.from(context).inflate(R.layout.kg_font_filter_view, this, true)
        fontFilterContainer = view.findViewById(R.id.font_filter_container)
        filterTypeTitle = view.findViewById(R.id.filter_type_title)
        filterTypeList = view.findViewById(R.id.filter_type_list)
        splitContainer = view.findViewById(R.id.split_container)
        splitTitle = view.findViewById(R.id.split_title)
        doodleContainer = view.findViewById(R.id.doodle_container)
        doodleLabel = view.findViewById(R.id.doodle_title)
        // Empty click listeners keep taps from falling through to views below
        fontFilterContainer?.setOnClickListener {}
        colorItemGroupList[0] = view.findViewById(R.id.color_items_first_group)
        targetTitleList[0] = view.findViewById(R.id.color_target_first_title)
        colorList[0] = view.findViewById(R.id.color_list_first)
        colorLightSeekBarList[0] = view.findViewById(R.id.color_lightness_first)
        colorLightSeekBarContainerList[0] = view.findViewById(R.id.color_lightness_container_first)
        colorItemGroupList[0]?.setOnClickListener { }
        colorItemGroupList[1] = view.findViewById(R.id.color_items_second_group)
        targetTitleList[1] = view.findViewById(R.id.color_target_second_title)
        colorList[1] = view.findViewById(R.id.color_list_second)
        colorLightSeekBarList[1] = view.findViewById(R.id.color_lightness_second)
        colorLightSeekBarContainerList[1] = view.findViewById(R.id.color_lightness_container_second)
        colorItemGroupList[1]?.setOnClickListener {}
        // Being focusable in touch mode lets onShow's requestFocus take focus; the layout params
        // (-1, -2) give match-parent width and wrap-content height.
        isFocusableInTouchMode = true
        layoutParams = LayoutParams(-1, -2)
    }

    private fun initStyle(attributeSet: AttributeSet?, defStyleAttr: Int) {
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.FontFilterView, defStyleAttr, 0)
        objectTitleColorRes = typedArray.getColor(R.styleable.FontFilterView_objectTitleColor, Color.BLACK)
        // A single enabled state maps to the object select color, with white as the default.
        val colorStateList = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_enabled)), intArrayOf(typedArray.getColor(R.styleable.FontFilterView_objectSelectColor, Color.WHITE)))
        val color = typedArray.getColor(R.styleable.FontFilterView_objectBackgroundColor, Color.GRAY)
        disableTextColor = typedArray.getColor(R.styleable.FontFilterView_disableTextColor, Color.GRAY)
        typedArray.recycle()
        GradientDrawable().apply {
            setColor(colorStateList)
            shape = GradientDrawable.RECTANGLE
            cornerRadius = context.resources.getDimensionPixelSize(R.dimen.kg_font_filter_object_title_radius).toFloat()
        }
        GradientDrawable().apply {
            setColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_enabled)), intArrayOf(color)))
            shape = GradientDrawable.RECTANGLE
            cornerRadius = context.resources.getDimensionPixelSize(R.dimen.kg_font_filter_object_container_radius).toFloat()
        }
    }

    /**
     * Each call builds a new switch, appends it to splitContainer and replaces the splitSwitch
     * reference; the title is also used as its accessibility description.
     */
    private fun initSlidingButton(title: String, listener: CompoundButton.OnCheckedChangeListener) {
        splitTitle?.text = title
        splitSwitch = SlidingSwitch(context).apply {
            // The switch sits at the row's end edge and sizes to its own content.
            layoutParams = RelativeLayout.LayoutParams(-2, -2).apply {
                addRule(RelativeLayout.ALIGN_PARENT_END)
            }
            splitContainer?.addView(this@apply)
            setOnCheckedChangeListener(listener)
            isFocusable = true
            isFocusableInTouchMode = true
            contentDescription = title
        }
    }

    /**
     * No listener is attached here; updateDoodle attaches doodleSwitchListener through
     * setDoodleSwitchCheckedQuiet.
     */
    private fun initDoodleSlidingButton() {
        doodleSwitch = SlidingSwitch(context).apply {
            layoutParams = RelativeLayout.LayoutParams(-2, -2).apply {
                addRule(RelativeLayout.ALIGN_PARENT_END)
            }
            isFocusable = true
            isFocusableInTouchMode = true
            // The label text becomes the switch's accessibility description only when the label
            // has text.
            doodleLabel?.text?.let { contentDescription = it }
            doodleContainer?.addView(this)
        }
    }

    private fun setSplitContainerVisible(visible: Int) {
        splitContainer?.visibility = visible
    }

    private fun setDoodleContainerVisible(visible: Int) {
        doodleContainer?.visibility = visible
    }

    fun onShow() {
        requestFocus()
    }

    fun setTargetEnable(targetIndex: Int, enable: Boolean) {
        // GONE removes the whole group, including its title, list and lightness bar, from the
        // layout.
        colorItemGroupList[targetIndex]?.visibility = if (enable) View.VISIBLE else View.GONE
    }

    fun setSplitContainer(title: String, listener: CompoundButton.OnCheckedChangeListener, visible: Int) {
        initSlidingButton(title, listener)
        setSplitContainerVisible(visible)
    }

    /**
     * The listener is stored before the switch is built so that updateDoodle's quiet setter can
     * attach it; without a view model the status defaults to 2, leaving the switch unchecked and
     * unselected.
     */
    fun setDoodleSwitchContainer(listener: CompoundButton.OnCheckedChangeListener, visible: Int) {
        doodleSwitchListener = listener
        initDoodleSlidingButton()
        setDoodleContainerVisible(visible)
        updateDoodle(viewModel?.getDoodleStatus()?.intValue ?: 2)
    }

    fun setFontFilterData(
        data: FontFilter,
        filterColorSelectInfo: Array<FilterTypeSelectInfo>,
        miuiClockViewSafeHolder: MiuiClockViewSafeHolder,
        hyper: Boolean = false,
        viewModel: EditFragmentViewModel?,
        colorModificationTarget: ColorModificationTarget
    ) {
        // These three fields are stored before the empty check, so with no filter groups the
        // target list and the selection info stay uninitialized.
        this.miuiClockViewSafeHolder = miuiClockViewSafeHolder
        this.viewModel = viewModel
        this.fontFilterData = data
        if (data.filterGroups.size == 0) {
            Log.d(TAG, "font filter data is empty")
            return
        }
        // initBaseConfig must run first because it sets targetIndexList, defaultTargetIndex and
        // the titles that initFilterAndColorData relies on.
        initBaseConfig(colorModificationTarget, data)
        initFilterAndColorData(filterColorSelectInfo, hyper)
    }

    /**
     * Returns the position of a filter id inside the default target's group, or -1 when the id is
     * absent; for example, ids [0, 3, 5] and i = 5 give 2.
     */
    private fun getFontFilterIndex(i: Int): Int {
        val filterGroups = fontFilterData.filterGroups
        filterGroups[defaultTargetIndex].forEachIndexed { index, it ->
            if (it.filterId == i) {
                return index
            }
        }
        return -1
    }

    private fun initBaseConfig(target: ColorModificationTarget, fontFilter: FontFilter) {
        // The target is set first because setSplitContainer, the title setup and the later color
        // lists all depend on targetIndexList and colorModificationTarget.
        setColorModificationTarget(target, fontFilter.targetTitleResId)
        setSplitContainer(context.getString(R.string.kg_split_switch_label), splitSwitchListener, if (fontFilter.supportDifferentColor) View.VISIBLE else View.GONE)
        // The switch state comes from the view model without firing the listener; with no view
        // model, 2 leaves it unchecked.
        updateDifferentColor(viewModel?.getDifferentColorStatus()?.intValue ?: 2)
        initTargetTitles(fontFilter)
        setSecondaryTargetTitleVisibility()
        // Each color group is visible only when its targetMutable entry is exactly true.
        setTargetEnable(0, fontFilter.targetMutable[0] == true)
        setTargetEnable(1, fontFilter.targetMutable[1] == true)
        // Tapping anywhere on the row toggles the switch through performClick, which fires
        // splitSwitchListener.
        splitContainer?.setOnClickListener { splitSwitch?.performClick() }
    }

    /**
     * With two titles, BOTH_PARTS shows both; a single-part mode, or BOTH_PARTS with one title,
     * shows the generic text-color string in the first title.
     */
    private fun initTargetTitles(fontFilter: FontFilter) {
        objectResId.clear()
        when (colorModificationTarget) {
            ColorModificationTarget.BOTH_PARTS -> objectResId.addAll(fontFilter.targetTitleResId)
            ColorModificationTarget.PRIMARY_PART -> objectResId.add(fontFilter.targetTitleResId[0])
            ColorModificationTarget.SECONDARY_PART -> objectResId.add(fontFilter.targetTitleResId[1])
            else -> {}
        }
        if (objectResId.size > 1) {
            targetTitleList[0]?.setText(objectResId[0])
            targetTitleList[1]?.setText(objectResId[1])
        } else {
            targetTitleList[0]?.setText(R.string.kg_function_button_text_color)
        }
    }

    private fun setSecondaryTargetTitleVisibility() {
        // The second title is shown only when two titles were collected, which in practice means
        // BOTH_PARTS with two title resources.
        targetTitleList[1]?.visibility = if (objectResId.size > 1) View.VISIBLE else View.GONE
    }

    private fun initFilterAndColorData(filterTypeSelectInfo: Array<FilterTypeSelectInfo>, hyper: Boolean) {
        val primaryFontFilter = getPrimaryFontFilter()
        val secondaryFontFilter = getSecondaryFontFilter()
        // filterTypeSelectInfo must hold at least two entries; both are seeded with the view
        // model's color ids, which are 0 without a view model.
        filterTypeSelectInfo[0].selectColorId = primaryFontFilter.colorId
        filterTypeSelectInfo[1].selectColorId = secondaryFontFilter.colorId
        Log.d(TAG, "initFilterAndColorData: primaryFontFilter=$primaryFontFilter, secondaryFontFilter=$secondaryFontFilter")
        // The filter id list starts empty and is filled by initPrimaryColorSelectionInfo; the
        // filter info pairs the primary filter id with its position from getFontFilterIndex.
        this.currentSelectFilter = FontFilterSelectInfo(
            defaultTargetIndex,
            arrayOf(
                FontColorInfo(0, primaryFontFilter.colorId),
                FontColorInfo(1, secondaryFontFilter.colorId)
            ),
            ArrayList<Int>(),
            filterTypeSelectInfo,
            FontFilterInfo(primaryFontFilter.filterId, getFontFilterIndex(primaryFontFilter.filterId)),
            templateId = miuiClockViewSafeHolder?.templateId
        )
        // Selection info comes first because the filter type list needs the collected titles and
        // the color lists scroll to the resolved color indexes.
        initColorSelectionInfo()
        initFilterTypeList(hyper)
        initColorLists()
    }

    private fun initFilterTypeList(hyper: Boolean) {
        val currentFilterTitleResInfo = currentSelectFilter.getCurrentFilterTitleResInfo()
        // Without titles, or on devices that do not support background blur, the filter type row
        // is hidden and the selection falls back to filter id 0.
        if (currentFilterTitleResInfo.isEmpty() || !DeviceConfig.supportBackgroundBlur(context)) {
            filterTypeTitle?.visibility = View.GONE
            filterTypeList?.visibility = View.GONE
            setLiteColorSelectionInfo()
            return
        }
        filterTypeTitle?.visibility = View.VISIBLE
        filterTypeList?.visibility = View.VISIBLE
        // Only non-null titles are passed; the adapter shares currentStatus and starts on the
        // current filter type index.
        filterTypeAdapter = FontFilterTitleAdapter(
            currentFilterTitleResInfo.filterNotNull(),
            currentSelectFilter.getCurrentFilterTypeIndex(),
            createFilterSelectCallback(),
            currentStatus,
            hyper
        )
        filterTypeList?.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = filterTypeAdapter
        }
        filterTypeAdapter?.notifyDataSetChanged()
    }

    private fun createFilterSelectCallback(): FontFilterSelectItemCallback {
        return object : FontFilterSelectItemCallback {
            override fun onSelectItem(filterIndex: Int, view: View?) {
                val i = defaultTargetIndex
                // Tapping the filter type that is already selected does nothing.
                if (filterIndex != currentSelectFilter.getCurrentFilterTypeIndex()) {
                    // The tapped index is looked up in the default target's filter data, and the
                    // filter id found there becomes current.
                    val currentFilterData = fontFilterData.getCurrentFilterData(i)
                    currentSelectFilter.setCurrentFilterTypeIndex(filterIndex)
                    currentSelectFilter.setCurrentFilterId(currentFilterData[filterIndex].filterId)
                    updateFontFilter(i, FontFilterData(currentSelectFilter.getCurrentFilterId(i), currentSelectFilter.getCurrentColorId(i), currentSelectFilter.getCurrentARGBColor(i)))
                    // In BOTH_PARTS the other target's unchanged values are also sent to the view
                    // model after this one.
                    if (colorModificationTarget == ColorModificationTarget.BOTH_PARTS) {
                        updateAnotherTarget(i)
                    }
                    val currentFilterColor = currentSelectFilter.getCurrentFilterColor(i)
                    // The lightness bar is hidden when the new color is missing or not mutable; a
                    // mutable color leaves the bar as it was.
                    if (currentFilterColor == null || !currentFilterColor.mutable) {
                        dismissLightSeekBar(i)
                    }
                }
            }
        }
    }

    private fun initColorSelectionInfo() {
        initPrimaryColorSelectionInfo()
        // The secondary target is prepared only when a second filter group exists.
        if (fontFilterData.filterGroups.size > 1) {
            initSecondaryColorSelectionInfo(false)
        }
    }

    /**
     * Walks filter group 0: supported filters are appended to the id and title lists, which are
     * not cleared first, and the entry matching the current filter id sets the type index and the
     * selected color.
     */
    fun initPrimaryColorSelectionInfo() {
        fontFilterData.filterGroups[0].forEachIndexed { index, it ->
            val addFilterIdList = currentSelectFilter.filterIdList
            val currentFilterTitleResInfo = currentSelectFilter.getCurrentFilterTitleResInfo()
            if (it.isSupport) {
                addFilterIdList.add(it.filterId)
                // The select info hands out its own (mutable) title list, which is filled here.
                (currentFilterTitleResInfo as? MutableList<Int?>)?.add(it.titleResId)
            }
            if (it.filterId == currentSelectFilter.getCurrentFilterId(0)) {
                // The type index is the entry's position in the whole group, unsupported entries
                // included.
                currentSelectFilter.setCurrentFilterTypeIndex(index)
                val currentColorData = currentSelectFilter.getCurrentColorData(0)
                for ((colorIndex, filterColor) in currentColorData.withIndex()) {
                    if (filterColor.colorId == currentSelectFilter.getCurrentColorId(0)) {
                        currentSelectFilter.colorSelectInfo[0].currentColorIndex = colorIndex
                        currentSelectFilter.colorSelectInfo[0].addModifyColor(filterColor)
                        // The matched preset's color is overwritten with the view model's stored
                        // primary ARGB value, or 0 without a view model.
                        filterColor.color = viewModel?.getPrimaryFontFilter()?.color ?: 0
                        currentSelectFilter.setCurrentColor(0, colorIndex, filterColor.colorId)
                        break
                    }
                }
            }
        }
    }

    /**
     * Sets target 1's selected color from the source target; when fromPrimary is false the source
     * is target 1 itself, so its own selection is re-resolved.
     */
    fun initSecondaryColorSelectionInfo(fromPrimary: Boolean) {
        // Source target whose filter and color are taken over by the secondary target
        val sourceTarget = if (fromPrimary) 0 else 1
        // Takes the source group's entry matching the source's current filter id, or the group's
        // first entry when none matches; first() throws on an empty group.
        val filterGroup = fontFilterData.filterGroups[sourceTarget].firstOrNull { it.filterId == currentSelectFilter.getCurrentFilterId(sourceTarget) }
            ?: fontFilterData.filterGroups[sourceTarget].first()
        val currentColorId = currentSelectFilter.getCurrentColorId(sourceTarget)
        // The stored secondary ARGB value is written into target 1's color data only when the
        // chosen filter is target 1's current filter.
        if (filterGroup.filterId == currentSelectFilter.getCurrentFilterId(1)) {
            val currentColorData = currentSelectFilter.getCurrentColorData(1)
            for ((index, filterColor) in currentColorData.withIndex()) {
                if (filterColor.colorId == currentColorId) {
                    currentSelectFilter.colorSelectInfo[1].currentColorIndex = index
                    currentSelectFilter.colorSelectInfo[1].addModifyColor(filterColor)
                    filterColor.color = viewModel?.getSecondaryFontFilter()?.color ?: 0
                    break
                }
            }
        }
        // This always runs, copying the source's color index and color id to target 1 even when no
        // color was matched above.
        currentSelectFilter.setCurrentColor(1, currentSelectFilter.getCurrentColorIndex(sourceTarget), currentColorId)
    }

    /**
     * Looks up the view model's filter id in filterIdList, which holds supported filters only, and
     * moves the title selection there; an unknown id changes the filter id but leaves the type
     * index and title as they were.
     */
    fun refreshFilterTitle() {
        viewModel?.let { editViewModel ->
            val fontFilterId = editViewModel.getFontFilterId()
            currentSelectFilter.setCurrentFilterId(fontFilterId)
            val addFilterIdList = currentSelectFilter.filterIdList
            for (i in addFilterIdList.indices) {
                if (fontFilterId == addFilterIdList[i]) {
                    currentSelectFilter.setCurrentFilterTypeIndex(i)
                    filterTypeAdapter?.updateTitleIndex(i)
                    return
                }
            }
        }
    }

    private fun initColorLists() {
        for (i in targetIndexList) {
            initColorList(i)
        }
    }

    private fun initColorList(i: Int) {
        // Each target gets its own adapter and select callback, both sharing currentSelectFilter
        // and currentStatus.
        colorAdapterList[i] = FontFilterColorAdapter(i, currentSelectFilter, currentStatus, createColorSelectCallback(i), context)
        colorList[i]?.let { recyclerView ->
            if (recyclerView.layoutManager == null) {
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false)
            }
            recyclerView.adapter = colorAdapterList[i]
            // Scrolling is posted so that it runs after layout, leaving the selected swatch at the
            // start edge with offset 0.
            recyclerView.post {
                (recyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(currentSelectFilter.getCurrentColorIndex(i), 0)
            }
        }
        initColorLightSeekBar(i)
    }

    private fun initColorLightSeekBar(targetIndex: Int) {
        colorLightSeekBarList[targetIndex]?.setOnSeekBarChangeListener(object :
            android.widget.SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: android.widget.SeekBar?, progress: Int, fromUser: Boolean) {
                colorLightUpdateListener.onColorLightChanged(targetIndex, progress, fromUser)
            }

            override fun onStartTrackingTouch(seekBar: android.widget.SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: android.widget.SeekBar?) {}
        })
    }

    /**
     * The callback captures targetIndex, so both color lists can share the same handlers.
     */
    private fun createColorSelectCallback(targetIndex: Int) = object : FontColorSelectItemCallback {
        override fun onSelectItem(i: Int, colorSelectView: ColorSelectView?) {
            handleColorSelect(targetIndex, i, colorSelectView)
        }

        override fun onClickItem(i: Int, colorSelectView: ColorSelectView?) {
            handleColorClick(targetIndex, i, colorSelectView)
        }
    }

    private fun handleColorSelect(targetIndex: Int, colorIndex: Int, colorSelectView: ColorSelectView?) {
        // Selecting a swatch records it as the modified color for the target, then rebuilds the
        // target's HSL values before updating the lightness bar.
        switchToTargetIndex(targetIndex)
        val currentFilterColor = currentSelectFilter.getCurrentColorData(targetIndex)
        currentSelectFilter.setCurrentFilterColor(targetIndex, currentFilterColor[colorIndex])
        currentSelectFilter.addCurrentModifyColor(targetIndex, context, currentFilterColor[colorIndex])
        val currentColorId = currentSelectFilter.getCurrentColorId(targetIndex)
        val currentColorIndex = currentSelectFilter.getCurrentColorIndex(targetIndex)
        val currentHslColor = currentSelectFilter.getCurrentHslColor(targetIndex)
        val presetHsl = FloatArray(3)
        // Color id 13 keeps its current HSL values
        if (currentColorId != 13) {
            // The preset palette entry at the current color index gives hue and saturation, so
            // that index must be within fontFilterColorArray.
            ColorUtils.colorToHSL(FontFilterColorAdapter.fontFilterColorArray[currentColorIndex], presetHsl)
            // Pure black or white keeps the preset hue and saturation with L at 0 or 1; for
            // example, preset (200, 0.8) with black gives (200, 0.8, 0), and a later lightness
            // drag to 50 produces HSL (200, 0.8, 0.5).
            when (currentSelectFilter.getCurrentFilterColor(targetIndex)!!.color) {
                Color.BLACK -> {
                    currentHslColor[0] = presetHsl[0]
                    currentHslColor[1] = presetHsl[1]
                    currentHslColor[2] = 0.0f
                }
                Color.WHITE -> {
                    currentHslColor[0] = presetHsl[0]
                    currentHslColor[1] = presetHsl[1]
                    currentHslColor[2] = 1.0f
                }
                else -> {
                    // Any other color is converted directly, replacing all three HSL values.
                    ColorUtils.colorToHSL(currentSelectFilter.getCurrentFilterColor(targetIndex)!!.color, currentHslColor)
                }
            }
        }
        updateColorLight(targetIndex)
        // The view model is updated only when the selection differs from what it already stores.
        if (shouldUpdateColor(targetIndex)) {
            onSelectColorChange(targetIndex)
        }
    }

    /**
     * Returns false only when filter id, color id and ARGB value all equal the view model's stored
     * data for the target, so picking the stored swatch again sends nothing.
     */
    private fun shouldUpdateColor(i: Int) = (if (i == 0) getPrimaryFontFilter() else getSecondaryFontFilter()).let { fontFilterData ->
        !(currentSelectFilter.getCurrentFilterId(i) == fontFilterData.filterId &&
            currentSelectFilter.getCurrentColorId(i) == fontFilterData.colorId &&
            currentSelectFilter.getCurrentARGBColor(i) == fontFilterData.color)
    }

    private fun handleColorClick(targetIndex: Int, colorIndex: Int, colorSelectView: ColorSelectView?) {
        switchToTargetIndex(targetIndex)
        val currentFilterColor = currentSelectFilter.getCurrentColorData(targetIndex)
        // A color index past the end of the color data is logged and ignored.
        if (colorIndex >= currentFilterColor.size) {
            Log.d(TAG, "select color error: " + currentFilterColor.size + " " + colorIndex)
            return
        }
        currentSelectFilter.setCurrentFilterColor(targetIndex, currentFilterColor[colorIndex])
        currentSelectFilter.setCurrentColor(targetIndex, colorIndex, currentFilterColor[colorIndex].colorId)
        // colorType 2 opens the custom color sheet and colorType 1 reloads the HSL values from the
        // preset color; nothing is sent to the view model here.
        when (currentSelectFilter.getCurrentFilterColor(targetIndex)?.colorType) {
            2 -> showCustomColorBottomSheet(targetIndex)
            1 -> ColorUtils.colorToHSL(currentSelectFilter.getCurrentFilterColor(targetIndex)!!.color, currentSelectFilter.getCurrentHslColor(targetIndex))
            else -> {}
        }
    }

    /**
     * For each target, selects the first color in its data; the doodle template's secondary target
     * instead gets index 13 and id 13 with a new colorType 2 color from resources.
     */
    fun resetColorSelectionToAuto() {
        for (targetIndex in targetIndexList) {
            val currentColorData = currentSelectFilter.getCurrentColorData(targetIndex)
            if (targetIndex == 1 && miuiClockViewSafeHolder?.templateId == "doodle") {
                currentSelectFilter.setCurrentColor(targetIndex, 13, 13)
                currentSelectFilter.setCurrentFilterColor(
                    targetIndex,
                    FilterColor(13, context.getColor(R.color.kg_editor_template_default_background_color_doodle), colorType = 2)
                )
            } else {
                // The target's color data must not be empty, or [0] throws.
                currentSelectFilter.setCurrentColor(targetIndex, 0, currentColorData[0].colorId)
                currentSelectFilter.setCurrentFilterColor(targetIndex, currentColorData[0])
            }
            // Each target's selected swatch is redrawn and its new color sent to the view model.
            colorAdapterList[targetIndex]?.notifyItemChanged(currentSelectFilter.getCurrentColorIndex(targetIndex))
            onSelectColorChange(targetIndex)
        }
    }

    private fun setLiteColorSelectionInfo() {
        // Without the filter type list only the filter with id 0 is used
        val index = fontFilterData.filterGroups[0].indexOfFirst { it.filterId == 0 }
        currentSelectFilter.setCurrentFilterId(0)
        // When group 0 has no filter with id 0, the type index falls back to 0.
        currentSelectFilter.setCurrentFilterTypeIndex(if (index == -1) 0 else index)
    }

    /**
     * This is the common path that sends a target's current filter id, color id and ARGB value to
     * the view model.
     */
    private fun onSelectColorChange(i: Int) {
        switchToTargetIndex(i)
        val filterId = currentSelectFilter.getCurrentFilterId(i)
        val colorId = currentSelectFilter.getCurrentColorId(i)
        updateFontFilter(i, FontFilterData(filterId, colorId, currentSelectFilter.getCurrentARGBColor(i)))
    }

    private fun setColorModificationTarget(colorModificationTarget: ColorModificationTarget, targetTitleResId: Array<Int>) {
        this.colorModificationTarget = colorModificationTarget
        when (colorModificationTarget) {
            ColorModificationTarget.BOTH_PARTS -> {
                // BOTH_PARTS edits two targets only when there are two title resources; with one
                // title only target 0 exists.
                targetIndexList = if (targetTitleResId.size == 2) mutableListOf(0, 1) else mutableListOf(0)
                defaultTargetIndex = 0
            }
            ColorModificationTarget.PRIMARY_PART -> {
                targetIndexList = mutableListOf(0)
                defaultTargetIndex = 0
            }
            ColorModificationTarget.SECONDARY_PART -> {
                targetIndexList = mutableListOf(1)
                defaultTargetIndex = 1
            }
            else -> {}
        }
    }

    private fun switchToTargetIndex(i: Int) {
        // In single-part modes the target is forced to that part, whatever index is passed in.
        when (colorModificationTarget) {
            ColorModificationTarget.BOTH_PARTS -> {
                if (currentSelectFilter.targetIndex != i) {
                    currentSelectFilter.targetIndex = i
                }
            }
            ColorModificationTarget.PRIMARY_PART -> {
                currentSelectFilter.targetIndex = 0
            }
            ColorModificationTarget.SECONDARY_PART -> {
                currentSelectFilter.targetIndex = 1
            }
            else -> {}
        }
    }

    private fun updateFontFilter(i: Int, fontFilterData: FontFilterData) {
        // Single-part modes send their data to their own slot whatever i is; for example,
        // SECONDARY_PART with i = 0 writes to slot 1.
        when (colorModificationTarget) {
            ColorModificationTarget.BOTH_PARTS -> {
                viewModel?.updateFontFilter(i, fontFilterData)
            }
            ColorModificationTarget.PRIMARY_PART -> {
                viewModel?.updateFontFilter(0, fontFilterData)
            }
            ColorModificationTarget.SECONDARY_PART -> {
                viewModel?.updateFontFilter(1, fontFilterData)
            }
            else -> {
            }
        }
    }

    fun setHslPagerHeight(hslPagerHeight: Int) {
        this.hslPagerHeight = hslPagerHeight
    }

    fun setCustomColorBottomSheet(customColorBottomSheet: AutoBottomSheet?) {
        Log.d(TAG, "setFontColorCustomBottomSheet: fontColorCustomBottomSheet=$customColorBottomSheet")
        this.customColorBottomSheet = customColorBottomSheet
    }

    private fun showCustomColorBottomSheet(i: Int) {
        Log.d(TAG, "showFontColorCustomBottomSheet: fontColorCustomBottomSheet=$customColorBottomSheet")
        // The custom panel for each target is built once and reused; building it requires
        // miuiClockViewSafeHolder to be non-null.
        customColorViewList[i]?.let {
        } ?: run {
            customColorViewList[i] = FontFilterCustomView(context, i, currentSelectFilter, miuiClockViewSafeHolder!!, hslPagerHeight)
        }
        // The handler is set again on every show; each custom-color change redraws the selected
        // swatch and sends the color to the view model.
        customColorViewList[i]?.setColorChangeHandler(object : FontColorChangeHandler {
            override fun onColorChange(i: Int) {
                colorAdapterList[i]?.notifyItemChanged(currentSelectFilter.getCurrentColorIndex(i))
                onSelectColorChange(i)
            }
        })
        customColorViewList[i]?.setDismissListener { customColorBottomSheet?.dismiss() }
        // setCurrentColor reloads the color from the clock just before the panel is shown; with no
        // bottom sheet nothing is displayed, although the panel is still built.
        customColorBottomSheet?.setContentView(customColorViewList[i]?.apply { setCurrentColor() })
        customColorBottomSheet?.show()
    }

    private fun updateAnotherTarget(i: Int) {
        val otherTarget = if (i == 0) 1 else 0
        // There is no secondary target to update when fewer than two filter groups exist.
        if (otherTarget == 1 && fontFilterData.filterGroups.size < 2) {
            Log.d(TAG, "no secondary target")
        } else {
            updateFontFilter(otherTarget, FontFilterData(currentSelectFilter.getCurrentFilterId(otherTarget), currentSelectFilter.getCurrentColorId(otherTarget), currentSelectFilter.getCurrentARGBColor(otherTarget)))
        }
    }

    // Changes the switch state without notifying the listener
    private fun setSplitSwitchQuiet(checked: Boolean) {
        splitSwitch?.setOnCheckedChangeListener(null)
        splitSwitch?.isChecked = checked
        splitSwitch?.setOnCheckedChangeListener(splitSwitchListener)
    }

    fun updateDifferentColor(status: Int) {
        // Status 1 checks the switch and 2 unchecks it, without firing splitSwitchListener; any
        // other status leaves it as it was.
        when (status) {
            1 -> {
                setSplitSwitchQuiet(true)
            }
            2 -> {
                setSplitSwitchQuiet(false)
            }
        }
    }

    fun reset() {
        // Restores the modified colors and redraws each target's color list, then closes any open
        // custom color sheet.
        for (i in targetIndexList) {
            currentSelectFilter.resetCurrentModifyColor(context)
            colorAdapterList[i]?.notifyDataSetChanged()
        }
        customColorBottomSheet?.dismiss()
    }

    fun resetAllColorData() {
        // Only the selection state is cleared; no list is redrawn.
        currentSelectFilter.resetAllModifyColor()
    }

    fun updateDoodle(status: Int) {
        // Status 0 marks the label and switch as selected and leaves the switch unchecked; 1
        // checks it; 2 clears both; other values change nothing, and the listener is not
        // reattached either.
        when (status) {
            0 -> {
                doodleLabel?.isSelected = true
                doodleSwitch?.isSelected = true
                setDoodleSwitchCheckedQuiet(false)
            }
            1 -> {
                doodleLabel?.isSelected = false
                doodleSwitch?.isSelected = false
                setDoodleSwitchCheckedQuiet(true)
            }
            2 -> {
                doodleLabel?.isSelected = false
                doodleSwitch?.isSelected = false
                setDoodleSwitchCheckedQuiet(false)
            }
        }
    }

    // Changes the switch state without notifying the listener
    private fun setDoodleSwitchCheckedQuiet(checked: Boolean) {
        doodleSwitch?.setOnCheckedChangeListener(null)
        doodleSwitch?.isChecked = checked
        doodleSwitch?.setOnCheckedChangeListener(doodleSwitchListener)
    }

    private fun dismissLightSeekBar(i: Int) {
        val linearLayout = colorLightSeekBarContainerList[i]
        // Returns when the container is not visible and no lightness animation is running.
        if (linearLayout?.visibility != View.VISIBLE && currentStatus.colorLightAnimStatus == 0) {
            return
        }
        // Any running animation is cancelled and the counter forced to 0, whatever the cancel
        // callbacks already subtracted.
        if (currentStatus.colorLightAnimStatus != 0) {
            Folme.use(this).state().cancel()
            Folme.use(this).visible().cancel()
            Folme.useAt(linearLayout).state().cancel()
            Folme.useAt(linearLayout).visible().cancel()
            currentStatus.colorLightAnimStatus = 0
        }
        val alphaStart = AnimState("dismiss_alpha_start").add(ViewProperty.ALPHA, 1.0f)
        val alphaEnd = AnimState("dismiss_alpha_end").add(ViewProperty.ALPHA, 0.0f)
        val heightStart = AnimState("dismiss_height_start").add(ViewProperty.HEIGHT, colorLightContainerHeight)
        val heightEnd = AnimState("dismiss_height_end").add(ViewProperty.HEIGHT, 0.0f)
        // Each config raises the counter when its animation begins and lowers it when it ends or
        // is cancelled; completion makes the container INVISIBLE so it keeps its layout slot.
        val alphaConfig = getAnimConfig(1.0f, 0.25f, object : TransitionListener() {
            override fun onBegin(toTag: Any?) {
                currentStatus.colorLightAnimStatus++
            }

            override fun onComplete(toTag: Any?) {
                currentStatus.colorLightAnimStatus--
                linearLayout?.visibility = View.INVISIBLE
            }

            override fun onCancel(toTag: Any?) {
                currentStatus.colorLightAnimStatus--
            }
        })
        val heightConfig = getAnimConfig(0.95f, 0.3f, object : TransitionListener() {
            override fun onBegin(toTag: Any?) {
                currentStatus.colorLightAnimStatus++
            }

            override fun onComplete(toTag: Any?) {
                currentStatus.colorLightAnimStatus--
                linearLayout?.visibility = View.INVISIBLE
            }

            override fun onCancel(toTag: Any?) {
                currentStatus.colorLightAnimStatus--
            }
        })
        // Fade out first, then collapse the height
        linearLayout?.let {
            // The fade runs from alpha 1 to 0, and 200 ms later the height collapses from the full
            // container height to 0.
            Folme.use(linearLayout).state().setTo(alphaStart).to(alphaEnd, alphaConfig)
            postDelayed({
                Folme.use(linearLayout).state().setTo(heightStart).to(heightEnd, heightConfig)
            }, 200L)
        }
    }

    private fun showLightSeekBar(i: Int) {
        val linearLayout = colorLightSeekBarContainerList[i]
        val colorLightContainerHeight = colorLightContainerHeight.toFloat()
        // Returns when the container already has a height and nothing is running; a null container
        // also returns here, since null is not equal to 0.
        if (linearLayout?.height != 0 && currentStatus.colorLightAnimStatus == 0) {
            return
        }
        if (currentStatus.colorLightAnimStatus > 0) {
            Folme.use(this).state().cancel()
            Folme.use(this).visible().cancel()
            linearLayout?.let {
                Folme.use(linearLayout).state().cancel()
                Folme.use(linearLayout).visible().cancel()
            }
            currentStatus.colorLightAnimStatus
        }
        val alphaStart = AnimState("show_alpha_start").add(ViewProperty.ALPHA, 0.0f)
        val alphaEnd = AnimState("show_alpha_end").add(ViewProperty.ALPHA, 1.0f)
        val heightStart = AnimState("show_height_start").add(ViewProperty.HEIGHT, 0.0f)
        val heightEnd = AnimState("show_height_end").add(ViewProperty.HEIGHT, colorLightContainerHeight)
        val heightConfig = getAnimConfig(1.0f, 0.15f, object : TransitionListener() {
            override fun onBegin(toTag: Any?) {
                currentStatus.colorLightAnimStatus++
                linearLayout?.visibility = View.VISIBLE
                // The container becomes visible at alpha 0 when the height animation begins, so it
                // grows empty before the delayed fade-in.
                linearLayout?.alpha = 0.0f
            }

            override fun onComplete(toTag: Any?) {
                currentStatus.colorLightAnimStatus--
            }

            override fun onCancel(toTag: Any?) {
                super.onCancel(toTag)
                currentStatus.colorLightAnimStatus--
            }
        })
        val alphaConfig = getAnimConfig(0.95f, 0.3f, object : TransitionListener() {
            override fun onBegin(toTag: Any?) {
                currentStatus.colorLightAnimStatus++
            }

            override fun onComplete(toTag: Any?) {
                currentStatus.colorLightAnimStatus--
            }

            override fun onCancel(toTag: Any?) {
                super.onCancel(toTag)
                currentStatus.colorLightAnimStatus--
            }
        })
        // Expand the height first, then fade in
        linearLayout?.let {
            // The height grows from 0 to the full height, and 200 ms later alpha goes from 0 to 1.
            Folme.use(linearLayout).state().setTo(heightStart).to(heightEnd, heightConfig)
            postDelayed({
                Folme.use(linearLayout).state().setTo(alphaStart).to(alphaEnd, alphaConfig)
            }, 200L)
        }
    }

    private fun updateColorLight(i: Int) {
        val seekBar = colorLightSeekBarList[i]
        val currentFilterColor = currentSelectFilter.getCurrentFilterColor(i)
        // The progress track uses the color's progressColor, with red when there is none.
        val progressDrawable = DefaultColorProgressDrawable(rootView.context, currentFilterColor?.progressColor ?: Color.RED)
        // Only a mutable color gets the track and the progress; for example, L 0.35 sets progress
        // 35, which then calls the lightness listener with fromUser false.
        if (currentFilterColor != null && currentFilterColor.mutable) {
            seekBar?.progressDrawable = progressDrawable
            seekBar?.setProgress((currentSelectFilter.getCurrentHslColor(i)[2] * 100.0f).toInt())
        }
        // The bar is shown for a mutable color and hidden for any other, including a missing one.
        colorLightUpdateListener.onMutableChanged(i, currentFilterColor != null && currentFilterColor.mutable)
    }

    fun updateFontFilterData(fontFilter: FontFilter, colorModificationTarget: ColorModificationTarget) {
        resetFontFilterData(fontFilter, colorModificationTarget)
        // After the data swap, BOTH_PARTS fades the second group in and PRIMARY_PART fades it out;
        // other targets leave it as it is.
        when (colorModificationTarget) {
            ColorModificationTarget.BOTH_PARTS -> showSecondColorGroup()
            ColorModificationTarget.PRIMARY_PART -> dismissSecondColorGroup()
            else -> {}
        }
    }

    private fun dismissSecondColorGroup() {
        colorItemGroupList[1]?.let { linearLayout ->
            if (linearLayout.visibility == View.VISIBLE) {
                // The second lightness bar is disabled before the fade, so it cannot be dragged
                // while the group fades out or stays INVISIBLE.
                colorLightSeekBarList[1]?.isEnabled = false
                Folme.useAt(linearLayout).state().setTo(AnimState("dismiss_start").add(ViewProperty.ALPHA, 1.0f)).to(AnimState("dismiss_end").add(ViewProperty.ALPHA, 0.0f), getAnimConfig(0.95f, 0.3f, object : TransitionListener() {
                    override fun onComplete(toTag: Any?) {
                        linearLayout.visibility = View.INVISIBLE
                    }
                }))
            }
        }
    }

    private fun showSecondColorGroup() {
        val linearLayout = colorItemGroupList[1]
        // Returns when the group is already visible; otherwise it re-enables the second lightness
        // bar and fades the group from 0 to 1.
        if (linearLayout?.visibility == View.VISIBLE) {
            return
        }
        colorLightSeekBarList[1]?.isEnabled = true
        linearLayout?.visibility = View.VISIBLE
        Folme.useAt(linearLayout).state().setTo(AnimState("show_start").add(ViewProperty.ALPHA, 0.0f)).to(AnimState("show_end").add(ViewProperty.ALPHA, 1.0f), getDefaultConfig())
    }

    private fun resetFontFilterData(fontFilterData: FontFilter, target: ColorModificationTarget) {
        // The old title count is read before the data is replaced, because it decides whether
        // target 1 was already set up.
        val size = this.fontFilterData.targetTitleResId.size
        this.fontFilterData = fontFilterData
        setColorModificationTarget(target, fontFilterData.targetTitleResId)
        initTargetTitles(fontFilterData)
        // When the new data has at most one title, or the old data already had two, target 1 only
        // copies the default target's color index and nothing is rebuilt.
        if (fontFilterData.targetTitleResId.size <= 1 || size >= 2) {
            currentSelectFilter.colorSelectInfo[1].currentColorIndex = currentSelectFilter.getCurrentColorIndex(defaultTargetIndex)
            return
        }
        // The new data adds a secondary target that was not set up before
        initSecondaryColorSelectionInfo(false)
        setSecondaryTargetTitleVisibility()
        initColorList(1)
        targetTitleList[0]?.setText(objectResId[0])
        targetTitleList[1]?.setText(objectResId[1])
    }

    private fun getPrimaryFontFilter(): FontFilterData {
        // Without a view model, a zeroed FontFilterData (0, 0, 0) is returned for each part.
        return viewModel?.getPrimaryFontFilter() ?: FontFilterData(0, 0, 0)
    }

    private fun getSecondaryFontFilter(): FontFilterData {
        return viewModel?.getSecondaryFontFilter() ?: FontFilterData(0, 0, 0)
    }

    companion object {
        private const val TAG = "FontFilterView"
    }
}
