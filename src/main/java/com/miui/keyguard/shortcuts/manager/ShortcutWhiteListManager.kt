/*
 * Keeps an in-memory copy of the shortcut white list and reloads it whenever the cloud settings
 * URI reports a change. Loading runs on the Default dispatcher and the result is applied on the
 * main thread. onWhiteListChanged is the one place that replaces the list, marks it loaded and
 * notifies the registered callbacks. The observer path skips it when the reloaded list equals the
 * current one. release unregisters the observer.
 */
package com.miui.keyguard.shortcuts.manager

import android.annotation.SuppressLint
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.miui.keyguard.shortcuts.utils.DataUtils
import com.miui.keyguard.shortcuts.utils.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("StaticFieldLeak")
class ShortcutWhiteListManager(val context: Context) {
    /**
     * getWhiteList hands out this same instance, so callers see later replacements in place.
     */
    private val whiteItems = mutableListOf<String>()
    private val cloudWhiteListObserver = CloudWhiteListObserver()
    /**
     * Becomes true on the first onWhiteListChanged, even when the loaded list is empty, and is
     * never reset.
     */
    var isWhiteListLoaded = false
        private set
    private val whiteListChangedCallback = mutableListOf<WhiteListChangedCallback>()

    init {
        // Both this load and the observer reload switch to Main before touching whiteItems and the
        // callbacks.
        CoroutineScope(Dispatchers.Default).launch {
            val list = DataUtils.loadWhiteItems(context)
            withContext(Dispatchers.Main) {
                onWhiteListChanged(list)
            }
        }
        // The observer is registered right after the initial load is launched, so a change
        // notification can arrive first. Either result is applied in whatever order it finishes.
        registerReceiver(context)
    }

    fun getWhiteList(): List<String> {
        return whiteItems
    }

    fun release() {
        context.contentResolver.unregisterContentObserver(cloudWhiteListObserver)
    }

    fun addCallback(callback: WhiteListChangedCallback) {
        // Duplicates are ignored, so a callback is notified once per change.
        if (whiteListChangedCallback.contains(callback)) return
        whiteListChangedCallback.add(callback)
    }

    fun removeCallback(callback: WhiteListChangedCallback) {
        whiteListChangedCallback.remove(callback)
    }

    private fun registerReceiver(context: Context) {
        // With notifyForDescendants false, only notifications for exactly this URI reach the
        // observer.
        context.contentResolver.registerContentObserver(
            CLOUD_WHITE_LIST_URI,
            false,
            cloudWhiteListObserver
        )
    }

    internal fun onWhiteListChanged(list: List<String>) {
        isWhiteListLoaded = true
        LogUtils.logD(TAG, "onWhiteListChanged size: ${list.size}")
        whiteItems.clear()
        whiteItems.addAll(list)
        whiteListChangedCallback.forEach {
            // Callbacks receive the argument list, not whiteItems.
            it.onWhiteListChanged(list)
        }
    }

    inner class CloudWhiteListObserver : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            CoroutineScope(Dispatchers.Default).launch {
                val newWhiteList = DataUtils.loadWhiteItems(context)
                withContext(Dispatchers.Main) {
                    // List equality compares elements in order, so the same entries in a new order
                    // still count as a change.
                    if (newWhiteList != whiteItems) {
                        onWhiteListChanged(newWhiteList)
                    }
                }
            }
        }
    }

    interface WhiteListChangedCallback {
        fun onWhiteListChanged(newWhiteList: List<String>)
    }

    companion object {
        private const val TAG = "ShortcutWhiteListManager"
        private val CLOUD_WHITE_LIST_URI = Uri.parse("content://com.android.settings.cloud.CloudSettings/cloud_all_data/notify")
    }
}
