package com.miui.keyguard.editor.view

/**
 * Private to this file, so it does not clash with other TAG constants in the package.
 */
private const val TAG = "AutoBottomSheet"
/**
 * Each flag is a distinct bit, so flags can be combined with OR.
 */
public const val ALIGN_TOP_TO_BOTTOM = 1 shl 0
public const val ALIGN_TOP_TO_TOP = 1 shl 1
public const val ALIGN_BOTTOM_TO_BOTTOM = 1 shl 2
public const val ALIGN_BOTTOM_TO_TOP = 1 shl 3

public const val ALIGN_START_TO_END = 1 shl 4
public const val ALIGN_START_TO_START = 1 shl 5
/**
 * END_TO_END is bit 7 and END_TO_START is bit 6, the reverse of declaration order.
 */
public const val ALIGN_END_TO_END = 1 shl 7
public const val ALIGN_END_TO_START = 1 shl 6

public const val ALIGN_SCREEN_CENTER_HORIZONTAL = 1 shl 8
const val ALIGN_SCREEN_CENTER_VERTICAL = 1 shl 9

const val ALIGN_SCREEN_BOTTOM = 1 shl 10
const val ALIGN_SCREEN_END = 1 shl 11
const val ALIGN_SCREEN_TOP = 1 shl 12
const val ALIGN_SCREEN_START = 1 shl 13
