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
    val itemView: View?
    fun switchHome(isHome: Boolean, init: Boolean = true)
}
