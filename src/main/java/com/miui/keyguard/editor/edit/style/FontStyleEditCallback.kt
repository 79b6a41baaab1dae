/*
 * Lets an implementer supply the view that shows font styles, or null.
 */
package com.miui.keyguard.editor.edit.style

import android.view.View

interface FontStyleEditCallback {
    fun getFontStyleView(): View?
}
