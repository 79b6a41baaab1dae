/*
 * Sends keyguard shortcut analytics events through one OneTrack instance that is created once.
 * init must run first to build that instance; until it does, trackEvent drops every event without
 * error. Each public handler fills an ArrayMap with a tip id, fields for that event and the shared
 * data version, then passes it with an event name to trackEvent. The action and expose handlers
 * also derive a screen type from the device's fold or flip state.
 */
package com.miui.keyguard.shortcuts.analy

import android.content.Context
import android.util.ArrayMap

import com.miui.aod.analy.AnalyticsWrapper
import com.miui.keyguard.shortcuts.utils.DeviceHelper
import com.xiaomi.onetrack.OneTrack

object ShortcutAnalyticManager {

    /**
     * Null until init builds it; every handler reaches it only through trackEvent.
     */
    private var mOneTrack: OneTrack? = null
    /**
     * 埋点: 获取屏幕类型
     */
    private fun getScreenType(context: Context?): String {
        // Worked cases: a null context gives UNKNOWN; a device that is neither flip nor fold gives
        // NOTHING before the screen check runs; a fold or flip device on its internal screen gives
        // INTERNAL_SCREEN, otherwise EXTERNAL_SCREEN.
        return if (context == null) {
            UNKNOWN
        } else when {
            !DeviceHelper.isFlipDevice(context) && !DeviceHelper.isFoldDevice(context) -> NOTHING
            DeviceHelper.isInternalScreen(context) -> INTERNAL_SCREEN
            else -> EXTERNAL_SCREEN
        }
    }
    /**
     * 埋点: 记录动作事件
     */
    fun handleKeyguardActionEvent(context: Context?, lockScreenAction: String?, success: Boolean,funtionName: String?) {
        // A null context still produces an event, tagged with the UNKNOWN screen type.
        val screenType = getScreenType(context)
        trackEvent(
            EVENT_KEYGUARD_ACTION, ArrayMap<String, Any?>().apply {
                put(KEY_TIP, TIP_DEDICATED_SHORTCUT_ACTION)
                put(KEY_FUNTION_NAME, funtionName)
                put(KEY_LOCK_SCREEN_ACTION, lockScreenAction)
                // The boolean outcome is sent as one of two strings, SUCCESS or FAIL, not as true
                // or false.
                put(KEY_ACTION_STATUS, if (success) SUCCESS else FAIL)
                put(KEY_SCREEN_TYPE, screenType)
                put(KEY_DATA_VERSION, DATA_VERSION)
            }
        )
    }
    /**
     * 埋点:记录Icon曝光
     */
    fun handleKeyguardShortcutExposeEvent(context: Context?, shortcutName: String?,funtionName: String?) {
        val screenType = getScreenType(context)
        trackEvent(
            EVENT_EXPOSE, ArrayMap<String, Any?>().apply {
                put(KEY_TIP, TIP_EXPOSE)
                // KEY_EXPOSE_ICON is stored here as the value of the expose way field, not as a
                // key.
                put(KEY_EXPOSE_WAY, KEY_EXPOSE_ICON)
                put(KEY_FUNTION_NAME, funtionName)
                put(KEY_SCREEN_TYPE, screenType)
                put(KEY_DATA_VERSION, DATA_VERSION)
            }
        )
    }

    /**
     * 埋点:进入专属快捷
     */
    fun handleKeyguardShortcutEnterEvent(leftName: String?, rightName: String?){
        trackEvent(
            EVENT_ENTER, ArrayMap<String, Any?>().apply {
                put(KEY_TIP, TIP_ENTER)
                put(KEY_LEFT_NAME, leftName)
                put(KEY_RIGHT_NAME, rightName)
                put(KEY_DATA_VERSION, DATA_VERSION)
            }
        )
    }
    /**
     * 埋点:退出专属快捷
     */
    fun handleKeyguardShortcutExitEvent(isEdit: Boolean, leftName: String?, rightName: String?){
        trackEvent(
            EVENT_QUIT, ArrayMap<String, Any?>().apply {
                put(KEY_TIP, TIP_QUIT)
                put(KEY_IF_EDIT, if (isEdit) EDIT else NO_EDIT)
                // Side names are recorded only when the user edited; an exit without edits sends
                // just the tip, the edit flag and the data version.
                if (isEdit) {
                    put(KEY_LEFT_NAME, leftName)
                    put(KEY_RIGHT_NAME, rightName)
                }
                put(KEY_DATA_VERSION, DATA_VERSION)
            }
        )
    }

    fun recordWhenMoveToOpen(context: Context?, success: Boolean, isLeftSide: Boolean,
                             funtionName: String?) {
        // Maps the swipe side onto the left or right action constant and reuses the generic action
        // event, so move-to-open records carry the same fields as other actions.
        handleKeyguardActionEvent(context,
            if (isLeftSide) ACTION_LEFT_MOVE_TO_OPEN else ACTION_RIGHT_MOVE_TO_OPEN,
            success,funtionName)
    }

    @JvmStatic
    fun init(context: Context?, isInternational: Boolean, oneTrackMode: OneTrack.Mode) {
        // Only the first call builds the instance; later calls with other arguments or another
        // mode are ignored.
        if (mOneTrack == null) {
            mOneTrack =
                AnalyticsWrapper.buildOneTrack(context, isInternational, oneTrackMode)
        }
    }

    private fun trackEvent(eventName: String, params: Map<String, Any?>) {
        // With no instance built, the event is dropped silently.
        mOneTrack?.let { it ->
            it.track(eventName, params)
        }
    }
}
