/*
 * Builds the single-row colour editor: one selector grid, one lightness seek bar and a seek bar
 * controller with no second bar. The editor is its own OnColorSelectedListener, so each pick from
 * the adapter lands in the two onColorSelected overloads. Those overloads always report the colour
 * to the EditCallback as the primary colour and recolour the seek bar drawable. HSL results that
 * come back through onHslColorSelected are pushed into the adapter and the bar.
 * getSingleColorSelectEntity supplies the fixed item list.
 */
package com.miui.keyguard.editor.edit.color

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.base.BaseTemplateView
import com.miui.keyguard.editor.edit.base.EditCallback
import com.miui.keyguard.editor.edit.view.ColorSelectEntity
import com.miui.keyguard.editor.edit.view.ColorSelectorAdapter
import com.miui.keyguard.editor.edit.view.StyleSelectorView
import com.miui.keyguard.editor.view.ColorSelectView
import miuix.androidbasewidget.widget.SeekBar
import com.miui.keyguard.editor.view.ColorSelectView.ColorSource

class SingleColorEditor(
    colorEditorBean: ColorEditorBean,
    templateView: BaseTemplateView,
    editCallback: EditCallback
) : ColorEditor(templateView, editCallback), OnColorSelectedListener {

    private val root: View = LayoutInflater.from(context)
        .inflate(R.layout.kg_layout_single_color_editor, templateView, false)
    private val singleColorSelectView: StyleSelectorView<ColorSelectEntity> =
        root.findViewById(R.id.single_color_selector_view)
    private val lightnessSeekbar: SeekBar =
        root.findViewById(R.id.color_editor_lightness_sb)
    private val adapter: ColorSelectorAdapter
    private val editorBean: ColorEditorBean = colorEditorBean

    init {
        // The bar starts with the bean's selected primary colour, the same colour the adapter
        // starts with.
        lightnessSeekbar.progressDrawable =
            DefaultColorProgressDrawable(context, colorEditorBean.selectedPrimaryColor)
        val resources = root.resources
        // Item spacing and outer padding come from dimension resources, read as pixel sizes.
        singleColorSelectView.addItemDecoration(
            ColorItemDecoration(
                resources.getDimensionPixelSize(R.dimen.kg_single_color_editor_style_item_horizontal_space),
                resources.getDimensionPixelSize(R.dimen.kg_single_color_editor_style_item_vertical_space),
                resources.getDimensionPixelSize(R.dimen.kg_single_color_editor_padding)
            )
        )
        adapter = ColorSelectorAdapter(
            getSingleColorSelectEntity(context),
            colorEditorBean.selectedPrimaryColor,
            colorEditorBean.isAutoPrimaryColor,
            true,
            ColorSeekBarController().apply {
                attach(
                    lightnessSeekbar, null, root.findViewById(R.id.high_text_contrast_container)
                )
            },
            onColorSelectedListener = this@SingleColorEditor
        )
        singleColorSelectView.adapter = adapter
    }

    override fun onColorSelected(
        colorSelectView: ColorSelectView,
        progressColor: Int,
        updateProgress: Boolean
    ) {
        // For an HSL item the editor dismisses the popup and sends code 71 with the view's colour
        // as primary; no code 70 edit is sent.
        if (colorSelectView.isHSLColor) {
            popupLayerView().dismiss()
            editCallback.onEdited(
                71,
                ColorSelectBean(colorSelectView.selectedColor(), true)
            )
        } else {
            val isAutoPickColor = colorSelectView.isAutoPickColor
            // Auto pick replaces the view's colour with editorBean.colorData.primaryColor, and the
            // auto flag is sent with it under code 70.
            val selectedColor = if (isAutoPickColor) {
                editorBean.colorData.primaryColor
            } else colorSelectView.selectedColor()
            editCallback.onEdited(
                70,
                ColorSelectBean(selectedColor, true, isAutoPickColor)
            )
        }
        // Runs after either branch, and only when the adapter requests a progress update.
        if (updateProgress) {
            setSeekbarProgressColor(progressColor)
        }
    }

    /**
     * Plain-colour path: sends code 70, never flagged as auto, and the bar is always recoloured.
     */
    override fun onColorSelected(color: Int, progressColor: Int) {
        editCallback.onEdited(
            70,
            ColorSelectBean(color, true)
        )
        setSeekbarProgressColor(progressColor)
    }

    override fun onProgressColorChanged(progressColor: Int) {
        setSeekbarProgressColor(progressColor)
    }

    override fun selectorContainer(): View {
        return root
    }

    override fun popupContainer(context: Context): View {
        return root
    }

    /**
     * The adapter updates its HSL item first, then the bar takes the progress colour.
     */
    override fun onHslColorSelected(bean: ColorSelectBean) {
        adapter.updateHslColor(bean.selectedColor, bean.progressColor)
        setSeekbarProgressColor(bean.progressColor)
    }

    /**
     * The bar is made opaque before the base popup handling runs, the opposite order from the dual
     * editor.
     */
    override fun onPopup() {
        lightnessSeekbar.alpha = 1f
        super.onPopup()
    }

    /**
     * No-op unless the bar's drawable is a DefaultColorProgressDrawable.
     */
    private fun setSeekbarProgressColor(color: Int) {
        lightnessSeekbar.progressDrawable.let {
            if (it is DefaultColorProgressDrawable) it else null
        }?.setProgressColor(color)
    }
}

/**
 * Returns fourteen items: auto pick first, the HSL picker last, and twelve palette entries in
 * between. The palette alternates indices 6 to 11 with 0 to 5 (6, 0, 7, 1 … 11, 5). Each colour is
 * paired with the progress colour at the same index, so both resource arrays need at least twelve
 * entries or indexing throws. Among the palette items, only the entry for colors[0] is built with
 * mutable = false.
 */
internal fun getSingleColorSelectEntity(context: Context): List<ColorSelectEntity> {
    val colors = context.resources.getIntArray(R.array.kg_color_editor_default_colors)
    val progressColors = context.resources.getIntArray(R.array.kg_color_editor_default_progress_colors)
    return listOf(
        ColorSelectEntity(ColorSource.AUTO_PICK, mutable = false, drawable = R.drawable.kg_ic_auto_pick_color),
        ColorSelectEntity(color = colors[6], progressColor = progressColors[6]),
        ColorSelectEntity(mutable = false, color = colors[0], progressColor = progressColors[0]),
        ColorSelectEntity(color = colors[7], progressColor = progressColors[7]),
        ColorSelectEntity(color = colors[1], progressColor = progressColors[1]),
        ColorSelectEntity(color = colors[8], progressColor = progressColors[8]),
        ColorSelectEntity(color = colors[2], progressColor = progressColors[2]),
        ColorSelectEntity(color = colors[9], progressColor = progressColors[9]),
        ColorSelectEntity(color = colors[3], progressColor = progressColors[3]),
        ColorSelectEntity(color = colors[10], progressColor = progressColors[10]),
        ColorSelectEntity(color = colors[4], progressColor = progressColors[4]),
        ColorSelectEntity(color = colors[11], progressColor = progressColors[11]),
        ColorSelectEntity(color = colors[5], progressColor = progressColors[5]),
        ColorSelectEntity(source = ColorSource.HSL, drawable = R.drawable.kg_ic_color_picker)
    )
}
