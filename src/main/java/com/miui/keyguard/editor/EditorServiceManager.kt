/*
 * Connects the editor activity to the keyguard through a binder callback. Commands from the
 * keyguard are posted to the main looper and passed on to the current EditorActivity or to the
 * exit animation performer. Outgoing commands are packed into Bundles and sent through the
 * callback. A single shared instance holds weak references to the activity, so a newer activity
 * replaces the older one, which is queued to be finished later. currentState records the UI phase
 * that each handler sets. If the ready command is sent before the callback arrives, it is sent
 * again once the callback is set, and a watchdog registered earlier is cancelled when a non-null
 * callback arrives.
 */
package com.miui.keyguard.editor

import android.app.Application
import android.app.KeyguardManager
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.util.Log
import androidx.core.os.bundleOf
import com.miui.keyguard.editor.base.ExitAnimationPerformer
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.edit.base.BaseTemplateView
import com.miui.keyguard.editor.edit.base.TemplateApplier
import com.miui.keyguard.editor.homepage.util.ResourcesProvider
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.GSON_SINGLETON
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguardeditor.IMiuiKeyguardEditorCallback
import java.lang.ref.WeakReference

/**
 * Only one instance exists, reached through getInstance(), because the constructor is private.
 */
class EditorServiceManager private constructor() {
    private val TAG = "KeyguardEditorServiceManager"
    private var keyguardManager: KeyguardManager? = null
    /**
     * True while the ready command is still pending. sendEditorReadyCommand sets it when the
     * callback was missing or threw, and setIMiuiKeyguardEditorCallback checks it to send again.
     */
    private var isEditorReadyRequestSend = false
    private var iMiuiKeyguardEditorCallback: IMiuiKeyguardEditorCallback? = null

    /**
     * READY when the ready command is sent, SHOWING or SHOWBOUNCER when the enter transform
     * starts, and EXITING on exit without unlock.
     */
    var currentState: EditorState = EditorState.NULL
        private set
    private var activityReference: WeakReference<EditorActivity>? = null
    /**
     * Activities displaced by setActivity, kept until finishOtherActivity finishes them and clears
     * the list.
     */
    private var otherActivities: MutableList<WeakReference<EditorActivity>?> = ArrayList()
    private var exitAnimationPerformerReference: WeakReference<ExitAnimationPerformer?>? = null
    private val mainHandle: Handler = Handler(Looper.getMainLooper())
    private var serviceWatchDog: EditorServiceWatchDog? = null
    /**
     * Start of the wait in delyStartTransformerAnimation. It is reset each time a start request
     * arrives during a configuration change.
     */
    private var screenChangeTime = System.currentTimeMillis()

    /**
     * Editor 的UI状态。
     */
    enum class EditorState {
        READY,
        SHOWING,
        SHOWBOUNCER,
        EXITING,
        NULL
    }

    /**
     * A second call keeps the previous activity: it moves to otherActivities so
     * finishOtherActivity can close it later. The keyguard manager is looked up again from the
     * application context on every call.
     */
    fun setActivity(baseActivity: EditorActivity) {
        Log.d(TAG, "setActivity: $baseActivity")
        val currentActivity = activityReference
        if (currentActivity == null) {
            activityReference = WeakReference(baseActivity)
        } else {
            Log.d(TAG, "already have activity=${currentActivity.get()}")
            otherActivities.add(currentActivity)
            activityReference = WeakReference(baseActivity)
        }
        keyguardManager =
            baseActivity.applicationContext.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?;
    }

    /**
     * Finishes the activities that were replaced by a newer one.
     */
    fun finishOtherActivity() {
        Log.d(TAG, "clearActivity")
        // Entries whose activity was collected or is already finishing are skipped.
        for (other in otherActivities) {
            other?.let {
                if (other.get()?.isFinishing == false) {
                    other.get()?.finish()
                }
            }
        }
        otherActivities.clear()
    }

    /**
     * Held weakly, so the performer may be gone when an exit animation command arrives. In that
     * case the command is logged and ignored.
     */
    fun setExitAnimationPerformer(performer: ExitAnimationPerformer?) {
        exitAnimationPerformerReference = WeakReference(performer)
    }

    /**
     * Each call starts a new three-second check for the keyguard callback.
     */
    fun registerWatchDog(editorActivity: EditorActivity) {
        serviceWatchDog = EditorServiceWatchDog(editorActivity)
    }

    /**
     * keyguard callback is ready ?
     */
    val isKeyguardEditorCallbackReady: Boolean
        get() = iMiuiKeyguardEditorCallback != null

    fun setIMiuiKeyguardEditorCallback(iMiuiKeyguardEditorCallbackParam: IMiuiKeyguardEditorCallback?) {
        Log.d(TAG, "setIMiuiKeyguardEditorCallback ")
        // Only a non-null callback ends the watchdog. Passing null leaves any watchdog running, so
        // it can still finish the activity.
        if (null != iMiuiKeyguardEditorCallbackParam) {
            serviceWatchDog?.cancel()
            serviceWatchDog = null
        }
        iMiuiKeyguardEditorCallback = iMiuiKeyguardEditorCallbackParam;
        // Sends ready again if an earlier attempt had no callback. If null is passed here, the
        // send fails again and stays pending.
        if (isEditorReadyRequestSend) sendEditorReadyCommand()
    }

    fun onReceiveFinishCommand() {
        Log.d(TAG, "onReceiveFinishCommand ")
        // Posted to the main looper so the activity is finished on the UI thread, whatever thread
        // the caller is on.
        mainHandle.post {
            var activity = activityReference?.get()
            Log.d(TAG, "onReceiveFinishCommand: activity=$activity")
            activity?.resetApplyingFlagForMainFragment("onReceiveFinishCommand")
            // The applying flag is reset before finishing. Displaced activities are finished
            // afterwards as well.
            activity?.finishActivity()
            finishOtherActivity()
        }
    }

    fun onReceiveExitWithoutUnLockCommand() {
        Log.d(TAG, "onReceiveBackBecauseUnLockCommand ")
        mainHandle.post {
            // The state changes before the activity is reached, so it becomes EXITING even if the
            // activity is gone.
            currentState = EditorState.EXITING
            activityReference?.let {
                val activity = activityReference?.get()
                activity?.exitWithoutUnLockCommand()
            }
        }
    }

    /**
     * 收到解锁成功的指令，开始进屏动画。
     */
    fun onReceiveKeyguardUnlocked() {
        Log.d(TAG, "onReceiveKeyguardUnlocked ")
        mainHandle.post {
            // The state becomes SHOWING even if no activity remains to animate.
            currentState = EditorState.SHOWING
            var activity = activityReference?.get()
            Log.d(TAG, "onReceiveKeyguardUnlocked: activity=$activity")
            activity?.startTransformerAnimationUnlock()
        }
    }

    /**
     * Checks again every 100 ms while the activity reports a configuration change, and stops
     * waiting 1 s after screenChangeTime. For example, if the change is still running at 1,050 ms,
     * the animation starts anyway. Each retry reposts itself, so about ten checks run at most.
     */
    fun delyStartTransformerAnimation(
        isUnlockedParam: Boolean,
        duration: Long,
        offset: Long
    ) {
        mainHandle.postDelayed({
            // Keep waiting while the configuration change is in progress, for up to 1s.
            if (activityReference?.get()?.onConfigChanging == true
                && System.currentTimeMillis() - screenChangeTime < 1000L
            ) {
                delyStartTransformerAnimation(isUnlockedParam, duration, offset)
            } else {
                currentState = if (isUnlockedParam) EditorState.SHOWING else EditorState.SHOWBOUNCER
                activityReference?.get()?.startTransformerAnimation(
                    isUnlockedParam,
                    duration,
                    offset
                )
            }
        }, 100L)
    }

    fun onReceivedStartTransformerAnimation(
        isUnlockedParam: Boolean,
        duration: Long,
        transitionOffset: Long
    ) {
        Log.d(TAG, "onReceivedStartTransformerAnimation， unlock=$isUnlockedParam")
        mainHandle.post {

            // Records when the wait began, so the retry loop can limit it to 1 s.
            if (activityReference?.get()?.onConfigChanging == true) {
                screenChangeTime = System.currentTimeMillis()
                delyStartTransformerAnimation(isUnlockedParam, duration, transitionOffset)
            } else {
                currentState = if (isUnlockedParam) EditorState.SHOWING else EditorState.SHOWBOUNCER
                activityReference?.get()?.startTransformerAnimation(
                    isUnlockedParam,
                    duration,
                    transitionOffset
                )
            }
        }
    }

    fun onReceivedStartExitTransformerAnimation() {
        // The lock state is read now, before the 80 ms delay, so the branch follows the keyguard
        // state when the command arrived. With no keyguard manager, the keyguard counts as
        // unlocked.
        val isKeyguardLocked = keyguardManager?.isKeyguardLocked ?: false
        Log.i(
            TAG,
            "onReceivedStartExitTransformerAnimation: ${keyguardManager == null} ${keyguardManager?.isKeyguardLocked} isKeyguardLocked = $isKeyguardLocked"
        )
        mainHandle.postDelayed({
            // If still locked, the performer plays the exit animation. If unlocked, the activity
            // just finishes.
            if (isKeyguardLocked) {
                val performerNullable: ExitAnimationPerformer? = exitAnimationPerformerReference?.get()
                if (performerNullable == null) {
                    Log.w(TAG, "onReceivedStartExitTransformerAnimation: performer = null.");
                    return@postDelayed
                }
                performerNullable.startExitTransformerAnimation(true)
            } else {
                val activity = activityReference?.get()
                if (activity == null) {
                    Log.w(TAG, "onReceivedStartExitTransformerAnimation: activity = null.");
                    return@postDelayed
                }
                activity.finishActivity()
            }
        }, 80)
    }

    fun sendTemplateData(template: TemplateConfig): Boolean {
        Log.d(TAG, "sendTemplateData")
        // Stamps the template with the sending process name before it is serialized to JSON.
        template.lastUpdate = Application.getProcessName()
        // Returns false when no callback is set or the remote call throws.
        return sendCommandToKeyguard(
            "action_send_template_data",
            bundleOf("templateData" to GSON_SINGLETON.toJson(template))
        )
    }

    fun sendRequestExitEditorCommand(bundle: Bundle): Boolean {
        Log.d(TAG, "sendRequestExitEditorCommand")
        return sendCommandToKeyguard(
            "action_request_exit_editor",
            bundle
        )
    }

    fun sendStartAnimationRequest(
        startView: BaseTemplateView,
        isRealClockTimeParam: Boolean,
        appCallback: TemplateApplier.ApplyCallback?,
        exitAnimationPerformer: ExitAnimationPerformer?,
    ) {
        val manager = getInstance()
        // The performer is stored first, so a later exit animation command from the keyguard can
        // find it.
        manager.setExitAnimationPerformer(exitAnimationPerformer)
        if (!manager.sendRequestExitEditorCommand(
                bundleOf(
                    "finalScaleX" to startView.scaleX,
                    "finalScaleY" to startView.scaleY,
                    "finalTranslationY" to (startView.pivotY - startView.height * 1f / 2) * (1f - startView.scaleY),
                    "finalCornerRadius" to startView.context.resources.getDimension(R.dimen.kg_template_view_radius),
                    "isRealClockTime" to isRealClockTimeParam,
                    "surfaceControl" to ViewUtil.getViewRootImplSurfaceControl(startView.rootView),
                    "parentSurfaceControl" to ViewUtil.getViewRootImplParentSurfaceControl(startView.rootView),
                    "templateReallyWidth" to startView.scaleX * startView.width,
                )
            )
        ) {
            // If the request could not be sent, the apply callback is finished on the view's
            // thread, so the caller does not wait for an animation that never starts.
            startView.post {
                appCallback?.finish()
            }
        }
    }

    /**
     * 通知锁屏Editor已经准备好
     */
    fun sendEditorReadyCommand() {
        Log.d(TAG, "sendEditorReadyCommand")
        // The state becomes READY even if sending fails.
        currentState = EditorState.READY
        // The flag is true only when sending failed, which leaves a retry pending for
        // setIMiuiKeyguardEditorCallback.
        isEditorReadyRequestSend = !sendCommandToKeyguard(
            "action_editor_ready",
            createReadyBundle()
        )
    }

    fun onScreenConfigurationChange(isScreenChange: Boolean) {
        sendConfigChangeWhenEnterAnimWaitUnlockCommand(isScreenChange)
    }

    private fun sendConfigChangeWhenEnterAnimWaitUnlockCommand(isScreenChange: Boolean) {
        Log.d(
            TAG,
            "sendConfigChangeWhenEnterAnimCommand isScreenChange=$isScreenChange activityReference=${activityReference != null}"
        )
        // Sent only when the screen itself changed and the enter animation has already started.
        // Otherwise nothing goes to the keyguard.
        if(isScreenChange && activityReference?.get()?.lockScreenTransformerLayer?.isEnterAnimationStarted == true ){
            val bundle = createReadyBundle()
            val decorView = activityReference?.get()?.window?.decorView
            if (decorView != null) {
                // Surface controls are taken from the window's decor view, so the keyguard
                // receives the surfaces as they are after the change.
                bundle.putParcelable("surfaceControl",ViewUtil.getViewRootImplSurfaceControl(decorView))
                bundle.putParcelable("parentSurfaceControl",ViewUtil.getViewRootImplParentSurfaceControl(decorView))
            }
            sendCommandToKeyguard("action_config_change_when_enter_anim_wait_unlock", bundle)
        }
    }

    private fun createReadyBundle(): Bundle {
        // With no activity or layer, the bundle stays empty and the ready command goes out without
        // geometry.
        val lockScreenTransformerLayer = activityReference?.get()?.lockScreenTransformerLayer
        val readyBundle = Bundle()
        lockScreenTransformerLayer?.let { lockScreenView ->
            readyBundle.putFloat("finalScaleX", lockScreenView.finalScaleX)
            readyBundle.putFloat("finalScaleY", lockScreenView.finalScaleY)
            readyBundle.putFloat("finalTranslationY", lockScreenView.finalTranslationY)
            readyBundle.putFloat(
                "finalScaleXWithShowBouncer",
                lockScreenView.finalScaleXWithShowBouncer
            )
            readyBundle.putFloat(
                "finalScaleYWithShowBouncer",
                lockScreenView.finalScaleYWithShowBouncer
            )
            readyBundle.putFloat(
                "finalTranslationYWithShowBouncer",
                if (DeviceUtil.isPhone()) lockScreenView.finalTranslationYWithShowBouncer else 0f
            )
            readyBundle.putFloat(
                "finalCornerRadiusWithShowBouncer",
                lockScreenView.previewRadiusPixel
            )
            readyBundle.putFloat(
                "finalCornerRadius",
                ResourcesProvider.providePreviewRadius(lockScreenView.context)
            )
            readyBundle.putFloat(
                "templateReallyWidth",
                lockScreenView.reallyPreviewWidth
            )
        }
        return readyBundle
    }

    private fun sendCommandToKeyguard(command: String, bundle: Bundle): Boolean {

        Log.d(
            TAG, "sendCommand $command"
                    + ", iMiuiKeyguardEditorCallback=" + iMiuiKeyguardEditorCallback + " " + bundle
        )
        try {
            // Returns true only when a callback exists and the call completes without
            // RemoteException. A null callback falls through to false.
            iMiuiKeyguardEditorCallback?.let {
                it.sendCommand(command, bundle)
                return true
            }
        } catch (e: RemoteException) {
            Log.d(TAG, "sendCommandToKeyguard error: $e")
        }
        return false
    }

    /**
     * As a singleton.
     */
    private object Helper {
        /**
         * Created on the first access to Helper, which the JVM does lazily and once, even under
         * concurrent access.
         */
        val instance = EditorServiceManager()
    }

    companion object {
        fun getInstance(): EditorServiceManager {
            return Helper.instance
        }
    }
}
