/*
 * Sets up the "magazine_a" clock on the shared signature base, mainly by choosing its back and
 * fore content layer ids and its color picker. The auto picker receives both currentClockBean and
 * currentSignatureInfo, so it has the clock and signature settings together.
 */
package com.miui.aod.template.data.template.magazineclock

import android.content.Context

import com.miui.aod.template.FullAodTemplateView
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker
import com.miui.keyguard.editor.edit.color.picker.MagazineABAutoColorPicker

class MagazineATemplateConfig(
    config: TemplateConfig,
    context: Context,
    templateView: FullAodTemplateView
) : MagazineSignatureTemplateConfig(config, context, templateView) {
    private var currentConfig: TemplateConfig? = null

    override fun backContentLayerId(): Int {
        return 2131624062
    }

    override fun foreContentLayerId(): Int {
        return 2131624064
    }

    override fun getClockStyleType(): String {
        return "magazine_a"
    }

    override fun createAutoColorPicker(): AutoColorPicker {
        return MagazineABAutoColorPicker(
            context,
            getClockStyleType(),
            currentClockBean,
            currentSignatureInfo
        )
    }

    override fun initTemplateBean(templateConfig: TemplateConfig) {
        super.initTemplateBean(templateConfig)
        this.currentConfig = templateConfig
        // The base initTemplateBean already copies clockInfo.style into currentClockBean, so this
        // repeats that assignment after super returns.
        currentClockBean.style = templateConfig.clockInfo.style
    }

}
