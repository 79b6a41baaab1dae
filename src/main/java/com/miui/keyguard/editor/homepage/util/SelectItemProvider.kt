package com.miui.keyguard.editor.homepage.util

import androidx.recyclerview.widget.RecyclerView
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean

/**
 * Selection and preview are all nullable; callers must handle absent values. The screenshot
 * preview is whatever the provider shows the selected template with (the browser gives its
 * preview view and the template).
 */
interface SelectItemProvider {
    fun getSelectedItem(): TemplateItemBean?
    fun getSelectedViewHolder(): RecyclerView.ViewHolder?
    fun requireScreenshotPreview(): Pair<*, *>?
}
