/*
 * Wraps copyVideoForLivePhotoResource for the given config as a no-argument action.
 */
package com.miui.keyguard.editor.data.template

import com.miui.keyguard.editor.data.bean.CommonConfig

internal class CopyVideoForLivePhotoAction(
    private val templateApi: TemplateApiImpl, private val config: CommonConfig
) : () -> Unit {
    override fun invoke() = templateApi.copyVideoForLivePhotoResource(config)
}
