/*
 * Callbacks handed to ColorSelectorAdapter: a pick from a view, a plain colour pick, or a
 * progress-colour change alone.
 */
package com.miui.keyguard.editor.edit.color

import com.miui.keyguard.editor.view.ColorSelectView

interface OnColorSelectedListener {
    fun onColorSelected(
        colorSelectView: ColorSelectView, progressColor: Int,
        updateProgress: Boolean,
    )

    fun onColorSelected(color: Int, progressColor: Int)

    fun onProgressColorChanged(progressColor: Int)
}
