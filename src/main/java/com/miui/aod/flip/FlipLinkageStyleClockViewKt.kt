/*
 * Defines the log tag shared by the flip clock code in this package.
 */
package com.miui.aod.flip

const val TAG = "FlipLinkageStyleClockViewType"
