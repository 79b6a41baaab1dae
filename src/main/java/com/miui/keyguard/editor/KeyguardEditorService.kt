/*
 * Exposes a bound AIDL service through which a client registers a callback and sends string-keyed
 * commands. Each command is forwarded to the EditorServiceManager singleton. The service holds no
 * state of its own. onBind always returns the same stub, so every bound client talks to the same
 * manager.
 */
package com.miui.keyguard.editor

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.util.Log

import com.miui.keyguardeditor.IMiuiKeyguardEditorCallback
import com.miui.keyguardeditor.IMiuiKeyguardEditorService

class KeyguardEditorService : Service() {
    private val TAG = "KeyguardEditorService"

    private val mBinder = object : IMiuiKeyguardEditorService.Stub() {
        override fun registerCallback(callback: IMiuiKeyguardEditorCallback) {
            Log.d(TAG, "registerCallback")
            EditorServiceManager.getInstance().setIMiuiKeyguardEditorCallback(callback)
        }

        override fun unregisterCallback() {
            Log.d(TAG, "unregisterCallback")
            // Unregistering is expressed by handing null to the manager, so no callback argument
            // is needed.
            EditorServiceManager.getInstance().setIMiuiKeyguardEditorCallback(null)
        }

        override fun sendCommand(action: String, bundle: Bundle) {
            Log.d(TAG, "editor service action $action")
            // An action that matches no branch falls through the when without effect. Only the
            // transformer-start action reads the bundle.
            when(action) {
                "action_start_transformer_animation" -> {
                    // Missing keys read as false and 0 through the Bundle getters' defaults, so
                    // the manager still receives values.
                    val isUnlock = bundle.getBoolean("isUnlock")
                    val startTouchTime = bundle.getLong("startTouchTime")
                    val startAnimTime = bundle.getLong("startAnimTime")
                    EditorServiceManager.getInstance()
                        .onReceivedStartTransformerAnimation(isUnlock, startTouchTime, startAnimTime)
                }

                "action_keyguard_unlocked" -> {
                    EditorServiceManager.getInstance().onReceiveKeyguardUnlocked()
                }

                "action_start_exit_transformer_animation" -> {
                    EditorServiceManager.getInstance().onReceivedStartExitTransformerAnimation()
                }

                "action_exit_without_unlock" -> {
                    EditorServiceManager.getInstance().onReceiveExitWithoutUnLockCommand()
                }

                "action_finish_editor" -> {
                    EditorServiceManager.getInstance().onReceiveFinishCommand()
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")
    }

    override fun onBind(intent: Intent?): IBinder {
        Log.d(TAG, "onBind")
        return mBinder
    }
}
