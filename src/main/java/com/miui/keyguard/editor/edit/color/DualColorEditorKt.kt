@file:JvmName("DualColorEditorKt")

package com.miui.keyguard.editor.edit.color

import android.content.Context
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.view.ColorSelectEntity
import com.miui.keyguard.editor.view.ColorSelectView

/**
 * Builds 14 entries: auto-pick, twelve preset colors, then the HSL picker. Both resource arrays
 * must hold at least 12 values, or indexing throws.
 */
fun Context.getDualColorSelectEntity(): List<ColorSelectEntity> {
    val defaultColors = resources.getIntArray(R.array.kg_color_editor_default_colors)
    val defaultHsl = resources.getIntArray(R.array.kg_color_editor_default_progress_colors)
    // A new list is returned on every call, so each adapter owns its own entities.
    return listOf(
        ColorSelectEntity(
            colorSource = ColorSelectView.ColorSource.AUTO_PICK,
            enable = false,
            hslIcon = R.drawable.kg_ic_auto_pick_color,
        ),
        ColorSelectEntity(
            enable = false,
            selectedColor = defaultColors[0],
            selectedHsl = defaultHsl[0],
        ),
        ColorSelectEntity(
            selectedColor = defaultColors[1],
            selectedHsl = defaultHsl[1],
        ),
        ColorSelectEntity(
            selectedColor = defaultColors[2],
            selectedHsl = defaultHsl[2],
        ),
        ColorSelectEntity(
            selectedColor = defaultColors[3],
            selectedHsl = defaultHsl[3],
        ),
        ColorSelectEntity(
            selectedColor = defaultColors[4],
            selectedHsl = defaultHsl[4],
        ),
        ColorSelectEntity(
            selectedColor = defaultColors[5],
            selectedHsl = defaultHsl[5],
        ),
        ColorSelectEntity(
            selectedColor = defaultColors[6],
            selectedHsl = defaultHsl[6],
        ),
        ColorSelectEntity(
            selectedColor = defaultColors[7],
            selectedHsl = defaultHsl[7],
        ),
        ColorSelectEntity(
            selectedColor = defaultColors[8],
            selectedHsl = defaultHsl[8],
        ),
        ColorSelectEntity(
            selectedColor = defaultColors[9],
            selectedHsl = defaultHsl[9],
        ),
        ColorSelectEntity(
            selectedColor = defaultColors[10],
            selectedHsl = defaultHsl[10],
        ),
        ColorSelectEntity(
            selectedColor = defaultColors[11],
            selectedHsl = defaultHsl[11],
        ),
        ColorSelectEntity(
            colorSource = ColorSelectView.ColorSource.HSL,
            hslIcon = R.drawable.kg_ic_color_picker,
        )
    )
}
