/*
 * Supplies a rounded-rectangle outline sized to whatever view it is attached to. Built from one
 * radius, it uses Outline.setRoundRect with radii[0]. Built from an eight-value array, it builds a
 * Path with per-corner x/y radii, starting top-left and going clockwise. Either way it turns on
 * clipToOutline for the view.
 */
package com.miui.keyguard.editor.view

import android.graphics.Outline
import android.graphics.Path
import android.graphics.Rect
import android.view.View
import android.view.ViewOutlineProvider

import androidx.annotation.Size

class RoundOutlineProvider : ViewOutlineProvider {

    @Size(8)
    var radii: FloatArray

    private var isRect = false

    /**
     * Reading returns the first entry. Writing sets all eight entries, so in the array form it
     * gives every corner the same radius.
     */
    var radius: Float
        get() = radii[0]
        set(value) {
            for (i in radii.indices) {
                radii[i] = value
            }
        }

    constructor(@Size(8) radii: FloatArray) {
        this.radii = radii
    }

    constructor(radius: Float) {
        this.radii = FloatArray(8)
        this.isRect = true
        this.radius = radius
    }

    override fun getOutline(view: View, outline: Outline) {
        if (isRect) {
            outline.setRoundRect(Rect(0, 0, view.width, view.height), radius)
        } else {
            outline.setPath(Path().apply {
                addRoundRect(
                    0f,
                    0f,
                    view.width.toFloat(),
                    view.height.toFloat(),
                    radii,
                    Path.Direction.CW
                )
            })
        }
        view.clipToOutline = true
    }
}
