/*
 * Reports analytics events from the settings page through EditorTracker: exposure and click of the
 * negative card, use of a template, and deletion of templates. Each method returns without
 * tracking on international builds. Otherwise it builds a string map of parameters and passes it
 * to the tracker with an event type and a fixed event id. Nothing is sent if getInstance returns
 * null.
 */
package com.miui.keyguard.editor.settings.util

import android.content.Context

import com.miui.keyguard.editor.track.EditorTracker
import com.miui.keyguard.editor.track.TrackerUtil
import com.miui.keyguard.editor.utils.DeviceUtil

/**
 * Default value of the "position" parameter for the card events and for trackUsedTemplate.
 */
private const val POSITION_PERSONALIZED_SETTINGS = "个性化设置"

/**
 * [SettingsTrackHelper] used to settings track
 */
object SettingsTrackHelper {
    /**
     * Track negative card expose
     *
     * @param context
     */
    fun trackNegativeCardExpose(context: Context) {
        if (DeviceUtil.isInternationalBuild()) return

        val bundle = mutableMapOf<String, String>().apply {
            put("position", POSITION_PERSONALIZED_SETTINGS)
        }
        EditorTracker.getInstance(context)?.track(
            "expose", 
            "348.7.0.1.43924",
            bundle
        )
    }

    /**
     * Track negative card click
     *
     * @param context
     */
    fun trackNegativeCardClick(context: Context) {
        if (DeviceUtil.isInternationalBuild()) return

        val bundle = mutableMapOf<String, String>().apply {
            put("position", POSITION_PERSONALIZED_SETTINGS)
        }
        EditorTracker.getInstance(context)?.track(
            "click", 
            "348.7.0.1.43925",
            bundle
        )
    }

    /**
     * Track used template
     *
     * @param context
     * @param position
     * @param buttonName
     * @param style
     */
    fun trackUsedTemplate(context: Context, position: String = POSITION_PERSONALIZED_SETTINGS, buttonName: String, style: String? = null) {
        if (DeviceUtil.isInternationalBuild()) return
        val bundle = mutableMapOf<String, String>().apply {
            put("position", position)
            put("button_name", buttonName)
            // The style key is added only when style is non-null; if TrackerUtil.getTemplateName
            // returns null, the key is still sent with an empty string as its value.
            if (style != null) put("used_template_style", TrackerUtil.getTemplateName(style) ?: "")
        }
        EditorTracker.getInstance(context)?.track(
            "click",
            "348.7.0.1.43926",
            bundle
        )
    }

    /**
     * Track delete template
     *
     * @param context
     * @param templateNames
     */
    fun trackDeleteTemplate(context: Context, templateNames: String) {
        if (DeviceUtil.isInternationalBuild()) return

        val bundle = mutableMapOf<String, String>().apply {
            // templateNames is sent unchanged as a single value, and no position parameter is
            // included.
            put("delete_template_style", templateNames)
        }
        EditorTracker.getInstance(context)?.track(
            "delete",
            "348.0.0.0.43928",
            bundle
        )
    }
}
