/*
 * Runs a popup editor where three seekbars set a color's hue, saturation and lightness, starting
 * from the incoming selector color. The constructor inflates the layout, sets gradient progress
 * drawables, seeds the bars from the color's HSL values, and only then registers itself as
 * listener. Each progress change updates a cached value, refreshes the track gradients when hue or
 * saturation moves, and reports the rebuilt color through editCallback. The back button and back
 * key both set clickBack, so onDismiss can send a separate event to the template view.
 */
package com.miui.keyguard.editor.edit.color

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.ColorValueInfo
import com.miui.keyguard.editor.edit.base.AbstractPopupEditor
import com.miui.keyguard.editor.edit.base.BaseTemplateView
import com.miui.keyguard.editor.edit.base.EditCallback
import com.miui.keyguard.editor.utils.ViewUtil

private const val TAG = "Keyguard-Editor:ColorValueEditor"

class ColorValueEditor(
    templateView: BaseTemplateView,
    editCallback: EditCallback,
    private val isPrimaryColor: Boolean,
    selectorColor: Int,
    colorValueInfo: ColorValueInfo?,
    private val anchorViewEnabled: Boolean
) : AbstractPopupEditor(templateView, editCallback),
    SeekBar.OnSeekBarChangeListener {

    private val root: View

    private val hueSeekbar: miuix.androidbasewidget.widget.SeekBar

    private val saturationSeekBar: miuix.androidbasewidget.widget.SeekBar

    private val lightnessSeekBar: miuix.androidbasewidget.widget.SeekBar

    /**
     * Set by the back button and by onBackPressed, then read and cleared in onDismiss to tell a
     * back exit from other dismissals.
     */
    private var clickBack = false

    private var lightnessStartColor = 0

    private var lightnessEndColor = 0

    private val btnBack: View

    /**
     * Middle stop of the lightness track: the current hue at the current saturation and full HSV
     * value.
     */
    private var lightnessProgressColor = 0

    private var solidColor = 0

    /**
     * Hue is used as degrees; saturation and lightness are raw progress values that onColorChanged
     * divides by their bar maxima.
     */
    private var hueValue = 0

    private var saturationValue = 0

    private var brightnessValue = 0

    init {
        val res = context.resources
        lightnessStartColor = ContextCompat.getColor(context, R.color.kg_color_value_lightness_start_color)
        lightnessEndColor = ContextCompat.getColor(context, R.color.kg_color_value_lightness_end_color)
        root = LayoutInflater.from(context).inflate(
            R.layout.kg_layout_color_value_editor,
            templateView, false
        )
        hueSeekbar = root.findViewById(R.id.color_value_editor_hue_sb)
        saturationSeekBar = root.findViewById(R.id.color_value_editor_saturation_sb)
        lightnessSeekBar = root.findViewById(R.id.color_value_editor_lightness_sb)
        btnBack = root.findViewById(R.id.btn_back)
        // Marks the exit as a back press before clicking the popup layer, so onDismiss sees the
        // flag if that click closes the popup.
        btnBack.setOnClickListener {
            clickBack = true
            popupLayerView().performClick()
        }

        val hueGradientColors = res.getIntArray(R.array.kg_hue_gradient_colors)
        hueSeekbar.progressDrawable =
            object : ColorProgressDrawable(context, hueGradientColors) {
            }

        // The starting lightness track passes through the selector color; updateDrawable later
        // replaces this middle stop.
        val lightnessGradient = intArrayOf(lightnessStartColor, selectorColor, lightnessEndColor)

        lightnessSeekBar.progressDrawable =
            object : ColorProgressDrawable(context, lightnessGradient) {
            }
        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(selectorColor, hsl)
        val hslString = hsl.contentToString()
        Log.i(
            TAG,
            "selectorColor=$selectorColor, hsv=$hslString"
        )

        // colorToHSL gives hue in degrees and saturation and lightness in 0..1, so hue becomes the
        // progress directly and the other two are scaled to their bar maxima; 0xFF00FF00 with
        // maxima 100 gives 120, 100 and 50.
        val hsvH = hsl[0].toInt()
        val hsvS = (hsl[1] * saturationSeekBar.max).toInt()
        val hsvV = (hsl[2] * lightnessSeekBar.max).toInt()

        // A zero result falls back to the stored ColorValueInfo values: grays give hue and
        // saturation 0, and pure red gives hue 0. Lightness falls back under the same
        // zero-saturation test, not on zero lightness.
        hueSeekbar.progress = if (hsvH == 0 && colorValueInfo != null) {
            colorValueInfo.hueValue
        } else {
            hsvH
        }
        saturationSeekBar.progress = if (hsvS == 0 && colorValueInfo != null) {
            colorValueInfo.saturationValue
        } else {
            hsvS
        }
        lightnessSeekBar.progress = if (hsvS == 0 && colorValueInfo != null) {
            colorValueInfo.lightnessValue
        } else {
            hsvV
        }

        // Read back here because no listener is attached yet, so the assignments above did not
        // reach onProgressChanged.
        hueValue = hueSeekbar.progress
        saturationValue = saturationSeekBar.progress
        brightnessValue = lightnessSeekBar.progress

        // Listeners are added only after seeding, so setup sends no color edit to editCallback.
        hueSeekbar.setOnSeekBarChangeListener(this)
        saturationSeekBar.setOnSeekBarChangeListener(this)
        lightnessSeekBar.setOnSeekBarChangeListener(this)

        updateDrawable()

        // Without an anchor view, the popup config gets a fixed gap equal to the bottom margin
        // dimension.
        if (!anchorViewEnabled()) {
            popupConfig.fixedGap = res.getDimensionPixelSize(R.dimen.kg_editor_margin_bottom)
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Hue and saturation refresh the gradients, while lightness only updates its cached value;
        // every change, from the user or from code, then reports a new color.
        if (seekBar == hueSeekbar) {
            hueValue = progress
            updateDrawable()
        } else if (seekBar == saturationSeekBar) {
            saturationValue = progress
            updateDrawable()
        } else if (seekBar == lightnessSeekBar) {
            brightnessValue = progress
        }
        onColorChanged()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onBackPressed() {
        super.onBackPressed()
        clickBack = true
        popupLayerView().dismiss()
    }

    override fun onDismiss() {
        super.onDismiss()
        val editView = templateView
        // The back event goes out only if the template view itself is an EditCallback; clearing
        // clickBack keeps a later dismissal from counting as a back exit.
        if (clickBack && editView is EditCallback) {
            clickBack = false
            editView.onEdited(170, null)
        }
    }

    private fun updateDrawable() {
        // solidColor is the hue at full saturation and value and ends the saturation track; hue
        // 120 gives 0xFF00FF00.
        solidColor = Color.HSVToColor(floatArrayOf(hueValue.toFloat(), 1.0f, 1.0f))
        lightnessProgressColor =
            Color.HSVToColor(floatArrayOf(hueValue.toFloat(), getSaturation(), 1.0f))
        (saturationSeekBar.progressDrawable as? GradientDrawable)?.run {
            colors = intArrayOf(
                ViewUtil.getColor(
                    saturationSeekBar,
                    R.color.kg_color_value_saturation_start_color
                ), solidColor
            )
        }
        (lightnessSeekBar.progressDrawable as? GradientDrawable)?.run {
            colors =
                intArrayOf(lightnessStartColor, lightnessProgressColor, lightnessEndColor)
        }
    }

    private fun onColorChanged() {
        // Builds the color in HSL from the cached values: hue 120, saturation 50 and lightness 50
        // with both maxima 100 give HSL (120, 0.5, 0.5), which is 0xFF40BF40.
        val color = ColorUtils.HSLToColor(
            floatArrayOf(
                hueValue.toFloat(), saturationValue.toFloat() / saturationSeekBar.max,
                brightnessValue.toFloat() / lightnessSeekBar.max
            )
        )
        // The mask drops the alpha byte, so the hex text has six digits.
        val hex = String.format("#%06X", 0xFFFFFF and color)
        Log.i(
            TAG,
            "onColorChanged: #$hex"
        )

        // Each change is reported with event code 80 and a ColorSelectBean that carries the color
        // and which selector it belongs to.
        editCallback.onEdited(
            80, ColorSelectBean(
                color,
                isPrimaryColor,
                false
            )
        )
    }

    private fun getSaturation(): Float {
        // Reads the bar's progress rather than saturationValue; both hold the same number once
        // onProgressChanged has stored it.
        return saturationSeekBar.progress.toFloat() / saturationSeekBar.max
    }

    /**
     * Both container hooks return the same inflated root.
     */
    override fun selectorContainer(): View {
        return root
    }

    override fun popupContainer(context: Context): View {
        return root
    }

    override fun anchorViewEnabled(): Boolean {
        return anchorViewEnabled
    }

    override fun handleOnBackPressed(): Boolean {
        return true
    }
}
