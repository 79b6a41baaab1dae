/*
 * Builds the font picker popup: a horizontal selector of font-style icons and, in plus mode, a
 * weight slider. Picking an item reports that position's style code through
 * editCallback.onEdited(20, ...). In plus mode it also moves the slider to that style's default
 * weight. Slider changes report a weight through onEdited(112, ...). The lists in the companion
 * are parallel, so one adapter position indexes the drawable, style code, name and default weight.
 * The init block must attach the adapter, select and set the weight before initListener runs.
 */
package com.miui.keyguard.editor.edit.base

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.style.FontStyleEditCallback
import com.miui.keyguard.editor.edit.view.DrawableSelectorAdapter
import com.miui.keyguard.editor.edit.view.StyleSelectorHorizontalView
import com.miui.keyguard.editor.view.FilterIconLayout
import miuix.androidbasewidget.widget.SeekBar

class FontEditor(
    templateView: FrameLayout,
    fontStyle: Int,
    editCallback: EditCallback,
    isPlus: Boolean,
    defaultWeight: Int,
    callback: FontStyleEditCallback?
) : AbstractPopupEditor(templateView, editCallback, callback) {

    val container: View = LayoutInflater.from(context).inflate(
        R.layout.kg_layout_font_editor, templateView, false
    )

    private val selectorContainer: View
    private val selectorView: StyleSelectorHorizontalView<Int>
    private val seekBar: SeekBar
    private val seekBarContainer: View
    /**
     * Weights span 200 to 630 as progress goes from 0 to 100; getFontWeight and
     * setFontDefaultWeight both depend on this.
     */
    private val weightRange = 430
    private val adapter: DrawableSelectorAdapter

    /**
     * A style code missing from the list falls back to index 0, so an unknown fontStyle selects
     * the first item.
     */
    private fun findIndex(list: List<Int>, value: Int): Int {
        return list.indexOf(value).takeIf { it != -1 } ?: 0
    }

    init {
        selectorContainer = container.findViewById(R.id.container)
        selectorView = container.findViewById(R.id.selector)
        seekBar = container.findViewById(R.id.font_size_seekbar)
        seekBarContainer = container.findViewById(R.id.font_weight_slider)
        // The plus list has 5 icons and the normal list has 6; the style and name lists read in
        // onItemSelect and onBind must match the chosen list position for position.
        val list = if (isPlus) PLUS_MAX_FONT_STYLE_DRAWABLES else FONT_STYLE_DRAWABLES
        adapter = object : DrawableSelectorAdapter(list) {
            override fun itemLayoutId(): Int {
                return R.layout.kg_layout_drawable_selector_item_no_padding
            }

            override fun onItemSelect(view: View?, position: Int) {
                super.onItemSelect(view, position)
                editCallback.onEdited(
                    20,
                    if (isPlus) PLUS_MAX_FONT_STYLES[position] else FONT_STYLES[position]
                )
                if (isPlus) {
                    // Once the listener is attached, a progress change made here fires
                    // onProgressChanged, so a weight edit follows the style edit.
                    setFontDefaultWeight(FONT_WEIGHT_DEFAULT_LIST[position])
                }
            }

            override fun onBind(view: View?, position: Int) {
                super.onBind(view, position)
                val iconView = view?.findViewById<ImageView>(R.id.drawable_selector_item_icon)
                iconView?.contentDescription = context.getString(
                    if (isPlus) PLUS_MAX_FONT_STYLE_NAMES[position] else FONT_STYLE_NAMES[position]
                )
                view?.let {
                    (it as? FilterIconLayout)?.apply {
                        setRadius(it.context.resources
                            .getDimensionPixelSize(R.dimen.kg_classic_clock_font_select_radius).toFloat())
                    }
                }
            }
        }
        selectorView.setAdapter(this.adapter)
        val initFont =
            if (isPlus) findIndex(PLUS_MAX_FONT_STYLES, fontStyle)
            else findIndex(FONT_STYLES, fontStyle)
        select(initFont)
        // A defaultWeight of 0 means the style's own default. For example, initFont 2 gives 520,
        // which sets progress to 74.
        if (isPlus && initFont < FONT_WEIGHT_DEFAULT_LIST.size) {
            setFontDefaultWeight(
                if (defaultWeight == 0) FONT_WEIGHT_DEFAULT_LIST[initFont]
                else defaultWeight
            )
        }
        selectorView.scrollToPositionWithOffset(
            adapter.selectedIndex,
            context.resources.getDimensionPixelOffset(getItemTopAndBottomOffsetResId())
        )
        // The slider is only shown in plus mode; in normal mode the weight list is never used.
        seekBarContainer.visibility = if (isPlus) View.VISIBLE else View.GONE
        // The listener is attached last, so the weight set during init does not emit an edit.
        initListener()
    }

    private fun initListener() {
        seekBar.setOnSeekBarChangeListener(object : android.widget.SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: android.widget.SeekBar?, progress: Int, fromUser: Boolean) {
                // fromUser is ignored, so programmatic progress changes are reported too.
                editCallback.onEdited(112, getFontWeight(progress))
            }

            override fun onStartTrackingTouch(seekBar: android.widget.SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: android.widget.SeekBar?) {
            }
        })
    }

    /**
     * Uses integer division, for example progress 50 gives 50*430/100 = 215, plus 200, which is
     * 415.
     */
    fun getFontWeight(progress: Int): Int {
        return ((progress * weightRange) / 100) + 200
    }

    fun setFontDefaultWeight(weight: Int) {
        seekBar.setMiddleEnabled(true)
        // This is the inverse of getFontWeight with truncation. For example, 420 gives 22000/430 =
        // 51, and 51 maps back to 419, so a round trip can lose a unit. A weight under 200 gives a
        // negative progress.
        val progress = (((weight - 200) * 100) / weightRange)
        seekBar.progress = progress
    }

    /**
     * Only the newly selected item is rebound here.
     */
    fun select(index: Int) {
        adapter.selectedIndex = index
        adapter.notifyItemChanged(index)
    }

    private fun getItemTopAndBottomOffsetResId(): Int {
        return R.dimen.kg_classic_text_editor_top_and_bottom_offset
    }

    override fun onTemplateRemoved() {
        super.onTemplateRemoved()
        // Detaching the adapter releases the item views when the template goes away.
        selectorView.setAdapter(null)
    }

    companion object {

        // plus 字体样式的默认字重
        val FONT_WEIGHT_DEFAULT_LIST = listOf(420, 420, 520, 330, 420)

        /**
         * Each position lines up with FONT_STYLE_DRAWABLES and FONT_STYLE_NAMES, and the same
         * holds for the plus lists and FONT_WEIGHT_DEFAULT_LIST, which all have 5 entries.
         */
        val FONT_STYLES = listOf(21, 22, 23, 24, 25, 26)
        val PLUS_MAX_FONT_STYLES = listOf(
            21, 22, 23, 24, 25
        )

        private val FONT_STYLE_DRAWABLES = listOf(
            R.drawable.kg_font_mi_sans_400,
            R.drawable.kg_font_mi_sans_200,
            R.drawable.kg_font_mi_sans_600,
            R.drawable.kg_font_mi_sans_round_lock,
            R.drawable.kg_font_mi_camera,
            R.drawable.kg_font_bodoni_moda
        )
        private val PLUS_MAX_FONT_STYLE_DRAWABLES = listOf(
            R.drawable.kg_font_mi_sans_a,
            R.drawable.kg_font_mi_sans_b,
            R.drawable.kg_font_mi_sans_c,
            R.drawable.kg_font_mi_sans_d,
            R.drawable.kg_font_mi_sans_e
        )

        internal val FONT_STYLE_NAMES = listOf(
            R.string.kg_classic_font_type_misans_bold,
            R.string.kg_classic_font_type_misans_slim,
            R.string.kg_classic_font_type_misans_extra_bold,
            R.string.kg_classic_font_type_misans_round,
            R.string.kg_classic_font_type_misans_square,
            R.string.kg_classic_font_type_misans_serif
        )
        internal val PLUS_MAX_FONT_STYLE_NAMES = listOf(
            R.string.kg_classic_font_type_misans_bold,
            R.string.kg_classic_font_type_misans_round,
            R.string.kg_classic_font_type_misans_serif,
            R.string.kg_classic_font_type_misans_square,
            R.string.kg_classic_font_type_misans_round
        )
        
    }
}
