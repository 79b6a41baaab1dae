/*
 * Builds the swatch list for the dual-colour editor: a fixed auto-pick entry, then twelve preset
 * swatches read from two parallel resource arrays, then a final HSL-picker entry. @file:JvmName
 * exposes the function to Java as a static method of DualColorEditorKt, which takes the Context as
 * its first argument.
 */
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
    // Swatch colours for entries 1 to 12. Element i goes to list position i+1, so position 1 gets
    // defaultColors[0]. Only the first 12 values are read, and any extra values are ignored.
    val defaultColors = resources.getIntArray(R.array.kg_color_editor_default_colors)
    // These are the HSL slider colours, paired with the swatch at the same index, so both arrays
    // must stay in the same order. For example, defaultHsl[5] belongs to defaultColors[5].
    val defaultHsl = resources.getIntArray(R.array.kg_color_editor_default_progress_colors)
    // A new list is returned on every call, so each adapter owns its own entities.
    return listOf(
        ColorSelectEntity(
            source = ColorSelectView.ColorSource.AUTO_PICK,
            mutable = false,
            drawable = R.drawable.kg_ic_auto_pick_color,
        ),
        ColorSelectEntity(
            mutable = false,
            color = defaultColors[0],
            progressColor = defaultHsl[0],
        ),
        ColorSelectEntity(
            color = defaultColors[1],
            progressColor = defaultHsl[1],
        ),
        ColorSelectEntity(
            color = defaultColors[2],
            progressColor = defaultHsl[2],
        ),
        ColorSelectEntity(
            color = defaultColors[3],
            progressColor = defaultHsl[3],
        ),
        ColorSelectEntity(
            color = defaultColors[4],
            progressColor = defaultHsl[4],
        ),
        ColorSelectEntity(
            color = defaultColors[5],
            progressColor = defaultHsl[5],
        ),
        ColorSelectEntity(
            color = defaultColors[6],
            progressColor = defaultHsl[6],
        ),
        ColorSelectEntity(
            color = defaultColors[7],
            progressColor = defaultHsl[7],
        ),
        ColorSelectEntity(
            color = defaultColors[8],
            progressColor = defaultHsl[8],
        ),
        ColorSelectEntity(
            color = defaultColors[9],
            progressColor = defaultHsl[9],
        ),
        ColorSelectEntity(
            color = defaultColors[10],
            progressColor = defaultHsl[10],
        ),
        ColorSelectEntity(
            color = defaultColors[11],
            progressColor = defaultHsl[11],
        ),
        ColorSelectEntity(
            source = ColorSelectView.ColorSource.HSL,
            drawable = R.drawable.kg_ic_color_picker,
        )
    )
}
