/*
 * Wires the merged change flow into MergeChangeCollector; a null dataModel collects nothing.
 */
package com.miui.keyguard.editor.settings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.onEach

internal class MergeChangeFlowCollector(
    private val view: SettingsTemplateView
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // Counting runs before debounce, so dropped events still raise the counters that the
        // timeout reads.
        view.dataModel?.mergeWallPaperAndSettingsConfigChange()?.onEach(OnMergeChangeCounter(view))
            ?.debounce(ChangeDebounceTimeout(view))?.collect(MergeChangeCollector(view))
    }
}
