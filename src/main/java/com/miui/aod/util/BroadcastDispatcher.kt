/*
 * Registers and unregisters broadcast receivers for the current user by posting messages to a
 * handler on the broadcast looper, so the receivers set is only read or changed on that one
 * thread. registerReceiver checks the filter on the caller's thread, then posts MSG_ADD_RECEIVER
 * with the flags in arg1. unregisterReceiver posts MSG_REMOVE_RECEIVER. Both go through the same
 * queue, so adds and removes are handled in the order they were sent.
 */
package com.miui.aod.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.ArraySet
import android.util.Log
import com.miui.aod.Utils
import com.miui.aod.utils.ContextUtils as APContextUtils
import com.miui.aod.utils.UserHandleUtils

open class BroadcastDispatcher {

    private val broadcastLooper = Utils.provideBroadcastRunningLooper()
    /**
     * Scheduler handler passed to registration; it shares the broadcast looper with handler.
     */
    private val workerHandler  = Handler(broadcastLooper)
    /**
     * Receivers registered through this dispatcher; adding one already present is ignored, and
     * removing one not present does nothing.
     */
    private val receivers = ArraySet<BroadcastReceiver>()
    private val handler = object : Handler(broadcastLooper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_ADD_RECEIVER -> {
                    val data = msg.obj as ReceiverData
                    val receiver = data.receiver
                    val flags = msg.arg1
                    Log.d(TAG, "MSG_ADD_RECEIVER: $receiver")
                    if (!receivers.contains(receiver)) {
                        receivers.add(receiver)
                        APContextUtils.registerReceiverAsUser(data.context, receiver, UserHandleUtils.getUserHandle(UserHandleUtils.USER_CURRENT),data.filter,data.permission,workerHandler,flags)
                    }
                }
                MSG_REMOVE_RECEIVER -> {
                    val data = msg.obj as ReceiverData
                    val receiver = data.receiver
                    Log.d(TAG, "MSG_REMOVE_RECEIVER: $receiver")
                    if (receivers.contains(receiver)) {
                        try {
                            data.context.unregisterReceiver(receiver)
                        } catch (e: IllegalArgumentException) {
                            Log.e(TAG, "Trying to unregister unregistered receiver", IllegalStateException(e))
                        }
                        receivers.remove(receiver)
                    }
                }
                else -> super.handleMessage(msg)
            }
        }
    }

    /**
     * JvmOverloads gives Java callers overloads that omit flags and permission, which default to
     * RECEIVER_EXPORTED and no permission.
     */
    @JvmOverloads
    open fun registerReceiver(
        context: Context,
        receiver: BroadcastReceiver,
        filter: IntentFilter,
        flags : Int = Context.RECEIVER_EXPORTED,
        permission: String? = null
    ) {
        checkFilter(filter)
        val data = ReceiverData(context, receiver, filter, permission)
        handler.obtainMessage(MSG_ADD_RECEIVER, flags,0, data).sendToTarget()
    }

    /**
     * Collects every problem before throwing a single IllegalArgumentException, so the caller sees
     * all of them at once and nothing is posted.
     */
    private fun checkFilter(filter: IntentFilter) {
        val sb = StringBuilder()
        if (filter.countActions() == 0) {
            sb.append("Filter must contain at least one action. ")
        }
        if (filter.countDataAuthorities() != 0) {
            sb.append("Filter cannot contain DataAuthorities. ")
        }
        if (filter.countDataPaths() != 0) {
            sb.append("Filter cannot contain DataPaths. ")
        }
        if (filter.countDataSchemes() != 0) {
            sb.append("Filter cannot contain DataSchemes. ")
        }
        if (filter.countDataTypes() != 0) {
            sb.append("Filter cannot contain DataTypes. ")
        }
        if (filter.priority != 0) {
            sb.append("Filter cannot modify priority. ")
        }
        if (!TextUtils.isEmpty(sb)) {
            throw IllegalArgumentException(sb.toString())
        }
    }

    open fun unregisterReceiver(context: Context, receiver: BroadcastReceiver) {
        val data = ReceiverData(context, receiver)
        handler.obtainMessage(MSG_REMOVE_RECEIVER, data).sendToTarget()
    }

}
