/*
 * Log tag and message codes shared by BroadcastDispatcher's handler.
 */
package com.miui.aod.util

internal const val TAG = "BroadcastDispatcher"

internal const val MSG_ADD_RECEIVER = 0

internal const val MSG_REMOVE_RECEIVER = 1
