/*
 * Draws a clock time as four digit images and an optional colon, picking each image from the
 * vector drawables of the chosen style and sizing them to fit the view. setTimeAndStyle stores the
 * style, resizes the children through measureImage, maps the hour and minute digits to resource
 * ids and reloads only the images that changed. Animated drawables are started or stopped through
 * handleAnimation, and drawableAnimateMap records which are running. A layout-change listener
 * resizes the children again whenever the view's size changes. A draw wake lock is taken at
 * construction and whenever the view becomes visible, and it is released when the view is hidden
 * or detached.
 */
package com.miui.aod.widget

import android.content.Context
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.PowerManager
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.res.ResourcesCompat

import com.miui.aod.R
import com.miui.aod.util.FrameworkReflectUtils
import com.miui.aod.util.SVGUtils
import com.miui.aod.utils.CommonUtils

import kotlin.math.floor

/**
 * The image views must sit inside a LinearLayout in the inflated layout, because
 * updateImageLayoutParams casts their layout params to LinearLayout.LayoutParams.
 */
class ClockSVGTimeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), IClockSVGView {

    private val TAG = "ClockSVGTimeView"
    private val imageHourTens: GradientImageView
    private val imageHourOnes: GradientImageView
    private val imageMinuteTens: GradientImageView
    private val imageMinuteOnes: GradientImageView
    private val imageColon: GradientImageView
    /**
     * Design height divided by design width, taken from two dimensions; for example 220 / 1100
     * gives 0.2, which onMeasure uses to derive the height.
     */
    private val heightRatio: Float
    /**
     * -1 means nothing is loaded yet, so the first call to updateImageRes never matches and always
     * loads the image.
     */
    private var currentHourTensResId = -1
    private var currentHourOnesResId = -1
    private var currentMinuteTensResId = -1
    private var currentMinuteOnesResId = -1
    private var currentColonResId = -1
    /**
     * Maps a drawable's hashCode to whether start() was called on it and not yet followed by
     * stop(); entries are dropped when a drawable is replaced and all are cleared on detach.
     */
    private val drawableAnimateMap = linkedMapOf<Int, Boolean>()
    private val layoutChangeListener = SVGLayoutChangeListener()
    /**
     * Last needAnimate passed to setTimeAndStyle, kept so that becoming visible again restarts
     * animation only if it was requested.
     */
    private var currentNeedAnimate = false

    /**
     * Null after release; requestDrawWakeLock creates a new lock the next time it runs.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.aod_svg_time_view, this, true)
        imageHourTens = findViewById(R.id.aod_image_hour_tens)
        imageHourOnes = findViewById(R.id.aod_image_hour_ones)
        imageMinuteTens = findViewById(R.id.aod_image_minute_tens)
        imageMinuteOnes = findViewById(R.id.aod_image_minute_ones)
        imageColon = findViewById(R.id.aod_image_colon)
        heightRatio =
            1f * context.resources.getDimensionPixelSize(R.dimen.aod_clock_svg_time_view_height) / context.resources.getDimensionPixelSize(
                R.dimen.aod_clock_svg_time_view_width_enforce
            )
        addOnLayoutChangeListener(layoutChangeListener)
        requestDrawWakeLock()
    }

    private fun requestDrawWakeLock() {
        if (null == wakeLock) {
            // 128: draw wake lock
            wakeLock = context.getSystemService(PowerManager::class.java)
                .newWakeLock(128, "ClockSVGTimeView:requestDraw")
        }
        // The isHeld check stops the same lock from being acquired twice when the view is shown
        // more than once.
        if (null != wakeLock && !wakeLock!!.isHeld) {
            Log.i(TAG, "acquire")
            wakeLock!!.acquire()
        }
    }

    private fun releaseDrawWakeLock() {
        if (null != wakeLock) {
            if (wakeLock!!.isHeld) {
                Log.i(TAG, "release")
                wakeLock!!.release()
            }
            // Dropping the reference makes the next request build a fresh lock instead of reusing
            // this one.
            wakeLock = null
        }
    }

    private fun releaseImageViewDrawable(imageView: ImageView) {
        val drawable: Drawable? = imageView.drawable
        if (null != drawable && drawable is AnimatedVectorDrawable) {
            // Removing the entry keeps a later drawable with the same hash from being treated as
            // already running.
            drawableAnimateMap.remove(drawable.hashCode())
            drawable.stop()
        }
    }

    /**
     * When the parent does not fix the height (AT_MOST or UNSPECIFIED), the height is forced to
     * width * heightRatio; for example a width of 1000 with a ratio of 0.2 gives an exact height
     * of 200.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode: Int = MeasureSpec.getMode(heightMeasureSpec)
        var intHeightMeasureSpec = heightMeasureSpec
        // height = width * heightRatio
        if (heightMode != MeasureSpec.EXACTLY) {
            intHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                (width * heightRatio).toInt(),
                MeasureSpec.EXACTLY
            )
        }
        super.onMeasure(widthMeasureSpec, intHeightMeasureSpec)
    }

    private fun measureImage() {
        // Does nothing until setTimeAndStyle has stored a style.
        val style: ClockTimeStyle = currentStyle ?: return
        val measuredWidth: Int = measuredWidth
        val measuredHeight: Int = measuredHeight
        // Before the first layout measuredWidth is 0, so nothing is sized; the layout-change
        // listener calls this again once a real size exists.
        if (measuredWidth > 0) {
            val paddingHV = getFrameViewPaddingHV(measuredWidth, measuredHeight, style)
            // Padding is subtracted from both sides; for style 1 at 1000 px, padding is
            // floor(114.55) = 114, leaving 772.
            var enforceViewWidth = measuredWidth - paddingHV[0] * 2
            var enforceViewHeight = measuredHeight - paddingHV[1] * 2
            val svgMargin: Int = getSVGMargin(enforceViewWidth, style)
            val numberResIds = getNumberResIds(style)
            val colonResId = getColonResId(style)
            // 可能存在colonResId为空的情况
            val numberRatio: Float = getAspectRatio(numberResIds[0])
            // Styles 3 and 4 have no colon (-1), so this ratio is 0 and the colon ends up 0 px
            // wide.
            val colonWidthHeightRatio: Float = getAspectRatio(colonResId)
            // 需要更新所有的数字的高宽
            val frameViews = calculateDimensions(
                enforceViewWidth,
                enforceViewHeight,
                numberRatio,
                colonWidthHeightRatio,
                style
            )
            val childViewWidth = frameViews[0]
            val childViewHeight = frameViews[1]
            val colonWidth = frameViews[2]
            val colonHeight = frameViews[3]
            updateImageLayoutParams(
                imageHourTens, childViewWidth, childViewHeight, svgMargin
            )
            updateImageLayoutParams(
                imageHourOnes, childViewWidth, childViewHeight, svgMargin
            )
            updateImageLayoutParams(
                imageMinuteTens, childViewWidth, childViewHeight, svgMargin
            )
            // The last digit gets no end margin, so margins appear only between images.
            updateImageLayoutParams(
                imageMinuteOnes, childViewWidth, childViewHeight, 0
            )
            // A zero-width colon gets no margin, which keeps the margin count equal to
            // getSVGTotalMargin.
            updateImageLayoutParams(
                imageColon, colonWidth, colonHeight, if (colonWidth == 0) 0 else svgMargin
            )
            // Posted so the relayout runs after the current pass, including when this is called
            // from onLayoutChange.
            post { requestLayout() }
        }
    }

    private fun calculateDimensions(
        enforceViewWidth: Int,
        enforceViewHeight: Int,
        numberRatio: Float,
        colonWidthHeightRatio: Float,
        style: ClockTimeStyle
    ): Array<Int> {
        val childViewWidth: Int
        val childViewHeight: Int
        val colonWidth: Int
        val colonHeight: Int
        // 相邻有几个Margin，从而减少svg绘制的宽度
        val ratio = (enforceViewWidth - getSVGTotalMargin(enforceViewWidth, style)).toFloat() /
                (4 * numberRatio + colonWidthHeightRatio)
        childViewWidth = floor(ratio * numberRatio).toInt()
        // Heights are not scaled by the ratio; each image takes the full padded height.
        childViewHeight = enforceViewHeight
        colonWidth = floor(ratio * colonWidthHeightRatio).toInt()
        colonHeight = childViewHeight
        return arrayOf(childViewWidth, childViewHeight, colonWidth, colonHeight)
    }

    private fun updateImageLayoutParams(
        imageView: ImageView,
        width: Int,
        height: Int,
        marginEnd: Int
    ) {
        val lp = imageView.layoutParams as LinearLayout.LayoutParams
        lp.width = width
        lp.height = height
        lp.setMarginEnd(marginEnd)
        // Setting the params again is what makes the new size and margin take effect in the next
        // layout.
        imageView.layoutParams = lp
    }

    private fun getAspectRatio(resId: Int?): Float {
        // -1 is the "no colon" marker returned by getColonResId.
        if (null == resId || resId == -1) {
            return 0f
        }
        var ratio = 0f
        val drawable: Drawable? = ResourcesCompat.getDrawable(resources, resId, null)
        if (null != drawable) {
            ratio = 1f * drawable.intrinsicWidth / drawable.intrinsicHeight
        }
        return ratio
    }

    /**
     * 外部边框在水平、垂直方向上单侧的占比
     */
    private fun getFrameViewPaddingHV(
        viewWidth: Int,
        viewHeight: Int,
        style: ClockTimeStyle
    ): IntArray {
        val horizontalPadding: Int
        val verticalPadding: Int
        // The when is exhaustive over the enum, so a new style will not compile until it has
        // padding values here.
        when (style) {
            ClockTimeStyle.CLOCK_TIME_STYLE_1 -> {
                horizontalPadding = floor(viewWidth * 0.11455).toInt()
                verticalPadding = floor(viewHeight * 0.19091).toInt()
            }

            ClockTimeStyle.CLOCK_TIME_STYLE_2 -> {
                horizontalPadding = floor(viewWidth * 0.01727).toInt()
                verticalPadding = floor(viewHeight * 0.25227).toInt()
            }

            ClockTimeStyle.CLOCK_TIME_STYLE_3 -> {
                horizontalPadding = floor(viewWidth * 0.11636).toInt()
                verticalPadding = floor(viewHeight * 0.17273).toInt()
            }

            ClockTimeStyle.CLOCK_TIME_STYLE_4 -> {
                horizontalPadding = floor(viewWidth * 0.08).toInt()
                verticalPadding = floor(viewHeight * 0.22727).toInt()
            }
        }
        return intArrayOf(horizontalPadding, verticalPadding)
    }

    /**
     * 单个svg间距占宽度的比例
     */
    private fun getSVGMargin(width: Int, style: ClockTimeStyle): Int {
        return when (style) {
            ClockTimeStyle.CLOCK_TIME_STYLE_1 -> floor(width * 0.00629).toInt()

            ClockTimeStyle.CLOCK_TIME_STYLE_2 -> floor(width * 0.01674).toInt()

            ClockTimeStyle.CLOCK_TIME_STYLE_3 -> floor(width * 0.01053).toInt()

            // Style 4 always has zero spacing between images.
            ClockTimeStyle.CLOCK_TIME_STYLE_4 -> floor(width * 0.0).toInt()
        }
    }

    private fun getSVGTotalMargin(width: Int, style: ClockTimeStyle): Int {
        // The count matches the margins set in measureImage: three digits plus the colon when it
        // is present, so four for styles with a colon and three without.
        return when (style) {
            // 水平方向四个间距
            ClockTimeStyle.CLOCK_TIME_STYLE_1,
            ClockTimeStyle.CLOCK_TIME_STYLE_2,
                -> getSVGMargin(width, style) * 4
            // 水平方向三个间距
            ClockTimeStyle.CLOCK_TIME_STYLE_3,
            ClockTimeStyle.CLOCK_TIME_STYLE_4,
                -> getSVGMargin(width, style) * 3
        }
    }

    /**
     * The arrays are indexed by digit value in getTimeResIds, so each one needs entries for 0
     * through 9; a null style falls back to style 1.
     */
    private fun getNumberResIds(style: ClockTimeStyle?): IntArray {
        return when (style) {
            ClockTimeStyle.CLOCK_TIME_STYLE_2 -> {
                SVGUtils.SVG_CLOCK_TIME_STYLE_2_RESOURCE
            }
            ClockTimeStyle.CLOCK_TIME_STYLE_3 -> {
                SVGUtils.SVG_CLOCK_TIME_STYLE_3_RESOURCE
            }
            ClockTimeStyle.CLOCK_TIME_STYLE_4 -> {
                SVGUtils.SVG_CLOCK_TIME_STYLE_4_RESOURCE
            }
            // default -> style1
            else -> {
                SVGUtils.SVG_CLOCK_TIME_STYLE_1_RESOURCE
            }
        }
    }

    /**
     * Only styles 1 and 2 have a colon drawable; the -1 result makes setTimeAndStyle hide the
     * colon view.
     */
    private fun getColonResId(style: ClockTimeStyle?): Int {
        return when (style) {
            ClockTimeStyle.CLOCK_TIME_STYLE_1 -> {
                R.drawable.clock_time_style_1_colon
            }
            ClockTimeStyle.CLOCK_TIME_STYLE_2 -> {
                R.drawable.clock_time_style_2_colon
            }
            // default -> style3 4 null
            else -> {
                -1
            }
        }
    }

    private fun updateImageRes(
        imageView: ImageView,
        newResId: Int,
        currentResId: Int,
        assign: (Int) -> Unit
    ) {
        // Skipping an unchanged id keeps a running animation from being stopped and reloaded every
        // time the time is set.
        if (newResId != currentResId) {
            // The old drawable is stopped and its map entry removed before it is replaced.
            releaseImageViewDrawable(imageView)
            imageView.setImageResource(newResId)
            val drawable = imageView.drawable
            if (drawable is AnimatedVectorDrawable) {
                with(FrameworkReflectUtils) { drawable.setIgnoreAnimationScale(true) }
            }
            // The callback writes the new id back into the matching current*ResId field, which
            // this method cannot assign itself.
            assign(newResId)
        }
    }

    private fun getTimeResIds(
        use24HourFormat: Boolean,
        hour: Int,
        minute: Int,
        style: ClockTimeStyle
    ): Array<Int> {
        // Padded to two digits so each position has a digit; for example an hour of 7 becomes "07"
        // and a minute of 5 becomes "05".
        val curHour =
            String.format("%02d", CommonUtils.resolveHour(hour, use24HourFormat))
        val curMinute = String.format("%02d", minute)
        val hourTens = curHour[0].digitToInt()
        val hourOnes = curHour[1].digitToInt()
        val minuteTens = curMinute[0].digitToInt()
        val minuteOnes = curMinute[1].digitToInt()

        val numberResIds = getNumberResIds(style)
        val colonResId = getColonResId(style)
        // The order here (hour tens, hour ones, minute tens, minute ones, colon) is the order
        // setTimeAndStyle reads by index.
        val result = arrayOf(
            numberResIds[hourTens],
            numberResIds[hourOnes],
            numberResIds[minuteTens],
            numberResIds[minuteOnes],
            colonResId
        )
        return result
    }

    private fun startAnimation() {
        // Does nothing unless the last setTimeAndStyle asked for animation.
        if (currentNeedAnimate) {
            handleAnimation(true)
        }
    }

    private fun stopAnimation() {
        handleAnimation(false)
    }

    /**
     * The map makes start() run once per drawable rather than restarting on every call, and makes
     * stop() run only on drawables recorded as running.
     */
    private fun handleAnimation(needAnimate: Boolean) {
        val imageViews =
            arrayOf(imageHourTens, imageHourOnes, imageMinuteTens, imageMinuteOnes, imageColon)
        for (imageView in imageViews) {
            val drawable: Drawable? = imageView.drawable
            if (drawable != null) {
                if (drawable is AnimatedVectorDrawable) {
                    val cacheKey = drawable.hashCode()
                    // 1. 不需要动画且动画正在执行时停止之
                    // 2. 需要动画且动画未开启时启动之
                    if (!needAnimate && drawableAnimateMap[cacheKey] == true) {
                        drawableAnimateMap[cacheKey] = false
                        drawable.stop()
                    } else if (needAnimate) {
                        if (drawableAnimateMap[cacheKey] != true) {
                            drawableAnimateMap[cacheKey] = true
                            drawable.start()
                        }
                    }
                }
            }
        }
    }

    private var currentStyle: ClockTimeStyle? = null

    fun setTimeAndStyle(
        use24HourFormat: Boolean,
        hour: Int,
        minute: Int,
        style: ClockTimeStyle,
        needAnimate: Boolean
    ) {
        // 根据新的时间风格，设置svg的参数：宽高，边距
        currentStyle = style
        currentNeedAnimate = needAnimate
        // Sizing runs before the images are swapped; it uses the style's resource ratios, not the
        // drawables currently shown.
        measureImage()
        val timeResIds = getTimeResIds(use24HourFormat, hour, minute, style)
        val hourTensResId = timeResIds[0]
        val hourOnesResId = timeResIds[1]
        val minuteTensResId = timeResIds[2]
        val minuteOnesResId = timeResIds[3]
        val colonResId = timeResIds[4]

        updateImageRes(
            imageHourTens, hourTensResId, currentHourTensResId
        ) { newResId: Int ->
            currentHourTensResId = newResId
        }
        updateImageRes(
            imageHourOnes, hourOnesResId, currentHourOnesResId
        ) { newResId: Int ->
            currentHourOnesResId = newResId
        }
        updateImageRes(
            imageMinuteTens, minuteTensResId, currentMinuteTensResId
        ) { newResId: Int ->
            currentMinuteTensResId = newResId
        }
        updateImageRes(
            imageMinuteOnes, minuteOnesResId, currentMinuteOnesResId
        ) { newResId: Int ->
            currentMinuteOnesResId = newResId
        }
        // When the colon is hidden, its stored id is reset to -1 so that returning to a style with
        // a colon reloads it.
        if (colonResId != -1) {
            imageColon.visibility = View.VISIBLE
            updateImageRes(imageColon, colonResId, currentColonResId) { newResId: Int ->
                currentColonResId = newResId
            }
        } else {
            imageColon.visibility = View.GONE
            currentColonResId = -1
        }
        if (needAnimate) {
            startAnimation()
        } else {
            stopAnimation()
        }
    }

    /**
     * Each color becomes lowercase hex followed by ", "; for example 0xFFFF0000 gives "ffff0000,
     * ", trailing separator included.
     */
    private fun intToHexColor(vararg colors: Int): String {
        val builder = StringBuilder()
        for (color in colors) {
            builder.append(Integer.toHexString(color) + ", ")
        }
        return builder.toString()
    }

    /**
     * colors[i] colors the i-th view in the order hour tens, hour ones, minute tens, minute ones,
     * colon, so the array needs at least five entries.
     */
    override fun setColor(colors: IntArray) {
        Log.i(
            TAG, "current svg time color, [HourTens, HourOnes, MinuteTens, MinuteOnes, Colon] -> [" + intToHexColor(*colors) + "]"
        )
        val imageViews =
            arrayOf(imageHourTens, imageHourOnes, imageMinuteTens, imageMinuteOnes, imageColon)
        for (index in imageViews.indices) {
            imageViews[index].setGradientOverlayDrawable(ColorDrawable(colors[index]))
            imageViews[index].invalidate()
        }
    }

    /**
     * Frees the wake lock and stops animations but keeps currentNeedAnimate, so becoming visible
     * again can restart them.
     */
    fun release() {
        releaseDrawWakeLock()
        stopAnimation()
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        if (isVisible) {
            requestDrawWakeLock()
            startAnimation()
        } else {
            release()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The listener added in init is removed here, before release and before the animation map
        // is cleared.
        removeOnLayoutChangeListener(layoutChangeListener)
        release()
        drawableAnimateMap.clear()
    }

    /**
     * layout变化的监听者
     */
    inner class SVGLayoutChangeListener : OnLayoutChangeListener {

        override fun onLayoutChange(
            v: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            // Only size changes rerun sizing, so a move without a resize, or the posted relayout
            // at the same size, does not trigger it again.
            if (oldRight - oldLeft != right - left || oldBottom - oldTop != bottom - top) {
                measureImage()
            }
        }
    }

    companion object {

        /**
         * Matches on the string key, for example "clock_time_style_3"; null or unknown keys give
         * style 1.
         */
        fun findStyle(value: String?): ClockTimeStyle {
            if (null == value) {
                return ClockTimeStyle.CLOCK_TIME_STYLE_1
            }
            for (clockStyle in ClockTimeStyle.entries) {
                if (clockStyle.value == value) {
                    return clockStyle
                }
            }
            // default -> style1
            return ClockTimeStyle.CLOCK_TIME_STYLE_1
        }
    }
}
