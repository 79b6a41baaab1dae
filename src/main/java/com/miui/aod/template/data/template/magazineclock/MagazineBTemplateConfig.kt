/*
 * Sets up the "magazine_b" clock on the signature base. It returns the same two layer ids as the
 * "magazine_a" config, swapped between the back and fore layers. It builds the same kind of auto
 * color picker from currentClockBean and currentSignatureInfo.
 */
package com.miui.aod.template.data.template.magazineclock

import android.content.Context

import com.miui.aod.template.FullAodTemplateView
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.edit.color.picker.AutoColorPicker
import com.miui.keyguard.editor.edit.color.picker.MagazineABAutoColorPicker

class MagazineBTemplateConfig(
    config: TemplateConfig,
    context: Context,
    templateView: FullAodTemplateView
) : MagazineSignatureTemplateConfig(config, context, templateView) {
    private var currentConfig: TemplateConfig? = null

    override fun backContentLayerId(): Int {
        return 2131624064
    }

    override fun foreContentLayerId(): Int {
        return 2131624062
    }

    override fun getClockStyleType(): String {
        return "magazine_b"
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
        // The base fills all clock and signature fields; this only keeps a reference to the
        // config.
        super.initTemplateBean(templateConfig)
        this.currentConfig = templateConfig
    }

}
