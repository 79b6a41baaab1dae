/*
 * Holds the editor's process-wide setup. onCreate registers process callbacks, may preload
 * cross-list data and moves slower setup onto Task.run. onConfigurationChanged clears the
 * preloader and, when the screen size changed, checks the fold state. A copy of the configuration
 * is kept so that change can be detected. The companion exposes the Application set in the
 * constructor and the shared preloader. The constructor must run before application or
 * getApplication is read, because both force the stored instance non-null.
 */
package com.miui.keyguard.editor

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.SystemProperties
import android.util.Log
import com.miui.keyguard.editor.edit.base.CombineEditSnapHelper
import com.miui.keyguard.editor.homepage.model.CrossListPreloader
import com.miui.keyguard.editor.settings.SettingsTemplatesProviderManager
import com.miui.keyguard.editor.utils.CommonUtils
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.KeyguardEditorConfig
import com.miui.keyguard.editor.utils.ProcessManager
import com.miui.keyguard.editor.utils.ThemeProperty
import com.miui.keyguard.editor.utils.ThemeUtil
import com.miui.keyguard.editor.utils.ToastUtil
import com.miui.keyguard.editor.utils.segment.ImageSegmentHandler
import com.miui.keyguard.editor.utils.task.Task
import miui.os.Build

class EditorApplicationProxy(private val application: Application) {
    private val TAG = "Keyguard-Editor-EditorApplicationProxy"
    /**
     * Last seen configuration; it stays null until onCreate copies it.
     */
    private var currentConfig: Configuration? = null

    init {
        sInstance = application
    }

    fun onCreate() {
        Log.i(TAG, "EditorApplicationProxy")
        ProcessManager.onEditorApplicationCreate(application)
        ProcessManager.registerActivityCallback(application)
        if (Build.IS_INTERNATIONAL_BUILD) {
            Task.run { ThemeProperty.isSupportDownload = CommonUtils.checkThemeSupportDownload(application) }
        }
        // The preloader is created and started here, before the background task below checks the
        // same flag.
        if (KeyguardEditorConfig.getInstance().isInitCross) {
            crossListPreloader = CrossListPreloader(application)
            crossListPreloader!!.preload()
        }
        ImageSegmentHandler.init(application)
        // The copy constructor is used, so later setTo calls change this snapshot and not the live
        // resources configuration.
        currentConfig = Configuration(application.resources.configuration)
        Task.run {
            if (KeyguardEditorConfig.getInstance().isInitCross) {
                ProcessManager.startListenScreenState(application)
            }
            CombineEditSnapHelper.initSnapHelper()
            ThemeUtil.makeWallpaperDirExists()
        }
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        // Preloaded data is dropped on every configuration change, whether or not the size
        // changed.
        crossListPreloader?.clear()
        if (screenSizeChanged(newConfig)) {
            onDisplayFoldChanged(
                newConfig
            )
        }
    }

    /**
     * Compares against the previous snapshot and then overwrites it, so each size change is
     * reported once. A second call with the same configuration returns false.
     */
    private fun screenSizeChanged(configuration: Configuration): Boolean {
        val diff = (configuration.diff(currentConfig)
                and ActivityInfo.CONFIG_SCREEN_SIZE) != 0
        currentConfig?.setTo(configuration)
        return diff
    }

    /**
     * True only when a process named com.miui.aod:keyguardeditor has foreground importance. A
     * missing service or a null process list gives false.
     */
    private val isAppInForeground: Boolean
        get() {
            val am =
                application.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
            val runningProcesses = am.runningAppProcesses ?: return false
            for (process in runningProcesses) {
                if (process.processName == "com.miui.aod:keyguardeditor" && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true
                }
            }
            return false
        }

    private fun onDisplayFoldChanged(configuration: Configuration) {
        val displayFolded: Boolean = DeviceUtil.isDisplayFolded(configuration)
        // The process is killed only on a flip device that has just folded while the editor is in
        // front and no template apply is running.
        if (DeviceUtil.isFlip() && displayFolded && isAppInForeground && !SettingsTemplatesProviderManager.isApplying) {
            Log.i(TAG, "onDisplayFoldChanged: folded")
            ToastUtil.dismiss()
            ProcessManager.killProcess()
        }
    }

    companion object {
        val EDITOR_DEBUG: Boolean = SystemProperties.getBoolean("editor.debug", false)

        private var sInstance: Application? = null

        @get:JvmName("applicationInstance")
        val application: Application
            get() = sInstance!!

        // The same application for the callers that ask for it as a function.
        fun getApplication(): Application = sInstance!!

        /**
         * Set only by onCreate when cross init is enabled; otherwise it stays null.
         */
        var crossListPreloader: CrossListPreloader? = null
            private set
    }
}
