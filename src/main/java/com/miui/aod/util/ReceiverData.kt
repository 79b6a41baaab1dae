package com.miui.aod.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter

/**
 * Groups a broadcast receiver with its context and an optional intent filter and permission, both
 * of which default to null.
 */
data class ReceiverData(
    val context: Context,
    val receiver: BroadcastReceiver,
    val filter: IntentFilter? = null,
    val permission: String? = null
)
