/*
 * Provides the views for the editor pager pages; only the font page must be implemented, and the
 * other pages default to null.
 */
package com.miui.keyguard.editor.edit.style

import android.view.View

interface PagerContentController {
    fun loadFontEditorContent(): View?

    fun loadClockTemplateEditorContent(): View? {
        return null
    }

    fun loadSignatureEditorContent(): View? {
    return null
  }
}
