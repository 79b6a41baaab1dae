/*
 * Pairs a template view with its view type; getCenter returns the view's midpoint in its parent's
 * coordinates.
 */
package com.miui.keyguard.editor.edit.base

import android.graphics.Point

class EditViewHolder(
    val itemView: BaseTemplateView,
    val viewType: Int
) {

    fun getCenter(): Point {
        return Point(
            itemView.left + itemView.width / 2,
            itemView.top + itemView.height / 2
        )
    }
}
