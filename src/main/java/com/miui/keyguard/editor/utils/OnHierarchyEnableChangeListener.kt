/*
 * Callback interface that reports a single enabled-or-disabled flag for a hierarchy.
 */
package com.miui.keyguard.editor.utils

interface OnHierarchyEnableChangeListener {
    fun onHierarchyEnableChange(enable: Boolean)
}
