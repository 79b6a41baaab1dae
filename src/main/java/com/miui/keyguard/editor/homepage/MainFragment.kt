/*
 * Runs the lock-screen editor's home screen, a two-way pager where vertical moves pick a floor and
 * horizontal moves pick a page within it, and routes its taps, deletions, apply and cancel
 * actions. Data is loaded on the activity view model's coroutine scope into CrossListDataModel and
 * passed to TransformerController through notifyTransformerRefresh. The pager itself is filled
 * later by fillViewPagerData or reFillViewPagerData. Selection callbacks keep mSelectedPosition up
 * to date, and onTemplateCustomized acts only on the matching cell and only when no scroll,
 * cancel, apply or editor entry is in progress. Opening a template may go through a dual-clock
 * dialog before navigateToEditFragment pushes EditFragment, while applying goes through
 * TemplateApplyController, whose callbacks return here to build transformer info for the activity.
 */
package com.miui.keyguard.editor.homepage

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.EditorActivityForSettings
import com.miui.keyguard.editor.EditorApplicationProxy
import com.miui.keyguard.editor.FashionGalleryCompat
import com.miui.keyguard.editor.NavigationController
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.BaseFragment
import com.miui.keyguard.editor.base.BaseOnBackPressedCallback
import com.miui.keyguard.editor.base.TransitionHost
import com.miui.keyguard.editor.base.TransitionLayer
import com.miui.keyguard.editor.base.TransitionPerformerImpl
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.ExtraInfo
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.TemplateHistoryConfig
import com.miui.keyguard.editor.data.template.TemplateApi
import com.miui.keyguard.editor.edit.EditFragment
import com.miui.keyguard.editor.edit.base.BaseTemplateView
import com.miui.keyguard.editor.edit.base.WallpaperEditor
import com.miui.keyguard.editor.edit.wallpaper.FashionGalleryHelper
import com.miui.keyguard.editor.homepage.bean.FloorItemBean
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean
import com.miui.keyguard.editor.homepage.model.CrossListDataModel
import com.miui.keyguard.editor.homepage.util.ApplyCallback
import com.miui.keyguard.editor.homepage.util.OnVerticalScrollAnimationCallback
import com.miui.keyguard.editor.homepage.util.ResourcesProvider
import com.miui.keyguard.editor.homepage.util.TemplateApplyController
import com.miui.keyguard.editor.homepage.util.TitleDescController
import com.miui.keyguard.editor.homepage.util.TransformerController
import com.miui.keyguard.editor.homepage.view.CrossViewPager
import com.miui.keyguard.editor.homepage.view.CrossViewPagerCallback
import com.miui.keyguard.editor.homepage.view.adapter.BaseItemViewHolder
import com.miui.keyguard.editor.homepage.view.adapter.BaseViewHolder
import com.miui.keyguard.editor.homepage.view.adapter.FloorViewHolder
import com.miui.keyguard.editor.homepage.view.adapter.PreviewHolder
import com.miui.keyguard.editor.homepage.view.generator.BaseItemViewFactoryImpl
import com.miui.keyguard.editor.homepage.view.generator.MainFragmentDynamicViewFactoryImpl
import com.miui.keyguard.editor.homepage.view.viewpager.DampViewPager2
import com.miui.keyguard.editor.settings.SettingsTemplatesProviderManager
import com.miui.keyguard.editor.track.TrackHelper
import com.miui.keyguard.editor.utils.DeviceScreenshotHelper
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.DualClockManager
import com.miui.keyguard.editor.utils.IxviZoUtils
import com.miui.keyguard.editor.utils.TemplateSource
import com.miui.keyguard.editor.utils.ToastUtil
import com.miui.keyguard.editor.utils.task.Task
import com.miui.keyguard.editor.view.LockScreenTransformerController
import com.miui.keyguard.editor.view.TransformerInfo
import com.miui.keyguard.editor.view.TransformerPositionInfo
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import java.lang.ref.WeakReference
import java.util.function.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 交叉塔主界面Fragment
 */
class MainFragment : BaseFragment(), CrossViewPagerCallback, EditorActivity.NavigationActionListener, OnVerticalScrollAnimationCallback {
    /**
     * Set from each loaded list: true when the first floor holds an item with itemType 1. While
     * true, onApply refuses to start until the first device screenshot has finished. It starts
     * true, so apply stays blocked until loaded data says otherwise.
     */
    private var hasCurrentTemplate: Boolean = true
    /**
     * Assigned only on pad or fold devices, and only when the built root view is a FrameLayout.
     * Otherwise it stays null and is passed as null to DeviceScreenshotHelper.screenshot.
     */
    private var containerForScreenshot: FrameLayout? = null
    /**
     * Assigned in onViewCreated. Any access before then throws, which is why
     * onScreenConfigurationChanged and refreshWithDefaultData check isInitialized first.
     */
    private lateinit var mCrossViewPager: CrossViewPager

    /**
     * Created in onViewCreated and recreated by ensureDataModel whenever it is null. It holds the
     * floor list, the clock extras that go to the editor, and the current template config.
     */
    internal var mDataModel: CrossListDataModel? = null

    /**
     * Created only on international builds, at most once. beforeApply asks it whether to start
     * applying directly.
     */
    private var fashionGalleryCompat: FashionGalleryCompat? = null

    /**
     * x is the page and y is the floor of the last selected cell, both written by onPageSelected.
     * Tap handling, long-click interception and refreshes read it.
     */
    private val mSelectedPosition = Point()

    /**
     * Timestamp from IxviZoUtils.currentTime, recorded in onCancel. startPickerTime below is
     * recorded when the theme picker is launched.
     */
    var startCancelTime: Long = 0L
    var startPickerTime: Long = 0L

    /**
     * Set to true by navigateToEditFragment. While it is true, onTemplateCustomized ignores every
     * tap, so the editor cannot be pushed a second time from here.
     */
    var inEnterEditFragment: Boolean = false

    /**
     * Written from coroutine callbacks and read in notifyTransformerRefresh. Each load resets it
     * to false, and the first refresh sets it to true, so onDataLoadCompleted fires at most once
     * per load.
     */
    @Volatile
    private var isDataListRefreshed = false

    /**
     * True whenever the pager's scroll state is not idle (dragging or settling). While set, taps
     * are ignored and onApply returns without applying. A configuration change clears it.
     */
    private var mScrolled = false

    /**
     * Set by onCancel and cleared only by resetStateWhenPinned. While set, onTemplateCustomized
     * ignores taps.
     */
    private var mIsCancel = false

    /**
     * Set when applyTemplate returns 0. Cleared by the apply-canceled callback, by
     * resetStateWhenPinned, or when a tapped item is auto-download.
     */
    private var mIsApply = false

    /**
     * Armed after the initial load in loadAllData. onCurrentTemplateScreenshot takes a capture
     * while it is set and clears it once the first screenshot is reported finished.
     */
    var shouldCaptureCurrentTemplate = false

    /**
     * The holder that was last given setBaseViewHolderAccess(true). The next selection turns that
     * access off before granting it to the new holder.
     */
    private var lastSelectedHolder: BaseItemViewHolder? = null

    /**
     * Held weakly so this fragment does not keep the template view alive. It is replaced whenever
     * a lock template is created or captured, and cleared on destroy and on a default-data
     * refresh.
     */
    internal var myTemplateView: WeakReference<BaseTemplateView>? = null
    /**
     * One-shot action waiting for the next onMyLockTemplateCreated. It is run and dropped there,
     * and also dropped by refreshWithDefaultData before a new one may be queued.
     */
    private var myTemplateUpdateCallback: (() -> Unit)? = null

    /**
     * Becomes true after the first fillViewPagerData. A configuration change uses it to choose
     * between a full refresh and a model-only refresh.
     */
    private var isFillData = false

    /**
     * Set when a configuration change arrives before the pager was filled. fillViewPagerData then
     * runs the deferred refresh on the stored floor.
     */
    private var needReloadData = false

    /**
     * Posted by interceptItemLongClick(true) with a 1500 ms delay to lift the interception again.
     * It is removed in onDestroyView.
     */
    private val mCancelLongClickInterceptRunnable: Runnable = Runnable { interceptItemLongClick(false) }

    private var mTransformerController: TransformerController? = null

    /**
     * Allocated with one slot per floor of the unfiltered loaded list. onPageSelected sets a slot
     * to 1 when a floor above 0 is shown by a vertical move, and the array is sent to quit
     * tracking.
     */
    var trackShowTag: IntArray? = null

    private var mTemplateApplyController: TemplateApplyController? = null

    /**
     * Cleared after the first onPageSelected, so only later selections make the new holder request
     * focus.
     */
    private var isFirstEnter = true

    /**
     * Returns the lateinit pager, so calling it before onViewCreated throws.
     */
    fun getViewPaper(): CrossViewPager {
        return mCrossViewPager
    }

    /**
     * Null when the pager has no floor holder for the stored floor index, for example before the
     * data is filled.
     */
    fun getCurrentFloorTitleDescController(): TitleDescController? {
        val holder = mCrossViewPager.getFloorViewHolder(mSelectedPosition.y) ?: return null
        return holder.titleController
    }

    override fun onAddTemplate() {
        super.onAddTemplate()
    }

    override fun onMyHomeTemplateCreated(myTemplate: BaseTemplateView?) {
        super.onMyHomeTemplateCreated(myTemplate)
    }

    override fun onPageEnterDeleteMode(
        animationDuration: Int,
        modeCancelOffset: Int,
        deleteIcon: View,
        useCustomClickRegion: Boolean
    ) {
        super.onPageEnterDeleteMode(
            animationDuration,
            modeCancelOffset,
            deleteIcon,
            useCustomClickRegion
        )
    }

    /**
     * With no container it defers to the base class. Otherwise the view is built in code by
     * MainFragmentDynamicViewFactoryImpl, and on pad or fold devices the root is kept for
     * screenshots when it is a FrameLayout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.i(TAG, "onCreateView container=" + container)
        return if (container == null) {
            super.onCreateView(inflater, container, savedInstanceState)
        } else {
            val context = container.context
            MainFragmentDynamicViewFactoryImpl(context).create().also { view ->
                if (DeviceUtil.isPad() || DeviceUtil.isFold()) {
                    containerForScreenshot = if (view is FrameLayout) view else null
                }
            }
        }
    }

    /**
     * Order matters here. The pager must exist before initControllers hands it to both
     * controllers, and the data model must exist before TransformerController receives it and
     * before loadAllData uses it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mCrossViewPager = view.findViewById(R.id.kg_viewpager_cross)
        mCrossViewPager.setViewPagerCallback(this)
        mCrossViewPager.setVerticalScrollAnimationCallback(this)
        mDataModel = CrossListDataModel(
            requireContext(),
            EditorApplicationProxy.crossListPreloader
        )
        // The fragment arguments, possibly null, become clockExtras and are later sent to
        // EditFragment as argClockExtras.
        mDataModel!!.clockExtras = arguments
        initControllers(view)
        preloadResources()
        loadAllData()
        initFashionGalleryCompat()
        // Companion flag with a private setter, so only this class raises it. It is set each time
        // a view is created.
        isEnterCrossTower = true
    }

    /**
     * The gallery loop state is re-read on every resume, so changes made outside the editor are
     * picked up when the user returns.
     */
    override fun onResume() {
        super.onResume()
        updateMyTemplateViewForGallery()
    }

    /**
     * Clearing the first-screenshot flag makes the next instance wait for, and capture, a new
     * screenshot. The view factory cache is also emptied.
     */
    override fun onDestroy() {
        super.onDestroy()
        myTemplateView = null
        DeviceScreenshotHelper.setFirstScreenshotFinished(false)
        BaseItemViewFactoryImpl.clearCache()
    }

    private fun initFashionGalleryCompat() {
        // Guarded against repeat creation, so a second onViewCreated keeps the existing instance.
        if (DeviceUtil.isInternationalBuild() && fashionGalleryCompat == null) {
            fashionGalleryCompat = FashionGalleryCompat(this)
        }
    }

    /**
     * Reads the gallery status on IO, then decides whether the wallpaper loop is on. International
     * builds use the stored loopType directly. For the current template, the stored loopType is
     * first written into the view's wallpaper extraInfo, and any other view uses its own loopType.
     * Only the change from not-opened to opened resets the wallpaper effects.
     */
    private fun updateMyTemplateViewForGallery() {
        val ctx = requireContext()
        EditorActivityViewModel.getCoroutineScope(ctx).launch {
            // 读取壁纸轮播配置
            val galleryStatusBean = withContext(Dispatchers.IO) {
                PreferenceHelper.loadGalleryStatusBean(this@MainFragment)
            }
            // May be null when nothing has been created yet or the weak reference was cleared. In
            // that case no view state changes, though the loop state is still computed.
            var view = myTemplateView?.get()
            val newIsGalleryOpened: Boolean = if (DeviceUtil.isInternationalBuild()) {
                FashionGalleryHelper.isLoopTemplate(galleryStatusBean.loopType)
            } else if (view != null && TemplateSource.isFromCurrentTemplate(view.templateSource)) {
                view.templateConfig?.lockscreenInfo?.wallpaperInfo?.let {
                    // extraInfo is created on demand so the loop type can always be stored on the
                    // current template's wallpaper.
                    if (it.extraInfo == null) {
                        it.extraInfo = ExtraInfo()
                    }
                    it.extraInfo!!.loopType = galleryStatusBean.loopType // 更新系统壁纸轮播类型
                }
                FashionGalleryHelper.isLoop(
                    requireContext(),
                    true,
                    galleryStatusBean
                        .loopType
                )
            } else {
                // For a view that is not the current template, or with no view at all, the loop
                // type is null-safe and may reach isLoop as null.
                val loopType =
                    view?.templateConfig?.lockscreenInfo?.wallpaperInfo?.extraInfo?.loopType
                FashionGalleryHelper.isLoop(requireContext(), true, loopType)
            }

            Log.d(TAG, "updateMyTemplateViewForGallery: isGalleryLoop=$newIsGalleryOpened")
            if (newIsGalleryOpened) {
                // Acting only when isGalleryOpened is still false keeps repeated resumes from
                // resetting the same view's effects again.
                if (view != null && !view.isGalleryOpened) {
                    val magicType =
                        view.templateConfig?.lockscreenInfo?.wallpaperInfo?.magicType ?: 0
                    val wallpaperInfo =
                        view.templateConfig?.lockscreenInfo?.wallpaperInfo
                    // With magicType 0 nothing is reset. A depth magic type takes a single
                    // onEdited call, and any other type resets the filter and also turns blur off
                    // only when it was enabled.
                    if (magicType != 0) {
                        Log.d(TAG, "updateMyTemplateViewForGallery: reset wallpaper filter")
                        if (MagicType.isDepth(magicType)) {
                            view.onEdited(
                                40,
                                null
                            ) //重置自定义壁纸魔法笔
                        } else {
                            view.onEdited(10, 0) //重置滤镜
                            if (wallpaperInfo != null && wallpaperInfo.enableBlur) {
                                view.onEdited(
                                    90,
                                    false
                                )
                            }
                        }
                        // The wallpaper look has just changed, so the cached first screenshot is
                        // marked invalid and must not be reused.
                        DeviceScreenshotHelper.setFirstScreenshotCacheInvalid(true)
                    }
                    view.isGalleryOpened = true
                }
            } else {
                // When the loop is off, only the flag is cleared and the wallpaper effects stay as
                // they are.
                if (view != null && view.isGalleryOpened) {
                    view.isGalleryOpened = false
                }
            }
        }
    }

    /**
     * Wires the apply controller's callbacks back into this fragment, then creates the transformer
     * controller. setFloorTrackShowTag receives the array held at this moment, and the new array
     * that loadAllData assigns later is not passed to it.
     */
    private fun initControllers(view: View) {
        val activity = requireActivity()
        mTemplateApplyController = TemplateApplyController(activity, mCrossViewPager).apply {
            setFloorTrackShowTag(trackShowTag)
            setApplyCallback(object : ApplyCallback {
                override fun onApplyComplete(success: Boolean, wallpaper: Bitmap?) {
                    Log.d(TAG, "onApplyComplete: main fragment")
                    onApplyCompleted(success, wallpaper)
                }

                // Undoes what onApply set up: the apply flag is cleared, the activity's apply
                // loading is dismissed when it supports transformers, and event interception is
                // released.
                override fun onApplyCanceled() {
                    Log.w(TAG, "onApplyCanceled: main fragment")
                    mIsApply = false
                    val activity = requireActivity()
                    if (activity is LockScreenTransformerController) {
                        activity.onDisMissApplyLoading()
                    }
                    setInterceptAllEventsOnApply(false)
                }
            })
            // The callback carries an (item, isSettingsSource) pair, and a null pair is ignored.
            setApplyMyTemplateCallback { data ->
                data?.let { onApplyMyTemplateCompleted(it.first, it.second) }
            }
            initScreenshotContainers(view)
        }
        // Takes mDataModel by value, so it must come after the model is created in onViewCreated.
        mTransformerController = TransformerController(
            activity,
            mDataModel,
            mCrossViewPager
        )
    }

    private fun preloadResources() {
        // Skipped when the fragment has no context. Otherwise preloading runs as a fire-and-forget
        // IO job, and its Deferred result is never awaited.
        val context = context ?: return
        EditorActivityViewModel.getCoroutineScope(context).async(Dispatchers.IO) {
            preloadResources(context)
        }
    }

    /**
     * Hands the model's list to the pager, or an empty list when the model has none.
     * Settings-entry activities then jump without animation to the intent's cross_position, which
     * defaults to 1. For example, with 5 floors and cross_position 3 the pager opens on floor 3.
     * It also runs any refresh deferred by an earlier configuration change.
     */
    fun fillViewPagerData() {
        val dataList = mDataModel?.getDataList()
        Log.i(TAG, "fillViewPagerData: dataSize = " + dataList?.size)
        if (dataList != null) {
            mCrossViewPager.setData(dataList)
        } else {
            mCrossViewPager.setData(emptyList<FloorItemBean>())
        }
        // A missing activity or extra both give 1.
        val index = activity?.intent?.getIntExtra("cross_position", 1) ?: 1
        if (activity is EditorActivityForSettings && index >= 0 && index <= (dataList?.size
                ?: 0)
        ) {
            mCrossViewPager.getViewPager2().setCurrentItem(index, false)
        }
        // Runs the refresh that onScreenConfigurationChanged put off because the pager was not
        // filled yet.
        if (needReloadData) {
            refreshWithDefaultData(mSelectedPosition.y)
        }
        isFillData = true
    }

    /**
     * Used after a reload. It replaces the adapter instead of setting data, widens the offscreen
     * limit to the adapter's count, and restores the stored floor without animation when it is
     * within 0..size.
     */
    fun reFillViewPagerData() {
        val dataList = mDataModel?.getDataList()
        Log.i(TAG, "fillViewPagerData: dataSize = " + dataList?.size)
        if (dataList != null) {
            mCrossViewPager.resetAdapter(dataList)
            mCrossViewPager.offscreenPageLimit(useAdapterCount = true)
        } else {
            mCrossViewPager.setData(emptyList<FloorItemBean>())
        }
        val position = mSelectedPosition
        val maxFloorIndex = dataList?.size ?: 0
        if (position.y >= 0 && position.y <= maxFloorIndex) {
            mCrossViewPager.getViewPager2().setCurrentItem(mSelectedPosition.y, false)
        }
    }

    fun onBackPressedDispatched() {
        // Back presses are forwarded so the apply controller can react before the exit runs.
        mTemplateApplyController?.onBackPressed()
    }

    private fun ensureDataModel() {
        if (mDataModel == null) {
            mDataModel = CrossListDataModel(requireContext(), EditorApplicationProxy.crossListPreloader)
        }
    }

    /**
     * Reads stored preferences on IO, makes sure a model exists and resets the refresh guard
     * before requesting the lists. The callback sizes trackShowTag from the unfiltered list,
     * filters out special wallpapers, checks the first floor for a current template, arms the
     * screenshot and notifies the transformer. The pager is not filled here.
     */
    private fun loadAllData() {
        val context = context ?: return
        EditorActivityViewModel.getCoroutineScope(context).launch {
            // 加载数据文件
            withContext(Dispatchers.IO) {
                PreferenceHelper.loadDataFromStorage(context)
            }
            ensureDataModel()
            // Must be reset before getAllDataList so that this load's notifyTransformerRefresh is
            // not rejected.
            isDataListRefreshed = false
            Log.i(TAG, "start load all data when fragment created.")
            mDataModel?.getAllDataList { dataList ->
                Log.i(TAG, "loadAllData result: " + dataList.size)
                trackShowTag = IntArray(dataList.size)
                val filterList = mDataModel?.filterSpecialWallpapers(dataList)
                if (filterList != null) {
                    // Only the first floor is searched. For example, items with types [3, 1, 2]
                    // give index 1, so hasCurrentTemplate is true, while [3, 2] gives -1 and
                    // false.
                    var currentItemIndex = filterList[0]!!.items.indexOfFirst { it.itemType == 1 }
                    this@MainFragment.hasCurrentTemplate = currentItemIndex != -1
                    Log.i(TAG, "loadAllData hasCurrentTemplate: " + this@MainFragment.hasCurrentTemplate)
                    shouldCaptureCurrentTemplate = true
                    notifyTransformerRefresh(filterList)
                }
            }
        }
    }

    /**
     * Does nothing until a list has been loaded at least once. Unlike loadAllData it refills the
     * pager directly, and it neither resizes trackShowTag, arms the screenshot nor notifies the
     * transformer.
     */
    fun reloadAllData() {
        val list = mDataModel?.getDataList()
        if (list.isNullOrEmpty()) return
        val context = context ?: return
        EditorActivityViewModel.getCoroutineScope(context).launch {
            // 加载数据文件
            withContext(Dispatchers.IO) {
                PreferenceHelper.loadDataFromStorage(context)
            }
            ensureDataModel()
            isDataListRefreshed = false
            Log.i(TAG, "start load all data when fragment created.")
            mDataModel?.getAllDataList { dataList ->
                Log.i(TAG, "reloadAllData result: " + dataList.size)
                val filterList = mDataModel?.filterSpecialWallpapers(dataList)
                if (filterList != null) {
                    val currentItemIndex = filterList[0]!!.items.indexOfFirst { it.itemType == 1 }
                    hasCurrentTemplate = currentItemIndex != -1
                    Log.i(TAG, "reloadAllData hasCurrentTemplate: " + this@MainFragment.hasCurrentTemplate)
                    reFillViewPagerData()
                }
            }
        }
    }

    override fun onPageScrollStateChanged(orientation: Int, page: Int, floor: Int, scrollState: Int) {
        super.onPageScrollStateChanged(orientation, page, floor, scrollState)
        Log.i(
            TAG,
            ("onPageScrollStateChanged -> orientation = " + orientation + ", x = " + page
                    + ", y = " + floor + ", state = " + scrollState)
        )
        // Any state other than idle counts as scrolling, and the flag stays set until the pager
        // reports idle again.
        mScrolled = scrollState != RecyclerView.SCROLL_STATE_IDLE
    }

    override fun onPageSelected(orientation: Int, page: Int, floor: Int, scrollState: Int) {
        super.onPageSelected(orientation, page, floor, scrollState)
        Log.i(TAG, "onPageSelected -> orientation = $orientation, x = $page, y = $floor")
        // The index-assign syntax calls Point.set(page, floor), so x takes the page and y the
        // floor. For example, page 2 on floor 1 stores (2, 1).
        mSelectedPosition[page] = floor
        // Any change of selection drops an apply that was waiting on the previous cell.
        mTemplateApplyController?.setHasPendingApplyTemplateTask(false)
        // Only vertical moves (orientation 1) to floors above 0 mark exposure. Floor 0 is never
        // marked.
        if (orientation == 1 && floor > 0) {
            trackShowTag?.let { it[floor] = 1 }
        }
        (context as? NavigationController)?.apply {
            // Apply is enabled on every page except page 0 and except a selected item with
            // itemType 4. Page 0 is also reported as a negative-card exposure below.
            val enable = page != 0 && mCrossViewPager.getSelectedItem()?.itemType != 4
            setApplyButtonEnabled(enable)
        }
        if (page == 0) {
            this.context?.let { TrackHelper.negativeCardExposure(it) }
        }
        // The previous holder loses access before the new one gains it, so at most one holder
        // tracked here has access at a time.
        if (lastSelectedHolder != null) {
            lastSelectedHolder!!.setBaseViewHolderAccess(false)
        }
        val holder = mCrossViewPager.getViewHolder(page, floor)
        if (holder is BaseItemViewHolder) {
            holder.setBaseViewHolderAccess(true)

            if (!isFirstEnter) {
                holder.requestFocus()
            }

            // The selected look is applied only when the pager is idle and reports its first
            // selection.
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                if (mCrossViewPager.firstSelect) {
                    holder.setSelectedUI(true)
                }
            }
            lastSelectedHolder = holder
        }
        isFirstEnter = false
    }

    /**
     * Handles a tap on a cell and dispatches by itemType. Type 1 opens the current template, type
     * 2 a history entry, type 3 a preset, and -1 launches the theme picker. The tap is ignored
     * while scrolling, canceling, applying or entering the editor, or when the tapped cell is not
     * the stored selection.
     */
    override fun onTemplateCustomized(
        page: Int,
        floor: Int,
        item: TemplateItemBean?,
        shareId: Int
    ) {
        super.onTemplateCustomized(page, floor, item, shareId)
        // An auto-download item clears the apply flag first, so an apply in progress does not
        // block this tap.
        if (item != null && item.isAutoDownload) {
            Log.w(TAG, "onTemplateCustomized is auto download")
            mIsApply = false
        }
        if (!mScrolled && !mIsCancel && !mIsApply && !inEnterEditFragment) {
            // Taps on a cell other than the stored selection are logged and dropped, for example a
            // tap reported for (1, 2) while (1, 1) is selected.
            if (page == mSelectedPosition.x && floor == mSelectedPosition.y) {
                when (item?.itemType) {
                    1 -> {
                        // The current template opens with config "@MINE" and source -1. The
                        // third-party wallpaper flag and hideFlag come from its lockscreen info,
                        // with false and 0 when missing.
                        val isThirdPartyWallpaper =
                            item.current?.lockscreenInfo?.isThirdPartyWallpaper ?: false
                        val hideFlag = item.current?.lockscreenInfo?.hideFlag ?: 0
                        navigateToEditFragment(
                            page,
                            floor,
                            "@MINE",
                            -1,
                            isThirdPartyWallpaper,
                            hideFlag = hideFlag
                        )
                    }

                    2 -> processCustomHistoryTemplate(
                        item.history,
                        page,
                        floor
                    )

                    3 -> processCustomPresetTemplate(item, page, floor)

                    -1 -> {
                        val activity = this.activity
                        if (activity != null) {
                            // On EditorActivity the pick and set buttons are disabled before the
                            // picker opens. Other activities only launch the picker and record
                            // tracking.
                            if (activity is EditorActivity) {
                                activity.setPickWallpaperSetButtonDisbable(true)
                                activity.setButtonClickable(false)
                            }
                            startPickerTime = IxviZoUtils.currentTime
                            WallpaperEditor.launchThemePicker(activity)
                            TrackHelper.negativeCardClick(activity)
                        }
                    }

                    else -> {}
                }
                return
            }
            Log.w(
                TAG, ("onTemplateCustomized ignored: position not matched. x = " + page + ", y = " + floor
                        + ", sx = " + mSelectedPosition.x + ", sy: " + mSelectedPosition.y)
            )
            return
        }
        Log.w(
            TAG, ("onTemplateCustomized ignored: mScrolled = " + mScrolled
                    + ", mIsCancel = " + mIsCancel + ", mIsApply = " + mIsApply)
        )
    }

    /**
     * Chooses between a toast, a dialog or direct navigation from two flags. Server dual clock on
     * but unavailable on the device gives a toast, then direct navigation. Available on the device
     * but off on the server shows the dialog. Both on or both off navigates directly.
     */
    private fun processCustomHistoryTemplate(
        history: TemplateHistoryConfig?,
        page: Int,
        floor: Int
    ) {
        val hostContext = requireContext().applicationContext
        // With no history the source becomes 0 and the config an empty string, and both are still
        // passed on.
        val source = history?.id ?: 0L
        val configUri = history?.configUri ?: ""
        val serverIsThirdPartyWallpaper = history?.isThirdPartyWallpaper ?: false
        val serverIsDualClock = history?.isDualClock ?: false
        val isDualClockAvailable = DualClockManager.isDualClockAvailable(hostContext)
        val hideFlag = history?.hideFlag ?: 0
        if ((serverIsDualClock && !isDualClockAvailable)) {
            ToastUtil.showText(hostContext, R.string.kg_main_toast_recover_default_style)
        }

        val shouldShowDialog = isDualClockAvailable && !serverIsDualClock

        if (shouldShowDialog) {
            showDualClockDialog(
                hostContext,
                page,
                floor,
                configUri,
                source,
                serverIsThirdPartyWallpaper,
                hideFlag = hideFlag
            )
        } else {
            navigateToEditFragment(page, floor, configUri, source, serverIsThirdPartyWallpaper, hideFlag = hideFlag)
        }
    }

    /**
     * Presets always use source -2. When dual clock is available the dialog is shown whatever the
     * preset contains, otherwise the editor opens directly.
     */
    private fun processCustomPresetTemplate(item: TemplateItemBean?, page: Int, floor: Int) {
        val hostContext = requireContext().applicationContext
        val presetPath = item?.preset?.configUri ?: ""
        val hideFlag = item?.preset?.hideFlag ?: 0
        val isDualClockAvailable = DualClockManager.isDualClockAvailable(hostContext)
        if (isDualClockAvailable) {
            showDualClockDialog(
                hostContext,
                page,
                floor,
                presetPath,
                -2L,
                isAutoDownload = item?.isAutoDownload == true,
                hideFlag = hideFlag
            )
        } else {
            navigateToEditFragment(
                page,
                floor,
                presetPath,
                -2L,
                isAutoDownload = item?.isAutoDownload == true, hideFlag = hideFlag
            )
        }
    }

    /**
     * Both buttons share one listener. Positive invalidates the cached screenshot, closes dual
     * clock through a Task, and then, with the result, copies the last recorded magic type into
     * the held template view, opens the editor and hides the view when it is off screen. Negative
     * opens the editor with no other change.
     */
    private fun showDualClockDialog(
        context: Context,
        page: Int,
        floor: Int,
        config: String,
        source: Long,
        isWallpaper: Boolean = false,
        isAutoDownload: Boolean = false,
        hideFlag: Int
    ) {
        val callBack = DialogInterface.OnClickListener { _, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    DeviceScreenshotHelper.setFirstScreenshotCacheInvalid(true)
                    // Task.create wraps the close call, and post receives its boolean result,
                    // which is only logged. Navigation happens whatever the result.
                    Task.create {
                        DualClockManager.closeDualClock(context)
                    }.post { isDualClockClosed ->
                        Log.i(
                            TAG,
                            "showDualClockDialog@closeDualClock: isDualClockClosed = " + isDualClockClosed +
                                    ", source = " + source
                        )
                        val activityViewModel =
                            EditorActivityViewModel.getViewModel(this@MainFragment.requireContext())
                        // The magic type is copied only when the view model, a status record for
                        // argument 1, its magicType and the held view's wallpaperInfo are all
                        // non-null.
                        activityViewModel?.templateChangeRecorder?.getLastStatusRecord(
                            1
                        )?.magicType?.let { magicType ->
                            if (myTemplateView?.get()?.templateConfig?.lockscreenInfo?.wallpaperInfo != null) {
                                myTemplateView!!.get()?.templateConfig?.lockscreenInfo?.wallpaperInfo?.updateMagicType(
                                    magicType
                                )
                            }
                        }
                        // Navigation runs before the view is hidden, so the editor entry does not
                        // wait on the hide coroutine.
                        navigateToEditFragment(page, floor, config, source, isWallpaper, isAutoDownload, hideFlag)

                        // 当前模板视图不在可见位置时重置其状态
                        val templateView = myTemplateView?.get()
                        // The hide runs on lifecycleScope and is switched to the main dispatcher
                        // by hideMyTemplateView.
                        if (templateView != null && myTemplateViewHiding()) {
                            lifecycleScope.launch {
                                hideMyTemplateView(
                                    templateView
                                )
                            }
                        }
                    }
                }

                DialogInterface.BUTTON_NEGATIVE -> {
                    navigateToEditFragment(page, floor, config, source, isWallpaper, isAutoDownload, hideFlag)
                }
            }
        }
        mTemplateApplyController?.showDualClockCloseDialog(
            callBack,
            callBack,
            false
        )
    }

    /**
     * The current template view, left behind off screen, is hidden while the editor shows.
     */
    private suspend fun hideMyTemplateView(templateView: BaseTemplateView) = withContext(Dispatchers.Main) {
        templateView.visibility = View.INVISIBLE
    }

    /**
     * Returns true when there is no selection, the floor is not 0, or the page is beyond 2. For
     * example, (1, 0) gives false, while (3, 0), (0, 1) and no selection give true.
     */
    private fun myTemplateViewHiding(): Boolean {
        val selectedPosition = mCrossViewPager.getSelectedPosition()
        if (selectedPosition == null || selectedPosition.y != 0 || selectedPosition.x > 2) {
            return true
        }
        return false
    }

    /**
     * Only items of type 2 that carry a history entry are deleted through TemplateApi, and its
     * result is returned. Other types, a missing history, or any exception logged here return
     * false.
     */
    override fun onPageDeleted(x: Int, y: Int, item: TemplateItemBean?): Boolean {
        if (item?.itemType == 2) {
            try {
                val history = item.history
                if (history != null) {
                    return TemplateApi.getInstance(requireContext())
                        .deleteHistoryTemplate(history)
                }
            } catch (exception: Exception) {
                Log.e(TAG, "onPageDeleted error: $exception")
            }
        }
        return false
    }

    /**
     * Runs after the pager has removed the cell. The model drops the entry, and tracking reports
     * the history count that remains, or 0 without a model.
     */
    override fun onPageDeleteCompleted(x: Int, y: Int, item: TemplateItemBean?) {
        super.onPageDeleteCompleted(x, y, item)
        mDataModel?.deleteHistoryTemplate(item)
        context?.let {
            TrackHelper.trackDeleteHistoryTemplate(
                it,
                item,
                mDataModel?.requireHistoryTemplateCount() ?: 0
            )
        }
    }

    override fun onMyLockTemplateCreated(myLockTemplate: BaseTemplateView?, config: CommonConfig?) {
        // A null argument clears the reference rather than keeping the previous view.
        myTemplateView = myLockTemplate?.let { WeakReference<BaseTemplateView>(it) }
        // A callback queued by refreshWithDefaultData runs once against the new view and is then
        // dropped.
        if (myTemplateUpdateCallback != null) {
            myTemplateUpdateCallback!!.invoke()
            myTemplateUpdateCallback = null
        }
    }

    /**
     * Always keeps the given lock template weakly, and captures a screenshot only while
     * shouldCaptureCurrentTemplate is set. The flag is cleared only when the first screenshot has
     * already finished at call time, so captures repeat on each call until then. The saving flag
     * is raised before capturing and lowered on success, on failure, or when the fragment is
     * inactive.
     */
    override fun onCurrentTemplateScreenshot(
        myLockTemplate: BaseTemplateView,
        myHomeTemplate: BaseTemplateView?,
        currentTemplateConfig: CommonConfig
    ) {
        Log.i(
            TAG,
            "onCurrentTemplateScreenshot -> shouldCaptureCurrentTemplate = " + shouldCaptureCurrentTemplate
        )
        myTemplateView = WeakReference<BaseTemplateView>(myLockTemplate)
        if (shouldCaptureCurrentTemplate) {
            mTemplateApplyController?.isCurrentTemplateScreenshotsSaving = true
            // Checked before the new capture, so this call still captures even when it clears the
            // flag.
            if (DeviceScreenshotHelper.isFirstScreenshotFinished()) {
                shouldCaptureCurrentTemplate = false
            }

            if (checkFragmentInactive()) {
                Log.w(
                    TAG,
                    "takeCaptureForMultiScreenMode failed: fragment not attached to a context."
                )
                mTemplateApplyController?.isCurrentTemplateScreenshotsSaving = false
                return
            }

            val context = context
            if (context != null) {
                DeviceScreenshotHelper.screenshot(
                    context,
                    containerForScreenshot,
                    myLockTemplate,
                    myHomeTemplate,
                    currentTemplateConfig,
                    "wallpaper_for_screenshot",
                    {
                        Log.w(
                            TAG,
                            "takeCaptureForMultiScreenMode success: onCurrentTemplateScreenshotsSaveComplete"
                        )
                        mTemplateApplyController?.isCurrentTemplateScreenshotsSaving =
                            false
                        // Only the success path tells the apply controller that the screenshots
                        // are saved, and failure just lowers the saving flag.
                        mTemplateApplyController?.onCurrentTemplateScreenshotsSaveComplete()
                    },
                    {
                        mTemplateApplyController?.isCurrentTemplateScreenshotsSaving =
                            false
                    }
                )
            }
        }
        // Runs on every call, whether or not a capture was taken.
        mCrossViewPager.offscreenPageLimit(1)
    }

    /**
     * Sends the loaded list at most once per load, because the guard is only reset at the start of
     * loadAllData or reloadAllData. Later calls in the same load are only logged.
     */
    private fun notifyTransformerRefresh(dataList: List<FloorItemBean>) {
        if (!isDataListRefreshed) {
            isDataListRefreshed = true
            mTransformerController?.onDataLoadCompleted(dataList, false)
        } else {
            Log.w(
                TAG,
                "notifyTransformRefresh failed: isDataListRefreshed = " + isDataListRefreshed
            )
        }
    }

    /**
     * isAdded is checked before posting and again inside the runnable, since the fragment can
     * detach before the pager runs it. Activities without transformer support only get the
     * applying flag reset.
     */
    private fun onApplyCompleted(result: Boolean, oldWallpaper: Bitmap?) {
        if (isAdded) {
            val activity = requireActivity()
            Log.d(TAG, "onApplyCompleted: call editor activity")
            // Posting to the pager runs the work on its message queue, after the apply callback
            // has returned.
            mCrossViewPager.post(Runnable {
                if (!isAdded) {
                    return@Runnable
                }
                val info = generateTransformerInfoForSelected(oldWallpaper)
                val isTransable = (activity is LockScreenTransformerController)
                Log.d(TAG, "onApplyCompleted: $isTransable")
                if (activity is LockScreenTransformerController) {
                    activity.onApplyCompleted(result, info)
                } else {
                    resetApplyingFlag("onApplyCompletedNotController")
                }
            })
        }
    }

    fun resetApplyingFlag(source: String) {
        Log.i(TAG, "resetApplyingFlag: source = $source")
        mTemplateApplyController?.setApplying(false)
    }

    /**
     * -1 marks that nothing is selected. Null is returned when there is no selection or the
     * controller builds no info. Otherwise the old wallpaper, possibly null, is stored as
     * presetWallpaper on the current position info.
     */
    private fun generateTransformerInfoForSelected(oldWallpaper: Bitmap? = null): TransformerInfo? {
        var x = -1
        var y = -1
        mCrossViewPager.getSelectedPosition()?.let {
            x = it.x
            y = it.y
        }
        if (x == -1 || y == -1) {
            return null
        }
        val info = mTransformerController?.generateTransformerInfo(x, y)
        if (info != null) {
            info.currentPositionInfo?.presetWallpaper = oldWallpaper
            return info
        }
        return null
    }

    /**
     * Posted to the pager like onApplyCompleted. Only an EditorActivity receives the item together
     * with the transformer info, which may be null.
     */
    private fun onApplyMyTemplateCompleted(
        item: TemplateItemBean,
        isSettingsSource: Boolean
    ) {
        mCrossViewPager.post {
            val info = generateTransformerInfoForSelected()
            val activity = activity
            if (activity is EditorActivity) {
                activity.onApplyMyTemplate(
                    item,
                    info,
                    isSettingsSource
                )
            }
        }
    }

    /**
     * The flag is raised and pager input is turned off first, so no further taps or swipes act
     * while the transition is prepared and EditFragment is pushed. The bundle keys carry config
     * path, source, wallpaper flag, clock extras, auto-download flag and hideFlag.
     */
    private fun navigateToEditFragment(
        page: Int,
        floor: Int,
        config: String,
        source: Long,
        isWallpaper: Boolean = false,
        isAutoDownload: Boolean = false,
        hideFlag: Int
    ) {
        inEnterEditFragment = true
        setViewPageUserInputEnabled(false)
        performTransitionAnimation(page, floor)
        // enterEditor lives in the companion object and is shared across instances. It is
        // reported when the home page is quit.
        enterEditor = true
        val bundle = bundleOf(
            "argConfigPath" to config,
            "argTemplateSource" to source,
            "argThirdPartyWallpaper" to isWallpaper,
            "argClockExtras" to mDataModel?.clockExtras,
            "argAutoDownload" to isAutoDownload,
            "hideFlag" to hideFlag
        )
        val editFragment = EditFragment().apply {
            comeFromCrossTower(true)
        }
        navigateTo(editFragment, "Keyguard-Editor-EditFragment", bundle)
    }

    /**
     * Runs only for a PreviewHolder when the context is a TransitionLayer. Any other holder or
     * context opens the editor without a forward transition.
     */
    private fun performTransitionAnimation(page: Int, floor: Int) {
        val holder = mCrossViewPager.getViewHolder(page, floor)
        if (holder is PreviewHolder) {
            if (requireContext() !is TransitionLayer) {
                return
            }
            val transitionLayer = requireContext() as TransitionLayer
            transitionLayer.transitionPerformer
                .prepareForwardTransition(holder, TransitionHost(this, page, floor))
        }
    }

    /**
     * False when the context is not a TransitionLayer. Otherwise it reports the performer's
     * forward-transition state, and apply and cancel both refuse to run while it is true.
     */
    private val isForwardTransition: Boolean
        get() {
            if (requireContext() !is TransitionLayer) {
                return false
            }
            val transitionLayer = requireContext() as TransitionLayer
            val performer = transitionLayer.transitionPerformer as TransitionPerformerImpl
            return performer.isForwardTransition
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 117 starts the apply directly, and the result code and data are not looked
        // at.
        if (requestCode == 117) {
            val activity = activity
            onApply(owner = activity as LifecycleOwner)
        }
    }

    /**
     * Skipped during a forward transition. The selected item's config is stored in the activity
     * view model before applying. On international builds apply starts here only when there is no
     * compat helper or shouldContinue returns false.
     */
    override fun beforeApply() {
        if (isForwardTransition) {
            Log.d(TAG, "beforeApply failed: isForwardTransition = true.")
            return
        }
        val config = mTemplateApplyController?.setSelectedItemConfig()
        context?.let {
            EditorActivityViewModel.getViewModel(it)?.applyTemplateConfig = config
        }
        if (DeviceUtil.isInternationalBuild()) {
            val fashionGalleryCompat = fashionGalleryCompat
            if (fashionGalleryCompat == null || !fashionGalleryCompat.shouldContinue()) {
                val activity = activity
                onApply(owner = activity as LifecycleOwner)
            }
        } else {
            val activity = activity
            onApply(owner = activity as LifecycleOwner)
        }
    }

    /**
     * Returns true on every path, including all refusals. It refuses while scrolling, while a
     * current template's first screenshot is pending, or while the settings provider is applying.
     * Only a result code of 0 from applyTemplate blocks all events and marks apply in progress.
     */
    override fun onApply(completionListener: Consumer<*>?, owner: LifecycleOwner?): Boolean {
        if (mScrolled) {
            Log.w(TAG, "onApply failed: mScrolled == " + mScrolled + ".")
            return true
        }
        if (hasCurrentTemplate && !DeviceScreenshotHelper.isFirstScreenshotFinished()) {
            Log.w(TAG, "onApply failed: isFirstScreenshotFinished == false.")
            return true
        }
        if (SettingsTemplatesProviderManager.isApplying) {
            Log.w(TAG, "onApply failed: theme is applying template.")
            return true
        }
        val code = mTemplateApplyController?.applyTemplate()
        if (code == 0) {
            Log.i(TAG, "onApply: all events should be intercepted because apply will be started.")
            setInterceptAllEventsOnApply(true)
            mIsApply = true
        }
        return true
    }

    /**
     * Returns false only during a forward transition. Otherwise it records the cancel time, marks
     * cancel, runs the shared exit path and reports the quit together with the shared enterEditor
     * flag.
     */
    override fun onCancel(completionListener: Consumer<*>?): Boolean {
        val isForwardTransition: Boolean = isForwardTransition
        if (isForwardTransition) {
            Log.w(
                TAG,
                "onCancel failed: isForwardTransition = " + isForwardTransition + "."
            )
            return false
        }
        startCancelTime = IxviZoUtils.currentTime
        mIsCancel = true
        val activity = requireActivity()
        completeExitIfCancelOrBackPressed(activity)
        TrackHelper.trackQuitHomePage(
            activity, "其他", null, null, trackShowTag, enterEditor
        )
        return true
    }

    /**
     * Clears both blocking flags so taps are handled again.
     */
    fun resetStateWhenPinned() {
        mIsApply = false
        mIsCancel = false
    }

    /**
     * Shared by cancel and back press. The exit is posted to the pager and only happens for an
     * EditorActivity, and transformer info is null when nothing is selected.
     */
    private fun completeExitIfCancelOrBackPressed(activity: FragmentActivity) {
        if (activity is EditorActivity) {
            mCrossViewPager.post {
                var x = -1
                var y = -1
                mCrossViewPager.getSelectedPosition()?.let {
                    x = it.x
                    y = it.y
                }
                val info = if (x == -1 || y == -1) {
                    null
                } else {
                    mTransformerController?.generateTransformerInfo(x, y)
                }
                (activity as EditorActivity).onCancel(info)
            }
        }
    }

    /**
     * Turns input on or off for the outer vertical pager and for the current floor's inner pager
     * when it is a DampViewPager2. Other floors are left unchanged.
     */
    fun setViewPageUserInputEnabled(enabled: Boolean) {
        mCrossViewPager.getViewPager2().isUserInputEnabled = enabled
        val floorIndex: Int = mCrossViewPager.getViewPager2().currentItem
        val holder = mCrossViewPager.getFloorViewHolder(floorIndex)
        if (holder is FloorViewHolder<*>) {
            val targetContentView = holder.targetContentView
            if (targetContentView is DampViewPager2) {
                targetContentView.isUserInputEnabled = enabled
            }
        }
    }

    /**
     * Alpha 0 maps to z 0, and any other alpha, including 0.5, maps to z 2.
     */
    override fun onPageZIndexChanged(alpha: Float) {
        if (alpha == 0f) {
            updateButtonLayoutZInActivity(0f)
        } else {
            updateButtonLayoutZInActivity(2f)
        }
    }

    /**
     * Ignored when the fragment is not added or is detached. Any exception from the activity call
     * is logged and swallowed.
     */
    private fun updateButtonLayoutZInActivity(z: Float) {
        try {
            if (!isAdded || isDetached) {
                Log.e(
                    TAG,
                    "updateButtonLayoutZInActivity ignored: fragment is not attached or detached."
                )
                return
            }
            val activity = requireActivity()
            if (activity is EditorActivity) {
                activity.updateButtonLayoutZ(z)
            }
        } catch (e: Exception) {
            Log.e(TAG, "updateButtonLayoutZInActivity", e)
        }
    }

    /**
     * Blur is on only while dragging, and both settling and idle turn it off.
     */
    override fun onVerticalScrollStateChanged(scrollState: Int) {
        if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
            setTitleBarBlurMode(true)
        } else {
            setTitleBarBlurMode(false)
        }
    }

    private fun setTitleBarBlurMode(isBlur: Boolean) {
        try {
            if (checkFragmentInactive()) {
                Log.e(TAG, "setTitleBarBlurMode ignored: fragment is not attached or detached.")
                return
            }
            val activity = requireActivity()
            if (activity is EditorActivity) {
                activity.setTitleBarBlurEnabled(isBlur)
            }
        } catch (e: Exception) {
            Log.e(TAG, "setTitleBarBlurMode", e)
        }
    }

    /**
     * Forwards the change to both controllers, the pager and the model, then clears the scroll
     * flag and the view cache. After the first fill the refresh happens now on the stored floor;
     * before it, only the model is refreshed and the pager refresh waits for fillViewPagerData.
     */
    override fun onScreenConfigurationChanged(
        orientationChanged: Boolean,
        sizeChanged: Boolean
    ) {
        super.onScreenConfigurationChanged(orientationChanged, sizeChanged)
        Log.d(TAG, "onScreenOrientationOrSizeChanged")
        mTemplateApplyController?.processScreenConfigurationChanged()
        if (this::mCrossViewPager.isInitialized) {
            mCrossViewPager.processScreenConfigurationChanged()
        }
        mDataModel?.processScreenConfigurationChanged()
        mScrolled = false
        val x = mSelectedPosition.x
        val y = mSelectedPosition.y
        Log.i(
            TAG,
            "onScreenConfigurationChanged -> lastSelectedPosition: x = $x, y = $y"
        )
        BaseItemViewFactoryImpl.clearCache()
        if (isFillData) {
            refreshWithDefaultData(y)
            needReloadData = false
        } else {
            refreshWithDefaultDataWhenUnFilled()
            needReloadData = true
        }
    }

    /**
     * Does nothing when the model has no list or the list is empty. Otherwise it first refreshes
     * the list synchronously, drops the template view and its pending callback, and rebuilds the
     * pager on scrollToY. It then refreshes again through a Task, resets the transformer position,
     * and updates the gallery state either now or when the next lock template view arrives.
     */
    private fun refreshWithDefaultData(scrollToY: Int) {
        val list = mDataModel?.getDataList()
        list?.let {
            if (it.isNotEmpty()) {
                mDataModel?.refreshDefaultDataListSync(
                    it,
                    activity is EditorActivity && (activity as EditorActivity).callingFromSystemUI()
                )
                // The old template view belongs to the adapter being replaced, so it is dropped
                // here and the next onMyLockTemplateCreated sets the new one.
                myTemplateView = null
                myTemplateUpdateCallback = null
                if (this::mCrossViewPager.isInitialized) {
                    mCrossViewPager.resetAdapter(it)
                    mCrossViewPager.resetScrollEventTarget()
                    mCrossViewPager.selectTargetFloor(scrollToY)
                }
                val finalList = list
                Task.create {
                    mDataModel?.refreshDefaultDataListAsync(
                        finalList,
                        activity is EditorActivity && (activity as EditorActivity).callingFromSystemUI()
                    )
                    finalList
                }.post { _ ->
                    resetLockTransLayerPositionInfo()
                    // If no new view has arrived by the time the Task posts, the update is queued
                    // for onMyLockTemplateCreated instead.
                    val updateCallback: () -> Unit = { updateMyTemplateViewForGallery() }
                    if (myTemplateView?.get() != null) {
                        updateCallback.invoke()
                    } else {
                        myTemplateUpdateCallback = updateCallback
                    }
                }
            }
        }
    }

    /**
     * Used before the pager is filled. It refreshes the model the same two ways but leaves the
     * adapter, the template view and the gallery state untouched.
     */
    private fun refreshWithDefaultDataWhenUnFilled() {
        val list = mDataModel?.getDataList()
        list?.let {
            if (it.isNotEmpty()) {
                mDataModel?.refreshDefaultDataListSync(
                    it,
                    activity is EditorActivity && (activity as EditorActivity).callingFromSystemUI()
                )
                val finalList = list
                Task.create {
                    mDataModel?.refreshDefaultDataListAsync(
                        finalList,
                        activity is EditorActivity && (activity as EditorActivity).callingFromSystemUI()
                    )
                    finalList
                }.post { _ ->
                    resetLockTransLayerPositionInfo()
                }
            }
        }
    }

    /**
     * Returns early without a current config or an EditorActivity. The new entrance position keeps
     * itemType 4 when the old one had 4, and uses 1 otherwise, always with the current config and
     * the other fields null.
     */
    private fun resetLockTransLayerPositionInfo() {
        val curConfig = mDataModel?.currentTemplateConfig
        if (curConfig == null) {
            Log.i(
                TAG,
                "reset lockTransLayerCurPositionInfo fail because cur config is null"
            )
            return
        }
        val activity = activity as? EditorActivity
        if (activity == null) {
            Log.i(
                TAG,
                "reset lockTransLayerCurPositionInfo fail because activity null"
            )
            return
        }
        var newInfo: TransformerPositionInfo
        var oldInfo = activity.lockScreenTransformerLayer?.entranceCurrentPositionInfo
        if (oldInfo?.itemType == 4) {
            newInfo = TransformerPositionInfo(
                4,
                null,
                null,
                null,
                null,
                curConfig
            )
        } else {
            newInfo = TransformerPositionInfo(
                1,
                null,
                null,
                null,
                null,
                curConfig
            )
        }
        activity.resetLockTransLayerCurPositionInfo(newInfo)
    }

    override fun onPageTransformed(
        page: Int,
        holder: BaseViewHolder<*, *>,
        view: View,
        position: Float,
        ratio: Float,
        pageScrollState: Int
    ) {
    }

    /**
     * The callback receives the trackShowTag array held when it is created, not any array assigned
     * later.
     */
    override fun instanceOnBackPressedCallback(activity: FragmentActivity): OnBackPressedCallback {
        return MainBackPressBack(activity, this, trackShowTag)
    }

    /**
     * Intercepting restarts a 1500 ms timer that lifts the interception again. For example, calls
     * at 0 ms and 1000 ms release it at 2500 ms. Passing false does not remove a pending timer.
     */
    fun interceptItemLongClick(isIntercept: Boolean) {
        Log.i(TAG, "interceptItemLongClick:$isIntercept")
        val holder = mCrossViewPager.getViewHolder(mSelectedPosition.x, mSelectedPosition.y)
        if (holder is BaseItemViewHolder) {
            holder.interceptLongClick(isIntercept)
        }
        if (isIntercept) {
            mCrossViewPager.removeCallbacks(mCancelLongClickInterceptRunnable)
            mCrossViewPager.postDelayed(
                mCancelLongClickInterceptRunnable,
                1500L
            )
        }
    }

    /**
     * The pending release is removed so it does not fire once the view is gone, and coroutines on
     * the fragment's lifecycleScope are cancelled.
     */
    override fun onDestroyView() {
        FashionGalleryHelper.resetFashionGalleryOpened()
        mCrossViewPager.removeCallbacks(mCancelLongClickInterceptRunnable)
        lifecycleScope.cancel()
        super.onDestroyView()
    }

    /**
     * Holds the context weakly, so the task does not keep it alive, and does nothing once it has
     * been collected.
     */
    class ResourcePreloadTask(context: Context) : Runnable {
        private val contextReference = WeakReference<Context?>(context)

        override fun run() {
            val context = contextReference.get()
            if (context == null) {
                Log.w(TAG, "ResourcePreloadTask#run ignored: context is recycled.")
                return
            }
            Log.i(TAG, "ResourcePreloadTask#run: start preload.")
            ResourcesProvider.loadResources(context)
        }
    }

    class MainBackPressBack(
        private val activity: FragmentActivity,
        private val fragment: MainFragment,
        private val trackShowTag: IntArray?
    ) : BaseOnBackPressedCallback(
        activity
    ) {
        /**
         * Mirrors onCancel without the forward-transition check. The apply controller is told
         * first, then the exit is posted and the quit is tracked.
         */
        override fun handleOnBackPressed() {
            Log.i(TAG, "MainBackPressBack： handleOnBackPressed")
            fragment.onBackPressedDispatched()
            fragment.completeExitIfCancelOrBackPressed(activity)
            TrackHelper.trackQuitHomePage(
                activity, "其他", null, null, trackShowTag, enterEditor
            )
        }
    }

    companion object {
        private const val TAG = "Keyguard-Editor-MainFragment"

        val TAKE_SCREENSHUT_DELY_TIME = 100L

        /**
         * Shared by every instance. It is set when the editor is opened and sent with quit
         * tracking from both cancel and back press.
         */
        var enterEditor = false

        /**
         * Raised in onViewCreated, and the private setter keeps writes inside this class.
         */
        var isEnterCrossTower = false
            private set
    }

}
