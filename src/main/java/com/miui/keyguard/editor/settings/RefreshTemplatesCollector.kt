/*
 * Feeds every list from the data model's refresh flow to MyTemplateListCollector; a null dataModel
 * collects nothing.
 */
package com.miui.keyguard.editor.settings

import kotlinx.coroutines.CoroutineScope

internal class RefreshTemplatesCollector(
    private val view: SettingsTemplateView
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        view.dataModel?.getRefreshTemplatesFlow()?.collect(MyTemplateListCollector(view))
    }
}
