/*
 * Passes the layer's context to TemplateApiImpl.flushConfigJson. onAllTransformerCompleted calls
 * it on Dispatchers.IO.
 */
package com.miui.keyguard.editor.view

import com.miui.keyguard.editor.data.template.TemplateApiImpl

internal fun LockScreenTransformerLayer.flushTemplateConfig() {
    TemplateApiImpl.flushConfigJson(getContext())
}
