/*
 * Shows a row of color swatches and listens to a seekbar obtained from ColorSeekBarController. The
 * constructor picks the initially selected entry, asks the controller for a seekbar and reports
 * that entry's progress color. Tapping a swatch, when the controller allows it, stores the entry
 * as selectEntity and forwards it to the listener and controller. Dragging the seekbar then
 * rewrites the lightness of that entry, rebinds its item and reports the new color. The HSL
 * entry's view and entity are remembered on bind, so updateHslColor and drags can repaint its
 * solid fill.
 */
package com.miui.keyguard.editor.edit.view

import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.core.graphics.ColorUtils
import com.miui.keyguard.editor.edit.color.ColorSeekBarController
import com.miui.keyguard.editor.edit.color.OnColorSelectedListener
import com.miui.keyguard.editor.utils.ToastUtil
import com.miui.keyguard.editor.view.ColorSelectView
import com.miui.keyguard.editor.view.ColorSelectView.ColorSource

internal class ColorSelectorAdapter(
    colors: List<ColorSelectEntity>,
    selectedColor: Int,
    private val selectedAutoPickColor: Boolean,
    private val topColor: Boolean,
    private val controller: ColorSeekBarController,
    private val listener: OnColorSelectedListener? = null,
    @StringRes private val disableTipRes: Int? = null
) : StyleSelectorAdapter<ColorSelectEntity>(colors), OnSeekBarChangeListener {

    private val seekbar: miuix.androidbasewidget.widget.SeekBar?
    private var selectEntity: ColorSelectEntity? = null
    private var hslView: ColorSelectView? = null
    private var hslSolidColor: Int? = null
    private var hslEntity: ColorSelectEntity? = null

    init {
        selectedIndex = initSelectIndex(selectedColor)

        selectEntity = data.getOrNull(selectedIndex)
        // With no selection, false is passed as the mutable flag. A null seekbar means no progress
        // events ever arrive.
        seekbar = controller.initSeekbar(
            topColor,
            selectEntity?.mutable ?: false,
            selectedColor
        )
        selectEntity?.takeIf { listener != null }?.let { entity ->
            listener?.onProgressColorChanged(entity.progressColor)
        }
        // Registered only after selectEntity is set, so the first drag already has an entry to
        // edit.
        seekbar?.setOnSeekBarChangeListener(this)
    }

    /**
     * Returns the first index that is either an AUTO_PICK entry (only when selectedAutoPickColor
     * is set) or a MANUAL_SET entry with exactly the given color. HSL and DEFAULT entries never
     * match, and -1 leaves nothing selected.
     */
    private fun initSelectIndex(@ColorInt selectedColorValue: Int): Int {
        for ((index, item) in data.withIndex()) {
            if ((selectedAutoPickColor && item.source == ColorSource.AUTO_PICK)
                || (item.source == ColorSource.MANUAL_SET && item.color == selectedColorValue)
            ) {
                return index
            }
        }
        return -1
    }

    override fun onBindViewHolder(viewHolder: ItemViewHolder, position: Int) {
        onBind(viewHolder.itemView, position)
        viewHolder.itemView.setOnClickListener { view ->
            if (controller.seekbarEnable(topColor)) {
                onItemSelect(view, position)
            } else {
                disableTipRes?.let {
                    ToastUtil.showText(viewHolder.itemView.context, it)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val selectorView = ColorSelectView(parent.context)
        return ItemViewHolder(selectorView)
    }

    override fun onBind(view: View?, position: Int) {
        super.onBind(view, position)
        val selectorView = view as? ColorSelectView ?: return
        val entity = data[position]
        when (entity.source) {
            ColorSource.MANUAL_SET -> selectorView.setColor(entity.color)
            ColorSource.AUTO_PICK -> selectorView.setColorSource(entity.drawable, entity.source)
            ColorSource.HSL -> {
                hslView = selectorView
                hslEntity = data.getOrNull(position)
                // No animation, so a rebind shows the stored solid color immediately.
                updateHslViewSolidColor(animate = false)
                selectorView.setColorSource(entity.drawable, entity.source)
            }
            // DEFAULT entries keep the view as inflated.
            ColorSource.DEFAULT -> Unit
        }
    }

    override fun itemLayoutId(): Int = 0

    override fun getItemCount(): Int = data.size

    override fun onItemSelect(view: View?, position: Int) {
        super.onItemSelect(view, position)
        val selectorView = view as? ColorSelectView ?: return
        val entity = data[position]
        listener?.onColorSelected(selectorView, entity.progressColor, entity.mutable)
        selectEntity = entity
        controller.onColorSelect(topColor, entity)
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Ignores progress changes not made by the user, such as values set in code.
        if (seekBar == null || !fromUser) return
        val entity = selectEntity ?: return
        if (entity.mutable) {
            // The seekbar drives the lightness component of the selected color
            val hslArray = entity.hsl
            // Example: progress 30 of max 100 gives lightness 0.3, while hue and saturation stay
            // as stored in hsl.
            hslArray[2] = seekBar.progress.toFloat() / seekBar.max
            entity.color = ColorUtils.HSLToColor(hslArray)

            // indexOf uses value equality, which already sees the new color. The range check skips
            // the rebind when no entry matches.
            data.indexOf(entity).takeIf { it in 0..<data.size }?.let { notifyItemChanged(it) }
            listener?.onColorSelected(entity.color, entity.progressColor)
            // For the HSL entry, the new color becomes hslSolidColor, so its swatch fill follows
            // the drag.
            if (entity.isHslColor()) {
                hslSolidColor = entity.color
                updateHslViewSolidColor()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit

    override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit

    fun updateHslColor(@ColorInt color: Int?, @ColorInt progressColor: Int) {
        // Runs even for a null color, in which case the swatch is repainted with the last stored
        // solid color.
        updateHslViewSolidColor(color)
        if (color == null) return
        hslEntity?.let {
            it.updateHslArray(color)
            it.color = color
            it.progressColor = progressColor
            // Hands the updated entity to the controller, as a tap does.
            controller.onColorSelect(topColor, it)
        }
    }

    /**
     * A non-null argument replaces the stored color, while null keeps it. Any stored color is also
     * written into hslEntity.color before the HSL view is updated, possibly with null.
     */
    private fun updateHslViewSolidColor(
        @ColorInt hslSolidColor: Int? = null,
        animate: Boolean = true
    ) {
        if (hslSolidColor != null) {
            this.hslSolidColor = hslSolidColor
        }
        this.hslSolidColor?.let {
            hslEntity?.apply {
                color = it
            }
        }
        hslView?.setHslSolidColor(this.hslSolidColor, animate)
    }
}
