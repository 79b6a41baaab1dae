/*
 * Turns lockscreen-editor state into fixed Chinese labels for tracking parameters, such as
 * template names, effect names, clock, text and content-area styles and yes/no flags for edits.
 * Most comparison methods take two CommonConfig snapshots (named position and realEdit or config)
 * and check one field of each. The edited snapshot picks the template branch and, where one is
 * reported, the on/off value. Each method stands alone, with no call order and no shared state
 * beyond TAG. A template or code outside a method's table gives null, often with a warning log, so
 * callers must expect a missing label.
 */
package com.miui.keyguard.editor.track

import android.content.Context
import android.util.Log
import com.miui.keyguard.editor.data.bean.ClockInfo
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.SmartFrameInfo
import com.miui.keyguard.editor.data.template.TemplateApi

/**
 * Holds no mutable state, so every label comes only from the arguments or, in three methods, from
 * TemplateApi.
 */
object TrackerUtil {

    /**
     * Used as the log tag by every Log call below, even where the message names a different
     * method.
     */
    private const val TAG = "Keyguard-Editor-TrackerUtil"

    fun getTemplateTrackName(context: Context, templateId: String?): String? {
        // Under a third-party theme the fixed theme label is returned whatever templateId is, even
        // null; otherwise unknown ids yield null through getTemplateName.
        return if (TemplateApi.getInstance(context).isThirdPartyTheme()) {
            "主题"
        } else {
            getTemplateName(templateId)
        }
    }

    /**
     * Unlike getTemplateTrackName there is no theme check, so a deleted template is always
     * reported by its own name.
     */
    fun getDeleteTemplateTrackName(templateId: String?): String? {
        return getTemplateName(templateId)
    }

    fun getTemplateName(templateId: String?): String? {
        // The match is exact and case-sensitive: null, an empty id or "Classic" all reach the else
        // branch, are logged and give null.
        val templateName = when (templateId) {
            "doodle" -> "涂鸦模版"
            "magazine_a" -> "影像杂志A锁屏模版"
            "magazine_b" -> "影像杂志B锁屏模版"
            "magazine_c" -> "影像杂志C锁屏模版"
            "smart_frame" -> "画框模版"
            "classic" -> "经典锁屏模版"
            "classic_max" -> "经典锁屏max模版"
            "classic_plus" -> "经典锁屏plus模版"
            "oversize_a" -> "超大时间A"
            "oversize_b" -> "超大时间B"
            "depth_pets" -> "宠物模版"
            "rhombus" -> "菱形时间模版"
            "eastern_a" -> "东方美学A"
            "eastern_b" -> "东方美学B"
            "eastern_c" -> "东方美学C"
            "pad_exclusive_a" -> "平板专属A"
            "pad_exclusive_b" -> "平板专属B"
            "pad_exclusive_c" -> "平板专属C"
            else -> null.also {
                Log.w(TAG, "getTemplateTrackName: invalid templateId $templateId")
            }
        }
        return templateName
    }

    fun getTemplateEffectTrackName(templateId: String?, effect: Int?): String? {
        // This when only acts as a gate: the thirteen listed ids fall through to the effect
        // lookup, while doodle, smart_frame, the pad_exclusive ids and null return null before
        // effect is read.
        when (templateId) {
            "oversize_a",
            "oversize_b",
            "magazine_a",
            "magazine_b",
            "magazine_c",
            "classic",
            "classic_max",
            "classic_plus",
            "depth_pets",
            "rhombus",
            "eastern_a",
            "eastern_b",
            "eastern_c" -> {
            }

            else -> {
                Log.w(TAG, "getTemplateEffectTrackName: unsupported template")
                return null
            }
        }
        // Effect is compared against the MagicType constants in branch order, so the first
        // matching constant decides the label.
        return when (effect) {
            MagicType.TYPE_FOCUS -> "聚焦"
            MagicType.TYPE_FRONT_BACK_1 -> "前景虚化"
            MagicType.TYPE_FRONT_BACK_2 -> "背景虚化"
            MagicType.TYPE_FRONT_BACK_3 -> "前景运动"
            MagicType.TYPE_FRONT_BACK_4 -> "背景运动"

            MagicType.TYPE_STRIPED_LENS -> "透镜"
            MagicType.TYPE_WATER_1 -> "波浪"
            MagicType.TYPE_WATER_2 -> "涟漪"
            MagicType.TYPE_CRYSTALLIZED -> "结晶"

            MagicType.TYPE_BLURRED_1 -> "均匀模糊"
            MagicType.TYPE_BLURRED_2 -> "流体模糊"
            MagicType.TYPE_BLURRED_3 -> "渐变模糊"

            MagicType.TYPE_VERTICAL_1 -> "细条纹"
            MagicType.TYPE_VERTICAL_2 -> "粗条纹"
            MagicType.TYPE_VERTICAL_3 -> "棱镜"
            MagicType.TYPE_VERTICAL_4 -> "细线"
            MagicType.TYPE_VERTICAL_5 -> "波纹"

            // Origin and depth share one label, so the tracked value cannot tell these two effect
            // types apart.
            MagicType.TYPE_ORIGIN, MagicType.TYPE_DEPTH -> "原图"

            else -> {
                // A null effect also lands here and is logged with the text null.
                Log.w(TAG, "getTemplateEffectTrackName: invalid effect $effect")
                return null
            }
        }
    }

    fun getTemplateEffectEnableDiffusionTrackName(
        position: CommonConfig?,
        realEdit: CommonConfig?
    ): String {
        val oldEffectEnableBlurEdit: Boolean? =
            position?.lockscreenInfo?.wallpaperInfo?.enableBlur
        val realEffectEnableBlurEdit: Boolean? =
            realEdit?.lockscreenInfo?.wallpaperInfo?.enableBlur
        // The on/off label is only reached when the two enableBlur values differ. Null counts as
        // different from false: old null and new false gives the off label, while both null (or
        // both configs null) gives the unedited label.
        return if (oldEffectEnableBlurEdit == realEffectEnableBlurEdit) {
            "未编辑"
        } else {
            if (realEdit?.lockscreenInfo?.wallpaperInfo?.enableBlur == true) {
                "开启"
            } else {
                "关闭"
            }
        }
    }

    fun getFontEffects(realEdit: CommonConfig?): String? {
        // Codes 0 to 4 each have one label. A null config or any other code gives null without the
        // warning log the other methods write.
        return when (realEdit?.lockscreenInfo?.clockInfo?.clockEffect) {
            0 -> {
                "纯色"
            }

            1 -> {
                "模糊混色"
            }

            2 -> {
                "叠加"
            }

            4 -> {
                "渐变模糊"
            }

            3 -> {
                "辉光"
            }

            else -> {
                null
            }
        }

    }

    fun getIsChangeDoodleTextStyle(realEdit: CommonConfig?): String? {

        // Only the doodle template is checked. Style 1 or 2 gives a label and every other style,
        // including null, falls through to the null below.
        if (realEdit?.lockscreenInfo?.clockInfo?.templateId == "doodle") {

            when (realEdit?.lockscreenInfo?.clockInfo?.style) {
                1 -> {
                    return "中文"
                }

                2 -> {
                    return "英文"
                }
            }
        }
        return null
    }

    fun getTemplateDepthEffectTrackName(templateId: String?, style: Int?): String? {
        // Only classic and classic_plus are answered. The yes/no result is whatever
        // MagicType.isDepth reports for the style, so it is never null for these two ids.
        if (templateId == "classic" || templateId == "classic_plus") {
            return if (MagicType.isDepth(style)) {
                "是"
            } else {
                "否"
            }
        }
        Log.w(TAG, "getTemplateDepthEffectTrackName: unsupported template")
        return null
    }

    fun getClassicTemplateTextAreaTrackName(templateId: String?, clockInfo: ClockInfo?): String? {
        // Covers all three classic variants and reads only classicLine1. For example, 401 gives
        // the air-quality label, while 402 or null is logged and returns null before style is
        // assigned.
        if (templateId == "classic_max" || templateId == "classic_plus" || templateId == "classic") {
            val style = when (clockInfo?.classicLine1) {
                100 -> "日期"
                101 -> "农历"
                11 -> "运营商"
                400 -> "温度"
                401 -> "空气质量"
                404 -> "日出日落"
                405 -> "紫外线"
                406 -> "体感"
                407 -> "风"
                408 -> "湿度"
                500 -> "步数"
                502 -> "卡路里"
                504 -> "站立"
                508 -> "活动时长"
                else -> {
                    Log.w(TAG, "getClassicTemplateTextAreaTrackName: invalid text area style ${clockInfo?.classicLine1}")
                    return null
                }
            }
            return style
        }
        Log.w(TAG, "getClassicTemplateTextAreaTrackName: unsupported template")
        return null
    }

    /**
     * Each local function handles one template, and the when at the end dispatches by templateId.
     * Ids with no branch, such as oversize_b, magazine_b or classic_max, return null with no log.
     */
    fun getClassicTemplateClockAreaTrackName(templateId: String?, clockInfo: ClockInfo?): String? {
        fun getOversizeStyle(clockInfo: ClockInfo?): String? {
            return when (clockInfo?.style) {
                1 -> "超大时间A—时间1"
                2 -> "超大时间A—时间2"
                3 -> "超大时间A—时间3"
                else -> null
            }
        }

        fun getClassicPlusClockStyle(clockInfo: ClockInfo?): String? {
            return when (clockInfo?.classicLine2) {
                71 -> "经典锁屏plus-横向"
                72 -> "经典锁屏plus-竖向"
                else -> null
            }
        }

        // Ignores its argument, so depth_pets always gets the same label and never null.
        fun getPetsStyle(clockInfo: ClockInfo?): String {
            return "萌宠"
        }

        fun getClassicStyle(clockInfo: ClockInfo?): String? {
            return when (clockInfo?.classicLine2) {
                300 -> "经典锁屏-数字时间"
                301 -> "经典锁屏-中文时间"
                302 -> "经典锁屏-数字时"
                303 -> "经典锁屏-数字分"
                304 -> "经典锁屏-中文时"
                305 -> "经典锁屏-中文分"
                else -> {
                    // This return leaves only getClassicStyle, so the outer method passes the null
                    // on to its caller.
                    Log.w(TAG, "getClassicTemplateClockAreaTrackName: invalid text area style ${clockInfo?.classicLine2}")
                    return null
                }
            }
        }

        fun getMagazineAStyle(clockInfo: ClockInfo?): String? {
            return when (clockInfo?.style) {
                1 -> "影像杂志A-左"
                2 -> "影像杂志A-中"
                3 -> "影像杂志A-右"
                else -> null
            }
        }

        // Label numbers do not follow code order: 6 gives style 1, 7 gives style 2, 5 gives style
        // 3 and 8 gives style 4.
        fun getMagazineCStyle(clockInfo: ClockInfo?): String? {
            return when (clockInfo?.style) {
                5 -> "影像杂志C-样式3"
                6 -> "影像杂志C-样式1"
                7 -> "影像杂志C-样式2"
                8 -> "影像杂志C-样式4"
                else -> null
            }
        }

        fun getRhombusStyle(clockInfo: ClockInfo?): String? {
            // Unknown styles map to a catch-all letter instead of null, so this function never
            // returns null. Style 3 yields the label ending in C, and style 11 or null yields the
            // catch-all suffix.
            val style: String = when (clockInfo?.style) {
                1 -> "A"
                2 -> "B"
                3 -> "C"
                4 -> "D"
                5 -> "E"
                6 -> "F"
                7 -> "G"
                8 -> "H"
                9 -> "I"
                10 -> "J"
                else -> "其他"
            }
            return "菱形时间-样式$style"
        }

        return when (templateId) {
            "oversize_a" -> getOversizeStyle(clockInfo)
            "classic_plus" -> getClassicPlusClockStyle(clockInfo)
            "depth_pets" -> getPetsStyle(clockInfo)
            "classic" -> getClassicStyle(clockInfo)
            "magazine_a" -> getMagazineAStyle(clockInfo)
            "magazine_c" -> getMagazineCStyle(clockInfo)
            "rhombus" -> getRhombusStyle(clockInfo)
            "eastern_a" ->
                return when (clockInfo?.style) {
                    1 -> "东方美学A—宽双排"
                    2 -> "东方美学A—窄三排"
                    else -> null
                }

            else -> null
        }
    }

    fun getBackColor(
        position: CommonConfig?,
        config: CommonConfig?
    ): String? {
        // The template is taken from config, not position. Configs with any other template, or
        // none, give null.
        return when (config?.lockscreenInfo?.clockInfo?.templateId) {
            "doodle" -> {
                val solidColor: Int? =
                    config?.lockscreenInfo?.doodle?.solidColor
                // Unchanged (否) is reported only when config's colour is non-null and equal to
                // position's. A null colour in config reports changed (是) even when position's is
                // null too.
                if (solidColor != null && solidColor == position?.lockscreenInfo?.doodle?.solidColor) {
                    "否"
                } else {
                    "是"
                }
            }

            "smart_frame" -> {
                val solidColor: Int? =
                    config?.lockscreenInfo?.smartFrame?.solidColor
                if (solidColor != null && solidColor == position?.lockscreenInfo?.smartFrame?.solidColor) {
                    "否"
                } else {
                    "是"
                }
            }

            else -> null
        }
    }

    fun getDofState(
        position: CommonConfig?,
        config: CommonConfig?
    ): String? {
        // Rhombus and smart_frame are excluded, while a null templateId still takes the else
        // branch and is compared.
        return when (config?.lockscreenInfo?.clockInfo?.templateId) {
            "rhombus", "smart_frame" -> {
                null
            }

            else -> {
                val effectTypeEdit = MagicType.isDepth(config?.lockscreenInfo?.wallpaperInfo?.magicType)
                val realEffectTypeEdit = MagicType.isDepth(position?.lockscreenInfo?.wallpaperInfo?.magicType)
                // Only the depth state is compared, not the exact magicType, so switching between
                // two depth types still counts as unedited. Config's value decides between on and
                // off.
                if (effectTypeEdit == realEffectTypeEdit) {
                    "未编辑"
                } else {
                    if (effectTypeEdit) {
                        "开启"
                    } else {
                        "关闭"
                    }
                }
            }
        }
    }

    fun isChangedClockColor(
        position: CommonConfig?,
        config: CommonConfig?
    ): String? {
        // Only the three magazine templates are checked. Because != is used, two null colours
        // compare equal and give 否.
        return when (config?.lockscreenInfo?.clockInfo?.templateId) {
            "magazine_a", "magazine_b", "magazine_c" -> {
                if (config?.lockscreenInfo?.clockInfo?.primaryColor
                    != position?.lockscreenInfo?.clockInfo?.primaryColor
                ) {
                    "是"
                } else {
                    "否"
                }
            }

            else -> null
        }
    }

    fun getTextColorChanged(position: CommonConfig?, realEdit: CommonConfig?): String {
        // Same comparison as isChangedClockColor but with no template gate, so it always returns a
        // label.
        return if (realEdit?.lockscreenInfo?.clockInfo?.primaryColor != position?.lockscreenInfo?.clockInfo?.primaryColor) "是" else "否"
    }

    fun isChangedSignatureColor(
        position: CommonConfig?,
        config: CommonConfig?
    ): String? {
        // Only magazine_a and magazine_b are checked, and the colour comes from signatureInfo
        // rather than clockInfo.
        return when (config?.lockscreenInfo?.clockInfo?.templateId) {
            "magazine_a", "magazine_b" -> {
                if (config?.lockscreenInfo?.signatureInfo?.primaryColor
                    != position?.lockscreenInfo?.signatureInfo?.primaryColor
                ) {
                    "是"
                } else {
                    "否"
                }
            }

            else -> null
        }
    }

    fun isChangedSignatureStyle(
        position: CommonConfig?,
        config: CommonConfig?
    ): String? {
        // Only magazine_a is checked, and a change of alignment alone counts as a style change.
        return when (config?.lockscreenInfo?.clockInfo?.templateId) {
            "magazine_a" -> {
                if (config?.lockscreenInfo?.signatureInfo?.alignment
                    != position?.lockscreenInfo?.signatureInfo?.alignment
                ) {
                    "是"
                } else {
                    "否"
                }
            }

            else -> null
        }
    }

    fun isChangedSignatureContent(
        position: CommonConfig?,
        config: CommonConfig?
    ): String? {
        val templateId = config?.lockscreenInfo?.clockInfo?.templateId
        return when {
            // contains matches any id that includes the text classic, so classic, classic_max and
            // classic_plus all take this branch.
            templateId?.contains("classic") == true || templateId == "magazine_a" || templateId == "magazine_b" -> {
                // Classic templates keep the signature in the clock info, magazines in the signature info
                val signatureEdit = if (templateId?.contains("classic") == true) {
                    config?.lockscreenInfo?.clockInfo?.classicSignature
                } else {
                    config?.lockscreenInfo?.signatureInfo?.content
                } ?: ""

                val realEditSignature = if (templateId?.contains("classic") == true) {
                    position?.lockscreenInfo?.clockInfo?.classicSignature
                } else {
                    position?.lockscreenInfo?.signatureInfo?.content
                } ?: ""

                // For example, a null content in config and "" in position are both empty after
                // the fallback and give 否.
                if (signatureEdit == realEditSignature) "否" else "是"

            }

            else -> null
        }
    }

    fun getTemplateSignatureTrackName(templateId: String?, config: CommonConfig): String? {
        // The template comes from the parameter, and only the exact id classic is matched here,
        // unlike the substring test in isChangedSignatureContent.
        return when (templateId) {
            "magazine_a", "magazine_b" -> {
                val content: String? = config.lockscreenInfo?.signatureInfo?.content
                // A null or empty signature reports 否, and any text reports 是.
                if (content.isNullOrEmpty()) "否" else "是"
            }

            "classic" -> {
                val classicSignature: String? = config.lockscreenInfo?.clockInfo?.classicSignature
                if (classicSignature.isNullOrEmpty()) "否" else "是"
            }

            else -> {
                Log.w(TAG, "getTemplateSignatureTrackName: unsupported template")
                return null
            }
        }
    }

    fun getRhombusTemplateDifferentMinuteTrackName(templateId: String?, enable: Boolean?): String? {
        if (templateId == "rhombus") {
            // A null enable is treated like false and gives 否.
            return if (enable == true) "是" else "否"
        }
        Log.w(TAG, "getRhombusTemplateDifferentMinuteTrackName: unsupported template")
        return null
    }

    fun getSmartFrameStyleTrackName(templateId: String?, smartFrame: SmartFrameInfo?): String? {
        if (templateId == "smart_frame") {
            // The label is the shape's own string form. A null smartFrame or shape gives null with
            // no log.
            return smartFrame?.shape?.toString()
        }
        Log.w(TAG, "getSmartFrameStyleTrackName: unsupported template")
        return null
    }

    fun getClassicTemplateFontTrackName(templateId: String?, clockInfo: ClockInfo?): String? {
        if (templateId == "classic" || templateId == "classic_plus") {
            // The raw style number becomes the label, so style 3 is tracked as "3".
            return clockInfo?.style?.toString()
        }
        Log.w(TAG, "getClassicTemplateFontTrackName: unsupported template")
        return null
    }

    fun getClassicTemplateContentAreaTrackName(templateId: String?, style: Int?): String? {
        // The table is shared by classic and classic_plus. Label numbers do not follow code order,
        // so 201 gives date 5 while 210 gives date 4, and 400 and 408 share the temperature label.
        val styleName: String? = if (templateId == "classic" || templateId == "classic_plus") {
            when (style) {
                0 -> "无"

                200 -> "日期1"
                202 -> "日期2"
                209 -> "日期3"
                201 -> "日期5"
                203 -> "日期6"
                204 -> "日期8"
                205 -> "日期7"
                208 -> "日"
                206 -> "周"
                210 -> "日期4"
                207 -> "月"
                211 -> "农历"
                212 -> "农历年"

                300 -> "数字时间"
                301 -> "中文时间"
                302 -> "数字时"
                303 -> "数字分"
                304 -> "中文时"
                305 -> "中文分"

                400, 408 -> "温度"
                401 -> "空气质量"
                402 -> "降雨概率"
                403 -> "日出日落"
                405 -> "紫外线"
                406 -> "体感"
                407 -> "风"
                409 -> "气压"

                500 -> "步数"
                502 -> "卡路里"
                508 -> "活动时长"
                504 -> "站立"

                506 -> "睡眠"
                507 -> "活力指标"
                501 -> "步数_进度条"
                503 -> "卡路里_进度条"
                505 -> "活动时长_进度条"

                else -> {
                    // Unknown styles are logged at debug level, unlike the warnings elsewhere, and
                    // null is returned before styleName is assigned.
                    Log.d(TAG, "getClassicContentAreaStyle: invalid style $style")
                    return null
                }
            }
        } else {
            Log.w(TAG, "getClassicContentAreaStyle: unsupported template")
            return null
        }
        return styleName
    }

    // Returns the number of history templates and their ids joined by commas
    fun getHistoryTemplateTrackName(context: Context): Pair<Int, String> {
        val historyTemplates = TemplateApi.getInstance(context).getHistoryTemplates()
        val result = StringBuilder()
        // A comma is added after every id except the last, so ids a, b and c give (3, "a,b,c") and
        // an empty history gives (0, ""). A null templateId would appear as the text null.
        historyTemplates.forEachIndexed { index, config ->
            if (index == historyTemplates.size - 1) {
                result.append("${config.templateId}")
            } else {
                result.append("${config.templateId},")
            }
        }

        return Pair(historyTemplates.size, result.toString())
    }

    fun trackCommonParams(
        context: Context,
        config: CommonConfig,
        trackId: String
    ): MutableMap<String, Any?> {

        // The map always holds track_id, while used_template_style is added only when a label
        // exists, so a missing label leaves the key absent rather than mapped to null. The map is
        // mutable, so callers can add their own keys.
        val commonParams = mutableMapOf<String, Any?>()
        getTemplateTrackName(context, config.lockscreenInfo?.clockInfo?.templateId)
            ?.let { commonParams["used_template_style"] = it }

        commonParams["track_id"] = trackId

        return commonParams
    }
}
