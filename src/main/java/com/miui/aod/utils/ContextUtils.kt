/*
 * Thin Kotlin wrappers, @JvmStatic for Java callers, over Context calls that register receivers
 * for all users or as one user and create a context for a user id. A separate helper sets the
 * calling thread's context class loader.
 */
package com.miui.aod.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Handler
import android.os.UserHandle

/**
 * Context helpers for code that runs inside the system UI process as a plug-in.
 */
object ContextUtils {

    /**
     * Classes that are looked up by name (Gson, reflection, layout inflation of custom views) must
     * come from the plug-in's class loader, not from the host's.
     */
    fun fixClassLoader(pluginContext: Context) {
        // Only the calling thread changes, so every thread that loads classes by name needs its
        // own call.
        Thread.currentThread().contextClassLoader = pluginContext.classLoader
    }

    @JvmStatic
    fun registerReceiverForAllUsers(
        context: Context, receiver: BroadcastReceiver, filter: IntentFilter,
        permission: String?, scheduler: Handler?
    ) = context.registerReceiverForAllUsers(receiver, filter, permission, scheduler)

    @JvmStatic
    fun registerReceiverAsUser(
        context: Context, receiver: BroadcastReceiver, user: UserHandle, filter: IntentFilter?,
        permission: String?, scheduler: Handler?, flags: Int
    ) = context.registerReceiverAsUser(receiver, user, filter, permission, scheduler, flags)

    @JvmStatic
    fun createContextAsUser(context: Context, userId: Int, flags: Int): Context =
        context.createContextAsUser(UserHandle.of(userId), flags)
}
