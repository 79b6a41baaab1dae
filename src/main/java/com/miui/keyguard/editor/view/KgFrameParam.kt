/*
 * Holds a frame's rectangle, view id and accessibility description resource, plus gravity (default
 * 0) and layout direction (default -1).
 */
package com.miui.keyguard.editor.view

import android.graphics.Rect
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import com.miui.keyguard.editor.R

data class KgFrameParam(
    @IdRes
    var id: Int = 0,
    val rect: Rect,
    @StringRes
    var contentDescriptionResId: Int = R.string.kg_font_filter_object_label_time,
) {
    var gravity = 0
    var layoutDirection = -1
}
