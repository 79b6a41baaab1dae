/*
 * Keeps the current left and right keyguard shortcuts in memory and keeps their stored settings in
 * line with installed packages, a white list and overlay definitions. init wires everything up: it
 * builds a repository on a main-thread coroutine scope and collects its left and right flows into
 * shortcutDataLeft/Right through onShortcutChanged. In the SystemUI process only, it also collects
 * overlay flows and tracks touch exploration. Package, white-list, region, unlock and
 * configuration events never assign the in-memory entities; they write a replacement entity with
 * DataUtils or ask the repository to refresh, and the fields change only when the repository flows
 * emit. Keyguard, app-transition and occlusion flags set by callers decide when the shortcut
 * window is removed and whether face auth or the fingerprint/face icon applies, and release undoes
 * what init set up.
 */
package com.miui.keyguard.shortcuts.manager

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.SystemProperties
import android.os.Trace
import android.provider.Settings
import android.view.accessibility.AccessibilityManager

import com.miui.aod.utils.ContextUtils
import com.miui.aod.utils.UserHandleUtils
import com.miui.keyguard.shortcuts.analy.ShortcutAnalyticManager
import com.miui.keyguard.shortcuts.data.ShortcutEntity
import com.miui.keyguard.shortcuts.utils.DataUtils
import com.miui.keyguard.shortcuts.utils.LogUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

import miuix.core.util.EnvStateManager

/**
 * The suppressed lint check concerns the Context held in a field. Every dependency is null until
 * init runs, so most calls made before init fall through their null checks and do nothing.
 */
@SuppressLint("StaticFieldLeak")
open class ShortcutManager {

    /**
     * Read once at construction from a system property; isGxzwLowPosition only compares it with
     * "low".
     */
    private val GXZW_POSITION: String = SystemProperties.get("ro.hardware.fp.fod.location")
    /**
     * Snapshot of the last seen configuration, seeded in init, so that onConfigurationChanged
     * computes its diff against it.
     */
    private val configuration: Configuration = Configuration()
    private var context: Context? = null
    /**
     * Per-user context in the SystemUI process, otherwise the same object as context; the
     * repository, the overlay manager and the overlay-driven settings writes use it.
     */
    private var userContext: Context? = null

    /**
     * Scope created in init on Dispatchers.Main.immediate and cancelled in release; every
     * collector and async settings write in this class is launched in it.
     */
    private var coroutineScope: CoroutineScope? = null
    private var shortcutRepository: ShortcutRepository?= null
    private var shortcutOverlayManager: ShortcutOverlayManager? = null

    private var accessibilityManager: AccessibilityManager? = null
    /**
     * Read only by shouldShowFingerprintOrFaceIcon; while false, the icon is shown regardless of
     * app transitions.
     */
    var interactive = true

    /**
     * Set in init to UserHandleUtils.USER_CURRENT; onFashionGalleryConfigUpdate ignores updates
     * that carry any other user id.
     */
    private var userId: Int = 0

    /**
     * Last non-unknown entity received for each side; starts as UNKNOWN_ENTITY and is only
     * replaced inside onShortcutChanged.
     */
    var shortcutDataLeft = DataUtils.UNKNOWN_ENTITY
        private set
    var shortcutDataRight = DataUtils.UNKNOWN_ENTITY
        private set

    var isBouncerShowing: Boolean = false
    /**
     * This setter and the two below call removeWindowIfNeed when their flag becomes false, so the
     * window is removed by whichever flag clears last. For example, with the keyguard hidden while
     * an app is still opening, nothing happens until isInAppOpening is set to false.
     */
    var isInAppOpening = false
        set(value) {
            field = value
            if (!value) {
                removeWindowIfNeed()
            }
        }
    var isInAppExiting = false
        set(value) {
            field = value
            if (!value) {
                removeWindowIfNeed()
            }
        }
    var isKeyguardShowing = true
        set(value) {
            field = value
            if (!value) {
                removeWindowIfNeed()
            }
        }
    var isKeyguardGoingAway = false
    /**
     * Volatile, so a write becomes visible to reads on other threads; shouldRequestFaceAuth reads
     * it.
     */
    @Volatile
    var isOccluded = false
    /**
     * Guards that pair each beginAsyncSection with a single endAsyncSection; repeated start or end
     * calls are ignored.
     */
    private var occludedAnimTraceStart = false
    private var unoccludedAnimTraceStart = false

    private var shortcutWhiteListManager: ShortcutWhiteListManager? = null
    private var packageChangedManager: PackageChangedManager? = null
    /**
     * Null before init; these expose the repository flows directly.
     */
    val leftShortcutFlow get() = shortcutRepository?.leftShortcut
    val rightShortcutFlow get() = shortcutRepository?.rightShortcut

    /**
     * Listeners registered through the add methods below; the contains checks there keep out
     * duplicates.
     */
    private val shortcutDataCallbacks = ArrayList<MiuiShortcutManager.ShortcutDataCallback>()
    private val packageChangedCallbacks = ArrayList<MiuiShortcutManager.PackageChangedCallback>()
    private val whiteListChangedCallbacks = ArrayList<MiuiShortcutManager.WhiteListChangedCallback>()
    /**
     * The side whose shortcut was moved while occluded; startShortcutActivity launches that side,
     * and NONE launches nothing.
     */
    private var occludedMovedShortcut = MiuiShortcutManager.OccludedMovedShortcut.NONE
    var talkbackEnabled: Boolean = false
        private set
    /**
     * Stays true until init stores the real value. The first-load white-list check and overlay
     * deletion run only while it is true.
     */
    private var isSystemUIProcess = true

    /**
     * Each package event first rewrites any stored side shortcut the package affects, then
     * forwards the raw event to the registered listeners.
     */
    private val packageChangedCallback: PackageChangedManager.PackageChangedCallback =
        object : PackageChangedManager.PackageChangedCallback {
        override fun onPackageAdded(pkg: String, shortcuts: List<ShortcutEntity>) {
            shortcuts?.let {
                updateShortcutsDatabase(it, "$pkg added")
            }
            packageChangedCallbacks.forEach { it.onPackageAdded(pkg, shortcuts) }
        }

        override fun onPackageUpdate(pkg: String, shortcuts: List<ShortcutEntity>) {
            shortcuts?.let {
                updateShortcutsDatabase(it, "$pkg updated")
            }
            packageChangedCallbacks.forEach { it.onPackageUpdate(pkg, shortcuts) }
        }

        // Removal resets a side shortcut that belongs to the package and deletes its overlay
        // entries. Data-cleared only deletes overlay entries and leaves the side shortcuts as they
        // are.
        override fun onPackageRemoved(pkg: String) {
            clearShortcutsDatabase(pkg, "$pkg removed")
            clearOverlayShortcutsIfNeed(pkg)
            packageChangedCallbacks.forEach { it.onPackageRemoved(pkg) }
        }

        override fun onPackageDataCleared(pkg: String) {
            clearOverlayShortcutsIfNeed(pkg)
            packageChangedCallbacks.forEach { it.onPackageDataCleared(pkg) }
        }
    }

    private val whiteListChangedCallback: ShortcutWhiteListManager.WhiteListChangedCallback =
        object : ShortcutWhiteListManager.WhiteListChangedCallback {
            override fun onWhiteListChanged(whiteList: List<String>) {
                // 1. 清除数据库中不符合白名单的快捷方式；
                // 2. 通知白名单变化的监听器，并传递当前白名单。
                handleShortcutWhiteListChanged(whiteList)
                whiteListChangedCallbacks.forEach { it.onWhiteListChanged(whiteList) }
            }
        }

    /**
     * A region change and a user unlock both lead to the same repository availability refresh.
     */
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "miui.intent.action.MIUI_REGION_CHANGED" -> onRegionChanged()
                Intent.ACTION_USER_UNLOCKED -> onUserUnlocked()
            }
        }
    }

    /**
     * Order inside matters. userContext and the scope must exist before the repository and overlay
     * manager are built from them, and the collectors are launched before the receiver and the
     * package and white-list managers are created.
     */
    fun init(context: Context, isSystemUIProcess: Boolean = true) {
        LogUtils.logD(TAG, "init, left and right")
        this.context = context
        this.userId = UserHandleUtils.USER_CURRENT
        this.userContext = if (isSystemUIProcess) {
            ContextUtils.createContextAsUser(context, userId, 2)
        } else {
            context
        }
        this.isSystemUIProcess = isSystemUIProcess
        // Main.immediate runs a launched coroutine in place when already on the main thread. If
        // init is called there, each collector can handle its first emission before launch
        // returns.
        coroutineScope = CoroutineScope(Dispatchers.Main.immediate)
        val repository = ShortcutRepositoryImpl(userContext!!, coroutineScope!!, isSystemUIProcess)
        this.shortcutRepository = repository
        this.shortcutOverlayManager =
            if (isSystemUIProcess) ShortcutOverlayManager(userContext!!) else null
        repository.observe()
        coroutineScope!!.launch {
            // isFirstLoad is true only for the first non-unknown value of this side, so
            // onShortcutChanged runs its white-list check once per side. The filter keeps an
            // unknown emission from overwriting a loaded shortcut.
            var isFirstLoad = true
            repository.leftShortcut
                .filter { !it.isUnknown() }
                .collect {
                    onShortcutChanged(it, true, isFirstLoad)
                    isFirstLoad = false
                }
        }
        coroutineScope!!.launch {
            var isFirstLoad = true
            repository.rightShortcut
                .filter { !it.isUnknown() }
                .collect {
                    onShortcutChanged(it, false, isFirstLoad)
                    isFirstLoad = false
                }
        }
        // Overlay flows exist only in the SystemUI process. Each emission pairs a side's unique
        // tag with its overlay entity, and the entity may be null, which onShortcutOverlayChanged
        // treats as removal.
        shortcutOverlayManager?.let {
            it.init()
            coroutineScope!!.launch {
                it.shortcutLeftOverlayFlow.collect { overlay ->
                    onShortcutOverlayChanged(overlay.first, overlay.second, true)
                }
            }
            coroutineScope!!.launch {
                it.shortcutRightOverlayFlow.collect { overlay ->
                    onShortcutOverlayChanged(overlay.first, overlay.second, false)
                }
            }
        }

        registerBroadcastReceiver()
        // Seeds the snapshot so that the first onConfigurationChanged diff is taken against the
        // state at init rather than an empty Configuration.
        configuration.updateFrom(context.resources.configuration)
        packageChangedManager = PackageChangedManager(context).apply {
            addCallback(packageChangedCallback)
        }
        shortcutWhiteListManager = ShortcutWhiteListManager(context).apply {
            addCallback(whiteListChangedCallback)
        }
        // Touch exploration is tracked only in SystemUI, and talkbackEnabled stays false
        // elsewhere. The current value is read after the listener is added, so a change between
        // the two steps is not missed.
        if (isSystemUIProcess) {
            accessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE)
                    as? AccessibilityManager
            accessibilityManager?.addTouchExplorationStateChangeListener { enabled ->
                LogUtils.logI(TAG, "touchExplorationStateEnable: $enabled")
                talkbackEnabled = enabled
            }
            talkbackEnabled = accessibilityManager?.isTouchExplorationEnabled ?: false
        }
    }

    /**
     * Empty before init and after release.
     */
    val whiteList: List<String>
        get() = shortcutWhiteListManager?.getWhiteList() ?: emptyList()

    /**
     * Stores the entity before notifying, so the overlay manager and the listeners see the same
     * value. The white-list check runs here only on the first load of a side in SystemUI and only
     * if the white list has already loaded; later white-list changes arrive through
     * whiteListChangedCallback instead.
     */
    private fun onShortcutChanged(
        entity: ShortcutEntity,
        isLeft: Boolean,
        isFirstLoad: Boolean
    ) {
        LogUtils.logI(TAG, "onShortcutChanged isLeft:$isLeft, shortcut:$entity, isFirstLoad:$isFirstLoad")
        if (isLeft) {
            shortcutDataLeft = entity
        } else {
            shortcutDataRight = entity
        }
        shortcutOverlayManager?.attachShortcut(entity, isLeft)
        shortcutDataCallbacks.forEach { it.onShortcutDataChanged(entity, isLeft) }
        val whiteListManager = shortcutWhiteListManager
        if (whiteListManager != null && isSystemUIProcess && isFirstLoad
            && whiteListManager.isWhiteListLoaded) {
            clearShortcutDatabaseWhenWhiteListChanged(entity, isLeft, whiteListManager.getWhiteList())
        }
    }

    private fun onShortcutOverlayChanged(
        left2RightHash: String,
        overlayShortcut: ShortcutEntity?,
        isLeft: Boolean
    ) {
        val currentShortcut = if (isLeft) {
            shortcutDataLeft
        } else {
            shortcutDataRight
        }
        // An emission is ignored unless the side holds a real shortcut whose uniqueTag equals the
        // emitted tag; a tag for a shortcut no longer on that side changes nothing.
        if (currentShortcut.isEmptyOrUnknown() || left2RightHash != currentShortcut.uniqueTag) {
            return
        }
        val finalContext = userContext ?: context
        // A null overlay matters only when the side shows an overlay-based shortcut. The shortcut
        // is then fetched again from its app, keeping isSystemDefault, and EMPTY_ENTITY is used if
        // the fetch returns null.
        if (overlayShortcut == null) {
            if (currentShortcut.isOverlay) {
                // 当前显示的是Overlay的Shortcut，但overlay已被移除，需要恢复到默认或清除
                LogUtils.logD(TAG, "onShortcutOverlayChanged overlay removed, should restore to default or cleared" +
                        ", currentShortcut: $currentShortcut, isLeft: $isLeft")
                if (finalContext != null) {
                    coroutineScope?.launch {
                        var shortcut = DataUtils.fetchShortcutFromAppAsync(finalContext, currentShortcut.packageName, currentShortcut.tag)
                            ?.apply {
                                isSystemDefault = currentShortcut.isSystemDefault
                            } ?: DataUtils.EMPTY_ENTITY
                        val current = if (isLeft) { shortcutDataLeft } else { shortcutDataRight }
                        // Re-checked after the async fetch, so a shortcut chosen on this side in
                        // the meantime is not overwritten by the restored one.
                        if (current.isUniqueTagSame(currentShortcut)) {
                            DataUtils.saveShortcutDataToSettingsAsync(finalContext, isLeft, shortcut, "overlay removed")
                        }
                    }
                }
            }
        } else {
            // Only an overlay whose own tag matches the emitted tag is applied. It is copied,
            // isSystemDefault is carried over from the current shortcut, and it is saved only when
            // its fingerprint differs from the current one.
            if (left2RightHash == overlayShortcut.uniqueTag) {
                if (!currentShortcut.isSameShortcutFingerprint(overlayShortcut)) {
                    val updatedShortcut = overlayShortcut.copy().apply {
                        isSystemDefault = currentShortcut.isSystemDefault
                    }
                    LogUtils.logD(TAG, "onShortcutOverlayChanged overlay changed, isLeft: $isLeft" +
                            ", newShortcut: $updatedShortcut")
                    coroutineScope?.launch {
                        // 将overlay变化后的Shortcut保存到settings
                        if (finalContext != null) {
                            DataUtils.saveShortcutDataToSettingsAsync(finalContext, isLeft, updatedShortcut, "overlay changed")
                        }
                    }
                } else {
                    LogUtils.logD(TAG, "onShortcutOverlayChanged overlay not changed, isLeft: $isLeft" +
                            ", overlayShortcut: $overlayShortcut")
                }
            }
        }
    }

    /**
     * The overlay manager release and the scope cancel run on every call. The rest runs only while
     * context is set and clears context at the end, so a second release does not unregister the
     * receiver again.
     */
    fun release() {
        shortcutOverlayManager?.release()
        coroutineScope?.cancel() // 取消所有协程
        LogUtils.logD(TAG, "release, context=$context")
        if (context != null) {
            unregisterBroadcastReceiver()
            packageChangedManager?.let {
                it.removeCallback(packageChangedCallback)
                it.release()
                packageChangedManager = null
            }
            shortcutWhiteListManager?.let {
                it.removeCallback(whiteListChangedCallback)
                it.release()
                shortcutWhiteListManager = null
            }
            accessibilityManager = null
            context = null
        }
    }

    /**
     * Replays the current left, then right, entity to a newly added callback; before loading these
     * may be UNKNOWN_ENTITY. A callback already present is neither added again nor replayed.
     */
    fun addShortDataCallback(callback: MiuiShortcutManager.ShortcutDataCallback) {
        if (shortcutDataCallbacks.contains(callback)) return
        shortcutDataCallbacks.add(callback)
        callback.onShortcutDataChanged(shortcutDataLeft, true)
        callback.onShortcutDataChanged(shortcutDataRight, false)
    }

    fun removeShortDataCallback(callback: MiuiShortcutManager.ShortcutDataCallback) {
        shortcutDataCallbacks.remove(callback)
    }

    /**
     * De-duplicated registration with no replay, unlike addShortDataCallback.
     */
    fun addPackageChangedCallback(callback: MiuiShortcutManager.PackageChangedCallback) {
        if (packageChangedCallbacks.contains(callback)) return
        packageChangedCallbacks.add(callback)
    }

    fun removePackageChangedCallback(callback: MiuiShortcutManager.PackageChangedCallback) {
        packageChangedCallbacks.remove(callback)
    }

    fun addWhiteListChangedCallback(callback: MiuiShortcutManager.WhiteListChangedCallback) {
        if (whiteListChangedCallbacks.contains(callback)) return
        whiteListChangedCallbacks.add(callback)
    }

    fun removeWhiteListChangedCallback(callback: MiuiShortcutManager.WhiteListChangedCallback) {
        whiteListChangedCallbacks.remove(callback)
    }

    /**
     * Checks both sides against the package's new shortcut list, left first.
     */
    private fun updateShortcutsDatabase(shortcuts: List<ShortcutEntity>, reason: String) {
        updateShortcutDatabaseIfNeed(shortcutDataLeft, true, shortcuts, reason)
        updateShortcutDatabaseIfNeed(shortcutDataRight, false, shortcuts, reason)
    }

    /**
     * Three outcomes for one side. With no list entry for the current package, nothing is written.
     * With an entry for the same tag whose content differs, that entry is saved. With entries for
     * the package but none for the current tag, EMPTY_ENTITY is saved: e.g. a side holding tag "a"
     * of package P, with a new list for P containing only "b", is reset.
     */
    private fun updateShortcutDatabaseIfNeed(
        currentShortcut: ShortcutEntity,
        isLeft: Boolean,
        shortcuts: List<ShortcutEntity>,
        reason: String
    ) {
        var isPackageShortcutExist = false
        var isShortcutCurrentExist = false
        shortcuts
            .filter { it.packageName == currentShortcut.packageName }
            .forEach {
                isPackageShortcutExist = true
                if (it.tag == currentShortcut.tag) {
                    isShortcutCurrentExist = true
                    if (!it.isSameShortcut(currentShortcut)) {
                        // Package Name和Tag相同但内容有变化，更新Shortcut到数据库
                        context?.let { ctx ->
                            DataUtils.saveShortcutDataToSettings(ctx, isLeft, it, reason)
                        }
                    }
                }
            }
        if (isPackageShortcutExist && !isShortcutCurrentExist) {
            // 已经找到了新安装/更新的应用程序，但没有找到当前Shortcut的新定义(意味着Shortcut已经不存在)，恢复到默认
            context?.let { ctx ->
                DataUtils.saveShortcutDataToSettings(ctx, isLeft, DataUtils.EMPTY_ENTITY, reason)
            }
        }
    }

    private fun clearShortcutsDatabase(pkg: String, reason: String) {
        clearShortcutDatabaseIfNeed(shortcutDataLeft, true, pkg, reason)
        clearShortcutDatabaseIfNeed(shortcutDataRight, false, pkg, reason)
    }

    /**
     * Resets a side to EMPTY_ENTITY only when its stored shortcut belongs to the removed package;
     * the other side is left unchanged.
     */
    private fun clearShortcutDatabaseIfNeed(
        currentShortcut: ShortcutEntity,
        isLeft: Boolean,
        pkg: String,
        reason: String
    ) {
        if (currentShortcut.packageName == pkg) {
            // 卸载APP，对数据库执行清除操作，恢复默认
            context?.let { ctx ->
                DataUtils.saveShortcutDataToSettings(ctx, isLeft, DataUtils.EMPTY_ENTITY, reason)
            }
        }
    }

    private fun handleShortcutWhiteListChanged(whiteList: List<String>) {
        clearShortcutDatabaseWhenWhiteListChanged(shortcutDataLeft, true, whiteList)
        clearShortcutDatabaseWhenWhiteListChanged(shortcutDataRight, false, whiteList)
    }

    /**
     * Empty or unknown entities are skipped, so a side that has not loaded is never reset. Any
     * other shortcut whose uniqueTag is missing from the list is reset, so an empty white list
     * resets every real shortcut.
     */
    private fun clearShortcutDatabaseWhenWhiteListChanged(
        currentShortcut: ShortcutEntity,
        isLeft: Boolean,
        whiteList: List<String>
    ) {
        if (currentShortcut.isEmptyOrUnknown()) return
        val hasUniqueTagFound = whiteList.any { it == currentShortcut.uniqueTag }
        if (!hasUniqueTagFound) {
            // 白名单变化后，没有找到当前Shortcut的unique tag，执行恢复默认操作
            context?.let { ctx ->
                DataUtils.saveShortcutDataToSettings(ctx, isLeft, DataUtils.EMPTY_ENTITY, "white list changed")
            }
        }
    }

    /**
     * Only SystemUI has an overlay manager. Deletion is launched in the scope, so it does not run
     * once release has cancelled the scope.
     */
    private fun clearOverlayShortcutsIfNeed(pkg: String) {
        if (isSystemUIProcess) {
            coroutineScope?.launch {
                shortcutOverlayManager?.deleteShortcuts(pkg)
            }
        }
    }

    fun onConfigurationChanged(newConfiguration: Configuration) {
        EnvStateManager.markEnvStateDirty(context)
        // updateFrom returns the change set and also stores the new values, so each change is
        // reported once. A locale change refreshes names, a density or font scale change drawables.
        val diff = configuration.updateFrom(newConfiguration).toLong()
        // For example, a change of font scale alone sets only CONFIG_FONT_SCALE in the diff and
        // refreshes drawables; a locale change plus a density change triggers both refreshes.
        if (diff and ActivityInfo.CONFIG_LOCALE.toLong() != 0L) {
            onLanguageChanged()
        }
        if (diff and ActivityInfo.CONFIG_DENSITY.toLong() != 0L || diff and ActivityInfo.CONFIG_FONT_SCALE.toLong() != 0L) {
            onDensityOrFontScaleChanged()
        }
    }

    /**
     * Remembers the side for a later startShortcutActivity until resetOccludedMovedShortcut sets
     * it back to NONE.
     */
    fun setOccludedMovedShortcut(isLeft: Boolean) {
        occludedMovedShortcut = if (isLeft) MiuiShortcutManager.OccludedMovedShortcut.LEFT
            else MiuiShortcutManager.OccludedMovedShortcut.RIGHT
    }

    fun isOccludedMovedShortcutLeft(): Boolean {
        return occludedMovedShortcut == MiuiShortcutManager.OccludedMovedShortcut.LEFT
    }

    fun isOccludedMovedShortcutRight(): Boolean {
        return occludedMovedShortcut == MiuiShortcutManager.OccludedMovedShortcut.RIGHT
    }

    fun resetOccludedMovedShortcut() {
        occludedMovedShortcut = MiuiShortcutManager.OccludedMovedShortcut.NONE
    }

    /**
     * With NONE, or with no context, nothing is started and the result is false. The analytics
     * call still runs in that case, with false and a null track name for NONE.
     */
    fun startShortcutActivity(): Boolean {
        val shortcutData: ShortcutEntity? = when (occludedMovedShortcut){
            MiuiShortcutManager.OccludedMovedShortcut.LEFT -> shortcutDataLeft
            MiuiShortcutManager.OccludedMovedShortcut.RIGHT -> shortcutDataRight
            else -> null
        }
        val startSuccess: Boolean = context?.let { shortcutData?.startActivity(it) } ?: false
        ShortcutAnalyticManager.recordWhenMoveToOpen(context, startSuccess,
            occludedMovedShortcut == MiuiShortcutManager.OccludedMovedShortcut.LEFT, shortcutData?.shortcutTrackName)
        return startSuccess == true
    }

    fun isLeftShortcutApp(packageName: String): Boolean = shortcutDataLeft.isCurrentApp(packageName)

    fun isRightShortcutApp(packageName: String): Boolean =
        shortcutDataRight.isCurrentApp(packageName)

    val isGxzwLowPosition: Boolean
        get() = "low" == GXZW_POSITION

    /**
     * Both secure settings must equal 1; a missing value reads as the default 0, which counts as
     * off.
     */
    fun fullAodEnable(context: Context): Boolean {
        val aod = aodEnable(context)
        val fullAod =
            (Settings.Secure.getInt(context.contentResolver, "full_screen_aod_on", 0) == 1)
        return aod && fullAod
    }

    private fun aodEnable(context: Context): Boolean {
        return (Settings.Secure.getInt(context.contentResolver, "doze_always_on", 0) == 1)
    }

    /**
     * Removes the window only after the keyguard is hidden and no app open or exit transition is
     * running.
     */
    private fun removeWindowIfNeed() {
        if (!isKeyguardShowing && !isInAppOpening && !isInAppExiting) {
            ShortcutWindowManager.removeRootViewFromWindow()
        }
    }

    /**
     * The receiver is registered with RECEIVER_EXPORTED, so broadcasts from other apps can reach
     * it. release unregisters it only while context is non-null.
     */
    private fun registerBroadcastReceiver() {
        val intentFilter = IntentFilter().apply {
            addAction("miui.intent.action.MIUI_REGION_CHANGED")
            addAction(Intent.ACTION_USER_UNLOCKED)
        }
        context?.registerReceiver(broadcastReceiver,
            intentFilter, Context.RECEIVER_EXPORTED)
    }

    private fun unregisterBroadcastReceiver() {
        context?.unregisterReceiver(broadcastReceiver)
    }

    private fun onRegionChanged() {
        LogUtils.logI(TAG, "onRegionChanged")
        shortcutRepository?.updateAvailable()
    }

    private fun onUserUnlocked() {
        LogUtils.logI(TAG, "onUserUnlocked")
        shortcutRepository?.updateAvailable()
    }

    private fun onLanguageChanged() {
        LogUtils.logI(TAG, "onLanguageChanged")
        shortcutRepository?.updateName()
    }

    private fun onDensityOrFontScaleChanged() {
        LogUtils.logI(TAG, "onDensityOrFontScaleChanged")
        shortcutRepository?.updateDrawable()
    }

    var isDefaultTheme = true

    /**
     * Begin and end use the same name and cookie 0, and the flag stops a second begin before the
     * matching end; the unoccluded pair below works the same way.
     */
    fun startTraceForOccluded() {
        if (!occludedAnimTraceStart) {
            Trace.beginAsyncSection("Fluency_Test:restrict_range:shortcutOccludedAnim", 0)
            occludedAnimTraceStart = true
        }
    }

    fun endTraceForOccluded() {
        if (occludedAnimTraceStart) {
            Trace.endAsyncSection("Fluency_Test:restrict_range:shortcutOccludedAnim", 0)
            occludedAnimTraceStart = false
        }
    }

    fun startTraceForUnoccluded() {
        if (!unoccludedAnimTraceStart) {
            Trace.beginAsyncSection("Fluency_Test:restrict_range:shortcutUnoccludedAnim", 0)
            unoccludedAnimTraceStart = true
        }
    }

    fun endTraceForUnoccluded() {
        if (unoccludedAnimTraceStart) {
            Trace.endAsyncSection("Fluency_Test:restrict_range:shortcutUnoccludedAnim", 0)
            unoccludedAnimTraceStart = false
        }
    }

    /**
     * Returns the context passed to init, not the per-user one; null before init and after
     * release.
     */
    fun getSysuiContext(): Context? {
        return context
    }

    fun shouldShowFingerprintOrFaceIcon(): Boolean {
        //interactive为false时总是显示
        //interactive为true时，无任何进入/退出应用的动画，才显示
        return !interactive || (!isInAppOpening && !isInAppExiting)
    }
    /**
     * Face auth is requested only while the keyguard shows, it is not occluded and no app
     * transition runs.
     */
    fun shouldRequestFaceAuth(): Boolean {
        return !isInAppOpening && !isInAppExiting && !isOccluded && isKeyguardShowing
    }

    /**
     * Acts only for this manager's user id and the fashion gallery package. It refreshes only when
     * a side holding a fashion gallery shortcut reports a different availability: e.g. left is
     * fashion gallery with isAvailable true and the update says false, so updateAvailable runs. If
     * neither side is fashion gallery, nothing happens.
     */
    fun onFashionGalleryConfigUpdate(userId: Int, isAvailable: Boolean, packageName: String) {
        if (this.userId != userId) return
        if (packageName != "com.miui.android.fashiongallery") return
        val repository = shortcutRepository
        if (repository != null) {
            val shortCutLeft = repository.leftShortcut.value
            val shortCutRight = repository.rightShortcut.value
            if ((shortCutLeft.isFashionGallery() && shortCutLeft.isAvailable != isAvailable) ||
                (shortCutRight.isFashionGallery() && shortCutRight.isAvailable != isAvailable)) {
                LogUtils.logD(TAG, "onFashionGalleryConfigUpdate updateAvailable userId:$userId, isAvailable:$isAvailable")
                repository.updateAvailable()
            }
        }
    }

    companion object {
        private const val TAG = "MiuiShortcutManager"
    }
}
