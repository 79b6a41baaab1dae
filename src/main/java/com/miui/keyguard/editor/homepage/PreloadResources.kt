package com.miui.keyguard.editor.homepage

import android.content.Context
import com.miui.keyguard.editor.utils.preloadMainFragmentRelateRes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * The child coroutine belongs to the receiver scope, so it can outlive this call.
 */
suspend fun CoroutineScope.preloadResources(ctx: Context) {
    // The preload task is built in a child coroutine; its result is not awaited.
    async { MainFragment.ResourcePreloadTask(ctx) }
    // Starts without waiting for the child task above.
    preloadMainFragmentRelateRes()
}
