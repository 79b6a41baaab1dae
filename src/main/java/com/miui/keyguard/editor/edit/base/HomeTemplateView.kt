/*
 * Shows and edits the home-screen side of a lock/home template: a wallpaper layer with a home-icon
 * overlay, plus follow, home-wallpaper and blur buttons in the primary button bar. The follow
 * status, home wallpaper status and home filter id live in EditFragmentViewModel and are read back
 * through getters on every use. This view keeps only what it needs to switch modes: the last
 * matrix, saved position infos and a remembered blur status for each mode. loadTemplate sets
 * templateConfig and builds the layers, refreshBar builds and syncs the buttons, and later clicks,
 * onEdited events and trigger calls swap the displayed wallpaper between the lock-screen wallpaper
 * (following) and the home wallpaper. applyTemplateInfo writes the final state back into
 * templateConfig.homeInfo before saving.
 */
package com.miui.keyguard.editor.edit.base

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.HomeConfig
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.bean.WallpaperPositionInfo
import com.miui.keyguard.editor.data.bean.WallpaperTypeInfo
import com.miui.keyguard.editor.data.template.WallpaperInfoType
import com.miui.keyguard.editor.edit.wallpaper.CombinedWallpaperView
import com.miui.keyguard.editor.edit.wallpaper.FashionGalleryHelper
import com.miui.keyguard.editor.edit.wallpaper.GLTextureView
import com.miui.keyguard.editor.edit.wallpaper.WallpaperChangedListener
import com.miui.keyguard.editor.track.TrackHelper
import com.miui.keyguard.editor.utils.BitmapUtil
import com.miui.keyguard.editor.utils.CommonUtils
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.ToastUtil
import com.miui.keyguard.editor.utils.Wallpaper
import com.miui.keyguard.editor.view.CHECK_SELECT_EXTRA_ICON
import com.miui.keyguard.editor.view.CHECK_SELECT_PREVIEW
import com.miui.keyguard.editor.view.CHECK_UNSELECT_DEFAULT
import com.miui.keyguard.editor.view.CHECK_UNSELECT_PREVIEW
import com.miui.keyguard.editor.view.CenterCropDrawable
import com.miui.keyguard.editor.view.KgPreviewVisualCheckBox
import com.miui.keyguard.editor.view.KgVisualCheckBox
import com.miui.keyguard.editor.viewmodel.EditFragmentViewModel
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Only a Context constructor is declared, so the ViewConstructor lint check is suppressed.
 */
@SuppressLint("ViewConstructor")
class HomeTemplateView(context: Context) : BaseTemplateView(context), FollowSystemListener {
    /**
     * Created once and registered on the wallpaper layer in addLayers, so gestures on the home
     * wallpaper reach the same listener instance.
     */
    private val wallpaperChangedListener: WallpaperChangedListener = HomeTemplateViewWallpaperChangedListener()
    /**
     * Full-size overlay whose drawable is picked from the darkness of the current wallpaper
     * bitmap; see updateHomeIconPreview.
     */
    private var homeIconPreview: ImageView? = null
    private var followBtn: KgPreviewVisualCheckBox? = null
    /**
     * Latest matrix received through trigger types 1 and 3; it is reapplied to a GLTextureView
     * layer when following becomes full (status 2).
     */
    private var lastFollowMatrix: Matrix? = null

    /**
     * Lock wallpaper position captured just before the user picks or returns to the home
     * wallpaper, restored by followButtonCheckedFromHalf. lastWallpaperPositionInfo is the home
     * wallpaper position captured before switching to the lock wallpaper, restored by
     * wallpaperButtonChecked.
     */
    private var lastHalfFollowPositionInfo: WallpaperPositionInfo? = null
    private var lastWallpaperPositionInfo: WallpaperPositionInfo? = null
    /**
     * Remembered filter id (0, 1 or 2) for the following mode and for the own-wallpaper mode, so
     * switching modes restores each mode's blur choice; a null value falls back to 2 when
     * restored.
     */
    private var lastFollowBlurStatus: Int? = null
    private var lastWallpaperBlurStatus: Int? = null

    /**
     * Bitmap used only to choose the light or dark icon overlay; it is released in onDestroy.
     */
    private var currentSelectWallpaper: Bitmap? = null
    /**
     * Set by a follow click and by updateWallpaperStatus(1 or 2); until then followStatusIsChanged
     * reports -1.
     */
    private var followStatusChanged = false

    // wallpaperHasChanged is BaseTemplateView's open property; the home view keeps its own flag.
    override var wallpaperHasChanged: Boolean = false

    /**
     * Passed to the video player as its focus flag; it is true only when the view model's
     * selectTemplate is 1, the same test as isSelectHomeTemplate.
     */
    private fun homePageFocus() = EditFragmentViewModel.getViewModel(editFragment)?.selectTemplate == 1

    /**
     * Maps a follow status to the follow button's style and checked state: 1 and 2 are checked,
     * while 0, 3, null and any other value are unchecked; null or unknown values leave the style
     * unchanged. Checking follow also unchecks the home wallpaper button, because only one source
     * is shown at a time.
     */
    fun updateFollowButtonStatus(followStatus: Int?) {
        val checked = when (followStatus) {
            0 -> {
                (followBtn?.updateStatus(CHECK_UNSELECT_PREVIEW))
                false
            }
            1 -> {
                (followBtn?.updateStatus(CHECK_SELECT_EXTRA_ICON))
                true
            }
            2 -> {
                (followBtn?.updateStatus(CHECK_SELECT_PREVIEW))
                // Only full following (2) removes the dynamic switch button, because the
                // live-photo switch belongs to the home wallpaper, which is not on screen while
                // following.
                dynamicSwitchCallback?.removeDynamicSwitchButton()
                true
            }
            3 -> {
                (followBtn?.updateStatus(CHECK_UNSELECT_PREVIEW))
                false
            }
            else -> false
        }
        updateVisualCheckBoxChecked(followBtn, checked)
        if (checked) {
            updateVisualCheckBoxChecked(wallpaperBtn, false, true)
        }
    }

    /**
     * Assigned in refreshBar; it stays null until the bar has been built, and every use is
     * null-safe.
     */
    private var wallpaperBtn: KgPreviewVisualCheckBox? = null
    /**
     * Status 2 checks the button. Statuses 1 and 2 also set followStatusChanged.
     */
    fun updateWallpaperStatus(homeWallpaperStatus: Int?) {
        val checked = when (homeWallpaperStatus) {
            0 -> {
                (wallpaperBtn?.updateStatus(CHECK_UNSELECT_DEFAULT))
                false
            }
            1 -> {
                (wallpaperBtn?.updateStatus(CHECK_UNSELECT_PREVIEW))
                followStatusChanged = true
                false
            }
            2 -> {
                (wallpaperBtn?.updateStatus(CHECK_SELECT_EXTRA_ICON))
                followStatusChanged = true
                true
            }
            else -> false
        }
        updateVisualCheckBoxChecked(wallpaperBtn, checked)
    }

    /**
     * Created only on non-pad devices, so on pads every blur button call is a null-safe no-op.
     */
    private var blurBtn: KgVisualCheckBox? = null

    /**
     * Updates only the widget: filter id 0 disables the button, 1 enables it checked and 2 enables
     * it unchecked. The private overloads below are the ones that write the filter id into the
     * view model.
     */
    fun updateBlurButtonStatus(blurStatus: Int?) {
        val checked = when (blurStatus) {
            0 -> {
                blurBtn?.disable()
                false
            }
            1 -> {
                blurBtn?.enable()
                (blurBtn?.setCheckedOnly(true))
                true
            }
            2 -> {
                blurBtn?.enable()
                (blurBtn?.setCheckedOnly(false))
                false
            }
            else -> false
        }
        updateVisualCheckBoxChecked(blurBtn, checked)
    }

    fun setBlurBtnOnScanle(status: Boolean) {
        blurBtn?.isScale = status
    }

    /**
     * Writes the editor state into templateConfig.homeInfo before saving. When following (1 or 2),
     * homeInfo is rebuilt from the lock info's wallpaper and video info, retagged HOME_WALLPAPER,
     * with the lock hideParam or 0. Then the follow status, the current position and a magic type
     * are stored, and both blur flags are cleared.
     */
    override fun applyTemplateInfo() {
        val followStatus = followStatus
        if (followStatus == 1 || followStatus == 2) {
            templateConfig?.apply {
                homeInfo = HomeConfig(2,
                    lockscreenInfo?.wallpaperInfo?.deepCopy()?.apply {
                        infoType = WallpaperInfoType.HOME_WALLPAPER
                    },
                    lockscreenInfo?.wallpaperInfoForVideo?.deepCopy()?.apply {
                        infoType = WallpaperInfoType.HOME_WALLPAPER
                    },
                    lockscreenInfo?.hideParam ?: 0)
            }
        }
        // 半跟随被禁用时按不跟随保存
        if (isHalfFollowWallpaperDisable()) {
            templateConfig?.homeInfo?.followStatus = 0
        } else {
            templateConfig?.homeInfo?.followStatus = followStatus
        }
        templateConfig?.homeInfo?.wallpaperInfo?.positionInfo =
            getPositionInfo(templateConfig?.homeInfo?.wallpaperInfo)
        // Order matters: homeFilterId 1 wins first. Example: following status 1 with a depth-video
        // lock magic type and filter id 2 gives 100000, but the same case with filter id 1 gives
        // 30000; anything else gives 0.
        templateConfig?.homeInfo?.wallpaperInfo?.magicType = when {
            homeFilterId == 1 -> {
                30000
            }
            (MagicType.isDepthVideo(templateConfig?.lockscreenInfo?.wallpaperInfo?.magicType)) && (followStatus == 1 || followStatus == 2) -> {
                100000
            }
            else -> 0
        }
        // Both enableBlur flags are always cleared here, so in this method the blur choice reaches
        // the saved config only through magicType.
        templateConfig?.homeInfo?.wallpaperInfo?.enableBlur = false
        templateConfig?.homeInfo?.wallpaperInfoForVideo?.enableBlur = false
        Log.d(TAG, "apply home info is ${templateConfig?.homeInfo}")
    }

    /**
     * The applying flag is set before the config is rewritten.
     */
    override fun onPrepareApply() {
        applying = true
        applyTemplateInfo()
    }

    /**
     * templateConfig must be set before addLayers, because createHomeIconPreview reads it.
     * Existing children are removed only when no loading view is present. On pads blur is switched
     * off before the layer is built.
     */
    override fun loadTemplate(commonConfig: CommonConfig?) {
        Log.d(TAG, "loadTemplate: $commonConfig")
        if (loadingView == null) {
            removeAllViews()
        }
        templateConfig = commonConfig
        if (DeviceUtil.isPad()) {
            templateConfig?.homeInfo?.wallpaperInfo?.enableBlur = false
        }
        addLayers(commonConfig)
        exitFullScreen(true)
        // While the home wallpaper comes from a third-party service and has not been replaced, the
        // layer cannot be scaled.
        if (isInThirdPartyWallpaperService()) {
            (wallpaperLayer)?.setScaleable(false)
        }
    }

    /**
     * Builds the wallpaper layer from the home wallpaper info, registers this view as its
     * once-combine edit listener and the shared gesture listener, then adds the icon overlay after
     * the layer. The video starts only when the view is editable and from is 1.
     */
    override fun addLayers(commonConfig: CommonConfig?) {
        createWallpaperLayer(context,
            commonConfig?.homeInfo?.wallpaperInfo,
            isAnimLayer,
            editFragment,
            fromWhereTag)?.let {
            wallpaperLayer = it
            addViewToTemplate(it)
        }
        (wallpaperLayer as CombinedWallpaperView?)?.setOnceCombineEditListener(this)
        wallpaperLayer?.addGestureListener(wallpaperChangedListener)
        homeIconPreview = createHomeIconPreview()
        homeIconPreview?.let { addViewToTemplate(it) }
        if (editable() && from == 1) {
            startPlayerIfVideoType(commonConfig?.homeInfo?.wallpaperInfo)
        }
    }

    /**
     * Does nothing when primaryButtonBar is null. Otherwise it adds the title, decides whether the
     * follow button is shown, adds the follow, home picker and (non-pad) blur buttons, then syncs
     * all of them from the view model.
     */
    override fun refreshBar() {
        primaryButtonBar?.let {
            editFragment?.combineEditView?.apply {
                it.addTemplateTitle(R.string.kg_template_title_desktop, getCombineEditorViewY())
            }
            // A missing loop type becomes -1 before the loop-template check.
            val loopType =
                templateConfig?.homeInfo?.wallpaperInfo?.extraInfo?.loopType ?: -1
            val isLoopTemplate = FashionGalleryHelper.isLoopTemplate(loopType)

            Log.d(
                TAG,
                "loopType = $loopType, isLoopTemplate = $isLoopTemplate"
            )

            // International builds reuse the current isGalleryOpened value and hide follow only
            // for an opened gallery on a loop template. Other builds recompute isGalleryOpened;
            // when it is true they add a tip, lock scaling for loopType 2 and return from
            // refreshBar, so no buttons are added and show is never called.
            val followButtonVisibility = when {
                DeviceUtil.isInternationalBuild() -> {
                    !isGalleryOpened || !isLoopTemplate
                }
                else -> {
                    isGalleryOpened = FashionGalleryHelper.isLoop(context, false, loopType)
                    if (isGalleryOpened) {
                        it.addBottomTip(R.string.kg_editing_not_available_when_using_loop)
                        if (loopType == 2) {
                            (wallpaperLayer as CombinedWallpaperView?)?.setScaleable(false)
                        }
                        return
                    }
                    !isLoopTemplate
                }
            }

            if (followButtonVisibility) {
                // The follow button's thumbnail is the lock wallpaper bitmap. Its click sets
                // followStatusChanged, acts on the current status and then tracks the status as
                // the view model reports it after the click.
                val followButton = it.addFollowButton().apply {
                    templateConfig?.lockscreenInfo?.wallpaperInfo?.currentWallpaper?.let { previewThumbnail ->
                        this.setPreviewThumbnail(
                            previewThumbnail
                        )
                    }
                    setClickListener {
                        followStatusChanged = true
                        followButtonClick()
                        trackFollowStatus()
                    }
                }
                // Marked checked here and then corrected by updateFollowButtonStatus after show.
                followBtn = followButton as KgPreviewVisualCheckBox
                updateVisualCheckBoxChecked(followBtn, true)
            }
            // The picker button's thumbnail and extra-icon color mode come from the current home
            // wallpaper bitmap.
            val homeButton = it.addHomeWallpaperPickerButton(
                titleResId = R.string.kg_function_button_text_home_pick).apply {
                enableDoubleClick(true)
                templateConfig?.homeInfo?.wallpaperInfo?.currentWallpaper?.let { previewThumbnail ->
                    this.setPreviewThumbnail(previewThumbnail)
                    extraIcon?.let { view -> view.setColorMode(with(BitmapUtil) { previewThumbnail.getColorMode() }) }
                }
                setClickListener {
                    wallpaperButtonClick()
                }
            }
            wallpaperBtn = homeButton as KgPreviewVisualCheckBox
            if (!DeviceUtil.isPad()) {
                it.addDivideLine()
                val blur = it.addHomeBlur().apply {
                    setOnCheckListener {
                        blurButtonChecked()
                        trackBlurButtonStatus()
                    }
                    setOnUncheckListener {
                        blurButtonUnchecked()
                        trackBlurButtonStatus()
                    }
                    // A tap on the disabled blur button shows why: the third-party wallpaper
                    // service is checked first, then an opened gallery, and otherwise a generic
                    // message.
                    setDisableClickListener {
                        if (templateConfig?.homeInfo?.isThirdPartyWallpaper == true) {
                            ToastUtil.showText(context, R.string.kg_effects_tip_not_support_third_party_wallpaper_service)
                        } else {
                            if (isGalleryOpened) {
                                ToastUtil.showText(context, R.string.kg_effects_not_support_gallery_tip)
                            } else {
                                ToastUtil.showText(context, R.string.kg_effects_tip_not_support)
                            }
                        }
                    }
                }
                updateVisualCheckBoxChecked(blurBtn, true)
                this.blurBtn = blur
            }

            // Color modes that arrived before the buttons existed are applied to the new buttons.
            colorModes?.let { collor ->
                onColorModesChanged(collor)
            }
            // Button states are synced after show. A third-party home wallpaper forces blur status
            // 0 (disabled) whatever the stored filter id is.
            it.show(isSelectHomeTemplate)
            updateFollowButtonStatus(followStatus)
            updateWallpaperStatus(homeWallpaperStatus)
            val isThirdPartyWallpaper = this.templateConfig?.homeInfo?.isThirdPartyWallpaper ?: false
            updateBlurButtonStatus(if (isThirdPartyWallpaper) 0 else homeFilterId)

            // Seeds the two remembered blur statuses. When following, the current filter id
            // belongs to the follow mode. Otherwise it belongs to the own-wallpaper mode, and the
            // follow mode is derived from the lock resource type: "image" or "gallery" gives 2,
            // anything else gives 0. Example: a lock video gives 0, so turning follow on later
            // disables blur.
            if (isFollowWallpaper()) {
                lastFollowBlurStatus = homeFilterId
            } else {
                lastWallpaperBlurStatus = homeFilterId
                lastFollowBlurStatus = when (templateConfig?.lockscreenInfo?.wallpaperInfo?.resourceType) {
                    "image",
                    "gallery" -> {
                        2
                    }
                    else -> 0
                }
            }
            // The dynamic switch button is set up only for the home wallpaper's own live photo,
            // never while following.
            if (!isFollowWallpaper()) {
                val wallpaperInfo =
                    templateConfig?.homeInfo?.wallpaperInfo
                setDynamicSwitchButton(wallpaperInfo)
            }
        }
    }

    /**
     * The label is derived from homeFilterId: 0, 1 and any other value each get their own label.
     * It runs after the check listeners have updated the filter id, so it records the new state.
     */
    private fun trackBlurButtonStatus() {
        val status =
            when (homeFilterId) {
                0 -> "不支持"
                1 -> "开"
                else -> "关"
            }
        context?.let { context ->
            TrackHelper.trackClickEditorItem(
                context,
                1,
                context.getString(R.string.kg_wallpaper_filter_type_obscure),
                status,
                null,
                trackId = trackId ?: ""
            )
        }
    }

    /**
     * Statuses 1 and 2 share the "on" label; 0, 3 and any other value share the other label.
     */
    private fun trackFollowStatus() {
        val status =
            when (followStatus) {
                2,
                1 -> "开"
                else -> "关"
            }
        context?.let { context ->
            TrackHelper.trackClickEditorItem(
                context,
                1,
                context.getString(R.string.kg_function_button_text_follow),
                status,
                null,
            )
        }
    }

    /**
     * True only while homeInfo is marked third-party and no new wallpaper has been picked; a null
     * config or homeInfo gives false.
     */
    override fun isInThirdPartyWallpaperService(): Boolean {
        return templateConfig?.homeInfo?.let {
            it.isThirdPartyWallpaper && !wallpaperHasChanged
        } ?: false
    }

    /**
     * Always returns the home info's wallpaper, even while the lock wallpaper is being shown
     * through following.
     */
    override fun getWallpaperInfo(): WallpaperInfo? {
        return templateConfig?.homeInfo?.wallpaperInfo
    }

    /**
     * Status 0 starts full following from the lock wallpaper. Status 1 is promoted to 2: the last
     * matrix is reapplied and the gesture manager's last position is reset. Status 3 resumes half
     * following. Status 2 has no branch, so clicking while fully following changes nothing.
     */
    private fun followButtonClick() {
        Log.d(TAG, "refreshBar: follow click:$followStatus")
        when (followStatus) {
            0 -> {
                followButtonCheckedFromDisable()
            }
            1 -> {
                markEdited()
                onMatrixChanged(lastFollowMatrix)
                EditFragmentViewModel.getViewModel(editFragment)?.apply {
                    this.updateFollowStatus(2)
                }
                ((wallpaperLayer) as? CombinedWallpaperView)?.apply {
                    gestureManager?.resetLastUsePositionInfo()
                }
            }
            3 -> {
                followButtonCheckedFromHalf()
            }
        }
    }

    /**
     * Saves the home position first so that wallpaperButtonChecked can restore it, then shows the
     * lock wallpaper with a switch type computed from the home type to the lock type. On pads a
     * copy with blur off is passed instead. The matrix is posted so it is applied after the
     * current message has finished.
     */
    private fun followButtonCheckedFromDisable() {
        lastWallpaperPositionInfo =
            getPositionInfo(templateConfig?.homeInfo?.wallpaperInfo)
        templateConfig?.lockscreenInfo?.wallpaperInfo?.also { lockInfo ->
            val switchType = getSwitchType(
                templateConfig?.homeInfo?.wallpaperInfo?.resourceType,
                lockInfo.resourceType)
            (wallpaperLayer as CombinedWallpaperView?)?.resetCurrentMagicType()
            if(DeviceUtil.isPad()){
                switchWallpaperView(lockInfo.deepCopy().apply { enableBlur = false }, switchType, null)
            } else {
                switchWallpaperView(lockInfo, switchType, null)
            }
            post{
                onMatrixChanged(lastFollowMatrix)
            }
        }
        // Following becomes full (2), the home wallpaper button drops from 2 to 1, and the
        // follow-mode blur is restored: a third-party home wallpaper forces 0, and a null value
        // falls back to 2.
        EditFragmentViewModel.getViewModel(editFragment)?.apply {
            this.updateFollowStatus(2)
        }
        uncheckWallpaperButton()
        if (true == templateConfig?.homeInfo?.isThirdPartyWallpaper) {
            // 第三方壁纸不支持滤镜效果
            lastFollowBlurStatus = 0
        }
        EditFragmentViewModel.getViewModel(editFragment)?.apply {
            this.updateHomeFilterId(
                lastFollowBlurStatus ?: 2)
        }
        templateConfig?.homeInfo?.wallpaperInfo?.apply { showDynamicButtonStatus(this) }
    }

    /**
     * When the combine edit listener reports selection 1 and following is full (2), any position
     * change demotes it to half following (1). Other statuses are left as they are.
     */
    override fun onPositionInfoChanged() {
        if (combineEditListener?.getCurrentSelect() == 1) {
            EditFragmentViewModel.getViewModel(editFragment)?.also {
                if (it.getFollowStatus().intValue == 2) {
                    it.updateFollowStatus(1)
                }
            }
        }
    }

    /**
     * Shows the lock wallpaper at the lock position saved in lastHalfFollowPositionInfo instead of
     * the default position, sets the follow status to 1, unchecks the home wallpaper button and
     * restores the follow-mode blur (null falls back to 2).
     */
    private fun followButtonCheckedFromHalf() {
        lastWallpaperPositionInfo =
            getPositionInfo(templateConfig?.homeInfo?.wallpaperInfo)
        templateConfig?.lockscreenInfo?.wallpaperInfo?.also { lockInfo ->
            val switchType = getSwitchType(
                templateConfig?.homeInfo?.wallpaperInfo?.resourceType,
                lockInfo.resourceType)
            (wallpaperLayer as CombinedWallpaperView?)?.resetCurrentMagicType()
            switchWallpaperView(lockInfo, switchType, lastHalfFollowPositionInfo)
        }
        EditFragmentViewModel.getViewModel(editFragment)?.apply {
            this.updateFollowStatus(1)
        }
        uncheckWallpaperButton()

        EditFragmentViewModel.getViewModel(editFragment)?.apply {
            this.updateHomeFilterId(
                lastFollowBlurStatus ?: 2)
        }
        templateConfig?.homeInfo?.wallpaperInfo?.apply { showDynamicButtonStatus(this) }
    }

    private fun setWallpaperBtnClickable(clickable: Boolean) {
        wallpaperBtn?.setClickable(clickable)
    }

    /**
     * Status 0 or 2 opens the picker and disables the button against repeat taps. It is re-enabled
     * after the coroutine returns to Main, but only if this view has window focus; otherwise
     * onWindowFocusChanged re-enables it. Status 1 switches back to the stored home wallpaper.
     * Every click is tracked.
     */
    private fun wallpaperButtonClick() {
        Log.d(TAG, "refreshBar: home wallpaper click:$homeWallpaperStatus")
        when (homeWallpaperStatus) {
            0,
            2 -> {
                setWallpaperBtnClickable(false)
                EditorActivityViewModel.getCoroutineScope(
                    context)
                    .launch(Dispatchers.Main) {
                        withContext(Dispatchers.Default) {
                        }
                        if (hasWindowFocus()) {
                            setWallpaperBtnClickable(true)
                        }
                    }

                wallpaperButtonLaunch()
            }
            1 -> {
                wallpaperButtonChecked()
            }
        }
        context?.let { context ->
            TrackHelper.trackClickEditorItem(
                context,
                1,
                context.getString(R.string.kg_function_button_text_home_pick),
                "",
                null,
                trackId = trackId ?: ""
            )
        }
    }


    /**
     * The lock position is saved before the picker opens, so a later return to half following
     * lands where the lock wallpaper was. Nothing is launched when the launcher is null.
     */
    private fun wallpaperButtonLaunch() {
        Log.d(TAG, "refreshBar: ")
        lastHalfFollowPositionInfo =
            getPositionInfo(templateConfig?.lockscreenInfo?.wallpaperInfo)
        wallpaperPickerLauncher?.launch()
    }


    /**
     * Shows the home wallpaper at lastWallpaperPositionInfo, using a switch type computed from the
     * lock type to the home type. It then sets the home wallpaper status to 2, unchecks follow (2
     * becomes 0, 1 becomes 3) and restores the own-wallpaper blur, with null falling back to 2.
     */
    private fun wallpaperButtonChecked() {
        lastHalfFollowPositionInfo =
            getPositionInfo(templateConfig?.lockscreenInfo?.wallpaperInfo)
        templateConfig?.homeInfo?.wallpaperInfo?.also { homeInfo ->
            val switchType = getSwitchType(
                templateConfig?.lockscreenInfo?.wallpaperInfo?.resourceType,
                homeInfo.resourceType)
            (wallpaperLayer as CombinedWallpaperView?)?.resetCurrentMagicType()
            switchWallpaperView(homeInfo, switchType, lastWallpaperPositionInfo)
        }
        EditFragmentViewModel.getViewModel(editFragment)?.apply {
            this.updateHomeWallpaperStatus(2)
        }
        uncheckFollowButton()

        EditFragmentViewModel.getViewModel(editFragment)?.apply {
            this.updateHomeFilterId(
                lastWallpaperBlurStatus ?: 2)
        }
        templateConfig?.homeInfo?.wallpaperInfo?.apply { showDynamicButtonStatus(this) }
    }

    /**
     * The new value is stored in the slot for the mode currently shown, so switching modes later
     * restores it; blurButtonUnchecked does the same with 2.
     */
    private fun blurButtonChecked() {
        if (isFollowWallpaper()) {
            lastFollowBlurStatus = 1
        } else {
            lastWallpaperBlurStatus = 1
        }
        EditFragmentViewModel.getViewModel(editFragment)?.apply {
            this.updateHomeFilterId(1)
        }
    }

    private fun blurButtonUnchecked() {
        if (isFollowWallpaper()) {
            lastFollowBlurStatus = 2
        } else {
            lastWallpaperBlurStatus = 2
        }
        EditFragmentViewModel.getViewModel(editFragment)?.apply {
            this.updateHomeFilterId(2)
        }
    }

    /**
     * Chooses the overlay drawable from the darkness of the home bitmap at creation time, so
     * templateConfig must already be set.
     */
    private fun createHomeIconPreview() = ImageView(context).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setImageResource(
            CommonUtils.obtainHomeLayoutDrawable(
                context, CommonUtils.isDarkWallpaper(
                    templateConfig?.homeInfo?.wallpaperInfo?.currentWallpaper)))
    }

    /**
     * A new bitmap is accepted when it is not from the lock screen, or when it is from the lock
     * screen while following. A null fromLock counts as from the lock screen. Example: fromLock
     * true with follow status 0 ignores the bitmap. When nothing has been stored yet, the home
     * wallpaper bitmap is used.
     */
    fun updateHomeIconPreview(wallpaper: Bitmap? = null, fromLock: Boolean? = false) {
        if (fromLock == false || isFollowWallpaper()) {
            if (wallpaper != null) {
                currentSelectWallpaper = wallpaper
            }
        }

        if (currentSelectWallpaper == null) {
            currentSelectWallpaper =
                templateConfig?.homeInfo?.wallpaperInfo?.currentWallpaper
        }

        homeIconPreview?.apply {
            setImageResource(
                CommonUtils.obtainHomeLayoutDrawable(
                    context, CommonUtils.isDarkWallpaper(currentSelectWallpaper)))
        }
    }


    /**
     * A null matrix is only logged. Only a GLTextureView layer receives the matrix; it is applied
     * and also stored as its last matrix.
     */
    private fun onMatrixChanged(matrix: Matrix?) {
        if (matrix == null) {
            Log.w(TAG, "onChanged: matrix is null")
            return
        }
        val view = wallpaperLayer?.wallpaperLayerView()
        if (view is GLTextureView) {
            Log.w(TAG, "GLTextureView onChanged: matrix is $matrix")
            view.onApply(matrix)
            view.setLastMatrix(matrix)
        }
    }

    /**
     * Every event type, including unknown ones, marks the template as edited before dispatch.
     */
    override fun onEdited(type: Int, data: Any?) {
        Log.i(TAG, "home onEdited: $type, $data")
        markEdited()
        when (type) {
            // Data is either a bare WallpaperTypeInfo (home picker) or an EditData forwarded by
            // trigger, which marks the change as coming from the lock screen. A lock change the
            // home screen is not following only updates the remembered blur, the follow thumbnail
            // and the follow status.
            30 -> {
                wallpaperHasChanged = true
                var fromLock = false
                val wallpaper = if (data is EditData) {
                    fromLock = true
                    data.data as WallpaperTypeInfo?
                } else {
                    data as WallpaperTypeInfo?
                }
                if (DeviceUtil.isPad() && wallpaper != null) {
                    wallpaper.enableBlur = false
                }
                wallpaper?.also {
                    updateLastBlurStatus(fromLock, it.type)
                    if (!isFromLockButNotCheckFollow(fromLock)) {
                        isWallpaperChanged = true
                        updateHomeInfo(wallpaper, fromLock)
                        onWallpaperSelected(wallpaper)
                        if (!fromLock) {
                            startPlayerIfVideoTypeWhenSwitchWallpaper(templateConfig?.homeInfo?.wallpaperInfo)
                        } else {
                            startPlayerIfVideoTypeWhenSwitchWallpaper(templateConfig?.lockscreenInfo?.wallpaperInfo)
                        }
                    }
                    onChangeButton(fromLock, wallpaper.bitmap)
                    updateHomeIconPreview(wallpaper.bitmap, fromLock)
                }
                // For a live-photo home wallpaper, the switch button is created once and reused,
                // and it is hidden while following. Its status is set without notifying the
                // callback: 2 for a normal live photo, otherwise 3. A non-live-photo home
                // wallpaper removes the switch.
                val videoType = templateConfig?.homeInfo?.wallpaperInfo?.videoType
                if (Wallpaper.isLivePhotoResource(videoType)) {
                    val callBack: DynamicButtonClickCallBack =
                        object : DynamicButtonClickCallBack(WeakReference(this)) {
                            override fun onClick(status: Int) {
                                updateVideoOrImageStatus(status)
                            }
                        }
                    dynamicSwitchBtn = dynamicSwitchBtn ?: primaryButtonBar?.addDynamicSwitchButton()
                    dynamicSwitchBtn?.apply {
                        clickCallback = callBack
                        dynamicSwitchCallback = this@HomeTemplateView.dynamicSwitchCallback
                        visibility = if (isFollowWallpaper()) View.GONE else View.VISIBLE
                    }
                    if (!isFromLockButNotCheckFollow(fromLock)) {
                        val mVideoTye = templateConfig?.homeInfo?.wallpaperInfo?.videoType
                        if (Wallpaper.isNormalLivePhotoResource(mVideoTye)) {
                            dynamicSwitchBtn?.changeStatus(2, notifyCallback = false)
                        } else {
                            dynamicSwitchBtn?.changeStatus(3, notifyCallback = false)
                        }
                    }
                    presetButtonGroup = presetButtonGroup ?: primaryButtonBar?.addDynamicButtonGroup()
                } else {
                    dynamicSwitchCallback?.removeDynamicSwitchButton()
                }
            }
            // Accepts the int wrapped in EditData or bare, and uses 0 for anything else.
            // getMagicType maps 1 to 30000 and every other value to 0; the result goes into the
            // home info and the layer's glass shader.
            210 -> {
                val realData = if (data is EditData && data.data is Int) {
                    data.data as Int
                } else if (data is Int) {
                    data
                } else {
                    0
                }
                val magicType = getMagicType(realData)
                templateConfig?.homeInfo?.wallpaperInfo?.updateMagicType(magicType)
                wallpaperLayer?.switchGlassShader(magicType, null)
            }
            // A lock-side change turns half following into full following. The lock wallpaper is
            // shown with content type 1 only while following, and its blur status is always
            // remembered for the follow mode. Event 38 is the same with content type 2.
            37 -> {
                if (isHalfFollowWallpaper()) {
                    EditFragmentViewModel.getViewModel(editFragment)?.apply {
                        this.updateFollowStatus(2)
                    }
                }
                templateConfig?.lockscreenInfo?.wallpaperInfo?.also {
                    updateLastBlurStatus(true, it.resourceType)
                    if (isFollowWallpaper()) {
                        switchWallpaperView(it, 1)
                    }
                }
            }
            38 -> {
                if (isHalfFollowWallpaper()) {
                    EditFragmentViewModel.getViewModel(editFragment)?.apply {
                        this.updateFollowStatus(2)
                    }
                }
                templateConfig?.lockscreenInfo?.wallpaperInfo?.also {
                    updateLastBlurStatus(true, it.resourceType)
                    if (isFollowWallpaper()) {
                        switchWallpaperView(it, 2)
                    }
                }
            }
            // When showing its own wallpaper, the view swaps homeInfo's wallpaperInfo and
            // wallpaperInfoForVideo, so a second 220 or 221 swaps them back. It then shows the
            // lock info when following, or the swapped home info otherwise, with content type 1
            // for 220 and 2 for 221.
            220 -> {
                if (!isFollowWallpaper()) {
                    dynamicSwitchBtn?.checkHomeLivePhotoVideo(templateConfig?.homeInfo,
                        isHistoryTemplate)
                    val videoTemp = templateConfig?.homeInfo?.wallpaperInfoForVideo
                    templateConfig?.homeInfo?.wallpaperInfoForVideo =
                        templateConfig?.homeInfo?.wallpaperInfo
                    templateConfig?.homeInfo?.wallpaperInfo = videoTemp
                }

                val wallpaperInfo = if (isFollowWallpaper()) {
                    templateConfig?.lockscreenInfo?.wallpaperInfo
                } else {
                    templateConfig?.homeInfo?.wallpaperInfo
                }
                wallpaperInfo?.also {
                    updateLastBlurStatus(false, it.resourceType)
                    switchWallpaperView(it, 1)
                }
            }
            221 -> {
                if (!isFollowWallpaper()) {
                    dynamicSwitchBtn?.checkHomeLivePhotoVideo(templateConfig?.homeInfo,
                        isHistoryTemplate)
                    val videoTemp = templateConfig?.homeInfo?.wallpaperInfoForVideo
                    templateConfig?.homeInfo?.wallpaperInfoForVideo =
                        templateConfig?.homeInfo?.wallpaperInfo
                    templateConfig?.homeInfo?.wallpaperInfo = videoTemp
                }
                val wallpaperInfo = if (isFollowWallpaper()) {
                    templateConfig?.lockscreenInfo?.wallpaperInfo
                } else {
                    templateConfig?.homeInfo?.wallpaperInfo
                }
                wallpaperInfo?.also {
                    updateLastBlurStatus(false, it.resourceType)
                    switchWallpaperView(it, 2)
                }
            }
            else -> {}
        }
    }

    /**
     * The picked info's enableBlur is cleared first, so the stored enableBlur always ends false:
     * false && anything is false, and a null wallpaper also gives false. Lock changes stop here.
     * Otherwise the home info copies the picked fields, and positionInfo is reset so the new
     * wallpaper starts unpositioned.
     */
    private fun updateHomeInfo(wallpaper: WallpaperTypeInfo?, fromLock: Boolean) {
        wallpaper?.enableBlur = false
        if (fromLock) return
        templateConfig?.homeInfo?.wallpaperInfo?.also {
            it.currentWallpaper = wallpaper?.bitmap
            it.resourceType = wallpaper?.type
            it.originResourcePath = wallpaper?.resourcePath
            it.source = wallpaper?.resourcePath ?: ""
            it.mask = wallpaper?.maskPath
            it.supportSubject = wallpaper?.supportSubject ?: false
            it.positionInfo = null
            it.isNeedDark = wallpaper?.isNeedDark ?: false
            it.enableBlur = (wallpaper?.enableBlur ?: false) && it.enableBlur

            wallpaper?.enableBlur = it.enableBlur
            it.isSupportLoop = wallpaper?.isSupportLoop ?: true
            it.sensorWallpaperPrams = wallpaper?.sensorWallpaperPrams
            it.videoType = wallpaper?.videoType ?: 0
            it.isAiGenerated = wallpaper?.isAiGenerated ?: false

            // A depth video keeps its resource path as depthVideo; any other type clears both
            // depth fields.
            if (WallpaperEditor.isDepthVideo(wallpaper)) {
                it.depthVideo = wallpaper?.resourcePath
                it.isDepthVideo = true
            } else {
                it.depthVideo = null
                it.isDepthVideo = false
            }
            it.isSupportFullScreenAod = wallpaper?.isSupportFullScreenAod
        }
        // The darkened wallpaper and the alternate video info belong to the replaced wallpaper, so
        // both are dropped.
        templateConfig?.homeInfo?.also {
            it.darkenWallpaper = null
            it.wallpaperInfoForVideo = null
        }
    }

    /**
     * An "image" from the lock side keeps the current blur check (1 if checked, otherwise 2); a
     * home image gives 2; any other type gives 0. Example: the lock picks a video while home is
     * not following, so lastFollowBlurStatus becomes 0 and the view model is left untouched.
     */
    private fun updateLastBlurStatus(fromLock: Boolean, resourceType: String?) {
        val blurStatus = when (resourceType) {
            "image" -> {
                if (fromLock) {
                    if (blurBtn?.isChecked() == true) {
                        1
                    } else {
                        2
                    }
                } else {
                    2
                }
            }
            else -> {
                0
            }
        }
        if (fromLock) {
            lastFollowBlurStatus = blurStatus
        } else {
            lastWallpaperBlurStatus = blurStatus
        }
        updateBlurButtonStatus(fromLock, blurStatus)
    }

    /**
     * Writes to the view model only when the change affects what the home screen shows.
     */
    private fun updateBlurButtonStatus(fromLock: Boolean, blurStatus: Int) {
        if (!isFromLockButNotCheckFollow(fromLock)) {
            EditFragmentViewModel.getViewModel(editFragment)?.apply {
                this.updateHomeFilterId(blurStatus)
            }
        }
    }

    /**
     * True for a lock-side change while the home screen shows its own wallpaper.
     */
    private fun isFromLockButNotCheckFollow(fromLock: Boolean): Boolean = fromLock && !isFollowWallpaper()

    /**
     * Uses the small sensor bitmap only when it exists and needSmallSensorWallpaper accepts the
     * resource type; otherwise it uses currentWallpaper. The wallpaper is always shown as
     * HOME_WALLPAPER. Blur is then reset from the resource type. Content types 1 and 4 start a
     * video, 2 handles the transition background and releases the fast player, and 3 does nothing
     * more.
     */
    private fun switchWallpaperView(
        wallpaperInfo: WallpaperInfo, contentType: Int,
        positionInfo: WallpaperPositionInfo? = null,
    ) {
        (wallpaperLayer as CombinedWallpaperView).switchWallpaperView(
            wallpaperInfo, if (wallpaperInfo.currentSmallSensorWallpaper != null
            ) {
                if (Wallpaper.needSmallSensorWallpaper(wallpaperInfo.resourceType,
                        context)
                ) {
                    wallpaperInfo.currentSmallSensorWallpaper
                } else {
                    wallpaperInfo.currentWallpaper
                }
            } else {
                wallpaperInfo.currentWallpaper
            }, positionInfo, true, true, WallpaperInfoType.HOME_WALLPAPER)
        updateBlurButtonStatus(wallpaperInfo)

        when (contentType) {
            1 -> {
                startPlayerIfVideoTypeWhenSwitchWallpaper(wallpaperInfo)
            }
            2 -> {
                if (transitionBackground == null) {
                    needResetBackground = true
                } else {
                    (wallpaperLayer as CombinedWallpaperView).background =
                        BitmapDrawable(resources, transitionBackground)
                    needRemoveBackground = true
                }

                releaseFastPlayer()
            }

            4 -> startPlayerIfVideoTypeWhenSwitchWallpaper(wallpaperInfo)
        }
        // Called with fromLock left at false, so the shown bitmap always becomes the icon
        // overlay's reference.
        updateHomeIconPreview(wallpaperInfo.currentWallpaper)
    }

    /**
     * Acts only on "video" resources. A center-crop of the still frame is set first and then
     * replaced by transitionBackground when one exists; otherwise a background reset is flagged.
     */
    private fun startPlayerIfVideoTypeWhenSwitchWallpaper(info: WallpaperInfo?) {
        Log.d(TAG, "startPlayerIfVideoType: $info")
        if (info == null) {
            return
        }
        if (!TextUtils.equals(info.resourceType, "video")) return
        (wallpaperLayer as CombinedWallpaperView).apply {
            info.currentWallpaper?.let {
                background = CenterCropDrawable(it)
            }
            if (transitionBackground == null) {
                needResetBackground = true
            } else {
                background = BitmapDrawable(resources, transitionBackground)
                needRemoveBackground = true
            }
            startForcePlayerWithNormalVideo(
                info.originResourcePath, homePageFocus(), "home normal")
        }
    }

    /**
     * Any switch resets blur from the resource type alone, so an "image" becomes 2 (enabled,
     * unchecked) and everything else 0, discarding an earlier 1.
     */
    private fun updateBlurButtonStatus(wallpaperInfo: WallpaperInfo) {
        val magicType = wallpaperInfo.magicType
        val blurStatus = when (wallpaperInfo.resourceType) {
            "image" -> {
                2
            }
            else -> {
                0
            }
        }
        EditFragmentViewModel.getViewModel(editFragment)?.apply {
            this.updateHomeFilterId(blurStatus)
        }
    }

    /**
     * Example cases: video or sensor to image gives 2, sensor to video gives 4, video to sensor
     * gives 1, image to video or sensor gives 1, and image to image gives 3. With another or null
     * source, a sensor or video target gives 1 and anything else gives 3.
     */
    private fun getSwitchType(srcType: String?, dstType: String?) = when {
        srcType == "video" || srcType == "sensor" -> {
            when (dstType) {
                "image" -> 2
                "video" -> 4
                "sensor" -> 1
                else -> 3
            }
        }
        srcType == "image" -> {
            when (dstType) {
                "sensor", "video" -> 1
                else -> 3
            }
        }
        (dstType == "sensor" || dstType == "video") -> {
            1
        }
        else -> 3
    }

    /**
     * Tags the info as HOME_WALLPAPER before passing it to the layer.
     */
    override fun onWallpaperSelected(info: WallpaperTypeInfo?) {
        info?.infoType = WallpaperInfoType.HOME_WALLPAPER
        wallpaperLayer?.onWallpaperSelected(info, fromWhereTag)
    }

    /**
     * A lock-side change while following sets the status to 2, so half following becomes full;
     * from status 3 it goes to 0, and status 0 is left unchanged. A home-side change sets the home
     * wallpaper status to 2, unchecks follow and refreshes the picker thumbnail and icon color.
     */
    private fun onChangeButton(fromLock: Boolean, bitmap: Bitmap?) {
        val model = EditFragmentViewModel.getViewModel(editFragment)
        if (fromLock) {
            when {
                isFollowWallpaper() -> {
                    model?.updateFollowStatus(2)
                }
                isHalfFollowWallpaperDisable() -> {
                    model?.updateFollowStatus(0)
                }
                else -> {
                }
            }
            if (bitmap != null) {
                followBtn?.setPreviewThumbnail(bitmap)
            }
        } else {
            model?.apply {
                this.updateHomeWallpaperStatus(2)
                uncheckFollowButton()
            }
            if (bitmap != null) {
                wallpaperBtn?.setPreviewThumbnail(bitmap)
                wallpaperBtn?.extraIcon?.let { view ->
                    val colorMode = with(BitmapUtil) { bitmap.getColorMode() }
                    view.setColorMode(colorMode)
                }

            }
        }
    }

    /**
     * Full following (2) drops to 0 and half following (1) to 3; any other status is kept.
     */
    private fun uncheckFollowButton() {
        val model = EditFragmentViewModel.getViewModel(editFragment)
        when (followStatus) {
            2 -> {
                model?.updateFollowStatus(0)
            }
            1 -> {
                model?.updateFollowStatus(3)
            }
            else -> {
            }
        }
    }

    /**
     * Only a checked home wallpaper (2) is lowered to 1; 0 and 1 are left as they are.
     */
    private fun uncheckWallpaperButton() {
        if (homeWallpaperStatus == 2) {
            EditFragmentViewModel.getViewModel(editFragment)?.apply {
                this.updateHomeWallpaperStatus(1)
            }
        }
    }

    /**
     * Used at load: it starts "video" resources with a center-cropped still frame behind them,
     * with no transition-background handling.
     */
    private fun startPlayerIfVideoType(wallpaperInfo: WallpaperInfo?) {
        Log.d(TAG, "startPlayerIfVideoType: $wallpaperInfo")
        if (wallpaperInfo == null) {
            return
        }
        if (!TextUtils.equals(wallpaperInfo.resourceType, "video")) return
        (wallpaperLayer as CombinedWallpaperView).apply {
            wallpaperInfo.currentWallpaper?.let {
                background = CenterCropDrawable(it)
            }
            startForcePlayerWithNormalVideo(wallpaperInfo.originResourcePath,
                homePageFocus(),
                "home normal")
        }

    }

    /**
     * Type 1 stores the matrix and applies it only under full following; type 3 only stores it.
     * Type 2 forwards the whole EditData for events 30, 210, 37 and 38, so onEdited can tell the
     * change came from the lock side. Type 4 checks whether the background must be removed, and
     * other types are ignored.
     */
    override fun trigger(type: Int, data: Any?) {
        val mFollowStatus = this.followStatus
        Log.d(TAG, "type is $type,data is $data,fellowStatus is $mFollowStatus")

        when (type) {
            1 -> {
                if (data is Matrix) {
                    lastFollowMatrix = data
                    if (isFollowAll()) {
                        onMatrixChanged(lastFollowMatrix)
                    }
                }
            }
            2 -> {
                val editData = data as? EditData
                if (editData != null) {
                    if (shouldFollowEventType(editData.eventType)) {
                        onEdited(editData.eventType, data)
                    }
                }
            }
            3 -> {
                if (data is Matrix) {
                    lastFollowMatrix = data
                }
            }
            4 -> {
                checkNeedRemoveBackground()
            }
        }
    }

    /**
     * Statuses other than 2 and 3 are ignored.
     */
    override fun updateVideoOrImageStatus(status: Int) {
        when (status) {
            2 -> {
                onEdited(220, null)
            }
            3 -> {
                onEdited(221, null)
            }
            else -> {

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        currentSelectWallpaper = null
    }


    /**
     * Shows the switch only for a live-photo home wallpaper when not following.
     */
    private fun showDynamicButtonStatus(homeInfo: WallpaperInfo?) {
        if (isFollowWallpaper()) {
            return
        }
        if (Wallpaper.isLivePhotoResource(homeInfo?.videoType)) {
            dynamicSwitchCallback?.showDynamicSwitchButton()
        }
    }

    /**
     * As used here: 2 is full following, 1 is half following, 3 is disabled half following, and 0
     * is no following.
     */
    private fun isFollowAll(): Boolean = followStatus == 2

    private fun isFollowWallpaper(): Boolean = (followStatus == 2) || (followStatus == 1)

    private fun isHalfFollowWallpaper(): Boolean = followStatus == 1

    private fun isHalfFollowWallpaperDisable(): Boolean = followStatus == 3

    /**
     * These getters read the view model on every access; a missing view model or value gives 0,
     * and isSelectHomeTemplate gives false.
     */
    private val followStatus: Int
        get() = EditFragmentViewModel.getViewModel(editFragment)?.getFollowStatus()?.intValue
            ?: 0

    private val homeWallpaperStatus: Int
        get() = EditFragmentViewModel.getViewModel(editFragment)?.getHomeWallpaperStatus()?.intValue
            ?: 0

    private val homeFilterId: Int
        get() = EditFragmentViewModel.getViewModel(editFragment)?.getHomeFilterId()?.intValue
            ?: 0

    private val isSelectHomeTemplate: Boolean
        get() = EditFragmentViewModel.getViewModel(editFragment)?.selectTemplate == 1


    override fun startPickColorFromWallpaper(
        title: Bitmap?,
        isTitle: Boolean,
        isSetLockWallpaper: Boolean,
        setWallpaperColorMode: (() -> Unit)?,
    ) {

    }

    /**
     * Returns -1 until a follow click or wallpaper status 1 or 2 has set the flag, and the current
     * follow status after that.
     */
    fun followStatusIsChanged(): Int {
        if (!followStatusChanged) {
            return -1
        }
        return EditFragmentViewModel.getViewModel(editFragment)?.getFollowStatus()?.intValue
            ?: 0
    }

    override val fromWhereTag: String?
        get() = "HomeTemplateView"

    /**
     * Regaining focus re-enables the picker button that wallpaperButtonClick disabled.
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) {
            setWallpaperBtnClickable(true)
        }
    }

    private fun getMagicType(realData: Int) = when (realData) {
        1 -> 30000
        else -> 0
    }

    /**
     * Events 220 and 221 are never forwarded from the lock side, because they swap the home info's
     * own wallpaper and video info.
     */
    private fun shouldFollowEventType(eventType: Int) = eventType == 30
        || eventType == 210
        || eventType == 37
        || eventType == 38

    companion object {
        private const val TAG = "Keyguard-Editor-HomeTemplateView"
    }
}
