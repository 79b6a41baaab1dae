package com.miui.keyguard.editor.edit.color

import android.content.Context
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.view.ColorSelectEntity
import com.miui.keyguard.editor.view.ColorSelectView.ColorSource

/**
 * Builds the single-color palette in display order: auto-pick first, then twelve preset swatches,
 * then the HSL picker last. Both resource arrays need at least 12 entries, or indexing throws.
 */
internal fun getSingleColorSelectEntity(context: Context): List<ColorSelectEntity> {
    val colors = context.resources.getIntArray(R.array.kg_color_editor_default_colors)
    val progressColors = context.resources.getIntArray(R.array.kg_color_editor_default_progress_colors)
    // Presets interleave index n with n + 6 (6, 0, 7, 1, …, 11, 5), so the grid alternates between
    // the two halves of the arrays.
    return listOf(
        ColorSelectEntity(ColorSource.AUTO_PICK, mutable = false, drawable = R.drawable.kg_ic_auto_pick_color),
        ColorSelectEntity(color = colors[6], progressColor = progressColors[6]),
        ColorSelectEntity(mutable = false, color = colors[0], progressColor = progressColors[0]),
        ColorSelectEntity(color = colors[7], progressColor = progressColors[7]),
        ColorSelectEntity(color = colors[1], progressColor = progressColors[1]),
        ColorSelectEntity(color = colors[8], progressColor = progressColors[8]),
        ColorSelectEntity(color = colors[2], progressColor = progressColors[2]),
        ColorSelectEntity(color = colors[9], progressColor = progressColors[9]),
        ColorSelectEntity(color = colors[3], progressColor = progressColors[3]),
        ColorSelectEntity(color = colors[10], progressColor = progressColors[10]),
        ColorSelectEntity(color = colors[4], progressColor = progressColors[4]),
        ColorSelectEntity(color = colors[11], progressColor = progressColors[11]),
        ColorSelectEntity(color = colors[5], progressColor = progressColors[5]),
        ColorSelectEntity(source = ColorSource.HSL, drawable = R.drawable.kg_ic_color_picker)
    )
}
