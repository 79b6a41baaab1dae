/*
 * Runs a settings screen where the user assigns lock screen shortcuts to a left and a right slot,
 * picking from a three-column grid and seeing a preview icon for each slot. The grid data comes
 * from three flows: installed shortcuts, fetched once and then patched by package callbacks; a
 * whitelist of tags; and overlay entries read through a content observer. finalShortcutsFlow
 * merges them off the main thread into parallel entity and item lists, and the activity copies
 * those into filteredShortcuts and showShortcutItems. The shortcut manager's left and right flows
 * set the selected indices and preview icons, while grid clicks only save the choice through
 * DataUtils. The screen also listens for lock wallpaper changes, keeping at most one wallpaper job
 * in createAndUpdateWallpaperJob, and onDestroy reports analytics before releasing every listener.
 */
package com.miui.keyguard.shortcuts.list

import android.app.WallpaperColors
import android.app.WallpaperManager
import android.content.res.Configuration
import android.database.ContentObserver
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.miui.keyguard.shortcuts.R
import com.miui.keyguard.shortcuts.analy.ShortcutAnalyticManager
import com.miui.keyguard.shortcuts.callback.MiuiWallpaperCallbackWrapper
import com.miui.keyguard.shortcuts.data.ShortcutEntity
import com.miui.keyguard.shortcuts.databinding.ActivityLockscreenShortcutsSettingsBinding
import com.miui.keyguard.shortcuts.manager.MiuiShortcutManager
import com.miui.keyguard.shortcuts.manager.ShortcutManager
import com.miui.keyguard.shortcuts.manager.ShortcutOverlayRepositoryImpl
import com.miui.keyguard.shortcuts.utils.DataUtils
import com.miui.keyguard.shortcuts.utils.LogUtils
import com.miui.keyguard.shortcuts.utils.ViewUtils
import com.miui.miwallpaper.MiuiWallpaperManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import miuix.animation.Folme
import miuix.animation.FolmeEase
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty
import miuix.appcompat.app.AppCompatActivity
import miuix.appcompat.app.LayoutUiModeHelper
import miuix.container.ExtraPaddingPolicy
import miuix.core.util.MiuixUIUtils
import miuix.os.Build
import miuix.os.DeviceHelper
import miuix.theme.token.ContainerToken

class LockScreenShortcutsSettingsActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "LockScreenShortcutsSettingsActivity"
    }

    internal lateinit var binding: ActivityLockscreenShortcutsSettingsBinding

    private var isDark = false
    private var isLargeScreen = false

    /**
     * The tab whose selection the grid shows and edits: 0 is the left slot and 1 is the right
     * slot.
     */
    private var currentSelectedTab = 0
    /**
     * Both indices are positions in filteredShortcuts; 0 is the empty entry whenever
     * mergeDataSource added one.
     */
    internal var currentLeftSelectedIndex = 0
    internal var currentRightSelectedIndex = 0

    /**
     * filteredShortcuts and showShortcutItems are parallel lists built in the same order, so an
     * adapter position also indexes filteredShortcuts.
     */
    private val filteredShortcuts = ArrayList<ShortcutEntity>()
    private val showShortcutItems = ArrayList<ShortcutItem>()
    private lateinit var shortcutListRecyclerAdapter: ShortcutListRecyclerAdapter
    private var emptyItem: ShortcutEntity? = null

    private var miuiWallpaperCallbackWrapper: MiuiWallpaperCallbackWrapper? = null
    internal var wallpaperManager: MiuiWallpaperManager? = null

    internal val shortcutManager by lazy {
        ShortcutManager()
    }

    internal val shortcutOverlayRepository by lazy {
        ShortcutOverlayRepositoryImpl(this)
    }

    /**
     * The current whitelist is sent right after the callback is registered, so the combine below
     * does not wait for a first change. Eager sharing keeps this registration alive until
     * lifecycleScope is cancelled.
     */
    private val whiteListChangeFlow = callbackFlow<List<String>> {
        val whiteListChangedCallback = object : MiuiShortcutManager.WhiteListChangedCallback {
            override fun onWhiteListChanged(newWhiteList: List<String>) {
                trySend(newWhiteList?.filterNotNull() ?: emptyList())
            }
        }
        shortcutManager.addWhiteListChangedCallback(whiteListChangedCallback)
        trySend(shortcutManager.whiteList)
        awaitClose {
            LogUtils.logI("LockScreenShortcutsSettingsActivity", "whiteListChangeFlow close")
            shortcutManager.removeWhiteListChangedCallback(whiteListChangedCallback)
        }
    }.stateIn(lifecycleScope, SharingStarted.Eagerly, emptyList())

    /**
     * The observer is given this producer scope to push overlay lists. With WhileSubscribed it is
     * registered only while finalShortcutsFlow is being collected.
     */
    private val overlayShortcutsFlow = callbackFlow<List<ShortcutEntity>> {
        val handler = Handler(Looper.getMainLooper())
        val observer = OverlayObserver(this@LockScreenShortcutsSettingsActivity, this, handler)
        try {
            contentResolver.registerContentObserver(
                ShortcutOverlayRepositoryImpl.CONTENT_URI,
                false,
                observer
            )
        } catch (e: Throwable) {
            // A failed registration is only logged, and the initial load below still runs once.
            LogUtils.logW("LockScreenShortcutsSettingsActivity", "register overlay URI error, ${e.message}")
        }
        // Forces one read so the flow has overlay data before any change is observed.
        observer.onChange(false)
        awaitClose {
            LogUtils.logI("LockScreenShortcutsSettingsActivity", "overlayShortcutsFlow close")
            contentResolver.unregisterContentObserver(observer)
        }
    }.stateIn(lifecycleScope, SharingStarted.WhileSubscribed(), emptyList())

    /**
     * Stays empty until the fetch in onCreate finishes; until then mergeDataSource returns an
     * empty list.
     */
    private val installedShortcutsFlow = MutableStateFlow<List<ShortcutEntity>>(emptyList())

    /**
     * Every source is a StateFlow with an initial value, so combine emits at once, first with an
     * empty result. Each entity is paired with a ShortcutItem in the same order, and flowOn keeps
     * the merge off the main thread.
     */
    private val finalShortcutsFlow = combine(
        installedShortcutsFlow,
        whiteListChangeFlow,
        overlayShortcutsFlow
    ) { installed, whiteList, overlay ->
        mergeDataSource(whiteList, installed, overlay)
    }.map { shortcuts ->
        shortcuts to shortcuts.map { ShortcutItem(it) }
    }.flowOn(Dispatchers.Default)

    /**
     * Captured from the first non-null slot emission and compared on exit to decide whether the
     * user edited anything.
     */
    internal var initialLeftName: String? = null
    internal var initialRightName: String? = null

    internal var createAndUpdateWallpaperJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLockscreenShortcutsSettingsBinding.inflate(layoutInflater)
        LayoutUiModeHelper.autoSetLayoutUiMode(this)
        // Lets the content draw into the short-edge cutout area.
        window.attributes.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        getAppCompatActionBar()?.setActionBarStrategy(InnerStrategy(this))
        setContentView(binding.root)

        // Tablets finish right after setContentView, so no data loading or listeners start there.
        if (Build.IS_TABLET) {
            finish()
            return
        }

        isLargeScreen = ViewUtils.isLargeScreen
        setHorizontalPaddingPolicy()

        isDark =
            resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        initView()

        val emptyIcon = ContextCompat.getDrawable(this, R.drawable.shortcut_empty)
        val emptyLabel = getString(R.string.keyguard_shortcut_empty)
        // Must exist before finalShortcutsFlow collection starts below, because mergeDataSource
        // reads it.
        emptyItem = ShortcutEntity(
            0,
            drawable = emptyIcon,
            shortcutName = emptyLabel
        )

        lifecycleScope.launch {
            val installedShortcuts = DataUtils.fetchInstalledShortcuts(applicationContext)
            installedShortcutsFlow.value = installedShortcuts
        }

        shortcutManager.init(applicationContext, false)
        shortcutManager.addPackageChangedCallback(packageChangedCallback)

        lifecycleScope.launch {
            // Before the index is updated, the old grid position is taken so its highlight can be
            // cleared. A tag not found in the list, or an unavailable shortcut, falls back to
            // index 0, the empty entry.
            shortcutManager.leftShortcutFlow?.filter { it != null }?.collect {
                val entity = it ?: return@collect
                val oldPosition = getPositionIdBySelectId(currentLeftSelectedIndex)
                currentLeftSelectedIndex = filteredShortcuts.indexOfFirst { item ->
                    item.uniqueTag == entity.uniqueTag
                }
                if (currentLeftSelectedIndex == -1 || !entity.isAvailable) {
                    currentLeftSelectedIndex = 0
                }
                if (initialLeftName == null) {
                    initialLeftName = entity.shortcutTrackName ?: ""
                }
                updateLeftIcon(entity.drawable, true)
                refreshListChangedItem(oldPosition)
            }
        }
        lifecycleScope.launch {
            shortcutManager.rightShortcutFlow?.filter { it != null }?.collect {
                val entity = it ?: return@collect
                val oldPosition = getPositionIdBySelectId(currentRightSelectedIndex)
                currentRightSelectedIndex = filteredShortcuts.indexOfFirst { item ->
                    item.uniqueTag == entity.uniqueTag
                }
                if (currentRightSelectedIndex == -1 || !entity.isAvailable) {
                    currentRightSelectedIndex = 0
                }
                if (initialRightName == null) {
                    initialRightName = entity.shortcutTrackName ?: ""
                }
                updateRightIcon(entity.drawable, true)
                refreshListChangedItem(oldPosition)
            }
        }
        // recordShortcutEnter runs on every list emission, but it reports only after both initial
        // names are known.
        lifecycleScope.launch {
            finalShortcutsFlow.collect {
                updateAllShortcuts(it)
                recordShortcutEnter()
            }
        }
    }

    /**
     * Returns the empty entry followed by the whitelisted shortcuts in whitelist order. Overlay
     * matches replace installed ones, and unavailable or drawable-less entries are dropped.
     * Example: whitelist [a,b,c], overlay [b'], installed [a,b,c] with c unavailable gives [empty,
     * a(index 1), b'(index 2)]. An empty whitelist or installed list yields nothing, not even the
     * empty entry.
     */
    private fun mergeDataSource(
        whiteList: List<String>,
        installedShortcuts: List<ShortcutEntity>,
        overlayShortcuts: List<ShortcutEntity>
    ): List<ShortcutEntity> {
        if (whiteList.isEmpty()) {
            return emptyList()
        }
        if (installedShortcuts.isEmpty()) {
            return emptyList()
        }
        val items = ArrayList<ShortcutEntity>()

        emptyItem?.let {
            items.add(it)
        }

        // Overlay entries replace installed ones that share the same tag
        items.addAll(whiteList.flatMap { element ->
            overlayShortcuts.filter {
                it.uniqueTag == element
            }.ifEmpty {
                installedShortcuts.filter { it.uniqueTag == element }
            }
        }.filter { item ->
            val isValid = item.isAvailable && item.drawable != null
            if (!isValid) {
                LogUtils.logE(TAG, "shortcut item is not valid. $item")
            }
            isValid
        }.mapIndexed { index, item ->
            item.index = index + 1
            item
        })

        return items
    }

    /**
     * The lists are filled in place because the adapter holds showShortcutItems itself. Selections
     * are recomputed afterwards because positions may have shifted.
     */
    internal fun updateAllShortcuts(shortcuts: Pair<List<ShortcutEntity>, List<ShortcutItem>>) {
        filteredShortcuts.clear()
        filteredShortcuts.addAll(shortcuts.first)
        showShortcutItems.clear()
        showShortcutItems.addAll(shortcuts.second)
        shortcutListRecyclerAdapter.notifyDataSetChanged()
        refreshCurrentSelectedItems()
    }

    internal fun recordShortcutEnter() {
        ShortcutAnalyticManager.handleKeyguardShortcutEnterEvent(
            initialLeftName ?: return,
            initialRightName ?: return
        )
    }

    /**
     * Records the visible tab's index before recomputing both indices from the manager's current
     * slot values, so that stale highlight can be cleared.
     */
    internal fun refreshCurrentSelectedItems() {
        val oldPreSelectIndex = if (currentSelectedTab == 0) {
            currentLeftSelectedIndex
        } else {
            currentRightSelectedIndex
        }
        (shortcutManager.leftShortcutFlow?.value)?.run {
            currentLeftSelectedIndex = filteredShortcuts.indexOfFirst { item ->
                item.uniqueTag == this.uniqueTag
            }
            if (currentLeftSelectedIndex == -1 || !this.isAvailable) {
                currentLeftSelectedIndex = 0
            }
        }
        (shortcutManager.rightShortcutFlow?.value)?.run {
            currentRightSelectedIndex = filteredShortcuts.indexOfFirst { item ->
                item.uniqueTag == this.uniqueTag
            }
            if (currentRightSelectedIndex == -1 || !this.isAvailable) {
                currentRightSelectedIndex = 0
            }
        }
        LogUtils.logD(
            TAG,
            "refreshCurrentSelectedItems: currentSelectedTab=$currentSelectedTab, preSelectIndex=$oldPreSelectIndex, currentLeftSelectedIndex=$currentLeftSelectedIndex, currentRightSelectedIndex=$currentRightSelectedIndex"
        )
        val oldPosition = getPositionIdBySelectId(oldPreSelectIndex)
        refreshListChangedItem(oldPosition)
    }

    /**
     * A slot without a track name is reported under a fixed placeholder string. isEdit is true
     * when either name differs from the one captured on entry.
     */
    private fun recordShortcutExit() {
        val curLeftName = shortcutManager.leftShortcutFlow?.value?.shortcutTrackName ?: "无"
        val curRightName = shortcutManager.rightShortcutFlow?.value?.shortcutTrackName ?: "无"
        val needRecord = initialLeftName != curLeftName || initialRightName != curRightName
        ShortcutAnalyticManager.handleKeyguardShortcutExitEvent(
            isEdit = needRecord,
            leftName = curLeftName,
            rightName = curRightName
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs first, while the shortcut manager still holds current slot values, because
        // release() follows at the end.
        recordShortcutExit()

        createAndUpdateWallpaperJob?.cancel()
        // Cancelling the scope stops every collector and closes both callbackFlows, so their
        // awaitClose blocks unregister the whitelist callback and the content observer.
        lifecycleScope.cancel()
        wallpaperManager?.unRegisterWallpaperChangeListener(miuiWallpaperCallbackWrapper)
        miuiWallpaperCallbackWrapper?.setCallback(null)
        miuiWallpaperCallbackWrapper = null
        MiuiWallpaperManager.staticDestroy()

        shortcutManager.removePackageChangedCallback(packageChangedCallback)
        shortcutManager.release()
    }

    private fun initView() {
        addTintForPreviewIcon()

        val recyclerView = binding.recyclerView

        // The three spans here must match the span count given to GridSpaceItemDecoration below.
        recyclerView.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)

        val horizontalMargin =
            recyclerView.resources.getDimensionPixelSize(R.dimen.keyguard_shortcut_item_horizontal_margin)
        val verticalMargin =
            recyclerView.resources.getDimensionPixelSize(R.dimen.keyguard_shortcut_item_vertical_margin)

        recyclerView.addItemDecoration(
            GridSpaceItemDecoration(
                3,
                horizontalMargin,
                verticalMargin
            )
        )

        // Adding the navigation bar height lets the last grid row scroll clear of the navigation
        // bar.
        val bottomPadding = resources.getDimensionPixelSize(R.dimen.keyguard_shortcut_content_bottom_padding) + MiuixUIUtils.getNavigationBarHeight(this)
        binding.scrollView.setPadding(0, 0, 0, bottomPadding)

        initAdapter()

        binding.filterSortView.setFilteredTab(binding.leftTab)
        // A tap on the tab already shown does nothing. Otherwise the other slot's highlighted cell
        // is cleared and this slot's cell is highlighted.
        binding.leftTab.setOnClickListener {
            if (currentSelectedTab == 0) {
                return@setOnClickListener
            }
            currentSelectedTab = 0
            val oldSelectPos = currentRightSelectedIndex
            val oldPosition = getPositionIdBySelectId(oldSelectPos)
            refreshListChangedItem(oldPosition)
        }
        binding.rightTab.setOnClickListener {
            if (currentSelectedTab == 1) {
                return@setOnClickListener
            }
            currentSelectedTab = 1
            val oldSelectPos = currentLeftSelectedIndex
            val oldPosition = getPositionIdBySelectId(oldSelectPos)
            refreshListChangedItem(oldPosition)
        }

        initWallpaperManager()
    }

    private fun setHorizontalPaddingPolicy() {
        val type: Int = DeviceHelper.detectType(this)
        // The extra padding policy applies only when detectType returns 2 or the device is
        // foldable. It uses three paddings, the base size times 3, 5 and 9, with two width
        // thresholds.
        if (type == 2 || DeviceHelper.isFoldable()) {
            val builder = ExtraPaddingPolicy.Builder()
                .setPaddingHorizontalCommonDp(ContainerToken.PADDING_HORIZONTAL_COMMON)
                .setThresholds(420, 640)
            setExtraPaddingPolicy(
                builder.setPaddingsDp(
                    ContainerToken.PADDING_BASE_DP * 3,
                    ContainerToken.PADDING_BASE_DP * 5,
                    ContainerToken.PADDING_BASE_DP * 9
                )
                    .create()
            )
        }
    }

    internal fun addTintForPreviewIcon() {
        val bottomIconDeep = ViewUtils.getBottomIconDeep(applicationContext)

        val iconTintList = ViewUtils.getIconTintList(this, bottomIconDeep)
        // When no tint list is returned, the preview images keep their existing tint.
        if (iconTintList != null) {
            binding.leftImage.imageTintList = iconTintList
            binding.rightImage.imageTintList = iconTintList
        }

    }

    private fun initAdapter() {
        shortcutListRecyclerAdapter = ShortcutListRecyclerAdapter(showShortcutItems, object : OnItemClickListener {
            override fun onItemClick(position: Int) {
                performItemClick(position, currentSelectedTab == 0)
            }
        })
        binding.recyclerView.adapter = shortcutListRecyclerAdapter
    }

    /**
     * Nothing changes locally here; the saved choice only reaches the screen if a slot flow emits.
     * When the pick is the other slot's current non-empty shortcut, the two are swapped. Example:
     * left=2 (A), right=3 (B), and tapping 3 on the left tab saves A to the right slot and B to
     * the left slot. Picking the empty entry (0) never swaps, so both slots can be empty.
     */
    private fun performItemClick(position: Int, isLeftPosition: Boolean) {
        val newSelectedIndex = position
        val currentSelectedIndex = if (isLeftPosition) {
            currentLeftSelectedIndex
        } else {
            currentRightSelectedIndex
        }

        val otherSelectedIndex = if (isLeftPosition) {
            currentRightSelectedIndex
        } else {
            currentLeftSelectedIndex
        }

        // Tapping the already selected cell saves nothing.
        if (newSelectedIndex == currentSelectedIndex) {
            return
        }
        LogUtils.logD(
            TAG,
            "performItemClick, newSelectedIndex=$newSelectedIndex, currentSelectedIndex=$currentSelectedIndex, otherSelectedIndex=$otherSelectedIndex"
        )

        if (newSelectedIndex == otherSelectedIndex && newSelectedIndex != 0) {
            DataUtils.saveShortcutDataToSettings(
                this,
                !isLeftPosition,
                filteredShortcuts[currentSelectedIndex],
                "itemClick"
            )
        }
        DataUtils.saveShortcutDataToSettings(
            this,
            isLeftPosition,
            filteredShortcuts[newSelectedIndex],
            "itemClick"
        )
    }

    /**
     * The wrapper gets its callback before it is registered, so the first change is delivered. The
     * registration and the first WallpaperUpdateTask run only once initSync hands over the
     * manager, and any earlier wallpaper job is cancelled first.
     */
    private fun initWallpaperManager() {
        miuiWallpaperCallbackWrapper = MiuiWallpaperCallbackWrapper()
        miuiWallpaperCallbackWrapper?.setCallback(wallpaperCallback)
        lifecycleScope.launch(Dispatchers.IO) {
            MiuiWallpaperManager.initSync(applicationContext) {
                wallpaperManager = it
                wallpaperManager?.registerWallpaperChangeListener(
                    miuiWallpaperCallbackWrapper,
                    WallpaperManager.FLAG_LOCK
                )

                createAndUpdateWallpaperJob?.cancel()
                createAndUpdateWallpaperJob = lifecycleScope.launch(Dispatchers.IO) {
                    WallpaperUpdateTask(this@LockScreenShortcutsSettingsActivity).update()
                }
            }
        }
    }

    /**
     * The new position is computed when called, but both cell updates are posted so they run after
     * pending layout work such as notifyDataSetChanged. Deselecting comes first, so if both
     * positions are equal the cell ends up selected. The size checks skip positions past the end
     * of a shorter list.
     */
    private fun refreshListChangedItem(position: Int) {
        val newSelectedIndex = if (currentSelectedTab == 0) {
            getPositionIdBySelectId(currentLeftSelectedIndex)
        } else {
            getPositionIdBySelectId(currentRightSelectedIndex)
        }
        binding.recyclerView.post {
            val adapter = shortcutListRecyclerAdapter
            if (position < showShortcutItems.size) {
                showShortcutItems[position].isSelected = false
                adapter.notifyItemChanged(position)
            }

            if (newSelectedIndex < showShortcutItems.size) {
                showShortcutItems[newSelectedIndex].isSelected = true
                adapter.notifyItemChanged(newSelectedIndex)
            }
        }
    }

    internal fun updateLeftIcon(drawable: Drawable?, animate: Boolean) {
        updateIcon(binding.leftImage, drawable, animate)
    }

    internal fun updateRightIcon(drawable: Drawable?, animate: Boolean) {
        updateIcon(binding.rightImage, drawable, animate)
    }

    /**
     * A null drawable only fades the preview out to alpha 0 and scale 0.9, and the old image stays
     * set.
     */
    private fun updateIcon(icon: ImageView, drawable: Drawable?, needAnimate: Boolean) {
        if (drawable != null) {
            addAnimationForPreviewIcon(icon, drawable, needAnimate)
        } else {
            Folme.useAt(icon).state().to(
                dismissIconAnim,
                AnimConfig().setEase(FolmeEase.spring(0.95f, 0.25f))
            )
        }
    }

    /**
     * When needAnimate is false, the icon is dismissed first and the new drawable is shown once
     * that transition completes. Both callers in this file pass true, which goes straight to the
     * show animation.
     */
    private fun addAnimationForPreviewIcon(icon: ImageView, drawable: Drawable, needAnimate: Boolean) {
        if (needAnimate) {
            displayShowIconAnimation(icon, drawable)
        } else {
            Folme.useAt(icon).state().to(
                dismissIconAnim,
                AnimConfig().setEase(FolmeEase.spring(0.95f, 0.25f))
                    .addListeners(object : TransitionListener() {
                        override fun onComplete(toTag: Any) {
                            super.onComplete(toTag)
                            displayShowIconAnimation(icon, drawable)
                        }
                    })
            )
        }
    }

    /**
     * These are initialized at construction, before onCreate, so their place below the methods
     * that use them is harmless.
     */
    private val dismissIconAnim =
        AnimState("dismiss").add(ViewProperty.ALPHA, 0.0)
            .add(ViewProperty.SCALE_X, 0.9).add(ViewProperty.SCALE_Y, 0.9)
    private val showIconAnimation =
        AnimState("show").add(ViewProperty.ALPHA, 1.0)
            .add(ViewProperty.SCALE_X, 1.0).add(ViewProperty.SCALE_Y, 1.0)

    /**
     * The drawable is swapped immediately, while the show transition starts after a delay of 50.
     */
    private fun displayShowIconAnimation(icon: ImageView, drawable: Drawable) {
        Folme.useAt(icon).state().to(
            showIconAnimation,
            AnimConfig().setEase(FolmeEase.spring(0.95f, 0.35f)).setDelay(50)
        )
        icon.setImageDrawable(drawable)
    }

    /**
     * Maps an entity's index field to its list position, or to 0 when nothing matches. Example:
     * with [empty, A(1), B(2)], an argument of 2 returns 2 and 5 returns 0.
     */
    private fun getPositionIdBySelectId(selectedId: Int): Int {
        val size = filteredShortcuts.size
        for (i in 0 until size) {
            if (selectedId == filteredShortcuts[i].index) {
                return i
            }
        }
        return 0
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val isNewModeDark =
            newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        // A night mode change sets the app-wide default mode and recreates the activity, so the
        // width handling below is skipped because recreation rebuilds the layout.
        if (isDark != isNewModeDark) {
            isDark = isNewModeDark
            if (isNewModeDark) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            }
            recreate()
            return
        }

        val newIsLargeScreen = ViewUtils.isLargeScreen
        // Padding changes only when the large-screen state flips: the common theme margin on
        // normal screens, or the extra padding on large ones.
        if (isLargeScreen != newIsLargeScreen) {
            isLargeScreen = newIsLargeScreen
            val horizontalPadding = if (!newIsLargeScreen) {
                resources.getDimensionPixelSize(R.dimen.miuix_theme_margin_horizontal_common)
            } else {
                getExtraHorizontalPadding()
            }
            binding.root.setPaddingRelative(
                horizontalPadding,
                0,
                horizontalPadding,
                0
            )
        }
    }

    override fun onExtraPaddingChanged(extraHorizontalPadding: Int) {
        super.onExtraPaddingChanged(extraHorizontalPadding)
        // Extra padding is applied only on large screens; elsewhere the padding set in
        // onConfigurationChanged stays.
        if (isLargeScreen) {
            binding.root.setPaddingRelative(
                extraHorizontalPadding,
                0,
                extraHorizontalPadding,
                0
            )
        }

        LogUtils.logD(
            TAG,
            "onExtraPaddingChanged: extraHorizontalPadding = $extraHorizontalPadding, isLargeScreen = $isLargeScreen"
        )
    }

    /**
     * Each change publishes a new list, which makes finalShortcutsFlow merge again. An update
     * first removes every entry of that package, so [a1,a2,b] with an update of a to [a3] gives
     * [b,a3]. An add keeps any entries that package already had.
     */
    private fun handlePackageAddedOrUpdated(packageName: String, shortcuts: List<ShortcutEntity>, isUpdate: Boolean) {
        val newList = installedShortcutsFlow.value.toMutableList()
        if (isUpdate) {
            newList.removeAll { it.packageName == packageName }
        }
        newList.addAll(shortcuts)
        installedShortcutsFlow.value = newList
    }

    private fun handlePackageRemoved(packageName: String) {
        val list = installedShortcutsFlow.value
        if (list.isEmpty()) {
            return
        }
        val oldSize = list.size
        val newList = list.filter { it.packageName != packageName }
        // A new list is published only when at least one entry of that package was dropped.
        if (newList.size != oldSize) {
            installedShortcutsFlow.value = newList
        }
    }

    private val packageChangedCallback = object : MiuiShortcutManager.PackageChangedCallback {
        override fun onPackageAdded(packageName: String, shortcutItem: List<ShortcutEntity>) {
            // Empty or null shortcut lists from an add or update leave the installed list as it
            // is.
            if (shortcutItem.isNullOrEmpty()) {
                return
            }
            handlePackageAddedOrUpdated(packageName, shortcutItem, false)
        }

        override fun onPackageUpdate(packageName: String, shortcuts: List<ShortcutEntity>) {
            if (shortcuts.isNullOrEmpty()) {
                return
            }
            handlePackageAddedOrUpdated(packageName, shortcuts, true)
        }

        override fun onPackageRemoved(packageName: String) {
            handlePackageRemoved(packageName)
        }

        // Clearing a package's data only defers to the callback's default behavior here.
        override fun onPackageDataCleared(packageName: String) {
            super.onPackageDataCleared(packageName)
        }
    }

    private var wallpaperCallback = object : MiuiWallpaperCallbackWrapper.WallpaperCallback {
        override fun onWallpaperChanged(wallpaperColors: WallpaperColors, type: String, which: Int) {
            LogUtils.logD(TAG, "onWallpaperChanged type: $type, which: $which")
            // Cancelling first ensures that only the handler for the latest wallpaper change keeps
            // running. It shares one job slot with the WallpaperUpdateTask started at init.
            createAndUpdateWallpaperJob?.cancel()
            createAndUpdateWallpaperJob = lifecycleScope.launch(Dispatchers.IO) {
                WallpaperChangeHandler(this@LockScreenShortcutsSettingsActivity).run()
            }
        }
    }
}
