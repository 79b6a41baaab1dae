/*
 * Wraps an upstream ShortcutEntity flow and passes on only the entities that are not unknown,
 * collecting the upstream anew for each downstream collector.
 */
package com.miui.keyguard.shortcuts.list

import com.miui.keyguard.shortcuts.data.ShortcutEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class KnownRightShortcutFlow(private val upstream: Flow<ShortcutEntity>) :
    Flow<ShortcutEntity> {
    override suspend fun collect(collector: FlowCollector<ShortcutEntity>) {
        upstream.collect(object : FlowCollector<ShortcutEntity> {
            override suspend fun emit(value: ShortcutEntity) {
                // An entity with isUnknown true is skipped without being emitted, so the
                // downstream never receives it.
                if (!value.isUnknown()) {
                    collector.emit(value)
                }
            }
        })
    }

}
