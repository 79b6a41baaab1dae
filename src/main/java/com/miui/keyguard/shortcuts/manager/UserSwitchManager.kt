/*
 * Rebinds the shortcut manager whenever a user switch finishes. init stores the context and
 * registers a UserSwitchObserver with the activity manager service, which is obtained by
 * reflection on ActivityManager.getService. On each completed switch, the observer releases
 * MiuiShortcutManager, refreshes the current user ID, and initialises the manager again with the
 * stored context. release unregisters the observer and clears all three fields, so a callback
 * arriving afterwards finds no context and skips re-initialisation.
 */
package com.miui.keyguard.shortcuts.manager

import android.annotation.SuppressLint
import android.app.IActivityManager
import android.app.UserSwitchObserver
import android.content.Context
import com.miui.aod.utils.UserHandleUtils
import com.miui.keyguard.shortcuts.utils.LogUtils

/**
 * UserSwitchManager 监听用户切换并在切换后重新绑定快捷方式
 */
@SuppressLint("StaticFieldLeak")
object UserSwitchManager {
    private const val TAG = "UserSwitchManager"
    private var iActivityManager: IActivityManager? = null
    private var userSwitchObserver: UserSwitchObserver? = null
    private var context: Context? = null

    fun init(sysuiContext: Context) {
        context = sysuiContext
        registerUserSwitchObserver()
    }

    fun release() {
        userSwitchObserver?.let { observer ->
            iActivityManager?.unregisterUserSwitchObserver(observer)
        }
        iActivityManager = null
        userSwitchObserver = null
        context = null
    }

    private fun registerUserSwitchObserver() {
        try {
            val activityManagerClass =
                Class.forName("android.app.ActivityManager")
            val getServiceMethod = activityManagerClass.getDeclaredMethod("getService")
            getServiceMethod.isAccessible = true
            userSwitchObserver = object : UserSwitchObserver() {
                override fun onUserSwitchComplete(userId: Int) {
                    MiuiShortcutManager.release()
                    // 更新当前用户 ID
                    UserHandleUtils.refresh()
                    LogUtils.logD(TAG,
                        "onUserSwitchComplete, currentUserId = ${UserHandleUtils.USER_CURRENT}")
                    context?.let {
                        MiuiShortcutManager.init(it)
                    }
                }
            }
            // If the reflective call or the cast throws, the catch only logs, so no observer is
            // registered, and release later skips unregistering because iActivityManager stays
            // null.
            iActivityManager = getServiceMethod.invoke(null) as IActivityManager
            iActivityManager?.registerUserSwitchObserver(userSwitchObserver, TAG)
        } catch (t: Throwable) {
            LogUtils.logE(TAG, t.message.toString())
        }
    }
}
