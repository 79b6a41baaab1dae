/*
 * Keeps the editor activity's requested screen orientation, its top button bar and its lock-screen
 * transformer layer in step with the device type, the system rotation-lock switch, configuration
 * changes and transition animations. onActivityCreate snapshots the configuration, registers a
 * rotation-lock observer on devices that are neither phones nor J18, and registers
 * application-level component callbacks; onActivityDestroy unregisters both. Foreground changes go
 * through onConfigurationChanged, which updates the snapshot, notifies fragments and picks how the
 * transformer layer resizes from which animation is running. As a TransformerEventListener it
 * locks orientation while a transition runs and, on finish, restores rotation and applies any
 * resize deferred through configurationChangedOnAnimRunning.
 */
package com.miui.keyguard.editor.utils

import android.content.ComponentCallbacks
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.Button

import androidx.lifecycle.Lifecycle

import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.EditorServiceManager
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.BaseFragment
import com.miui.keyguard.editor.homepage.util.ResourcesProvider
import com.miui.keyguard.editor.view.EVENT_LOCKED_ENTER
import com.miui.keyguard.editor.view.EVENT_LOCKED_UNLOCK
import com.miui.keyguard.editor.view.EVENT_UNLOCK_ENTER
import com.miui.keyguard.editor.view.LockScreenTransformerLayer
import com.miui.keyguard.editor.view.TransformerEventListener
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MultiDeviceAdaptHelper(
    private val editor: EditorActivity
) : TransformerEventListener {

    private val TAG = "Keyguard-Editor-MultiDeviceAdaptHelper"

    private val applicationContext = editor.applicationContext

    private val resources: Resources = editor.resources

    /**
     * Snapshot of the last configuration seen. It is null until onActivityCreate, and both
     * configuration handlers return early while it is null. onConfigurationChanged updates it in
     * place, while the background path only compares against it.
     */
    private var currentConfiguration: Configuration? = null

    /**
     * Only created on devices that are neither phones nor J18.
     */
    private var rotationChangeObserver: AccelerometerRotationObserver? = null

    private var componentCallback: ComponentCallbacks? = null

    /**
     * Set by attachButtonBar. resetTopButtonBarDimens skips any of these views that is still null.
     */
    private var buttonBar: View? = null

    private var cancelButton: View? = null

    private var applyButton: View? = null

    private var transformerLayer: LockScreenTransformerLayer? = null

    /**
     * Set when orientation or size changes during an unlock or locked-enter animation.
     * tryResetLayerDimensAfterAnimFinished clears it and applies the missed resize.
     */
    private var configurationChangedOnAnimRunning = false

    fun attachButtonBar(buttonBar: View, cancelButton: View, applyButton: View) {
        this.buttonBar = buttonBar
        this.cancelButton = cancelButton
        this.applyButton = applyButton
    }

    /**
     * Registers this helper for transition begin and finish events. Passing null clears the layer,
     * and all layer-dependent handling then returns early.
     */
    fun attachTransformerLayer(transformerLayer: LockScreenTransformerLayer?) {
        this.transformerLayer = transformerLayer
        transformerLayer?.addEventListener(this)
    }

    fun onActivityCreate() {
        // A copy is taken so that the later updateFrom changes the snapshot and not the live
        // resources configuration.
        currentConfiguration = Configuration(resources.configuration)
        initAccelerometerRotationObserver()
        initComponentCallbacks()
        // Applies the initial orientation, allowing rotation unless the device rules or the lock
        // switch prevent it.
        checkDeviceOrSetScreenRotatable(applicationContext, true)
    }

    private fun initAccelerometerRotationObserver() {
        if (!DeviceUtil.isPhone() && !DeviceUtil.isJ18()) {
            rotationChangeObserver = AccelerometerRotationObserver(WeakReference(editor.applicationContext)) { locked ->
                // 当开关状（锁定/未锁定）发生变化时回调
                // 如果手动修改，同步屏幕旋转方向
                Log.i(TAG, "AccelerometerRotationObserver@onChange: isScreenOrientationLocked = $locked")
                // The observer's lock state is passed in, so the setting is not read again.
                // Unlocked gives sensor rotation; locked gives SCREEN_ORIENTATION_LOCKED.
                checkDeviceOrSetScreenRotatable(applicationContext, !locked, locked)
            }
            rotationChangeObserver?.register()
        }
    }

    private fun initComponentCallbacks() {
        ensureComponentCallbacks()
        applicationContext.registerComponentCallbacks(componentCallback)
    }

    /**
     * Created lazily, once, so repeated calls reuse the same instance.
     */
    private fun ensureComponentCallbacks() {
        if (componentCallback != null) {
            return
        }
        componentCallback = object : ComponentCallbacks {
            override fun onConfigurationChanged(newConfig: Configuration) {
                val currentState = editor.lifecycle.currentState
                // While the activity is started, its own onConfigurationChanged handles the
                // change. Only when it is below STARTED are the orientation rules applied here.
                if (currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    Log.w(TAG, "Component.ConfigurationChanged: is active, not dispatched! currentState = $currentState")
                } else {
                    onConfigurationChangedOnBackground(newConfig)
                }
            }
            override fun onLowMemory() = run {}
        }
    }

    fun onActivityDestroy() {
        rotationChangeObserver?.unregister()
        componentCallback?.let {
            applicationContext?.unregisterComponentCallbacks(it)
        }
    }

    // Activity前台未处理变化
    private fun onConfigurationChangedOnBackground(newConfig: Configuration) {
        val oldConfig = currentConfiguration
        if (oldConfig == null) {
            Log.w(TAG, "onConfigurationChangedOnBackground: currentConfiguration = null")
            return
        }
        // diff does not modify the snapshot, so the later foreground onConfigurationChanged still
        // detects this change through updateFrom.
        val changedFlag = oldConfig.diff(newConfig)
        // Infix and binds tighter than !=, so the flag is masked before the comparison. For
        // example, flags 0x480 set both CONFIG_ORIENTATION (0x80) and CONFIG_SCREEN_SIZE (0x400),
        // so both values are true.
        val orientationChanged = changedFlag and ActivityInfo.CONFIG_ORIENTATION != 0
        val screenSizeChanged = changedFlag and ActivityInfo.CONFIG_SCREEN_SIZE != 0
        Log.i(TAG, "onConfigurationChangedOnBackground: " +
                "newConfig = $newConfig, " +
                "orientationChanged = $orientationChanged, " +
                "screenSizeChanged = $screenSizeChanged"
        )
        if (orientationChanged || screenSizeChanged) {
            checkDeviceOrSetScreenRotatable(applicationContext, true)
        }
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        val oldConfig = currentConfiguration
        if (oldConfig == null) {
            Log.w(TAG, "onConfigurationChanged: currentConfiguration = null")
            return
        }
        // updateFrom copies the changed fields into the snapshot and returns their bitmask, which
        // keeps the snapshot current for the next call.
        val changedFlag = oldConfig.updateFrom(newConfig)
        val orientationChanged = changedFlag and ActivityInfo.CONFIG_ORIENTATION != 0
        val screenSizeChanged = changedFlag and ActivityInfo.CONFIG_SCREEN_SIZE != 0
        Log.i(TAG, "onConfigurationChanged: " +
                "orientationChanged = $orientationChanged, " +
                "screenSizeChanged = $screenSizeChanged, " +
                "newConfig = $newConfig"
        )
        // Only a size change reapplies orientation, because on foldables the portrait-only rule
        // depends on isLargeDisplay.
        if (screenSizeChanged) {
            checkDeviceOrSetScreenRotatable(applicationContext, true)
        }
        if (orientationChanged or screenSizeChanged) {
            // The dimension cache is cleared first, before fragments and the layer are told to
            // resize.
            ResourcesProvider.clearDimenResources()
            dispatchFragmentConfigurationChanged(orientationChanged, screenSizeChanged)
            onConfigurationChangedInternal(orientationChanged, screenSizeChanged)
        }
        // Runs on every change, even when neither flag is set, and reads the dimensions from
        // resources again.
        resetTopButtonBarDimens()
    }

    private fun dispatchFragmentConfigurationChanged(orientationChanged: Boolean, screenSizeChanged: Boolean) {
        // Only BaseFragment instances are notified; other fragments are ignored.
        val fragments = editor.supportFragmentManager.fragments
        fragments.forEach {
            if (it is BaseFragment) {
                it.onScreenConfigurationChanged(orientationChanged, screenSizeChanged)
            }
        }
    }

    private fun resetTopButtonBarDimens() {
        val horizontalPadding = resources.getDimensionPixelSize(R.dimen.kg_top_button_bar_padding_horizontal)
        val bottomPadding = resources.getDimensionPixelSize(R.dimen.kg_top_button_bar_padding_bottom)
        buttonBar?.setPadding(horizontalPadding, 0, horizontalPadding, bottomPadding)

        val buttonHorizontalPadding = resources.getDimensionPixelSize(R.dimen.kg_top_button_padding_horizontal)
        val buttonVerticalPadding = resources.getDimensionPixelSize(R.dimen.kg_top_button_padding_vertical)
        // getDimension returns pixels, so COMPLEX_UNIT_PX below applies the value without scaling
        // it again.
        val textSize = resources.getDimension(R.dimen.kg_top_button_text_size)

        applyButton?.setPadding(buttonHorizontalPadding, buttonVerticalPadding, buttonHorizontalPadding, buttonVerticalPadding)
        cancelButton?.setPadding(buttonHorizontalPadding, buttonVerticalPadding, buttonHorizontalPadding, buttonVerticalPadding)

        (applyButton as? Button)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        (cancelButton as? Button)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
    }

    // 根据转场动画的当前状态处理屏幕配置变化
    private fun onConfigurationChangedInternal(orientationChanged: Boolean, screenSizeChanged: Boolean) {
        // Returns when no layer is attached; the !! reads below depend on this check.
        transformerLayer ?: return
        Log.i(TAG, "onConfigurationChangedInternal -> orientationChanged: $orientationChanged, screenSizeChanged: $screenSizeChanged")
        val isEnterAnimationStarted = transformerLayer!!.isEnterAnimationStarted
        val isExitAnimationStarted = transformerLayer!!.isExitAnimationStarted
        Log.i(TAG, "isEnterAnimationStarted: $isEnterAnimationStarted, isExitAnimationStarted: $isExitAnimationStarted")
        // A started enter animation takes precedence. If only the exit animation has started, the
        // change is not handled here.
        if (isEnterAnimationStarted) {
            processConfigurationChangedWhenEntering(orientationChanged, screenSizeChanged)
        } else if (!isExitAnimationStarted) {
            processConfigurationChangedWhenAnimationFinished()
        }
    }

    private fun processConfigurationChangedWhenEntering(orientationChanged: Boolean, screenSizeChanged: Boolean) {
        // case 1. 动效正在运行，记录屏幕样式改变的情况，调用动画结束回调配置布局尺寸和样式；
        // case 2. 解锁样式进入动画正在运行，重置尺寸并重新开始动画；
        // case 3. 解锁动画已结束，停留在锁屏页，重新配置尺寸；
        val isUnlockAnimationStarted = transformerLayer!!.isUnlockAnimationStarted
        val isUnlockEnterAnimationStarted = transformerLayer!!.isUnlockEnterAnimationStarted
        val isLockedEnterAnimationStarted = transformerLayer!!.isLockedEnterAnimationStarted
        Log.i(TAG, "isUnlockAnimationStarted: $isUnlockAnimationStarted, isUnlockEnterAnimationStarted: $isUnlockEnterAnimationStarted, isLockedEnterAnimationStarted: $isLockedEnterAnimationStarted")
        // Unlock and locked-enter animations defer the resize through the flag. Unlock-enter
        // resizes with false and restarts the animation. Otherwise the stage is resized with true.
        if (isUnlockAnimationStarted || isLockedEnterAnimationStarted) {
            processConfigurationChangedWhenAnimationRunning(orientationChanged, screenSizeChanged)
        } else if (isUnlockEnterAnimationStarted) {
            transformerLayer?.onScreenConfigurationChanged(false)
            transformerLayer?.reStartTransformerAnimation()
        } else {
            Log.i(TAG, "unlock finished, stage in lock page.")
            // 折叠屏上先在IO线程重新加载当前模板壁纸，再配置尺寸
            if (DeviceUtil.isFold()) {
                // The wallpaper is reloaded on IO and the layer is then resized back on the
                // scope's dispatcher. launch returns at once, so the resize happens after this
                // method returns.
                EditorActivityViewModel.getCoroutineScope(editor).launch {
                    withContext(Dispatchers.IO) {
                        transformerLayer?.reloadCurrentTemplateWallpaper()
                    }
                    transformerLayer?.onScreenConfigurationChanged(true)
                }
            } else {
                transformerLayer?.onScreenConfigurationChanged(true)
            }
        }
    }

    private fun processConfigurationChangedWhenAnimationRunning(orientationChanged: Boolean, screenSizeChanged: Boolean) {
        Log.i(TAG, "animation is running.")
        // Only records the change; nothing is resized until the transition finishes.
        if (screenSizeChanged || orientationChanged) {
            configurationChangedOnAnimRunning = true
        }
    }

    // 动画已经运行结束时横竖屏切换
    private fun processConfigurationChangedWhenAnimationFinished() {
        Log.i(TAG, "animation finished.")
        // 根据当前编辑器状态重新配置尺寸
        when (EditorServiceManager.getInstance().currentState) {
            EditorServiceManager.EditorState.SHOWBOUNCER,
            EditorServiceManager.EditorState.READY -> {
                transformerLayer?.onScreenConfigurationChanged(true)
            }
            else -> {
                transformerLayer?.onScreenConfigurationChanged(false)
            }
        }
    }

    // 转场开始时锁定屏幕方向
    override fun onTransformerBegin(transformerType: Int) {
        Log.i(TAG, "onTransformerBegin -> transformerType: $transformerType")
        // false makes rotatable devices use SCREEN_ORIENTATION_LOCKED, while phone-like devices
        // stay in portrait.
        checkDeviceOrSetScreenRotatable(applicationContext, false)
    }

    // 转场结束时恢复屏幕旋转，并补做动画过程中错过的尺寸配置
    override fun onTransformerFinished(transformerType: Int, isReversed: Boolean) {
        Log.i(TAG, "onTransformerFinished -> transformerType: $transformerType")
        checkDeviceOrSetScreenRotatable(applicationContext, true)
        tryResetLayerDimensAfterAnimFinished(transformerType)
    }

    private fun tryResetLayerDimensAfterAnimFinished(transformerType: Int) {
        // Only these three event types consume the flag; other types leave it set for a later
        // finish. For example, EVENT_LOCKED_UNLOCK resizes with true, and EVENT_UNLOCK_ENTER
        // resizes with false.
        if ((transformerType == EVENT_LOCKED_UNLOCK || transformerType == EVENT_UNLOCK_ENTER || transformerType == EVENT_LOCKED_ENTER) && configurationChangedOnAnimRunning) {
            val isUnlock = transformerType == EVENT_LOCKED_UNLOCK
            configurationChangedOnAnimRunning = false
            transformerLayer?.onScreenConfigurationChanged(isUnlock)
        }
    }

    // 设置屏幕方向
    // 1. 手机、J18及折叠屏非大屏时，固定竖屏；
    // 2. 其它设备根据旋转锁定状态设置屏幕方向；
    private fun checkDeviceOrSetScreenRotatable(context: Context, value: Boolean, isScreenOrientationLocked: Boolean? = null) {
        // Does nothing once the activity is finishing or destroyed, so no orientation is requested
        // on a dying activity.
        if (editor.isFinishing || editor.isDestroyed) {
            Log.w(TAG, "checkDeviceOrSetScreenRotatable failed: editor activity is destroyed.")
            return
        }
        // Portrait is forced whatever value is, for phones, J18 and foldables without a large
        // display.
        if (DeviceUtil.isPhone() || DeviceUtil.isJ18() || (DeviceUtil.isFold() && !DeviceUtil.isLargeDisplay(context))) {
            editor.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            // An explicit lock state from the observer wins; otherwise the current setting is
            // read.
            val locked = isScreenOrientationLocked ?: DeviceUtil.isScreenOrientationLocked(context)
            if (locked) {
                Log.i(TAG, "checkDeviceOrSetScreenRotatable ignored: isScreenOrientationLocked = true")
                editor.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
                return
            }
            // true gives sensor-driven rotation; false freezes the current orientation.
            editor.requestedOrientation =
                if (value) ActivityInfo.SCREEN_ORIENTATION_SENSOR else ActivityInfo.SCREEN_ORIENTATION_LOCKED
        }
    }
}
