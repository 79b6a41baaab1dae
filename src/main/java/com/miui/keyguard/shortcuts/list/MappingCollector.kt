/*
 * Turns each upstream shortcut list into a pair of that list and one ShortcutItem per entry, in
 * the same order, for a downstream collector.
 */
package com.miui.keyguard.shortcuts.list

import com.miui.keyguard.shortcuts.data.ShortcutEntity

import kotlinx.coroutines.flow.FlowCollector

internal class MappingCollector<T>(
    private val unsafeFlow: FlowCollector<Pair<List<ShortcutEntity>, List<ShortcutItem>>>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Elements are not checked by this cast.
        val shortcuts = value as List<ShortcutEntity>
        val items = mutableListOf<ShortcutItem>().apply {
            addAll(
                shortcuts.map { shortcut ->
                    ShortcutItem(shortcut)
                }
            )
        }
        val result = shortcuts to items
        unsafeFlow.emit(result)
    }
}
