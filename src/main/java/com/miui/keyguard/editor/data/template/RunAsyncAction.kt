/*
 * Lets a plain block run where a suspend function taking a coroutine scope is expected; the scope
 * is ignored.
 */
package com.miui.keyguard.editor.data.template

import kotlinx.coroutines.CoroutineScope

internal class RunAsyncAction(private val block: () -> Any?) : (suspend (CoroutineScope) -> Any?) {
    override suspend fun invoke(scope: CoroutineScope): Any? = block()
}
