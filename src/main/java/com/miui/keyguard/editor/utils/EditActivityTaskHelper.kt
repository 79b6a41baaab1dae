/*
 * Lifecycle observer for the editor activity. It clears a density flag by reflection and watches
 * the background_blur_enable secure setting. On ON_CREATE it registers a ContentObserver from an
 * IO coroutine. On ON_DESTROY it blocks any later registration and unregisters only if
 * registration succeeded. A setting change while the activity is below STARTED finishes the
 * activity when the new value differs from EditorActivity.backgroundBlurEnable; otherwise the
 * stored value is updated.
 */
package com.miui.keyguard.editor.utils

import android.content.Context
import android.database.ContentObserver
import android.provider.Settings
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.utils.task.Task
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import miuix.autodensity.DensityConfigManager

private const val TAG = "Keyguard-Editor-:EditActivityTaskHelper"

/**
 * File-level, so every helper instance shares it. Once the reflection succeeds, later calls return
 * immediately.
 */
@Volatile
private var isAvoidAutoDensityCausingCrash = false

/**
 * 提供一些任务辅助，任务放到线程里执行
 * 此处注册 ContentObserver 不用在主线程执行
 * */
class EditActivityTaskHelper(private val editorActivityWeak: WeakReference<EditorActivity>) :
    LifecycleEventObserver {

    /**
     * Cleared on ON_DESTROY and checked inside the IO coroutine, so a registration that starts
     * after destroy does nothing.
     */
    @Volatile
    private var isCanRegisterObserver = true

    /**
     * Set only after registerContentObserver returns, so unregistering is skipped for an observer
     * that was never registered.
     */
    @Volatile
    private var isRegisteredMiuiOpObserver = false

    /**
     * Each new helper starts the reflection on a Task thread, unless an earlier one already
     * succeeded.
     */
    init {
        avoidAutoDensityCausingCrash(true)
    }

    /**
     * 通过反射将 DensityConfigManager 的 mAutoDensityEnable 设为 false，
     * async 为 true 时在任务线程执行
     * */
    fun avoidAutoDensityCausingCrash(async: Boolean) {
        if (isAvoidAutoDensityCausingCrash) return
        if (async) {
            Task.submit {
                isAvoidAutoDensityCausingCrash = avoidAutoDensityCausingCrash()
                if (isAvoidAutoDensityCausingCrash) {
                    Log.i(TAG, "avoidAutoDensityCausingCrash in worker thread")
                }
            }
        } else {
            isAvoidAutoDensityCausingCrash = avoidAutoDensityCausingCrash()
        }
    }

    /**
     * Returns true once the field is set. Any reflection failure is logged and returns false,
     * which leaves the shared flag false so a later call tries again.
     */
    private fun avoidAutoDensityCausingCrash(): Boolean {
        return try {
            val autoDensityField =
                DensityConfigManager::class.java.getDeclaredField("mAutoDensityEnable")
            autoDensityField.isAccessible = true
            autoDensityField.setBoolean(DensityConfigManager.getInstance(), false)
            true
        } catch (e: Exception) {
            Log.e(TAG, "avoidAutoDensityCausingCrash error", e)
            false
        }
    }

    /**
     * Holds the activity weakly and does nothing once the activity is gone.
     */
    private val miuiOptimizationObserver: ContentObserver = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            val activity = editorActivityWeak.get() ?: return
            activity.contentResolver.run {
                val backgroundBlurEnable =
                    Settings.Secure.getInt(this, "background_blur_enable", 0) == 1
                Log.i(
                    TAG, "registerMiuiOptimizationObserver " +
                            "selfChange=$selfChange backgroundBlurEnable=${EditorActivity.backgroundBlurEnable}"
                )
                // For example, if the activity is stopped, the stored value is false and the
                // setting turns to 1, the activity is finished. When the activity is started, or
                // the value is unchanged, only the stored value is updated.
                when {
                    activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) ||
                            backgroundBlurEnable == EditorActivity.backgroundBlurEnable -> {
                        EditorActivity.backgroundBlurEnable = backgroundBlurEnable
                    }

                    else -> activity.finish()
                }
            }
        }
    }

    private fun registerMiuiOptimizationObserver(context: Context) {
        EditorActivityViewModel.getCoroutineScope(context).launch(Dispatchers.IO) {
            try {
                if (!isCanRegisterObserver) return@launch
                context.contentResolver.registerContentObserver(
                    Settings.Secure.getUriFor("background_blur_enable"),
                    false,
                    miuiOptimizationObserver
                )
                isRegisteredMiuiOpObserver = true
                Log.i(TAG, "registerMiuiOptimizationObserver in worker thread")
            } catch (e: Exception) {
                Log.e(
                    TAG,
                    "registerContentObserver for Optimization failure !"
                )
            }
        }
    }

    private fun unRegisterMiuiOptimizationObserver(context: Context) {
        if (isRegisteredMiuiOpObserver) {
            context.contentResolver.unregisterContentObserver(miuiOptimizationObserver)
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        val context = editorActivityWeak.get() ?: return
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                registerMiuiOptimizationObserver(context)
            }

            Lifecycle.Event.ON_DESTROY -> {
                // Set before unregistering, so a registration still waiting on IO sees the flag
                // and skips.
                isCanRegisterObserver = false
                unRegisterMiuiOptimizationObserver(context)
            }

            else -> {}
        }
    }
}
