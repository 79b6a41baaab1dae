/*
 * Sends analytics events through OneTrack from a single shared instance that is created on first
 * use. No instance is created on international builds: getInstance returns null there, so callers
 * must handle null, and track also returns early. Each event gets two common parameters written
 * into the caller's map, and then a copy of the map is sent. When track is called on the main
 * thread, the send is handed to Task.
 */
package com.miui.keyguard.editor.track

import android.content.Context
import android.os.Looper
import android.util.Log
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.task.Task
import com.xiaomi.onetrack.Configuration
import com.xiaomi.onetrack.OneTrack
import miui.os.Build

class EditorTracker private constructor(context: Context) {

    private val oneTrack = createOneTrack(context)

    companion object {

        private var cachedInstance: EditorTracker? = null

        fun getInstance(context: Context): EditorTracker? {
            if (Build.IS_INTERNATIONAL_BUILD) {
                Log.w("Keyguard-Editor-EditorTracker", "getInstance: IS_INTERNATIONAL_BUILD")
                return null
            }
            // Later calls ignore their context argument and return the first instance created.
            return cachedInstance ?: synchronized(this) {
                cachedInstance ?: EditorTracker(context).also { cachedInstance = it }
            }
        }

        private fun createOneTrack(context: Context): OneTrack {
            val configuration = Configuration.Builder()
                .setAppId("YOUR_ONETRACK_APP_ID")
                .setChannel(context.packageName)
                .setMode(OneTrack.Mode.APP)
                .setExceptionCatcherEnable(true)
                .build()
            // These global OneTrack flags are set every time an instance is built, before
            // createInstance reads the configuration.
            OneTrack.setDebugMode(false)
            OneTrack.setTestMode(false)
            OneTrack.setRestrictGetNetworkInfo(true)
            OneTrack.setUseSystemNetTrafficOnly()
            return OneTrack.createInstance(context, configuration)
        }

        // Overwrites any caller values under these two keys.
        // Callers hand in maps of any value type; the map itself takes any value.
        @Suppress("UNCHECKED_CAST")
        fun putCommonParams(tip: String, params: MutableMap<String, *>) {
            (params as MutableMap<String, Any?>)["data_version"] = 23042000
            params["tip"] = tip
        }
    }

    fun track(eventName: String, tip: String, params: MutableMap<String, *>) {
        if (DeviceUtil.isInternationalBuild()) {
            return
        }
        // This mutates the caller's map; toMap then takes a copy, so changes the caller makes
        // later never reach the queued send.
        putCommonParams(tip, params)
        val runnable = Runnable { oneTrack.track(eventName, params.toMap()) }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Task.run(runnable)
        } else {
            runnable.run()
        }
    }
}
