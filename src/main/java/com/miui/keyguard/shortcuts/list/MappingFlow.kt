/*
 * Adapts an untyped upstream flow so that collecting it runs every value through MappingCollector,
 * yielding pairs of entity and item lists.
 */
package com.miui.keyguard.shortcuts.list

import com.miui.keyguard.shortcuts.data.ShortcutEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class MappingFlow(private val upstream: Flow<Any>) :
    Flow<Pair<List<ShortcutEntity>, List<ShortcutItem>>> {
    override suspend fun collect(collector: FlowCollector<Pair<List<ShortcutEntity>, List<ShortcutItem>>>) =
        upstream.collect(MappingCollector(collector))
}
