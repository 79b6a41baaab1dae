/*
 * Lists saved template history items in a two-column grid and lets the user apply, edit, create or
 * delete them. A delete mode supports multi-selection, and the action bar's start and end icons
 * switch between back/add and cancel/select-all. The view model's history LiveData drives the
 * adapter: a normal reload rebuilds every item bean, while a reload that follows an apply
 * (isLocalUpdate) patches the existing list in place. Applying goes through
 * TemplateApplyController, whose callbacks set isLocalUpdate and request a reload. mApplyRunnable
 * and the screenshot callbacks clear the applying and screenshot-saving flags. The floating more
 * button's layout, the blur materials and the icons are recomputed on theme changes and, on fold
 * and pad devices, on width changes.
 */
package com.miui.keyguard.editor.history

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miui.keyguard.editor.CommonEditorActivity
import com.miui.keyguard.editor.EditorActivityForSettings
import com.miui.keyguard.editor.FashionGalleryCompat
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.BaseFragment
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.databinding.KgEditHistoryFragmentBinding
import com.miui.keyguard.editor.edit.base.BaseTemplateView
import com.miui.keyguard.editor.edit.base.WallpaperEditor
import com.miui.keyguard.editor.edit.color.picker.ColorPickerCache
import com.miui.keyguard.editor.edit.wallpaper.FashionGalleryHelper
import com.miui.keyguard.editor.history.bean.HistoryItemBean
import com.miui.keyguard.editor.history.bean.STATE_APPLYING
import com.miui.keyguard.editor.history.bean.STATE_USING
import com.miui.keyguard.editor.history.common.clickNoRepeat
import com.miui.keyguard.editor.homepage.bean.FloorItemBean
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean
import com.miui.keyguard.editor.homepage.util.ApplyCallback
import com.miui.keyguard.editor.homepage.util.SelectItemProvider
import com.miui.keyguard.editor.homepage.util.TemplateApplyController
import com.miui.keyguard.editor.homepage.view.CrossViewPagerCallback
import com.miui.keyguard.editor.homepage.view.generator.BaseItemViewFactoryImpl
import com.miui.keyguard.editor.settings.util.SettingsTrackHelper
import com.miui.keyguard.editor.track.TrackerUtil
import com.miui.keyguard.editor.utils.DeviceScreenshotHelper
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.Wallpaper
import com.miui.keyguard.editor.utils.canUseBlur
import com.miui.keyguard.editor.utils.task.Task
import com.miui.keyguard.editor.viewmodel.EditHistoryViewModel
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import miuix.appcompat.app.ActionBar
import miuix.appcompat.app.AppCompatActivity
import miuix.appcompat.internal.view.ColorTransitionTextView
import miuix.core.util.MaterialConfig
import miuix.core.util.MaterialDayNightConfig
import miuix.core.util.MiShadowUtils
import miuix.core.util.MiuiBlurUtils
import miuix.theme.token.ColorBlendToken
import miuix.theme.token.MaterialDayNightToken
import miuix.theme.token.MaterialToken
import java.lang.ref.WeakReference

/**
 * Passes itself to TemplateApplyController as the SelectItemProvider, so the controller reads the
 * template to apply from getSelectedItem, which uses mClickPosition.
 */
class HistoryFragment : BaseFragment(), CrossViewPagerCallback, SelectItemProvider {
    /**
     * Assigned in onCreateView; every later access goes through ?. so calls made without a view do
     * nothing.
     */
    var binding: KgEditHistoryFragmentBinding? = null
    /**
     * Must be set before mHistoryAdapter is first read, because the adapter's lazy initializer
     * dereferences it with !!.
     */
    var vm: EditHistoryViewModel? = null
    /**
     * Root ConstraintLayout of the binding; updateMore applies its ConstraintSet to it and it is
     * handed to the screenshot helper.
     */
    private var historyView: ConstraintLayout? = null

    private var mStartView: AppCompatImageView? = null
    private var mEndView: AppCompatImageView? = null
    private var mActionBar: ActionBar? = null
    /**
     * Holds the display width in pixels recorded in initView; onScreenConfigurationChanged and
     * mScreenSizeChangedRunnable compare against it to detect a width change.
     */
    private var mColumnWidth = 0
    /**
     * Created on first access with the view model, so it must not be touched before vm is
     * assigned.
     */
    val mHistoryAdapter: HistoryAdapter by lazy { HistoryAdapter(vm!!) }

    /**
     * Set to true on every history emission and cleared by the first onCurrentTemplateScreenshot
     * that follows, so each load yields at most one screenshot.
     */
    var shouldCaptureCurrentTemplate = false
    /**
     * Adapter index read by getSelectedItem and by onApplyCanceled to rebind the clicked row; it
     * must be a valid index into the current list when those run.
     */
    var mClickPosition = 0
    /**
     * The bean whose status onApplyCanceled resets to 0; onApply also reads its template id for
     * tracking.
     */
    var currentItemData: HistoryItemBean? = null

    /**
     * Last lock template view passed to onCurrentTemplateScreenshot, held weakly so the fragment
     * does not keep it alive; cleared in onDestroy.
     */
    private var myTemplateView: WeakReference<BaseTemplateView>? = null

    /**
     * When non-null, the end button launches it instead of building a theme picker intent.
     */
    private var wallpaperPickerLauncher: WallpaperEditor.WallpaperPickerLauncher? = null

    /**
     * True after an apply callback, which routes the next history emission through
     * updateTemplateData instead of a full rebuild; onResume resets it so a resume reload rebuilds
     * fully.
     */
    private var isLocalUpdate = false

    /**
     * Cleared by mApplyRunnable, updateTemplateData and onApplyCanceled.
     */
    var isApplyLoading = false

    /**
     * When true, onResume skips the history reload; onViewCreated resets it to false.
     */
    private var isResumeFromFashiongallery = false

    /**
     * Created only on international builds, in initFashionGalleryCompat.
     */
    var fashionGalleryCompat: FashionGalleryCompat? = null
    var mTemplateApplyController: TemplateApplyController? = null

    /**
     * Fallback restore of the apply state. It clears isApplyLoading and the controller's
     * screenshot-saving flag, then returns any bean still in STATE_APPLYING to 0. The success,
     * cancel and destroy paths remove it from the binding root so it does not undo a finished
     * apply.
     */
    val mApplyRunnable: Runnable = Runnable {
        Log.i(TAG, "ApplyRunnable：restore the status of the apply button")
        isApplyLoading = false
        mTemplateApplyController?.setCurrentTemplateScreenshotsSaving(false)
        mHistoryAdapter.currentList.apply {
            forEachIndexed { index, bean ->
                // status 1: apply in progress, 0: normal
                if (bean.status == STATE_APPLYING) {
                    bean.status = 0
                    // The "" payload asks for a partial rebind of that row rather than a full one.
                    mHistoryAdapter.notifyItemChanged(index, "")
                }
            }
        }
    }

    /**
     * Inflates through data binding, fetches the shared view model for this context, then
     * registers observers. Because the observers are tied to viewLifecycleOwner, they stop when
     * the view is destroyed.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(
            inflater, R.layout.kg_edit_history_fragment, container, false
        )
        vm = context?.let {
            EditHistoryViewModel.getViewModel(it)
        }
        binding?.vm = vm
        binding?.lifecycleOwner = viewLifecycleOwner
        observe()
        historyView = binding?.historyRoot
        return binding?.root
    }

    /**
     * The controller is created before initView, so that its callbacks exist before any list item
     * can trigger an apply.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initControllers()
        initView()
        isResumeFromFashiongallery = false
        initFashionGalleryCompat()
    }

    /**
     * Registers three observers: the history list feeds the adapter, the selected list refreshes
     * checkmarks, and selectAll picks the end icon.
     */
    fun observe() {
        vm?.historyListLiveData?.observe(viewLifecycleOwner) { loaded ->
            // A null load (the data model failed) is shown as an empty list.
            val list = loaded.orEmpty()
            // Arms one screenshot of the current template for this load;
            // onCurrentTemplateScreenshot consumes the flag.
            shouldCaptureCurrentTemplate = true
            ColorPickerCache.clearMyColorData()
            // After a local apply, the existing beans are patched rather than replaced, so adapter
            // positions and the current-template index stay aligned.
            if (isLocalUpdate) {
                updateTemplateData(list)
            } else {
                val newList = ArrayList<HistoryItemBean>()
                // True only when the first floor's first item has type 4. For example, with items
                // [type 4, type 1, type 2], the type 4 and type 1 items get STATE_USING and the
                // type 2 item gets 0; with [type 1, type 2], both get 0.
                val isCurrentTemplate = list.getOrNull(0)?.items?.getOrNull(0)?.itemType == 4
                list.forEach {
                    // Every floor's items are flattened into one list in order, so adapter
                    // positions run across floors.
                    it.items.forEachIndexed { _, templateItem ->
                        val currentTemplateItemData = templateItem.current
                        if (currentTemplateItemData != null) {
                            // Resets the isUpdated flag on each item's current data for this fresh
                            // load.
                            currentTemplateItemData.isUpdated = false
                        }
                        // type 4 items, and type 1 items when the list starts with a type 4 item, are marked as 2
                        val status = if (templateItem.itemType == 4 ||
                            (isCurrentTemplate && templateItem.itemType == 1)) {
                            STATE_USING
                        } else {
                            0
                        }
                        newList.add(HistoryItemBean(status, templateItem, false))
                    }
                }

                mHistoryAdapter.submitList(newList)
            }
        }
        // When the selection is emptied, every selectable row (status 0, type 2) is rebound so its
        // checkmark clears.
        vm?.selectedListLiveData?.observe(viewLifecycleOwner) {
            if (it.size == 0) {
                mHistoryAdapter.currentList.forEachIndexed { index, bean ->
                    if (bean != null && (bean.status == 0 && bean.templateItemBean?.itemType == 2)) {
                        mHistoryAdapter.notifyItemChanged(index, "")
                    }
                }
            }
        }
        // The branches are checked in order. In delete mode with selectAll true, the blue
        // select-all icon wins regardless of night mode. Outside delete mode, the add icon and the
        // new-match description are always used.
        vm?.selectAll?.observe(viewLifecycleOwner) {
            val nightMode = vm?.nightMode?.value == true
            val deleteModeOn = vm?.deleteMode?.value == true
            val contentDescription: String
            var drawable = 0
            if (deleteModeOn && it == true) {
                contentDescription = context?.resources?.getString(R.string.kg_talkback_unselect_all) ?: ""
                drawable = R.drawable.kg_icon_history_select_all_blue
            } else if (nightMode && deleteModeOn) {
                contentDescription = context?.resources?.getString(R.string.kg_talkback_select_all) ?: ""
                drawable = R.drawable.kg_icon_history_select_all_dark
            } else if (!nightMode && deleteModeOn) {
                contentDescription = context?.resources?.getString(R.string.kg_talkback_select_all) ?: ""
                drawable = R.drawable.kg_icon_history_select_all_light
            } else if (nightMode && !deleteModeOn) {
                contentDescription = context?.resources?.getString(R.string.kg_settings_template_new_match) ?: ""
                drawable = R.drawable.kg_icon_history_add_dark
            } else {
                contentDescription = context?.resources?.getString(R.string.kg_settings_template_new_match) ?: ""
                drawable = R.drawable.kg_icon_history_add_light
            }

            mEndView?.setImageResource(drawable)
            mEndView?.contentDescription = contentDescription
        }
    }

    /**
     * Patches the adapter's beans after a local apply, using the new data's first floor: items[0]
     * becomes the in-use template at the view model's current position, and items[1] goes to the
     * slot holding the first type 1 bean. It reads list[0], so it relies on the reload returning
     * at least one floor.
     */
    private fun updateTemplateData(list: List<FloorItemBean>) {
        // Marks screenshots as saving; the screenshot callbacks in onCurrentTemplateScreenshot
        // clear it.
        mTemplateApplyController?.setCurrentTemplateScreenshotsSaving(true)
        val oldList = mHistoryAdapter.currentList
        var currentTemplateIndex = vm?.currentTemplatePosition?.value ?: 0
        var defaultTemplateIndex = 0
        // The labeled return stops forEachIndexed at the first type 1 bean; if none is found,
        // defaultTemplateIndex stays 0.
        run breaking@{
            oldList.forEachIndexed { index, historyItemBean ->
                if (historyItemBean?.templateItemBean?.itemType == 1) {
                    defaultTemplateIndex = index
                    return@breaking
                }
            }
        }
        val firstTemplateItem = oldList.getOrNull(0)?.templateItemBean
        val firstItemType = firstTemplateItem?.itemType
        // The first entry is dropped when it has type 4, or when Wallpaper.unSupportToEdit reports
        // its lock or home wallpaper resource type as unsupported.
        val removeFirstItem = firstItemType == 4 || Wallpaper.unSupportToEdit(
            firstTemplateItem?.current?.lockscreenInfo?.wallpaperInfo?.resourceType,
            firstTemplateItem?.current?.homeInfo?.wallpaperInfo?.resourceType
        )
        // Beans are mutated in place here, so the list identity is unchanged and each slot is
        // rebound explicitly. For example, with old [type 1, type 2, type 2] and current position
        // 2, slot 0 receives the new items[1] with status 0, and slot 2 receives items[0] with
        // STATE_USING.
        if (!removeFirstItem) {
            oldList.getOrNull(defaultTemplateIndex)?.apply {
                templateItemBean = list[0].items.getOrNull(1)
                status = 0
                selected = false
            }
            mHistoryAdapter.notifyItemChanged(defaultTemplateIndex)
            oldList.getOrNull(currentTemplateIndex)?.apply {
                templateItemBean = list[0].items.getOrNull(0)
                templateItemBean?.current?.isUpdated = false
                selected = false
                status = STATE_USING
            }
            mHistoryAdapter.notifyItemChanged(currentTemplateIndex)
        } else {
            // the first entry is dropped, so the remaining positions shift by one
            val updateList = ArrayList<HistoryItemBean>()
            updateList.addAll(oldList)
            updateList.removeAt(0)
            // For example, a current position of 3 and a default of 1 become 2 and 0. A current
            // position of 0 becomes -1, and then getOrNull marks nothing as in use.
            currentTemplateIndex--
            defaultTemplateIndex--
            vm?.updateCurrentTemplatePosition(currentTemplateIndex)
            updateList.getOrNull(defaultTemplateIndex)?.apply {
                templateItemBean = list[0].items.getOrNull(1)
                status = 0
                selected = false
            }
            updateList.getOrNull(currentTemplateIndex)?.apply {
                templateItemBean = list[0].items.getOrNull(0)
                selected = false
                status = STATE_USING
                templateItemBean?.current?.isUpdated = false
            }
            // A copy is submitted because ListAdapter ignores a resubmitted identical list. Since
            // the beans were mutated in place and the diff cannot see that, all rows are rebound
            // once the new list is committed.
            mHistoryAdapter.submitList(updateList) {
                mHistoryAdapter.notifyItemRangeChanged(0, updateList.size, "")
            }
        }
        // The apply is finished, so the fallback runnable is cancelled.
        isApplyLoading = false
        binding?.root?.removeCallbacks(mApplyRunnable)
    }

    private fun initControllers() {
        mTemplateApplyController = TemplateApplyController(requireActivity(), this).apply {
            setApplyCallback(object : ApplyCallback {
                // The success flag and the bitmap are not read; the reload triggered here goes
                // through updateTemplateData because isLocalUpdate is now true.
                override fun onApplyComplete(success: Boolean, bitmap: Bitmap?) {
                    Log.d(TAG, "onApplyComplete: history fragment")
                    isLocalUpdate = true
                    context?.let {
                        vm?.loadHistoryData(it)
                    }
                }

                // Restores only the clicked row: clears the loading flag, cancels the fallback
                // runnable, resets currentItemData to 0 and rebinds mClickPosition.
                override fun onApplyCanceled() {
                    Log.d(TAG, "onApplyCanceled: history fragment")
                    isApplyLoading = false
                    binding?.root?.removeCallbacks(mApplyRunnable)
                    currentItemData?.status = 0
                    mHistoryAdapter.notifyItemChanged(mClickPosition, "")

                }
            })
            // The result pairs the applied template with a success flag; a null result is ignored.
            setApplyMyTemplateCallback { result ->
                result?.let { onApplyMyTemplateCompleted(it.first, it.second) }
            }
        }
    }

    /**
     * Shows the in-use state at the current position immediately, then reloads; because
     * isLocalUpdate is set, that reload patches the list in place.
     */
    private fun onApplyMyTemplateCompleted(templateItemBean: TemplateItemBean, success: Boolean) {
        isLocalUpdate = true
        val index = vm?.currentTemplatePosition?.value ?: 0
        val currentList = mHistoryAdapter.currentList
        currentList.getOrNull(index)?.apply {
            status = STATE_USING
        }
        // A range of one starting at index rebinds just that row, with a partial payload.
        mHistoryAdapter.notifyItemRangeChanged(index, 1, "")
        context?.let {
            vm?.loadHistoryData(it)
        }
    }

    /**
     * Builds the action bar icons and click handlers, sizes the bottom views for the navigation
     * mode, and wires the grid, adapter and listeners.
     */
    private fun initView() {
        // Night mode is read once from the application configuration; the start-button handler
        // below keeps using this captured value.
        val isNightMode = activity?.applicationContext
            ?.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        context?.run {
            mStartView = AppCompatImageView(this)
            mEndView = AppCompatImageView(this)
        }
        // Start and end views are attached only when the host is the miuix AppCompatActivity,
        // which exposes appCompatActionBar.
        if (activity is AppCompatActivity) {
            mActionBar = (activity as AppCompatActivity).appCompatActionBar
        }

        // 设置 title
        val titleString = resources.getString(R.string.kg_settings_editor_history_mine)
        mActionBar?.expandTitle?.setTitle(titleString)
        mActionBar?.collapseTitle?.setTitle(titleString)
        mActionBar?.setStartView(mStartView)
        mActionBar?.setEndView(mEndView)
        updateTheme(isNightMode)
        mStartView?.contentDescription =
            context?.resources?.getString(R.string.kg_talkback_back)
        mEndView?.contentDescription =
            context?.resources?.getString(R.string.kg_settings_template_new_match)
        // In delete mode, the start button restores the back and add icons and leaves delete mode;
        // otherwise it closes the activity.
        mStartView?.clickNoRepeat {
            val deleteModeOn = vm?.deleteMode?.value == true
            if (deleteModeOn) {
                mStartView?.setImageResource(
                    if (isNightMode) R.drawable.kg_icon_history_back_dark
                    else R.drawable.kg_icon_history_back_light
                )
                mEndView?.setImageResource(
                    if (isNightMode) R.drawable.kg_icon_history_add_dark
                    else R.drawable.kg_icon_history_add_light
                )
                exitDeleteMode()
                mStartView?.contentDescription =
                    context?.resources?.getString(R.string.kg_talkback_back)
                mEndView?.contentDescription =
                    context?.resources?.getString(R.string.kg_settings_template_new_match)
            } else {
                activity?.finish()
            }
        }
        // In delete mode, toggles every selectable row (status 0, type 2). If selectAll is false,
        // all of them are selected and passed to updateTitle; otherwise all are cleared, and the
        // empty list makes updateTitle recount from the adapter, which finds none.
        mEndView?.clickNoRepeat {
            val deleteModeOn = vm?.deleteMode?.value == true
            if (deleteModeOn) {
                val currentList = mHistoryAdapter.currentList
                val selectedlist = ArrayList<HistoryItemBean>()
                for (index in currentList.indices) {
                    val item = currentList[index]
                    if (item?.status == 0 && item.templateItemBean?.itemType == 2) {
                        if (vm?.selectAll?.value == false) {
                            selectedlist.add(item)
                            item.selected = true
                        } else {
                            item.selected = false
                        }
                        mHistoryAdapter.notifyItemChanged(index, "")
                    }
                }
                updateTitle(selectedlist)
            } else {
                context?.let {
                    SettingsTrackHelper.trackUsedTemplate(it, "我的搭配页", "新建搭配")
                }
                // Outside delete mode, the end button starts creation of a new match through the
                // picker launcher, or else through the theme picker.
                if (wallpaperPickerLauncher != null) {
                    wallpaperPickerLauncher?.launch()
                } else {
                    // Tags the hosting activity's intent with an openSource extra before the
                    // picker is launched.
                    activity?.intent?.putExtra("openSource", 4)
                    // Picks the picker component: pad or fold on non-international builds get
                    // their own activities, and international builds get the wallpaper picker. A
                    // non-international phone passes a null component to launchThemePicker.
                    val internationalBuild = DeviceUtil.isInternationalBuild()
                    var mComponentName: ComponentName? = null
                    if (!internationalBuild && DeviceUtil.isPad()) {
                        mComponentName = ComponentName(
                            "com.android.thememanager",
                            "com.android.thememanager.settings.ThemeAndWallpaperSettingDialogActivity"
                        )
                    } else if (!internationalBuild && DeviceUtil.isFold()) {
                        mComponentName = ComponentName(
                            "com.android.thememanager",
                            "com.android.thememanager.settings.ThemeAndWallpaperPickerSettingActivity"
                        )
                    } else if (internationalBuild) {
                        mComponentName = ComponentName(
                            "com.android.thememanager",
                            "com.android.thememanager.settings.WallpaperSettingsPickerActivity"
                        )
                    }
                    WallpaperEditor.launchThemePicker(
                        this, "", true, false,
                        mComponentName
                    )
                }
            }
        }
        // Opens EditorActivityForSettings and tracks the button's current text.
        binding?.historyMore?.clickNoRepeat {
            val intent = Intent(
                activity, EditorActivityForSettings::class.java
            )
            activity?.startActivity(intent)
            context?.let {
                SettingsTrackHelper.trackUsedTemplate(it, "我的搭配页", binding?.historyMore?.text.toString())
            }
        }
        binding?.historyDelete?.clickNoRepeat {
            showDeleteDialog()
        }
        // True when the device is not using full-screen gesture navigation; false if there is no
        // context.
        val hasBottomNav = context?.let { DeviceUtil.isFullScreenGestureNav(it).not() } ?: false

        // The delete bar and the list's foot view take taller dimensions when a navigation bar is
        // present, so content stays clear of it.
        binding?.historyDelete?.layoutParams?.height = resources.getDimensionPixelSize(
            if (hasBottomNav) R.dimen.kg_editor_history_delete_height_has_bottom_nav
            else R.dimen.kg_editor_history_delete_height
        )

        binding?.historyFootView?.layoutParams?.height = resources.getDimensionPixelSize(
            if (hasBottomNav) R.dimen.kg_editor_history_list_padding_bottom_has_bottom_nav
            else R.dimen.kg_editor_history_list_padding_bottom
        )
        updateMore()
        // Two columns; the decoration is given the same column count and the item-space dimension.
        val gridLayoutManager = GridLayoutManager(context, 2)
        binding?.historyList?.layoutManager = gridLayoutManager

        //item 间距
        binding?.historyList?.addItemDecoration(
            GridSpaceItemDecoration(
                2,
                resources.getDimensionPixelSize(R.dimen.kg_editor_history_item_space),
                true
            )
        )
        mHistoryAdapter.setCallBack(this)
        // Must come before the adapter is attached, because RecyclerView.Adapter rejects
        // setHasStableIds once observers are registered.
        mHistoryAdapter.setHasStableIds(true)
        binding?.historyList?.adapter = mHistoryAdapter
        mHistoryAdapter.setOnItemClickListener(ItemSelectListener(mHistoryAdapter, this))
        // A long press outside delete mode enters it, swaps the icons and descriptions to
        // cancel/select-all, and preselects the pressed row. The event is consumed even when
        // delete mode is already on.
        mHistoryAdapter.setOnItemLongClickListener { position, _ ->
            val deleteModeOn = vm?.deleteMode?.value == true
            if (!deleteModeOn) {
                vm?.updateDeleteMode(true)
                mStartView?.contentDescription =
                    context?.resources?.getString(R.string.kg_dialog_apply_super_wallpaper_nagetive_button)
                mEndView?.contentDescription =
                    context?.resources?.getString(R.string.kg_talkback_select_all)
                mStartView?.setImageResource(
                    if (vm?.nightMode?.value == true) R.drawable.kg_icon_history_cancel_dark
                    else R.drawable.kg_icon_history_cancel_light
                )
                mEndView?.setImageResource(
                    if (vm?.nightMode?.value == true) R.drawable.kg_icon_history_select_all_dark
                    else R.drawable.kg_icon_history_select_all_light
                )
                val currentList = mHistoryAdapter.currentList
                for (index in currentList.indices) {
                    val item = currentList[index]
                    if (item?.status == 0) {
                        // Among status-0 rows, only the pressed position ends up selected; the
                        // other rows are cleared.
                        item.selected = index == position
                        mHistoryAdapter.notifyItemChanged(index, "")
                    }
                }
                // The default empty argument makes updateTitle count the adapter's selected flags,
                // so the title shows one selected item.
                updateTitle()
            }
            true
        }
        mHistoryAdapter.setOnItemChildClickListener(ItemActionListener(mHistoryAdapter, this))
        // Records the starting display width that later size changes are compared against.
        context?.apply {
            mColumnWidth = DeviceUtil.currentDisplaySize(this).width()
        }

    }

    /**
     * Centres the more button above the bottom edge. Its margin depends on whether a navigation
     * bar is present. It keeps a fixed width when that width plus both side margins fits the
     * display, and otherwise stretches between the margins.
     */
    private fun updateMore() {
        val hasBottomNav = context?.let { DeviceUtil.isFullScreenGestureNav(it).not() } ?: false
        val deviceWidth = context?.let { DeviceUtil.currentDisplaySize(it).width() } ?: 0
        val moreWidth =
            resources.getDimensionPixelSize(R.dimen.kg_editor_history_more_width)
        val moreHeight =
            resources.getDimensionPixelSize(R.dimen.kg_editor_history_more_height)
        val moreMarginHorizontal =
            resources.getDimensionPixelSize(R.dimen.kg_editor_history_more_margin_left)
        val moreMarginBottom =
            if (hasBottomNav) resources.getDimensionPixelSize(R.dimen.kg_editor_history_more_margin_bottom_has_bottom_nav)
            else resources.getDimensionPixelSize(R.dimen.kg_editor_history_more_margin_bottom)
        val constraintSet = ConstraintSet()
        val viewId = R.id.history_more
        // For example, with a width of 300, a margin of 20 and a display width of 320, 340 does
        // not fit, so the width becomes 0 (match constraints) with 20 on each side. When there is
        // no context, deviceWidth is 0, which always takes this stretch branch.
        if (deviceWidth >= (moreMarginHorizontal * 2 + moreWidth)) {
            constraintSet.constrainWidth(viewId, moreWidth)
        } else {
            constraintSet.constrainWidth(viewId, 0)
            constraintSet.setMargin(viewId, ConstraintSet.LEFT, moreMarginHorizontal)
            constraintSet.setMargin(viewId, ConstraintSet.RIGHT, moreMarginHorizontal)
        }
        // Wraps the content height but never goes below the more-height dimension.
        constraintSet.constrainHeight(viewId, ConstraintSet.WRAP_CONTENT)
        constraintSet.constrainMinHeight(viewId, moreHeight)
        constraintSet.connect(viewId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        constraintSet.connect(viewId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        constraintSet.connect(viewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        constraintSet.setMargin(viewId, ConstraintSet.BOTTOM, moreMarginBottom)
        constraintSet.applyTo(historyView)
    }

    private fun initFashionGalleryCompat() {
        if (DeviceUtil.isInternationalBuild() && fashionGalleryCompat == null) {
            fashionGalleryCompat = FashionGalleryCompat(this)
        }
    }

    /**
     * Asks the controller to apply the selected template, then, while the fragment is attached,
     * tracks it with currentItemData's template id.
     */
    fun onApply() {
        mTemplateApplyController?.applyTemplate(true)
        if (context != null) {
            SettingsTrackHelper.trackUsedTemplate(
                requireContext(),
                "我的搭配页",
                this.resources.getString(R.string.kg_apply),
                currentItemData?.templateItemBean?.history?.templateId
            )
        }
    }

    /**
     * Opens the common editor only when the meta-data value editor_os_version of the named package
     * has 0x30 in its high nibble. For example, 0x31 and 0xF0 give 0x30, which passes; 0x41 gives
     * 0x40, which does not; a missing key reads as 0. getApplicationInfo throws when the package
     * is absent, and that exception is logged and swallowed here.
     */
    fun jumpToTemplateEdit(whereFrom: String, item: TemplateItemBean?) {
        try {
            var flag = 0
            activity?.packageManager?.getApplicationInfo("com.miui.aod", PackageManager.GET_META_DATA)?.let {
                flag = it.metaData?.getInt("editor_os_version") ?: 0
            }
            if ((flag and 0xF0) == 0x30) {
                // Type 1 items open with the fixed "@MINE" path and id -1; other items open with
                // their history config URI and id.
                val templateConfigUri = if (item?.itemType == 1) {
                    "@MINE"
                } else {
                    item?.history?.configUri
                }
                val templateId = if (item?.itemType == 1) {
                    -1L
                } else {
                    item?.history?.id
                }
                context?.let {
                    val intent = Intent(it, CommonEditorActivity::class.java).apply {
                        action = "miui.keyguard.editor.common"
                        putExtra("caller", whereFrom)
                        putExtra("argConfigPath", templateConfigUri)
                        putExtra("argTemplateSource", templateId)
                        putExtra("whereFrom", "my_match")
                        putExtra("launched_from_package", it.packageName)
                    }
                    startActivity(intent)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "jumpToTemplateEdit:", e)
        }
    }

    /**
     * Back first leaves delete mode; false when there is nothing to leave, so the activity closes.
     */
    fun onBackPressed(): Boolean {
        if (vm?.deleteMode?.value == true) {
            exitDeleteMode()
            return true
        }
        return false
    }

    /**
     * Clears the view model's selection, turns delete mode off, restores the normal title and the
     * back/add icons, and then walks the rows to clear selection flags.
     */
    private fun exitDeleteMode() {
        val nightMode = vm?.nightMode?.value == true
        vm?.updateSelectedList(ArrayList())
        vm?.updateDeleteMode(false)
        updateTitle()
        mStartView?.setImageResource(if (nightMode) R.drawable.kg_icon_history_back_dark else R.drawable.kg_icon_history_back_light)
        mEndView?.setImageResource(if (nightMode) R.drawable.kg_icon_history_add_dark else R.drawable.kg_icon_history_add_light)
        mHistoryAdapter.currentList?.forEachIndexed { index, itemData ->
            if (itemData?.status == 0 && vm?.deleteMode?.value == true) {
                itemData.selected = false
                mHistoryAdapter.notifyItemChanged(index, "")
            }
        }
    }

    /**
     * The same listener is used for both dialog buttons, and deletion runs only for
     * BUTTON_POSITIVE. The count shown falls back to 1 when the selection LiveData has no value.
     */
    private fun showDeleteDialog() {
        val onApplyOptionSelectedListener =
            DialogInterface.OnClickListener { dialog, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    deleteTemplates()
                }
            }
        mTemplateApplyController?.showHistoryDeleteDialog(
            onApplyOptionSelectedListener, onApplyOptionSelectedListener, true,
            vm?.selectedListLiveData?.value?.size ?: 1
        )
    }

    /**
     * Runs on the activity-wide coroutine scope on the main thread. Each selected template is
     * deleted one after another on IO, and the UI is updated only after all deletions finish.
     */
    private fun deleteTemplates() {
        activity?.let {
            EditorActivityViewModel.getCoroutineScope(it).launch(Dispatchers.Main) {

                val selectList = vm?.selectedListLiveData?.value ?: ArrayList()
                var templateName = ""
                // Joins the tracked names with commas, with no trailing comma: three items A, B
                // and C give "A,B,C".
                selectList.forEachIndexed { i, item ->
                    withContext(Dispatchers.IO) {
                        deleteHistoryTemplate(item)
                    }
                    val templateId = item.templateItemBean?.history?.templateId
                    var name = TrackerUtil.getTemplateName(templateId)
                    if (i != selectList.size - 1) {
                        name += ","
                    }
                    templateName += name
                }
                context?.let { SettingsTrackHelper.trackDeleteTemplate(it, templateName) }
                updateUIafterDelete()
            }
        }

    }

    /**
     * Removes the deleted beans from a copy of the current list, using equals. All rows are
     * rebound because positions shift, and then delete mode is exited.
     */
    private fun updateUIafterDelete() {
        val deleteList = vm?.selectedListLiveData?.value ?: ArrayList()
        vm?.updateHistoryCount()
        val newList = ArrayList<HistoryItemBean>()
        mHistoryAdapter.currentList?.let { newList.addAll(it) }
        newList.removeAll(deleteList)
        mHistoryAdapter.submitList(newList) {
            mHistoryAdapter.notifyItemRangeChanged(
                0,
                newList.size, ""
            )
        }
        exitDeleteMode()
    }

    /**
     * Toggles selection only for status-0 rows while in delete mode, then recounts the title.
     */
    fun updateItemSelected(position: Int, itemData: HistoryItemBean?) {
        if (itemData?.status == 0 && vm?.deleteMode?.value == true) {
            itemData.selected = !itemData.selected
            mHistoryAdapter.notifyItemChanged(position, "")
            updateTitle()
        }
    }

    /**
     * In delete mode, a non-empty updateList replaces the adapter's selected flags as the source
     * of the selection; this is what select-all passes. The result is pushed to the view model,
     * which fires the selected-list observer. For example, 3 selected gives the plural string with
     * 3, and 0 keeps the select-option prompt.
     */
    private fun updateTitle(updateList: List<HistoryItemBean> = ArrayList()) {
        val selectedList = ArrayList<HistoryItemBean>()
        var titleString = resources.getString(R.string.kg_editor_history_select_option)
        if (vm?.deleteMode?.value == true) {
            val currentList = mHistoryAdapter.currentList
            currentList?.forEach {
                if (it?.selected == true) {
                    selectedList.add(it)
                }
            }
            val size: Int
            if (updateList.isEmpty()) {
                size = selectedList.size
            } else {
                selectedList.clear()
                selectedList.addAll(updateList)
                size = updateList.size
            }
            vm?.updateSelectedList(selectedList)
            if (size > 0) {
                titleString = resources.getQuantityString(
                    R.plurals.kg_history_count_selected,
                    size, size
                )
            }
        } else {
            titleString = resources.getString(R.string.kg_settings_editor_history_mine)
        }
        mActionBar?.expandTitle?.setTitle(titleString)
        mActionBar?.collapseTitle?.setTitle(titleString)
    }

    /**
     * Reloads history unless delete mode is on, which keeps current selections, or the resume
     * comes back from the gallery. Gallery status is refreshed on a background task.
     */
    override fun onResume() {
        super.onResume()
        isLocalUpdate = false
        if (vm?.deleteMode?.value != true && !isResumeFromFashiongallery) {
            context?.let { vm?.loadHistoryData(it) }
        }
        context?.let { Task.run { FashionGalleryHelper.getGalleryStatus(it.applicationContext, true) } }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // only the apply request is handled here
        if (requestCode == 117) {
            onApply()
        }
    }

    /**
     * Cancels both pending runnables so they do not run after destruction, drops the controller
     * and resets shared screenshot and view-factory caches.
     */
    override fun onDestroy() {
        super.onDestroy()
        myTemplateView = null
        binding?.root?.removeCallbacks(mApplyRunnable)
        binding?.root?.removeCallbacks(mScreenSizeChangedRunnable)
        mTemplateApplyController = null
        DeviceScreenshotHelper.setFirstScreenshotFinished(false)
        BaseItemViewFactoryImpl.clearCache()
    }

    /**
     * Applies the theme: bottom button backgrounds, the view model's night flag, the icons using
     * the same precedence as the selectAll observer, the action bar background and title colours,
     * and a partial rebind of every row.
     */
    fun updateTheme(isNightMode: Boolean) {
        setBottomButtonBlur(isNightMode)
        vm?.updateNightMode(isNightMode)
        val deleteModeOn = vm?.deleteMode?.value == true
        val selectAllOn = vm?.selectAll?.value == true
        val startRes = if (isNightMode && deleteModeOn) R.drawable.kg_icon_history_cancel_dark
        else if (!isNightMode && deleteModeOn) R.drawable.kg_icon_history_cancel_light
        else if (isNightMode && !deleteModeOn) R.drawable.kg_icon_history_back_dark
        else R.drawable.kg_icon_history_back_light
        mStartView?.setImageResource(startRes)
        val endRes = if (selectAllOn && deleteModeOn) R.drawable.kg_icon_history_select_all_blue
        else if (isNightMode && deleteModeOn) R.drawable.kg_icon_history_select_all_dark
        else if (!isNightMode && deleteModeOn) R.drawable.kg_icon_history_select_all_light
        else if (isNightMode && !deleteModeOn) R.drawable.kg_icon_history_add_dark
        else R.drawable.kg_icon_history_add_light
        mEndView?.setImageResource(endRes)
        val color = context?.resources?.getColor(
                if (isNightMode) R.color.kg_black_100 else R.color.kg_editor_history_bg_color_light
            )
        color?.let {
            mActionBar?.setBackgroundDrawable(ColorDrawable(it))
        }
        val expandTitle: ColorTransitionTextView? = mActionBar?.getActionBarView()?.findViewById(R.id.action_bar_title_expand)
        val title: ColorTransitionTextView? = mActionBar?.getActionBarView()?.findViewById(R.id.action_bar_title)
        val textColor = resources.getColor(if (isNightMode) R.color.kg_white_95 else R.color.kg_black_100)
        expandTitle?.setTextColor(textColor)
        title?.setTextColor(textColor)
        mHistoryAdapter.notifyItemRangeChanged(0, mHistoryAdapter.currentList.size, "")
    }

    /**
     * Uses blur with the Pured_Regular material when blur is available and the material resolves.
     * The more button also gets a shadow. Otherwise, or when blur is unavailable, it falls back to
     * a solid delete-bar colour, a drawable background and plain elevation on the more button.
     */
    private fun setBottomButtonBlur(isNightMode: Boolean) {
        val shadowElevation =
            resources.getDimensionPixelSize(R.dimen.kg_history_more_shadow_elevation).toFloat()
        if (canUseBlur()) {
            val material = MaterialDayNightConfig.create(Pured_Regular)?.get(!isNightMode)
            if (material != null) {
                val shadowColor = resources.getColor(R.color.kg_more_btn_shadow)
                val offsetY =
                    resources.getDimensionPixelSize(R.dimen.kg_history_more_shadow_offsety).toFloat()
                val radius =
                    resources.getDimensionPixelSize(R.dimen.kg_history_more_shadow_radius).toFloat()
                binding?.historyDelete?.apply {
                    MiuiBlurUtils.setBackgroundBlurMode(this, 1)
                    setMaterial(material)
                }
                binding?.historyMore?.apply {
                    MiuiBlurUtils.setBackgroundBlurMode(this, 1)
                    setMaterial(material)
                    val config = MaterialConfig.ShadowConfig(
                        shadowColor,
                        0f,
                        offsetY,
                        radius,
                        1f
                    )
                    MiShadowUtils.setShadowConfig(this, config)
                }
            } else {
                binding?.historyDelete?.setBackgroundColor(
                    if (isNightMode) Color.BLACK else Color.WHITE
                )
                binding?.historyMore?.apply {
                    setBackgroundResource(
                        if (isNightMode) R.drawable.kg_editor_history_more_bg_dark
                        else R.drawable.kg_editor_history_more_bg_light
                    )
                    elevation = shadowElevation
                }
            }
        } else {
            binding?.historyDelete?.setBackgroundColor(
                if (isNightMode) Color.BLACK else Color.WHITE
            )
            binding?.historyMore?.apply {
                setBackgroundResource(
                    if (isNightMode) R.drawable.kg_editor_history_more_bg_dark
                    else R.drawable.kg_editor_history_more_bg_light
                )
                elevation = shadowElevation
            }
        }
    }

    /**
     * Acts only on configuration changes on fold or pad devices. A new width immediately forces
     * the adapter to redraw every row and re-lays out the more button; an unchanged width
     * schedules a delayed re-check.
     */
    override fun onScreenConfigurationChanged(screenChanged: Boolean, configChanged: Boolean) {
        super.onScreenConfigurationChanged(screenChanged, configChanged)
        if (!configChanged) {
            return
        }
        if (DeviceUtil.isFold() || DeviceUtil.isPad()) {
            context?.let {
                val screenWidth = DeviceUtil.currentDisplaySize(it).width()
                if (screenWidth != mColumnWidth) {
                    // Drops any pending delayed re-check, since this change is handled
                    // immediately.
                    binding?.root?.removeCallbacks(mScreenSizeChangedRunnable)
                    mColumnWidth = screenWidth
                    mHistoryAdapter.setForceUpdate(true)
                    mHistoryAdapter.notifyItemRangeChanged(
                        0,
                        mHistoryAdapter.currentList.size, ""
                    )
                    updateMore()
                } else {
                    // check the width again after a delay
                    binding?.root?.postDelayed(mScreenSizeChangedRunnable, 800L)
                }
            }
        }
    }

    /**
     * Delayed re-check: if the width has changed by now, it records the new width and forces a
     * redraw of every row.
     */
    private val mScreenSizeChangedRunnable = Runnable {
        context?.let { ctx ->
            val screenWidth = DeviceUtil.currentDisplaySize(ctx).width()
            if (screenWidth != mColumnWidth) {
                mColumnWidth = screenWidth
                mHistoryAdapter.setForceUpdate(true)
                mHistoryAdapter.notifyItemRangeChanged(
                    0,
                    mHistoryAdapter.currentList.size, ""
                )
            }
        }
    }

    /**
     * Stores the view weakly on every call, but captures only while shouldCaptureCurrentTemplate
     * is armed. The saving flag is set for the duration of the capture and cleared on every exit
     * path; on success the controller is also told the screenshots are saved.
     */
    override fun onCurrentTemplateScreenshot(
        lockTemplateView: BaseTemplateView,
        dateView: BaseTemplateView?,
        templateConfig: CommonConfig
    ) {
        Log.i(TAG, "onCurrentTemplateScreenshot -> shouldCaptureCurrentTemplate = $shouldCaptureCurrentTemplate")
        myTemplateView = WeakReference(lockTemplateView)
        if (shouldCaptureCurrentTemplate) {
            mTemplateApplyController?.setCurrentTemplateScreenshotsSaving(true)
            shouldCaptureCurrentTemplate = false
            // When checkFragmentInactive reports true, the capture is abandoned and the saving
            // flag rolled back; the armed flag stays cleared.
            if (checkFragmentInactive()) {
                Log.w(TAG, "takeCaptureForMultiScreenMode failed: fragment not attached to a context.")
                mTemplateApplyController?.setCurrentTemplateScreenshotsSaving(false)
                return
            }
            context?.let {
                DeviceScreenshotHelper.screenshot(
                    it,
                    historyView,
                    lockTemplateView,
                    dateView,
                    templateConfig,
                    "wallpaper_for_screenshot_history",
                    {
                        Log.w(TAG, "takeCaptureForMultiScreenMode success: onCurrentTemplateScreenshotsSaveComplete")
                        mTemplateApplyController?.setCurrentTemplateScreenshotsSaving(false)
                        mTemplateApplyController?.onCurrentTemplateScreenshotsSaveComplete(true)
                    },
                    { mTemplateApplyController?.setCurrentTemplateScreenshotsSaving(false) }
                )
            }
        }
    }

    /**
     * Light and dark tokens share the same name and mask blur; they differ in mode and colour
     * blend.
     */
    private var Pured_Regular_Light =
        MaterialToken.Builder(
            10, "frosted-pured-regular", "light"
        )
            .setColorBlend(ColorBlendToken.Pured_Regular_Light)
            .setMaskBlur(70)
            .build()

    private var Pured_Regular_Dark =
        MaterialToken.Builder(
            10, "frosted-pured-regular", "dark"
        )
            .setColorBlend(ColorBlendToken.Pured_Extra_Thin_Dark)
            .setMaskBlur(70)
            .build()

    /**
     * Must stay below both tokens, because Kotlin runs property initializers in textual order and
     * these two must be initialized before this line reads them.
     */
    private var Pured_Regular = MaterialDayNightToken(
        Pured_Regular_Light,
        Pured_Regular_Dark
    )

    companion object {
        private const val TAG = "HistoryFragment"
    }

    /**
     * Read by TemplateApplyController as the SelectItemProvider; mClickPosition must index the
     * current list, or get throws.
     */
    override fun getSelectedItem(): TemplateItemBean? {
        return mHistoryAdapter.currentList?.get(mClickPosition)?.templateItemBean
    }

    /**
     * No view holder or screenshot preview is supplied from this screen; both provider methods
     * return null.
     */
    override fun getSelectedViewHolder(): RecyclerView.ViewHolder? {
        return null
    }

    override fun requireScreenshotPreview(): Pair<String, String>? {
        return null
    }
}
