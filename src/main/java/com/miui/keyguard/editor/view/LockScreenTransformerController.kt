/*
 * Receives callbacks from a transformer flow for cancelling, applying a template, dismissing the
 * loading state, finishing the apply and finishing the data load; most of them pass a nullable
 * TransformerInfo.
 */
package com.miui.keyguard.editor.view

import com.miui.keyguard.editor.homepage.bean.TemplateItemBean

interface LockScreenTransformerController {
    fun onCancel(transformerInfo: TransformerInfo?)
    fun onApplyMyTemplate(item: TemplateItemBean, transformerInfo: TransformerInfo?, applyNow: Boolean)
    fun onDisMissApplyLoading()
    fun onApplyCompleted(isClickApply: Boolean, transformerInfo: TransformerInfo?)
    fun onDataLoadCompleted(transformerInfo: TransformerInfo?, itemHasChanged: Boolean)

}
