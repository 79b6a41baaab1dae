/*
 * Groups template items under a title and a description string resource.
 */
package com.miui.keyguard.editor.data.bean

import androidx.annotation.StringRes

data class TemplateGroupConfig(@param:StringRes val title: Int, @param:StringRes val desc: Int, val templates: List<TemplateItemConfig>)
