/*
 * Turns each change of the secure setting "constant_template_editor_info" into an event on a cold
 * Flow. Each collection registers a ContentObserver for that setting's URI. On every change the
 * observer reads the JSON, parses it into a CommonConfig and compares it with lastTemplateConfig.
 * It sends the fixed event string only when the two differ and both depth checks pass.
 * lastTemplateConfig is shared by every flow from one instance, and the observer is removed when
 * the collector cancels.
 */
package com.miui.keyguard.editor.settings.data

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.template.TemplateApi
import com.miui.keyguard.editor.utils.GSON_SINGLETON
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn

class SettingsConfigChangeDataSource(
    val context: Context
) {
    /**
     * Starts null and is replaced only when an event is sent, so a change that fails the depth
     * check does not become the new baseline.
     */
    private var lastTemplateConfig: CommonConfig? = null

    fun getSettingsConfigChangedEventFlow(): Flow<String> {
        return callbackFlow {
            // flowOn moves registration to IO, but onChange callbacks still arrive on the main
            // looper through this handler.
            val mainHandler = Handler(Looper.getMainLooper())
            val settingsConfigChangedListener = object : ContentObserver(mainHandler) {
                override fun onChange(selfChange: Boolean, uri: Uri?) {
                    super.onChange(selfChange, uri)
                    val templateInfo = Settings.Secure.getString(
                        context.contentResolver,
                        "constant_template_editor_info"
                    ) ?: return
                    val templateConfig = GSON_SINGLETON.fromJson(templateInfo, CommonConfig::class.java)
                    Log.i(TAG, "Settings template info changed uri=$uri,templateConfig=$templateConfig")
                    val configDiff = CurrentTemplateDataSource.isConfigDiff(lastTemplateConfig, templateConfig)
                    val templateApi = TemplateApi.getInstance(context)
                    // Only notify when both the lock and home packages support depth
                    val isSupportDepth = templateApi.isLockSetPkgSupportDepth() && templateApi.isHomeSetPkgSupportDepth()
                    if (configDiff && isSupportDepth) {
                        Log.i(TAG, "config is changed, need to notify to refresh")
                        lastTemplateConfig = templateConfig
                        // trySend does not suspend the main-thread callback, and its result is not
                        // checked.
                        trySend(TEMPLATE_INFO_CHANGED)
                    }
                }
            }
            // notifyForDescendants is false, so only this exact setting URI triggers onChange.
            context.contentResolver.registerContentObserver(
                Settings.Secure.getUriFor("constant_template_editor_info"),
                false,
                settingsConfigChangedListener
            )
            // Keeps the producer open until the collector cancels, then unregisters the observer.
            awaitClose {
                context.contentResolver.unregisterContentObserver(settingsConfigChangedListener)
            }
        }.catch {
            Log.e(TAG, "getSettingsConfigChangedEventFlow error", it)
        }.flowOn(Dispatchers.IO)
    }

    companion object {
        private const val TAG = "SettingsConfigChangeDataSource"
        private const val TEMPLATE_INFO_CHANGED = "settings_template_info_changed"
    }
}
