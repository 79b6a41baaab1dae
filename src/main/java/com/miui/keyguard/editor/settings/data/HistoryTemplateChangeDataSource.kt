/*
 * Turns change notifications on one content URI into a cold Flow of event strings. Each collector
 * registers its own ContentObserver when collection starts and removes it when collection is
 * cancelled, so an observer lives only as long as its collector. Errors raised upstream are logged
 * and end the flow instead of reaching the collector.
 */
package com.miui.keyguard.editor.settings.data

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn

class HistoryTemplateChangeDataSource(val context: Context) {
    companion object {
        private const val TAG = "HistoryTemplateChangeDataSource"

        private const val NOTIFY_HISTORY_TEMPLATES_CHANGED_URI =
            "content://miui.keyguard.editor.templatefileprovider/notify_delete_histories"

        private const val EVENT_HISTORY_TEMPLATES_CHANGED = "history_templates_changed"
    }

    fun getHistoryTemplatesChangedEventFlow(): Flow<String> {
        return callbackFlow {
            val historyTemplatesChangedListener: ContentObserver =
                object : ContentObserver(Handler(Looper.getMainLooper())) {
                    override fun onChange(selfChange: Boolean, uri: Uri?) {
                        super.onChange(selfChange, uri)
                        Log.i(TAG, "history templates has changed, need to notify to refresh")
                        trySend(EVENT_HISTORY_TEMPLATES_CHANGED)
                    }
                }
            // notifyForDescendants is false, so only notifications on this exact URI reach the
            // observer, not those on child paths.
            context.contentResolver.registerContentObserver(
                Uri.parse(NOTIFY_HISTORY_TEMPLATES_CHANGED_URI),
                false,
                historyTemplatesChangedListener
            )
            // Suspends until the collector cancels. A callbackFlow block that returns without
            // awaitClose fails at once, and the observer would never be unregistered.
            awaitClose {
                context.contentResolver.unregisterContentObserver(
                    historyTemplatesChangedListener
                )
            }
        }.catch { e -> Log.e(TAG, "getSettingsConfigChangedEventFlow error", e) }
            .flowOn(Dispatchers.IO)
    }

}
