/*
 * Draws a fixed-size circular color swatch whose content depends on a ColorSource: a filled,
 * bordered circle for MANUAL_SET, a placeholder drawable for AUTO_PICK, and that drawable plus an
 * optional inner solid circle for HSL. initDimens fixes the size during construction, onMeasure
 * derives the circle and ring rectangles from it, and onDraw paints from those rectangles and the
 * paints. setColor, setColorSource and setHslSolidColor change what is drawn, and changeSelect
 * toggles a selection ring, animating it in with Folme by rewriting ringRect and ringPaint's alpha
 * on each update. ringRadius and ringCenter come from onMeasure, so the ring animation relies on a
 * measure pass having happened.
 */
package com.miui.keyguard.editor.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.getAnimConfig
import miuix.animation.Folme
import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo

class ColorSelectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Chooses the onDraw branch; DEFAULT draws no swatch, only the selection ring when selected.
     */
    enum class ColorSource {
        AUTO_PICK,
        MANUAL_SET,
        HSL,
        DEFAULT
    }

    /**
     * Radius and center coordinate of the ring's stroke path, both set in onMeasure; the select
     * animation scales ringRect around them, and they stay 0 until the view is measured.
     */
    private var ringRadius: Float = 0.toFloat()
    private var ringCenter: Float = 0.toFloat()
    private var size: Int = 0
    private var radius: Int = 0
    private var ringWidth: Int = 0
    private var ringGap: Int = 0
    /**
     * Starts as DEFAULT, so nothing but a possible ring is drawn until a setter changes it.
     */
    private var colorSource: ColorSource = ColorSource.DEFAULT
    private var mIsSelected: Boolean = false

    private val defaultColorHSL = FloatArray(3)

    private lateinit var colorPaint: Paint
    private lateinit var colorStrokePaint: Paint
    private lateinit var ringPaint: Paint
    private lateinit var hslSolidPaint: Paint
    private val circleRect = RectF()
    private val ringRect = RectF()
    private var hslSolidRadius = 0
    private var hslSolidColorEnabled = false
    /**
     * Null until setColorSource runs; drawPlaceholderDrawable draws nothing while it is null.
     */
    private var placeholderDrawable: Int? = null

    /**
     * Border stroke width; the MANUAL_SET fill radius is also widened by half of it.
     */
    private val colorViewBorderWidth =
        resources.getDimensionPixelSize(R.dimen.kg_color_select_view_border_width).toFloat()

    init {
        val a = context.obtainStyledAttributes(
            null, R.styleable.ColorItem, R.attr.colorItemStyle, 0
        )
        // Border color for the MANUAL_SET circle, read from the colorItemStyle theme attribute
        // with kg_black_10 as fallback; with a null attribute set only the theme style supplies
        // the value.
        val strokeColor = a.getColor(
            R.styleable.ColorItem_itemStrokeColor,
            a.resources.getColor(R.color.kg_black_10)
        )
        a.recycle()

        // Must run before the paints are built, since ringPaint and hslSolidPaint read ringWidth
        // and hslSolidRadius.
        initDimens()

        colorPaint = Paint().apply {
            strokeWidth = radius.toFloat()
            style = Paint.Style.FILL
            isAntiAlias = true
            color = Color.BLUE
        }

        colorStrokePaint = Paint().apply {
            strokeWidth = colorViewBorderWidth
            style = Paint.Style.STROKE
            isAntiAlias = true
            color = strokeColor
        }

        ringPaint = Paint().apply {
            strokeWidth = ringWidth.toFloat()
            style = Paint.Style.STROKE
            isAntiAlias = true
            color = resources.getColor(
                R.color.kg_editor_apply_button_background_for_lite
            )
            // The ring starts fully transparent; only the select animation raises its alpha.
            alpha = 0
        }

        hslSolidPaint = Paint().apply {
            strokeWidth = hslSolidRadius.toFloat()
            style = Paint.Style.FILL
            isAntiAlias = true
        }
    }

    fun setColorSource(@DrawableRes placeholder: Int, colorSource: ColorSource) {
        placeholderDrawable = placeholder
        this.colorSource = colorSource
        invalidate()
    }

    /**
     * Switches to MANUAL_SET as a side effect, so showing a placeholder again needs a later
     * setColorSource call.
     */
    fun setColor(@ColorInt color: Int) {
        colorPaint.color = color
        colorSource = ColorSource.MANUAL_SET

        ColorUtils.colorToHSL(color, defaultColorHSL)

        invalidate()
    }

    /**
     * Null hides the inner HSL circle but keeps the previous paint color; shouldInvalidate lets a
     * caller batch this with other changes before one redraw.
     */
    fun setHslSolidColor(@ColorInt color: Int?, shouldInvalidate: Boolean) {
        if (color == null) {
            hslSolidColorEnabled = false
        } else {
            hslSolidColorEnabled = true
            hslSolidPaint.color = color
        }
        if (shouldInvalidate) {
            invalidate()
        }
    }

    val isAutoPickColor: Boolean
        get() = colorSource == ColorSource.AUTO_PICK

    val isHSLColor: Boolean
        get() = colorSource == ColorSource.HSL

    val isSolidColor: Boolean
        get() = colorSource == ColorSource.MANUAL_SET

    /**
     * HSL returns the inner solid color even while it is disabled; every other source returns
     * colorPaint's color, which is Color.BLUE until setColor is called.
     */
    fun selectedColor(): Int {
        return (if (isHSLColor) hslSolidPaint else colorPaint).color
    }

    /**
     * stateDescription needs API 30, hence the annotation.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    fun changeSelect(isSelected: Boolean) {
        // The flag flips before any animation starts, so onDraw shows or hides the ring at once
        // and the animation only shapes it while it is drawn.
        mIsSelected = isSelected
        stateDescription = if (isSelected) {
            context.getString(R.string.kg_talkback_selected)
        } else {
            context.getString(R.string.kg_talkback_not_selected)
        }

        if (isSelected) {
            // Springs the ring in from 90 percent scale and zero alpha to full size and opacity.
            Folme.useValue().setTo("show_ring_alpha", 0f, "show_ring_scale", 0.9f)
                .to("show_ring_alpha", 1f, "show_ring_scale", 1f,
                    getAnimConfig(1.0f, 0.28f, object : TransitionListener() {
                        override fun onUpdate(toTag: Any?, updateList: Collection<UpdateInfo>?) {
                            val alphaInfo = UpdateInfo.findByName(updateList, "show_ring_alpha")
                            val scaleInfo = UpdateInfo.findByName(updateList, "show_ring_scale")
                            if (alphaInfo != null && scaleInfo != null) {
                                // Values are capped at 1 so a spring overshoot never grows the
                                // ring past the view or pushes alpha past 255; for example
                                // ringRadius 47, ringCenter 50 and scale 0.9 give a ringRect from
                                // 7.7 to 92.3.
                                val alpha = alphaInfo.floatValue.coerceAtMost(1.0f)
                                val scale = scaleInfo.floatValue.coerceAtMost(1.0f)
                                ringPaint.alpha = (alpha * 255).toInt()
                                val scaledRadius = ringRadius * scale
                                ringRect.set(
                                    ringCenter - scaledRadius,
                                    ringCenter - scaledRadius,
                                    ringCenter + scaledRadius,
                                    ringCenter + scaledRadius
                                )
                                invalidate()
                            }
                        }
                    }))
        } else {
            Folme.useValue().setTo("dismiss_ring_alpha", 1f, "dismiss_ring_scale", 1f)
                .to("dismiss_ring_alpha", 0f, "dismiss_ring_scale", 0.9f,
                    getAnimConfig(1.0f, 0.28f, object : TransitionListener() {
                        override fun onUpdate(toTag: Any?, updateList: Collection<UpdateInfo>?) {
                            val alphaInfo = UpdateInfo.findByName(updateList, "show_ring_alpha")
                            val scaleInfo = UpdateInfo.findByName(updateList, "show_ring_scale")
                            if (alphaInfo != null && scaleInfo != null) {
                                val alpha = alphaInfo.floatValue.coerceAtMost(1.0f)
                                val scale = scaleInfo.floatValue.coerceAtMost(1.0f)
                                ringPaint.alpha = (alpha * 255).toInt()
                                val scaledRadius = ringRadius * scale
                                ringRect.set(
                                    ringCenter - scaledRadius,
                                    ringCenter - scaledRadius,
                                    ringCenter + scaledRadius,
                                    ringCenter + scaledRadius
                                )
                                invalidate()
                            }
                        }
                    }))
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        when (colorSource) {
            ColorSource.MANUAL_SET -> {
                // The fill reaches radius plus half the border, which is the outer edge of the
                // stroke drawn next because a stroke straddles its path, so no gap shows between
                // fill and border.
                canvas.drawCircle(
                    circleRect.centerX(),
                    circleRect.centerY(),
                    radius + colorViewBorderWidth / 2,
                    colorPaint
                )
                canvas.drawCircle(
                    circleRect.centerX(), circleRect.centerY(),
                    radius.toFloat(), colorStrokePaint
                )
            }

            ColorSource.AUTO_PICK -> {
                drawPlaceholderDrawable(canvas)
            }

            ColorSource.HSL -> {
                drawPlaceholderDrawable(canvas)
                if (hslSolidColorEnabled) {
                    // Centered on the view rather than on circleRect; both centers coincide
                    // because circleRect is inset equally on every side.
                    canvas.drawCircle(size / 2f, size / 2f, hslSolidRadius.toFloat(), hslSolidPaint)
                }
            }

            else -> {
            }
        }
        if (mIsSelected) {
            // A full 360-degree arc with a stroke paint draws a ring whose stroke is centered on
            // the edge of ringRect.
            canvas.drawArc(ringRect, 0f, 360f, false, ringPaint)
        }
    }

    private fun drawPlaceholderDrawable(canvas: Canvas) {
        placeholderDrawable?.let {
            // The drawable is fetched and its bounds reset on every draw; if the lookup returns
            // null nothing is drawn.
            ContextCompat.getDrawable(context, it)?.apply {
                val rect = Rect()
                // roundOut rounds outward to whole pixels, so the drawable covers at least
                // circleRect.
                circleRect.roundOut(rect)
                bounds = rect
            }?.draw(canvas)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measure specs are ignored; the view is always size by size pixels.
        setMeasuredDimension(size, size)

        // 填充圆圆心正好处于View的中心，外圈和内圈的间距为ringGap
        circleRect.set(
            (ringWidth + ringGap).toFloat(),
            (ringWidth + ringGap).toFloat(),
            (size - (ringWidth + ringGap)).toFloat(),
            (size - (ringWidth + ringGap)).toFloat()
        )
        // 圆环中心正好处于View的中心
        ringRect.set(
            (ringWidth / 2).toFloat(),
            (ringWidth / 2).toFloat(),
            (size - ringWidth / 2).toFloat(),
            (size - ringWidth / 2).toFloat()
        )
        // 圆环的半径
        ringRadius = ringRect.width() / 2f
        // 圆环圆心的x
        ringCenter = ringRect.left + ringRadius
    }

    private fun initDimens() {
        size = resources.getDimensionPixelSize(R.dimen.kg_select_color_view_size)
        // 环宽走偶数方便切边
        ringWidth = resources.getDimensionPixelSize(R.dimen.kg_select_color_view_ring_width) / 2 * 2
        ringGap = resources.getDimensionPixelSize(R.dimen.kg_select_color_view_gap)
        // 重新计算一下size, radius之间的关系
        radius = (size - ringWidth * 2 - ringGap * 2) / 2
        size = (ringWidth + radius + ringGap) * 2
        // The inner HSL circle is smaller than the swatch radius by the padding dimension.
        hslSolidRadius =
            radius - resources.getDimensionPixelSize(R.dimen.kg_select_color_view_hsl_solid_padding)
    }
}
