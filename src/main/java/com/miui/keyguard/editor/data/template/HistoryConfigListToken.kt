/*
 * Gson type token carrying the generic history-config list type for deserialization.
 */
package com.miui.keyguard.editor.data.template

import com.google.gson.reflect.TypeToken
import com.miui.keyguard.editor.data.bean.TemplateHistoryConfig

internal class HistoryConfigListToken :
    TypeToken<List<TemplateHistoryConfig>?>()
