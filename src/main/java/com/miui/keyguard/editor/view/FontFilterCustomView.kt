/*
 * Bottom-sheet panel for picking a custom font color for one target with hue, saturation and
 * lightness seek bars. setCurrentColor loads the target's FilterColor from the live clock, doodle
 * or signature info, converts it to HSL and moves the three bars to match. Each user drag then
 * writes into the HSL array from currentSelectFilter and rebuilds the FilterColor's ARGB value
 * from it. The drag also recolors the track gradients that depend on it and reports through
 * FontColorChangeHandler. Progress set by code is ignored, so positioning the bars never reports a
 * change.
 */
package com.miui.keyguard.editor.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import com.miui.clock.MiuiClockView
import com.miui.clock.module.ClockStyleInfo
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.DoodleInfo
import com.miui.keyguard.editor.data.preset.FilterColor
import com.miui.keyguard.editor.data.preset.FontFilterSelectInfo
import com.miui.keyguard.editor.edit.color.ColorProgressDrawable
import com.miui.keyguard.editor.edit.color.DefaultColorProgressDrawable
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.lockscreeninfo.model.SignatureInfo

/**
 * targetIndex picks which FilterColor and HSL array this panel reads; a pagerHeight of 0 keeps the
 * height given by the layout.
 */
class FontFilterCustomView(
    context: Context,
    targetIndex: Int,
    currentSelectFilter: FontFilterSelectInfo,
    miuiClockViewSafeHolder: MiuiClockViewSafeHolder,
    pagerHeight: Int = 0
) : LinearLayout(context), SeekBar.OnSeekBarChangeListener {
    companion object {
        const val TAG = "FontFilterCustomView"
    }
    /**
     * Inflating with attachToRoot true returns this view itself, so lookups through rootView
     * search the inflated children.
     */
    private val rootView: View

    private var hslHead: ConstraintLayout? = null
    private var hslHeadIcon: ImageView? = null
    private var hslHeadTitle: TextView? = null
    private var hslContainer: LinearLayout? = null
    private var hueLabel: TextView? = null
    private var hueSeekBar: miuix.androidbasewidget.widget.SeekBar? = null
    private var saturationLabel: TextView? = null
    private var saturationSeekBar: miuix.androidbasewidget.widget.SeekBar? = null
    private var lightnessLabel: TextView? = null
    private var lightnessSeekBar: miuix.androidbasewidget.widget.SeekBar? = null

    /**
     * The hue track draws the full gradient from the resource array; no method here changes it
     * later.
     */
    private var hueSeekBarBackground = object : ColorProgressDrawable(
        context, resources.getIntArray(R.array.kg_hue_gradient_colors)
    ) {}

    /**
     * Starts from the resource start color; its end color is replaced with the fully saturated
     * current hue by setCurrentColor and by hue drags.
     */
    private var saturationSeekBarBackground = DefaultColorProgressDrawable(
        context,
        Color.RED,
        R.color.kg_color_value_saturation_start_color
    )

    /**
     * Tinted by setCurrentColor and by hue or saturation drags with the current hue and saturation
     * at lightness 0.5.
     */
    private var lightnessSeekBarBackground = DefaultColorProgressDrawable(
        context,
        Color.RED
    )

    private val targetIndex: Int
    private val currentSelectFilter: FontFilterSelectInfo
    private val miuiClockViewSafeHolder: MiuiClockViewSafeHolder
    private val pagerHeight: Int
    /**
     * Stays null until setColorChangeHandler is called; drags made before that still change the
     * color but report nothing.
     */
    private var colorChangeHandler: FontColorChangeHandler? = null

    /**
     * The layout must be inflated before initView looks up its children, and initView must run
     * before initStyle colors those children.
     */
    init {
        rootView = LayoutInflater.from(context).inflate(R.layout.kg_font_custom_color_view, this, true)
        this.targetIndex = targetIndex
        this.currentSelectFilter = currentSelectFilter
        this.miuiClockViewSafeHolder = miuiClockViewSafeHolder
        this.pagerHeight = pagerHeight
        initView()
        initStyle()
    }

    private fun initView() {
        hslHead = rootView.findViewById(R.id.hsl_head)
        // The !! requires the layout to contain hsl_head; phones get no top margin, other devices
        // a header margin from resources.
        val layoutParams = hslHead!!.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = if (DeviceUtil.isPhone()) 0 else resources.getDimensionPixelSize(R.dimen.kg_editor_dialog_header_margin_top)
        hslHead?.layoutParams = layoutParams
        hslHeadIcon = hslHead?.findViewById(R.id.head_icon)
        hslHeadTitle = hslHead?.findViewById(R.id.head_title)
        hslHeadTitle?.setText(R.string.kg_font_filter_hsl_title)
        hslContainer = rootView.findViewById(R.id.hsl_container)
        hueLabel = rootView.findViewById(R.id.color_value_editor_hue_label)
        hueSeekBar = rootView.findViewById(R.id.hue_seek_bar)
        // All three bars report to this view, and onProgressChanged tells them apart by comparing
        // the bar instance.
        hueSeekBar?.let {
            it.progressDrawable = hueSeekBarBackground
            it.setOnSeekBarChangeListener(this)
        }
        saturationLabel = rootView.findViewById(R.id.color_value_editor_saturation_label)
        saturationSeekBar = rootView.findViewById(R.id.saturation_seek_bar)
        saturationSeekBar?.let {
            it.progressDrawable = saturationSeekBarBackground
            it.setOnSeekBarChangeListener(this)
        }
        lightnessLabel = rootView.findViewById(R.id.color_value_editor_lightness_label)
        lightnessSeekBar = rootView.findViewById(R.id.lightness_seek_bar)
        lightnessSeekBar?.let {
            it.progressDrawable = lightnessSeekBarBackground
            it.setOnSeekBarChangeListener(this)
        }
    }

    private fun initStyle() {
        // No attribute set is passed, so values come only from the theme's fontFilterViewStyle; a
        // missing color falls back to opaque black.
        val typedArray: TypedArray = context.obtainStyledAttributes(
            null, R.styleable.FontFilterView, R.attr.fontFilterViewStyle, 0,
        )
        val cancelIcon = typedArray.getDrawable(R.styleable.FontFilterView_fontHeadCancelIcon)
        typedArray.getDrawable(R.styleable.FontFilterView_fontHeadBackIcon)
        val headTitle = typedArray.getColor(R.styleable.FontFilterView_fontHeadTitleColor, 0xff000000.toInt())
        val hsLLabel = typedArray.getColor(R.styleable.FontFilterView_hslLabelColor, 0xff000000.toInt())
        typedArray.recycle()
        // The head icon shows the cancel drawable and is the view that receives the click listener
        // from setDismissListener.
        hslHeadIcon?.setImageDrawable(cancelIcon)
        hslHeadTitle?.setTextColor(headTitle)
        hueLabel?.setTextColor(hsLLabel)
        saturationLabel?.setTextColor(hsLLabel)
        lightnessLabel?.setTextColor(hsLLabel)
    }

    fun setColorChangeHandler(handler: FontColorChangeHandler) {
        this.colorChangeHandler = handler
    }

    fun setDismissListener(clickListener: View.OnClickListener) {
        hslHeadIcon?.setOnClickListener(clickListener)
    }

    /**
     * The FilterColor for targetIndex must be non-null, because the !! below throws otherwise; its
     * color is reloaded from the clock first, so the bars show what the clock shows rather than an
     * older edit.
     */
    fun setCurrentColor() {
        val newColor = currentSelectFilter.getCurrentFilterColor(targetIndex)
        val newHsl = currentSelectFilter.getCurrentHslColor(targetIndex)
        readColorFromClock(miuiClockViewSafeHolder, newColor)
        // colorToHSL writes into newHsl in place, giving hue in degrees from 0 to 360 and
        // saturation and lightness from 0 to 1.
        ColorUtils.colorToHSL(newColor!!.color, newHsl)
        // Hue maps straight to progress and the other two are scaled by 100 and truncated; for
        // example, HSL (210.7, 0.456, 0.5) gives progress 210, 45 and 50.
        hueSeekBar?.progress = newHsl[0].toInt()
        saturationSeekBar?.progress = (newHsl[1] * 100).toInt()
        saturationSeekBarBackground.setEndColor(ColorUtils.HSLToColor(floatArrayOf(newHsl[0], 1.0F, 0.5F)))
        lightnessSeekBar?.progress = (newHsl[2] * 100).toInt()
        lightnessSeekBarBackground.setProgressColor(ColorUtils.HSLToColor(floatArrayOf(newHsl[0], newHsl[1], 0.5F)))
    }

    /**
     * setCurrentColor sets progress with fromUser false, so filtering on fromUser keeps
     * positioning the bars from writing the color back.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (!fromUser) return
        // Both objects are fetched again for targetIndex on every event; the HSL array is changed
        // in place and the FilterColor gets the converted ARGB value.
        val newHslColor = currentSelectFilter.getCurrentHslColor(targetIndex)
        val newColor = currentSelectFilter.getCurrentFilterColor(targetIndex)
        // A hue change affects both other tracks: the saturation end color and the lightness tint
        // are both rebuilt from the new hue.
        if (seekBar == hueSeekBar) {
            newHslColor[0] = progress.toFloat()
            val colorHue = newHslColor[0]
            newColor?.color =  ColorUtils.HSLToColor(newHslColor)
            saturationSeekBarBackground.setEndColor(ColorUtils.HSLToColor(floatArrayOf(colorHue, 1.0F, 0.5F)))
            lightnessSeekBarBackground.setProgressColor(ColorUtils.HSLToColor(floatArrayOf(newHslColor[0], newHslColor[1], 0.5F)))
            // Reports currentSelectFilter.targetIndex, not this panel's own targetIndex field.
            colorChangeHandler?.onColorChange(currentSelectFilter.targetIndex)
        } else if (seekBar == saturationSeekBar) {
            // Saturation progress 45 becomes 0.45; only the lightness track depends on saturation,
            // so only it is recolored.
            newHslColor[1] = progress / 100.0F
            newColor?.color = ColorUtils.HSLToColor(newHslColor)
            lightnessSeekBarBackground.setProgressColor( ColorUtils.HSLToColor(floatArrayOf(newHslColor[0], newHslColor[1], 0.5F)))
            colorChangeHandler?.onColorChange(currentSelectFilter.targetIndex)
        } else if (seekBar == lightnessSeekBar) {
            // No track depends on lightness, so only the color and the handler are updated.
            newHslColor[2] = (progress) / 100.0F
            newColor?.color =  ColorUtils.HSLToColor(newHslColor)
            colorChangeHandler?.onColorChange(currentSelectFilter.targetIndex)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Layout params exist only once a parent has added the view, so the height is forced at
        // attach time; a pagerHeight of 0 or missing params leave the height as it is.
        if (pagerHeight != 0) {
            val layoutParam = getLayoutParams()
            if (layoutParam != null) {
                layoutParam.height = pagerHeight
                setLayoutParams(layoutParam)
            }
        }
    }

    /**
     * Overwrites fontColor.color with the color the clock currently uses for the selected part;
     * any source that is null leaves the color unchanged.
     */
    private fun readColorFromClock(miuiClockViewSafeHolder: MiuiClockViewSafeHolder, fontColor: FilterColor?) {
        val templateId = miuiClockViewSafeHolder.templateId
        // With a null or empty templateId nothing is read and the FilterColor keeps its stored
        // color.
        if (TextUtils.isEmpty(templateId)) {
            Log.e(TAG, "templateId is empty")
            return
        }
        val clockView = miuiClockViewSafeHolder.primaryClockView?.get() as MiuiClockView?
        val styleInfo: ClockStyleInfo? = clockView?.clockStyleInfo
        val doodleInfo: DoodleInfo? = miuiClockViewSafeHolder.doodleInfo
        val signatureInfo: SignatureInfo? = miuiClockViewSafeHolder.signatureInfo
        // The branch follows currentSelectFilter.targetIndex: 0 reads the clock style's primary
        // colors, and any other value reads the secondary source for the template.
        val index = currentSelectFilter.targetIndex
        var filterId: Int
        if (index == 0) {
            when (templateId) {
                "doodle" -> {
                    if (styleInfo != null) {
                        fontColor?.color = styleInfo.primaryColor
                    }
                }
                else -> {
                    // Filter id 0 selects the plain primary color and any other filter id selects
                    // the blend color.
                    filterId = currentSelectFilter.getCurrentFilterId(index)
                    if (filterId == 0) {
                        if (styleInfo != null) {
                            fontColor?.color = styleInfo.primaryColor
                        }
                    } else if (styleInfo != null) {
                        fontColor?.color = styleInfo.blendColor
                    }
                }
            }
        } else {
            when (templateId) {
                "doodle" -> {
                    if (doodleInfo != null) {
                        // Doodle templates take the secondary color from the doodle's solid color,
                        // whatever filter is active.
                        fontColor?.color = doodleInfo.solidColor
                    }
                }
                "magazine_a", "magazine_b" -> {
                    // Magazine templates read the signature info, using the filter id of target 1
                    // to choose between plain and blend color.
                    filterId = currentSelectFilter.getCurrentFilterId(1)
                    if (filterId == 0) {
                        if (signatureInfo != null) {
                            fontColor?.color = signatureInfo.primaryColor
                        }
                    } else if (signatureInfo != null) {
                        fontColor?.color = signatureInfo.blendColor
                    }
                }
                else -> {
                    // Other templates use the clock style's secondary color for filter id 0 and
                    // its secondary blend color otherwise.
                    filterId = currentSelectFilter.getCurrentFilterId(1)
                    if (filterId == 0) {
                        if (styleInfo != null) {
                            fontColor?.color = styleInfo.secondaryColor
                        }
                    } else if (styleInfo != null) {
                        fontColor?.color = styleInfo.secondaryBlendColor
                    }
                }
            }
        }
    }
}
