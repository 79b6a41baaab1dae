/*
 * Downloads a depth video for a lock-screen template through a bound external service and turns
 * the finished file into video wallpaper info on templateConfig. bind() connects, and the download
 * starts only when the service connects, because onServiceConnected registers mCallback and then
 * calls startDownload(). startDownload() reads its request fields from templateConfig, so
 * templateConfig must be set before binding. Service callbacks copy the finished file and pass
 * each state to the button callback. Helpers also query and open the consent screens through a
 * content provider and activities.
 */
package com.miui.keyguard.editor.edit.base

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.IBinder
import android.os.Process
import android.os.RemoteException
import android.util.Log
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.template.WallpaperInfoType
import com.miui.keyguard.editor.utils.FileUtil
import com.miui.videodownload.IVideoDownloadCallback
import com.miui.videodownload.IVideoDownloadService
import java.io.File
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationTargetException

/**
 * Context and button callback are held weakly, so this manager does not keep them alive. Methods
 * that need the context return early, or return false, once it has been collected.
 */
class DepthPresetDownloadManager(
    val contextWeak: WeakReference<Context>,
    private val buttonCallbackWeak: WeakReference<DownloadButtonCallback>
) {
    private val TAG = "Keyguard-Editor-DepthPresetDownloadManager"
    /**
     * Result of the last bind attempt. unbind() unbinds only when this is true.
     */
    private var bindStatus = false
    var templateConfig: CommonConfig? = null
    var mService: IVideoDownloadService? = null
    /**
     * Set only after the callback is registered in onServiceConnected; no shown code clears it.
     */
    var connectStatus = false
    /**
     * When true, the success state (1005) is not passed to the button callback, although the file
     * copy still runs; startDownload() clears it.
     */
    var isDownloadSuccessCallbackSuppressed = false

    private val mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            Log.i(TAG, "onServiceConnected: ")
            try {
                mService = IVideoDownloadService.Stub.asInterface(service)
                // A null interface returns before registration, so no download starts and
                // connectStatus stays false.
                if (mService == null) {
                    Log.d(TAG, "onServiceConnected: null")
                    return
                }
                // The callback is registered before startDownload() so that it is already in place
                // when the download begins reporting states.
                mService?.registerCallback(mCallback)
                connectStatus = true
                startDownload()
            } catch (e: NoSuchMethodException) {
                Log.w(TAG, "onServiceConnected error: ", e)
            } catch (e: IllegalAccessException) {
                Log.w(TAG, "onServiceConnected error: ", e)
            } catch (e: InvocationTargetException) {
                Log.w(TAG, "onServiceConnected error: ", e)
            } catch (e: RemoteException) {
                Log.w(TAG, "onServiceConnected error: ", e)
            }
        }

        override fun onServiceDisconnected(className: ComponentName) {
            onFinish()
        }

        override fun onBindingDied(name: ComponentName) {
            onFinish()
        }

        override fun onNullBinding(name: ComponentName) {
            onFinish()
        }

        // Shared by disconnect, binding death and null binding. Unregistering is best effort, and
        // clearing mService makes later start or pause calls no-ops through the safe calls.
        // Throwable() is logged so that the caller's stack appears.
        fun onFinish() {
            Log.w(TAG, "onFinish: ", Throwable())
            try {
                mService?.unregisterCallback()
            } catch (e: Exception) {
                Log.e(TAG, "mService unregisterCallback failed " + e.message)
            }
            mService = null
        }
    }

    val mCallback = VideoDownloadCallback()

    inner class VideoDownloadCallback : IVideoDownloadCallback.Stub() {
        override fun onDownloadstatechanged(state: Int, bundle: Bundle?) {
            val context = contextWeak.get()
            if (context == null) {
                Log.e(TAG, "onDownloadstatechanged: context is null")
                return
            }
            Log.i(TAG, "onDownloadStateChanged state:$state, bundle:$bundle")
            // On state 1005 the file at the bundle's "finalSavePath" is copied into a directory
            // created from THEME_VIDEO_PATH. This happens before the suppression check, so it runs
            // even when the success report is skipped.
            if (state == 1005) {
                val uriPath = bundle?.getParcelable<Uri>("finalSavePath")
                val videoPath = THEME_VIDEO_PATH
                val destinationFile = FileUtil.createDrawableDir(context, videoPath)
                FileUtil.copyPresetVideo(context, destinationFile, uriPath?.toString())
            }
            // State 1002 passes "downloadProgress", or 0 when the bundle or key is missing. Every
            // other state passes 0.
            if (state == 1002) {
                val progress = bundle?.getInt("downloadProgress", 0)
                buttonCallbackWeak.get()?.onChanged(state, progress ?: 0)
            } else {
                // For example, with suppression on, state 1005 copies the file but returns without
                // notifying the button.
                if (isDownloadSuccessCallbackSuppressed && state == 1005) {
                    return
                }
                buttonCallbackWeak.get()?.onChanged(state, 0)
            }
        }
    }

    /**
     * Returns whether binding was requested, not whether the service is connected. If bindService
     * returns false, it retries with bindServiceAsUser for the current user; an exception there is
     * logged and the result stays false.
     */
    fun bind(): Boolean {
        val context = contextWeak.get()
        if (context == null) {
            Log.e(TAG, "bind: context is null")
            return false
        }
        Log.i(TAG, "start bind")
        val intent = Intent("miui.intent.action.DEPTH_VIDEO_DOWNLOAD")
        intent.setPackage("com.android.thememanager")
        bindStatus = context.bindService(intent, mConnection, 1)
        if (!bindStatus) {
            val myUser = Process.myUserHandle()
            Log.w(TAG, "bindService failed, try userHandle $myUser")
            try {
                bindStatus = context.bindServiceAsUser(intent, mConnection, 1, myUser)
            } catch (e: Exception) {
                Log.e(TAG, "bindServiceAsUser failed with exception: ${e.message}", e)
            }
        }
        return bindStatus
    }

    fun unbind() {
        val context = contextWeak.get()
        if (context == null) {
            Log.e(TAG, "unbind: context is null")
            return
        }
        Log.i(TAG, "start unbind")
        try {
            // The service is asked to pause this download before unbinding. Any exception from
            // either call is logged and swallowed.
            if (bindStatus) {
                pauseDownload()
                context.unbindService(mConnection)
            }
        } catch (e: Exception) {
            Log.w(TAG, "unbind error: ", e)
        }
    }

    /**
     * Missing config yields null strings and a fileSize of -1. Clearing suppression first lets a
     * fresh download report success again. Nothing is sent while mService is null.
     */
    fun startDownload() {
        isDownloadSuccessCallbackSuppressed = false
        val bundle = Bundle()
        bundle.putString(
            "downloadUrl",
            templateConfig?.lockscreenInfo?.wallpaperInfo?.downloadUrl
        )
        bundle.putString("videoName", templateConfig?.lockscreenInfo?.wallpaperInfo?.videoName)
        bundle.putString("sha1", templateConfig?.lockscreenInfo?.wallpaperInfo?.sha1)
        bundle.putLong("fileSize", templateConfig?.lockscreenInfo?.wallpaperInfo?.fileSize ?: -1)
        Log.i(TAG, "startDownload: $bundle")
        mService?.startDownload(bundle)
    }

    /**
     * Identifies the download with the same url, name and sha1 keys as startDownload(), but
     * without the file size.
     */
    fun pauseDownload() {
        val bundle = Bundle()
        bundle.putString(
            "downloadUrl",
            templateConfig?.lockscreenInfo?.wallpaperInfo?.downloadUrl
        )
        bundle.putString("videoName", templateConfig?.lockscreenInfo?.wallpaperInfo?.videoName)
        bundle.putString("sha1", templateConfig?.lockscreenInfo?.wallpaperInfo?.sha1)
        Log.i(TAG, "pauseDownload: $bundle")
        mService?.pauseDownload(bundle)
    }

    /**
     * Returns false when the context is gone, the provider call fails or returns null, or any
     * exception is thrown; a missing "ctaAllowed" key reads as false.
     */
    fun checkThemeCTA(): Boolean {
        try {
            val context =
                contextWeak.get() ?: throw IllegalStateException("context is null")
            val ctaAllowed =
                context.contentResolver.call(
                    Uri.parse("content://com.android.thememanager.theme_provider"),
                    "isThemeCtaAllowed",
                    null,
                    null
                )
            val isAllowed = ctaAllowed?.getBoolean("ctaAllowed")
            Log.d(TAG, "checkThemeCTA: $isAllowed")
            return isAllowed ?: false
        } catch (e: Exception) {
            Log.e(TAG, "checkThemeCTA failed $e")
            return false
        }
    }

    fun jumpToThemeCta() {
        val context = contextWeak.get()
        if (context == null) {
            Log.e(TAG, "jumpToThemeCta: context is null")
            return
        }
        val allCtaIntent = Intent().apply {
            action = "miui.thememanager.ALL_CTA_AND_NETWORK"
            putExtra("editEntrance", true)
            putExtra("openSource", 0)
        }
        val showCtaIntent = Intent().apply {
            action = "miui.thememanager.SHOW_CTA"
            putExtra("editEntrance", true)
            putExtra("openSource", 0)
        }
        val thmeIntent =
            Intent().setClassName(
                "com.android.thememanager",
                "com.android.thememanager.ThemeResourceTabActivity"
            )
        try {
            // Starts the first of the three intents that resolves to an activity, in this order,
            // and only logs when none resolve.
            when {
                allCtaIntent.resolveActivity(context.packageManager) != null -> {
                    context.startActivity(allCtaIntent)
                }
                showCtaIntent.resolveActivity(context.packageManager) != null -> {
                    context.startActivity(showCtaIntent)
                }
                thmeIntent.resolveActivity(context.packageManager) != null -> {
                    context.startActivity(thmeIntent)
                }
                else -> {
                    Log.e(TAG, "startThemeAppCta fail")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "startThemeAppCta exception ${e.message ?: ""}")
        }
    }

    /**
     * Checks the expected download location; when the file exists, records it on the template as
     * video wallpaper info before returning true.
     */
    fun checkVideoFinish(): Boolean {
        val path =
            getPresetDepthVideoPath(templateConfig?.lockscreenInfo?.wallpaperInfo)
        Log.d(TAG, "checkVideoFinish path: $path")
        val fileExist = FileUtil.isFileExist(path)
        if (fileExist) {
            createWallpaperInfo(path)
            return true
        }
        return false
    }

    /**
     * Does nothing but log when templateConfig is null, and the safe calls skip the assignment
     * when lockscreenInfo is null. The same path is placed in three fields, and the info is marked
     * as LOCK_WALLPAPER.
     */
    fun createWallpaperInfo(path: String) {
        Log.i(TAG, "createWallpaperInfo path: $path")
        val config = templateConfig
        if (config == null) {
            Log.w(TAG, "createWallpaperInfo: templateConfig is null")
            return
        }
        config.lockscreenInfo?.wallpaperInfoForVideo = WallpaperInfo(
            path,
            null,
            null,
            null,
            null,
            100000,
            null,
            null,
            "video",
            path,
            isDepthVideo = true,
            depthVideo = path
        )
        config.lockscreenInfo?.wallpaperInfoForVideo?.infoType =
            WallpaperInfoType.LOCK_WALLPAPER
        val info = config.lockscreenInfo?.wallpaperInfoForVideo?.toString()
        Log.i(TAG, "wallpaperInfoForVideo: $info")
    }

    companion object {
        /**
         * Computed once, when the companion object is initialized, from the external storage root.
         */
        val THEME_VIDEO_PATH =
            Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.miui.aod"

        /**
         * Returns "" when videoName or sha1 is null or empty. Otherwise the two are joined with no
         * separator; for example, name "a" and sha1 "b" give THEME_VIDEO_PATH/.videodownload/ab.
         */
        fun getPresetDepthVideoPath(wallpaperInfo: WallpaperInfo?): String {
            val isVideoNameEmpty = wallpaperInfo?.videoName.isNullOrEmpty()
            val isVideoSha1Empty = wallpaperInfo?.sha1.isNullOrEmpty()
            return if (isVideoNameEmpty || isVideoSha1Empty) {
                ""
            } else {
                THEME_VIDEO_PATH + File.separator + ".videodownload" + File.separator + wallpaperInfo?.videoName + wallpaperInfo?.sha1
            }
        }

        /**
         * False when the flag is off, the info is null or the path is empty; otherwise true only
         * if the file exists.
         */
        fun isPresetDepthVideo(
            wallpaperInfo: WallpaperInfo?,
            showDepthPreset: Boolean
        ): Boolean {
            if (!showDepthPreset) {
                return false
            }
            wallpaperInfo ?: return false
            val videoPath = getPresetDepthVideoPath(wallpaperInfo)
            if (videoPath.isEmpty()) {
                return false
            }
            return FileUtil.isFileExist(videoPath)
        }
    }
}
