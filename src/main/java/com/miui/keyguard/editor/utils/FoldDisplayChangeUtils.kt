/*
 * Registers and unregisters a display-fold listener with the system window manager, using the
 * non-SDK ServiceManager and IWindowManager interfaces. Each call looks up the "window" service
 * afresh. Any exception is caught and logged under the combined tag, so a failure never reaches
 * the caller and the listener simply stays unregistered or registered.
 */
package com.miui.keyguard.editor.utils

import android.annotation.SuppressLint
import android.os.ServiceManager
import android.util.Log
import android.view.IDisplayFoldListener
import android.view.IWindowManager

object FoldDisplayChangeUtils {

    private const val TAG = "Keyguard-Editor:"

    private const val TAG_FOLD_DISPLAY_CHANGE_UTILS = "AodFoldDisplayChangeUtils"

    /**
     * Registration failure is only logged, so callers get no signal that fold events will not
     * arrive.
     */
    @SuppressLint("PrivateApi")
    fun registerDisplayFoldListener(displayFoldListener: IDisplayFoldListener?) {
        try {
            IWindowManager.Stub.asInterface(
                ServiceManager.getService("window")
            ).registerDisplayFoldListener(displayFoldListener)
        } catch (e: Exception) {
            Log.e(
                TAG + TAG_FOLD_DISPLAY_CHANGE_UTILS,
                "call error while get registerDisplayFoldListener",
                e
            )
        }
    }

    /**
     * Pass the same listener instance that was registered.
     */
    @SuppressLint("PrivateApi")
    fun unregisterDisplayFoldListener(displayFoldListener: IDisplayFoldListener?) {
        try {
            IWindowManager.Stub.asInterface(
                ServiceManager.getService("window")
            ).unregisterDisplayFoldListener(displayFoldListener)
        } catch (e: Exception) {
            Log.e(
                TAG + TAG_FOLD_DISPLAY_CHANGE_UTILS,
                "call error while get unregisterDisplayFoldListener",
                e
            )
        }
    }
}
