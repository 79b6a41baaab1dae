/*
 * Builds the file and folder paths used for templates: the current template, per-id history
 * entries, backup archives, the preview cache and the per-user depth video wallpaper folder.
 * Instance paths hang off the app's private files dir, with template data under its templates
 * subfolder. Preset configs and wallpapers come back as paths relative to the assets or to the
 * product wallpaper folder. File names come from the nested enums, so changing an enum's fileName
 * changes where existing data is looked up. The companion holds context-free helpers for preset
 * names, preset detection and choosing a screenshot type.
 */
package com.miui.keyguard.editor.data.template

import android.content.Context
import android.os.UserHandle
import android.util.Log
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.LARGE_LANDSCAPE_SCREENSHOT
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.LARGE_LANDSCAPE_WALLPAPER_SCREENSHOT
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.LARGE_PORTRAIT_SCREENSHOT
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.LARGE_PORTRAIT_WALLPAPER_SCREENSHOT
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.SMALL_SCREENSHOT
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator.TemplateFileType.SMALL_WALLPAPER_SCREENSHOT
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.FileUtil

private const val TAG = "TemplateFilePathGenerator"

class TemplateFilePathGenerator(context: Context) {
    companion object {
        /**
         * Built once from the process's own user id, so each user's process points at its own
         * folder under the system theme path.
         */
        val depthVideoWallpaperDirPath: String = "/data/system/theme_magic/users/" +
                UserHandle.myUserId() + "/wallpaper/video_depth_editor"

        fun getPresetDrawableName(templateName: String, type: PresetTemplateDrawableType): String {
            return templateName + type.suffix
        }

        fun getPresetWallpaperAbsolutePath(relativePath: String): String {
            return "product/media/wallpaper/$relativePath"
        }

        /**
         * A path that exists as given counts as an ordinary file, not a preset; only a missing
         * path is retried under the preset wallpaper folder. For example, "a.jpg" returns true
         * when it is absent as given but exists as product/media/wallpaper/a.jpg, and returns
         * false when neither exists.
         */
        fun isPresetPath(path: String?): Boolean {
            if (path == null) {
                Log.d(TAG, "path is null")
                return false
            } else if (FileUtil.isFileExist(path)) {
                return false
            } else if (FileUtil
                    .isFileExist(getPresetWallpaperAbsolutePath(path))
            ) {
                return true
            }
            Log.d(TAG, "default")
            return false
        }

        /**
         * Maps screenStatus 1, 2 and 3 to the small, large portrait and large landscape types, and
         * isLock picks the lock screenshot over the wallpaper-only one. Any other value logs a
         * warning and falls back to the small pair, so (0, true) gives SMALL_SCREENSHOT.
         */
        fun getCurrentScreenshotType(screenStatus: Int, isLock: Boolean): TemplateFileType {
            val type: TemplateFileType = when (screenStatus) {
                1 ->
                    if (isLock) SMALL_SCREENSHOT else SMALL_WALLPAPER_SCREENSHOT
                2 ->
                    if (isLock) LARGE_PORTRAIT_SCREENSHOT else LARGE_PORTRAIT_WALLPAPER_SCREENSHOT
                3 ->
                    if (isLock) LARGE_LANDSCAPE_SCREENSHOT else LARGE_LANDSCAPE_WALLPAPER_SCREENSHOT
                else -> {
                    Log.w(TAG, "getCurrentScreenshotType: error screenStatus=$screenStatus isLock=$isLock")
                    if (isLock) SMALL_SCREENSHOT else SMALL_WALLPAPER_SCREENSHOT
                }
            }
            return type
        }
    }

    private val baseDirPath: String = context.filesDir.absolutePath
    private val baseTemplateDirPath: String
    /**
     * The preview cache sits in a preview subfolder of the app cache dir, which the system may
     * clear when storage runs low.
     */
    private val cacheDir: String = context.cacheDir.absolutePath + "/preview"
    /**
     * Lists the asset config folder once, on first use, and keeps names ending in _global.json. If
     * the listing returns null, this stays null and no global variant is ever chosen.
     */
    private val englishConfigPath: ArrayList<String>? by lazy {
        context.resources.assets.list("config")?.asList()?.run {
            ArrayList<String>().also { list ->
                forEach {
                    if (it?.endsWith("_global.json") == true) {
                        list.add(it)
                    }
                }
            }
        }
    }
    /**
     * Same single lazy scan as above, keeping the brand-specific suffixed config names used by the
     * brand check in generatePresetTemplateFilePath.
     */
    private val redMiConfigPath: ArrayList<String>? by lazy {
        context.resources.assets.list("config")?.asList()?.run {
            ArrayList<String>().also { list ->
                forEach {
                    if (it?.endsWith("_redmi.json") == true) {
                        list.add(it)
                    }
                }
            }
        }
    }

    init {
        baseTemplateDirPath = "$baseDirPath/templates"
    }

    fun getCacheDirPath(): String {
        return cacheDir
    }

    fun generateDepthVideoProduceFolder(): String {
        return "$baseDirPath/produceDepthVideo"
    }

    fun generateCurrentTemplateFilePath(fileType: TemplateFileType): String {
        // Crop subject is the one type this method stores outside the app's files dir, in the
        // per-user system wallpaper folder, so it ignores baseTemplateDirPath.
        if (fileType === TemplateFileType.CROP_SUBJECT) {
            return "/data/system/theme_magic/users/" + UserHandle.myUserId() +
                    "/wallpaper/crop_subject"
        }
        return generateCurrentTemplateByFileName(fileType.fileName)
    }

    fun generateCurrentTemplateByFileName(fileName: String): String {
        return baseTemplateDirPath + "/current/" + fileName
    }

    fun generateCurrentTemplateFolder(): String {
        return "$baseTemplateDirPath/current"
    }

    /**
     * Each history entry gets its own folder named by id; id 42 with CONFIG gives
     * templates/history/42/config under the files dir.
     */
    fun generateHistoryTemplateFilePath(historyId: Long, fileType: TemplateFileType): String {
        return "$baseTemplateDirPath/history/$historyId/${fileType.fileName}"
    }

    fun generateHistoryTemplateDir(historyId: Long): String {
        return "$baseTemplateDirPath/history/$historyId"
    }

    fun generateHistoryRootDir(): String {
        return "$baseTemplateDirPath/history"
    }

    fun generatePresetTemplateFilePath(templateName: String, fileType: TemplateFileType): String {
        // Only CONFIG and WALLPAPER yield an asset-relative path; every other type yields an empty
        // string.
        return when (fileType) {
            TemplateFileType.CONFIG -> {
                // The global variant is tried on international builds or with a non-Chinese UI,
                // but a Chinese UI keeps the plain name even on international builds. For example,
                // an international build with an English UI and foo_global.json in assets gives
                // config/foo_global.json. Without that asset, the lookup falls through to the
                // brand check and then to config/foo.json.
                if (DeviceUtil.isInternationalBuild() || !DeviceUtil.isChineseLanguage()) {
                    if (DeviceUtil.isChineseLanguage()) {
                        return "config/$templateName.json"
                    }
                    if (englishConfigPath?.contains("${templateName}_global.json") == true) {
                        return "config/${templateName}_global.json"
                    }
                }

                // On a domestic build for the brand matched by DeviceUtil, the brand-suffixed file
                // wins when it is listed in assets; otherwise the plain config/<name>.json below
                // is used.
                if (DeviceUtil.isRedmi() && !DeviceUtil.isInternationalBuild()) {
                    if (redMiConfigPath?.contains("${templateName}_redmi.json") == true) {
                        return "config/${templateName}_redmi.json"
                    }
                }

                "config/$templateName.json"
            }

            TemplateFileType.WALLPAPER -> {
                "wallpaper/$templateName.jpg"
            }

            else -> {
                ""
            }
        }
    }

    fun generateFilePath(fileType: TemplateFileType): String {
        return "$baseTemplateDirPath/${fileType.fileName}"
    }

    fun generateFilePathByName(fileName: String): String {
        return "$baseTemplateDirPath/$fileName"
    }

    fun generateTemplateBackupFilePath(
        fileType: TemplateBackupFileType
    ): String {
        // The backup folder resolves to the templates dir and the restore folder to its parent,
        // the files dir. That parent lines up with the templates/ prefix that
        // generateTemplateFilePath produces. Both zip archives sit in the files dir, and every
        // other type sits inside the templates dir.
        return when (fileType) {
            TemplateBackupFileType.TEMPLATE_BACKUP_FOLDER -> {
                baseTemplateDirPath
            }

            TemplateBackupFileType.TEMPLATE_RESTORE_FOLDER -> {
                baseDirPath
            }

            TemplateBackupFileType.BACKUP_ZIP,
            TemplateBackupFileType.NEW_BACKUP_ZIP -> {
                baseDirPath + "/" + fileType.fileName
            }

            TemplateBackupFileType.BACKUP_CURRENT_CACHE -> {
                "$baseTemplateDirPath/${fileType.fileName}"
            }

            else -> {
                "$baseTemplateDirPath/${fileType.fileName}"
            }
        }
    }

    fun generateTemplateFilePath(fileType: TemplateBackupFileType): String {
        // Gives the relative form of a backup file. Resolved against the restore folder, it lands
        // at the same place as generateTemplateBackupFilePath: SETTINGS becomes files dir +
        // /templates/settings_backup either way.
        return "templates/${fileType.fileName}"
    }

    fun generateDepthVideoWallpaperFilePath(fileType: TemplateFileType): String {
        return "$depthVideoWallpaperDirPath/${fileType.fileName}"
    }

    /**
     * fileName is the on-disk name under current, history or the depth video folder. None carries
     * an extension except WALLPAPER_SCALED, which includes .jpg.
     */
    enum class TemplateFileType(val fileName: String) {
        CONFIG("config"),
        SMALL_SCREENSHOT("small_screenshot"),
        LARGE_PORTRAIT_SCREENSHOT("large_portrait_screenshot"),
        LARGE_LANDSCAPE_SCREENSHOT("large_landscape_screenshot"),

        SMALL_WALLPAPER_SCREENSHOT("small_wallpaper_screenshot"),
        LARGE_PORTRAIT_WALLPAPER_SCREENSHOT("large_portrait_wallpaper_screenshot"),
        LARGE_LANDSCAPE_WALLPAPER_SCREENSHOT("large_landscape_wallpaper_screenshot"),

        WALLPAPER("wallpaper"),
        WALLPAPER_HOME("wallpaper_home"),
        WALLPAPER_COPIED("wallpaper_copied"),
        WALLPAPER_CROPPED("wallpaper_cropped"),
        VIDEO_WALLPAPER("videoWallpaper"),
        DEPTH_VIDEO_SCREENSHOT_WALLPAPER_LOCK("depthVideoScreenshotWallpaperLock"),
        VIDEO_WALLPAPER_HOME("videoWallpaperHome"),
        SUBJECT("subject"),
        SUBJECT_MASK("subject_mask"),
        CROP_SUBJECT("crop_subject"),
        THIRD_PARTY_THEME_PREVIEW("third_party_theme_preview"),
        SENSOR_WALLPAPER_PREVIEW("sensor_wallpaper_preview"),
        SENSOR_WALLPAPER_PREVIEW_SMALL_SCREEN("sensor_wallpaper_preview_small"),
        CURRENT_DARKEN_WALLPAPER("current_darken_wallpaper"),
        FRONT_BACK("front_back"),
        CROPPED_FRONT_BACK("cropped_front_back"),
        WALLPAPER_SCALED("wallpaper_scaled.jpg")
    }

    /**
     * The two folder entries have empty names because generateTemplateBackupFilePath returns a
     * directory for them and never reads fileName.
     */
    enum class TemplateBackupFileType(val fileName: String) {
        TEMPLATE_BACKUP_FOLDER(""),
        TEMPLATE_RESTORE_FOLDER(""),
        BACKUP_ZIP("template_backup_zip"),
        NEW_BACKUP_ZIP("template_new_backup_zip"),
        BACKUP_CURRENT_CACHE("current_cache"),
        HISTORY_TEMPLATE("history_template_backup"),
        HISTORY_TEMPLATE_V2("history_template_backup.2"),
        CURRENT_TEMPLATE("current_template_backup"),
        WALLPAPER("wallpaper_backup"),
        WALLPAPER_HOME("wallpaper_home_backup"),
        WALLPAPER_VIDEO("wallpaper_video_backup"),
        WALLPAPER_HOME_VIDEO("wallpaper_home_video_backup"),
        SETTINGS("settings_backup"),
        CROP_SUBJECT("crop_subject_backup"),
        SENSOR_WALLPAPER_PREVIEW("sensor_wallpaper_preview_backup"),
        SENSOR_WALLPAPER_PREVIEW_SMALL_SCREEN("sensor_wallpaper_preview_small_backup")
    }

    /**
     * These suffixes are appended by getPresetDrawableName, so template "classic" with CLOCK_LAYER
     * gives "classic_clock_layer".
     */
    enum class PresetTemplateDrawableType(val suffix: String) {
        CLOCK_LAYER("_clock_layer"),
        BELOW_LAYER("_below_layer"),
    }
}
