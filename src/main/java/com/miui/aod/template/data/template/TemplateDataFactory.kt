/*
 * Picks and builds the clock template config for an always-on-display template view, based on the
 * template id carried in an editor TemplateConfig. A fixed map ties each of sixteen id strings to
 * a lambda that constructs the matching BaseTemplateConfig subclass from the config, a Context and
 * the FullAodTemplateView. getTemplateConfig looks up the id, runs the lambda, logs the outcome
 * and returns it. The factory holds no state that changes after construction, so calls need no
 * particular order.
 */
package com.miui.aod.template.data.template

import android.content.Context
import android.util.Log
import com.miui.aod.template.FullAodTemplateView
import com.miui.aod.template.data.template.base.BaseTemplateConfig
import com.miui.aod.template.data.template.classicclock.ClassicMaxTemplateConfig
import com.miui.aod.template.data.template.classicclock.ClassicPlusTemplateConfig
import com.miui.aod.template.data.template.classicclock.ClassicTemplateConfig
import com.miui.aod.template.data.template.easternartclock.EasternArtATemplateConfig
import com.miui.aod.template.data.template.easternartclock.EasternArtBTemplateConfig
import com.miui.aod.template.data.template.easternartclock.TraditionalChinaTemplateConfig
import com.miui.aod.template.data.template.frameclock.FrameTemplateConfig
import com.miui.aod.template.data.template.magazineclock.MagazineATemplateConfig
import com.miui.aod.template.data.template.magazineclock.MagazineBTemplateConfig
import com.miui.aod.template.data.template.magazineclock.MagazineCTemplateConfig
import com.miui.aod.template.data.template.oversizeclock.OversizeATemplateConfig
import com.miui.aod.template.data.template.oversizeclock.OversizeBTemplateConfig
import com.miui.aod.template.data.template.padclock.PadATemplateConfig
import com.miui.aod.template.data.template.padclock.PadBTemplateConfig
import com.miui.aod.template.data.template.padclock.PadCTemplateConfig
import com.miui.aod.template.data.template.rhombusclock.RhombusTemplateConfig
import com.miui.keyguard.editor.data.bean.TemplateConfig

/**
 * All fields are read-only vals, so one instance can serve repeated lookups.
 */
class TemplateDataFactory {
    /**
     * Fixed to true, so the log in getTemplateConfig is written on every call.
     */
    private val isDebug = true
    private val TAG = "TemplateDataFactory"

    // Maps a clock template id to the constructor of its template config
    private val idToInit: Map<String, (config: TemplateConfig,
                                       context: Context,
                                       templateView: FullAodTemplateView) -> BaseTemplateConfig> = mapOf(
        "rhombus" to { config, context, templateView -> RhombusTemplateConfig(config, context, templateView) },
        "classic" to { config, context, templateView -> ClassicTemplateConfig(config, context, templateView) },
        "classic_plus" to { config, context, templateView -> ClassicPlusTemplateConfig(config, context, templateView) },
        "classic_max" to { config, context, templateView -> ClassicMaxTemplateConfig(config, context, templateView) },
        "magazine_a" to { config, context, templateView -> MagazineATemplateConfig(config, context, templateView) },
        "magazine_b" to { config, context, templateView -> MagazineBTemplateConfig(config, context, templateView) },
        "magazine_c" to { config, context, templateView -> MagazineCTemplateConfig(config, context, templateView) },
        "smart_frame" to { config, context, templateView -> FrameTemplateConfig(config, context, templateView) },
        "eastern_a" to { config, context, templateView -> EasternArtATemplateConfig(config, context, templateView) },
        "eastern_b" to { config, context, templateView -> EasternArtBTemplateConfig(config, context, templateView) },
        "eastern_c" to { config, context, templateView -> TraditionalChinaTemplateConfig(config, context, templateView) },
        "oversize_a" to { config, context, templateView -> OversizeATemplateConfig(config, context, templateView) },
        "oversize_b" to { config, context, templateView -> OversizeBTemplateConfig(config, context, templateView) },
        "pad_exclusive_a" to { config, context, templateView -> PadATemplateConfig(config, context, templateView) },
        "pad_exclusive_b" to { config, context, templateView -> PadBTemplateConfig(config, context, templateView) },
        "pad_exclusive_c" to { config, context, templateView -> PadCTemplateConfig(config, context, templateView) },
    )

    /**
     * Lookup is exact string equality on the map keys. An id of "classic_plus" builds a
     * ClassicPlusTemplateConfig, while "Classic" or any id without an entry returns null. The
     * parameters arrive as ctx, config, templateView, but the lambdas take config, context,
     * templateView, so the order at the invoke call must stay as written.
     */
    fun getTemplateConfig(ctx: Context,
                          config: TemplateConfig,
                          templateView: FullAodTemplateView): BaseTemplateConfig? {
        // With ?., a missing key skips invoke and yields null instead of throwing. A found key
        // calls a constructor, so every call returns a new config object.
        val templateConfig = idToInit[config.clockInfo.templateId]?.invoke(config, ctx, templateView)
        if (isDebug) {
            // String templating prints a null result as "null", so unmatched ids show up in the
            // log next to their id.
            Log.i(TAG, "templateId = ${config.clockInfo.templateId}, templateConfig = $templateConfig")
        }
        // Callers must handle null for ids the map does not cover.
        return templateConfig
    }
}
