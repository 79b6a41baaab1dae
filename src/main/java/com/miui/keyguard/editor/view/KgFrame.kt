/*
 * Draws a rounded stroke frame that marks an area, places it from a KgFrameParam rect or from
 * dimension resources, and reports selection changes to a listener. Border width, radius and the
 * dark and light colors start from XML attributes or resource defaults. They reach the screen only
 * when setColorMode rebuilds the background. updateIfNeeded and inRect both read the same param
 * rect: one positions the view, the other hit-tests points against it. The layout methods cast
 * layoutParams to MarginLayoutParams, so the view must sit in a parent that supplies them.
 */
package com.miui.keyguard.editor.view

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DimenRes
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.utils.alphaTo
import com.miui.keyguard.editor.utils.ViewUtil
import java.util.Objects

class KgFrame @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    companion object {
        const val SELECTED_ALPHA = 0.8f
        const val UNSELECT_ALPHA = 0.3f

        /**
         * Only a stroke and a corner radius are set on the drawable, so it is drawn as an outline.
         */
        fun createRoundFrameDrawable(color: Int, strokeWidth: Int, radius: Int): Drawable {
            return GradientDrawable().apply {
                cornerRadius = radius.toFloat()
                setStroke(strokeWidth, color)
            }
        }
    }

    private var mParam: KgFrameParam? = null
    private var selectListener: OnSelectListener? = null
    internal var borderWidth: Int = 0
    internal var borderRadius: Int = 0
    private var darkColor: Int = 0
    private var lightColor: Int = 0

    init {
        val attr = context.obtainStyledAttributes(attrs, R.styleable.KgFrame)
        borderWidth = attr.getDimensionPixelSize(
            R.styleable.KgFrame_kg_border_width,
            resources.getDimensionPixelSize(R.dimen.kg_area_frame_border_width)
        )
        borderRadius = attr.getDimensionPixelSize(
            R.styleable.KgFrame_kg_border_radius,
            resources.getDimensionPixelSize(R.dimen.kg_area_frame_border_radius)
        )
        with(ViewUtil) {
            darkColor = attr.getColor(
                R.styleable.KgFrame_kg_dark_color,
                getColor(R.color.kg_dark_wallpaper_edit_frame_color)
            )
            lightColor = attr.getColor(
                R.styleable.KgFrame_kg_light_color,
                getColor(R.color.kg_light_wallpaper_edit_frame_color)
            )
        }
        // The typed array is recycled once all four attributes have been read.
        attr.recycle()
    }

    /**
     * Setting this stores the param without touching layout. A later updateIfNeeded with an equal
     * param then returns early and applies nothing.
     */
    var frameParam: KgFrameParam?
        get() = mParam
        set(value) {
            mParam = value
        }

    fun setBorderWidth(borderWidth: Int) {
        this.borderWidth = borderWidth
    }

    fun setBorderRadius(borderRadius: Int) {
        this.borderRadius = borderRadius
    }

    fun setLightColor(lightColor: Int) {
        this.lightColor = lightColor
    }

    fun setDarkColor(darkColor: Int) {
        this.darkColor = darkColor
    }

    /**
     * The frame never receives or consumes touch events. Point checks go through inRect.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }

    fun setOnSelectListener(listener: OnSelectListener) {
        selectListener = listener
    }

    fun isValid(): Boolean {
        // Elvis binds tighter than the comparison, so each side reads (width ?: 0) > 0. Missing
        // params, WRAP_CONTENT (-2) and MATCH_PARENT (-1) all count as invalid.
        return layoutParams?.width ?: 0 > 0 && layoutParams?.height ?: 0 > 0
    }

    /**
     * View.setSelected calls this only when the flag actually changes, and after storing it, so
     * the listener reads the new isSelected.
     */
    override fun dispatchSetSelected(selected: Boolean) {
        selectListener?.onSelectChanged(this)
    }

    fun updateIfNeeded(newParam: KgFrameParam?) {
        // Objects.equals lets two nulls, or equal params, skip all layout work.
        if (Objects.equals(mParam, newParam)) {
            return
        }
        mParam = newParam
        // Throws ClassCastException if the parent's layout params are missing or are not margin
        // params.
        val param = layoutParams as ViewGroup.MarginLayoutParams
        mParam?.rect?.let {
            param.width = it.width()
            param.height = it.height()
            param.topMargin = it.top
            // rect.left becomes marginStart, so under RTL it is measured from the right edge.
            param.marginStart = it.left
        }
        mParam?.gravity?.let {
            // NO_GRAVITY leaves the view's current gravity unchanged.
            if (mParam?.gravity != Gravity.NO_GRAVITY) {
                ViewUtil.setGravity(this, it)
            }
        }
        // A null param applies nothing here. Otherwise the direction is set only when it differs.
        if (mParam == null || layoutDirection != mParam?.layoutDirection) {
            mParam?.layoutDirection?.let {
                layoutDirection = it
            }
        }
        // Reassigning layoutParams requests a new layout, which makes the edited margins and size
        // take effect.
        layoutParams = param
    }

    /**
     * Layout goes first, then the border values, then the color mode, because setColorMode reads
     * borderWidth and borderRadius. If colorMode is null, the new border values are stored but not
     * drawn.
     */
    fun updateLayoutAndBorder(
        layoutResources: KgFrameLayoutResources?,
        colorMode: Int? = null,
        @DimenRes borderRadiusRes: Int? = null,
        @DimenRes borderWidthRes: Int? = null,
    ) {
        layoutResources?.let {
            updateLayout(it)
        }
        borderWidth = borderWidthRes?.let {
            resources.getDimensionPixelSize(it)
        } ?: borderWidth
        borderRadius = borderRadiusRes?.let {
            resources.getDimensionPixelSize(it)
        } ?: borderRadius
        colorMode?.let {
            setColorMode(it)
        }
    }

    private fun updateLayout(layoutResources: KgFrameLayoutResources) {
        val param = layoutParams as ViewGroup.MarginLayoutParams
        param.width = dimenPixel(layoutResources.widthRes, param.width)
        param.height = dimenPixel(layoutResources.heightRes, param.height)
        param.marginStart = dimenPixel(layoutResources.marginStartRes, param.marginStart)
        param.marginEnd = dimenPixel(layoutResources.marginEndRes, param.marginEnd)
        // layoutParams is the same object as param, so this fallback equals param.topMargin.
        param.topMargin = dimenPixel(
            layoutResources.marginTopRes,
            (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
                ?: 0
        )
        param.bottomMargin = dimenPixel(
            layoutResources.marginBottomRes,
            (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin
                ?: 0
        )
        layoutParams = param
    }

    private fun dimenPixel(res: Int?, default: Int): Int {
        // For example, null keeps the default, and MATCH_PARENT (-1) passes through unresolved.
        // Any other id is resolved as a dimension in pixels.
        val pixel = when (res) {
            null -> default
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT -> res

            else -> {
                resources.getDimensionPixelSize(res)
            }
        }
        return pixel
    }

    fun inRect(
        x: Int,
        y: Int,
        totalWidth: Int,
        enableHorizontalMirrored: Boolean,
        layoutDirection: Int
    ): Boolean {
        // Edges are inclusive. With mirroring on under RTL, totalWidth 1080 and x 100 give finalX
        // 980. A null param or rect returns false.
        mParam?.rect?.let { areaF ->
            // Mirror x horizontally for right-to-left layouts
            val finalX = if (enableHorizontalMirrored && layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                totalWidth - x
            } else {
                x
            }
            val isInWidth = areaF.left <= finalX && finalX <= areaF.right
            val isInHeight = areaF.top <= y && y <= areaF.bottom
            return isInWidth && isInHeight
        } ?: return false
    }

    fun setColorMode(mode: Int) {
        // Mode 0 picks the dark color, and any other value picks the light one.
        val color: Int = if (mode == 0) {
            darkColor
        } else {
            lightColor
        }

        // Alpha matches the current selection (0.8 selected, 0.3 not).
        alpha = if (isSelected) {
            SELECTED_ALPHA
        } else {
            UNSELECT_ALPHA
        }
        background = createRoundFrameDrawable(
            color,
            borderWidth,
            borderRadius
        )
    }

    /**
     * Applies the same two alpha levels through alphaTo whenever the selection flips.
     */
    class DefaultSelectListener : OnSelectListener {
        override fun onSelectChanged(view: View) {
            if (view.isSelected) {
                view.alphaTo(SELECTED_ALPHA)
            } else {
                view.alphaTo(UNSELECT_ALPHA)
            }
        }
    }
}

/**
 * True when the rect is empty or inverted. For example, width 0 or a negative height returns true.
 */
fun Rect.isInValidParam(): Boolean {
    return this.width() <= 0 || this.height() <= 0
}

/**
 * Also true when either side is within threshold of the parent's. For example, parent width 1080,
 * rect width 1070 and threshold 20 give 10 ≤ 20, so it returns true.
 */
fun Rect.mayInvalid(parent: View, threshold: Int): Boolean {
    return this.isInValidParam() || Math.abs(parent.width - width()) <= threshold || Math.abs(
        parent.height - height()
    ) <= threshold
}
