/*
 * Callback receiving the view whose selection state changed.
 */
package com.miui.keyguard.editor.view

import android.view.View

interface OnSelectListener {
    fun onSelectChanged(view: View)
}
