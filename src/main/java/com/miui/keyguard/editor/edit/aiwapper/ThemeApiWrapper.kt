/*
 * Talks to the com.android.thememanager package through two channels: content provider calls on
 * its theme_provider authority, which query the AI generation status or cancel a task, and
 * explicit intents, which start an AI generation or resume an AI wallpaper. Each method builds a
 * Bundle or Intent of string keys and sends it, and a reply comes back only through the Messenger
 * built in getAiGenerateStatus. The provider calls catch and log any exception, and
 * startAIGenerate catches launch failures, while restoreWallpaper passes a launch failure on to
 * its caller.
 */
package com.miui.keyguard.editor.edit.aiwapper

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.util.Log

import androidx.fragment.app.Fragment

import com.miui.keyguard.editor.data.bean.WallpaperPositionInfo
import com.miui.keyguard.editor.edit.base.WallpaperEditor

object ThemeApiWrapper {

    object Method

    object Key

    fun getAiGenerateStatus(
        context: Context?,
        localIdentify: String?,
        callBack: (Bundle) -> Unit
    ): Int {
        val state = 0
        // Replies are handled on the main looper, so callBack runs on the main thread, once for
        // each message the provider sends back to this Messenger.
        val aiStatusHandler = Messenger(
            Handler(
                Looper.getMainLooper()
            ) { msg: Message ->
                val bundle = msg.data
                // The message's data Bundle is handed to callBack as it is; this code does not
                // read any of its keys.
                callBack.invoke(bundle)
                // Returning true marks the message as handled by this callback.
                true
            }
        )
        val data = Bundle().apply {
            putString("localIdentify", localIdentify)
            // The provider gets this Messenger inside the argument Bundle and can answer through
            // it later; nothing here waits for that answer.
            putParcelable("replyMessenger", aiStatusHandler)
        }
        try {
            // With a null context or resolver no call is made, so callBack never fires for this
            // request.
            context?.contentResolver?.call(
                "com.android.thememanager.theme_provider",
                "aiGenerateStatus",
                null,
                data
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return state
    }

    fun startAIGenerate(
        fragment: Fragment,
        taskId: String,
        uri: Uri?,
        initWallpaperTypeInfo: WallpaperPositionInfo?,
        finalScale: Int,
        isFromLockScreen: Boolean,
        isLivePhoto: Boolean,
        isVideo: Boolean
    ) {
        val aiIntent = Intent("miui.intent.action.AI_ROUTER").apply {
            setPackage("com.android.thememanager")
            putExtra("skip_module", "4")
            putExtra("aiBizId", taskId)
            // The string template turns a null uri into the literal text "null" rather than
            // leaving the extra out.
            putExtra("imageUri", "$uri")
            putExtra("isFromLockScreen", isFromLockScreen)
            // Each edge is converted to Int and then multiplied by finalScale; e.g. an edge of 300
            // with finalScale 2 is sent as 600. With no position info all four edges are sent as
            // 0.
            putExtra("left", (initWallpaperTypeInfo?.left?.toInt() ?: 0) * finalScale)
            putExtra("top", (initWallpaperTypeInfo?.top?.toInt() ?: 0) * finalScale)
            putExtra("right", (initWallpaperTypeInfo?.right?.toInt() ?: 0) * finalScale)
            putExtra("bottom", (initWallpaperTypeInfo?.bottom?.toInt() ?: 0) * finalScale)
            putExtra("isLivePhoto", isLivePhoto)
            putExtra("isVideo", isVideo)
            putExtra("openSource", 6)
        }
        try {
            // The editor flag is raised before the launch, so it is already set by the time the
            // result for request code 113 comes back to the fragment.
            WallpaperEditor.isLockPick = true
            fragment.startActivityForResult(aiIntent, 113)
            Log.i("AIWallPaperManager", "startAIGenerate: end")
        } catch (e: Exception) {
            Log.e("AIWallPaperManager", "startAIGenerate: error${e.message}")
        }
    }

    fun notifyEditPageFinish(
        context: Context?,
        taskId: String?,
        localIdentify: String?
    ) {
        // The Bundle built here is both the holder of the ids and the argument of the provider
        // call below, where it is passed as this.
        Bundle().apply {
            putString("taskId", taskId)
            putString("localIdentify", localIdentify)
            Log.i(
                "AIWallPaperManager",
                "notifyEditPageFinish: " + taskId + "  localIdentify:" + localIdentify
            )
            try {
                // Sends aiGenerateCancel with the task id and local id; either id may be null and
                // is put in the Bundle as null.
                context?.contentResolver?.call(
                    "com.android.thememanager.theme_provider",
                    "aiGenerateCancel",
                    null,
                    this
                )
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("AIWallPaperManager", "notifyEditPageFinish: error${e.message}")
            }
        }
    }

    fun restoreWallpaper(
        context: Context,
        localIdentify: String?,
        localPath: String?,
        isFromLockScreen: Boolean
    ) {
        val intent = Intent("miui.intent.action.START_AI_RESUME").apply {
            setPackage("com.android.thememanager")
            putExtra("skip_module", "4")
            putExtra("isResumeAi", true)
            putExtra("isFromLockScreen", isFromLockScreen)
            putExtra("localIdentify", localIdentify)
            putExtra("localPath", localPath)
            putExtra("subScene", "wallpaperEditor")
        }
        // The extras are read only for the log line below.
        val extras = intent.extras
        Log.i("AIWallPaperManager", "restoreWallpaper $intent" + "extras:$extras")
        // This launch is not inside a try block, so a failure to start the activity reaches the
        // caller.
        context.startActivity(intent)
    }
}
