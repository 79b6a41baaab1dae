package com.miui.keyguard.editor.edit.base

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.miui.fastplayer.FastPlayer
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.ExtraInfo
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.TemplateConfig
import com.miui.keyguard.editor.data.bean.WallpaperTypeInfo
import com.miui.keyguard.editor.data.bean.defaultNotSupportTypes
import com.miui.keyguard.editor.data.template.LockWallpaperSource
import com.miui.keyguard.editor.data.template.StatusRecord
import com.miui.keyguard.editor.data.util.throwIfDebug
import com.miui.keyguard.editor.edit.aiwapper.AIGenerateFinishCallback
import com.miui.keyguard.editor.edit.aiwapper.AIWallPaperManager
import com.miui.keyguard.editor.edit.wallpaper.CombinedWallpaperView
import com.miui.keyguard.editor.edit.wallpaper.GLTextureView
import com.miui.keyguard.editor.edit.wallpaper.HierarchyImageView
import com.miui.keyguard.editor.edit.wallpaper.IWallpaperLayer
import com.miui.keyguard.editor.edit.wallpaper.WallpaperEditParam
import com.miui.keyguard.editor.homepage.view.EditorLoadingView
import com.miui.keyguard.editor.track.TrackHelper
import com.miui.keyguard.editor.utils.DepthVideoParam
import com.miui.keyguard.editor.utils.DeviceScreenshotHelper
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.DualClockManager
import com.miui.keyguard.editor.utils.FileUtil
import com.miui.keyguard.editor.utils.OnHierarchyEnableChangeListener
import com.miui.keyguard.editor.utils.ToastUtil
import com.miui.keyguard.editor.utils.Wallpaper
import com.miui.keyguard.editor.utils.alphaTo
import com.miui.keyguard.editor.utils.getBoolean
import com.miui.keyguard.editor.utils.putBoolean
import com.miui.keyguard.editor.utils.segment.CacheInfo
import com.miui.keyguard.editor.utils.segment.ImageSegmentCache
import com.miui.keyguard.editor.utils.segment.SegmentInfo
import com.miui.keyguard.editor.view.AlertDialogBuilder
import com.miui.keyguard.editor.view.CenterCropDrawable
import com.miui.keyguard.editor.viewmodel.EditFragmentViewModel
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import java.lang.ref.WeakReference
import miuix.androidbasewidget.widget.ProgressBar
import miuix.appcompat.app.AlertDialog
import miuix.appcompat.app.AppCompatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EffectsTemplateView(context: Context) : BaseTemplateView(context) {

    /**
     * Weak handle to this same view; the processHierarchy coroutines call get() after their
     * background step and run the follow-up in apply only when it still returns the view.
     */
    internal val weakContext: WeakReference<EffectsTemplateView> = WeakReference(this)
    /**
     * Latest wallpaper picked through EDIT_WALLPAPER; set from the event data and then handed to
     * the AI manager, setBackgroundBeforeVideoPlay, changeEffectData and the hierarchy paths in
     * that order.
     */
    private var wallpaperTypeInfo: WallpaperTypeInfo? = null
    /**
     * Segment cache built on the application context, so it is not tied to the activity that hosts
     * this view.
     */
    val segmentCache = ImageSegmentCache(context.applicationContext)
    /**
     * Holds the current subject cut-out in subjectInfo, which getSubjectInfo returns. Created only
     * in initializePrimaryButtonBar on devices that support hierarchy and when a fragment view
     * model exists; while it is null every subjectInfo write in this class is skipped by the safe
     * call.
     */
    var segmentEditor: ImageSegmentEditor? = null
    /**
     * Full-size loading overlay created lazily by showHierarchyLoading and added to this view's
     * parent rather than to this view; reused on later calls.
     */
    private var hierarchyLoadingView: View? = null
    /**
     * Null means the preference has not been read yet; showEffectsTipDialog loads it once and then
     * keeps this in-memory copy in step with what it writes back.
     */
    private var shouldShowEffectsTip: Boolean? = null
    /**
     * Created on the first depth video check and released and cleared in onDestroy, so a later
     * check would build a fresh player.
     */
    private var fastPlayer: FastPlayer? = null

    /**
     * Shared AIWallPaperManager instance, assigned and initialised with this view in
     * initAIWallPaperManager and again in addAIGenerateButton; the release calls in onStartApply
     * and onDestroy fetch the instance themselves.
     */
    private var aiWallPaperManager: AIWallPaperManager? = null
    init {
        Log.d(TAG, "EffectsTemplateView: init")
    }

    override fun initAIWallPaperManager() {
        aiWallPaperManager = AIWallPaperManager.getInstance()
        aiWallPaperManager?.init(context, this)
    }

    /**
     * When the bounds change, the avoid rect is re-read from the clock layer and pushed to the
     * hierarchy layer's avoid controller before super lays out the children; unchanged layouts
     * skip this.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (changed) {
            (hierarchyLayer as? HierarchyImageView)?.avoidController?.setUpAvoidRect(hierarchyAvoidRect())
        }
        super.onLayout(changed, left, top, right, bottom)
    }

    /**
     * Returns null, so no foreground layer exists, when the config is null, the view is not
     * editable, the device lacks hierarchy support or video depth is unsupported; these checks run
     * before any view is created.
     */
    override fun createDepthVideoForegroundLayer(
        context: Context,
        templateConfig: TemplateConfig?,
        showAfterCreate: Boolean
    ): View? {
        if (templateConfig == null || !editable()) return null
        if (!DeviceUtil.isSupportHierarchyDevices()) return null
        if (!FileUtil.isSupportVideoDepth()) return null

        val depthVideoForegroundLayer = IWallpaperLayer.createDepthVideoForegroundView(
            context,
            templateConfig.wallpaperInfo?.currentWallpaper,
            null,
            fromWhereTag
        )
        val editFragmentViewModel = EditFragmentViewModel.getViewModel(editFragment)
        // Only a VIDEO resource updates the status here: a depth-video magic type maps to
        // HIERARCHY_AVOID_OPEN_WITH_LIVE, any other to HIERARCHY_AVOID_CLOSE_WITH_LIVE; images
        // leave the status as it was, and a null view model skips the update.
        if (templateConfig.wallpaperInfo?.resourceType == VIDEO) {
            if (MagicType.isDepthVideo(templateConfig.wallpaperInfo?.magicType)) {
                editFragmentViewModel?.updateHierarchyStatus(HIERARCHY_AVOID_OPEN_WITH_LIVE)
            } else {
                editFragmentViewModel?.updateHierarchyStatus(HIERARCHY_AVOID_CLOSE_WITH_LIVE)
            }
        }
        return depthVideoForegroundLayer
    }

    /**
     * Builds the AI generate button and wires both its enabled and its disabled click paths.
     * Without a primary button bar the manager is still initialised but no button is added and
     * nothing else runs.
     */
    override fun addAIGenerateButton() {
        Log.i("AIWallPaperManager", "addAIGenerateButton")
        aiWallPaperManager = AIWallPaperManager.getInstance()
        aiWallPaperManager?.init(context, this)
        val buttonBar = primaryButtonBar ?: return
        aiGenerateBtn = buttonBar.addAiGenerateButton()
        aiGenerateBtn?.icon?.scaleType = ImageView.ScaleType.CENTER_INSIDE
        aiGenerateBtn?.borderLayout?.setPadding(
            resources.getDimensionPixelSize(R.dimen.kg_function_button_padding),
            resources.getDimensionPixelSize(R.dimen.kg_function_button_padding),
            resources.getDimensionPixelSize(R.dimen.kg_function_button_padding),
            resources.getDimensionPixelSize(R.dimen.kg_function_button_padding)
        )
        // The icon starts at the generate-button height; updateGenerateView later switches it
        // between this size and the generic function button size depending on whether a generation
        // is running. A missing context gives size 0.
        aiGenerateButtonIconSize(context?.resources?.getDimensionPixelSize(R.dimen.kg_function_ai_generate_button_height) ?: 0)

        // Only this setup and the EDIT_WALLPAPER branch of onEdited pass true for
        // resetEnableStatus; every other refresh keeps the default false.
        updateAiGenerateBtnStatus(true)
        val onClickListener = View.OnClickListener {
            val isGenerateRunning = aiWallPaperManager?.isGenerateRunning() == true
            // While a generation runs, a click opens the progress page instead of starting
            // another. isOpenSourcePhoto is true only when the activity intent carries openSource
            // equal to 0; a missing extra reads as -1, which gives false.
            if (isGenerateRunning) {
                val isOpenSourcePhoto =
                    editFragment?.activity?.intent?.getIntExtra("openSource", -1) == 0
                aiWallPaperManager?.openGeneratingPage(context, isOpenSourcePhoto)
            } else {
                // Starting a generation hands over the lock-screen wallpaper info, a converter
                // bound to this view and a finish callback that holds this view only weakly, then
                // refreshes the button state and records a click event.
                val wallpaperInfo = templateConfig?.lockscreenInfo?.wallpaperInfo
                val isEditInfoMation =
                    editFragment?.activity?.intent?.getIntExtra("openSource", -1) == 0

                aiWallPaperManager?.startAIGenerate(
                    editFragment,
                    wallpaperInfo,
                    isEditInfoMation,
                    WallpaperInfoConverter(this@EffectsTemplateView),
                    AIGenerateFinishCallback(WeakReference(this@EffectsTemplateView))
                )
                updateAiGenerateBtnStatus()
                context?.apply {
                    TrackHelper.trackClickEditorItem(
                        this,
                        0,
                        getString(R.string.kg_title_ai_generate),
                        "开",
                        null
                    )
                }
            }
        }
        // Runs when the button is disabled. The manager supplies a title, message and icon flag:
        // with no title only the message is toasted (empty text when absent), otherwise a dialog
        // is shown. A null result from the manager does nothing.
        val disableClickListener = View.OnClickListener {
            aiWallPaperManager?.getDisableTips(context)?.let {
                if (it.first.isNullOrEmpty()) {
                    ToastUtil.showText(context, it.second.orEmpty())
                } else {
                    showDisableAlert(it)
                }
            }
        }

        aiGenerateBtn?.setClickListener(onClickListener)
        aiGenerateBtn?.setDisableClickListener(disableClickListener)

        // Accessibility clicks bypass the normal click listeners, so ACTION_CLICK is routed by
        // isEnabled to the same two listeners and reported as handled; every other action falls
        // through to the default delegate.
        aiGenerateBtn?.accessibilityDelegate =
            object : View.AccessibilityDelegate() {
                override fun performAccessibilityAction(
                    host: View,
                    action: Int,
                    args: Bundle?
                ): Boolean {
                    if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                        if (aiGenerateBtn?.isEnabled == true) {
                            onClickListener.onClick(aiGenerateBtn)
                        } else {
                            disableClickListener.onClick(aiGenerateBtn)
                        }
                        return true
                    }
                    return super.performAccessibilityAction(host, action, args)
                }
            }

        // Brings the label, icon and mask in line with the manager's running flag right away,
        // before the asynchronous status refresh lands.
        updateGenerateView()
    }

    /**
     * Only a VIDEO wallpaper flagged isDepthVideo is checked. The last depth frame is decoded on
     * the IO dispatcher and, if one exists and the magic type is depth video, passed with this
     * view's current width and height to the avoid controller.
     */
    override fun startCheckDepthVideoAvoid() {
        val wallpaperInfo = getWallpaperInfo()
        Log.d(
            TAG,
            "startCheckDepthVideoAvoid: ${wallpaperInfo?.resourceType} ${wallpaperInfo?.isDepthVideo} ${wallpaperInfo?.magicType}"
        )
        if (wallpaperInfo?.resourceType == VIDEO && wallpaperInfo?.isDepthVideo == true) {

            // The player is created once and reused across checks until onDestroy.
            if (fastPlayer == null) {
                fastPlayer = FastPlayer(context)
            }

            // If the fragment has no coroutine scope nothing is launched and no avoid check
            // happens.
            EditFragmentViewModel.getCoroutineScope(editFragment)?.launch(Dispatchers.IO) {
                val lastFrameBitmap = fastPlayer?.getLastDepthFrame(wallpaperInfo?.originResourcePath)
                if (lastFrameBitmap != null && MagicType.isDepthVideo(wallpaperInfo?.magicType)) {
                    (hierarchyLayer as? HierarchyImageView)?.avoidController?.onDepthVideoChange(
                        DepthVideoParam(
                            lastFrameBitmap,
                            width,
                            height
                        )
                    )
                }
            }
        }
    }

    /**
     * Builds the HierarchyImageView that shows the subject cut-out and decides the initial
     * hierarchy status. Returns null on devices without hierarchy support, when the config or its
     * wallpaper info is null, and when the gallery is opened; otherwise a layer is always
     * returned, possibly hidden.
     */
    override fun createHierarchyLayer(context: Context, config: TemplateConfig?): View? {
        if (!DeviceUtil.isSupportHierarchyDevices()) {
            Log.i(TAG, "createHierarchyLayer: disable")
            return null
        }
        val wallpaperInfo = config?.wallpaperInfo
        if (config == null || wallpaperInfo == null) {
            Log.w(TAG, "createHierarchyLayer: wallpaper info is null")
            return null
        }

        // In the gallery case hierarchy is disabled and a depth magic type is demoted, but an
        // existing subject bitmap is still stored in the segment editor so getSubjectInfo keeps
        // answering.
        if (isGalleryOpened()) {
            disableHierarchyWhenGalleryOpened()
            wallpaperInfo.subjectBitmap?.let {
                segmentEditor?.subjectInfo = SegmentInfo(bitmap = it, rect = null)
            }
            return null
        }

        val hierarchyLayer = HierarchyImageView(context)
        val editViewModel = EditFragmentViewModel.getViewModel(editFragment)
        // Editing and screenshot rendering both set up the layer's components; any other render
        // skips straight to the layout step.
        if (editable() || isCreateForScreenShot()) {
            val createForScreenShot = isCreateForScreenShot()
            hierarchyLayer.initComponentWhenTemplateViewEditable(createForScreenShot)
            // For screenshots the controller receives a keyed map of rects plus the unsupported
            // wallpaper types, and no enable listener is attached.
            if (createForScreenShot) {
                val map = screenShotHierarchyAvoidRectMap()
                Log.i(
                    TAG,
                    "${
                        EffectsTemplateView::class.java.simpleName
                    } $hierarchyLayer template create for screenshot hierarchy avoid check map $map"
                )
                hierarchyLayer.avoidController?.setUpAvoidRect(map, unSupportHierarchyTypes())
            } else {
                // In edit mode a single rect is used, and the listener below reacts whenever the
                // controller switches hierarchy on or off.
                val avoidRect = hierarchyAvoidRect()
                Log.i(
                    TAG,
                    "${
                        EffectsTemplateView::class.java.simpleName
                    } $hierarchyLayer avoid rect $avoidRect"
                )
                hierarchyLayer.avoidController?.setUpAvoidRect(avoidRect)
                // Called by the avoid controller. For a VIDEO wallpaper only the WITH_LIVE status
                // and a matching onEdited event are sent; for other wallpapers the magic type is
                // rewritten to MAGIC_DEPTH or MAGIC_ORIGIN, the config is reloaded for the filter
                // with true, and the status becomes AVOID_OPEN or AVOID_CLOSE.
                hierarchyLayer.avoidController?.addHierarchyEnableChangeListener(object : OnHierarchyEnableChangeListener {
                    override fun onHierarchyEnableChange(enable: Boolean) {
                        Log.i(TAG, "onHierarchyEnableChange $enable")
                        (clockLayer as? BaseClockView)?.resetStyleEditor()
                        if (enable) {
                            val resourceType =
                                templateConfig?.lockscreenInfo?.wallpaperInfo?.resourceType
                            if (TextUtils.equals(resourceType, VIDEO)) {
                                editViewModel?.updateHierarchyStatus(
                                    HIERARCHY_AVOID_OPEN_WITH_LIVE
                                )
                                onEdited(
                                    EDIT_HIERARCHY_AVOID_WITH_LIVE_OPEN,
                                    null
                                )
                            } else {
                                templateConfig?.lockscreenInfo?.wallpaperInfo?.updateMagicType(
                                    MAGIC_DEPTH
                                )
                                if (editViewModel != null) {
                                    onHierarchyEnable()
                                    editViewModel.reloadTemplateConfigForWallpaperFilter(
                                        templateConfig,
                                        true
                                    )
                                    editViewModel.updateHierarchyStatus(HIERARCHY_AVOID_OPEN)
                                }
                                onHierarchyEnable()
                            }
                        } else {
                            val resourceType =
                                templateConfig?.lockscreenInfo?.wallpaperInfo?.resourceType
                            val isVideoWallpaper =
                                TextUtils.equals(resourceType, VIDEO)
                            // When closing for a video, ignoreCheck is true exactly when the
                            // hierarchy button is currently checked.
                            if (isVideoWallpaper) {
                                editViewModel?.updateHierarchyStatus(
                                    HIERARCHY_AVOID_CLOSE, ignoreCheck = hierarchyBtn?.isChecked == true
                                )
                                onEdited(
                                    EDIT_HIERARCHY_AVOID_WITH_LIVE_CLOSE,
                                    null
                                )
                            } else {
                                templateConfig?.lockscreenInfo?.wallpaperInfo?.updateMagicType(
                                    MAGIC_ORIGIN
                                )
                                if (editViewModel != null) {
                                    onHierarchyDisable()
                                    editViewModel.reloadTemplateConfigForWallpaperFilter(
                                        templateConfig,
                                        true
                                    )
                                    editViewModel.updateHierarchyStatus(HIERARCHY_AVOID_CLOSE)
                                }
                                onHierarchyDisable()
                            }
                        }
                    }
                })
            }
        }
        hierarchyLayer.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        Log.i(TAG, "createHierarchyLayer: ${wallpaperInfo.magicType}")
        // setEditMode receives editable() alone, without the screenshot flag used in the setup
        // above.
        hierarchyLayer.setEditMode(editable())

        // Without a stored subject bitmap, or inside a third-party wallpaper service, the subject
        // must be produced now; the layer stays GONE until a result makes onHierarchySelected show
        // it.
        if (wallpaperInfo.subjectBitmap == null || isInThirdPartyWallpaperService()) {
            // Segmentation on init is skipped when templateSource equals -2L or the view is not
            // editable; that path only hides the layer and marks hierarchy disabled with the true
            // flag.
            if (shouldSegmentOnInit() && editable()) {
                if (!isWallpaperSupportHierarchy(
                        wallpaperInfo.resourceType,
                        wallpaperInfo.videoType
                    )
                ) {
                    editViewModel?.updateHierarchyStatus(HIERARCHY_DISABLE)
                } else {
                    // The darkened wallpaper is preferred as segmentation input when the config
                    // has one. MATTING_MODE_SUBJECT_INFO sends processHierarchy to its cache or
                    // segmenter branch, which also needs supportSubject unless the type is
                    // gallery.
                    val wallpaper = config.darkenWallpaper ?: config.wallpaperInfo?.currentWallpaper
                    val info = WallpaperTypeInfo(
                        wallpaper,
                        wallpaperInfo.resourceType,
                        wallpaperInfo.originResourcePath,
                        mattingMode = MATTING_MODE_SUBJECT_INFO,
                        supportSubject = wallpaperInfo.supportSubject,
                        isSupportFullScreenAod = wallpaperInfo.isSupportFullScreenAod,
                    )
                    processHierarchy(info, fromInit = true)
                    // The config's own matting mode is updated after the request is launched;
                    // processHierarchy reads the separate WallpaperTypeInfo built above, not this
                    // field.
                    config.wallpaperInfo?.mattingMode = MATTING_MODE_SUBJECT_INFO
                }
                // Glass filter availability is set from the resource type in both outcomes of the
                // support check above.
                setGlassFilterEnable(isWallpaperSupportGlassFilter(wallpaperInfo.resourceType))
                hierarchyLayer.visibility = View.GONE
            } else {
                hierarchyLayer.visibility = View.GONE
                editViewModel?.updateHierarchyStatus(HIERARCHY_DISABLE, true)
            }
        } else {
            // Reached only when subjectBitmap was non-null in the check above and no third-party
            // service is active; the stored bitmap becomes the current subject without segmenting
            // again.
            segmentEditor?.subjectInfo = SegmentInfo(bitmap = wallpaperInfo.subjectBitmap!!, rect = null)
            // Editable and screenshot renders rely on the depth magic type alone. Other renders
            // also consult the per-screen setting for the current screen status and dual clock; a
            // null setting counts as true.
            val isOpenHierarchyEnable =
                if (editable() || isCreateForScreenShot()) {
                    MagicType.isDepth(wallpaperInfo.magicType)
                } else {
                    // 非编辑状态下还需按当前屏幕及双时钟状态判断是否开启分层
                    MagicType.isDepth(wallpaperInfo.magicType) && (
                            wallpaperInfo.largeScreenHierarchyEnable?.getCurrentScreenHierarchy(
                                DeviceUtil.getScreenStatus(
                                    context
                                ),
                                isDualClock
                            ) ?: true
                            )
                }

            // A depth-video magic type loads the subject bitmap even when the open check failed,
            // but userOpenHierarchy below then stays false.
            if (isOpenHierarchyEnable || MagicType.isDepthVideo(wallpaperInfo.magicType)) {
                Log.i(
                    TAG,
                    " depth subject, magicType=${wallpaperInfo.magicType}"
                )
                config.wallpaperInfo?.mattingMode = MATTING_MODE_SUBJECT_MASK
                editViewModel?.updateHierarchyStatus(HIERARCHY_USER_OPEN, true)
                hierarchyLayer.setImageBitmap(wallpaperInfo.subjectBitmap)
                // Trace: depth magic on a preset depth video gives isOpenHierarchyEnable true yet
                // userOpenHierarchy false; the same magic on a non-preset wallpaper gives true for
                // both.
                val userOpenHierarchy = isOpenHierarchyEnable &&
                        !DepthPresetDownloadManager.isPresetDepthVideo(wallpaperInfo, isPreset == true)
                hierarchyLayer.avoidController?.setUserOpenHierarchy(userOpenHierarchy)
                Log.i(
                    TAG,
                    "create hierarchyLayer, isOpenHierarchyEnable=$userOpenHierarchy"
                )
            } else {
                // Any other magic type leaves the layer without a bitmap and reports USER_CLOSE.
                editViewModel?.updateHierarchyStatus(HIERARCHY_USER_CLOSE, true)
            }
        }

        // The layer follows wallpaper gestures for every source except WALLPAPER_MANAGER, and even
        // that source is included inside a third-party theme.
        if (config.wallpaperInfo?.currentLockWallpaperSource != LockWallpaperSource.WALLPAPER_MANAGER || config.isThirdPartyTheme) {
            wallpaperLayer?.addGestureListener(hierarchyLayer)
        }
        // Final guard: when hierarchy should not be enabled, an open status set above (USER_OPEN
        // or AVOID_OPEN) becomes USER_CLOSE; DISABLE and the close statuses are left untouched.
        if (!shouldEnableHierarchy()) {
            val status = editViewModel?.getHierarchyStatus()?.intValue
            if (status == HIERARCHY_USER_OPEN || status == HIERARCHY_AVOID_OPEN) {
                Log.i(TAG, "createHierarchyLayer: init close")
                editViewModel?.updateHierarchyStatus(HIERARCHY_USER_CLOSE, false, false)
            }
        }
        return hierarchyLayer
    }

    /**
     * Two visual states keyed on the manager's running flag: running shows the generating label,
     * the generic button size, a generating icon and a visible mask; idle restores the generate
     * label, size and icon and hides the mask.
     */
    private fun updateGenerateView() {
        Log.d(
            "AIWallPaperManager",
            "updateGenerateView isGenerateRunning - ${aiWallPaperManager?.isGenerateRunning()}"
        )
        primaryButtonBar?.aiGenerateButton?.apply {
            val viewContext = this@EffectsTemplateView.context
            if (aiWallPaperManager?.isGenerateRunning() == true) {
                label?.let {
                    it.text = viewContext.getString(R.string.kg_title_ai_generating)
                }
                aiGenerateButtonIconSize(viewContext?.resources?.getDimensionPixelSize(R.dimen.kg_function_button_size) ?: 0)
                icon?.let {
                    it.setImageResource(R.drawable.kg_function_button_icon_generating)
                }
                maskView?.let {
                    it.setImageResource(R.drawable.kg_function_button_bg_generate)
                    it.scaleType = ImageView.ScaleType.FIT_CENTER
                    it.visibility = View.VISIBLE
                }
                // The mask image may draw past the button, which needs every ancestor to stop
                // clipping.
                maskView?.disableClippingForParents()
            } else {
                label?.let {
                    it.text = viewContext.getString(R.string.kg_title_ai_generate)
                }
                aiGenerateButtonIconSize(viewContext?.resources?.getDimensionPixelSize(R.dimen.kg_function_ai_generate_button_height) ?: 0)
                icon?.let {
                    it.setImageResource(R.drawable.kg_function_button_icon_generate)
                }
                maskView?.visibility = View.GONE
            }
        }
    }

    /**
     * Only a depth magic type is reset to MAGIC_ORIGIN; a shader or other type stays, so a chosen
     * filter survives opening the gallery while the subject layer does not.
     */
    private fun disableHierarchyWhenGalleryOpened() {
        val editFragmentViewModel = EditFragmentViewModel.getViewModel(editFragment)
        editFragmentViewModel?.updateHierarchyStatus(HIERARCHY_DISABLE)
        templateConfig?.lockscreenInfo?.let {
            it.wallpaperInfo?.let { wallpaperInfo ->
                wallpaperInfo.updateMagicType(
                    if (MagicType.isDepth(wallpaperInfo.magicType)) MAGIC_ORIGIN else wallpaperInfo.magicType
                )
            }
        }
        onHierarchyDisable()
    }

    /**
     * True for every template source except -2L.
     */
    private fun shouldSegmentOnInit(): Boolean {
        return templateSource != -2L
    }

    /**
     * The segment editor is attached here because it needs the fragment view model; without
     * hierarchy support or a view model it stays null.
     */
    override fun initializePrimaryButtonBar(toolbarLayout: ViewGroup): TemplateButtonBar {
        val primaryButtonBar = super.initializePrimaryButtonBar(toolbarLayout)
        primaryButtonBar?.let {
            val editViewModel = EditFragmentViewModel.getViewModel(editFragment)
            if (DeviceUtil.isSupportHierarchyDevices() && editViewModel != null) {
                segmentEditor = ImageSegmentEditor(editViewModel)
            }
        }
        return primaryButtonBar
    }

    /**
     * The base class handles the size change first; the hierarchy avoid rect is then reset from
     * the clock layer's updated rect.
     */
    override fun onScreenSizeChangedWhenEditable(newConfig: Configuration) {
        super.onScreenSizeChangedWhenEditable(newConfig)
        (hierarchyLayer as? HierarchyImageView)?.avoidController?.resetAvoidRect(
            hierarchyAvoidRect()
        )
    }

    /**
     * After the base load, a resource type that cannot use glass filters disables them, which may
     * also reset the magic type; inside a third-party wallpaper service the wallpaper layer is
     * made unscalable.
     */
    override fun loadTemplate(commonConfig: CommonConfig?) {
        super.loadTemplate(commonConfig)
        val type = commonConfig?.lockscreenInfo?.wallpaperInfo?.resourceType
        if (!isWallpaperSupportGlassFilter(type)) {
            disableGlassFilter()
        }

        if (isInThirdPartyWallpaperService()) {
            wallpaperLayer?.setScaleable(false)
        }
    }

    /**
     * The generated wallpaper arrives as an Intent under the data key; both flags are added before
     * wallpaperEditor parses it. A missing bundle or Intent reaches handleWallpaperTypeInfo as
     * null.
     */
    override fun onWallPaperChange(bundle: Bundle?) {
        Log.i("AIWallPaperManager", "onWallPaperChange$bundle")
        val info = bundle?.getParcelable<Intent>("data")
        info?.putExtra("isDirectGenerate", true)
        info?.putExtra("isAiGenerated", true)
        wallpaperEditor.handleWallpaperTypeInfo(info, context)
    }

    /**
     * Work is posted to this view's message queue: the button state is refreshed, and a dialog
     * appears only when both title and message are non-empty.
     */
    override fun handleGenerateFailed(triple: Triple<String?, String?, Boolean>?, code: Int) {
        post {
            updateAiGenerateBtnStatus()
            if (!triple?.first.isNullOrEmpty() && !triple?.second.isNullOrEmpty()) {
                showDisableAlert(triple)
            }
        }
    }

    /**
     * Posts a reset wallpaper through the full EDIT_WALLPAPER path, so it gets the same filter,
     * hierarchy and button updates as a user pick.
     */
    override fun onWallPaperReset(info: WallpaperTypeInfo?) {
        post {
            onEdited(EDIT_WALLPAPER, info)
        }
    }

    /**
     * Asks the manager for a status code in the activity coroutine scope and applies it to the
     * button; any code other than 1, 2 or 3, including null, leaves visibility and enable state as
     * they were. Label and icon are then refreshed, and the button group layout is recomputed in a
     * posted step even when no AI button exists.
     */
    fun updateAiGenerateBtnStatus(resetEnableStatus: Boolean = false) {
        EditorActivityViewModel.getCoroutineScope(context).launch {
            val wallpaperInfo = templateConfig?.lockscreenInfo?.wallpaperInfo
            aiGenerateBtn?.let {
                val aiGenerateStatus = aiWallPaperManager?.getAiGenerateStatus(
                    it.context,
                    wallpaperInfo,
                    resetEnableStatus,
                    canDownloadButton(wallpaperInfo)
                )
                // 1: 可用，2: 不可用，3: 隐藏
                when (aiGenerateStatus) {
                    1 -> {
                        it.visibility = View.VISIBLE
                        it.enable()
                    }

                    2 -> {
                        it.visibility = View.VISIBLE
                        it.disable()
                    }

                    3 -> {
                        it.visibility = View.GONE
                    }
                }
                updateGenerateView()
            }

            post {
                this@EffectsTemplateView.primaryButtonBar?.updateButtonGroupRec()
            }
        }
    }

    /**
     * Skipped after onStop. The third flag adds the failure icon; the dialog has a single negative
     * button with no listener.
     */
    private fun showDisableAlert(triple: Triple<String?, String?, Boolean?>?) {
        if (isStopped) return
        context?.apply {
            val dialog = AlertDialog.Builder(context)
            if (triple?.third == true) {
                dialog.setIcon(R.drawable.kg_alert_ai_generate_fail_icon)
            }
            dialog.setTitle(triple?.first)
            dialog.setMessage(triple?.second)
            dialog.setHapticFeedbackEnabled(true)
            dialog.setNegativeButton(context.getString(R.string.kg_effects_tip_button), null)
            val alertDialog = dialog.create()
            alertDialog.show()
        }
    }

    /**
     * Writes the size into the icon's existing layout params; nothing happens when the button,
     * icon or params are missing.
     */
    private fun aiGenerateButtonIconSize(size: Int) {
        val layoutParams = aiGenerateBtn?.icon?.layoutParams
        layoutParams?.width = size
        layoutParams?.height = size
    }

    /**
     * Walks up from this view while the parent is a ViewGroup, turning off child and padding
     * clipping at every level up to the topmost group.
     */
    private fun View.disableClippingForParents() {
        var view: View? = this
        while (view?.parent is ViewGroup) {
            val viewGroup = view.parent as ViewGroup
            viewGroup.clipChildren = false
            viewGroup.clipToPadding = false
            view = viewGroup
        }
    }

    /**
     * False only for the template whose id is doodle; EDIT_HIERARCHY and EDIT_WALLPAPER_RESET then
     * skip the effects tip and call onHierarchySelected without the brightness animation.
     */
    private fun supportFilter(): Boolean {
        return "doodle" != getTemplateId()
    }

    /**
     * Adds the hierarchy button and wires three listeners. The button is hidden, not removed, when
     * hierarchy should not be enabled. Checking or unchecking a non-video wallpaper writes
     * USER_OPEN or USER_CLOSE with false and resets the clock's bottom sheets; for video both
     * directions call onClickDepthButtonClick. Each path records a tracking event with the clock
     * template id, empty when missing.
     */
    override fun initHierarchyButton(primaryButtonBar: TemplateButtonBar) {
        val editViewModel = EditFragmentViewModel.getViewModel(editFragment)
        val hierarchyBtn = primaryButtonBar.addHierarchyButton()
        if (!shouldEnableHierarchy()) {
            hierarchyBtn.visibility = View.GONE
        }
        hierarchyBtn.enableDoubleClick(true)
        hierarchyBtn.setOnCheckListener {
            if (templateConfig?.lockscreenInfo?.wallpaperInfo?.resourceType != VIDEO) {
                editViewModel?.updateHierarchyStatus(HIERARCHY_USER_OPEN, false)
                (clockLayer as? BaseClockView)?.resetAllBottomSheet()
            } else {
                onClickDepthButtonClick()
            }
            templateConfig?.let {
                TrackHelper.trackClickEditorItem(
                    context,
                    0,
                    context.getString(R.string.kg_function_button_text_hierarchy),
                    "开",
                    it.lockscreenInfo?.clockInfo?.templateId ?: "",
                    trackId ?: ""
                )
            }
        }
        hierarchyBtn.setOnUncheckListener {
            if (templateConfig?.lockscreenInfo?.wallpaperInfo?.resourceType != VIDEO) {
                editViewModel?.updateHierarchyStatus(HIERARCHY_USER_CLOSE, false)
                (clockLayer as? BaseClockView)?.resetAllBottomSheet()
            } else {
                onClickDepthButtonClick()
            }
            templateConfig?.let {
                TrackHelper.trackClickEditorItem(
                    context,
                    0,
                    context.getString(R.string.kg_function_button_text_hierarchy),
                    "关",
                    it.lockscreenInfo?.clockInfo?.templateId ?: "",
                    trackId ?: ""
                )
            }
        }
        // Explains why the disabled button cannot be used, checked in order: third-party service
        // first, then gallery, then wallpaper support.
        hierarchyBtn.setDisableClickListener {
            val status = EditFragmentViewModel.getViewModel(editFragment)?.getHierarchyStatus()?.intValue
            if (isInThirdPartyWallpaperService()) {
                ToastUtil.showText(
                    context,
                    R.string.kg_hierarchy_not_support_third_party_wallpaper_service_tip
                )
            } else if (isGalleryOpened()) {
                ToastUtil.showText(context, R.string.kg_hierarchy_not_support_gallery_tip)
            } else {
                // && binds before ||. Trace: no subject bitmap with status USER_CLOSE gives the
                // unsupported-wallpaper toast; no bitmap with AVOID_CLOSE gives the blocking
                // toast; a bitmap on a live photo gives the unsupported toast; a bitmap on a plain
                // image gives the blocking toast.
                if (getSubjectInfo()?.bitmap == null && status != HIERARCHY_AVOID_CLOSE
                    || (getSubjectInfo()?.bitmap != null && Wallpaper.isLivePhotoResource(
                        templateConfig?.lockscreenInfo?.wallpaperInfo?.videoType
                    ))
                ) {
                    ToastUtil.showText(
                        context,
                        R.string.kg_hierarchy_not_support_wallpaper_tip
                    )
                } else {
                    ToastUtil.showText(context, R.string.kg_dialog_too_much_time_blocking)
                }
            }
            templateConfig?.let {
                TrackHelper.trackClickEditorItem(
                    context,
                    0,
                    context.getString(R.string.kg_function_button_text_hierarchy),
                    "不支持",
                    it.lockscreenInfo?.clockInfo?.templateId ?: "",
                    trackId ?: ""
                )
            }
        }
        // The local shadows the property, so it is stored explicitly for updateHierarchyButton and
        // the other handlers.
        this@EffectsTemplateView.hierarchyBtn = hierarchyBtn
        // Without a view model the button starts as USER_CLOSE: enabled and unchecked.
        val hierarchyStatus = editViewModel?.getHierarchyStatus()?.intValue ?: HIERARCHY_USER_CLOSE
        updateHierarchyButton(hierarchyStatus)
    }

    /**
     * Maps a status to enable and check state. The open statuses USER_OPEN, AVOID_OPEN and
     * AVOID_OPEN_WITH_LIVE enable and check; USER_CLOSE and AVOID_CLOSE_WITH_LIVE enable and
     * uncheck; AVOID_CLOSE disables and unchecks; DISABLE only disables and leaves the check as it
     * was.
     */
    override fun updateHierarchyButton(hierarchyStatus: Int) {
        var isSubjectPhoto = false
        when (hierarchyStatus) {
            HIERARCHY_DISABLE -> {
                Log.d(TAG, "updateHierarchyButton: DISABLE")
                hierarchyBtn?.disable()
                isSubjectPhoto = false
            }

            HIERARCHY_USER_OPEN -> {
                Log.d(TAG, "updateHierarchyButton: USER OPEN")
                hierarchyBtn?.enable()
                hierarchyBtn?.setCheckedOnly(true)
                isSubjectPhoto = true
            }

            HIERARCHY_USER_CLOSE -> {
                Log.d(TAG, "updateHierarchyButton: USER CLOSE")
                hierarchyBtn?.enable()
                hierarchyBtn?.setCheckedOnly(false)
                isSubjectPhoto = false
            }

            HIERARCHY_AVOID_OPEN -> {
                Log.d(TAG, "updateHierarchyButton: AVOID OPEN")
                hierarchyBtn?.enable()
                hierarchyBtn?.setCheckedOnly(true)
                isSubjectPhoto = true
            }

            HIERARCHY_AVOID_CLOSE -> {
                Log.d(TAG, "updateHierarchyButton: AVOID CLOSE")
                hierarchyBtn?.disable()
                hierarchyBtn?.setCheckedOnly(false)
                isSubjectPhoto = false
            }

            HIERARCHY_AVOID_OPEN_WITH_LIVE -> {
                hierarchyBtn?.enable()
                hierarchyBtn?.setCheckedOnly(true)
                isSubjectPhoto = true
            }

            HIERARCHY_AVOID_CLOSE_WITH_LIVE -> {
                hierarchyBtn?.enable()
                hierarchyBtn?.setCheckedOnly(false)
                isSubjectPhoto = false
            }

            else -> {
                // An unknown status changes nothing on the button itself but still passes false to
                // the visual check below.
                Log.d(TAG, "error hierarchy status")
            }
        }
        updateVisualCheckBoxChecked(
            hierarchyBtn,
            isSubjectPhoto
        )
    }

    /**
     * Runs the base handling first, then the effect-specific part for each edit type; types not
     * listed here get only the base handling.
     */
    override fun onEdited(type: Int, data: Any?) {
        super.onEdited(type, data)
        val editViewModel = EditFragmentViewModel.getViewModel(editFragment)
        when (type) {
            EDIT_FILTER -> {
                // The effects tip appears only when hierarchy can be enabled, the current magic
                // type is depth and the chosen filter is a shader; non-Int data counts as 0 for
                // that check. If the wallpaper info is null in this branch, no filter is applied.
                if (shouldEnableHierarchy()) {
                    templateConfig?.lockscreenInfo?.wallpaperInfo?.let { info ->
                        if (MagicType.isDepth(info.magicType) && MagicType.isShader((data as? Int) ?: 0)) {
                            showEffectsTipDialog {
                                onGlassFilterSelected(data)
                            }
                        } else {
                            onGlassFilterSelected(data)
                        }
                    }
                } else {
                    onGlassFilterSelected(data)
                }
            }

            // Marks the hierarchy as edited, then selects it. With filters supported and non-null
            // data, a shader, or origin with blur on, first shows the effects tip; null data or
            // the doodle template go straight to onHierarchySelected without the brightness flag.
            // A null wallpaper info with non-null data does nothing more.
            EDIT_HIERARCHY -> {
                setEditHierarchy(true)
                if (supportFilter() && data != null) {
                    val info = templateConfig?.lockscreenInfo?.wallpaperInfo
                    if (info != null) {
                        if (MagicType.isShader(info.magicType) || (MagicType.isOrigin(info.magicType) && info.enableBlur)){
                            showEffectsTipDialog {
                                onHierarchySelected(data, true)
                            }
                        } else {
                            onHierarchySelected(data, true)
                        }
                    }
                } else {
                    onHierarchySelected(data)
                }
            }

            // Only preset templates sync the controller's user flag with the live-wallpaper avoid
            // events; others ignore them here.
            EDIT_HIERARCHY_AVOID_WITH_LIVE_CLOSE -> {
                if (templateConfig?.lockscreenInfo?.isPresetTemplate() == true) {
                    (hierarchyLayer as? HierarchyImageView)?.avoidController?.setUserOpenHierarchy(false)
                }
            }

            EDIT_HIERARCHY_AVOID_WITH_LIVE_OPEN -> {
                if (templateConfig?.lockscreenInfo?.isPresetTemplate() == true) {
                    (hierarchyLayer as? HierarchyImageView)?.avoidController?.setUserOpenHierarchy(true)
                }
            }

            // Runs a fixed sequence: store the pick and notify the AI manager, prepare the video
            // background, update effect data and glass availability, then the normal or gallery
            // hierarchy path, then live-photo buttons and clock updates, and for VIDEO a final
            // hierarchy status that replaces any set earlier in this branch.
            EDIT_WALLPAPER -> {
                dynamicSwitchCallback.removeDownloadButton()
                wallpaperTypeInfo = data as WallpaperTypeInfo?
                AIWallPaperManager.getInstance().onWallPaperSelected(wallpaperTypeInfo)
                setBackgroundBeforeVideoPlay(
                    templateConfig?.lockscreenInfo?.wallpaperInfo?.magicType,
                    wallpaperTypeInfo
                )
                // Flags the change and clears the third-party wallpaper marks on both the
                // lock-screen and home info.
                wallpaperHasChanged = true
                templateConfig?.lockscreenInfo?.isThirdPartyWallpaper = false
                templateConfig?.homeInfo?.isThirdPartyWallpaper = false
                changeEffectData(wallpaperTypeInfo)
                setGlassFilterEnable(isWallpaperSupportGlassFilter(wallpaperTypeInfo?.type))
                // Outside the gallery the old subject layer is cleared before segmentation starts;
                // in the gallery hierarchy is disabled and only a mask-mode pick supplies a
                // subject.
                if (!isGalleryOpened()) {
                    closeHierarchy()
                    onWallpaperChanged(wallpaperTypeInfo)
                } else {
                    editViewModel?.updateHierarchyStatus(HIERARCHY_DISABLE, false)
                    onWallpaperChangedWhenGalleryOpened(wallpaperTypeInfo)
                }
                (depthVideoForegroundLayer)?.visibility = View.GONE
                startForcePlayerWithDepthVideo("select wallpaper")
                setLongClickListenerForLivePhoto()
                // Live photos keep the picked extra path as originLivePhotoImagePath, creating
                // ExtraInfo when absent, then hide the preset download button and show a dynamic
                // switch button.
                if (Wallpaper.isLivePhotoResource(
                        templateConfig?.lockscreenInfo?.wallpaperInfo?.videoType
                    )
                ) {
                    templateConfig?.lockscreenInfo?.wallpaperInfo?.let { info ->
                        info.extraInfo?.let {
                            it.originLivePhotoImagePath = wallpaperTypeInfo?.extraPath
                        } ?: run {
                            info.extraInfo = ExtraInfo(
                                originLivePhotoImagePath = wallpaperTypeInfo?.extraPath
                            )
                        }
                    }
                    depthPresetDownloadBtn?.let {
                        templateConfig?.let { config -> it.refreshConfig(config) }
                        it.visibility = View.GONE
                    }
                    // The switch button and the preset group are each added only once and reused
                    // on later picks.
                    dynamicSwitchBtn = dynamicSwitchBtn ?: primaryButtonBar?.addDynamicSwitchButton()
                    dynamicSwitchBtn?.let {
                        templateConfig?.let { config -> it.refreshLockConfig(config.lockscreenInfo, isHistoryTemplate) }
                        it.clickCallback = DynamicButtonClickCallBack(WeakReference(this))
                        it.dynamicSwitchCallback = dynamicSwitchCallback
                        it.visibility = View.VISIBLE
                    }
                    presetButtonGroup = presetButtonGroup ?: primaryButtonBar?.addDynamicButtonGroup()

                    // Normal live photos may trigger the depth button automatically when
                    // hierarchy, video depth and the clock all allow it; the switch button then
                    // gets state 2, while other live photos get state 3.
                    if (Wallpaper.isNormalLivePhotoResource(
                            templateConfig?.lockscreenInfo?.wallpaperInfo?.videoType
                        )
                    ) {
                        if (shouldEnableHierarchy() && FileUtil.isSupportVideoDepth()) {
                            val enableHierarchy =
                                (clockLayer as? BaseClockView)?.supportHierarchy() == true
                            if (enableHierarchy) {
                                onClickDepthButtonClick()
                            }
                        }
                        dynamicSwitchBtn?.changeStatus(2, false)
                    } else {
                        dynamicSwitchBtn?.changeStatus(3, false)
                    }
                } else {
                    // Wallpapers that are not live photos remove the dynamic switch button.
                    dynamicSwitchCallback.removeDynamicSwitchButton()
                }

                (clockLayer as? BaseClockView)?.apply {
                    val wallpaperSupportClockScale =
                        WallpaperEditor.canScale(this@EffectsTemplateView.templateConfig?.lockscreenInfo?.wallpaperInfo?.resourceType)
                    // Detection tips are switched on only when the wallpaper type can scale and
                    // the fragment reports template status 0.
                    val templateNeedShowDetectDialog =
                        editFragment?.getTemplateStatus() == 0
                    switchTips(wallpaperSupportClockScale && templateNeedShowDetectDialog)
                    onEdited(EDIT_WALLPAPER, data)
                }

                // For VIDEO resources this sets the final status: depth-video magic gives
                // AVOID_OPEN_WITH_LIVE, other video AVOID_CLOSE_WITH_LIVE, and devices without
                // video depth DISABLE.
                if (templateConfig?.lockscreenInfo?.wallpaperInfo?.resourceType == VIDEO) {
                    if (FileUtil.isSupportVideoDepth()) {
                        if (MagicType.isDepthVideo(templateConfig?.lockscreenInfo?.wallpaperInfo?.magicType)) {
                            editViewModel?.updateHierarchyStatus(HIERARCHY_AVOID_OPEN_WITH_LIVE)
                        } else {
                            editViewModel?.updateHierarchyStatus(HIERARCHY_AVOID_CLOSE_WITH_LIVE)
                        }
                    } else {
                        editViewModel?.updateHierarchyStatus(HIERARCHY_DISABLE)
                    }
                }

                resetClockFontColor()
                updateAiGenerateBtnStatus(true)
            }

            // data must be a non-null Boolean, since the cast throws otherwise. The flag is saved
            // in the config and forwarded to a combined wallpaper layer.
            EDIT_WALLPAPER_ENABLE_BLUR -> {
                val enableBlur = data as Boolean
                templateConfig?.lockscreenInfo?.wallpaperInfo?.enableBlur = enableBlur
                Log.i(TAG, "onEdited: enableBlur =$enableBlur")
                (wallpaperLayer as? CombinedWallpaperView)?.setEnableBlurStatus(enableBlur)
            }

            // Clears the subject layer and subject info, then sets the hierarchy button from the
            // video depth helpers: checked when depth should open, unchecked when it stays
            // available but closed, disabled otherwise. The change records are cleared, so nothing
            // saved earlier can be restored.
            EDIT_WALLPAPER_CLOSE -> {
                (hierarchyLayer as? HierarchyImageView)?.apply {
                    setImageBitmap(null)
                    visibility = View.GONE
                }
                setGlassFilterEnable(isWallpaperSupportGlassFilter(templateConfig?.lockscreenInfo?.wallpaperInfo?.resourceType))
                segmentEditor?.subjectInfo = null
                (hierarchyLayer as? HierarchyImageView)?.avoidController?.setUserOpenHierarchy(false)
                if (shouldOpenVideoDepth()) {
                    hierarchyBtn?.enable()
                    hierarchyBtn?.setCheckedOnly(true)
                } else if (shouldEnableVideoDepthWithCloseStatus()) {
                    hierarchyBtn?.enable()
                    hierarchyBtn?.setCheckedOnly(false)
                } else {
                    hierarchyBtn?.disable()
                }
                val viewModel = EditFragmentViewModel.getViewModel(editFragment)
                viewModel?.templateChangeRecorder?.clearAllRecord()
                updateAiGenerateBtnStatus()
            }

            // Runs on the main dispatcher. With a stored subject bitmap it restores the subject
            // like EDIT_HIERARCHY, then sets DISABLE in the gallery, USER_OPEN when hierarchy can
            // be enabled or USER_CLOSE otherwise, all with the third flag true; without a bitmap
            // the status is DISABLE.
            EDIT_WALLPAPER_RESET -> {
                EditorActivityViewModel.getCoroutineScope(context).launch(Dispatchers.Main) {
                    setGlassFilterEnable(isWallpaperSupportGlassFilter(templateConfig?.lockscreenInfo?.wallpaperInfo?.resourceType))

                    val subjectBitmap = templateConfig?.lockscreenInfo?.wallpaperInfo?.subjectBitmap
                    if (subjectBitmap != null) {
                        val segmentInfo = SegmentInfo(bitmap = subjectBitmap, rect = null)
                        segmentEditor?.subjectInfo = segmentInfo
                        (hierarchyLayer as? HierarchyImageView)?.avoidController?.setUserOpenHierarchy(true)
                        if (supportFilter()) {
                            templateConfig?.lockscreenInfo?.wallpaperInfo?.let { info ->
                                if (MagicType.isShader(info.magicType) || (MagicType.isOrigin(info.magicType) && info.enableBlur)) {
                                    showEffectsTipDialog {
                                        onHierarchySelected(segmentInfo, true)
                                    }
                                } else {
                                    onHierarchySelected(segmentInfo, true)
                                }
                            }
                        } else {
                            onHierarchySelected(segmentInfo)
                        }
                        if (isGalleryOpened()) {
                            editViewModel?.updateHierarchyStatus(HIERARCHY_DISABLE, false, true)
                        } else {
                            if (shouldEnableHierarchy()) {
                                editViewModel?.updateHierarchyStatus(HIERARCHY_USER_OPEN, false, true)
                            } else {
                                editViewModel?.updateHierarchyStatus(HIERARCHY_USER_CLOSE, false, true)
                            }
                        }
                        EditFragmentViewModel.getViewModel(editFragment)?.templateChangeRecorder?.clearAllRecord()
                        updateAiGenerateBtnStatus()
                    } else {
                        editViewModel?.updateHierarchyStatus(HIERARCHY_DISABLE, false, true)
                    }
                }
            }
        }
    }

    /**
     * 选择视频壁纸时，在播放前先用封面作为背景，并按是否为深度视频切换前景层和分层的显示
     */
    private fun setBackgroundBeforeVideoPlay(magicType: Int?, typeInfo: WallpaperTypeInfo?) {
        // Only VIDEO picks are touched. The foreground is shown when the pick is a depth video and
        // the clock does not report false for supportHierarchy; a clock layer that is not a
        // BaseClockView counts as supporting.
        if (typeInfo?.type == VIDEO) {
            if (wallpaperLayer is CombinedWallpaperView) {
                typeInfo.bitmap?.let {
                    (wallpaperLayer as CombinedWallpaperView).setBackgroundDrawable(
                        CenterCropDrawable(it)
                    )
                }
            }
            (depthVideoForegroundLayer)?.visibility =
                if (WallpaperEditor.isDepthVideo(typeInfo) && (clockLayer as? BaseClockView)?.supportHierarchy() != false) View.VISIBLE else View.GONE
            // magicType is read from the config before changeEffectData runs for this pick, so it
            // reflects the effect that was active before the change.
            if (MagicType.isDepth(magicType)) {
                (hierarchyLayer as? HierarchyImageView)?.visibility = View.GONE
            }
        }
    }

    /**
     * 根据新选择的壁纸同步滤镜、深度视频以及 AI 生成标记
     */
    private fun changeEffectData(wallpaperType: WallpaperTypeInfo?) {
        val isDepthVideo = WallpaperEditor.isDepthVideo(wallpaperType)

        val viewModel = EditFragmentViewModel.getViewModel(editFragment)
        // A clock layer that is not a BaseClockView counts as supporting hierarchy.
        val supportHierarchy = (clockLayer as? BaseClockView)?.supportHierarchy() ?: true
        // Trace: a depth video with clock support sets the filter to MAGIC_DEPTH_VIDEO (100000);
        // otherwise, if the current magic type is depth video or the pick is any VIDEO, it falls
        // back to MAGIC_ORIGIN (0); an image replacing an image leaves the filter id alone.
        if (isDepthVideo && supportHierarchy) {
            viewModel?.updateWallpaperFilterIdSync(MAGIC_DEPTH_VIDEO)
        } else if ((MagicType.isDepthVideo(templateConfig?.lockscreenInfo?.wallpaperInfo?.magicType) || wallpaperType?.type == VIDEO)) {
            viewModel?.updateWallpaperFilterIdSync(MAGIC_ORIGIN)
        }

        // The depth video path and flag follow the pick alone, even when the clock blocked the
        // depth filter above.
        if (isDepthVideo) {
            templateConfig?.lockscreenInfo?.wallpaperInfo?.depthVideo = wallpaperType?.resourcePath

            templateConfig?.lockscreenInfo?.wallpaperInfo?.isDepthVideo = true
        } else {
            templateConfig?.lockscreenInfo?.wallpaperInfo?.depthVideo = null

            templateConfig?.lockscreenInfo?.wallpaperInfo?.isDepthVideo = false
        }
        // isAiGenerated is always overwritten; a null pick clears it to false.
        templateConfig?.lockscreenInfo?.wallpaperInfo?.isAiGenerated = wallpaperType?.isAiGenerated == true
    }

    /**
     * Answers the support_font_back query by taking args[0] as the wallpaper type string; other
     * queries, and that query with no arguments, go to the base class.
     */
    override fun getData(type: String, vararg args: Any?): Any? {
        if (type == "support_font_back" && args.isNotEmpty()) {
            val from = args[0] as String
            return isWallpaperSupportFontBackFilter(from)
        }
        return super.getData(type, *args)
    }

    /**
     * Same checks as isWallpaperSupportGlassFilter except that LINKAGE_VIDEO is not rejected on
     * devices without video glass support. Order: video or sensor on such devices, third-party
     * service, null type, static wallpaper (true), then device tier; a non-static type on a pad
     * gives false.
     */
    private fun isWallpaperSupportFontBackFilter(type: String?): Boolean {
        if (!Wallpaper.isVideoSupportGlassFilter(context) && (type == VIDEO || type == SENSOR)) {
            Log.i(TAG, "isWallpaperSupportBackFilter: type = $type")
            return false
        }

        if (isInThirdPartyWallpaperService()) {
            Log.i(TAG, "isWallpaperSupportBackFilter: isThirdPartyWallpaper")
            return false
        }

        if (type == null) {
            Log.w(TAG, "isWallpaperSupportBackFilter type is null")
            return false
        }
        if (Wallpaper.isStaticWallpaper(type)) {
            Log.w(TAG, "isStaticWallpaper true")
            return true
        }
        return !DeviceUtil.isPad() && DeviceUtil.isCpuAndGpuHighLevel
    }

    /**
     * Video, sensor and linkage video fail on devices without video glass filter support; a
     * third-party wallpaper service or a null type fail; static wallpapers pass; anything else
     * needs a non-pad device with a high CPU and GPU level.
     */
    fun isWallpaperSupportGlassFilter(type: String?): Boolean {
        if (!Wallpaper.isVideoSupportGlassFilter(context) && (type == VIDEO || type == SENSOR || type == LINKAGE_VIDEO)) {
            Log.i(TAG, "isWallpaperSupportGlassFilter: type = $type")
            return false
        }

        if (isInThirdPartyWallpaperService()) {
            Log.i(TAG, "isWallpaperSupportGlassFilter: isThirdPartyWallpaper")
            return false
        }

        if (type == null) {
            Log.w(TAG, "isWallpaperSupportGlassFilter type is null")
            return false
        }
        if (Wallpaper.isStaticWallpaper(type)) {
            Log.w(TAG, "isStaticWallpaper true")
            return true
        }
        return !DeviceUtil.isPad() && DeviceUtil.isCpuAndGpuHighLevel
    }

    /**
     * data must be an Int magic type. Applies the filter and keeps other effects consistent: a
     * shader drops the saved filter record, a filter group without matte support saves the matte
     * status (unless depth) and closes blur, and a group without hierarchy support saves and
     * closes an open hierarchy.
     */
    private fun onGlassFilterSelected(filter: Any?) {
        val index = filter as Int
        templateConfig?.lockscreenInfo?.wallpaperInfo?.updateMagicType(index)
        val emViewModel = EditFragmentViewModel.getViewModel(editFragment)
        val listWallpaperFilter = getWallpaperFilter()
        val templateChangeRecorder = emViewModel?.templateChangeRecorder
        if (MagicType.isShader(index)) {
            templateChangeRecorder?.clearRecord(RECORD_FILTER_STATUS)
        }
        // groupId is -1 without a filter view, and the range check guards the list index. With
        // three groups, id 3 is out of range and both support checks are skipped.
        val groupId = wallpaperFilterView?.currentFilterGroupId ?: -1
        val isSelectedIndexInRange = groupId > -1 && groupId < listWallpaperFilter.size
        if (isSelectedIndexInRange && !listWallpaperFilter[groupId].supportMatte) {
            if (!MagicType.isDepth(index)) {
                templateChangeRecorder?.putLastStatusRecord(RECORD_MATTE_STATUS, StatusRecord(matteStatus = emViewModel?.getMatteStatus()?.intValue))
            }
            closeEffect()
        }

        if (isSelectedIndexInRange && !listWallpaperFilter[groupId].supportHierarchy) {
            Log.d(
                TAG,
                "filter:$index not support hierarchy"
            )

            val hierarchyStatus = emViewModel?.getHierarchyStatus()?.intValue
            // Only open-like statuses are saved and closed; DISABLE and USER_CLOSE need nothing.
            if (hierarchyStatus != HIERARCHY_DISABLE && hierarchyStatus != HIERARCHY_USER_CLOSE) {
                templateChangeRecorder?.putLastStatusRecord(RECORD_HIERARCHY_STATUS, StatusRecord(hierarchyStatus = emViewModel?.getHierarchyStatus()?.intValue))
                emViewModel?.updateHierarchyStatus(HIERARCHY_USER_CLOSE)
            }
        }
        // Front-back filters need a depth bitmap, loaded on the Default dispatcher inside the
        // activity's lifecycle scope; if the context is not an AppCompatActivity no shader switch
        // happens at all.
        if (MagicType.isFrontBack(index)) {
            (context as? AppCompatActivity)?.lifecycleScope?.launch {
                val frontBackBitmap = withContext(Dispatchers.Default) {
                    loadDepthBitmap(this@EffectsTemplateView)
                }
                templateConfig?.lockscreenInfo?.wallpaperInfo?.frontBackBitmap = frontBackBitmap
                wallpaperLayer?.switchGlassShader(
                    index,
                    WallpaperEditParam(frontBackBitmap)
                )
            }
        } else {
            // Other filters switch at once. Returning to origin restores a saved hierarchy status,
            // with AVOID_OPEN turned into USER_OPEN; a vertical glass filter restores the saved
            // matte status.
            wallpaperLayer?.switchGlassShader(index, null)
            if (MagicType.isOrigin(index)) {
                val lastHierarchyStatus = emViewModel?.templateChangeRecorder
                    ?.getLastStatusRecord(RECORD_HIERARCHY_STATUS)?.hierarchyStatus
                if (lastHierarchyStatus != null) {
                    if (lastHierarchyStatus == HIERARCHY_AVOID_OPEN) {
                        emViewModel?.updateHierarchyStatus(HIERARCHY_USER_OPEN)
                    } else {
                        emViewModel?.updateHierarchyStatus(lastHierarchyStatus)
                    }
                }
            } else if (MagicType.isGlassVertical(index)) {
                val statusValue = emViewModel?.templateChangeRecorder?.getLastStatusRecord(RECORD_MATTE_STATUS)
                    ?.matteStatus
                statusValue?.let {
                    emViewModel?.updateMatteStatus(it)
                }
            }
        }
    }

    /**
     * Applying the template releases the shared AI manager after the base apply has started.
     */
    override fun onStartApply(fromSaveDefaultAdapter: Boolean) {
        super.onStartApply(fromSaveDefaultAdapter)
        val aiWallPaperManager = AIWallPaperManager.getInstance()
        aiWallPaperManager.release(context)
    }

    /**
     * isStopped gates showDisableAlert, so no dialog is built while the view is stopped.
     */
    override fun onStart() {
        super.onStart()
        isStopped = false
    }

    override fun onStop() {
        super.onStop()
        isStopped = true
    }

    /**
     * Releases the shared AI manager and the frame player after base teardown; the player field is
     * cleared so the next depth check builds a new one.
     */
    override fun onDestroy() {
        super.onDestroy()
        val aiWallPaperManager = AIWallPaperManager.getInstance()
        aiWallPaperManager.release(context)
        fastPlayer?.release()
        fastPlayer = null
    }

    /**
     * A SegmentInfo shows its bitmap as the subject and switches to depth: a current shader filter
     * and matte status are saved first, blur and shader are turned off, magic becomes MAGIC_DEPTH
     * and diffusion is disabled. Any other data restores the saved filter and matte and closes the
     * hierarchy.
     */
    fun onHierarchySelected(data: Any?, launchGlassEnable: Boolean = false) {
        if (data is SegmentInfo) {
            val editViewModel = EditFragmentViewModel.getViewModel(editFragment)

            (hierarchyLayer as? HierarchyImageView)?.apply {
                setImageBitmap(data.bitmap)
                visibility = View.VISIBLE

                // launchGlassEnable plays the brightness animation on the new bitmap.
                if (launchGlassEnable) {
                    this.brightAnimController?.changeBitmapBrightNessAnim()
                }
                // The layer takes the wallpaper's current matrix so the subject lines up with the
                // wallpaper transform.
                onChanged(this@EffectsTemplateView.wallpaperLayer?.getWallpaperMatrix())
            }
            val nowWallpaperFilter = editViewModel?.getWallpaperFilterId()?.intValue ?: 0
            if (MagicType.isShader(nowWallpaperFilter) && editViewModel != null) {
                editViewModel.templateChangeRecorder?.putLastStatusRecord(RECORD_FILTER_STATUS, StatusRecord(magicType = editViewModel.getWallpaperFilterId().intValue, matteStatus = editViewModel.getMatteStatus().intValue))
            }
            closeEffect()
            wallpaperLayer?.switchGlassShader(MAGIC_ORIGIN, null)

            templateConfig?.lockscreenInfo?.wallpaperInfo?.updateMagicType(MAGIC_DEPTH)
            templateConfig?.lockscreenInfo?.clockInfo?.enableDiffusion = false
            // The reload flag is true before init finishes and false after.
            editViewModel?.reloadTemplateConfigForWallpaperFilter(
                templateConfig,
                !initFinish
            )
            onHierarchyEnable()
        } else {
            val editViewModel = EditFragmentViewModel.getViewModel(editFragment)
            val lastStatusRecord = editViewModel?.templateChangeRecorder?.getLastStatusRecord(RECORD_FILTER_STATUS)
            lastStatusRecord?.magicType?.let {
                editViewModel?.updateWallpaperFilterId(it)
            }
            lastStatusRecord?.matteStatus?.let {
                editViewModel?.updateMatteStatus(it)
            }

            Log.e(
                TAG,
                "onHierarchySelected data is not SegmentInfo, closeHierarchy"
            )
            // Only an exact MAGIC_DEPTH is reset; other magic types set by the restored filter
            // stay.
            if (templateConfig?.lockscreenInfo?.wallpaperInfo?.magicType == MAGIC_DEPTH
            ) {
                templateConfig?.lockscreenInfo?.wallpaperInfo?.resetMagicType("user close hierarchy")
            }
            closeHierarchy()
        }
    }

    /**
     * Turns off blur in the config and the combined layer, clears the GL glass-with-blur flag and
     * sets the matte status to 3 in the view model.
     */
    private fun closeEffect() {
        templateConfig?.lockscreenInfo?.wallpaperInfo?.enableBlur = false
        val viewModel = EditFragmentViewModel.getViewModel(editFragment)
        viewModel?.updateMatteStatus(3)
        Log.i(TAG, "closeEffect: enableBlur =false")
        (wallpaperLayer as? CombinedWallpaperView)?.setEnableBlurStatus(false, false)
        (((wallpaperLayer as? CombinedWallpaperView))?.wallpaperLayerView() as? GLTextureView)?.setGlassWithBlur(false)
    }

    /**
     * Sets the hierarchyEnable flag and tells the clock layer; onHierarchyDisable below mirrors it
     * with false.
     */
    open fun onHierarchyEnable() {
        hierarchyEnable = true
        (clockLayer as? BaseClockView)?.onHierarchyEnable()
    }

    open fun onHierarchyDisable() {
        hierarchyEnable = false
        (clockLayer as? BaseClockView)?.onHierarchyDisable()
    }

    /**
     * Empties and hides the subject layer, then disables hierarchy through onHierarchyDisable.
     */
    private fun closeHierarchy() {
        (hierarchyLayer as? HierarchyImageView)?.apply {
            setImageBitmap(null)
            visibility = View.GONE
        }
        onHierarchyDisable()
    }

    /**
     * 壁纸变更引起主体分层行为
     */
    private fun onWallpaperChanged(wallpaperInfo: WallpaperTypeInfo?) {
        // An empty resource path returns before anything is cleared, so the previous subject info
        // stays.
        if (TextUtils.isEmpty(wallpaperInfo?.resourcePath)) {
            Log.e(TAG, "resourcePath is empty")
            return
        }
        segmentEditor?.subjectInfo = null

        val editViewModel = EditFragmentViewModel.getViewModel(editFragment)
        if (wallpaperInfo != null) {
            Log.i(TAG, "onWallpaperChanged type = ${wallpaperInfo.type}")
            if (Wallpaper.isLivePhotoResource(
                    wallpaperInfo.videoType
                ) && DeviceUtil.isSupportHierarchyDevices()
            ) {
                // Live photos on hierarchy devices turn off dynamic switch clicks here; nothing in
                // this method turns them back on.
                allowToClickDynamicSwitchBtn = false
            }

            // Images and live photos are segmented on hierarchy devices, with doGlass true passed
            // on to the callback; on other devices only glass availability is set. Any other type
            // clears the subject and disables hierarchy.
            if (wallpaperInfo.type == IMAGE || Wallpaper.isLivePhotoResource(
                    wallpaperInfo.videoType
                )
            ) {
                if (DeviceUtil.isSupportHierarchyDevices()) {
                    processHierarchy(wallpaperInfo, false, true)
                } else {
                    changeGlassFilter(wallpaperInfo.type)
                }
            } else {
                segmentEditor?.subjectInfo = null
                editViewModel?.updateHierarchyStatus(HIERARCHY_DISABLE)
                changeGlassFilter(wallpaperInfo.type)
            }
        }
    }

    private fun changeGlassFilter(type: String?) {
        if (!isWallpaperSupportGlassFilter(type)) {
            disableGlassFilter()
        } else {
            enableGlassFilter()
        }
    }

    /**
     * Trace: sensor, video and linkage video fail, except a video whose videoType is a live photo,
     * which passes even in a third-party wallpaper service; an image passes only outside such a
     * service.
     */
    private fun isWallpaperSupportHierarchy(type: String?, videoType: Int?) : Boolean =
        (type != SENSOR && type != VIDEO && type != LINKAGE_VIDEO && !isInThirdPartyWallpaperService()) || (type == VIDEO && Wallpaper.isLivePhotoResource(
            videoType
        ))

    /**
     * Gets a subject by matting mode. SUBJECT_MASK composes a mask off the main thread and
     * segments only if that yields null; SUBJECT_INFO with subject support or a gallery type reads
     * the segment cache and segments on a miss; anything else marks the subject unsupported and
     * disables hierarchy.
     */
    private fun processHierarchy(
        wallpaperInfo: WallpaperTypeInfo,
        fromInit: Boolean,
        doGlass: Boolean = false
    ) {
        Log.d(TAG, "processHierarchy WallpaperTypeInfo : $wallpaperInfo")
        if (wallpaperInfo.mattingMode
            == MATTING_MODE_SUBJECT_MASK
        ) {
            val activityViewModel = EditorActivityViewModel.getViewModel(context)
            if (activityViewModel == null) {
                // Without an activity view model, throwIfDebug is called and the launch below is
                // skipped by the safe call.
                throwIfDebug("context error $context")
            }
            activityViewModel?.viewModelScope?.launch {
                val wallpaperMask = withContext(Dispatchers.Default) {
                    composeMaskBitmap(wallpaperInfo)
                }
                weakContext.get()?.apply {
                    // A null mask falls back to the segmenter with the loading overlay; its
                    // callback then finishes the status work.
                    if (wallpaperMask == null) {
                        showHierarchyLoading(fromInit)
                        segmentEditor?.onWallpaperChanged(wallpaperInfo.bitmap, WallpaperChangedCallBack(this, fromInit, wallpaperInfo, doGlass))
                    } else {
                        val editFragmentViewModel =
                            EditFragmentViewModel.getViewModel(editFragment)
                        val segmentInfo = SegmentInfo(bitmap = wallpaperMask, rect = null)
                        segmentEditor?.subjectInfo = segmentInfo
                        // On init only USER_OPEN is set. Later changes reload the config, then
                        // open with doodle status 1 or close with doodle status 2 depending on
                        // shouldEnableHierarchy.
                        if (fromInit) {
                            editFragmentViewModel?.updateHierarchyStatus(HIERARCHY_USER_OPEN)
                        } else {
                            editFragmentViewModel?.reloadTemplateConfigForWallpaperFilter(
                                templateConfig
                            )
                            if (shouldEnableHierarchy()) {
                                editFragmentViewModel?.updateHierarchyStatus(
                                    HIERARCHY_USER_OPEN
                                )
                                editFragmentViewModel?.updateDoodleStatus(1)
                            } else {
                                editFragmentViewModel?.updateHierarchyStatus(
                                    HIERARCHY_USER_CLOSE
                                )
                                editFragmentViewModel?.updateDoodleStatus(2)
                            }
                        }
                        templateConfig?.lockscreenInfo?.wallpaperInfo?.supportSubject = true
                        Log.i(
                            TAG,
                            "onSelectedImageWallpaper: load subject from mask"
                        )
                    }
                }
            }
        } else if (wallpaperInfo.mattingMode
            == MATTING_MODE_SUBJECT_INFO
            && (wallpaperInfo.supportSubject || wallpaperInfo.type == GALLERY)
        ) {
            val activityViewModel = EditorActivityViewModel.getViewModel(context)
            if (activityViewModel == null) {
                throwIfDebug("context error $context")
            }
            activityViewModel?.viewModelScope?.launch {
                // This is filled inside the IO block and read after it. It is passed to
                // WallpaperChangedCallBack only on the cache-miss path.
                // The pair is the resource's MD5 and the cached segment for it, if any.
                var realStateCache: Pair<String, CacheInfo?>? = null
                // The MD5 and cache lookup run on IO. A hit skips the loading overlay and runs the
                // callback directly with the cached bitmap; a miss shows loading only for IMAGE
                // and lets the segmenter finish through the callback that carries the cache pair.
                val bitmapCache = withContext(Dispatchers.IO) {
                    realStateCache = resourceMd5Pair(this@EffectsTemplateView, wallpaperInfo)
                    realStateCache?.second
                }

                weakContext.get()?.apply {
                    if (bitmapCache == null) {
                        if (wallpaperInfo.type == IMAGE) {
                            showHierarchyLoading(fromInit)
                        }
                        segmentEditor?.onWallpaperChanged(wallpaperInfo.bitmap, WallpaperChangedCallBack(this, fromInit, wallpaperInfo, doGlass, realStateCache))
                    } else {
                        WallpaperChangedCallBack(this, fromInit, wallpaperInfo, doGlass).doCallBack(SegmentInfo(bitmap = bitmapCache.bitmap, rect = null))
                    }
                }
            }
        } else {
            // The flag passed to updateHierarchyStatus is true until init finishes.
            templateConfig?.lockscreenInfo?.wallpaperInfo?.supportSubject = false
            val editViewModel = EditFragmentViewModel.getViewModel(editFragment)
            editViewModel?.updateHierarchyStatus(HIERARCHY_DISABLE, !initFinish)
            onHierarchyDisable()
        }
    }

    /**
     * In the gallery only mask-mode picks yield a subject, through applyGallerySubject in the
     * activity scope; other picks clear the subject.
     */
    private fun onWallpaperChangedWhenGalleryOpened(wallpaperTypeInfo: WallpaperTypeInfo?) {
        if (wallpaperTypeInfo != null && wallpaperTypeInfo.mattingMode == MATTING_MODE_SUBJECT_MASK) {
            EditorActivityViewModel.getCoroutineScope(context).launch {
                applyGallerySubject(this@EffectsTemplateView, wallpaperTypeInfo)
            }
        } else {
            segmentEditor?.subjectInfo = null
        }
    }

    /**
     * Null when no segment editor exists.
     */
    override fun getSubjectInfo(): SegmentInfo? {
        return segmentEditor?.subjectInfo
    }

    /**
     * Shows the effects tip once, persisted through the HAS_SHOW_EFFECTS_TIP preference: both the
     * pref and the cached flag are set to false before the dialog appears, and the callback runs
     * only from the positive button of a non-cancelable dialog. Later calls run the callback at
     * once.
     */
    private fun showEffectsTipDialog(callback: () -> Unit) {
        if (shouldShowEffectsTip == null) {
            shouldShowEffectsTip = getBoolean(context, HAS_SHOW_EFFECTS_TIP, true)
        }
        if (shouldShowEffectsTip!!) {
            shouldShowEffectsTip = false
            putBoolean(context, HAS_SHOW_EFFECTS_TIP, false)

            AlertDialogBuilder(context)
                .setCancelable(false)
                .setTitle(R.string.kg_effects_tip_title)
                .setMessage(R.string.kg_effects_tip_desc)
                .setPositiveButton(R.string.kg_effects_tip_button) { _, _ -> callback.invoke() }
                .create().show()
        } else {
            callback.invoke()
        }
    }

    /**
     * Routes to enableGlassFilter or disableGlassFilter; the disable side can also reset the magic
     * type and blur.
     */
    private fun setGlassFilterEnable(enable: Boolean) {
        if (enable) {
            enableGlassFilter()
        } else {
            disableGlassFilter()
        }
    }

    /**
     * Changes only the filter button: disabled in a third-party service or the gallery, enabled
     * otherwise; the magic type is untouched.
     */
    fun enableGlassFilter() {
        if (isInThirdPartyWallpaperService() || isGalleryOpened()) {
            Log.d(TAG, "enableGlassFilter button disable")
            filterBtn?.disable()
        } else {
            Log.d(TAG, "enableGlassFilter button enable")
            filterBtn?.enable()
        }
    }

    /**
     * Trace: a shader type, or origin with blur on, is reset to origin with blur off and the
     * config reloaded; MAGIC_DEPTH without blur is kept. The filter button is disabled in every
     * case.
     */
    fun disableGlassFilter() {
        val magicType = templateConfig?.lockscreenInfo?.wallpaperInfo?.magicType
        Log.d(TAG, "disableGlassFilter magicType=$magicType")
        // 深度视频、分层或原图且未开启模糊时保留当前效果，其余情况重置为原图
        val keepMagicType = (MagicType.isDepthVideo(magicType) || magicType == MAGIC_DEPTH || magicType == MAGIC_ORIGIN)
                && templateConfig?.lockscreenInfo?.wallpaperInfo?.enableBlur != true
        if (!keepMagicType) {
            templateConfig?.lockscreenInfo?.wallpaperInfo?.updateMagicType(MAGIC_ORIGIN)
            wallpaperLayer?.switchGlassShader(MAGIC_ORIGIN, null)
            templateConfig?.lockscreenInfo?.wallpaperInfo?.enableBlur = false
            val viewModel = EditFragmentViewModel.getViewModel(editFragment)
            viewModel?.reloadTemplateConfigForWallpaperFilter(templateConfig)
            (wallpaperLayer as? CombinedWallpaperView)?.disableBlur()
        }
        filterBtn?.disable()
    }

    /**
     * Skipped unless editable and hierarchy can be enabled. The overlay is attached once to this
     * view's parent, which must be a ViewGroup, starts transparent when animation is true, and an
     * empty click listener consumes taps. The button bar disables everything except the hierarchy
     * button.
     */
    private fun showHierarchyLoading(animation: Boolean) {
        if (!editable() || !shouldEnableHierarchy()) return
        if (hierarchyLoadingView == null) {
            hierarchyLoadingView = EditorLoadingView(
                context
            ).apply {
                val progressBar: ProgressBar = findViewById(R.id.kg_hierarchy_loading)
                progressBar.indeterminateTintList = ColorStateList.valueOf(Color.WHITE)
            }
        }

        hierarchyLoadingView?.apply {
            if (parent == null) {
                (this@EffectsTemplateView.parent as ViewGroup).addView(
                    this, FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
            }
            alpha = if (animation) 0.0f else 1.0f
            visibility = View.VISIBLE
            setOnClickListener {
            }
        }
        primaryButtonBar?.disableAllExceptHierarchy()
    }

    /**
     * Same guard as showHierarchyLoading; an unattached overlay is left alone, but the button bar
     * is re-enabled either way.
     */
    fun hideHierarchyLoading() {
        if (!editable() || !shouldEnableHierarchy()) return

        hierarchyLoadingView?.apply {
            if (parent != null) {
                alphaTo(0.0f)
                visibility = View.GONE
            }
        }
        primaryButtonBar?.enableAllExceptHierarchy()
    }

    /**
     * Exiting also hides the loading overlay and re-enables the buttons.
     */
    override fun exitWithAnimation() {
        super.exitWithAnimation()
        hideHierarchyLoading()
    }

    /**
     * The overlay takes this view's alpha once the forward transition ends, which lifts the 0
     * alpha set for animated loading.
     */
    override fun onForwardTransitionComplete() {
        super.onForwardTransitionComplete()
        hierarchyLoadingView?.alpha = alpha
    }

    /**
     * Builds keyed avoid rects for screenshots; non-fold devices get an empty map, and context
     * must be a DeviceScreenshotHelper.ScreenshotContext. Keys follow screen size and, for large
     * screens, orientation, so a portrait large screen gets the PORT keys. Rects with zero width
     * or height are dropped, and insertion order is template, dual clock, notification.
     */
    private fun screenShotHierarchyAvoidRectMap(): Map<String, Rect> {
        if (!DeviceUtil.isFold()) {
            return mapOf()
        }
        val screenshotContext = context as DeviceScreenshotHelper.ScreenshotContext
        val isLargeScreenWithNotification = screenshotContext.isLargeScreen
        val map = LinkedHashMap<String, Rect>()
        val avoidRectKey: String
        val avoidRectKeyForDualClock: String
        val avoidRectByNotificationKey: String
        val avoidRectByNotificationVal: Rect
        if (isLargeScreenWithNotification) {
            val isPortrait =
                resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            avoidRectKey = if (isPortrait) AVOID_RECT_LARGE_SCREEN_PORT else AVOID_RECT_LARGE_SCREEN_LAND
            avoidRectKeyForDualClock =
                if (isPortrait) AVOID_RECT_LARGE_SCREEN_PORT_DUAL_CLOCK else AVOID_RECT_LARGE_SCREEN_LAND_DUAL_CLOCK
            avoidRectByNotificationKey =
                if (isPortrait) AVOID_RECT_LARGE_SCREEN_PORT_NOTIFICATION else AVOID_RECT_LARGE_SCREEN_LAND_NOTIFICATION
            avoidRectByNotificationVal = largeScreenWithNotificationAvoidRect(isPortrait)
        } else {
            avoidRectByNotificationVal = smaleScreenWithNotificationAvoidRect()
            avoidRectKey = AVOID_RECT_SMALL_SCREEN
            avoidRectKeyForDualClock = AVOID_RECT_SMALL_SCREEN_DUAL_CLOCK
            avoidRectByNotificationKey = AVOID_RECT_SMALL_SCREEN_NOTIFICATION
        }
        val avoidRect = hierarchyAvoidRect()
        if (avoidRect.width() > 0 && avoidRect.height() > 0) {
            map[avoidRectKey] = avoidRect
        }
        val avoidRectForDualClock = dualClockAvoidRect()
        if (avoidRectForDualClock.width() > 0 && avoidRectForDualClock.height() > 0) {
            map[avoidRectKeyForDualClock] = avoidRectForDualClock
        }
        if (avoidRectByNotificationVal.width() > 0 && avoidRectByNotificationVal.height() > 0) {
            map[avoidRectByNotificationKey] = avoidRectByNotificationVal
        }
        return map
    }

    /**
     * These fallbacks give an empty rect when the clock layer is not a BaseClockView, and the
     * positive-size checks then leave those keys out of the maps.
     */
    private fun templateHierarchyAvoidRect(): Rect {
        return (clockLayer as? BaseClockView)?.templateHierarchyAvoidRect() ?: Rect(0, 0, 0, 0)
    }

    private fun largeScreenWithNotificationAvoidRect(isPortrait: Boolean): Rect {
        return (clockLayer as? BaseClockView)?.largeScreenWithNotificationAvoidRect(isPortrait)
            ?: Rect()
    }

    private fun smaleScreenWithNotificationAvoidRect(): Rect {
        return (clockLayer as? BaseClockView)?.smaleScreenWithNotificationAvoidRect() ?: Rect()
    }

    private fun dualClockAvoidRect(): Rect {
        return (clockLayer as? BaseClockView)?.dualClockAvoidRect() ?: Rect()
    }

    private fun hierarchyAvoidRect(): Rect {
        return (clockLayer as? BaseClockView)?.hierarchyAvoidRect() ?: Rect()
    }

    /**
     * Falls back to defaultNotSupportTypes when the clock layer cannot answer.
     */
    private fun unSupportHierarchyTypes(): Set<String> {
        return (clockLayer as? BaseClockView)?.unSupportHierarchyTypes()
            ?: defaultNotSupportTypes
    }

    /**
     * Before a screenshot of an editing template, the avoid controller gets fresh keyed rects.
     */
    override fun editingTemplateActionBeforeTakeScreenshot() {
        super.editingTemplateActionBeforeTakeScreenshot()
        setCurTemplateOtherShouldCheckRect()
    }

    /**
     * Skipped for screenshot-created templates and pads. A phone, or a fold on its small screen,
     * uses the small-screen notification rect; otherwise the large-screen one for the current
     * orientation. Trace: a phone with dual clock stores the dual-clock rect under the
     * small-screen dual-clock key and the notification rect under the small-screen notification
     * key.
     */
    private fun setCurTemplateOtherShouldCheckRect() {
        if (isCreateForScreenShot()) {
            return
        }
        if (DeviceUtil.isPad()) {
            return
        }
        val map = LinkedHashMap<String, Rect>()
        val dualClockEnable = DualClockManager.isDualClockEnable(context)
        val hasFoldSmallScreenNotification = !DeviceUtil.isPhone() && DeviceUtil.isFoldSmallScreen(context)
        val hasSmallScreenNotification = DeviceUtil.isPhone() || hasFoldSmallScreenNotification
        val avoidRectByNotificationVal = if (hasSmallScreenNotification) {
            smaleScreenWithNotificationAvoidRect()
        } else {
            largeScreenWithNotificationAvoidRect(
                resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            )
        }
        // The rect and its key both follow dualClockEnable. When it is disabled, the template rect
        // goes under the plain key. When it is enabled, the dual-clock rect goes under the
        // dual-clock key. Change both together or the avoid controller checks the wrong region.
        val avoidRect = if (!dualClockEnable) templateHierarchyAvoidRect() else dualClockAvoidRect()
        val (avoidRectKey, avoidRectByNotificationKey) = if (hasSmallScreenNotification) {
            if (!dualClockEnable) {
                AVOID_RECT_SMALL_SCREEN to AVOID_RECT_SMALL_SCREEN_NOTIFICATION
            } else {
                AVOID_RECT_SMALL_SCREEN_DUAL_CLOCK to AVOID_RECT_SMALL_SCREEN_NOTIFICATION
            }
        } else {
            val isPortrait =
                resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            if (!dualClockEnable) {
                (if (isPortrait) AVOID_RECT_LARGE_SCREEN_PORT else AVOID_RECT_LARGE_SCREEN_LAND) to
                        (if (isPortrait) AVOID_RECT_LARGE_SCREEN_PORT_NOTIFICATION else AVOID_RECT_LARGE_SCREEN_LAND_NOTIFICATION)
            } else {
                (if (isPortrait) AVOID_RECT_LARGE_SCREEN_PORT_DUAL_CLOCK else AVOID_RECT_LARGE_SCREEN_LAND_DUAL_CLOCK) to
                        (if (isPortrait) AVOID_RECT_LARGE_SCREEN_PORT_NOTIFICATION else AVOID_RECT_LARGE_SCREEN_LAND_NOTIFICATION)
            }
        }
        if (avoidRect.width() > 0 && avoidRect.height() > 0) {
            map[avoidRectKey] = avoidRect
        }
        if (avoidRectByNotificationVal.width() > 0 && avoidRectByNotificationVal.height() > 0) {
            map[avoidRectByNotificationKey] = avoidRectByNotificationVal
        }
        // After the rects are set, the controller is given the layer's current bounds with true as
        // the last argument so it recalculates now.
        val hierarchyImageView = hierarchyLayer as? HierarchyImageView
        hierarchyImageView?.avoidController?.setUpAvoidRect(
            map,
            unSupportHierarchyTypes()
        )

        Log.d(
            TAG,
            "forceCalculateWorkers $this $hierarchyImageView ,${hierarchyImageView?.avoidController} $map"
        )
        hierarchyImageView?.let {
            it.avoidController?.onImageViewLayout(
                it.left,
                it.top,
                it.right,
                it.bottom,
                true
            )
        }
    }

    /**
     * Tag handed to createDepthVideoForegroundView when the foreground layer is built.
     */
    override val fromWhereTag: String?
        get() = "EffectsTemplateView"

    companion object {
        private const val TAG = "Keyguard-Editor-EffectsTemplateView"

        /**
         * Resource type strings compared with wallpaperInfo.resourceType and
         * WallpaperTypeInfo.type.
         */
        private const val VIDEO = "video"
        private const val SENSOR = "sensor"
        private const val LINKAGE_VIDEO = "linkage_video"
        private const val IMAGE = "image"
        private const val GALLERY = "gallery"

        /**
         * Preference key read and written by showEffectsTipDialog.
         */
        private const val HAS_SHOW_EFFECTS_TIP = "has_show_effects_tip"

        // 分层按钮状态
        private const val HIERARCHY_DISABLE = 0
        /**
         * Stored as the int hierarchy status in EditFragmentViewModel and mapped onto the button
         * by updateHierarchyButton.
         */
        private const val HIERARCHY_USER_OPEN = 1
        private const val HIERARCHY_USER_CLOSE = 2
        private const val HIERARCHY_AVOID_OPEN = 3
        private const val HIERARCHY_AVOID_CLOSE = 4
        private const val HIERARCHY_AVOID_OPEN_WITH_LIVE = 5
        private const val HIERARCHY_AVOID_CLOSE_WITH_LIVE = 6

        // onEdited 编辑类型
        private const val EDIT_FILTER = 10
        /**
         * Edit types dispatched by onEdited.
         */
        private const val EDIT_WALLPAPER = 30
        private const val EDIT_HIERARCHY_AVOID_WITH_LIVE_CLOSE = 35
        private const val EDIT_HIERARCHY_AVOID_WITH_LIVE_OPEN = 36
        private const val EDIT_WALLPAPER_CLOSE = 37
        private const val EDIT_WALLPAPER_RESET = 38
        private const val EDIT_HIERARCHY = 40
        private const val EDIT_WALLPAPER_ENABLE_BLUR = 90

        // TemplateChangeRecorder 记录类型
        private const val RECORD_HIERARCHY_STATUS = 2
        /**
         * Keys into templateChangeRecorder for the saved statuses.
         */
        private const val RECORD_MATTE_STATUS = 3
        private const val RECORD_FILTER_STATUS = 4

        /**
         * Magic types written to wallpaperInfo and the wallpaper filter id.
         */
        private const val MAGIC_ORIGIN = 0
        private const val MAGIC_DEPTH = 20000
        private const val MAGIC_DEPTH_VIDEO = 100000

        /**
         * Matting modes that select the branch in processHierarchy.
         */
        private const val MATTING_MODE_SUBJECT_INFO = 1
        private const val MATTING_MODE_SUBJECT_MASK = 2

        // 分层避让检测区域的 key
        private const val AVOID_RECT_SMALL_SCREEN = "hierarchy_check_small_screen"
        /**
         * Keys of the avoid-rect maps handed to the avoid controller.
         */
        private const val AVOID_RECT_SMALL_SCREEN_DUAL_CLOCK = "hierarchy_check_small_screen_dual_clock"
        private const val AVOID_RECT_SMALL_SCREEN_NOTIFICATION = "hierarchy_check_small_screen_with_notification"
        private const val AVOID_RECT_LARGE_SCREEN_PORT = "hierarchy_check_large_screen_port"
        private const val AVOID_RECT_LARGE_SCREEN_LAND = "hierarchy_check_large_screen_land"
        private const val AVOID_RECT_LARGE_SCREEN_PORT_DUAL_CLOCK = "hierarchy_check_large_screen_port_dual_clock"
        private const val AVOID_RECT_LARGE_SCREEN_LAND_DUAL_CLOCK = "hierarchy_check_large_screen_land_dual_clock"
        private const val AVOID_RECT_LARGE_SCREEN_PORT_NOTIFICATION = "hierarchy_check_large_screen_port_with_notification"
        private const val AVOID_RECT_LARGE_SCREEN_LAND_NOTIFICATION = "hierarchy_check_large_screen_land_with_notification"
    }
}
