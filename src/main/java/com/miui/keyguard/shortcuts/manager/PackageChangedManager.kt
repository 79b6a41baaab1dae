/*
 * Listens for package install, replace, removal and data-clear broadcasts for the current user and
 * relays them to registered PackageChangedCallback objects. The receiver is registered in init and
 * stays registered until release is called. For added or replaced packages, shortcut data is
 * parsed from application meta-data on a background dispatcher, and callbacks are then notified on
 * the main thread. Removals and data clears go straight to the callbacks from onReceive.
 */
package com.miui.keyguard.shortcuts.manager

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.os.UserHandle
import com.miui.keyguard.shortcuts.data.ShortcutEntity
import com.miui.keyguard.shortcuts.utils.DataUtils
import com.miui.keyguard.shortcuts.utils.LogUtils
import com.miui.keyguard.shortcuts.utils.PackageUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("StaticFieldLeak")
class PackageChangedManager(private val context: Context) {

    companion object {
        private const val TAG = "PackageChangedManager"
    }

    private val packageChangedReceiver: PackageChangedReceiver =
        PackageChangedReceiver()

    // 包变化回调列表
    private val packageChangedCallbacks: MutableList<PackageChangedCallback> =
        mutableListOf()

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so both fields above
     * already exist here; moved above them, this would register a null receiver.
     */
    init {
        registerReceiver(context)
    }

    /**
     * Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, so this should run once per instance.
     */
    fun release() {
        context.unregisterReceiver(packageChangedReceiver)
    }

    // 添加回调（去重）
    fun addCallback(callback: PackageChangedCallback) {
        // Duplicates are detected with equals, so the same callback added twice is notified only
        // once per event.
        if (packageChangedCallbacks.contains(callback)) {
            return
        }
        packageChangedCallbacks.add(callback)
    }

    // 移除回调
    fun removeCallback(callback: PackageChangedCallback) {
        // Removing a callback that was never added leaves the list unchanged.
        packageChangedCallbacks.remove(callback)
    }

    private fun registerReceiver(context: Context) {
        // UserHandle.CURRENT delivers broadcasts for whichever user is in the foreground; the null
        // scheduler means onReceive runs on the main thread.
        context.registerReceiverAsUser(
            packageChangedReceiver, UserHandle.CURRENT, IntentFilter().apply {
                // 安装了新应用包
                addAction(Intent.ACTION_PACKAGE_ADDED)
                // 安装了已有应用包的新版本
                addAction(Intent.ACTION_PACKAGE_REPLACED)
                // 移除了现有应用包
                addAction(Intent.ACTION_PACKAGE_REMOVED)
                // 清除了应用的所有数据
                addAction(Intent.ACTION_PACKAGE_DATA_CLEARED)
                // Package broadcasts carry a package: data URI, and a filter without this scheme
                // would match none of them.
                addDataScheme("package")
            }, null, null
        )
    }

    /**
     * The extra is absent on ordinary installs and removals, so the default of false treats those
     * as standalone events.
     */
    private fun isReplacing(intent: Intent): Boolean {
        return intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
    }

    private fun handlePackageAddedOrUpdated(
        context: Context,
        packageName: String,
        isUpdate: Boolean
    ) {
        // A new scope on the default dispatcher keeps package lookup and meta-data parsing off the
        // broadcast thread.
        CoroutineScope(Dispatchers.Default).launch {
            LogUtils.logD(TAG, "${if (isUpdate) "update" else "install"} success : $packageName")
            val application: ApplicationInfo? = PackageUtils.getApplicationInfo(context, packageName)
            // A package without meta-data produces no callback at all, not even with an empty
            // list.
            application?.metaData?.let {
                val data: List<ShortcutEntity> = DataUtils.getShortcutDataFromApplication(
                    application,
                    packageName,
                    context
                )
                // 切换到主线程，通知回调
                withContext(Dispatchers.Main) {
                    if (isUpdate) {
                        packageChangedCallbacks.forEach { callback ->
                            callback.onPackageUpdate(packageName, data)
                        }
                    } else {
                        packageChangedCallbacks.forEach { callback ->
                            callback.onPackageAdded(packageName, data)
                        }
                    }
                }
            }
        }
    }

    private fun handlePackageRemoved(intent: Intent) {
        // For an intent with the data URI package:com.example.app, schemeSpecificPart is
        // com.example.app.
        intent.data?.schemeSpecificPart?.let { packageName ->
            LogUtils.logD(TAG, "uninstall success : $packageName")
            packageChangedCallbacks.forEach { callback ->
                callback.onPackageRemoved(packageName)
            }
        }
    }

    private fun handlePackageDataCleared(intent: Intent) {
        intent.data?.schemeSpecificPart?.let { packageName ->
            LogUtils.logD(TAG, "clear data success : $packageName")
            packageChangedCallbacks.forEach { callback ->
                callback.onPackageDataCleared(packageName)
            }
        }
    }

    // 包变化回调接口
    interface PackageChangedCallback {
        /**
         * Add and update callbacks receive the parsed shortcut list, while remove and data-clear
         * callbacks receive only the package name.
         */
        fun onPackageAdded(packageName: String, data: List<ShortcutEntity>)
        fun onPackageUpdate(packageName: String, data: List<ShortcutEntity>)
        fun onPackageRemoved(packageName: String)
        fun onPackageDataCleared(packageName: String)
    }

    /**
     * Inner, so onReceive can reach the outer handlers and the callback list.
     */
    inner class PackageChangedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Updating an app sends REMOVED and ADDED with EXTRA_REPLACING set, then REPLACED;
            // only REPLACED passes through, so callbacks see a single update.
            when (intent.action) {
                Intent.ACTION_PACKAGE_ADDED -> {
                    if (!isReplacing(intent)) {
                        intent.data?.schemeSpecificPart?.let { packageName ->
                            handlePackageAddedOrUpdated(context, packageName, false)
                        }
                    }
                }
                Intent.ACTION_PACKAGE_REPLACED -> {
                    intent.data?.schemeSpecificPart?.let { packageName ->
                        handlePackageAddedOrUpdated(context, packageName, true)
                    }
                }
                Intent.ACTION_PACKAGE_REMOVED -> {
                    if (!isReplacing(intent)) {
                        handlePackageRemoved(intent)
                    }
                }
                // No replacing check is made here, so every data clear is reported.
                Intent.ACTION_PACKAGE_DATA_CLEARED -> {
                    handlePackageDataCleared(intent)
                }
            }
        }
    }
}
