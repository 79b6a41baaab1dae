/*
 * Holds a left and a right shortcut as observable state, loads each from its own settings URI
 * through a content observer, and refreshes its availability, drawable and name on request.
 * observe() starts two collectors over observeFlow, and each value they collect replaces that
 * side's StateFlow. Each update method snapshots the current value, computes one field, and writes
 * a modified copy only if the same shortcut is still current. A request that arrives while a side
 * is still unknown is stored in that side's pending set and replayed with force once a value that
 * is not unknown is collected.
 */
package com.miui.keyguard.shortcuts.manager

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.SparseBooleanArray
import com.miui.aod.utils.UserHandleUtils
import com.miui.keyguard.shortcuts.data.ShortcutEntity
import com.miui.keyguard.shortcuts.utils.DataUtils
import com.miui.keyguard.shortcuts.utils.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * scope runs every update and all observer work, and isSystemUiProcess decides whether the first
 * load rebuilds and saves the shortcut and whether availability is rechecked on later changes.
 */
class ShortcutRepositoryImpl(
    private val context: Context,
    private val scope: CoroutineScope,
    private val isSystemUiProcess: Boolean
) : ShortcutRepository {

    /**
     * Both sides start as UNKNOWN_ENTITY until the observer's first successful send, and while a
     * side is unknown its update requests are deferred instead of run.
     */
    private val _leftShortcut = MutableStateFlow(DataUtils.UNKNOWN_ENTITY)
    override val leftShortcut: StateFlow<ShortcutEntity> = _leftShortcut.asStateFlow()

    private val _rightShortcut = MutableStateFlow(DataUtils.UNKNOWN_ENTITY)
    override val rightShortcut: StateFlow<ShortcutEntity> = _rightShortcut.asStateFlow()

    /**
     * These locks only serialize the isNewAvailable query for each side; drawable and name updates
     * never take them.
     */
    private val leftMutex = Mutex()
    private val rightMutex = Mutex()

    // 待处理任务记录
    private val leftPendingTasks = SparseBooleanArray()
    /**
     * Keys are the TASK_* constants and the stored boolean is never read, so a key being present
     * is what marks the task. Putting the same key again keeps one entry, so repeated requests
     * made during loading collapse into one replay.
     */
    private val rightPendingTasks = SparseBooleanArray()

    /**
     * The two sides are launched as separate coroutines, so they finish independently and in no
     * fixed order.
     */
    override fun updateAvailable() {
        scope.launch {
            updateAvailable(isLeft = true, force = false)
        }
        scope.launch {
            updateAvailable(isLeft = false, force = false)
        }
    }

    /**
     * An empty shortcut is skipped silently, and only an unknown one is recorded for later. A
     * forced call never records, so a replay that finds the shortcut empty cannot queue itself
     * again.
     */
    private suspend fun updateAvailable(isLeft: Boolean, force: Boolean = false) {
        val shortcut = if (isLeft) _leftShortcut.value else _rightShortcut.value
        if (shortcut.isEmptyOrUnknown()) {
            // 如果快捷方式为空或未知，且未强制执行，则记录待处理任务
            if (!force && shortcut.isUnknown()) {
                if (isLeft) {
                    leftPendingTasks.put(TASK_AVAILABLE, true)
                } else {
                    rightPendingTasks.put(TASK_AVAILABLE, true)
                }
            }
            return
        }
        // This is the snapshot value from before the suspending query, and it is compared with the
        // query result below.
        val available: Boolean = shortcut.isAvailable
        val mutex = if (isLeft) leftMutex else rightMutex
        // 仅查询新的可用状态时持锁
        val newAvailable = mutex.withLock {
            shortcut.isNewAvailable(context)
        }
        // The state is read again because the observer may have replaced it while isNewAvailable
        // was suspended.
        if (available != newAvailable) {
            val currentShortcut = if (isLeft)
                _leftShortcut.value
            else
                _rightShortcut.value

            // Suppose the left slot switched to a different shortcut during the query. The unique
            // tags then differ, and the result for the old shortcut is logged and dropped rather
            // than applied to the new one.
            if (currentShortcut.isUniqueTagSame(shortcut)) {
                if (currentShortcut.isAvailable != newAvailable) {
                    // A modified copy is assigned instead of mutating the current value, which
                    // collectors may already be holding.
                    val newShortcut = currentShortcut.copy()
                    newShortcut.isAvailable = newAvailable
                    if (isLeft) {
                        _leftShortcut.value = newShortcut
                    } else {
                        _rightShortcut.value = newShortcut
                    }
                }
            } else {
                LogUtils.logD(
                    TAG, "updateAvailable return, not same shortcut." +
                            " isLeft:" + isLeft +
                            " old:" + shortcut + ", new:" + currentShortcut
                )
            }
        }
    }

    // 执行待处理任务
    internal fun executePendingTasks(isLeft: Boolean) {
        // Each pass reads the first key and deletes it before launching the update, so every
        // recorded task is taken out of the set once. The updates run later in scope with force =
        // true and not inline. A key outside the three constants is removed without running
        // anything.
        val pendingTasks = if (isLeft) leftPendingTasks else rightPendingTasks
        while (pendingTasks.size() != 0) {
            val taskType = pendingTasks.keyAt(0)
            pendingTasks.delete(taskType)

            LogUtils.logD(
                TAG, "executePendingTasks" +
                        " isLeft:" + isLeft +
                        ", taskType:" + taskType
            )

            when (taskType) {
                TASK_AVAILABLE -> scope.launch {
                    updateAvailable(isLeft, force = true)
                }

                TASK_DRAWABLE -> scope.launch {
                    updateDrawable(isLeft, force = true)
                }

                TASK_NAME -> scope.launch {
                    updateName(isLeft, force = true)
                }
            }
        }
    }

    /**
     * This mirrors updateAvailable: both sides are launched separately and requests made during
     * loading are deferred.
     */
    override fun updateDrawable() {
        scope.launch {
            updateDrawable(isLeft = true, force = false)
        }
        scope.launch {
            updateDrawable(isLeft = false, force = false)
        }
    }

    /**
     * Unlike updateAvailable, this takes no mutex around getNewDrawable.
     */
    private suspend fun updateDrawable(isLeft: Boolean, force: Boolean = false) {
        val shortcut = if (isLeft) _leftShortcut.value else _rightShortcut.value
        if (shortcut.isEmptyOrUnknown()) {
            if (!force && shortcut.isUnknown()) {
                if (isLeft) {
                    leftPendingTasks.put(TASK_DRAWABLE, true)
                } else {
                    rightPendingTasks.put(TASK_DRAWABLE, true)
                }
            }
            return
        }
        val currenDrawable = shortcut.drawable

        val newDrawable = shortcut.getNewDrawable(context)
        if (newDrawable != currenDrawable) {
            val newShortcut = if (isLeft)
                _leftShortcut.value
            else
                _rightShortcut.value

            // The drawable was computed for the snapshot's iconId. If the current entity has the
            // same tag but a different iconId, applying it would show the old icon, so the update
            // is dropped.
            if (!newShortcut.isUniqueTagSame(shortcut) || newShortcut.iconId != shortcut.iconId) {
                LogUtils.logD(
                    TAG, "updateDrawable return, not same shortcut." +
                            " isLeft:" + isLeft +
                            " old:" + shortcut + ", new:" + newShortcut
                )
                return
            }
            // This second comparison avoids publishing a copy when another update already stored
            // the same drawable.
            if (newShortcut.drawable != newDrawable) {
                val shortcut = newShortcut.copy()
                shortcut.drawable = newDrawable
                if (isLeft) {
                    _leftShortcut.value = shortcut
                } else {
                    _rightShortcut.value = shortcut
                }
            }
        }
    }

    override fun updateName() {
        scope.launch {
            updateName(isLeft = true, force = false)
        }
        scope.launch {
            updateName(isLeft = false, force = false)
        }
    }

    /**
     * This follows the same pattern as updateDrawable, except that it returns early when the name
     * is unchanged and requires the current nameId to match the snapshot's.
     */
    private suspend fun updateName(isLeft: Boolean, force: Boolean = false) {
        val shortcut = if (isLeft) _leftShortcut.value else _rightShortcut.value
        if (shortcut.isEmptyOrUnknown()) {
            if (!force && shortcut.isUnknown()) {
                if (isLeft) {
                    leftPendingTasks.put(TASK_NAME, true)
                } else {
                    rightPendingTasks.put(TASK_NAME, true)
                }
            }
            return
        }
        val currentShortcutName = shortcut.shortcutName
        val newName = shortcut.getNewShortcutName(context)
        if (newName == currentShortcutName) {
            return
        }
        val newShortcut = if (isLeft)
            _leftShortcut.value
        else
            _rightShortcut.value

        if (!newShortcut.isUniqueTagSame(shortcut) || newShortcut.nameId != shortcut.nameId) {
            LogUtils.logD(
                TAG, "updateName return, not same shortcut." +
                        " isLeft:" + isLeft +
                        " old:" + shortcut + ", new:" + newShortcut
            )
            return
        }

        LogUtils.logI(
            TAG, "updateName" +
                    " isLeft:" + isLeft +
                    ", currentShortcut=" + newShortcut +
                    ", newShortcutName=" + newName
        )

        if (newShortcut.shortcutName != newName) {
            val shortcut = newShortcut.copy()
            shortcut.shortcutName = newName
            if (isLeft) {
                _leftShortcut.value = shortcut
            } else {
                _rightShortcut.value = shortcut
            }
        }
    }

    /**
     * This must be called before either flow can leave UNKNOWN_ENTITY. An empty value also counts
     * as loaded, so pending tasks are replayed and then return at the empty check.
     */
    fun observe() {
        scope.launch {
            observeFlow(isLeft = true).collect { data ->
                _leftShortcut.value = data

                // 数据加载完成后，执行待处理任务
                if (!data.isUnknown()) {
                    executePendingTasks(true)
                }
            }
        }
        scope.launch {
            observeFlow(isLeft = false).collect { data ->
                _rightShortcut.value = data

                // 数据加载完成后，执行待处理任务
                if (!data.isUnknown()) {
                    executePendingTasks(false)
                }
            }
        }
    }

    /**
     * This is a cold flow: each collection registers its own observer, and awaitClose keeps it
     * registered until the collector is cancelled.
     */
    private fun observeFlow(isLeft: Boolean): Flow<ShortcutEntity> = callbackFlow {
        val handler = Handler(Looper.getMainLooper())
        val observer = object : ContentObserver(handler) {
            // currentData is the last value sent successfully. The mutex makes overlapping
            // onChange calls, which run on Dispatchers.IO, process one at a time against it.
            @Volatile
            var currentData: ShortcutEntity = DataUtils.UNKNOWN_ENTITY

            val mutex = Mutex()

            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                scope.launch(Dispatchers.IO) {
                    mutex.withLock {
                        val isUnknown = currentData.isUnknown()
                        var shortcut = DataUtils.getShortcutDataFromSettings(context, isLeft)
                        LogUtils.logD(
                            TAG, "onChange" +
                                    " isLeft:" + isLeft +
                                    ", tmpShortcut=" + shortcut +
                                    ", currentData=" + currentData
                        )

                        // The first-load path runs only in the SystemUI process while nothing has
                        // been sent yet. It receives a possibly null entity, whereas the other
                        // branch maps null to EMPTY_ENTITY.
                        if (isSystemUiProcess && isUnknown) {
                            // 首次加载，更新快捷方式
                            val updatedShortcut = updateShortcutWhenFirstLoad(shortcut, isLeft)
                            // 尝试发送数据到Flow
                            val result = trySend(updatedShortcut)
                            LogUtils.logI(
                                TAG,
                                "updateShortcutWhenFirstLoad" + " isLeft:" + isLeft + ", send success: " + result.isSuccess + ", updatedShortcut=" + updatedShortcut
                            )
                            // currentData advances only on a successful send, so after a failed
                            // send the next change is still compared with the older value, or is
                            // still treated as a first load.
                            if (result.isSuccess) {
                                currentData = updatedShortcut
                            }
                        } else {
                            if (shortcut == null) {
                                shortcut = DataUtils.EMPTY_ENTITY
                            }
                            if (currentData.isSameShortcut(shortcut)) {
                                // 快捷方式相同，不需要更新
                                return@withLock
                            }

                            // 快捷方式不为空时，根据指纹是否相同更新快捷方式数据
                            if (!shortcut.isEmptyOrUnknown()) {
                                // If the fingerprint changed, the name and drawable are rebuilt,
                                // and availability is rechecked only for the first value or in
                                // SystemUI. If the fingerprint is unchanged, the cached name,
                                // track name and drawable are reused. Availability is then copied,
                                // except in SystemUI when the cached value was unavailable: false
                                // is rechecked, while true is kept.
                                if (!currentData.isSameShortcutFingerprint(shortcut)) {
                                    if (isUnknown || isSystemUiProcess) {
                                        shortcut.updateAvailable(context)
                                    }
                                    shortcut.buildShortcutNameAndDrawable(context)
                                } else {
                                    if (!isSystemUiProcess || currentData.isAvailable) {
                                        shortcut.isAvailable = currentData.isAvailable
                                    } else {
                                        shortcut.updateAvailable(context)
                                    }
                                    shortcut.shortcutName = currentData.shortcutName
                                    shortcut.shortcutTrackName = currentData.shortcutTrackName
                                    shortcut.drawable = currentData.drawable
                                }
                            }

                            // 尝试发送数据到Flow
                            val result = trySend(shortcut)
                            LogUtils.logI(
                                TAG,
                                "onChange" + " isLeft:" + isLeft + ", send success: " + result.isSuccess + ", newShortcut=" + shortcut + ", currentData=" + currentData
                            )
                            if (result.isSuccess) {
                                currentData = shortcut
                            }
                        }
                    }
                }
            }
        }

        // Each side watches its own URI, so a change on one side never triggers a read of the
        // other side.
        val shortcutUri = if (isLeft) DataUtils.SHORTCUT_DATA_LEFT_URI else DataUtils.SHORTCUT_DATA_RIGHT_URI
        // 注册ContentObserver
        registerObserver(shortcutUri, observer)

        awaitClose { unregisterObserver(observer) }
    }

    /** 首次加载，更新快捷方式
     */
    internal fun updateShortcutWhenFirstLoad(
        shortcut: ShortcutEntity?,
        isLeft: Boolean
    ): ShortcutEntity {
        // A null entity means nothing is stored yet, so a default is built, saved to settings and
        // returned.
        if (shortcut == null) {
            val defaultShortcut = DataUtils.buildDefaultShortcutData(context, isLeft)
            DataUtils.saveShortcutDataToSettings(context, isLeft, defaultShortcut, "buildDefault")
            return defaultShortcut
        } else {
            if (shortcut.isEmptyOrUnknown()) {
                return shortcut
            }
            // A non-overlay shortcut is fetched again from its app by packageName and tag, and it
            // keeps the stored isSystemDefault flag. The fetched entity is saved only when its
            // fingerprint differs and is returned as fetched. If the fetch returns null, or the
            // shortcut is an overlay, the stored entity is rebuilt here instead.
            if (!shortcut.isOverlay) {
                // 非overlay快捷方式，则重新拉取
                val fetchedShortcut = DataUtils.fetchShortcutFromApp(
                    context,
                    shortcut.packageName,
                    shortcut.tag,
                    true
                )
                if (fetchedShortcut != null) {
                    fetchedShortcut.isSystemDefault = shortcut.isSystemDefault

                    // 如果数据不一致，则保存
                    if (!fetchedShortcut.isSameShortcutFingerprint(shortcut)) {
                        DataUtils.saveShortcutDataToSettings(
                            context,
                            isLeft,
                            fetchedShortcut,
                            "update when first load"
                        )
                    }
                    return fetchedShortcut
                }
            }
            shortcut.buildShortcutNameAndDrawable(context)
            shortcut.updateAvailable(context)
            return shortcut
        }
    }

    /**
     * The observer is registered for the current user with notifyForDescendants false, so only
     * this exact URI triggers it. Calling onChange directly then loads the initial value without
     * waiting for a settings change.
     */
    internal fun registerObserver(uri: Uri, observer: ContentObserver) {
        UserHandleUtils.registerContentObserverForUser(
            context, uri, false, observer,
            UserHandleUtils.USER_CURRENT
        )
        observer.onChange(false)
    }

    /**
     * This is called from awaitClose when the collecting coroutine is cancelled.
     */
    internal fun unregisterObserver(observer: ContentObserver) {
        UserHandleUtils.unregisterContentObserverForUser(context, observer)
    }

    companion object {
        private const val TAG = "ShortcutRepositoryImpl"

        // 待处理任务类型
        private const val TASK_AVAILABLE = 1
        private const val TASK_DRAWABLE = 2
        private const val TASK_NAME = 3
    }
}
