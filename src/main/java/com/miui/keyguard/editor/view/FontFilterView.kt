package com.miui.keyguard.editor.view

/**
 * Log tag for the font filter view.
 */
private const val TAG = "FontFilterView"
