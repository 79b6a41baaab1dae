/*
 * Holds the size code 2, which LinkageClock treats as the large layout.
 */
@file:JvmName("FlipLinkageClockKt")

package com.miui.aod.widget

internal const val DATA_SIZE_LARGE = 2
