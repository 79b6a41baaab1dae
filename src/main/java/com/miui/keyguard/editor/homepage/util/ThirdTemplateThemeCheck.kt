/*
 * Reports whether the current theme is third-party, asking the TemplateApi instance built from the
 * controller's application context.
 */
package com.miui.keyguard.editor.homepage.util

import com.miui.keyguard.editor.data.template.TemplateApi

/**
 * 判断当前主题是否为第三方主题。
 */
internal class ThirdTemplateThemeCheck(private val controller: TemplateApplyController) {
    suspend fun check(): Boolean =
        TemplateApi.getInstance(controller.applicationContext).isThirdPartyTheme()
}
