package com.miui.keyguard.editor.homepage.util

import android.graphics.Bitmap
import androidx.recyclerview.widget.RecyclerView
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean

/**
 * Selection and preview are all nullable; callers must handle absent values.
 */
interface SelectItemProvider {
    val selectedItem: TemplateItemBean?
    val selectedViewHolder: RecyclerView.ViewHolder?
    fun requireScreenshotPreview(): Pair<Bitmap, Bitmap>?
}
