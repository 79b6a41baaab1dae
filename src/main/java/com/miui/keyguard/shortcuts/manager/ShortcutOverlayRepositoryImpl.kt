/*
 * Reads, writes and deletes shortcut overlays by calling named methods on a content provider at a
 * fixed URI, passing arguments in a Bundle and running each call on the IO dispatcher. Reads send
 * optional package and tag filters, parse the returned JSON "result" string and set isOverlay on
 * every parsed entry. Updates send the whole list as one JSON string. Any thrown error is logged
 * and swallowed, so reads then yield an empty list.
 */
package com.miui.keyguard.shortcuts.manager

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.google.gson.Gson
import com.miui.keyguard.shortcuts.data.ShortcutEntity
import com.miui.keyguard.shortcuts.utils.DataUtils
import com.miui.keyguard.shortcuts.utils.LogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShortcutOverlayRepositoryImpl(private val context: Context) : ShortcutOverlayRepository {

    companion object {
        val CONTENT_URI: Uri = Uri.parse("content://com.android.keyguard.shortcut.MiuiShortcutProvider")
    }

    override suspend fun getShortcuts(packageName: String?): List<ShortcutEntity?> =
        getShortcutsInner(packageName, null)

    /**
     * Both arguments must be non-empty; otherwise this logs and returns null without calling the
     * provider. It returns null too when the provider finds no match.
     */
    suspend fun getShortcut(packageName: String?, tag: String?): ShortcutEntity? {
        if (packageName.isNullOrEmpty() || tag.isNullOrEmpty()) {
            LogUtils.logE(
                "ShortcutOverlayRepositoryImpl",
                "getShortcut $packageName-$tag error, packageName or tag is empty"
            )
            return null
        }
        val shortcuts = getShortcutsInner(packageName, tag)
        return shortcuts.firstOrNull()
    }

    suspend fun updateShortcuts(shortcuts: List<ShortcutEntity>) {
        withContext(Dispatchers.IO) {
            val options = Bundle()
            // Gson serializes the whole list under the "overlays" key, and the provider's reply is
            // ignored.
            options.putString("overlays", Gson().toJson(shortcuts))
            try {
                context.contentResolver.call(CONTENT_URI, "UPDATE_OVERLAYS", null, options)
            } catch (e: Throwable) {
                LogUtils.logE("ShortcutOverlayRepositoryImpl", "updateShortcuts error, ${e.message}")
                Unit
            }
        }
    }

    suspend fun deleteShortcuts(packageName: String?) {
        deleteInner(packageName)
    }

    private suspend fun getShortcutsInner(packageName: String?, tag: String?): List<ShortcutEntity?> {
        val options = Bundle()
        // Null filters are left out of the bundle rather than stored as null, so getShortcuts,
        // which passes a null tag, filters by package alone.
        packageName?.let { options.putString("package", it) }
        tag?.let { options.putString("tag", it) }
        return withContext(Dispatchers.IO) {
            try {
                val overlayStr = context.contentResolver.call(CONTENT_URI, "GET_OVERLAYS", null, options)
                    ?.getString("result")
                // A null reply or a missing "result" string gives an empty list instead of null.
                overlayStr?.let { DataUtils.jsonToShortcuts(it) }?.onEach { it.isOverlay = true }
                    ?: listOf()
            } catch (e: Throwable) {
                LogUtils.logE("ShortcutOverlayRepositoryImpl", "getShortcutsInner $packageName-$tag error, ${e.message}")
                listOf()
            }
        }
    }

    private suspend fun deleteInner(packageName: String?) {
        withContext(Dispatchers.IO) {
            // With a null packageName the call gets null extras instead of an empty Bundle.
            val options = packageName?.let {
                Bundle().apply {
                    putString("package", it)
                }
            }
            try {
                context.contentResolver.call(CONTENT_URI, "DELETE_OVERLAYS", null, options)
                    ?.getBoolean("success") ?: false
            } catch (e: Throwable) {
                LogUtils.logE("ShortcutOverlayRepositoryImpl", "deleteShortcuts $packageName error, ${e.message}")
                false
            }
        }
    }
}
