/*
 * Turns editor and home-page actions into analytics events. Each method fills a fresh key-to-value
 * map and sends it through EditorTracker.getInstance(context)?.track with an event type and an
 * event id, and most methods do this inside Task.run. Template, effect and font values come from
 * TrackerUtil lookups over CommonConfig. The quit-editor report compares the commonConfig baseline
 * with the commonConfigTemp being reported and writes "未编辑" or "未调整" where they match.
 * trackCurrentTemplate instead registers its map with EditorTracker.putCommonParams and stores it
 * as JSON in secure settings. The shared state is read from EditorActivity.tackId, and
 * MainFragment.enterEditor is cleared when the home page is quit.
 */
package com.miui.keyguard.editor.track

import android.content.Context
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import com.android.thememanager.util.AodTrackMapData
import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.template.TemplateApi
import com.miui.keyguard.editor.edit.wallpaper.FashionGalleryHelper
import com.miui.keyguard.editor.homepage.MainFragment
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean
import com.miui.keyguard.editor.utils.GSON_SINGLETON
import com.miui.keyguard.editor.utils.task.Task

/**
 * Holds no mutable state of its own: the only collection is a read-only list, and every method
 * builds a new map on each call, so concurrent calls never share a map.
 */
object TrackHelper {
    private const val TAG = "Keyguard-Editor-TrackHelper"

    /**
     * Index i is the key reported for floorStates[i] in trackQuitHomePage, covering floors 0 to
     * 10; the entry at index 0 is never looked up because that loop skips floor 0.
     */
    private val HOMEPAGE_FLOOR_TRACK_NAME = listOf(
        "if_zero_floor_exposed",
        "if_first_floor_exposed",
        "if_second_floor_exposed",
        "if_third_floor_exposed",
        "if_fourth_floor_exposed",
        "if_fifth_floor_exposed",
        "if_sixth_floor_exposed",
        "if_seventh_floor_exposed",
        "if_eighth_floor_exposed",
        "if_ninth_floor_exposed",
        "if_tenth_floor_exposed"
    )

    // Splits an underscore-separated track id into named fields; stops at the first field that is not "key:value".
    fun parseToMap(input: String?): MutableMap<String, Any?> {
        // TextUtils.isEmpty treats both null and "" as empty, and a new mutable map is returned so
        // callers can add keys to it.
        if (TextUtils.isEmpty(input)) {
            return mutableMapOf()
        }
        val resultMap = mutableMapOf<String, Any?>()
        // Because null was ruled out above, input!! cannot throw here; Kotlin's split with limit 0
        // keeps every piece, including empty ones between doubled underscores.
        val fields = "_".toRegex().split(input!!, 0)

        for (i in fields.indices) {
            // Example: "a_1_b_2_x:y_z:w_t:video_3_c" yields cardId "a", cardIndx "1", content "b",
            // contentIndex "2", resourceType "video", secIndex "3" and secContent "c"; any pieces
            // after the ninth are ignored.
            when (i) {
                0 -> resultMap["cardId"] = fields[0]
                1 -> resultMap["cardIndx"] = fields[1]
                2 -> resultMap["content"] = fields[2]
                3 -> resultMap["contentIndex"] = fields[3]
                4 -> {
                    val part4 = fields[4]
                    val subParts = ":".toRegex().split(part4, 0)
                    // This break leaves the whole for loop, not just the when, so with "a_1_b_2_x"
                    // only the first four keys are set and nothing after the fifth piece is read.
                    if (subParts.size < 2) break
                }
                5 -> {
                    val part5 = fields[5]
                    val subParts = ":".toRegex().split(part5, 0)
                    if (subParts.size < 2) break
                }
                6 -> {
                    val part6 = fields[6]
                    val subParts = ":".toRegex().split(part6, 0)
                    if (subParts.size < 2) break
                    // Only the text between the first and second colon is kept, so "t:video:hd"
                    // stores "video".
                    resultMap["resourceType"] = subParts[1]
                }
                7 -> resultMap["secIndex"] = fields[7]
                8 -> resultMap["secContent"] = fields[8]
            }
        }
        return resultMap
    }

    /**
     * Runs on the caller's thread, settings write included. Each TrackerUtil lookup result is
     * added only when it is non-null, so an absent key means the lookup found nothing.
     */
    fun trackCurrentTemplate(context: Context, config: CommonConfig) {
        val trackMap = mutableMapOf<String, Any?>()
        // These two values drive most of the lookups below. Both stay null if clockInfo or
        // wallpaperInfo is missing, and each lookup then gets null.
        val valueTemplateId = config.lockscreenInfo.clockInfo?.templateId
        val value = config.lockscreenInfo.wallpaperInfo?.magicType
        TrackerUtil.getTemplateTrackName(context, valueTemplateId)?.let { name ->
            trackMap["used_template_style"] = name
        }
        TrackerUtil.getTemplateEffectTrackName(valueTemplateId, value)?.let { effectName ->
            trackMap["used_template_texture_effect"] = effectName
        }
        // Unlike the neighbouring keys, this one is stored even when the lookup returns null, and
        // no baseline config is passed.
        trackMap["used_template_if_only_time_effective"] =
            TrackerUtil.getTemplateEffectEnableDiffusionTrackName(null, config)
        TrackerUtil.getTemplateDepthEffectTrackName(valueTemplateId, value)?.let { depthName ->
            trackMap["used_template_if_dof"] = depthName
        }
        TrackerUtil.getClassicTemplateTextAreaTrackName(valueTemplateId, config.lockscreenInfo.clockInfo)?.let { textAreaName ->
            trackMap["used_template_fine_print_content"] = textAreaName
        }
        TrackerUtil.getClassicTemplateClockAreaTrackName(valueTemplateId, config.lockscreenInfo.clockInfo)?.let { clockAreaName ->
            trackMap["used_template_time_style"] = clockAreaName
        }
        TrackerUtil.getClassicTemplateContentAreaTrackName(valueTemplateId, config.lockscreenInfo.clockInfo?.classicLine3)?.let { contentLine3Name ->
            trackMap["used_template_content_area_first_line"] = contentLine3Name
        }
        TrackerUtil.getClassicTemplateContentAreaTrackName(valueTemplateId, config.lockscreenInfo.clockInfo?.classicLine4)?.let { contentLine4Name ->
            trackMap["used_template_content_area_second_line"] = contentLine4Name
        }
        TrackerUtil.getTemplateSignatureTrackName(valueTemplateId, config)?.let { signatureName ->
            trackMap["used_template_has_signature"] = signatureName
        }
        TrackerUtil.getClassicTemplateFontTrackName(valueTemplateId, config.lockscreenInfo.clockInfo)?.let { fontName ->
            trackMap["used_template_global_font"] = fontName
        }
        TrackerUtil.getRhombusTemplateDifferentMinuteTrackName(valueTemplateId, config.lockscreenInfo.clockInfo?.isDiffHourMinuteColor)?.let { rhombusName ->
            trackMap["used_template_digital_color_different"] = rhombusName
        }
        TrackerUtil.getSmartFrameStyleTrackName(valueTemplateId, config.lockscreenInfo.smartFrame)?.let { frameStyleName ->
            trackMap["used_template_frame_style"] = frameStyleName
        }
        // The result is destructured into a count and a list, and both keys are always written.
        TrackerUtil.getHistoryTemplateTrackName(context).also { (count, contentList) ->
            trackMap["favorite_templates_count"] = count
            trackMap["favorite_templates_content"] = contentList
        }
        // The map is handed to putCommonParams rather than sent with track, and it is also reused
        // unchanged for the JSON below.
        EditorTracker.putCommonParams("348.1.0.1.28914", trackMap)
        val toJson = GSON_SINGLETON.toJson(trackMap)
        // The JSON replaces any earlier value under "keyguard_template_status".
        // Settings.Secure.putString requires WRITE_SECURE_SETTINGS, and without it a
        // SecurityException ends the method before the log line.
        Settings.Secure.putString(context.contentResolver, "keyguard_template_status", toJson)
        Log.d(TAG, "trackCurrentTemplate: $toJson")
    }

    fun trackOpenHomePage(context: Context, isChange: Boolean, trackId: String) {
        // The gallery check and the TemplateApi theme lookup run inside the task too, so the
        // caller's thread does none of this work.
        Task.run {
            val isGalleryInstalledAndOpen = FashionGalleryHelper.isGalleryInstalledAndOpen(context)
            // A LinkedHashMap keeps insertion order, so the logged map lists its keys in the order
            // they are added.
            val trackMap = LinkedHashMap<String, Any?>()
            // isChange selects the settings entry label; false means the editor was reached from
            // the lock screen.
            val enterWay = if (isChange) "设置_壁纸与个性化" else "锁屏"
            trackMap.put("enter_way", enterWay)
            trackMap.put("if_theme_template", if (TemplateApi.getInstance(context).isThirdPartyTheme()) "是" else "否")
            trackMap.put("if_pictorial_carousel", if (isGalleryInstalledAndOpen) "是" else "否")
            trackMap.put("track_id", trackId)
            // When getInstance returns null, the safe call skips the event silently while the log
            // below still prints the map.
            EditorTracker.getInstance(context)?.track("enter", "348.6.2.1.43962", trackMap)
            Log.i(TAG, "进入首页埋点: $trackMap")
        }
    }

    /**
     * Runs on the caller's thread and reads EditorActivity.tackId at that moment.
     */
    fun negativeCardExposure(context: Context) {
        val trackMap = mutableMapOf<String, Any?>()
        trackMap["position"] = "十字楼"
        trackMap["track_id"] = EditorActivity.tackId
        EditorTracker.getInstance(context)?.track("expose", "348.6.2.1.43963", trackMap)
        Log.i(TAG, "negativeCardExposure: $trackMap")
    }

    /**
     * Same fields as negativeCardExposure, but sent with the "click" event type under its own
     * event id.
     */
    fun negativeCardClick(context: Context) {
        val trackMap = mutableMapOf<String, Any?>()
        trackMap["position"] = "十字楼"
        trackMap["track_id"] = EditorActivity.tackId
        EditorTracker.getInstance(context)?.track("click", "348.6.2.1.43964", trackMap)
        Log.i(TAG, "negativeCardExposure: $trackMap")
    }

    fun trackCommonEditorOpen(context: Context, caller: String, editorType: Int, trackId: String) {
        Task.run {
            val trackMap = mutableMapOf<String, Any?>()
            // The "as String?" cast throws ClassCastException inside the task if the map holds a
            // non-String value for this caller.
            val value = TrackValues.ENTER_EDITOR_MAP[caller] as String?
            if (TextUtils.isEmpty(value)) {
                // An unknown caller or an empty mapped value sends no event; only this log line is
                // written.
                Log.i(TAG, "trackCommonEditorOpen: enterWay=$value is not match")
                return@run
            }
            if (TrackValues.ENTER_EDITOR_MAP.containsKey(caller)) {
                trackMap["enter_way"] = value
            }
            // 0 maps to the lock-screen editor label and every other value to the desktop one;
            // trackEditorEnterPreview uses the same mapping.
            trackMap["editor_type"] = if (editorType == 0) "锁屏编辑器" else "桌面编辑器"
            trackMap["track_id"] = trackId
            EditorTracker.getInstance(context)?.track("enter", "348.6.1.1.42831", trackMap)
            Log.i(TAG, "trackCommonEditorOpen: $trackMap")
        }
    }

    /**
     * The trackId default is evaluated at each call, so it captures EditorActivity.tackId when the
     * method is called, not when the task runs.
     */
    fun trackClickEditorItem(context: Context, editorType: Int, buttonName: String, clickStatus: String, templateId: String?, trackId: String = EditorActivity.tackId) {
        Task.run {
            val trackMap = mutableMapOf<String, Any?>()
            trackMap["editor_type"] = if (editorType == 0) "锁屏编辑器" else "桌面编辑器"
            trackMap["button_name"] = buttonName
            // An empty clickStatus leaves the click_status key out entirely.
            if (!TextUtils.isEmpty(clickStatus)) {
                trackMap["click_status"] = clickStatus
            }
            // used_template_style is added only for the lock-screen editor. editorType is 0 there, and any
            // other value is reported as the desktop editor.
            if (editorType == 0) {
                TrackerUtil.getTemplateTrackName(context, templateId)?.let { name ->
                    trackMap["used_template_style"] = name
                }
            }
            trackMap["track_id"] = trackId
            EditorTracker.getInstance(context)?.track("click", "348.6.1.1.42833", trackMap)
            Log.i(TAG, "trackCommonEditorClick: $trackMap")
        }
    }

    fun trackEditorEnterPreview(context: Context, editorType: Int, templateId: String?, trackId: String) {
        Task.run {
            val trackMap = mutableMapOf<String, Any?>()
            trackMap["editor_type"] = if (editorType == 0) "锁屏编辑器" else "桌面编辑器"
            // Unlike trackClickEditorItem, the template style is looked up for both editor types.
            TrackerUtil.getTemplateTrackName(context, templateId)?.let { name ->
                trackMap["used_template_style"] = name
            }
            trackMap["track_id"] = trackId
            EditorTracker.getInstance(context)?.track("enter", "348.6.1.1.42834", trackMap)
            Log.i(TAG, "trackEditorEnterPreview: $trackMap")
        }
    }

    fun trackDeleteHistoryTemplate(context: Context, templateItemBean: TemplateItemBean?, remainingCount: Int) {
        Task.run {
            val trackMap = mutableMapOf<String, Any?>()
            // A null bean or history passes a null id, and the key is added only when the lookup
            // returns a name.
            TrackerUtil.getDeleteTemplateTrackName(templateItemBean?.history?.templateId)?.let { name ->
                trackMap["delete_template_style"] = name
            }
            // remainingCount is reported exactly as the caller passes it; nothing here counts the
            // templates.
            trackMap["after_num"] = remainingCount
            // tackId is read inside the task, so the value recorded is the one current when the
            // task runs.
            trackMap["track_id"] = EditorActivity.tackId
            EditorTracker.getInstance(context)?.track("delete", "348.6.2.1.43965", trackMap)
            Log.i(TAG, "trackDeleteHistoryTemplate: $trackMap")
        }
    }

    fun trackQuitHomePage(
        context: Context,
        quitWay: String,
        commonConfig: CommonConfig?,
        commonConfigTemp: CommonConfig?,
        floorStates: IntArray?,
        isPrivacyScreen: Boolean = false,
        isMatch: Boolean = false
    ) {
        // All work is wrapped in one Runnable so the thread check below can choose where it runs.
        val runnable = Runnable {
            val trackMap = mutableMapOf<String, Any?>()
            trackMap["quit_way"] = quitWay
            // The template comparison keys are added only for the "应用" quit way; every other quit
            // way reports just the floors, if_enter_editor and track_id.
            if ("应用" == quitWay) {
                // template_changed compares the lockscreen templateName of the two configs and is
                // left out when either config is null.
                if (commonConfig != null && commonConfigTemp != null) {
                    trackMap["template_changed"] =
                        if (commonConfig.lockscreenInfo.templateName != commonConfigTemp.lockscreenInfo.templateName) "是" else "否"
                }
                // The new style comes from commonConfig, not commonConfigTemp.
                TrackerUtil.getTemplateTrackName(context, commonConfig?.lockscreenInfo?.clockInfo?.templateId)?.let { name ->
                    trackMap["new_template_style"] = name
                }
                trackMap["is_carousel_match"] = if (isMatch) "是" else "否"
            }
            // This key is derived from the isPrivacyScreen argument, which defaults to false and
            // so reports "否".
            trackMap["if_enter_editor"] = if (isPrivacyScreen) "是" else "否"
            if (floorStates != null) {
                val size = floorStates.size
                // Each floor from index 1 up reports "是" only when its state is exactly 1.
                // Example: [1, 1, 0] sets if_first_floor_exposed to "是" and
                // if_second_floor_exposed to "否".
                for (floor in 0 until size) {
                    if (floor == 0) continue
                    trackMap[HOMEPAGE_FLOOR_TRACK_NAME[floor]] =
                        if (floorStates[floor] == 1) "是" else "否"
                }
            }
            trackMap["track_id"] = EditorActivity.tackId
            EditorTracker.getInstance(context)?.track("quit", "348.6.2.1.43966", trackMap)
            // The flag is cleared inside the runnable after the event is sent. On the main thread
            // this therefore happens whenever the task runs, not before this method returns.
            MainFragment.enterEditor = false
            Log.i(TAG, "trackQuitHomePage: $trackMap")
        }
        // Off the main thread the tracking runs inline.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Task.run(runnable)
        } else {
            runnable.run()
        }
    }

    /**
     * Values reported come from commonConfigTemp; commonConfig is the baseline they are compared
     * against, and matches become "未编辑" or "未调整".
     */
    fun trackQuitEditMode(
        context: Context,
        quitWay: String,
        commonConfig: CommonConfig?,
        commonConfigTemp: CommonConfig?,
        isEdited: Boolean?,
        isClipped: Boolean,
        isChanged: Boolean,
        trackId: String,
        videoStatus: String = "未调整",
        followStatus: Int = -1,
        desktopBlurStatus: Int = -1
    ) {
        Task.run {
            val trackMap = mutableMapOf<String, Any?>()
            trackMap["quit_way"] = quitWay
            // All per-setting keys are built only for the "应用" quit way. The follow, blur,
            // template_changed, text-style and track_id keys after this block are added for every
            // quit way.
            if ("应用" == quitWay) {
                val valueTempId = commonConfigTemp?.lockscreenInfo?.clockInfo?.templateId
                val valueCurrentTempId = commonConfig?.lockscreenInfo?.clockInfo?.templateId
                // The same template id reports "未调整". A different id with no known track name also
                // falls back to "未调整".
                val valueTemplateStyle = if (valueTempId == valueCurrentTempId) {
                    "未调整"
                } else {
                    TrackerUtil.getTemplateTrackName(context, valueTempId) ?: "未调整"
                }
                trackMap["template_style"] = valueTemplateStyle
                // A null isEdited counts as not edited.
                val valueIfEdit = if (isEdited == true) "是" else "否"
                trackMap["if_edit"] = valueIfEdit
                val valueIfCut = if (isClipped) "是" else "否"
                trackMap["if_cut"] = valueIfCut
                if (isChanged) {
                    trackMap["wallpaper_changed"] = "是"
                } else {
                    trackMap["wallpaper_changed"] = "否"
                }
                val valueTemplateEffectTrackName = TrackerUtil.getTemplateEffectTrackName(valueTempId, commonConfigTemp?.lockscreenInfo?.wallpaperInfo?.magicType)
                var texture = TrackerUtil.getTemplateEffectTrackName(valueTempId, commonConfig?.lockscreenInfo?.wallpaperInfo?.magicType)
                // Example: temp effect "B" against baseline "A" reports "B". Equal effects, or a
                // temp effect with no name, report "未编辑".
                val valueSetTexture = valueTemplateEffectTrackName ?: "未编辑"
                val valueIfSetScrubEffect = if (valueSetTexture == texture) null else valueSetTexture
                trackMap["set_texture_effect"] = valueIfSetScrubEffect ?: "未编辑"
                // Stored even when the lookup returns null.
                trackMap["if_set_scrub_effect"] = TrackerUtil.getTemplateEffectEnableDiffusionTrackName(commonConfig, commonConfigTemp)
                TrackerUtil.getDofState(commonConfig, commonConfigTemp)?.let { dof ->
                    trackMap["set_dof_status"] = dof
                }
                // Same compare-and-report pattern as the texture effect above; the texture
                // variable is reused to hold the baseline font effect.
                val valueFontEffects = TrackerUtil.getFontEffects(commonConfigTemp)
                texture = TrackerUtil.getFontEffects(commonConfig)
                val valueSetTemplateTimeEffect = valueFontEffects ?: "未编辑"
                val valueIfSetGlobalFont = if (valueSetTemplateTimeEffect == texture) null else valueSetTemplateTimeEffect
                trackMap["set_template_time_effect"] = valueIfSetGlobalFont ?: "未编辑"
                val valueFontName = TrackerUtil.getClassicTemplateFontTrackName(valueTempId, commonConfigTemp?.lockscreenInfo?.clockInfo)
                val valueFontName2 = TrackerUtil.getClassicTemplateFontTrackName(commonConfig?.lockscreenInfo?.clockInfo?.templateId, commonConfig?.lockscreenInfo?.clockInfo)
                // The pattern repeated below: equal names report "未编辑", different names report the
                // temp name, and a null temp name leaves the key out.
                if (valueFontName == valueFontName2) {
                    trackMap["set_global_font"] = "未编辑"
                } else if (valueFontName != null) {
                    trackMap["set_global_font"] = valueFontName
                }
                // Only the classic and classic_plus templates get if_set_global_color, decided by
                // comparing primaryColor with ==.
                if (valueTempId == "classic" || valueTempId == "classic_plus") {
                    val valuePrimaryColor = commonConfigTemp?.lockscreenInfo?.clockInfo?.primaryColor
                    val value = commonConfig?.lockscreenInfo?.clockInfo?.primaryColor
                    if (valuePrimaryColor == value) {
                        trackMap["if_set_global_color"] = "否"
                    } else {
                        trackMap["if_set_global_color"] = "是"
                    }
                }
                // Both lookups use the temp template id, so only the clockInfo differs between
                // them.
                val valueColorName = TrackerUtil.getClassicTemplateTextAreaTrackName(valueTempId, commonConfigTemp?.lockscreenInfo?.clockInfo)
                val valueColorName2 = TrackerUtil.getClassicTemplateTextAreaTrackName(valueTempId, commonConfig?.lockscreenInfo?.clockInfo)
                if (valueColorName == valueColorName2) {
                    trackMap["set_fine_print_content"] = "未编辑"
                } else if (valueColorName != null) {
                    trackMap["set_fine_print_content"] = valueColorName
                }
                val valueTimeName = TrackerUtil.getClassicTemplateClockAreaTrackName(valueTempId, commonConfigTemp?.lockscreenInfo?.clockInfo)
                val valueTimeName2 = TrackerUtil.getClassicTemplateClockAreaTrackName(valueTempId, commonConfig?.lockscreenInfo?.clockInfo)
                if (valueTimeName == valueTimeName2) {
                    trackMap["set_time_style"] = "未编辑"
                } else if (valueTimeName != null) {
                    trackMap["set_time_style"] = valueTimeName
                }
                val valueContentName1 = TrackerUtil.getClassicTemplateContentAreaTrackName(valueTempId, commonConfigTemp?.lockscreenInfo?.clockInfo?.classicLine3)
                val valueContentName2 = TrackerUtil.getClassicTemplateContentAreaTrackName(commonConfig?.lockscreenInfo?.clockInfo?.templateId, commonConfig?.lockscreenInfo?.clockInfo?.classicLine3)
                if (valueContentName1 == valueContentName2) {
                    trackMap["set_content_area_first_line"] = "未编辑"
                } else if (valueContentName1 != null) {
                    trackMap["set_content_area_first_line"] = valueContentName1
                }
                // Here the baseline name is computed first, but as in the first line, the name
                // reported is the one from commonConfigTemp.
                val valueContentName3 = TrackerUtil.getClassicTemplateContentAreaTrackName(commonConfig?.lockscreenInfo?.clockInfo?.templateId, commonConfig?.lockscreenInfo?.clockInfo?.classicLine4)
                val valueContentName4 = TrackerUtil.getClassicTemplateContentAreaTrackName(valueTempId, commonConfigTemp?.lockscreenInfo?.clockInfo?.classicLine4)
                if (valueContentName3 == valueContentName4) {
                    trackMap["set_content_area_second_line"] = "未编辑"
                } else if (valueContentName4 != null) {
                    trackMap["set_content_area_second_line"] = valueContentName4
                }
                TrackerUtil.isChangedSignatureContent(commonConfig, commonConfigTemp)?.let { sig ->
                    trackMap["if_set_signature"] = sig
                }
                // For rhombus, a missing temp clockInfo counts as a colon-color change; otherwise
                // the two secondaryColor values are compared.
                if (valueTempId == "rhombus") {
                    val valueSecondaryColor = commonConfigTemp?.lockscreenInfo?.clockInfo
                    val valueIfSetColonColor = if (valueSecondaryColor == null) {
                        "是"
                    } else if (valueSecondaryColor.secondaryColor == commonConfig?.lockscreenInfo?.clockInfo?.secondaryColor) {
                        "否"
                    } else {
                        "是"
                    }
                    trackMap["if_set_colon_color"] = valueIfSetColonColor
                }
                // Applies the same equal-means-"未编辑" rule to the hour/minute color split and is
                // reported only for rhombus.
                if (valueTempId == "rhombus") {
                    val valueColorName3 = TrackerUtil.getRhombusTemplateDifferentMinuteTrackName(valueTempId, commonConfigTemp?.lockscreenInfo?.clockInfo?.isDiffHourMinuteColor)
                    val valueColorName4 = TrackerUtil.getRhombusTemplateDifferentMinuteTrackName(valueTempId, commonConfig?.lockscreenInfo?.clockInfo?.isDiffHourMinuteColor)
                    if (valueColorName3 == valueColorName4) {
                        trackMap["set_digital_color_different"] = "未编辑"
                    } else if (valueColorName3 != null) {
                        trackMap["set_digital_color_different"] = valueColorName3
                    }
                }
                // Each of these change checks may return null, and its key is then omitted.
                TrackerUtil.isChangedSignatureStyle(commonConfig, commonConfigTemp)?.let { style ->
                    trackMap["if_set_signature_typography"] = style
                }
                TrackerUtil.isChangedClockColor(commonConfig, commonConfigTemp)?.let { color ->
                    trackMap["if_set_clock_color"] = color
                }
                TrackerUtil.isChangedSignatureColor(commonConfig, commonConfigTemp)?.let { sigColor ->
                    trackMap["if_set_signature_color"] = sigColor
                }
                TrackerUtil.getTextColorChanged(commonConfig, commonConfigTemp)?.let { textColor ->
                    trackMap["if_set_text_color"] = textColor
                }
                TrackerUtil.getBackColor(commonConfig, commonConfigTemp)?.let { backColor ->
                    trackMap["if_set_background_color"] = backColor
                }
                // videoStatus defaults to "未调整", and only an empty string removes the key.
                if (!TextUtils.isEmpty(videoStatus)) {
                    trackMap["video_status"] = videoStatus
                }
            }
            // followStatus -1, the default, or a value equal to the baseline reports "未调整".
            // Otherwise 0 and 3 report "关" and anything else "开". Example: baseline 0 with
            // argument 1 gives "开", and baseline 1 with argument 3 gives "关".
            val valueFollowMainKeyguard = if (commonConfig?.homeInfo?.followStatus == followStatus || followStatus == -1) {
                "未调整"
            } else {
                if (followStatus != 0 && followStatus != 3) "开" else "关"
            }
            trackMap["follow_keyguard_status"] = valueFollowMainKeyguard
            val value = commonConfigTemp?.homeInfo?.wallpaperInfo?.magicType
            // Equal home-wallpaper magicType values, both null included, report "未调整". Otherwise
            // only desktopBlurStatus 1 reports "开", and the default -1 reports "关".
            trackMap["desktop_blur_status"] =
                if (value == commonConfig?.homeInfo?.wallpaperInfo?.magicType) "未调整" else if (desktopBlurStatus == 1) "开" else "关"
            // Repeats the template comparison for every quit way, but only when both configs are
            // present.
            if (commonConfig != null && commonConfigTemp != null) {
                trackMap["template_changed"] =
                    if (commonConfigTemp.lockscreenInfo.templateName != commonConfig.lockscreenInfo.templateName) "是" else "否"
            }
            val valueIsChangeDoodleTextStyle = TrackerUtil.getIsChangeDoodleTextStyle(commonConfigTemp)
            if (valueIsChangeDoodleTextStyle != null) {
                trackMap["if_set_text_style"] = valueIsChangeDoodleTextStyle
            }
            trackMap["track_id"] = trackId
            EditorTracker.getInstance(context)?.track("quit", "348.6.1.1.42844", trackMap)
            Log.i(TAG, "trackQuitEdit: $trackMap")
        }
    }

    /**
     * Runs on the caller's thread and writes no log.
     */
    fun trackVideoDialogExpose(context: Context, enterWay: String) {
        val trackMap = mutableMapOf<String, Any?>()
        trackMap["enter_way"] = enterWay
        EditorTracker.getInstance(context)?.track("window_expose", "348.1.1.1.29334", trackMap)
    }

    fun trackVideoDialogClick(context: Context, quitWay: Boolean) {
        val trackMap = mutableMapOf<String, Any?>()
        // true is reported as the confirm label and false as the cancel label.
        trackMap["click_element"] = if (quitWay) "确定" else "取消"
        EditorTracker.getInstance(context)?.track("window_click", "348.1.1.1.29335", trackMap)
    }

    fun trackEditorOpenTime(context: Context, time: Long) {
        val trackMap = mutableMapOf<String, Any?>()
        // The duration is sent unchanged, in whatever unit the caller measured.
        trackMap["duration"] = time
        EditorTracker.getInstance(context)?.track("start_keyguard_edit_mode", "348.1.2.1.36847", trackMap)
    }

    fun trackProductDepthVideo(context: Context, commonConfig: CommonConfig, trackId: String, result: String, time: Long) {
        Task.run {
            // Starts from the common parameter map TrackerUtil builds for this config and adds the
            // result and duration to it.
            val trackMap = TrackerUtil.trackCommonParams(context, commonConfig, trackId)
            trackMap["proceed_result"] = result
            trackMap["proceed_duration"] = time
            EditorTracker.getInstance(context)?.track("enter", "348.1.2.1.39613", trackMap)
        }
    }

    fun trackDownloadDepthVideo(context: Context, commonConfig: CommonConfig, trackId: String) {
        Task.run {
            val trackMap = TrackerUtil.trackCommonParams(context, commonConfig, trackId)
            // Shares its event id with trackSwitchDynamicOn; the two are told apart only by the
            // event type, "click" here.
            EditorTracker.getInstance(context)?.track("click", "348.1.2.1.39614", trackMap)
        }
    }

    /** The depth-video button turned into the dynamic switch: an exposure of that button. */
    fun trackSwitchDynamicOn(context: Context, commonConfig: CommonConfig, trackId: String) {
        Task.run {
            val trackMap = TrackerUtil.trackCommonParams(context, commonConfig, trackId)
            // Same event id as the download click, sent with the "expose" type.
            EditorTracker.getInstance(context)?.track("expose", "348.1.2.1.39614", trackMap)
        }
    }

    fun trackApplyWallpaper(context: Context, type: String, parcelableMap: AodTrackMapData, source: String, resourceType: String, videoType: Int, category: String = "") {
        Task.run {
            try {
                val trackMapData = parcelableMap.trackMap
                // A missing trackId becomes "", which parseToMap turns into an empty map.
                val trackIdStr = trackMapData.getOrDefault("trackId", "").toString()
                val trackMap = parseToMap(trackIdStr)
                // These assignments overwrite the keys parseToMap set, and resourceType is
                // overwritten below as well. Of the parsed values, only secIndex and secContent
                // survive.
                trackMap["cardId"] = trackMapData.getOrDefault("cardId", "")
                trackMap["cardIndx"] = trackMapData.getOrDefault("cardIndx", "")
                trackMap["trackId"] = trackIdStr
                trackMap["type1"] = type
                trackMap["pageid"] = trackMapData.getOrDefault("pageId", "")
                // entryType is the ENTER_EDITOR_MAP value for source, or "" when source is not a
                // key.
                trackMap["entryType"] = TrackValues.ENTER_EDITOR_MAP.getOrDefault(source, "")
                trackMap["xRef"] = trackMapData.getOrDefault("xRef", "")
                trackMap["xPrevRef"] = trackMapData.getOrDefault("xPrevRef", "")
                trackMap["extra"] = trackMapData.getOrDefault("extra", "")
                trackMap["contentIndex"] = trackMapData.getOrDefault("contentIndex", "")
                trackMap["content"] = trackMapData.getOrDefault("content", "")
                trackMap["productId"] = trackMapData.getOrDefault("productId", "")
                trackMap["name"] = trackMapData.getOrDefault("name", "")
                trackMap["source"] = trackMapData.getOrDefault("source", "")
                // -1 means no video type, and the key is then left out.
                if (videoType != -1) {
                    trackMap["videoType"] = videoType
                }
                trackMap["resourceType"] = resourceType
                if (!TextUtils.isEmpty(category)) {
                    trackMap["category"] = category
                }
                EditorTracker.getInstance(context)?.track("APPLY", "348.0.0.0.43922", trackMap)
            } catch (e: Exception) {
                Log.e(TAG, "trackApplyWallpaper error: ${e.message}")
            }
        }
    }

    fun trackApplyWallpaperOther(context: Context, type: String, source: String, resourceType: String, videoType: Int, category: String = "") {
        Task.run {
            try {
                val trackMap = mutableMapOf<String, Any?>()
                trackMap["type1"] = type
                // A source missing from ENTER_EDITOR_MAP yields null, the non-null cast then
                // throws, and the catch below drops the event.
                trackMap["entryType"] = TrackValues.ENTER_EDITOR_MAP[source] as String
                if (videoType != -1) {
                    trackMap["videoType"] = videoType
                }
                trackMap["resourceType"] = resourceType
                if (!TextUtils.isEmpty(category)) {
                    trackMap["category"] = category
                }
                // Uses the application context for the tracker, unlike the other methods, which
                // pass the given context.
                EditorTracker.getInstance(context.applicationContext)?.track("APPLY", "348.0.0.0.43922", trackMap)
            } catch (e: Exception) {
                Log.e("TrackHelper", "trackApplyWallpaper error: ${e.message}")
            }
        }
    }
}
