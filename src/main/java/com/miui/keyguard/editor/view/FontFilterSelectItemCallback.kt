/*
 * Callback raised when a filter type item is picked, with its index and view.
 */
package com.miui.keyguard.editor.view

import android.view.View

interface FontFilterSelectItemCallback {
    fun onSelectItem(index: Int, view: View?)
}
