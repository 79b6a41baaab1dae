/*
 * Deletes an item's history template through TemplateApi; yields null when the item carries no
 * history or the fragment lacks a context.
 */
package com.miui.keyguard.editor.history

import com.miui.keyguard.editor.data.template.TemplateApi
import com.miui.keyguard.editor.history.bean.HistoryItemBean

suspend fun HistoryFragment.deleteHistoryTemplate(itemBean: HistoryItemBean): Boolean? {
    return itemBean.templateItemBean?.history?.let { history ->
        context?.let {
            TemplateApi.getInstance(it).deleteHistoryTemplate(history)
        }
    }
}
