package com.miui.keyguard.editor.view

/**
 * Private to this file, so it cannot clash with the TAG in AutoBottomSheetKt.kt.
 */
private const val TAG = "CenterCropDrawable"
