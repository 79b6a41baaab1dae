/*
 * Backs up lock-screen templates for a full-backup agent and restores them later. Backup stages
 * JSON files and wallpaper copies in a backup folder, zips that folder and attaches the zip to the
 * agent. Restore unzips into a restore folder and first moves the live current-template folder
 * into a cache. It then restores history and decides whether to restore settings, the current
 * config and wallpapers, or to copy the cache back. Every path comes from
 * TemplateFilePathGenerator, so the writers, the readers and the cleanup methods find the same
 * files only through it. The two entry points catch and log exceptions, so a failed step leaves
 * earlier side effects in place.
 */
package com.miui.keyguard.editor.data.template

import android.content.Context
import android.os.ParcelFileDescriptor
import android.provider.Settings
import android.util.Log

import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.TemplateHistoryConfig
import com.miui.keyguard.editor.data.db.EditorDatabase
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateBackupFileType
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.homepage.model.CrossListDataModel
import com.miui.keyguard.editor.utils.CommonUtils
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.FileUtil
import com.miui.keyguard.editor.utils.GSON_SINGLETON
import com.miui.keyguard.editor.utils.TemplateHide

import java.io.File
import java.io.FileReader

import miui.app.backup.FullBackupAgent

/**
 * Holds no mutable state of its own; every path property below is recomputed from the generator on
 * each read.
 */
class TemplateBackupApiImpl(private val context: Context) : TemplateBackupApi {

    private val filePathGenerator = TemplateFilePathGenerator(context)
    /**
     * Shared TemplateApi used both to read current and history configs for backup and to write
     * them back during restore.
     */
    private val templateApi = TemplateApi.getInstance(context)

    /**
     * Staging folder that backupAllTemplates zips as a whole.
     */
    val backupFolder: String
        get() = filePathGenerator.generateTemplateBackupFilePath(TemplateBackupFileType.TEMPLATE_BACKUP_FOLDER)

    /**
     * Target folder for extracting an incoming backup zip.
     */
    val restoreFolder: String
        get() = filePathGenerator.generateTemplateBackupFilePath(TemplateBackupFileType.TEMPLATE_RESTORE_FOLDER)

    /**
     * Zip written by backupAllTemplates and deleted in backupAllTemplatesCompleted.
     */
    override val backupZipFilePath: String
        get() = filePathGenerator.generateTemplateBackupFilePath(TemplateBackupFileType.NEW_BACKUP_ZIP)

    /**
     * Exposed through the interface only; nothing in this class reads it.
     */
    override val oldBackupZipFilePath: String
        get() = filePathGenerator.generateTemplateBackupFilePath(TemplateBackupFileType.BACKUP_ZIP)


    private val backupWallpaperPath: String
        get() = filePathGenerator.generateTemplateBackupFilePath(TemplateBackupFileType.WALLPAPER)

    private val backupVideoWallpaperPath: String
        get() = filePathGenerator.generateTemplateBackupFilePath(TemplateBackupFileType.WALLPAPER_VIDEO)

    private val backupCropPath: String
        get() = filePathGenerator.generateTemplateBackupFilePath(TemplateBackupFileType.CROP_SUBJECT)

    private val backupSensorPreviewPath: String
        get() = filePathGenerator.generateTemplateBackupFilePath(TemplateBackupFileType.SENSOR_WALLPAPER_PREVIEW)

    private val backupSensorSmallPreviewPath: String
        get() = filePathGenerator.generateTemplateBackupFilePath(TemplateBackupFileType.SENSOR_WALLPAPER_PREVIEW_SMALL_SCREEN)

    /**
     * V2 history file; when present after unzip it is chosen over the v1 file and turns on the
     * extra checks in shouldRestoreCurrent.
     */
    private val backupHistory2TemplatePath: String
        get() = filePathGenerator.generateTemplateBackupFilePath(TemplateBackupFileType.HISTORY_TEMPLATE_V2)

    private val backupHistoryTemplatePath: String
        get() = filePathGenerator.generateTemplateBackupFilePath(TemplateBackupFileType.HISTORY_TEMPLATE)

    private val backupCurrentTemplatePath: String
        get() = filePathGenerator.generateTemplateBackupFilePath(TemplateBackupFileType.CURRENT_TEMPLATE)

    private val backupSettingsPath: String
        get() = filePathGenerator.generateTemplateBackupFilePath(TemplateBackupFileType.SETTINGS)

    private val backupHomeWallpaperPath: String
        get() = filePathGenerator.generateTemplateBackupFilePath(TemplateBackupFileType.WALLPAPER_HOME)

    private val backupHomeVideoWallpaperPath: String
        get() = filePathGenerator.generateTemplateBackupFilePath(TemplateBackupFileType.WALLPAPER_HOME_VIDEO)

    /**
     * History is written twice: version 0 to the v1 file and version 1 to the v2 file. If any step
     * throws, the rest are skipped, including attaching the zip, and the error is only logged.
     */
    override fun backupAllTemplates(agent: FullBackupAgent) {
        try {
            Log.w(TAG, "begin backupAllTemplates")
            backupCurrentTemplateSettings()
            backupSettings()
            backupHistoryTemplates(backupVersion = 0)
            backupHistoryTemplates(backupVersion = 1)
            backupCurrentWallpaper()
            Log.w(TAG, "backupAllTemplates: save to zip")
            val zipFilePath = backupZipFilePath
            // Must come after every writer above, since the zip snapshots whatever the folder
            // holds at this moment.
            FileUtil.zipFolder(File(backupFolder), File(zipFilePath))
            Log.w(TAG, "backupAllTemplates: addAttachedFile")
            agent.addAttachedFile(zipFilePath)
        } catch (e: Exception) {
            Log.e(TAG, "backupAllTemplate: $e")
        }
    }

    /**
     * Removes the zip and the staged files listed below once the agent is done; each deletion is
     * independent of the others.
     */
    override fun backupAllTemplatesCompleted() {
        Log.i(TAG, "backupAllTemplatesCompleted: delete backup files start")
        FileUtil.delete(backupZipFilePath)
        FileUtil.delete(backupVideoWallpaperPath)
        FileUtil.delete(backupWallpaperPath)
        FileUtil.delete(backupHomeWallpaperPath)
        FileUtil.delete(backupHomeVideoWallpaperPath)
        FileUtil.delete(backupHistoryTemplatePath)
        FileUtil.delete(backupCurrentTemplatePath)
        FileUtil.delete(backupSettingsPath)
        FileUtil.delete(backupCropPath)
        FileUtil.delete(backupSensorPreviewPath)
        FileUtil.delete(backupSensorSmallPreviewPath)
        Log.i(TAG, "backupAllTemplatesCompleted: delete backup files end")
    }

    /**
     * Copies the descriptor's bytes to zipPath and extracts only the settings entry into the
     * restore folder, so the settings can be inspected, e.g. by getBackupSettings, without a full
     * extraction.
     */
    override fun unzipSettingBackupFile(fd: ParcelFileDescriptor, zipPath: String) {
        Log.i(TAG, "unzipSettingBackupFile: ")
        try {
            FileUtil.writeFdToFile(fd, zipPath)
            FileUtil.unzip(File(zipPath), File(restoreFolder),
                arrayListOf(
                    filePathGenerator.generateTemplateFilePath(TemplateBackupFileType.SETTINGS)
                )
            )
        } catch (e: Exception) {
            Log.e(TAG, "unzipSettingBackupFile: $e")
        }
    }

    /**
     * Deletes the settings file extracted by unzipSettingBackupFile along with the zip.
     */
    override fun deleteBackupZipFile(zipPath: String) {
        Log.i(TAG, "deleteBackupZipFile: ")
        try {
            FileUtil.delete(backupSettingsPath)
            FileUtil.delete(zipPath)
        } catch (e: Exception) {
            Log.e(TAG, "deleteBackupZipFile: $e")
        }
    }

    /**
     * Order matters: the live template folder is cached before unzip so it can be copied back if
     * the backup turns out unusable or a step throws.
     */
    override fun tryRestoreAllTemplates(zipPath: String) {
        Log.i(TAG, "tryRestoreAllTemplates: ")
        // Set once the keep-or-roll-back decision has been applied; an exception after that point,
        // e.g. while deleting the zip, must not roll back again, because the cache may already be
        // gone.
        var settled = false
        try {
            cacheCurrentWallpaperAndRollBack(rollBack = false, deleteonly = false)
            FileUtil.unzip(File(zipPath), File(restoreFolder), null)
            // Read before restoreHistoryTemplates, which deletes both history files; checked
            // afterwards, it would always be false.
            val v2Exist = FileUtil.isFileExist(backupHistory2TemplatePath)
            restoreHistoryTemplates()
            val shouldRestore = shouldRestoreCurrent(v2Exist)
            if (shouldRestore) {
                Log.w(TAG, "tryRestoreAllTemplates: support")
                restoreSettings(backupSettingsPath)
                val currentConfig = restoreCurrentTemplate(backupCurrentTemplatePath)
                tryRestoreCurrentWallpaper(currentConfig)
                // Restore went through, so the cached copy of the previous template is only
                // discarded.
                cacheCurrentWallpaperAndRollBack(rollBack = false, deleteonly = true)
            } else {
                // Unsupported backup: the previous template files come back from the cache, while
                // the history restored above stays.
                cacheCurrentWallpaperAndRollBack(rollBack = true, deleteonly = false)
                Log.w(TAG, "tryRestoreAllTemplates: not support")
            }
            settled = true
            FileUtil.delete(zipPath)
        } catch (e: Exception) {
            Log.e(TAG, "tryRestoreAllTemplates: $e", e)
            if (!settled) {
                cacheCurrentWallpaperAndRollBack(rollBack = true, deleteonly = false)
            }
        }
    }

    /**
     * Three modes: deleteonly just drops the cache and wins over rollBack. With rollBack false,
     * the cache is refilled from the current-template folder and that folder's files are deleted.
     * With rollBack true, the current files are deleted, the cache is copied back and then
     * removed.
     */
    private fun cacheCurrentWallpaperAndRollBack(rollBack: Boolean, deleteonly: Boolean) {
        val path = filePathGenerator.generateTemplateBackupFilePath(TemplateBackupFileType.BACKUP_CURRENT_CACHE)
        Log.d(TAG, "cacheCurrentWallpaperAndRollBack rollBack = $rollBack, deleteonly = $deleteonly")
        kotlin.runCatching {
            if (deleteonly) {
                FileUtil.deleteFolder(path)
                // runCatching is inline, so this return leaves the whole function and skips the
                // copy steps.
                return
            }
            val currentTemplatePath = filePathGenerator.generateCurrentTemplateFolder()
            if (!rollBack) {
                // Clearing first makes the cache hold only this copy, not files left from an
                // earlier run.
                FileUtil.deleteFolder(path)
                FileUtil.makeDirExists(path)
                FileUtil.copyFolder(File(currentTemplatePath), File(path))
                // Empties the live folder so that the restored files do not mix with the previous
                // template's files.
                File(currentTemplatePath).listFiles()?.forEach { file ->
                    file?.delete()
                    Log.w(TAG, "cacheCurrentWallpaperAndRollBack: file path is ${file?.path}")
                }
            } else {
                // Files written by the partial restore are removed before the cached ones are
                // copied back.
                File(currentTemplatePath).listFiles()?.forEach { file ->
                    file?.delete()
                    Log.w(TAG, "cacheCurrentWallpaperAndRollBack: file path is ${file?.path}")
                }
                FileUtil.copyFolder(File(path), File(currentTemplatePath))
                FileUtil.deleteFolder(path)
            }
        }.onFailure { e ->
            Log.w(TAG, "cacheCurrentWallpaperAndRollBack: ", e)
        }
    }

    /**
     * Returns false when neither the wallpaper image nor the video copy was restored. Without a v2
     * history file it accepts the backup. With one, the restored current entry must be supported
     * per CrossListDataModel and not hidden. It also must not be a depth-video template on a
     * device without video depth, nor a sensor template on a device that is neither flip nor fold.
     * Example: a v2 current entry with resourceType "sensor" on a device where isFlipOrFoldDevice
     * is false returns false.
     */
    private fun shouldRestoreCurrent(v2Exist: Boolean): Boolean {
        val wallpaperFileExist = isWallpaperFileExist()
        Log.i(TAG, "shouldRestoreCurrent: $wallpaperFileExist, v2: $v2Exist")
        if (!wallpaperFileExist) {
            return false
        }
        if (!v2Exist) {
            return true
        }
        val templateHistoryDao = EditorDatabase.getInstance(context).templateHistoryDao
        // Reads the history restored just before; with no current entry there is nothing to
        // reject, so the backup is accepted.
        val currentConfig = templateHistoryDao.current ?: return true
        val support = CrossListDataModel.querySupport(context, currentConfig.templateName, currentConfig.templateId)
        val shouldHide = TemplateHide.shouldHide(currentConfig.hideFlag)
        // depth video templates are only usable when the device supports video depth
        val supportDepthVideo = !(currentConfig.magicType == MagicType.TYPE_DEPTH_VIDEO && !FileUtil.isSupportVideoDepth())
        val shouldHideSensor = currentConfig.resourceType == "sensor" && !CommonUtils.isFlipOrFoldDevice()
        Log.w(TAG,
            "shouldRestoreCurrent: support = $support," +
            "shouldHide = $shouldHide," +
            "shouldHideDepthVideo = $supportDepthVideo," +
            "shouldHideSensor = $shouldHideSensor")
        return support && !shouldHide && supportDepthVideo && !shouldHideSensor
    }

    /**
     * Returns the written path, or null when currentTemplate yields no config or a step throws.
     */
    fun backupCurrentTemplateSettings(): String? {
        try {
            // backup template config
            Log.i(TAG, "backupCurrentTemplate: begin")
            val config = templateApi.currentTemplate(false, false, true, false, null, false, null)
            if (config == null) {
                return null
            }
            Log.d(TAG, "backupCurrentConfig: $config")
            val json = GSON_SINGLETON.toJson(config)
            val backupPath = backupCurrentTemplatePath
            FileUtil.delete(backupPath)
            val result = FileUtil.writeStringToFile(backupPath, json)
            Log.i(TAG, "backupCurrentTemplate end: $result")
            return backupPath
        } catch (e: Exception) {
            Log.e(TAG, "backupCurrentTemplate: ", e)
        }
        return null
    }

    /**
     * A backupVersion above 0 fetches with getHistoryTemplates(true) and writes the v2 file; 0 or
     * below uses false and the v1 file. Returns the path, or null on failure.
     */
    fun backupHistoryTemplates(backupVersion: Int): String? {
        return try {
            Log.d(TAG, "backupHistoryTemplates: backupVersion = $backupVersion")
            // backup history template config
            val configs = if (backupVersion > 0) {
                templateApi.getHistoryTemplates(true)
            } else {
                templateApi.getHistoryTemplates(false)
            }
            Log.d(TAG, "backupHistoryTemplates: $configs")
            val json = GSON_SINGLETON.toJson(configs)
            val backupPath = filePathGenerator.generateTemplateBackupFilePath(
                if (backupVersion > 0) {
                    TemplateBackupFileType.HISTORY_TEMPLATE_V2
                } else {
                    TemplateBackupFileType.HISTORY_TEMPLATE
                }
            )
            Log.d(TAG, "backupHistoryTemplates: path is $backupPath")
            FileUtil.delete(backupPath)
            FileUtil.writeStringToFile(backupPath, json)
            backupPath
        } catch (e: Exception) {
            Log.e(TAG, "backupHistoryTemplates: $e")
            null
        }
    }

    /**
     * Unlike the other backup writers, this one lets exceptions reach the caller, where
     * backupAllTemplates catches them.
     */
    fun backupSettings(): String {
        val backupPath = backupSettingsPath
        FileUtil.delete(backupPath)
        val map = mutableMapOf<String, Any?>()
        backupSettingInternal(map)
        val json = GSON_SINGLETON.toJson(map)
        Log.d(TAG, "backupSettings: $json")
       FileUtil.writeStringToFile(backupPath, json)
        return backupPath
    }

    /**
     * getBackupSettings reads back deviceType and osVersion, and restoreSettingsInternal reads the
     * two wallpaper keys; renaming a key stops existing backups from restoring it.
     */
    private fun backupSettingInternal(map: MutableMap<String, Any?>) {
        Log.d(TAG, "backupSettingInternal: $map")
        map["deviceType"] = CommonUtils.detectType()
        map["osVersion"] = DeviceUtil.osVersion()
        map["wallpaper_matting_support_2"] = TemplateDataUtil.isSupportMatting(context)
        // A missing secure setting is stored as 0.
        map["wallpaper_effect_type_2"] = Settings.Secure.getInt(context.contentResolver, "wallpaper_effect_type_2", 0)
    }

    /**
     * Old wallpaper copies are deleted first, so a file left from an earlier backup cannot make
     * isWallpaperFileExist true on restore.
     */
    fun backupCurrentWallpaper() {
        templateApi.tryClearLocalInvalidWallpaper()
        deleteFileBeforeBackup()
        backupCropSubject()
        CurrentWallpaperBackupManager().backup(context, filePathGenerator)
    }

    private fun deleteFileBeforeBackup() {
        FileUtil.delete(backupWallpaperPath)
        FileUtil.delete(backupVideoWallpaperPath)
        FileUtil.delete(backupCropPath)
        FileUtil.delete(backupHomeWallpaperPath)
        FileUtil.delete(backupHomeVideoWallpaperPath)
        FileUtil.delete(backupSensorPreviewPath)
        FileUtil.delete(backupSensorSmallPreviewPath)
    }

    /**
     * A missing file or null content throws, and null is returned. Otherwise the parsed config is
     * applied through updateCurrentTemplate, and the file is deleted only after it is applied.
     */
    fun restoreCurrentTemplate(filePath: String): CommonConfig? {
        return try {
            // restore current template
            val json = FileUtil.readFileFromReader(FileReader(filePath))
            val config = CommonConfig.fromJson(json!!)
            templateApi.updateCurrentTemplate(config, "restore current template", false, false)
            Log.d(TAG, "restoreCurrentTemplate: $config")
            FileUtil.delete(filePath)
            config
        } catch (e: Exception) {
            Log.e(TAG, "restoreCurrentTemplate: $e", e)
            null
        }
    }

    /**
     * Prefers the v2 file when present, otherwise v1. A missing file throws before
     * clearHistoryTemplate, leaving the existing history untouched. An entry is inserted when it
     * is current or not hidden, so a hidden current entry is still kept. When any preset templates
     * exist, deleteInValid then prunes the history.
     */
    fun restoreHistoryTemplates() {
        try {
            // restore history template
            val v2Path = backupHistory2TemplatePath
            val v1Path = backupHistoryTemplatePath
            val path = if (FileUtil.isFileExist(v2Path)) v2Path else v1Path
            Log.i(TAG, "restoreHistoryTemplates: history is $path")
            val historyConfigs: List<TemplateHistoryConfig>? = GSON_SINGLETON.fromJson(FileReader(path), HistoryConfigListToken().type)
            templateApi.clearHistoryTemplate()
            for (config in historyConfigs!!) {
                if (config.isCurrent == 1 ||
                    !TemplateHide.shouldHide(config.hideFlag)
                ) {
                    templateApi.insertHistoryConfig(config)
                }
                Log.d(TAG, "restoreHistoryConfig: $config")
            }
            val presetTemplateDao = EditorDatabase.getInstance(context).presetTemplateDao
            if (presetTemplateDao.count() > 0) {
                EditorDatabase.getInstance(context).templateHistoryDao.deleteInValid()
            }
            // Both files are removed even if only one was read, so a later call cannot fall back
            // to a stale v1 file.
            FileUtil.delete(v1Path)
            FileUtil.delete(v2Path)
        } catch (e: Exception) {
            Log.e(TAG, "restoreHistoryTemplates: $e")
        }
    }

    fun restoreSettings(filePath: String) {
        Log.i(TAG, "restoreSettings: ")
        try {
            // Gson's raw Map parsing yields Double for numbers and Boolean for booleans, which is
            // why the readers check for Number and Boolean.
            val settings = GSON_SINGLETON.fromJson(FileReader(filePath), Map::class.java) as Map<String, Any?>?
            Log.i(TAG, "restoreSettings: settings is $settings")
            restoreSettingsInternal(settings!!)
            FileUtil.delete(filePath)
        } catch (e: Exception) {
            Log.e(TAG, "restoreSettings: ", e)
        }
    }

    /**
     * Unlike restoreSettings, a missing or unreadable settings file throws to the caller.
     */
    override fun getBackupSettings(): SystemParams {
        val path = backupSettingsPath
        val settings = GSON_SINGLETON.fromJson(FileReader(path), Map::class.java) as Map<String, Any?>
        // A number is parsed as Double, then converted with toInt; a missing or non-numeric value
        // gives 0. Example: a stored 3 reads as 3.0 and returns 3.
        val deviceType = (settings.getOrDefault("deviceType", 0) as? Number)?.toInt() ?: 0
        val osVersion = (settings.getOrDefault("osVersion", 0) as? Number)?.toInt() ?: 0
        Log.i(TAG, "getBackupSettings: deviceType is $deviceType,osVersion is $osVersion")
        return SystemParams(deviceType, osVersion)
    }

    /**
     * A missing key falls back to false or 0, and that default is still written. Only an explicit
     * JSON null or a value of the wrong type skips the write.
     */
    private fun restoreSettingsInternal(map: Map<String, Any?>) {
        val wallpaperMattingSupport = map.getOrDefault("wallpaper_matting_support_2", false)
        if (wallpaperMattingSupport != null) {
            Log.d(TAG, "restoreSettingsInternal: wallpaper_matting_support_2=$wallpaperMattingSupport")
            if (wallpaperMattingSupport is Boolean) {
                TemplateDataUtil.setSupportMatting(context, wallpaperMattingSupport)
            }
        }

        val wallpaperEffectType = map.getOrDefault("wallpaper_effect_type_2", 0)
        if (wallpaperEffectType != null) {
            Log.d(TAG, "restoreSettingsInternal: wallpaper_effect_type_2=$wallpaperEffectType")
            if (wallpaperEffectType is Number) {
                Settings.Secure.putInt(context.contentResolver, "wallpaper_effect_type_2", wallpaperEffectType.toInt())
            }
        }
    }

    /**
     * Sets color info derived from the clock template id, style and signature alignment, then
     * restores the crop subject. Lock and home wallpapers are restored only for the wallpaper
     * infos present. With a null config, the color lookup receives nulls and no wallpaper is
     * restored.
     */
    fun tryRestoreCurrentWallpaper(config: CommonConfig?) {
        val wallpaperController = WallpaperController.getInstance(context)
        wallpaperController.setPickWallpaperColorInfo(
            WallpaperController.getPickWallpaperColorInfo(
                config?.lockscreenInfo?.clockInfo?.templateId,
                config?.lockscreenInfo?.clockInfo?.style,
                config?.lockscreenInfo?.signatureInfo?.alignment
            )
        )
        restoreCropSubject()
        config?.lockscreenInfo?.wallpaperInfo?.let { wallpaperInfo ->
            CurrentWallpaperBackupManager().restoreLock(context, wallpaperInfo, filePathGenerator)
        }
        config?.homeInfo?.wallpaperInfo?.let { wallpaperInfo ->
            CurrentWallpaperBackupManager().restoreHome(context, wallpaperInfo, filePathGenerator)
        }
    }

    /**
     * Copies the backed-up crop subject into the current template folder, opens its permissions,
     * then removes the backup copy.
     */
    private fun restoreCropSubject() {
        val source = backupCropPath
        val path = filePathGenerator.generateCurrentTemplateFilePath(
            TemplateFileType.CROP_SUBJECT
        )
        FileUtil.copyFile(source, path)
        // 511 == 0777 (rwxrwxrwx)
        FileUtil.chmod(path, 511)
        FileUtil.delete(source)
    }

    /**
     * Runs during backupCurrentWallpaper, after deleteFileBeforeBackup has removed the previous
     * copy.
     */
    private fun backupCropSubject() {
        val path = filePathGenerator.generateCurrentTemplateFilePath(
            TemplateFileType.CROP_SUBJECT)
        FileUtil.copyFile(path, backupCropPath)
    }

    /**
     * Either the image copy or the video copy is enough.
     */
    private fun isWallpaperFileExist(): Boolean {
        val wallpaperPath = backupWallpaperPath
        val videoWallpaperPath = backupVideoWallpaperPath
        val wallpaperExist = FileUtil.isFileExist(wallpaperPath)
        val videoWallpaperExist = FileUtil.isFileExist(videoWallpaperPath)
        Log.i(TAG, "isWallpaperFileExist: wallpaperExist = $wallpaperExist,videoWallpaperExist = $videoWallpaperExist")
        return wallpaperExist || videoWallpaperExist
    }

    companion object {
        private const val TAG = "Keyguard-Editor-TemplateBackupApiImpl"
    }
}
