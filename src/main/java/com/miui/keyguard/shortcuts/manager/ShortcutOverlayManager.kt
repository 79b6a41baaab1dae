/*
 * Keeps a left and a right attached shortcut and publishes, for each side, a StateFlow pairing
 * that shortcut's unique tag with the overlay entity loaded from ShortcutOverlayRepositoryImpl.
 * attachShortcut records the entity and launches a reload on the main-immediate scope. The
 * ContentObserver that init registers reloads both sides when the repository's content URI
 * changes. A loaded result is published only if that side's attached tag is unchanged once loading
 * ends. release unregisters the observer and cancels the scope.
 */
package com.miui.keyguard.shortcuts.manager

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import com.miui.keyguard.shortcuts.data.ShortcutEntity
import com.miui.keyguard.shortcuts.utils.DataUtils
import com.miui.keyguard.shortcuts.utils.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ShortcutOverlayManager(private val context: Context) {

    companion object {
        private val TAG = "ShortcutOverlayManager"
    }

    private val overlayRepository = ShortcutOverlayRepositoryImpl(context)
    /**
     * Main.immediate runs launched work at once when the caller is already on the main thread, and
     * the observer's Handler also uses the main looper.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main.immediate)

    private var attachedLeftShortcut: ShortcutEntity = DataUtils.UNKNOWN_ENTITY

    /**
     * Starts as a placeholder tag paired with UNKNOWN_ENTITY; later values carry null when nothing
     * is attached.
     */
    private val _shortcutLeftOverlayFlow =
        MutableStateFlow<Pair<String, ShortcutEntity?>>(Pair("empty_unique_tag", DataUtils.UNKNOWN_ENTITY))
    val shortcutLeftOverlayFlow: StateFlow<Pair<String, ShortcutEntity?>> =
        _shortcutLeftOverlayFlow.asStateFlow()

    private var attachedRightShortcut: ShortcutEntity = DataUtils.UNKNOWN_ENTITY

    private val _shortcutRightOverlayFlow =
        MutableStateFlow<Pair<String, ShortcutEntity?>>(Pair("empty_unique_tag", DataUtils.UNKNOWN_ENTITY))
    val shortcutRightOverlayFlow: StateFlow<Pair<String, ShortcutEntity?>> =
        _shortcutRightOverlayFlow.asStateFlow()

    private val shortcutObserver =
        object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) {
                coroutineScope.launch {
                    // Each side reloads in its own child coroutine, so a suspended load on one
                    // side doesn't hold up the other.
                    launch { updateShortcutOverlayFromRemote(true) }
                    launch { updateShortcutOverlayFromRemote(false) }
                }
            }
        }


    private suspend fun updateShortcutOverlayFromRemote(
        left: Boolean,
        forceNotify: Boolean = false
    ) {
        val currentAttachedShortcut =
            if (left) attachedLeftShortcut else attachedRightShortcut
        val sourceFlow = if (left) _shortcutLeftOverlayFlow else _shortcutRightOverlayFlow
        // With nothing attached, this publishes the tag with a null entity and skips the
        // repository.
        if (currentAttachedShortcut.isEmptyOrUnknown()) {
            sourceFlow.value = Pair(currentAttachedShortcut.uniqueTag, null)
            return
        }
        val uniqueTag = currentAttachedShortcut.uniqueTag
        val newShortcut = overlayRepository.getShortcut(
            currentAttachedShortcut.packageName, currentAttachedShortcut.tag
        )
        // The attached shortcut may have changed while loading; only publish if it is still current
        val currentTag = if (left) attachedLeftShortcut.uniqueTag else attachedRightShortcut.uniqueTag
        if (uniqueTag == currentTag) {
            // StateFlow drops a value equal to its current one, so this placeholder is emitted
            // first to make collectors see the new pair even if it equals the previous pair.
            if (forceNotify) {
                sourceFlow.value =
                    Pair(DataUtils.UNKNOWN_ENTITY.uniqueTag, null)
            }
            sourceFlow.value = Pair(uniqueTag, newShortcut)
        }
    }

    fun attachShortcut(shortcut: ShortcutEntity, left: Boolean) {
        var forceNotify = false
        if (left) {
            // A matching tag with an unchanged isOverlay returns without reloading. A matching tag
            // with a flipped isOverlay reloads with forceNotify set.
            if (shortcut.isUniqueTagSame(attachedLeftShortcut)) {
                if (shortcut.isOverlay == attachedLeftShortcut.isOverlay) {
                    return
                }
                forceNotify = true
            }
        } else if (shortcut.isUniqueTagSame(attachedRightShortcut)) {
            if (shortcut.isOverlay == attachedRightShortcut.isOverlay) {
                return
            }
            forceNotify = true
        }
        LogUtils.logI(TAG, "attachShortcut shortcut:$shortcut, isLeft: $left, forceNotify:$forceNotify")
        // The field is set before launching, so a load still running for an earlier shortcut fails
        // the tag check and drops its result.
        if (left) {
            attachedLeftShortcut = shortcut
        } else {
            attachedRightShortcut = shortcut
        }
        val finalForceNotify = forceNotify
        coroutineScope.launch {
            updateShortcutOverlayFromRemote(left, finalForceNotify)
        }
    }

    suspend fun deleteShortcuts(packageName: String?) {
        overlayRepository.deleteShortcuts(packageName)
    }

    /**
     * Passing true also reports changes under descendant URIs; a failure is only logged, and both
     * sides then update only through attachShortcut.
     */
    fun init() {
        try {
            context.contentResolver.registerContentObserver(
                ShortcutOverlayRepositoryImpl.CONTENT_URI, true, shortcutObserver
            )
        } catch (e: Exception) {
            LogUtils.logE(TAG, "registerContentObserver error, ${e.message}")
        }
    }

    fun release() {
        try {
            context.contentResolver.unregisterContentObserver(shortcutObserver)
        } catch (e: Exception) {
            LogUtils.logE(TAG, "unregisterContentObserver error, ${e.message}")
        }
        // Once cancelled, the scope cancels any later launch, so the instance can't be reused
        // after release.
        coroutineScope.cancel()
    }
}
