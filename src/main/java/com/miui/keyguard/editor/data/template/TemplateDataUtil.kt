/*
 * Loads lock-screen editor template data. It parses the preset template groups and clock template
 * rows from JSON asset files, with the preset-group file chosen by device type. It reads single
 * template configs from assets or from disk. It fetches wallpaper bitmaps either straight from
 * files or through a content provider that hands back a file descriptor. Group arrays are walked
 * with org.json, and each group's "templates" string is turned into item lists by Gson; the items
 * are then filtered by hide flag and resource ids are resolved by name with getIdentifier. It also
 * keeps two Settings.Secure integer flags and maps a clock's template id and variant to an
 * accessibility string resource.
 */
package com.miui.keyguard.editor.data.template

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.Settings
import android.text.TextUtils
import android.util.Log

import com.google.gson.reflect.TypeToken
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.ClockInfo
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.TemplateItemConfig
import com.miui.keyguard.editor.data.bean.TemplateGroupConfig
import com.miui.keyguard.editor.edit.color.RandomColorUtil
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.FileUtil
import com.miui.keyguard.editor.utils.GSON_SINGLETON
import com.miui.keyguard.editor.utils.TemplateHide
import com.miui.keyguard.editor.view.ClockTemplateItem
import com.miui.keyguard.editor.view.ClockTemplateRow

import java.io.File
import java.io.FileReader

import org.json.JSONArray
import org.json.JSONObject

object TemplateDataUtil {
    private const val TAG = "Keyguard-Editor-TemplateDataUtil"

    /**
     * Asks the template file provider for a descriptor of bitmapPath and decodes it as RGB_565 at
     * width by height, where -1 is passed through unchanged. Only a null decode triggers another
     * attempt, and there is no pause between attempts. Any exception returns null at once, without
     * further attempts. A retryCount of 0 or less returns null without contacting the provider.
     */
    fun getTemplateBitmapByProvider(
        context: Context,
        bitmapPath: String?,
        width: Int = -1,
        height: Int = -1,
        retryCount: Int = 3
    ): Bitmap? {
        if (bitmapPath.isNullOrEmpty()) {
            Log.i(TAG, "getTemplateBitmapByProvider: bitmapPath is null")
            return null
        }

        var retry = 0

        while (retry < retryCount) {
            try {
                // The path travels as the call's string argument, and the returned Bundle carries
                // the descriptor under "parcelFileDescriptor".
                val extras = context.contentResolver.call(
                    Uri.parse("content://miui.keyguard.editor.templatefileprovider"),
                    "callGetFileDescriptor",
                    bitmapPath,
                    null
                )
                // A missing Bundle or key leaves pfd null, and that null is handed to BitmapUtil
                // as is.
                val pfd = extras?.getParcelable<ParcelFileDescriptor>("parcelFileDescriptor")
                val bitmap = BitmapUtil.parcelFileDescriptorToBitmap(pfd, width, height, Bitmap.Config.RGB_565)
                // The first non-null bitmap wins. With retryCount 3 and a provider that is not
                // ready for two calls, the third call's bitmap is returned.
                if (bitmap != null) {
                    return bitmap
                }

                Log.e(
                    TAG,
                    "contentProvider may have not been created, retry again"
                )
                retry++
            } catch (e: Exception) {
                Log.i(TAG, "getTemplateBitmapByProvider: ${e.message}")
                e.printStackTrace()
                return null
            }
        }

        return null
    }

    /**
     * The asset file is chosen with pad first, then lite, then fold, then the default, so a device
     * that reports both pad and lite gets the pad file. Groups and items are filtered by their
     * hide flags. Items whose preset wallpaper file is missing are also dropped.
     */
    @JvmStatic
    fun getPresetTemplateGroup(context: Context): List<TemplateGroupConfig> {
        val isLite = DeviceUtil.isLiteDevice()
        val isPad = DeviceUtil.isPad()
        val isFold = DeviceUtil.isFold()
        Log.i(TAG, "getPresetTemplateGroup -> isLite: $isLite, isPad: $isPad")

        val presetFileName = if (isPad) {
            "preset_cross_config_pad.json"
        } else if (isLite) {
            "preset_cross_config_lite.json"
        } else if (isFold) {
            "preset_cross_config_fold.json"
        } else {
            "preset_cross_config.json"
        }

        // A missing or empty asset yields an empty list rather than null.
        val presetJson = FileUtil.readFileFromAssets(context, presetFileName)
        if (presetJson.isNullOrEmpty()) {
            Log.w(TAG, "getPresetTemplateGroup: presetJson is null or empty !")
            return emptyList()
        }

        val res = mutableListOf<TemplateGroupConfig>()
        // A single try wraps the whole loop. A group missing "title", "desc" or "templates" ends
        // parsing there, but the groups already added are still returned.
        try {
            val jsonArray = JSONArray(presetJson)
            val length = jsonArray.length()
            for (index in 0 until length) {
                val jsonObject = jsonArray.getJSONObject(index)
                val groupTitleName = jsonObject.getString("title")
                val groupDescName = jsonObject.getString("desc")
                val templatesJson = jsonObject.getString("templates")
                // An absent hideFlag counts as 0, and a hidden group is skipped along with all of
                // its items.
                val hideFlag = jsonObject.optInt("hideFlag", 0)

                if (TemplateHide.shouldHide(hideFlag)) {
                    continue
                }

                // "templates" is read as a JSON string and then parsed by Gson into a mutable
                // list, so removeIf can prune it in place.
                var templates = GSON_SINGLETON.fromJson<MutableList<TemplateItemConfig>>(
                    templatesJson,
                    object : TypeToken<List<TemplateItemConfig>>() {}.type
                )

                // Filtering runs before the drawable lookup, so only the items that are kept get
                // resource ids.
                templates?.removeIf {
                    val isRemove = TemplateHide.shouldHide(it.hideFlag) || !isWallpaperExist(it.wallpaperPath)
                    isRemove
                }

                // Fills belowLayerResId and clockLayerResId on each item object in place.
                templates.forEach { config ->
                    loadTemplateDrawableResource(context, config)
                }

                // A group whose items were all removed is left out of the result.
                if (templates.isNullOrEmpty()) {
                    Log.w(TAG, "getPresetTemplateGroup: empty list find")
                    continue
                }

                // "title" and "desc" hold string resource names. A name with no matching resource
                // resolves to 0, and that 0 is stored in the group.
                val groupTitleId = findStringResIdByName(context, groupTitleName)
                val groupDescId = findStringResIdByName(context, groupDescName)
                res.add(
                    TemplateGroupConfig(
                        title = groupTitleId,
                        desc = groupDescId,
                        templates = templates
                    )
                )
            }

        } catch (e: Exception) {
            Log.e(TAG, "getPresetTemplateGroup: parse json err!, $e")
        }

        return res
    }

    /**
     * Asset configs are parsed with Gson, their lock and home wallpaper infos are stamped with
     * their info types, and the caller's hideFlag is stored on the lockscreen info before
     * RandomColorUtil runs. Non-asset configs treat fileName as a file path, are parsed by
     * CommonConfig.fromJson, and get none of that stamping. Any exception ends in a null return.
     */
    @JvmStatic
    fun getTemplateConfig(
        context: Context,
        fileName: String?,
        assets: Boolean,
        hideFlag: Int
    ): CommonConfig? {
        if (fileName.isNullOrEmpty()) {
            Log.w(TAG, "getTemplateConfig: fileName is null !")
            return null
        }
        try {
            if (assets) {
                val configJson = FileUtil.readFileFromAssets(context, fileName)
                val config = GSON_SINGLETON.fromJson(configJson, CommonConfig::class.java)
                // The same wallpaperInfo type appears under both lockscreen and home, so infoType
                // is what tells the two apart later.
                config?.lockscreenInfo?.wallpaperInfo?.infoType = WallpaperInfoType.LOCK_WALLPAPER
                config?.homeInfo?.wallpaperInfo?.infoType = WallpaperInfoType.HOME_WALLPAPER
                config?.lockscreenInfo?.hideFlag = hideFlag
                RandomColorUtil.tryRandomColorType(config.lockscreenInfo)
                return config
            } else {
                val file = File(fileName)
                if (!file.exists()) {
                    Log.w(TAG, "getTemplateConfig: config file not exists !")
                    return null
                }
                val configFileReader = FileReader(file)
                val configJson = FileUtil.readFileFromReader(configFileReader)
                // A null read makes the !! throw. The catch below turns that into a null return.
                return CommonConfig.fromJson(configJson!!)
            }
        } catch (e: Exception) {
            Log.e(
                TAG,
                "getTemplateConfig: $e"
            )
        }
        return null
    }

    /**
     * Uses the same group walk as getPresetTemplateGroup, but with one asset for all devices,
     * "titleId" as the group key, no wallpaper check and no drawable lookup. Each kept item gets a
     * content description by position.
     */
    @JvmStatic
    fun getClockTemplate(context: Context): List<ClockTemplateRow> {
        val presetFileName = "preset_clock_template_config.json"
        val presetJson = FileUtil.readFileFromAssets(context, presetFileName)
        if (presetJson.isNullOrEmpty()) {
            Log.w(TAG, "getClockTemplate: presetJson is null or empty !")
            return emptyList()
        }

        val res = mutableListOf<ClockTemplateRow>()
        // Built once before parsing. Its keys match the "titleId" values in the asset.
        val cLockContentDescriptionMap = getCLockContentDescriptionMap(context)
        try {
            val jsonArray = JSONArray(presetJson)
            val length = jsonArray.length()
            for (index in 0 until length) {
                val jsonObject = jsonArray.getJSONObject(index)
                val groupTitleName = jsonObject.getString("titleId")
                val templatesJson = jsonObject.getString("templates")
                val hideFlag = jsonObject.optInt("hideFlag", 0)

                if (TemplateHide.shouldHide(hideFlag)) {
                    continue
                }

                val templates = GSON_SINGLETON.fromJson<MutableList<ClockTemplateItem>>(
                    templatesJson,
                    object : TypeToken<List<ClockTemplateItem>>() {}.type
                )

                templates.removeIf {
                    val isRemove = TemplateHide.shouldHide(it.hideFlag)
                    isRemove
                }

                if (templates.isEmpty()) {
                    Log.w(TAG, "getPresetTemplateGroup: empty list find")
                    continue
                }

                // Item i receives entry i of its group's list. Indexes count only the items that
                // survived hiding, so hiding one item shifts the descriptions of every item after
                // it. For "kg_template_title_magazine" with three kept items, item 0 gets the "A"
                // text, item 1 the "B" text, and item 2 keeps whatever description it had.
                val list = cLockContentDescriptionMap[groupTitleName]
                templates.forEachIndexed { index, clockTemplateItem ->
                    clockTemplateItem.contentDescription = list?.getOrNull(index) ?: return@forEachIndexed
                }
                val groupTitleId = findStringResIdByName(context, groupTitleName)
                res.add(
                    ClockTemplateRow(
                        titleId = groupTitleId,
                        templateList = templates
                    )
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "getClockTemplate: parse json err!, $e")
        }

        return res
    }

    /**
     * Each list must follow the order of its group's items in the asset JSON. Repeated entries
     * give several items the same text, and the suffix letters are appended to the localized
     * title.
     */
    private fun getCLockContentDescriptionMap(context: Context): Map<String, List<String?>> {
        val titleListMap = mutableMapOf<String, List<String?>>()
        titleListMap["kg_template_title_classic"] =
            mutableListOf<String?>().apply {
                add(context.getString(R.string.kg_template_title_classic) + " max")
                add(context.getString(R.string.kg_template_title_classic) + " plus")
                add(context.getString(R.string.kg_template_title_classic) + " plus")
                add(context.getString(R.string.kg_template_title_classic))
            }
        titleListMap["kg_template_title_oversize_time"] =
            mutableListOf<String?>().apply {
                add(context.getString(R.string.kg_template_title_oversize_time) + " B")
                add(context.getString(R.string.kg_template_title_oversize_time) + " A")
                add(context.getString(R.string.kg_template_title_oversize_time) + " A")
                add(context.getString(R.string.kg_template_title_oversize_time) + " A")
                // From the fifth item onward, items in the oversize-time group are described with
                // the magazine title.
                add(context.getString(R.string.kg_template_title_magazine) + " C")
                add(context.getString(R.string.kg_template_title_magazine) + " C")
                add(context.getString(R.string.kg_template_title_magazine) + " C")
                add(context.getString(R.string.kg_template_title_magazine) + " C")
                add(context.getString(R.string.kg_template_title_magazine) + " C")
            }
        titleListMap["kg_template_title_oriental_aesthetics"] =
            mutableListOf<String?>().apply {
                // The first item in this group is described with the rhombus title, not the
                // group's own title.
                add(context.getString(R.string.kg_template_title_rhombus))
                add(context.getString(R.string.kg_template_title_oriental_aesthetics) + " C")
                add(context.getString(R.string.kg_template_title_oriental_aesthetics) + " A")
                add(context.getString(R.string.kg_template_title_oriental_aesthetics) + " B")
            }
        titleListMap["kg_template_title_magazine"] =
            mutableListOf<String?>().apply {
                add(context.getString(R.string.kg_template_title_magazine) + " A")
                add(context.getString(R.string.kg_template_title_magazine) + " B")
            }
        titleListMap["kg_template_title_graffiti_lock"] =
            mutableListOf<String?>().apply {
                add(context.getString(R.string.kg_doodle_clock_type_multilingual))
                add(context.getString(R.string.kg_doodle_clock_type_chinese))
                add(context.getString(R.string.kg_doodle_clock_type_digital))
            }
        return titleListMap
    }

    /**
     * Only null is rejected, so an empty path still goes on to decoding. A preset path is relative
     * and is resolved first. fromFile2 is used only for a preset wallpaper without high quality; a
     * preset with high quality, and any non-preset path whatever useHighQuality says, uses
     * fromFile.
     */
    @JvmStatic
    fun getTemplateBitmap(
        path: String?,
        isPresetWallpaper: Boolean = false,
        width: Int = -1,
        height: Int = -1,
        useHighQuality: Boolean = false
    ): Bitmap? {
        if (path == null) {
            return null
        }
        try {
            val bitmapPath = if (isPresetWallpaper) {
                TemplateFilePathGenerator.getPresetWallpaperAbsolutePath(path)
            } else {
                path
            }
            return if (!useHighQuality && isPresetWallpaper) {
                BitmapUtil.fromFile2(bitmapPath, width, height)
            } else {
                BitmapUtil.fromFile(bitmapPath, width, height)
            }
        } catch (e: Exception) {
            Log.e(TAG, "getTemplateBitmap: $e")
            return null
        }
    }

    /**
     * 根据资源名 + 是否中文，加载对应的 Drawable 资源 id
     */
    fun findDrawableResIdByName(context: Context, drawableName: String): Int {
        // For a Chinese locale the "_zh" variant is tried first, so "foo" looks up "foo_zh". A
        // result of 0 means that variant is absent and the plain name is used. If neither exists
        // the result is 0.
        if (DeviceUtil.isChineseLanguage()) {
            val enResId = findDrawableResIdByNameInternal(context, drawableName + "_zh")
            if (enResId > 0) {
                return enResId
            }
        }
        return findDrawableResIdByNameInternal(context, drawableName)
    }

    /**
     * Looks up the name in the app's own package. getIdentifier returns 0 when nothing matches.
     */
    private fun findDrawableResIdByNameInternal(context: Context, drawableName: String): Int {
        val packageName = context.packageName
        return context.resources.getIdentifier(drawableName, "drawable", packageName)
    }

    private fun findStringResIdByName(context: Context, stringName: String): Int {
        val packageName = context.packageName
        return context.resources.getIdentifier(stringName, "string", packageName)
    }

    /**
     * Checks the resolved preset path, not the raw relative path it is given.
     */
    private fun isWallpaperExist(wallpaperPath: String): Boolean {
        val filePath = TemplateFilePathGenerator.getPresetWallpaperAbsolutePath(wallpaperPath)
        val res: Boolean = FileUtil.isFileExist(filePath)
        if (!res) {
            Log.i(TAG, "$wallpaperPath is not exist!")
        }
        return res
    }

    /**
     * Derives the below-layer and clock-layer drawable names from templateName, then resolves each
     * with the Chinese-locale fallback.
     */
    private fun loadTemplateDrawableResource(context: Context, config: TemplateItemConfig) {
        val belowDrawableName = TemplateFilePathGenerator.getPresetDrawableName(
            config.templateName,
            TemplateFilePathGenerator.PresetTemplateDrawableType.BELOW_LAYER
        )
        val clockDrawableName = TemplateFilePathGenerator.getPresetDrawableName(
            config.templateName,
            TemplateFilePathGenerator.PresetTemplateDrawableType.CLOCK_LAYER
        )
        config.belowLayerResId = findDrawableResIdByName(context, belowDrawableName)
        config.clockLayerResId = findDrawableResIdByName(context, clockDrawableName)
    }

    /**
     * Writing Settings.Secure needs WRITE_SECURE_SETTINGS. Without it the call throws
     * SecurityException, which is not caught here.
     */
    fun setSupportMatting(context: Context, support: Boolean) {
        Settings.Secure.putInt(
            context.contentResolver,
            "wallpaper_matting_support_2",
            if (support) 1 else 0
        )
    }

    /**
     * An unset key reads as 0, and any value other than 1 counts as unsupported.
     */
    fun isSupportMatting(context: Context): Boolean {
        val value = Settings.Secure.getInt(
            context.contentResolver,
            "wallpaper_matting_support_2",
            0
        )
        Log.i(TAG, "wallpaper_matting_support_2 $value")

        return value == 1
    }

    /**
     * The encoding is inverted: support is stored as 0 and no support as 1.
     * isSupportShowDoodleText reads 0 as supported, so an unset key also counts as supported.
     * Change both methods together.
     */
    fun setSupportShowDoodleText(context: Context, support: Boolean) {
        Settings.Secure.putInt(
            context.contentResolver,
            "lockscreen_template_doodle_text_support",
            if (support) 0 else 1
        )
        Log.i(TAG, "setSupportShowDoodleText $support")
    }

    fun isSupportShowDoodleText(context: Context): Boolean {
        val value = Settings.Secure.getInt(
            context.contentResolver,
            "lockscreen_template_doodle_text_support",
            0
        )
        Log.i(TAG, "lockscreen_template_doodle_text_support $value")

        return value == 0
    }

    /**
     * Returns a string resource id, or null for an unknown templateId or an unmatched variant.
     * doodle uses style 1 or 2, magazine_c uses style 5 for one resource and every other style for
     * another, classic_plus uses classicLine2 values 72 and 71, and the eastern ids use style 1 or
     * 2.
     */
    fun getTemplateNameForAccessibility(
        clockInfo: ClockInfo?,
        petLayerStyle: String?
    ): Int? {
        if (clockInfo == null) return null
        val resId = when (clockInfo.templateId) {
            "oversize_a" -> R.string.kg_template_title_Ultra_longtime_a_talkback
            "oversize_b" -> R.string.kg_template_title_Ultra_longtime_b_talkback
            "doodle" -> if (clockInfo.style == 1) R.string.kg_doodle_chinese_talkback else if (clockInfo.style == 2) R.string.kg_doodle_multilingual_talkback else null
            "magazine_a" -> R.string.kg_template_title_magazine_a_talkback
            "magazine_b" -> R.string.kg_template_title_magazine_b_talkback
            "magazine_c" -> if (clockInfo.style == 5) R.string.kg_template_title_magazine_c_three_talkback else R.string.kg_template_title_magazine_c_one_talkback
            "classic_max" -> R.string.kg_template_title_classic_max_talkback
            "classic_plus" -> {
                if (clockInfo.classicLine2 == 72) R.string.kg_template_title_plus_vertical_talkback
                else if (clockInfo.classicLine2 == 71) R.string.kg_template_title_plus_horizontal_talkback
                else null
            }

            "depth_pets" -> {
                // petLayerStyle is read only for depth_pets. A null or unlisted style gives null.
                if (petLayerStyle == null) null
                else when (petLayerStyle) {
                    "pets_style1" -> R.string.kg_template_title_pets_potcoveredbird_talkback
                    "pets_style2" -> R.string.kg_template_title_pets_blackfacesheep_talkback
                    "pets_style3" -> R.string.kg_template_title_pets_harpseal_talkback
                    "pets_style4" -> R.string.kg_template_title_pets_bichondog_talkback
                    "pets_style5" -> R.string.kg_template_title_pets_panther_talkback
                    "pets_style6" -> R.string.kg_template_title_pets_siamesekitten_talkback
                    "pets_style7" -> R.string.kg_template_title_pets_capybara_talkback
                    "pets_style8" -> R.string.kg_template_title_pets_otter_talkback
                    "pets_style9" -> R.string.kg_template_title_pets_germancat_talkback
                    else -> null
                }
            }

            "classic" -> R.string.kg_template_title_classic
            "rhombus" -> R.string.kg_template_title_rhombus
            "pad_exclusive_a" -> R.string.kg_template_title_tablet_exclusive_a_talkback
            "pad_exclusive_b" -> R.string.kg_template_title_tablet_exclusive_b_talkback
            "pad_exclusive_c" -> R.string.kg_template_title_tablet_exclusive_c_talkback
            "eastern_a" -> {
                if (clockInfo.style == 1) R.string.kg_template_title_eastern_a_two_talkback
                else if (clockInfo.style == 2) R.string.kg_template_title_eastern_a_three_talkback
                else null
            }

            "eastern_b" -> {
                if (clockInfo.style == 1) R.string.kg_template_title_eastern_art_b_vertical_talkback
                else if (clockInfo.style == 2) R.string.kg_template_title_eastern_art_b_horizontal_talkback
                else null
            }

            "eastern_c" -> {
                if (clockInfo.style == 1) R.string.kg_template_title_eastern_art_c_verdana_talkback
                else if (clockInfo.style == 2) R.string.kg_template_title_eastern_art_c_handwriting_talkback
                else null
            }

            else -> null
        }
        return resId
    }

}
