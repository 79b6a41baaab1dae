/*
 * Frame layout that draws a stroked rounded-rect ring around its children to mark selection,
 * fading and scaling the ring in or out. The constructor reads the ring color from styled
 * attributes and starts the paint at alpha 0, so nothing shows until changeSelect runs. onLayout
 * sizes the ring rect to the view bounds, and onDraw strokes it while the view is selected or
 * animating. changeSelect either sets the alpha at once or drives a Folme value animation whose
 * updates rewrite the paint alpha and ring rect, then invalidate. Every path through changeSelect
 * ends by setting ClickUtil.isClickProcessing to false.
 */
package com.miui.keyguard.editor.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.widget.Button
import android.widget.FrameLayout
import androidx.annotation.RequiresApi
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.getAnimConfig
import com.miui.keyguard.editor.utils.ClickUtil
import kotlin.math.min
import miuix.animation.Folme
import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo

class FilterIconLayout : FrameLayout {
    private val ringPaint : Paint

    /**
     * Stroke width; half of it insets the ring rect so the stroke stays inside the view bounds.
     */
    private var ringBorder = resources.getDimensionPixelSize(R.dimen.kg_filter_icon_view_ring_width).toFloat()
    private var ringRadius = resources.getDimensionPixelSize(R.dimen.kg_filter_drawable_selector_item_radius).toFloat()
    private val ringRect = RectF()

    /**
     * Starting values from dimensions; onLayout replaces both with the laid-out view size, so the
     * center getters and the animation scaling use the real bounds after layout.
     */
    private var ringWidth = resources.getDimensionPixelSize(R.dimen.kg_filter_icon_item_width).toFloat()
    private var ringHeight = resources.getDimensionPixelSize(R.dimen.kg_filter_icon_item_height).toFloat()

    /**
     * True while a show or dismiss animation runs, so onDraw keeps stroking the ring during the
     * fade-out after mIsSelected is already false.
     */
    private var isAnim = false
    private var mIsSelected = false

    /**
     * Recomputed from ringWidth on each read, so it follows the size set in onLayout.
     */
    private val ringCenterX: Float
        get() = ringWidth / 2

    private val ringCenterY: Float
        get() = ringHeight / 2

    constructor(context: Context) : this(context, null as AttributeSet?)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.attr.filterIconLayoutStyle)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The third argument is the default style attribute; ringColor falls back to Color.BLUE
        // when no style sets it.
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.FilterIconLayout, defStyleAttr, 0)

        val ringColor = attributes.getColor(R.styleable.FilterIconLayout_ringColor, Color.BLUE)
        attributes.recycle()

        ringPaint = Paint()
        ringPaint.apply {
            strokeWidth = ringBorder
            style = Paint.Style.STROKE
            isAntiAlias = true
            color = ringColor
            alpha = 0 // init alpha which is unseen
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Only stores the radius; nothing here invalidates, so the new value shows at the next draw.
     */
    fun setRadius(radius : Float) {
        this.ringRadius = radius
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        ringWidth = width.toFloat()
        ringHeight = height.toFloat()
        // The stroke is centered on the rect edge, so insetting by half the border keeps it inside
        // the view. Example: a 100 x 60 view with a 4 px border gives (2, 2, 98, 58).
        ringRect.set(
            ringBorder / 2,
            ringBorder / 2,
            ringWidth - ringBorder / 2,
            ringHeight - ringBorder / 2
        )
    }
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Once unselected and not animating, no ring is drawn at all.
        if (mIsSelected || isAnim) {
            canvas.drawRoundRect(ringRect, ringRadius, ringRadius, ringPaint)
        }
    }

    /**
     * stateDescription needs API 30, hence the annotation on the whole method.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    fun changeSelect(isSelected : Boolean, isAnim: Boolean = true) {
        mIsSelected = isSelected
        // Sets the accessibility state of a child Button with id filter_title, when one exists.
        findViewById<Button>(R.id.filter_title)?.stateDescription = if (isSelected) context.getString(R.string.kg_talkback_selected) else context.getString(R.string.kg_talkback_not_selected)
        this.isAnim = isAnim

        // Without animation the ring is shown or hidden at once and the click flag is cleared
        // straight away.
        if (!isAnim) {
            ringPaint.alpha = if (isSelected) 0xff else 0
            ClickUtil.isClickProcessing.set(false)
            return
        }
        if (isSelected) {
            // Resets to alpha 0 and scale 0.9 first, then animates to full alpha and scale 1, so
            // each show starts from the same state.
            Folme.useValue().setTo(
                ANIM_SHOW_RING_AlPHA, 0f, ANIM_SHOW_RING_SCALE, 0.9f)
                .to(ANIM_SHOW_RING_AlPHA, 1f, ANIM_SHOW_RING_SCALE, 1f, getAnimConfig(1.0f, 0.28f, object : TransitionListener() {
                    override fun onUpdate(toTag: Any?, collection: Collection<UpdateInfo?>?) {
                        val alphaInfo = UpdateInfo.findByName(collection, ANIM_SHOW_RING_AlPHA)
                        val scaleInfo = UpdateInfo.findByName(collection, ANIM_SHOW_RING_SCALE)
                        if (alphaInfo == null || scaleInfo == null) return
                        // Clamped to 1 so the paint alpha stays within 0..255 and the ring never
                        // grows past the view.
                        val alpha = min(alphaInfo.floatValue, 1f)
                        val scale = min(scaleInfo.floatValue, 1f)
                        ringPaint.alpha = (alpha * 0xff).toInt()
                        val ringRectWidth = ringWidth * scale / 2f
                        val ringRectHeight = ringHeight * scale / 2f
                        val border = ringBorder / 2f
                        // Half-extents around the center, inset by half the stroke. Example: width
                        // 100, scale 0.9, border 4 gives left = 50 - 45 + 2 = 7 and right = 93.
                        ringRect.set(ringCenterX - ringRectWidth + border, ringCenterY - ringRectHeight + border, ringCenterX + ringRectWidth - border, ringCenterY + ringRectHeight - border)
                        invalidate()
                    }

                    // Completion and cancel both end the animating state and clear the click flag.
                    override fun onComplete(toTag: Any?) {
                        this@FilterIconLayout.isAnim = false
                        ClickUtil.isClickProcessing.set(false)
                    }

                    override fun onCancel(toTag: Any?) {
                        this@FilterIconLayout.isAnim = false
                        ClickUtil.isClickProcessing.set(false)
                    }
                }))
        } else {
            // Mirror of the show path: starts fully visible at scale 1 and shrinks to 0.9 while
            // fading to 0; the ring is only drawn while isAnim is still true.
            Folme.useValue().setTo(ANIM_DISMISS_RING_AlPHA, 1f, ANIM_DISMISS_RING_SCALE, 1f)
                .to(ANIM_DISMISS_RING_AlPHA, 0f, ANIM_DISMISS_RING_SCALE, 0.9f, getAnimConfig(1.0f, 0.28f, object : TransitionListener() {
                    override fun onUpdate(toTag: Any?, collection: Collection<UpdateInfo?>?) {
                        val alphaInfo = UpdateInfo.findByName(collection, ANIM_DISMISS_RING_AlPHA)
                        val scaleInfo = UpdateInfo.findByName(collection, ANIM_DISMISS_RING_SCALE)
                        if (alphaInfo == null || scaleInfo == null) return
                        val alpha = min(alphaInfo.floatValue, 1f)
                        val scale = min(scaleInfo.floatValue, 1f)
                        ringPaint.alpha = (alpha * 0xff).toInt()
                        val ringRectWidth = ringWidth * scale / 2f
                        val ringRectHeight = ringHeight * scale / 2f
                        val border = ringBorder / 2f
                        ringRect.set(ringCenterX - ringRectWidth + border, ringCenterY - ringRectHeight + border, ringCenterX + ringRectWidth - border, ringCenterY + ringRectHeight - border)
                        invalidate()
                    }

                    override fun onComplete(toTag: Any?) {
                        this@FilterIconLayout.isAnim = false
                        ClickUtil.isClickProcessing.set(false)
                    }

                    override fun onCancel(toTag: Any?) {
                        this@FilterIconLayout.isAnim = false
                        ClickUtil.isClickProcessing.set(false)
                    }
                }))
        }
    }

    /**
     * Separate property names for show and dismiss, which each onUpdate uses to find its own
     * values in the update collection.
     */
    companion object {
        private const val ANIM_SHOW_RING_AlPHA = "show_ring_alpha"
        private const val ANIM_SHOW_RING_SCALE = "show_ring_scale"
        private const val ANIM_DISMISS_RING_AlPHA = "dismiss_ring_alpha"
        private const val ANIM_DISMISS_RING_SCALE = "dismiss_ring_scale"
    }
}
