/*
 * Exposes wallpaper and template files to other processes through a ContentProvider that serves
 * only file descriptors and call() commands; query, insert, delete and update do nothing. openFile
 * maps a fixed set of URI paths to files resolved by TemplateFilePathGenerator, and each path
 * accepts exactly one mode: write-only for incoming images, read-only for stored ones. call()
 * dispatches named commands to AIWallPaperManager, SettingsTemplatesProviderManager and
 * TemplateApi and reports results in a fresh Bundle. File opening goes through three helpers:
 * openLocalFile creates the file and opens it write-only, openReadOnlyFile refuses missing files,
 * and createParcelFileDes creates the file and opens it with caller-given flags. Every failure is
 * logged and turned into a null descriptor rather than thrown.
 */
package com.miui.keyguard.editor.data.template

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.Log

import com.miui.keyguard.editor.SettingsEditorServiceManager
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.TemplateHistoryConfig
import com.miui.keyguard.editor.edit.aiwapper.AIWallPaperManager
import com.miui.keyguard.editor.settings.SettingsTemplatesProviderManager
import com.miui.keyguard.editor.utils.CommonUtils
import com.miui.keyguard.editor.utils.FileUtil
import com.miui.keyguard.editor.utils.ProcessManager
import com.miui.keyguard.editor.viewmodel.ApplyStatusManager

import java.io.File

/**
 * onCreate does no setup, and every request builds its own TemplateFilePathGenerator from the
 * current context, so the provider holds no state besides its log tag.
 */
class TemplateFileProvider : ContentProvider() {
    private val TAG = "Keyguard-Editor-TemplateFileProvider"
    override fun onCreate(): Boolean {
        Log.i(TAG, "onCreate: ")
        return true
    }

    /**
     * Query, insert, delete and update are inert: they return null or 0, so resolvers see no rows
     * and no changes.
     */
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    /**
     * Routes only on the URI path, ignoring authority and query. It returns null when the provider
     * has no context, the path is unknown or the mode does not match; for example, opening the
     * lock wallpaper path with mode "wt" fails the exact comparison in checkMode and yields null.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        val context = context ?: return null

        val filePathGenerator = TemplateFilePathGenerator(context)
        Log.d(TAG, "openFile: uri = $uri")
        return when (uri.path) {
            // The incoming lock wallpaper is written to the same current-template WALLPAPER file
            // that the current wallpaper path below reads, so a write here changes what readers of
            // that path get.
            LOCK_WALLPAPER_URI_PATH -> {
                if (checkMode(mode, "w")) {
                    Log.i(TAG, "openFile: open lastImageLockScreenWallpaper")
                    openLocalFile(
                        filePathGenerator.generateCurrentTemplateFilePath(
                            TemplateFilePathGenerator.TemplateFileType.WALLPAPER
                        )
                    )
                } else null
            }

            // The third-party theme preview uses generateFilePath rather than the current-template
            // variant, so it is stored apart from the template's own wallpaper files.
            THIRD_PARTY_WALLPAPER_URI_PATH -> {
                if (checkMode(mode, "w")) {
                    Log.i(TAG, "openFile: open thirdPartyPreviewImage")
                    openLocalFile(
                        filePathGenerator.generateFilePath(
                            TemplateFilePathGenerator.TemplateFileType.THIRD_PARTY_THEME_PREVIEW
                        )
                    )
                } else null
            }

            WALLPAPER_CURRENT_URI_PATH -> {
                if (checkMode(mode, "r")) {
                    Log.i(TAG, "openFile: open origin_wallpaper")
                    openReadOnlyFile(
                        filePathGenerator.generateCurrentTemplateFilePath(
                            TemplateFilePathGenerator.TemplateFileType.WALLPAPER
                        )
                    )
                } else null
            }

            WALLPAPER_COPIED_URI_PATH -> {
                Log.i(TAG, "openFile: open wallpaper_copied")
                if (checkMode(mode, "r")) {
                    Log.i(TAG, "openFile: open wallpaper_copied")
                    openReadOnlyFile(
                        filePathGenerator.generateCurrentTemplateFilePath(
                            TemplateFilePathGenerator.TemplateFileType.WALLPAPER_COPIED
                        )
                    )
                } else null
            }

            WALLPAPER_HOME_CURRENT_URI_PATH -> {
                if (checkMode(mode, "r")) {
                    Log.i(TAG, "openFile: open wallpaper_home")
                    openReadOnlyFile(
                        filePathGenerator.generateCurrentTemplateFilePath(
                            TemplateFilePathGenerator.TemplateFileType.WALLPAPER_HOME
                        )
                    )
                } else null
            }

            WALLPAPER_CROPPED_URI_PATH -> {
                if (checkMode(mode, "r")) {
                    Log.i(TAG, "openFile: open wallpaper_cropped")
                    openReadOnlyFile(
                        filePathGenerator.generateCurrentTemplateFilePath(
                            TemplateFilePathGenerator.TemplateFileType.WALLPAPER_CROPPED
                        )
                    )
                } else null
            }

            // The file comes from the AI wallpaper manager's origin resource path instead of the
            // path generator, with an empty path passed when none is set.
            EDITOR_WALLPAPER_URI_PATH -> {
                Log.i(TAG, "openFile: open new template wallpaper")
                if (checkMode(mode, "r")) {
                    openReadOnlyFile(
                        AIWallPaperManager.getInstance().mOriginResourcePath ?: ""
                    )
                } else null
            }

            // The requested mode is not checked in this branch: the file is always created if
            // needed and opened read-write, so the same descriptor can both read and write the
            // darkened wallpaper.
            CURRENT_DARKEN_WALLPAPER_URI_PATH -> {
                Log.i(TAG, "openFile: open currentDarkenWallpaper")
                createParcelFileDes(
                    filePathGenerator.generateCurrentTemplateFilePath(
                        TemplateFilePathGenerator.TemplateFileType.CURRENT_DARKEN_WALLPAPER
                    ),
                    ParcelFileDescriptor.MODE_READ_WRITE + ParcelFileDescriptor.MODE_CREATE
                )
            }

            else -> {
                Log.w(TAG, "openFile: path ${uri.path} is unsupported !")
                null
            }
        }
    }

    /**
     * The match is exact, so variants such as "rw" or "wt" are rejected and logged even when they
     * include the expected access.
     */
    private fun checkMode(mode: String, expectedMode: String): Boolean {
        if (mode != expectedMode) {
            Log.w(TAG, "openFile: mode $mode is unsupported !")
            return false
        }
        return true
    }

    /**
     * Only mode "w" yields a write-only descriptor that creates the file. Any other mode string,
     * including "rw", falls through to a read-only open that needs the file to exist, and a null
     * or empty path returns null before any file is touched.
     */
    private fun writeOrReadFile(mode: String, filePath: String?): ParcelFileDescriptor? {
        if (filePath.isNullOrEmpty()) {
            Log.w(TAG, "Invalid file path: $filePath")
            return null
        }
        return if (checkMode(mode, "w")) openLocalFile(filePath) else openReadOnlyFile(filePath)
    }

    /**
     * Every method first calls ProcessManager.interrupt(), and the returned Bundle is never null:
     * an unknown method, a null context or a command that records nothing all yield an empty
     * bundle.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        ProcessManager.interrupt()
        Log.d(TAG, "call: method = $method, arg = $arg, extras = $extras")
        val resultTemp = Bundle()
        when (method) {
            // The arg is treated as a full file path and opened read-only; a null arg stores a
            // null descriptor under the key.
            CALL_GET_FILE_DESCRIPTOR -> context?.run {
                resultTemp.putParcelable(
                    FILE_DESCRIPTOR_KEY,
                    arg?.let { openReadOnlyFile(it) }
                )
            }

            CALL_CHANGE_WALLPAPER -> {
                AIWallPaperManager.getInstance().handleWallpaperChange(extras)
            }

            CALL_GENERATE_FAILED -> AIWallPaperManager.getInstance().handleGenerateFailed(extras)

            CALL_SELECT_STYLE -> AIWallPaperManager.getInstance().handleSelectedStyle(extras)

            // Among the AI commands only this one writes a result; the others hand over the extras
            // and return an empty bundle.
            CALL_IS_GENERATING -> {
                resultTemp.putBoolean(
                    IS_GENERATING_KEY,
                    AIWallPaperManager.getInstance().isGenerateRunning()
                )
            }

            CALL_RESET_WALLPAPER -> AIWallPaperManager.getInstance().handleWallpaperReset()

            CALL_UPDATE_TASK_INFO -> AIWallPaperManager.getInstance().handleUpdateTaskInfo(extras)

            CALL_UPDATE_TASK_CROSS_PAGER -> SettingsEditorServiceManager.updateCrossPager()

            CALL_GET_HISTORY_TEMPLATES -> {
                context?.run {
                    // The stored history is filtered before it is returned, so the list can be
                    // shorter than TemplateApi's history, and an empty history gives an empty list
                    // under "historyTemplates".
                    val shownTemplates: java.util.ArrayList<TemplateHistoryConfig> = arrayListOf()
                    val history = TemplateApi.getInstance(this).getHistoryTemplates()
                    for (config in history) {
                        // Skip depth video wallpapers when unsupported, and sensor resources off flip/fold devices
                        if (config.magicType == MagicType.TYPE_DEPTH_VIDEO && !FileUtil.isSupportVideoDepth()) continue
                        if (config.resourceType == "sensor" && !CommonUtils.isFlipOrFoldDevice()) continue
                        shownTemplates.add(config)
                    }
                    Log.d(
                        TAG,
                        "CALL_GET_HISTORY_TEMPLATES historyTemplates.size: ${shownTemplates.size}"
                    )
                    resultTemp.putParcelableArrayList(
                        "historyTemplates",
                        shownTemplates
                    )
                }
            }

            CALL_DELETE_HISTORY_TEMPLATE -> SettingsTemplatesProviderManager.deleteHistory(
                getContext(),
                extras,
                resultTemp
            )

            CALL_GET_HISTORY_WALLPAPER -> {
                Log.i(TAG, "CALL_GET_HISTORY_WALLPAPER start")
                val templateHistoryConfig =
                    SettingsTemplatesProviderManager.getHistoryConfig(getContext(), extras)
                val context = getContext()
                // Nothing is added when the context or history config is missing, or when the
                // config has no lockscreen wallpaper source. The source is opened read-only, so a
                // missing file stores null.
                if (context != null && templateHistoryConfig != null) {
                    val wallpaper = templateHistoryConfig.lockscreenInfo?.wallpaperInfo
                    wallpaper?.source?.let {
                        val fileDescriptor = openReadOnlyFile(it)
                        resultTemp.putParcelable(
                            FILE_DESCRIPTOR_KEY,
                            fileDescriptor
                        )
                        Log.i(
                            TAG,
                            "CALL_GET_HISTORY_WALLPAPER parseFileDescriptor=$fileDescriptor"
                        )
                    }
                }
            }

            CALL_APPLY_CURRENT_TEMPLATE -> SettingsTemplatesProviderManager.applyCurrentTemplate(
                getContext(),
                extras,
                resultTemp
            )

            CALL_APPLY_HISTORY_TEMPLATE -> SettingsTemplatesProviderManager.applyHistoryTemplate(
                getContext(),
                extras,
                resultTemp
            )

            CALL_REFRESH_CURRENT_TEMPLATE -> {
                // A refresh request that arrives while ApplyStatusManager reports an apply in
                // progress is dropped, not queued.
                if (!ApplyStatusManager.isApplying()) {
                    Log.d(
                        TAG,
                        "CALL_REFRESH_CURRENT_TEMPLATE: not applying, refreshing current template"
                    )
                    SettingsTemplatesProviderManager.refreshCurrentTemplateInKeyEditor(getContext())
                } else {
                    Log.d(
                        TAG,
                        "CALL_REFRESH_CURRENT_TEMPLATE: applying in progress, skip refreshing"
                    )
                }
            }

            CALL_GET_FILE_DESCRIPTOR_BY_FILE_NAME -> {
                getContext()?.run {
                    // Bundle.getInt returns 0 for a missing key, so the default type 1 applies
                    // only when extras is null. With extras present but no FILE_TYPE, type 0
                    // reaches the else branch and the descriptor stays null.
                    val fileType =
                        extras?.getInt(FILE_TYPE) ?: 1
                    // getString gives null for an absent key, so both a null bundle and a missing
                    // FILE_MODE fall back to read mode "r".
                    val mode = extras?.getString(FILE_MODE) ?: "r"
                    var fileDescriptor: ParcelFileDescriptor? = null
                    arg?.let {
                        // Type 1 resolves the name inside the current template and type 4 through
                        // generateFilePathByName. For example, type 4 with mode "w" creates that
                        // file and opens it write-only, while any other type leaves the descriptor
                        // null.
                        fileDescriptor = when (fileType) {
                            1 -> {
                                writeOrReadFile(
                                    mode,
                                    TemplateFilePathGenerator(this)
                                        .generateCurrentTemplateByFileName(it)
                                )
                            }

                            4 -> {
                                writeOrReadFile(
                                    mode,
                                    TemplateFilePathGenerator(this)
                                        .generateFilePathByName(it)
                                )
                            }

                            else -> {
                                null
                            }
                        }
                    }
                    // Whenever a context exists the key is always set, holding null when arg was
                    // null or the type unsupported.
                    resultTemp.putParcelable(FILE_DESCRIPTOR_KEY, fileDescriptor)
                }
            }
        }
        return resultTemp
    }

    /**
     * Reports PNG for every path isValidUri accepts, whatever bytes the file holds; all other
     * paths get null.
     */
    override fun getType(uri: Uri): String? {
        return if (isValidUri(uri)) "image/png" else null
    }

    /**
     * Creates the file through FileUtil.makeFileExists before opening it write-only with
     * MODE_CREATE. Any exception is logged and turned into null.
     */
    private fun openLocalFile(path: String): ParcelFileDescriptor? {
        return try {
            val file = File(path)
            FileUtil.makeFileExists(file)
            ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_WRITE_ONLY or ParcelFileDescriptor.MODE_CREATE)
        } catch (e: Exception) {
            Log.e(TAG, "openFile: error ! $e")
            null
        }

    }

    /**
     * Uses the same creation step as openLocalFile, but the caller chooses the open flags.
     */
    private fun createParcelFileDes(path: String, mode: Int): ParcelFileDescriptor? {
        return try {
            val file = File(path)
            FileUtil.makeFileExists(file)
            ParcelFileDescriptor.open(file, mode)
        } catch (e: Exception) {
            Log.e(TAG, "openFile: error ! $e")
            null
        }

    }

    /**
     * Never creates files: a missing path returns null with a warning, and open errors are logged
     * and also return null.
     */
    private fun openReadOnlyFile(path: String): ParcelFileDescriptor? {
        return try {
            val file = File(path)
            if (!file.exists()) {
                Log.w(TAG, "openReadOnlyFile failed: file not exists. path = $path")
                return null
            }
            ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        } catch (e: Exception) {
            Log.e(TAG, "openFile: error ! $e")
            null
        }
    }

    /**
     * This list is kept apart from openFile's routing, so adding an openFile path does not by
     * itself change what getType reports.
     */
    private fun isValidUri(uri: Uri): Boolean {
        return uri.path == LOCK_WALLPAPER_URI_PATH
                || uri.path == THIRD_PARTY_WALLPAPER_URI_PATH
                || uri.path == WALLPAPER_CURRENT_URI_PATH
                || uri.path == WALLPAPER_CROPPED_URI_PATH
                || uri.path == EDITOR_WALLPAPER_URI_PATH
                || uri.path == WALLPAPER_HOME_CURRENT_URI_PATH
    }
}
