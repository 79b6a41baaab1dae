/*
 * A RecyclerView subclass that turns nested scrolling off once at construction, so it does not
 * take part in nested scrolling with its parents.
 */
package com.miui.keyguard.editor.edit.view

import android.content.Context
import android.util.AttributeSet
import miuix.recyclerview.widget.RecyclerView

open class EditorDialogHorizontalRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {
    init {
        isNestedScrollingEnabled = false
    }
}
