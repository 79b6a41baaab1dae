/*
 * Builds a two-row colour editor popup: a selector row with its lightness seek bar on top, another
 * pair below, and an optional switch. The bean's reverse flag decides which row edits the primary
 * colour. With reverse false the top row is primary; with reverse true the rows swap. Every label,
 * starting colour, auto flag and reported role follows that same mapping. Picks from either row go
 * through onColorSelectedCallback to the EditCallback, and the row's seek bar drawable is
 * recoloured through setSeekbarProgressColor. Both adapters share one ColorSeekBarController,
 * which is attached to both seek bars.
 */
package com.miui.keyguard.editor.edit.color

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.base.BaseTemplateView
import com.miui.keyguard.editor.edit.base.EditCallback
import com.miui.keyguard.editor.edit.view.ColorSelectEntity
import com.miui.keyguard.editor.edit.view.ColorSelectorAdapter
import com.miui.keyguard.editor.edit.view.StyleSelectorView
import com.miui.keyguard.editor.edit.view.decoration.SingleLineEditorItemDecoration
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguard.editor.view.ColorSelectView
import com.miui.keyguard.editor.view.SwitchView
import miuix.androidbasewidget.widget.SeekBar

class DualColorEditor(templateView: BaseTemplateView, editCallback: EditCallback, colorEditorBean: ColorEditorBean) :
    ColorEditor(templateView, editCallback),
    CompoundButton.OnCheckedChangeListener {

    /**
     * Inflated without attaching to templateView; it is handed out only through popupContainer,
     * and every view field below is looked up inside it.
     */
    private val container: View = LayoutInflater.from(context)
        .inflate(R.layout.kg_layout_dual_color_editor, templateView, false)
    private val switchView: SwitchView =
        container.findViewById(R.id.switch_view)
    private val colorSelectorContainer: View =
        container.findViewById(R.id.dual_color_selector_container)
    private val topLightnessSeekbar: SeekBar =
        container.findViewById(R.id.top_color_editor_lightness_sb)
    private val bottomLightnessSeekbar: SeekBar =
        container.findViewById(R.id.bottom_color_editor_lightness_sb)
    private val topColorSelectorView: StyleSelectorView<ColorSelectEntity> =
        container.findViewById(R.id.top_color_select_view)
    private val bottomColorSelectorView: StyleSelectorView<ColorSelectEntity> =
        container.findViewById(R.id.bottom_color_select_view)
    /**
     * Assigned in init. The top adapter reports with isPrimary = !reverse and the bottom one with
     * isPrimary = reverse, so exactly one of them is the primary row.
     */
    private val topAdapter: ColorSelectorAdapter
    private val bottomAdapter: ColorSelectorAdapter
    private val editorBean: ColorEditorBean = colorEditorBean
    /**
     * One controller for both rows: it is attached to both seek bars and the high text contrast
     * container, and it is passed into both adapters.
     */
    private val seekBarController = ColorSeekBarController()

    init {
        // The top bar starts with the colour the top row edits: secondary when reversed, primary
        // otherwise. The bottom bar below takes the other colour.
        topLightnessSeekbar.progressDrawable = DefaultColorProgressDrawable(
            context, if (colorEditorBean.reverse) {
                colorEditorBean.selectedSecondaryColor
            } else {
                colorEditorBean.selectedPrimaryColor
            }
        )
        bottomLightnessSeekbar.progressDrawable = DefaultColorProgressDrawable(
            context, if (colorEditorBean.reverse) {
                colorEditorBean.selectedPrimaryColor
            } else {
                colorEditorBean.selectedSecondaryColor
            }
        )
        // The top and bottom bars are passed in that order, with the bean's secondaryColorEnable
        // given as secondarySeekBarEnable.
        seekBarController.attach(
            topLightnessSeekbar, bottomLightnessSeekbar,
            container.findViewById(R.id.high_text_contrast_container),
            secondarySeekBarEnable = colorEditorBean.secondaryColorEnable
        )
        topColorSelectorView.setLabel(
            if (colorEditorBean.reverse) {
                colorEditorBean.secondaryColorLabel
            } else {
                colorEditorBean.primaryColorLabel
            }
        )
        topColorSelectorView.addItemDecoration(
            SingleLineEditorItemDecoration(
                otherItemOffset = R.dimen.kg_dual_color_editor_item_offset
            )
        )
        bottomColorSelectorView.setLabel(
            if (colorEditorBean.reverse) {
                colorEditorBean.primaryColorLabel
            } else {
                colorEditorBean.secondaryColorLabel
            }
        )
        bottomColorSelectorView.addItemDecoration(
            SingleLineEditorItemDecoration(
                otherItemOffset = R.dimen.kg_dual_color_editor_item_offset
            )
        )

        // The top row's starting colour and auto flag follow the same reverse mapping as its
        // label. Its listener reports with isPrimary = !reverse, so reverse false gives isPrimary
        // true.
        topAdapter = ColorSelectorAdapter(
            context.getDualColorSelectEntity(),
            if (colorEditorBean.reverse) {
                colorEditorBean.selectedSecondaryColor
            } else {
                colorEditorBean.selectedPrimaryColor
            },
            if (colorEditorBean.reverse) {
                colorEditorBean.isAutoSecondaryColor
            } else {
                colorEditorBean.isAutoPrimaryColor
            },
            true,
            seekBarController,
            listener = object : OnColorSelectedListener {
                override fun onColorSelected(
                    colorSelectView: ColorSelectView,
                    progressColor: Int,
                    updateProgress: Boolean
                ) {
                    onColorSelectedCallback(
                        !editorBean.reverse,
                        colorSelectView.selectedColor(),
                        colorSelectView.isAutoPickColor,
                        colorSelectView.isHSLColor
                    )
                    // The edit is reported either way; the bar is recoloured only when the adapter
                    // asks for it.
                    if (updateProgress) {
                        setSeekbarProgressColor(
                            topLightnessSeekbar,
                            progressColor
                        )
                    }
                }

                // On the direct-colour path the pick is always reported as neither auto pick nor
                // HSL, and the bar is always recoloured.
                override fun onColorSelected(color: Int, progressColor: Int) {
                    onColorSelectedCallback(
                        !editorBean.reverse,
                        color,
                        false,
                        false
                    )
                    setSeekbarProgressColor(
                        topLightnessSeekbar,
                        progressColor
                    )
                }

                override fun onProgressColorChanged(progressColor: Int) {
                    setSeekbarProgressColor(
                        topLightnessSeekbar,
                        progressColor
                    )
                }
            }
        )
        topColorSelectorView.adapter = topAdapter
        // Scrolls the initially selected item into view if it is off screen.
        topColorSelectorView.scrollToIfInvisible(topAdapter.selectedIndex)

        // The bottom row mirrors the top one with isPrimary = reverse, and it also receives the
        // bean's disable-tip resource.
        bottomAdapter = ColorSelectorAdapter(
            context.getDualColorSelectEntity(),
            if (colorEditorBean.reverse) {
                colorEditorBean.selectedPrimaryColor
            } else {
                colorEditorBean.selectedSecondaryColor
            },
            if (colorEditorBean.reverse) {
                colorEditorBean.isAutoPrimaryColor
            } else {
                colorEditorBean.isAutoSecondaryColor
            },
            false,
            seekBarController,
            listener = object : OnColorSelectedListener {
                override fun onColorSelected(
                    colorSelectView: ColorSelectView,
                    progressColor: Int,
                    updateProgress: Boolean
                ) {
                    onColorSelectedCallback(
                        editorBean.reverse,
                        colorSelectView.selectedColor(),
                        colorSelectView.isAutoPickColor,
                        colorSelectView.isHSLColor
                    )
                    if (updateProgress) {
                        setSeekbarProgressColor(
                            bottomLightnessSeekbar,
                            progressColor
                        )
                    }
                }

                override fun onColorSelected(color: Int, progressColor: Int) {
                    onColorSelectedCallback(
                        editorBean.reverse,
                        color,
                        false,
                        false
                    )
                    setSeekbarProgressColor(
                        bottomLightnessSeekbar,
                        progressColor
                    )
                }

                override fun onProgressColorChanged(progressColor: Int) {
                    setSeekbarProgressColor(
                        bottomLightnessSeekbar,
                        progressColor
                    )
                }
            },
            disableTipRes = colorEditorBean.secondaryDisableTipRes
        )
        bottomColorSelectorView.adapter = bottomAdapter
        bottomColorSelectorView.scrollToIfInvisible(bottomAdapter.selectedIndex)
        // Without a switch label the switch is hidden and unclickable, so onCheckedChanged gets no
        // events from it.
        if (colorEditorBean.switchLabel == null) {
            switchView.visibility = View.INVISIBLE
            switchView.isClickable = false
        } else {
            switchView.setLabel(colorEditorBean.switchLabel)
            switchView.setOnPerformCheckedChangeListener(this)
            switchView.enable()
            switchView.isChecked = colorEditorBean.switchOpen
        }

        // The bottom row's initial enabled look follows secondaryColorEnable;
        // onHierarchyEnableChange updates it later.
        ViewUtil.setEnabledAlpha(bottomColorSelectorView, colorEditorBean.secondaryColorEnable)
        // When the popup is not anchored to a view, popupConfig gets a fixed gap taken from
        // kg_editor_margin_bottom instead.
        if (!anchorViewEnabled()) {
            popupConfig.fixedGap = context.resources
                .getDimensionPixelSize(R.dimen.kg_editor_margin_bottom)
        }
    }

    /**
     * Switches the bottom row and the controller's bar state together. On enabling, the bottom
     * row's currently selected item view, if there is one, is clicked again.
     */
    override fun onHierarchyEnableChange(enabled: Boolean) {
        seekBarController.setSeekbarEnable(false, enabled)
        ViewUtil.setEnabledAlpha(bottomColorSelectorView, enabled)
        if (enabled) {
            val selectedItemView = bottomAdapter.selectedItemView
            selectedItemView?.performClick()
        }
    }

    override fun switchView(): View? {
        return switchView
    }

    override fun selectorContainer(): View {
        return colorSelectorContainer
    }

    /**
     * Forwards every switch change as edit code 51 with the new checked state.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        editCallback.onEdited(51, isChecked)
    }

    override fun popupContainer(context: Context): View {
        return container
    }

    override fun anchorViewEnabled(): Boolean {
        return editorBean.anchorViewEnabled
    }

    /**
     * Routes an HSL result back to the row that edits that colour. For example, reverse true with
     * isPrimaryColor true picks bottomAdapter, so the bottom seek bar is recoloured with
     * bean.progressColor.
     */
    override fun onHslColorSelected(bean: ColorSelectBean) {
        val adapter = if (editorBean.reverse) {
            if (bean.isPrimaryColor) {
                bottomAdapter
            } else {
                topAdapter
            }
        } else {
            if (bean.isPrimaryColor) {
                topAdapter
            } else {
                bottomAdapter
            }
        }
        // The bar is chosen by comparing against the chosen adapter, so the adapter and the bar
        // always belong to the same row.
        val bar = if (adapter == topAdapter) {
            topLightnessSeekbar
        } else {
            bottomLightnessSeekbar
        }
        adapter.updateHslColor(bean.selectedColor, bean.progressColor)
        setSeekbarProgressColor(bar, bean.progressColor)
    }

    /**
     * Turns a row's pick into an edit. isPrimary comes from the row's listener, not from the view.
     */
    private fun onColorSelectedCallback(
        isPrimary: Boolean,
        color: Int,
        autoPick: Boolean,
        isHsl: Boolean
    ) {
        // For an HSL item the popup is dismissed and code 71 is sent with the view's colour and
        // role, without an auto flag.
        if (isHsl) {
            popupLayerView().dismiss()
            editCallback.onEdited(
                71, ColorSelectBean(color, isPrimary)
            )
        } else {
            // Auto pick ignores the view's colour and sends the stored colour for that role. For
            // example, isPrimary false with autoPick true sends colorData.secondaryColor under
            // code 50.
            val selectedColor = if (autoPick) {
                if (isPrimary) {
                    editorBean.colorData.primaryColor
                } else {
                    editorBean.colorData.secondaryColor
                }
            } else {
                color
            }
            editCallback.onEdited(
                50,
                ColorSelectBean(
                    selectedColor,
                    isPrimary,
                    autoPick
                )
            )
        }
    }

    /**
     * Both seek bars are set fully opaque after the base popup handling runs, each time the popup
     * opens.
     */
    override fun onPopup() {
        super.onPopup()
        topLightnessSeekbar.alpha = 1f
        bottomLightnessSeekbar.alpha = 1f
    }

    /**
     * Recolours only when the bar's drawable is a DefaultColorProgressDrawable; a null bar or any
     * other drawable makes this a no-op.
     */
    private fun setSeekbarProgressColor(bar: SeekBar?, color: Int) {
        bar?.progressDrawable.let {
            if (it is DefaultColorProgressDrawable) {
                it
            } else {
                null
            }
        }?.setProgressColor(color)
    }
}
