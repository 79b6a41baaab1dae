/*
 * Builds the current lock screen and home screen template as a TemplateItemBean, either directly
 * or as a one-item flow run on the IO dispatcher. Each read may first ask a content provider to
 * refresh the template, then loads it through CurrentTemplateApi. The loaded config is compared
 * with lastConfig, and the result is kept in isCurrentConfigChanged, so the flag reflects only
 * reads that returned a template.
 */
package com.miui.keyguard.editor.settings.data

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import android.util.Log

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.template.CurrentTemplateApi
import com.miui.keyguard.editor.data.template.TemplateApi
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEmpty

class CurrentTemplateDataSource(private val context: Context) {

    private var currentTemplateApi = CurrentTemplateApi(context)

    /**
     * Config from the last non-null read; while null, the next comparison reports a change.
     */
    private var lastConfig: CommonConfig? = null

    /**
     * Starts true so a query made before any read sees a change.
     */
    internal var isCurrentConfigChanged: Boolean = true

    companion object {
        private const val TAG = "CurrentTemplateDataSource"

        /**
         * Held in the companion, so it is shared by every instance; while true, getCurrentTemplate
         * skips the provider refresh.
         */
        internal var applyingMaml: Boolean = false

        /**
         * Only the lock screen clock info, signature info and doodle are compared with ==, so
         * changes elsewhere, such as wallpapers or home info, never count. A null oldConfig always
         * reports a change.
         */
        fun isConfigDiff(newConfig: CommonConfig?, oldConfig: CommonConfig?): Boolean {
            var isConfigDiff = true
            if (oldConfig != null) {
                val isLockscreenClockInfoEqual =
                    oldConfig.lockscreenInfo?.clockInfo == newConfig?.lockscreenInfo?.clockInfo
                val isLockscreenSignatureInfoEqual =
                    oldConfig.lockscreenInfo?.signatureInfo == newConfig?.lockscreenInfo?.signatureInfo
                val isLockscreenDoodleEqual =
                    oldConfig.lockscreenInfo?.doodle == newConfig?.lockscreenInfo?.doodle
                isConfigDiff = !(isLockscreenClockInfoEqual && isLockscreenSignatureInfoEqual && isLockscreenDoodleEqual)
            }
            Log.d(TAG, "isConfigDiff: changed=" + isConfigDiff)
            return isConfigDiff
        }

        fun getApplyingMaml(): Boolean {
            return applyingMaml
        }
    }

    fun getCurrentTemplateFlow(): Flow<TemplateItemBean?> {
        // If getCurrentTemplate throws, catch logs the error and ends the flow with no value, and
        // onEmpty then emits null, so a collector receives exactly one item.
        return flow { emit(getCurrentTemplate()) }
            .catch { e -> Log.e(TAG, "currentTemplateTask error: $e") }
            .onEmpty { emit(null) }
            .flowOn(Dispatchers.IO)
    }

    fun getCurrentTemplate(): TemplateItemBean? {
        Log.i(TAG, "currentTemplateTask start applyingMaml=$applyingMaml")
        val startTime = SystemClock.uptimeMillis()
        val templateApi = TemplateApi.getInstance(context)
        // Ask the provider to refresh unless both lock and home packages support depth
        if (!(templateApi.isLockSetPkgSupportDepth() &&
                    templateApi.isHomeSetPkgSupportDepth()) &&
            !applyingMaml
        ) {
            refreshCurrentTemplateByProvider()
        }

        val currentTemplate = currentTemplateApi.requireCurrentTemplate()
        if (currentTemplate != null) {
            val elapsedTime = SystemClock.uptimeMillis() - startTime
            Log.i(
                TAG,
                "currentTemplateTask completed, duration =$elapsedTime, currentTemplate = $currentTemplate"
            )
            // A null read leaves both lastConfig and this flag unchanged.
            isCurrentConfigChanged = isConfigDiff(currentTemplate, lastConfig)
            Log.d(TAG, "isConfigDiff: changed=$isCurrentConfigChanged")
            lastConfig = currentTemplate
            val lockBitmap = currentTemplate.lockscreenInfo.wallpaperInfo?.currentWallpaper
            val homeBitmap = currentTemplate.homeInfo.wallpaperInfo?.currentWallpaper
            // sameAs compares pixel content; a missing lock wallpaper counts as not the same.
            val isSame = lockBitmap?.sameAs(homeBitmap) ?: false
            Log.i(TAG, "currentTemplateTask completed, lockBitmap and homeBitmap is same: $isSame")
            // Share one bitmap instance when lock and home wallpapers are identical
            if (isSame) {
                currentTemplate.homeInfo.wallpaperInfo?.currentWallpaper = lockBitmap
            }

            return TemplateItemBean(
                1,
                0,
                R.string.kg_template_title_mine_collocation,
                null,
                current = currentTemplate
            )
        } else {
            return null
        }
    }

    /**
     * Any exception from the provider call is logged and dropped, so the read that follows still
     * goes ahead.
     */
    private fun refreshCurrentTemplateByProvider() {
        try {
            Log.i(TAG, "refreshCurrentTemplateByProvider")
            context.contentResolver.call(
                Uri.parse("content://miui.keyguard.editor.templatefileprovider"),
                "callRefreshCurrentTemplate",
                null,
                null
            )
        } catch (exception: Exception) {
            Log.e(TAG, "refreshCurrentTemplateByProvider failed: $exception")
        }
    }

    fun isCurrentConfigChanged(): Boolean {
        return isCurrentConfigChanged
    }
}
