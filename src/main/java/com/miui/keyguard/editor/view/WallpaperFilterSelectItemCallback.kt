package com.miui.keyguard.editor.view

import android.view.View

/**
 * Only onSelectItem must be implemented; callers omitting animate get true.
 */
interface WallpaperFilterSelectItemCallback {
    fun onCreatedItem(position: Int, itemView: View?) = Unit

    fun onSelectItem(position: Int, itemView: View?, animate: Boolean = true)
}
