package com.miui.keyguard.editor.homepage.view.adapter

import android.view.View

/**
 * Views and data of one template preview page. switchHome toggles between home and lock previews,
 * with init defaulting to true.
 */
interface PreviewHolder {
    val customButton: View?
    val homePreview: View?
    val lockPreview: View?
    val previewData: Any?
    /** A function, since the holders are RecyclerView.ViewHolders whose itemView is a field. */
    fun getItemView(): View?
    fun switchHome(isHome: Boolean, init: Boolean = true)
}
