// Stand-in for the system UI's plug-in interface com.android.systemui.plugins.miui.keyguard.MiuiShortcutPlugin,
// which the system UI hands to the lock-screen shortcut plug-in. Kotlin, not Java, because the plug-in overrides
// shortcutContentView as a property.
package com.android.systemui.plugins.miui.keyguard

import android.content.Context
import android.os.Bundle
import android.view.IRemoteAnimationFinishedCallback
import android.view.MotionEvent
import android.view.RemoteAnimationTarget
import android.view.ViewGroup

interface MiuiShortcutPlugin {
    /** The container the system UI adds to the lock screen's bottom area. */
    var shortcutContentView: ViewGroup?

    fun onCreate(sysuiContext: Context, pluginContext: Context) {}

    fun onDestroy() {}

    fun checkOccludedRemoteAnimation(
        targetApps: Array<RemoteAnimationTarget>,
        finishedCallback: IRemoteAnimationFinishedCallback
    ): Boolean

    fun checkUnoccludedRemoteAnimation(
        targetApps: Array<RemoteAnimationTarget>,
        finishedCallback: IRemoteAnimationFinishedCallback
    ): Boolean

    fun onTouchEvent(event: MotionEvent): Boolean

    fun registerPluginCallback(shortcutPluginCallback: ShortcutPluginCallback?)

    fun unregisterPluginCallback(callback: ShortcutPluginCallback?)

    /** An action the system UI sends by name; query actions return their answer. */
    fun onSystemUIAction(action: String, bundle: Bundle?): Any?

    /** The host side: the plug-in reports events, or asks the system UI a value, by name. */
    interface ShortcutPluginCallback {
        fun onShortcutPluginCallback(action: String, bundle: Bundle? = null): Any?
    }
}
