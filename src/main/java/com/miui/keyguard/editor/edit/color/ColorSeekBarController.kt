/*
 * Shows and hides a primary and a secondary SeekBar by adding them to and removing them from one
 * container, so a bar counts as visible only while it is a child of that container. attach must
 * run first: it stores the bars and their enable flags, detaches both bars and installs the shared
 * layout transition. initSeekbar and onColorSelect then pick the bar for the chosen selector, show
 * or hide it, and set its progress from the color's HSL lightness. setSeekbarEnable switches a bar
 * off and hides it at once.
 */
package com.miui.keyguard.editor.edit.color

import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import com.miui.keyguard.editor.edit.view.ColorSelectEntity
import miuix.androidbasewidget.widget.SeekBar

class ColorSeekBarController {

    private var primarySeekBar: SeekBar? = null
    private var secondarySeekBar: SeekBar? = null
    private var container: ViewGroup? = null
    private val colorLayoutTransition: ColorLayoutTransition = ColorLayoutTransition()

    /**
     * Enable flags limit showing a bar in initSeekbar; they start as true until attach or
     * setSeekbarEnable changes them.
     */
    private var primarySeekBarEnable: Boolean = true
    private var secondarySeekBarEnable: Boolean = true

    fun attach(
        primarySeekBar: SeekBar?,
        secondarySeekBar: SeekBar?,
        container: ViewGroup?,
        primarySeekBarEnable: Boolean = true,
        secondarySeekBarEnable: Boolean = true
    ) {
        this.primarySeekBar = primarySeekBar
        this.secondarySeekBar = secondarySeekBar
        this.primarySeekBarEnable = primarySeekBarEnable
        this.secondarySeekBarEnable = secondarySeekBarEnable
        this.container = container

        // Both bars start detached, so neither counts as visible until setViewVisible adds it; the
        // transition is set on the container so later adds and removes go through it.
        container?.run {
            primarySeekBar?.let {
                removeView(it)
            }
            secondarySeekBar?.let {
                removeView(it)
            }
            layoutTransition = colorLayoutTransition
        }
    }

    private fun isVisible(view: View?): Boolean {
        if (view == null) {
            return false
        }
        // Visibility here means membership in the container, not View.visibility; with no
        // container the answer is false.
        return container?.let { it.indexOfChild(view) != -1 } == true
    }

    private fun setViewVisible(view: View?, visible: Boolean, animate: Boolean = true) {
        val c = container
        if (view == null || c == null) {
            return
        }
        if (visible) {
            // Skips a bar already in the container or held by another parent, since adding a view
            // that already has a parent throws.
            if (c.indexOfChild(view) != -1 || view.parent != null) {
                return
            }
            if (animate) {
                view.alpha = 0f
            }
            // interceptCancel is cleared before an add and set before a remove, so the flag is in
            // place before the container changes.
            colorLayoutTransition.interceptCancel = false
            // With both bars present, the primary bar goes into the middle: with 2 or 3 children
            // it is inserted at index 1; otherwise the bar is appended.
            val index = if (view == primarySeekBar && secondarySeekBar != null) {
                c.childCount / 2
            } else {
                c.childCount
            }
            c.addView(view, index)

        } else {
            if (animate) {
                view.alpha = 1f
            }
            colorLayoutTransition.interceptCancel = true
            c.removeView(view)
        }
    }

    fun initSeekbar(selector: Boolean, mutable: Boolean, color: Int): SeekBar? {
        return if (selector) {
            // Setup shows the bar without the alpha change; progress is written only if the bar's
            // View.visibility is VISIBLE.
            setViewVisible(primarySeekBar, mutable && primarySeekBarEnable, false)
            setSeekbarProgress(primarySeekBar, color)
            primarySeekBar
        } else {
            // The secondary bar stays hidden whenever the primary bar is already in the container,
            // so this call does not add it next to the primary one.
            setViewVisible(
                secondarySeekBar,
                mutable && !isVisible(primarySeekBar) && secondarySeekBarEnable,
                false
            )
            setSeekbarProgress(secondarySeekBar, color)
            secondarySeekBar
        }
    }

    fun onColorSelect(selector: Boolean, entity: ColorSelectEntity) {
        val colorSeekBar = if (selector) {
            primarySeekBar
        } else {
            secondarySeekBar
        }
        val otherColorSeekBar = if (selector) {
            secondarySeekBar
        } else {
            primarySeekBar
        }
        // The chosen bar is shown with its progress only for a mutable entity; the other bar is
        // always removed, so afterwards only the chosen bar can remain in the container.
        colorSeekBar?.run {
            if (entity.mutable) {
                setViewVisible(colorSeekBar, true)
                setSeekbarProgress(colorSeekBar, entity.color)
            } else {
                setViewVisible(colorSeekBar, false)
            }
        }
        setViewVisible(otherColorSeekBar, false)
    }

    fun seekbarEnable(primary: Boolean): Boolean {
        return if (primary) {
            primarySeekBarEnable
        } else {
            secondarySeekBarEnable
        }
    }

    fun setSeekbarEnable(primary: Boolean, enable: Boolean) {
        if (primary) {
            // Disabling removes the bar at once without the alpha change; enabling does not add it
            // back, and the next initSeekbar call decides that.
            if (!enable) {
                setViewVisible(primarySeekBar, false, false)
            }
            primarySeekBarEnable = enable
        } else {
            if (!enable) {
                setViewVisible(secondarySeekBar, false, false)
            }
            secondarySeekBarEnable = enable
        }
    }

    private fun setSeekbarProgress(seekbar: SeekBar?, color: Int) {
        // Progress maps HSL lightness onto the bar's range: pure red 0xFFFF0000 has lightness 0.5,
        // so with max 100 the progress is 50; the product truncates toward zero.
        if (seekbar?.visibility == View.VISIBLE) {
            val outHsl = FloatArray(3)
            ColorUtils.colorToHSL(color, outHsl)
            seekbar.progress = (seekbar.max * outHsl[2]).toInt()
        }
    }

}
