package com.miui.keyguard.editor.edit.base

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.miui.clock.MiuiClockController
import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.ExitAnimationPerformer
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.edit.EditFragment
import com.miui.keyguard.editor.edit.aiwapper.IAIWallPaperChangeListener
import com.miui.keyguard.editor.edit.wallpaper.FashionGalleryHelper
import com.miui.keyguard.editor.edit.wallpaper.IWallpaperLayer
import com.miui.keyguard.editor.edit.wallpaper.WallpaperCallback
import com.miui.keyguard.editor.track.TrackHelper
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.ToastUtil
import com.miui.keyguard.editor.view.AutoBottomSheet
import com.miui.keyguard.editor.view.KgVisualCheckBox
import com.miui.keyguard.editor.view.WallpaperFilterView
import com.miui.keyguard.editor.viewmodel.EditFragmentViewModel
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// This file shows part 8 of 15 of the BaseTemplateView class. The part covers
// refreshing the bottom button bar, laying out its button groups, and wiring
// the wallpaper picker, filter and download controls. The members used here
// that other parts declare are:
//   val currentSelect: Int
//   private fun updateFilterButtonVisible()
//   val templateSource: Long
//   val isInThirdPartyWallpaperService: Boolean
//   val wallpaperFilter: List<WallpaperFilter>
//   val isInternationalGalleryOpen: Boolean
//   fun canDownloadButton(info: WallpaperInfo?): Boolean
//   fun setDynamicSwitchButton(info: WallpaperInfo?)
//   fun updateDownloadStatus(i: Int)
//   fun <T : IWallpaperLayer> getWallpaperLayer(): T?
//   private fun <T : View> getColorLayer(): T?
//   fun <T : View> getClockLayer(): T?
//   fun getPrimaryButtonBar(): TemplateButtonBar?
//   fun showBottomSheetModal(): Boolean
//   fun controlTopButtonState(z: Boolean)
//   fun onShowBottomSheet()
//   fun onDismissBottomSheet()
//   private fun sheetMarginBottom(): Int
//   fun onColorModesChanged(colorModes: ColorModes)
//   fun inTalkBackCloseDialogs(vararg dialog: AutoBottomSheet)
//   fun addAIGenerateButton()
//   fun clearEditeFocus()
//   fun getFilterBottomSheetAlignModel(): Int
//   fun initHierarchyButton(primaryButtonBar: TemplateButtonBar)
abstract class BaseTemplateView(context: Context) : FrameLayout(context), EditorActivity.NavigationActionListener, EditCallback, WallpaperCallback, TemplateApplier.ApplyCallback, ExitAnimationPerformer, MiuiClockController.MiuiClockInfoListener, CombineEditListener, IAIWallPaperChangeListener {
    protected var primaryButtonBar: TemplateButtonBar? = null
    private var wallpaperFilterView: WallpaperFilterView? = null
    private var templateConfig: CommonConfig? = null
    private var colorModes: ColorModes? = null
    private var wallpaperPickerLauncher: WallpaperEditor.WallpaperPickerLauncher? = null
    private var templateTitle: TextView? = null
    private var filterBtn: KgVisualCheckBox? = null
    private var depthPresetDownloadBtn: DepthPresetDownloadButton? = null
    private var presetButtonGroup: View? = null
    private var dynamicSwitchBtn: DynamicSwitchButton? = null
    private var isCheckBtn = false
    private var isDismissTemplateTitle = true
    private var wallpaperFilterAutoBottomSheet: AutoBottomSheet? = null
    private var wallpaperFilterBottomSheetHeight = 0
    private var combineEditListener: CombineEditListener? = null
    private var trackId: String? = null
    private var editFragment: EditFragment? = null
    private var isAutoDownload: Boolean? = null
    private var originVideoStatus: Int = 0
    private var isGalleryOpened: Boolean = false
    private var wallpaperLayer: View? = null
    private val dynamicSwitchCallback: DynamicSwitchCallback
    companion object {
        private const val TAG = "Keyguard-Editor-BaseTemplateView"
        private var edited = false
    }
    /**
     * Rebuilds the bottom bar from the current template state and resets the shared edited flag
     * first. It does nothing when there is no primary button bar.
     */
    protected open fun refreshBar() {
        edited = false
        val primaryButtonBar = primaryButtonBar ?: return
        val model = EditFragmentViewModel.getViewModel(editFragment)
        if (editFragment != null) {
            val mCombineEditView = editFragment!!.getCombineEditView()
            if (mCombineEditView != null) {
                templateTitle = primaryButtonBar.addTemplateTitle(R.string.kg_template_title_lock_screen, mCombineEditView.getCombineEditorViewY())
            }
        }
        // Falls back to -1 when any link from the config down to extraInfo is missing.
        val loopType = templateConfig?.lockscreenInfo?.wallpaperInfo?.extraInfo?.loopType ?: -1
        Log.d(TAG, "loopType = $loopType， templateSource = $templateSource")
        val isLoopTemplate = FashionGalleryHelper.isLoopTemplate(loopType)
        // International builds decide loop editing from the template's loop type; other builds
        // decide it only from whether the gallery is open.
        val isLoopEditor = if (DeviceUtil.isInternationalBuild()) isLoopTemplate else isGalleryOpened
        // In loop editing only a tip is shown, with no picker, AI, hierarchy or filter buttons.
        // The download and dynamic buttons below are still considered.
        if (isLoopEditor) {
            primaryButtonBar.addBottomTip(R.string.kg_editing_not_available_when_using_loop)
        } else {
            primaryButtonBar.addWallpaperPickerButton().apply {
                contentDescription = this@BaseTemplateView.resources.getString(R.string.kg_talkback_pick_wallpaper)
                setOnCheckListener { button ->
                    this@BaseTemplateView.primaryButtonBar?.getWallpaperPickerButton()?.isClickable = false
                    // Make the picker button clickable again once this click has been handled
                    EditorActivityViewModel.getCoroutineScope(this@BaseTemplateView.context).launch(Dispatchers.Main) {
                        this@BaseTemplateView.primaryButtonBar?.getWallpaperPickerButton()?.isClickable = true
                    }
                    // The button is disabled before the picker launches and re-enabled by a task
                    // queued on Main, which runs only after this handler returns. Repeat taps
                    // during this click are therefore ignored.
                    wallpaperPickerLauncher?.launch()
                    templateConfig?.let {
                        TrackHelper.trackClickEditorItem(
                            this@BaseTemplateView.context, editFragment?.defaultSelect ?: 0, button.label?.text.toString(), "", it.lockscreenInfo?.clockInfo?.templateId ?: "",
                            trackId ?: ""
                        )
                    }
                }
            }
            // This is 1 only on a non-international build whose loop type is 1. In that case the
            // AI generate button is left out below.
            val isInternationalLoopTemplate: Int = if (!DeviceUtil.isInternationalBuild() && loopType == 1) 1 else 0
            // With this flag set, only the AI button is added. The divider, hierarchy and filter
            // buttons are skipped, so filterBtn keeps whatever an earlier refresh stored.
            if (isInternationalGalleryOpen) {
                addAIGenerateButton()
            } else {
                primaryButtonBar.addDivideLine()
                if (isInternationalLoopTemplate == 0) {
                    addAIGenerateButton()
                }
                initHierarchyButton(primaryButtonBar)
                filterBtn = primaryButtonBar.addFilterButton().apply {
                    getWallpaperLayer<IWallpaperLayer>()?.let {
                        // A null scaleable leaves the button enabled; only an explicit false
                        // disables it.
                        if (it.scaleable == false) {
                            disable()
                        }
                    }
                    if (isGalleryOpened) {
                        Log.d(TAG, "disable wallpaper filter for gallery")
                        disable()
                    }
                    setOnCheckListener {
                        // The filter sheet opens only while currentSelect is 0. A missing listener
                        // also fails this test, since null is not 0, and the button is unchecked
                        // again.
                        if (this@BaseTemplateView.combineEditListener?.currentSelect != 0) {
                            setCheckedOnly(false)
                            return@setOnCheckListener
                        }
                        this@BaseTemplateView.templateConfig?.let {
                            TrackHelper.trackClickEditorItem(
                                this@BaseTemplateView.context, this@BaseTemplateView.editFragment?.defaultSelect ?: 0, this.label?.text.toString(), "", it.lockscreenInfo?.clockInfo?.templateId ?: "",
                                trackId ?: ""
                            )
                        }
                        this@BaseTemplateView.inTalkBackCloseDialogs()
                        // isCheckBtn stays true only for the rest of this click, until the queued
                        // Main task clears it.
                        isCheckBtn = true
                        // Clear the check flag once this click has been handled
                        EditorActivityViewModel.getCoroutineScope(this@BaseTemplateView.context).launch(Dispatchers.Main) {
                            this@BaseTemplateView.isCheckBtn = false
                        }
                        // The sheet and its view are built once and then reused. The height is
                        // read from wallpaperFilterBottomSheetHeight only at that point, so later
                        // changes to it do not resize an existing sheet.
                        if (wallpaperFilterAutoBottomSheet == null) {
                            wallpaperFilterView = WallpaperFilterView(this@BaseTemplateView.context)
                            // -1 is MATCH_PARENT for the width.
                            val mLayoutParams = LinearLayout.LayoutParams(-1, wallpaperFilterBottomSheetHeight)
                            wallpaperFilterView?.layoutParams = mLayoutParams
                            wallpaperFilterView?.setWallpaperFilterData(wallpaperFilter, primaryButtonBar.getTemplateView(), EditFragmentViewModel.getViewModel(editFragment))
                            wallpaperFilterView?.findViewById<ImageView?>(R.id.head_icon)?.setOnClickListener {
                                wallpaperFilterAutoBottomSheet?.dismiss()
                            }
                            // The context must be an EditorActivity, or this cast throws.
                            wallpaperFilterAutoBottomSheet = AutoBottomSheet(this@BaseTemplateView.context as EditorActivity).setContentView(wallpaperFilterView)
                                .setOnDismissListener {
                                    // Dismissing undoes what opening did: it unchecks the filter
                                    // button, re-enables the top buttons and clears the editing
                                    // focus.
                                    onDismissBottomSheet()
                                    filterBtn?.setCheckedOnly(false)
                                    controlTopButtonState(true)
                                    clearEditeFocus()
                                    wallpaperFilterAutoBottomSheet?.setShowing(false)
                                }
                                .setOnBeforeShowListener {
                                    onShowBottomSheet()
                                    controlTopButtonState(false)
                                    wallpaperFilterView?.onShow()
                                }
                                .setAnchorView(filterBtn, getFilterBottomSheetAlignModel())
                                .setMargin(0, 0, 0, sheetMarginBottom())
                            wallpaperFilterAutoBottomSheet?.setSkipCollapsed(true)
                            wallpaperFilterAutoBottomSheet?.setSkipHalfExpanded(true)
                        }
                        // When the clock layer is showing a modal sheet, the color layer's sheet
                        // is closed now and the clock layer's sheet on the next Main pass. Both
                        // happen before the filter sheet is shown.
                        if (getClockLayer<BaseClockView>()?.showBottomSheetModal() == true) {
                            getColorLayer<BaseClockView>()?.dismissBottomSheet()
                            EditorActivityViewModel.getCoroutineScope(this@BaseTemplateView.context).launch(Dispatchers.Main) {
                                this@BaseTemplateView.getClockLayer<BaseClockView>()?.dismissBottomSheet()
                            }
                        }
                        wallpaperFilterAutoBottomSheet?.show()
                        isDismissTemplateTitle = true
                    }
                    setOnUncheckListener { button ->
                        wallpaperFilterAutoBottomSheet?.dismiss()
                    }
                    setDisableClickListener { button ->
                        if (isInThirdPartyWallpaperService) {
                            ToastUtil.showText(this@BaseTemplateView.context, R.string.kg_effects_tip_not_support_third_party_wallpaper_service)
                        } else if (isGalleryOpened) {
                            ToastUtil.showText(this@BaseTemplateView.context, R.string.kg_effects_not_support_gallery_tip)
                        } else {
                            ToastUtil.showText(this@BaseTemplateView.context, R.string.kg_effects_tip_not_support)
                        }
                    }
                }
                // Runs after the filter button exists so its visibility can be applied to it.
                updateFilterButtonVisible()
            }
        }
        // The download and dynamic buttons need both a config and a downloadable wallpaper.
        // setDynamicSwitchButton still runs for any non-null config.
        templateConfig?.let {
            if (canDownloadButton(it.lockscreenInfo?.wallpaperInfo)) {
                depthPresetDownloadBtn = primaryButtonBar.addDepthPresetButton(it).apply {
                    // The callback holds the view only weakly, so the button does not keep this
                    // view alive.
                    setClickCallback(DownloadButtonClickCallBack(WeakReference(this@BaseTemplateView)))
                }
                dynamicSwitchBtn = primaryButtonBar.addDynamicSwitchButton().apply {
                    // The switch starts hidden; setDynamicSwitchButton below decides whether it
                    // appears.
                    visibility = View.GONE
                    setClickCallback(DynamicButtonClickCallBack(WeakReference(this@BaseTemplateView)))
                    setDynamicSwitchCallback(dynamicSwitchCallback)
                }
                // The dynamic button group is added only once, even across repeated refreshes.
                if (presetButtonGroup == null) {
                    presetButtonGroup = getPrimaryButtonBar()?.addDynamicButtonGroup()
                }
                // A null isAutoDownload counts as false, so the current status is only reported.
                if (isAutoDownload == true) {
                    depthPresetDownloadBtn?.startDownload()
                } else {
                    updateDownloadStatus(depthPresetDownloadBtn?.getStatus() ?: 0)
                }
                // Read after any startDownload call so it captures the status at the end of this
                // refresh. It is 0 when there is no button.
                originVideoStatus = depthPresetDownloadBtn?.getStatus() ?: 0
            }
            setDynamicSwitchButton(templateConfig?.lockscreenInfo?.wallpaperInfo)
        }
        colorModes?.let {
            onColorModesChanged(it)
        }
        // && binds tighter than ||, so the bar is shown only when a view model exists and its
        // selectTemplate is 0.
        primaryButtonBar.show(model != null && model.selectTemplate == 0 || false)
    }

    /**
     * Reapplies button-group margins for the current device and orientation. Nothing changes when
     * there is no button bar.
     */
    open fun refreshBarLayout() {
        val primaryButtonBar: TemplateButtonBar? = getPrimaryButtonBar()
        if (primaryButtonBar != null) {
            val buttonGroup: ViewGroup = primaryButtonBar.getButtonGroup()
            val buttonGroupParams: LinearLayout.LayoutParams = primaryButtonBar.getButtonGroup().getLayoutParams() as LinearLayout.LayoutParams
            if (DeviceUtil.isPad()) {
                // Pads get no bottom margin in landscape and the resource margin in portrait.
                // Other devices keep whatever margin the params already hold.
                buttonGroupParams.bottomMargin = if (DeviceUtil.isDisplayLandScape(getContext())) 0 else getResources().getDimensionPixelSize(R.dimen.kg_function_button_group_margin_bottom)
            }
            // Params are set back even when unchanged so the new margin takes effect.
            buttonGroup.setLayoutParams(buttonGroupParams)
            // The dynamic group is adjusted only when its parent gave it LinearLayout params.
            if (primaryButtonBar.getDynamicButtonGroup().getLayoutParams() is LinearLayout.LayoutParams) {
                val dynamicButtonGroup: RelativeLayout = primaryButtonBar.getDynamicButtonGroup()
                val dynamicButtonGroupParams: LinearLayout.LayoutParams = primaryButtonBar.getDynamicButtonGroup().getLayoutParams() as LinearLayout.LayoutParams
                if (DeviceUtil.isPad() || DeviceUtil.isFold()) {
                    dynamicButtonGroupParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.kg_function_depth_preset_margin_bottom)
                }
                dynamicButtonGroup.setLayoutParams(dynamicButtonGroupParams)
                val switchButton: FrameLayout = primaryButtonBar.getDynamicSwitchButton()
                // The switch is assumed to sit in a RelativeLayout, or this cast throws.
                val switchButtonParams: RelativeLayout.LayoutParams = primaryButtonBar.getDynamicSwitchButton().getLayoutParams() as RelativeLayout.LayoutParams
                if (DeviceUtil.isPad() || DeviceUtil.isFold()) {
                    switchButtonParams.marginEnd = getResources().getDimensionPixelSize(R.dimen.kg_function_depth_preset_margin_right)
                }
                switchButton.setLayoutParams(switchButtonParams)
            }
        }
    }
}
