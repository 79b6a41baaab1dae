/*
 * Adds wallpaper subject and depth adjustments, plus the clock bean's diffusion flag, on top of
 * the base template setup.
 */
package com.miui.aod.template.data.template.base

import android.content.Context

import com.miui.aod.template.FullAodTemplateView
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.TemplateConfig

abstract class EffectsTemplateConfig(
    config: TemplateConfig, context: Context,
    templateView: FullAodTemplateView
) : BaseTemplateConfig(config, context, templateView) {

    override fun initTemplateBean(templateConfig: TemplateConfig) {
        templateConfig.wallpaperInfo?.let {
            // This runs only when templateSource is -1. A subject bitmap switches supportSubject
            // on but never off. A depth magic type becomes 20000 with a subject bitmap, or 0
            // without one.
            if (-1L == this.templateSource) {
                if (!it.supportSubject) {
                    it.supportSubject = it.subjectBitmap != null
                }
                if (MagicType.isDepth(it.magicType)) {
                    it.updateMagicType(if (it.subjectBitmap != null) 20000 else 0)
                }
            }
        }
        super.initTemplateBean(templateConfig)
        //initClockEffect
        currentClockBean.also {
            // This is copied after super runs, so it overrides anything the base setup left on the
            // bean.
            val distortionMode = templateConfig.clockInfo.enableDiffusion
            it.isEnableDiffusion = distortionMode
        }
    }
}
