/*
 * Runs the lock-screen and home-screen template editor page. On view creation it reads launch
 * arguments and the activity intent, loads a CommonConfig on the IO dispatcher, and hands it to a
 * CombineEditView that holds one lock and one home template view. Once attached, it subscribes to
 * EditFragmentViewModel observables and forwards every change that is not an initial value to
 * those views (filters, hierarchy, matte, doodle, font colours, follow status). Back, cancel and
 * apply all funnel through BackPressedCallback and performBackPress, whose behaviour depends on
 * CombineEditView.templateStatus. The shared `source` field, set during loading, drives the open
 * and apply tracking events.
 */
package com.miui.keyguard.editor.edit

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.android.thememanager.util.AodTrackMapData
import com.miui.keyguard.editor.CommonEditorActivity
import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.EditorServiceManager
import com.miui.keyguard.editor.FashionGalleryCompat
import com.miui.keyguard.editor.OnActivityConfigChangedListener
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.BaseFragment
import com.miui.keyguard.editor.base.BaseOnBackPressedCallback
import com.miui.keyguard.editor.base.ExitAnimationPerformer
import com.miui.keyguard.editor.base.TransitionLayer
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.WallpaperTypeInfo
import com.miui.keyguard.editor.data.template.StatusRecord
import com.miui.keyguard.editor.data.template.TemplateApi
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.base.BaseTemplateView
import com.miui.keyguard.editor.edit.base.CombineEditView
import com.miui.keyguard.editor.edit.base.EditCallback
import com.miui.keyguard.editor.edit.base.EditModeChangedListener
import com.miui.keyguard.editor.edit.base.EffectsTemplateView
import com.miui.keyguard.editor.edit.base.HomeTemplateView
import com.miui.keyguard.editor.edit.base.TemplateApplier
import com.miui.keyguard.editor.edit.base.startAlphaAnimation
import com.miui.keyguard.editor.edit.base.WallpaperEditor
import com.miui.keyguard.editor.edit.color.ColorSelectBean
import com.miui.keyguard.editor.edit.doodleclock.DoodleTemplateView
import com.miui.keyguard.editor.edit.wallpaper.CombinedWallpaperView
import com.miui.keyguard.editor.edit.wallpaper.FashionGalleryHelper
import com.miui.keyguard.editor.edit.wallpaper.HierarchyImageView
import com.miui.keyguard.editor.homepage.MainFragment
import com.miui.keyguard.editor.track.TrackHelper
import com.miui.keyguard.editor.utils.CommonUtils
import com.miui.keyguard.editor.utils.DeviceScreenshotHelper
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.DualClockManager
import com.miui.keyguard.editor.utils.FileUtil
import com.miui.keyguard.editor.utils.GSON_SINGLETON
import com.miui.keyguard.editor.utils.HierarchyImageAvoidController
import com.miui.keyguard.editor.utils.TemplateRadiusAnimationListener
import com.miui.keyguard.editor.utils.TemplateSource
import com.miui.keyguard.editor.utils.segment.SegmentInfo
import com.miui.keyguard.editor.viewmodel.EditFragmentViewModel
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import java.lang.ref.WeakReference
import java.util.function.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import miuix.animation.property.ViewProperty

class EditFragment :
    BaseFragment(R.layout.kg_edit_fragment),
    EditorActivity.NavigationActionListener,
    EditModeChangedListener,
    ExitAnimationPerformer,
    EditCallback,
    EditorActivity.UserOperationListener {
    /**
     * Both template views come from CombineEditView in createCombineEditView and stay null until
     * then, which is why every use below is null-safe.
     */
    private var lockTemplateView: BaseTemplateView? = null
    private var homeTemplateView: HomeTemplateView? = null
    /**
     * Set to 1 when wallpaperTarget is "home" and 0 otherwise. It is passed to
     * CombineEditView.init to pick the initially selected page and to the open-tracking event.
     */
    var defaultSelect = 0
    var combineEditView: CombineEditView? = null
        private set
    /**
     * Holds the config produced by loadTemplateData. beforeApply publishes it to the activity view
     * model, and beforeApply and onCancel inspect its lock wallpaper resource type.
     */
    private var currentConfig: CommonConfig? = null

    private var templateFilePathGenerator: TemplateFilePathGenerator? = null
    private var fashionGalleryCompat: FashionGalleryCompat? = null

    /**
     * Written by comeFromCrossTower. It only affects loading when set before loadTemplateData
     * runs: with a history or current template it copies the third-party flag into the config and
     * forces source to "cross_match".
     */
    private var isFromTower: Boolean = false
    /**
     * A deep copy made by serialising the loaded config to JSON and parsing it back, so it is a
     * separate object graph from currentConfig and later edits to the working config do not show
     * up here.
     */
    var originTempConfig: CommonConfig? = null
        private set
    /**
     * Computed only when templateSource is -1; for any other source it keeps its previous value,
     * false by default.
     */
    var shouldAddHistory: Boolean = false
        private set

    /**
     * Flipped to true by onUserOperation and never reset inside this class.
     */
    private var userOperation: Boolean = false

    fun isUserOperation(): Boolean = userOperation

    private val wallpaperEditor = WallpaperEditor(this)

    /**
     * Stored in onViewCreated before the loading coroutine starts, so loadTemplateData and
     * loadTemplateConfig on the IO thread read the resolved target rather than null.
     */
    private var wallpaperTarget: String? = null
    /**
     * Read from the arguments in onViewCreated. When true, loadTemplateData skips
     * processWallpaperInfo, and checkAndLoadCurrentTemplateConfig may fall back to the current
     * template.
     */
    private var fromRecentLaunch = false

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        templateFilePathGenerator = context?.let { TemplateFilePathGenerator(it) }
        // FLAG_ALT_FOCUSABLE_IM inverts how the window relates to the input method. Clearing it
        // returns that relationship to the window's normal focusability.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        // A missing arguments bundle is replaced by an empty one, so every read below falls back
        // to its default; for example templateSource becomes -2 and configPath becomes "".
        val arguments = arguments ?: Bundle()
        val configPath = arguments.getString("argConfigPath", "")
        val templateSource = arguments.getLong("argTemplateSource", -2L)
        val isThirdPartyWallpaper = arguments.getBoolean("argThirdPartyWallpaper", false)
        val clockExtras = arguments.getBundle("argClockExtras")
        val autoDownload = arguments.getBoolean("argAutoDownload")
        val hideFlag = arguments.getInt("hideFlag")
        val caller = activity?.intent?.getStringExtra("caller")
        fromRecentLaunch = arguments.getBoolean("argFromRecentLaunch", false)

        // Precedence is the explicit intent extra, then the caller. For example, no extra with
        // caller "desktop" gives "home" and defaultSelect 1, and no extra with caller "lock" gives
        // "all" and defaultSelect 0.
        val wallpaperTarget =
            activity?.intent?.getStringExtra("wallpaperTarget")
                ?: if (caller == "desktop") "home" else "all"
        this.wallpaperTarget = wallpaperTarget
        defaultSelect = if (wallpaperTarget == "home") 1 else 0

        // Runs synchronously before loading. For a CommonEditorActivity this adds an empty
        // CombineEditView at once, and loadCombineEditView later fills it instead of creating a
        // second one.
        beforeTemplateViewAttach(arguments)

        // If the view model gives no scope, nothing is loaded and no template view is ever filled.
        // The heavy load runs on IO, and attaching returns to the scope's own dispatcher.
        EditFragmentViewModel.getCoroutineScope(this)?.launch {
            val templateData =
                withContext(Dispatchers.IO) {
                    loadTemplateData(
                        view.context,
                        templateSource,
                        configPath,
                        isThirdPartyWallpaper,
                        clockExtras,
                        autoDownload,
                        hideFlag,
                    )
                }
            Log.d("EditFragment", "start init template")
            attachTemplateView(templateData)
            afterTemplateViewAttach()
        }

        // Runs right after launching the coroutine, so it does not wait for the template to load.
        initFashionGalleryCompat()
    }

    /**
     * If the config failed to load (null) or the fragment is already detached, the page cannot
     * show anything, so the activity is finished instead.
     */
    private fun attachTemplateView(templateData: TemplateData) {
        val context = context
        val config = templateData.config
        if (config != null && context != null) {
            initCombineEditView(false, templateData)
        } else {
            Log.e(
                TAG,
                "attachTemplateView: env error, templateData.config:${config == null} ctx:${context == null}",
            )
            activity?.finish()
        }
    }

    /**
     * Called from the IO coroutine. Besides building TemplateData, it writes fragment state that
     * later steps rely on: shouldAddHistory, defaultSelect, originTempConfig, currentConfig,
     * source and FashionGalleryHelper.CLOSE_SOURCE.
     */
    internal fun loadTemplateData(
        context: Context,
        templateSource: Long,
        configPath: String?,
        isThirdPartyWallpaper: Boolean?,
        clockExtras: Bundle?,
        autoDownload: Boolean,
        enterGroupId: Int,
    ): TemplateData {
        val caller = activity?.intent?.getStringExtra("caller")

        // Defaults to true so that sources other than -1 log true without checking any file.
        var isSmallScreenShotExit = true
        if (templateSource == -1L) {
            isSmallScreenShotExit = checkScreenShotExit()
            // Example: a screenshot exists, caller "gallery", target "all" gives true. Caller
            // "lock", "desktop", null or "", or any target other than "all", gives false.
            shouldAddHistory =
                isSmallScreenShotExit && caller != null && caller.isNotEmpty() && caller != "lock"
                && caller != "desktop" && wallpaperTarget == "all"
        }
        Log.d(
            "EditFragment",
            "loadTemplateData: caller=$caller templateSource=$templateSource shouldAddHistory=$shouldAddHistory isSmallScreenShotExit=$isSmallScreenShotExit "
            + "fromRecentLaunch = $fromRecentLaunch wallpaperTarget=$wallpaperTarget",
        )

        // Wallpaper type info is produced only when a caller extra exists and the launch is not
        // from recents; otherwise it is null, and both tryFinishActivity and currentTemplate
        // receive null.
        val wallpaperTypeInfo =
            if (caller != null) {
                defaultSelect = if (wallpaperTarget == "home") 1 else 0
                if (!fromRecentLaunch) {
                    wallpaperEditor.processWallpaperInfo(
                        requireActivity().intent,
                        WeakReference(requireContext()),
                    )
                } else {
                    null
                }
            } else {
                null
            }
        // Must run after wallpaperTypeInfo is known, since the broadcast depends on its
        // isAiGenerated flag.
        tryFinishActivity(wallpaperTypeInfo, caller)

        val loadedConfig =
            loadTemplateConfig(templateSource, configPath, clockExtras, enterGroupId, wallpaperTypeInfo)
        originTempConfig = GSON_SINGLETON.fromJson(GSON_SINGLETON.toJson(loadedConfig), CommonConfig::class.java)

        currentConfig = loadedConfig

        // Starts from the "whereFrom" extra, then the caller, then "". The two checks below can
        // replace it, and the preset check runs last, so it wins whenever isFromPresetTemplate is
        // true.
        source = activity?.intent?.getStringExtra("whereFrom") ?: caller ?: ""
        if ((TemplateSource.isFromHistoryTemplate(templateSource) || TemplateSource.isFromCurrentTemplate(templateSource)) && isFromTower) {
            loadedConfig?.lockscreenInfo?.isThirdPartyWallpaper = isThirdPartyWallpaper ?: false
            source = "cross_match"
        }
        if (TemplateSource.isFromPresetTemplate(templateSource)) {
            source = "cross_recommend"
        }
        // An empty source skips both the open event and the CLOSE_SOURCE update. A source not
        // listed in the when also leaves CLOSE_SOURCE unchanged. "wallpaper" maps to 6, or to 3
        // when MainFragment.isEnterCrossTower is set.
        if (!TextUtils.isEmpty(source)) {
            trackCommonEditorOpen(context, source, defaultSelect, EditorActivity.getTackId())
            when (source) {
                "lock_negative_one" -> FashionGalleryHelper.CLOSE_SOURCE = 3
                "custom" -> FashionGalleryHelper.CLOSE_SOURCE = 4
                "cross_match" -> FashionGalleryHelper.CLOSE_SOURCE = 1
                "gallery" -> FashionGalleryHelper.CLOSE_SOURCE = 5
                "cross_recommend" -> FashionGalleryHelper.CLOSE_SOURCE = 1
                "wallpaper" -> FashionGalleryHelper.CLOSE_SOURCE = if (!MainFragment.isEnterCrossTower) 6 else 3
            }
        }
        Log.i("EditFragment", "loadTemplateData: source=$source")
        // The gallery-open flag is read here, on the IO thread, with the same context used for
        // tracking.
        return TemplateData(
            templateSource,
            loadedConfig,
            FashionGalleryHelper.isGalleryInstalledAndOpen(context),
            autoDownload,
        )
    }

    /**
     * Only records the flag; it has no effect unless it is called before loadTemplateData builds
     * the source.
     */
    override fun comeFromCrossTower(boolean: Boolean) {
        isFromTower = boolean
    }

    private var source = ""

    /**
     * Dismisses the filter sheet, the clock sheet and the cancel dialog. Each step is skipped
     * quietly when its view is absent.
     */
    fun hidAllBottomSheet() {
        lockTemplateView?.wallpaperFilterAutoBottomSheet?.dismiss()
        (lockTemplateView?.clockLayer as? BaseClockView)?.dismissBottomSheet()
        lockTemplateView?.dismissCancelDialog()
    }

    private fun trackCommonEditorOpen(
        context: Context,
        source: String,
        defaultSelect: Int,
        tackId: String?,
    ) {
        // A null tackId is sent as an empty string.
        TrackHelper.trackCommonEditorOpen(context, source, defaultSelect, tackId.orEmpty())
    }

    /**
     * Chooses the loader by source. A current template is rebuilt by TemplateApi.currentTemplate
     * with the resolved target and gets clockExtras attached. A preset template is fetched with
     * the preset flag true, and any other template with it false. For both fetched kinds, the lock
     * and home wallpapers are loaded right away. Any exception, including one from the non-null
     * assertions on wallpaperInfo, is logged and turns the result into null, which makes
     * attachTemplateView finish the activity.
     */
    private fun loadTemplateConfig(
        templateSource: Long,
        configPath: String?,
        clockExtras: Bundle?,
        enterGroupId: Int,
        wallpaperTypeInfo: WallpaperTypeInfo?,
    ): CommonConfig? {
        // A detached fragment has no context to reach TemplateApi, so it yields null.
        val context = context ?: return null
        val templateApi = TemplateApi.getInstance(context)
        var loadedConfig: CommonConfig?
        try {
            loadedConfig =
                if (TemplateSource.isFromCurrentTemplate(templateSource)) {
                    templateApi
                        .currentTemplate(
                            true,
                            true,
                            true,
                            false,
                            wallpaperTypeInfo,
                            activity is CommonEditorActivity,
                            wallpaperTarget ?: "all",
                        ).also {
                            it?.lockscreenInfo?.clockExtras = clockExtras
                        }
                } else if (TemplateSource.isFromPresetTemplate(templateSource)) {
                    templateApi.getTemplate(configPath.orEmpty(), true, enterGroupId)?.apply {
                        templateApi.loadTemplateWallpaper(lockscreenInfo.wallpaperInfo!!, true)
                        templateApi.loadTemplateWallpaper(homeInfo.wallpaperInfo!!, true)
                    }
                } else {
                    templateApi.getTemplate(configPath.orEmpty(), false, enterGroupId)?.apply {
                        templateApi.loadTemplateWallpaper(lockscreenInfo.wallpaperInfo!!, false)
                        templateApi.loadTemplateWallpaper(homeInfo.wallpaperInfo!!, false)
                    }
                }
            // A null result from any branch gets one more chance through
            // checkAndLoadCurrentTemplateConfig, which only succeeds for history sources opened
            // from recents in a CommonEditorActivity.
            if (loadedConfig == null) {
                Log.d("EditFragment", "config is null,templateSource = $templateSource ,activity is ${activity is CommonEditorActivity}")
                loadedConfig =
                    checkAndLoadCurrentTemplateConfig(templateSource, clockExtras, wallpaperTypeInfo)
            }
            // Runs on the final config, including the fallback one, before it is copied into
            // originTempConfig.
            fixFollowStatus(loadedConfig)
            tryAutoPickColor(loadedConfig)
        } catch (e: Exception) {
            Log.e(TAG, "loadTemplateConfig error", e)
            loadedConfig = null
        }
        return loadedConfig
    }

    /**
     * Only a FOLLOW_ALL (2) home config whose lock wallpaper resource type is "image" is examined.
     * If either current wallpaper is missing, or sameAs reports them different, follow status
     * drops to FOLLOW_DISABLED (0). Other resource types and other follow states are left
     * unchanged.
     */
    private fun fixFollowStatus(config: CommonConfig?) {
        if (config != null && config.homeInfo?.followStatus == FOLLOW_ALL) {
            if (config.lockscreenInfo?.wallpaperInfo?.resourceType == RESOURCE_TYPE_IMAGE) {
                val lockWallpaper = config.lockscreenInfo?.wallpaperInfo?.currentWallpaper
                val homeWallpaper = config.homeInfo?.wallpaperInfo?.currentWallpaper
                if (lockWallpaper == null || homeWallpaper == null) {
                    Log.e("EditFragment", "lockWallpaper = $lockWallpaper,homeWallpaper = $homeWallpaper,change follow status")
                    config.homeInfo!!.followStatus = FOLLOW_DISABLED
                } else {
                    if (!lockWallpaper.sameAs(homeWallpaper)) {
                        Log.e(
                            "EditFragment",
                            "lockWallpaper: width = ${lockWallpaper.width},height = ${lockWallpaper.height} ;"
                            + " homeWallpaper: width = ${homeWallpaper.width},height = ${homeWallpaper.height} , change follow status",
                        )
                        config.homeInfo!!.followStatus = FOLLOW_DISABLED
                    }
                }
            }
        }
    }

    /**
     * Returns a freshly built current template only when all of these hold: the source is history,
     * the activity is a CommonEditorActivity, and the launch came from recents. The isCommonEditor
     * argument passed in is therefore always true. In every other case it returns null.
     */
    private fun checkAndLoadCurrentTemplateConfig(
        templateSource: Long,
        clockExtras: Bundle?,
        wallpaperTypeInfo: WallpaperTypeInfo?,
    ): CommonConfig? {
        if (activity != null && TemplateSource.isFromHistoryTemplate(templateSource) && activity is CommonEditorActivity && fromRecentLaunch) {
            return TemplateApi.getInstance(activity!!)
                .currentTemplate(
                    true,
                    true,
                    true,
                    false,
                    wallpaperTypeInfo,
                    activity is CommonEditorActivity,
                    wallpaperTarget ?: "all",
                ).also {
                    it?.lockscreenInfo?.clockExtras = clockExtras
                }
        }
        return null
    }

    private fun tryAutoPickColor(config: CommonConfig?) {
        context ?: return
    }

    /**
     * Order matters: home button status and the template config are seeded first, and then each
     * observer is registered. Every observer returns early when onlySet is true, so initial values
     * only refresh button state (in the home observers) and never replay an edit. The hierarchy
     * observer acts only when the lock view is an EffectsTemplateView.
     */
    private fun afterTemplateViewAttach() {
        val editFragmentViewModel = EditFragmentViewModel.getViewModel(this)
        editFragmentViewModel?.initHomeButtonStatus(lockTemplateView?.templateConfig, true)
        editFragmentViewModel?.reloadTemplateConfig(lockTemplateView?.templateConfig, true, true)
        // The blur button is updated even for initial values; only a real change forwards the
        // filter id to the home view as an edit.
        editFragmentViewModel?.observeHomeFilterId(this) {
            val templateConfig = editFragmentViewModel.getHomeFilterId()
            homeTemplateView?.updateBlurButtonStatus(templateConfig.intValue)
            if (templateConfig.onlySet) {
                Log.d("EditFragment", "init home filter")
                return@observeHomeFilterId
            }
            homeTemplateView?.onEdited(210, templateConfig.intValue)
        }
        // Only the wallpaper button state is updated, whether or not the value is initial.
        editFragmentViewModel?.observeHomeWallpaperStatus(this) {
            val wallpaperStatus = editFragmentViewModel.getHomeWallpaperStatus()
            homeTemplateView?.updateWallpaperStatus(wallpaperStatus.intValue)
            if (wallpaperStatus.onlySet) {
                Log.d("EditFragment", "init home wallpaper status")
                return@observeHomeWallpaperStatus
            }
        }
        // Apart from refreshing the follow button, a change is only logged; values outside 0 to 2
        // are logged as errors.
        editFragmentViewModel?.observeFollowStatus(this) {
            val followStatus = editFragmentViewModel.getFollowStatus()
            homeTemplateView?.updateFollowButtonStatus(followStatus.intValue)
            if (followStatus.onlySet) {
                Log.d("EditFragment", "init follow status")
                return@observeFollowStatus
            }
            when (followStatus.intValue) {
                0 -> Log.d("EditFragment", "disable follow")
                1 -> Log.d("EditFragment", "only wallpaper")
                2 -> Log.d("EditFragment", "follow all")
                else -> Log.e("EditFragment", "error follow status:$followStatus")
            }
        }
        // A real change updates the filter sheet selection and applies the new id to the lock view
        // as an edit.
        editFragmentViewModel?.observeWallpaperFilterStatus(this) {
            val observable = editFragmentViewModel.getWallpaperFilterId()
            if (observable.onlySet) {
                Log.d("EditFragment", "init wallpaper filter id")
                return@observeWallpaperFilterStatus
            }
            Log.d("EditFragment", "observeWallpaperFilterStatus filterId=$observable")
            lockTemplateView?.wallpaperFilterView?.updateWallpaperFilterId(observable.intValue)
            lockTemplateView?.onEdited(10, observable.intValue)
        }
        // Per status: 0 clears the subject edit, turns avoidance off, resets doodle status to 0
        // and clears change records 4 and 2. 1 applies the segment subject and turns avoidance on.
        // 2 clears the subject edit and the user-open flag but keeps the enable flag. 3 and 4 only
        // toggle enable. 5 forces magicType 100000 if it differs. 6 resets magicType. The
        // hierarchy button is refreshed for every value, including unknown ones.
        editFragmentViewModel?.observeHierarchyStatus(this) {
            val lockTemplateView = lockTemplateView as? EffectsTemplateView
            var avoidController: HierarchyImageAvoidController? = null
            val hierarchyStatus = editFragmentViewModel.getHierarchyStatus()
            if (hierarchyStatus.onlySet) {
                Log.d("EditFragment", "init hierarchy")
                return@observeHierarchyStatus
            }
            var subjectInfo: SegmentInfo? = null
            if (lockTemplateView != null) {
                subjectInfo = lockTemplateView.segmentEditor?.subjectInfo
                when (hierarchyStatus.intValue) {
                    0 -> {
                        lockTemplateView.onEdited(40, null)
                        avoidController =
                            (lockTemplateView.hierarchyLayer as? HierarchyImageView)?.avoidController
                        avoidController?.setUserOpenHierarchy(false)
                        avoidController?.setHierarchyEnable(false)
                        editFragmentViewModel.updateDoodleStatus(0)
                        editFragmentViewModel.templateChangeRecorder
                            ?.clearRecord(arrayOf(4, 2))
                    }

                    1 -> {
                        lockTemplateView.onEdited(40, subjectInfo)
                        avoidController =
                            (lockTemplateView.hierarchyLayer as? HierarchyImageView)?.avoidController
                        avoidController?.setUserOpenHierarchy(true)
                        avoidController?.setHierarchyEnable(true)
                    }

                    2 -> {
                        lockTemplateView.onEdited(40, null)
                        avoidController =
                            (lockTemplateView.hierarchyLayer as? HierarchyImageView)?.avoidController
                        avoidController?.setUserOpenHierarchy(false)
                    }

                    3 -> {
                        avoidController =
                            (lockTemplateView.hierarchyLayer as? HierarchyImageView)?.avoidController
                        avoidController?.setHierarchyEnable(true)
                    }

                    4 -> {
                        avoidController =
                            (lockTemplateView.hierarchyLayer as? HierarchyImageView)?.avoidController
                        avoidController?.setHierarchyEnable(false)
                    }

                    5 -> {
                        if (lockTemplateView.templateConfig()?.lockscreenInfo?.wallpaperInfo?.magicType != 100000) {
                            lockTemplateView.templateConfig()?.lockscreenInfo?.wallpaperInfo?.updateMagicType(100000)
                        }
                    }

                    6 -> {
                        lockTemplateView.templateConfig()?.lockscreenInfo?.wallpaperInfo?.resetMagicType("video hierarchy close")
                    }

                    else -> Log.d("EditFragment", "error hierarchy status=$hierarchyStatus")
                }
                lockTemplateView.updateHierarchyButton(hierarchyStatus.intValue)
            }
        }
        // The stored matte value is overwritten with 3 whenever the current wallpaper filter is
        // not a vertical glass type. For example, value 2 under a non-glass filter becomes 3, so
        // the lock view receives false rather than the MATTE_LIGHT result.
        editFragmentViewModel?.observeMatteStatus(this) {
            val observable = editFragmentViewModel.getMatteStatus()
            if (observable.onlySet) {
                Log.d("EditFragment", "init matte")
                return@observeMatteStatus
            }
            if (!MagicType.isGlassVertical(
                    editFragmentViewModel.getWallpaperFilterId().intValue,
                )
            ) {
                Log.d("EditFragment", "current magic is not glass")
                observable.intValue = 3
            }
            Log.d("EditFragment", "update matte=$observable")
            lockTemplateView?.onEdited(
                90,
                observable.intValue == MATTE_LIGHT,
            )
            lockTemplateView?.wallpaperFilterView?.updateMatte(observable.intValue)
        }
        // When a dual clock is available, the font filter view is always told 0, whatever the
        // stored value. The doodle text on a DoodleTemplateView is visible only when the value is
        // exactly 1.
        editFragmentViewModel?.observeDoodleStatus(this) {
            val observable = editFragmentViewModel.getDoodleStatus()
            if (observable.onlySet) {
                Log.d("EditFragment", "init doodle font")
                return@observeDoodleStatus
            }
            Log.i("EditFragment", "update doodle=${observable.intValue}")
            val doodleTemplateView = lockTemplateView?.clockLayer as? DoodleTemplateView
            val dualClockAvailable = DualClockManager.isDualClockAvailable(activity as EditorActivity)
            if (!dualClockAvailable) {
                (lockTemplateView?.clockLayer as? BaseClockView)?.clockFontFilterView?.updateDoodle(
                    observable.intValue,
                )
            } else {
                (lockTemplateView?.clockLayer as? BaseClockView)?.clockFontFilterView?.updateDoodle(
                    0,
                )
            }
            doodleTemplateView?.setDoodleTextVisible(observable.intValue == 1)
        }
        // A colorId of 0 means "pick automatically": the primary colour comes from
        // autoPickColorData and the auto flag is set. Any other colorId sends the stored colour as
        // is. The second ColorSelectBean argument is true here and false in the secondary
        // observer.
        editFragmentViewModel?.observePrimaryFontFilter(this) {
            val observable = editFragmentViewModel.getPrimaryFontFilter()
            if (observable.onlySet) {
                Log.d("EditFragment", "init primary color")
                return@observePrimaryFontFilter
            }
            if (observable.colorId == 0) {
                val colorPickHandler = lockTemplateView?.colorPickHandler
                if (colorPickHandler == null) {
                    Log.d("EditFragment", "color picker is null")
                    return@observePrimaryFontFilter
                }
                val data = colorPickHandler.autoPickColorData()
                colorPickHandler.onEdited(
                    50,
                    ColorSelectBean(data.primaryColor, true, true, observable.filterId, 0),
                )
            } else {
                lockTemplateView?.colorPickHandler?.onEdited(
                    50,
                    ColorSelectBean(
                        observable.color,
                        true,
                        false,
                        observable.filterId,
                        observable.colorId,
                    ),
                )
            }
        }
        // This mirrors the primary observer but uses secondaryColor. Afterwards, a clock template
        // id of "doodle" also refreshes the doodle ribbon so it follows the new secondary colour.
        editFragmentViewModel?.observeSecondaryFontFilter(this) {
            val observable = editFragmentViewModel.getSecondaryFontFilter()
            if (observable.onlySet) {
                Log.d("EditFragment", "init secondary color")
                return@observeSecondaryFontFilter
            }
            if (observable.colorId == 0) {
                val colorPickHandler = lockTemplateView?.colorPickHandler
                if (colorPickHandler == null) {
                    Log.d("EditFragment", "color picker is null")
                    return@observeSecondaryFontFilter
                }
                val data = colorPickHandler.autoPickColorData()
                colorPickHandler.onEdited(
                    50,
                    ColorSelectBean(data.secondaryColor, false, true, observable.filterId, 0),
                )
            } else {
                lockTemplateView?.colorPickHandler?.onEdited(
                    50,
                    ColorSelectBean(
                        observable.color,
                        false,
                        false,
                        observable.filterId,
                        observable.colorId,
                    ),
                )
            }
            if ("doodle" == lockTemplateView?.templateConfig?.lockscreenInfo?.clockInfo?.templateId) {
                (lockTemplateView?.clockLayer as? DoodleTemplateView)?.updateRibbonColor()
            }
        }
        // Value 1 turns different colours on for the colour handler; the raw value is passed to
        // the clock font filter view.
        editFragmentViewModel?.observeDifferentColorStatus(this) {
            val observable = editFragmentViewModel.getDifferentColorStatus()
            if (observable.onlySet) {
                Log.d("EditFragment", "init different color")
                return@observeDifferentColorStatus
            }
            lockTemplateView?.colorPickHandler?.onEdited(
                51,
                observable.intValue == 1,
            )
            (lockTemplateView?.clockLayer as? BaseClockView)?.clockFontFilterView?.updateDifferentColor(
                observable.intValue,
            )
        }
    }

    override fun instanceOnBackPressedCallback(fragmentActivity: FragmentActivity): OnBackPressedCallback {
        return BackPressedCallback(fragmentActivity)
    }

    /**
     * Sends a quit-edit event with clipped and changed both false, using the activity's track id.
     */
    private fun trackOtherQuitEdit() {
        activity?.let {
            TrackHelper.trackQuitEditMode(
                it,
                "其他",
                null,
                null,
                null,
                isClipped = false,
                isChanged = false,
                trackId = EditorActivity.getTackId(),
            )
        }
    }

    /**
     * With no lock view yet, the editor counts as unedited.
     */
    fun isEdited(): Boolean = lockTemplateView?.isEdited() ?: false

    /**
     * Installed through instanceOnBackPressedCallback. It decides whether a press closes a sheet,
     * cancels editing through the lock view, or leaves the editor through performBackPress.
     */
    inner class BackPressedCallback(fragmentActivity: FragmentActivity) : BaseOnBackPressedCallback(fragmentActivity) {
        /**
         * Lets navigationActionCallback run the default back handling, wrapped in
         * performBackPress, from outside this class.
         */
        fun superHandleOnBackPressed() {
            performBackPress { super.handleOnBackPressed() }
        }

        /**
         * While a preview animation is running the press is only queued as a pending exit. If the
         * filter sheet is not shown and no modal sheet claims the press, the config is reloaded
         * and lockTemplateView.onCancel decides. When onCancel returns true, the press is left to
         * it and to navigationActionCallback. When a sheet is showing, control falls through to
         * the dismiss steps below.
         */
        override fun handleOnBackPressed() {
            if (isInPreviewAnimation()) return
            val baseTemplateView = lockTemplateView
            val wallpaperFilterBottomSheet = baseTemplateView?.wallpaperFilterView
            if (baseTemplateView == null ||
                wallpaperFilterBottomSheet == null ||
                !wallpaperFilterBottomSheet.isShown
            ) {
                if (lockTemplateView?.showBottomSheetModal() != true) {
                    EditFragmentViewModel.getViewModel(this@EditFragment)?.reloadTemplateConfig(
                        lockTemplateView?.templateConfig,
                        true,
                    )
                    val listener = lockTemplateView
                    if (listener != null && !listener.onCancel(navigationActionCallback)) {
                        performBackPress { super.handleOnBackPressed() }
                        lockTemplateView?.resetAllBottomSheet()
                    }
                    return
                }
            }
            // A bottom sheet is showing: close it instead of leaving the editor
            lockTemplateView?.wallpaperFilterAutoBottomSheet?.dismiss()
            (lockTemplateView?.clockLayer as? BaseClockView)?.dismissBottomSheet()
            val activity = activity
            if (activity is EditorActivity) {
                activity.isDirectFinishWhenBackPress()
            }
        }
    }

    /**
     * Returns 0 when no CombineEditView exists. performBackPress treats 0, 1 and 2 differently;
     * isDirectFinishActivityWhenBackPress also checks -1 from the view directly.
     */
    fun getTemplateStatus(): Int = combineEditView?.templateStatus ?: 0

    /**
     * A direct finish wins. Otherwise it acts only when the fragment's context is a
     * TransitionLayer. Status 0 shows the main fragment again and runs the backward transition,
     * which receives `function`; that transition only starts when both template views exist, while
     * the slide-in always runs. Status 1 switches the preview back, and status 2 dismisses sheets.
     * Quit tracking follows in every case when a lock view exists and is unedited.
     */
    private fun performBackPress(function: () -> Unit) {
        Log.i(TAG, "performBackPress")
        if (isDirectFinishActivityWhenBackPress()) {
            activity?.finish()
        } else if (context is TransitionLayer) {
            val view = combineEditView
            if (view != null) {
                Log.i(TAG, "performBackPress: getTemplateStatus = ${getTemplateStatus()}")
                when (getTemplateStatus()) {
                    0 -> {
                        val transitionPerformer = (view.context as TransitionLayer).transitionPerformer
                        val fragment =
                            parentFragmentManager.findFragmentByTag("EDITOR_MAIN_FRAGMENT")
                        if (fragment != null) {
                            // commitNow makes the main fragment visible synchronously, before the
                            // exit animations and the transition start.
                            parentFragmentManager.beginTransaction().show(fragment).commitNow()
                            lockTemplateView?.exitWithAnimation()
                            homeTemplateView?.exitWithAnimation()
                            val lockView = lockTemplateView
                            val homeView = homeTemplateView
                            if (lockView != null && homeView != null) {
                                combineEditView?.onCancel()
                                transitionPerformer.performBackwardTransition(
                                    lockView,
                                    homeView,
                                    function,
                                )
                            }
                            transitionPerformer.performSlideIn()
                        }
                    }

                    1 -> {
                        view.animSwitchPreview()
                    }

                    2 -> {
                        lockTemplateView?.wallpaperFilterAutoBottomSheet?.dismiss()
                        (lockTemplateView?.clockLayer as? BaseClockView)?.dismissBottomSheet()
                    }
                }
            }
        }
        if (lockTemplateView != null && !lockTemplateView!!.isEdited()) {
            trackOtherQuitEdit()
        }
    }

    /**
     * The value is cast to Boolean. True starts handleNavigationAction in the lifecycle scope;
     * while the screen is pinned, the activity's applying and apply flags are reset first. False
     * marks the keyguard to be dismissed on pause, runs the default back handling, and tracks a
     * quit when the lock view is edited.
     */
    private val navigationActionCallback: Consumer<Any?> =
        Consumer { onEdited ->
            val onEdited = onEdited as Boolean
            if (onEdited) {
                Log.d(TAG, "navigationActionCallback finish")
                val activity = activity as? EditorActivity
                if (activity != null && CommonUtils.isActivityPinned(activity.applicationContext)) {
                    Log.i("EditFragment", "reset when pinned")
                    activity.setEnterApplying(false)
                    activity.setApplyStatus(false)
                }
                lifecycleScope.launch { handleNavigationAction(this@EditFragment) }
            } else {
                changeActivityIsDismissKgWhenPause(true)
                (onBackPressedCallback as BackPressedCallback).superHandleOnBackPressed()
                if (lockTemplateView?.isEdited() == true) {
                    trackOtherQuitEdit()
                }
            }
        }

    /**
     * Sends the finish-editor broadcast only when every condition holds: the wallpaper is
     * AI-generated, the host is a CommonEditorActivity, and the caller is
     * "ai_generate_notification".
     */
    private fun tryFinishActivity(
        wallpaperTypeInfo: WallpaperTypeInfo?,
        caller: String?,
    ) {
        if (wallpaperTypeInfo != null &&
            wallpaperTypeInfo.isAiGenerated &&
            activity is CommonEditorActivity &&
            caller == "ai_generate_notification"
        ) {
            val aodIntent = Intent("com.miui.aod.action_finish_editor_activity")
            context?.sendBroadcast(aodIntent)
        }
    }

    /**
     * Passed to CombineEditView.onApply. Event interception is switched on in onPrepareApply and
     * switched off again at the end of onApplied. onStartApply shows the loading state and
     * detaches the main fragment.
     */
    private val applyTransaction =
        object : TemplateApplier.ApplyCallback {
            override fun onPrepareApply() {
                Log.i(TAG, "onPrepareApply")
                setInterceptAllEventsOnApply(true)
            }

            override fun onStartApply(enterGroupApply: Boolean) {
                actionBeforeScheduleApply(enterGroupApply)
                (activity as? EditorActivity)?.detachMainFragment()
            }

            // Marks the activity as applied and hides or shows loading with enterGroupApply false,
            // which leaves the dismiss-on-pause flag unchanged.
            override fun onApplySuccessBeforeExitAnim() {
                (activity as? EditorActivity)?.setApplyStatus(true)
                actionBeforeScheduleApply(false)
            }

            override fun onApplied(
                unlock: Boolean,
                applyCallback: TemplateApplier.ApplyCallback?,
                performer: ExitAnimationPerformer?,
            ) {
                trackApplyWallpaper()
                val selectTemplateResult =
                    activity?.intent?.getIntExtra("openSource", -1) == 0
                val editFragmentViewModel = EditFragmentViewModel.getViewModel(this@EditFragment)
                val selectLock = editFragmentViewModel?.selectTemplate == 0
                Log.i(
                    "EditFragment",
                    "onApplied $unlock selectLock=$selectLock",
                )
                // The exit animation starts only when all three hold: the apply unlocks, the
                // selected template is not 0, and the intent's openSource extra is 0. A missing
                // extra reads as -1 and skips it.
                if (unlock && !selectLock && selectTemplateResult) {
                    (activity as? ExitAnimationPerformer)?.startExitTransformerAnimation(false)
                    combineEditView?.startExitTransformerAnimation(false, applyCallback, performer)
                }

                // Only international builds launched with caller "gallery" open the theme
                // wallpaper recommendation after an unlocking apply.
                if (DeviceUtil.isInternationalBuild() && unlock) {
                    val caller =
                        (activity as? EditorActivity)?.intent?.getStringExtra("caller")
                    if (TextUtils.equals(caller, "gallery")) {
                        WallpaperEditor.launchThemeWallpaperRecommend(
                            context as EditorActivity,
                            caller!!,
                        )
                    }
                }
                setInterceptAllEventsOnApply(false)
            }

            override fun finish() {
            }
        }

    /**
     * Creates the empty CombineEditView when applicable and registers a configuration listener,
     * which onDestroy unregisters. The args parameter is not read.
     */
    private fun beforeTemplateViewAttach(args: Bundle?) {
        val activity = activity as? EditorActivity ?: return
        initCombineEditView(true)
        activity.setOnActivityConfigChangedListener(
            object : OnActivityConfigChangedListener {
                override fun onConfigChanged(newConfig: Configuration) {
                    lockTemplateView?.onDismissBottomSheetForScreenChange(newConfig)
                    lockTemplateView?.resetAllBottomSheet()
                    lockTemplateView?.resetStyleEditor()
                    homeTemplateView?.updateHomeIconPreview()
                    // Bar layouts are refreshed only on pad or fold devices; the configuration and
                    // clock updates below skip phones.
                    if (DeviceUtil.isPad() || DeviceUtil.isFold()) {
                        lockTemplateView?.refreshBarLayout()
                        homeTemplateView?.refreshBarLayout()
                    }
                    if (!DeviceUtil.isPhone()) {
                        combineEditView?.updateConfiguration(newConfig)
                        lockTemplateView?.updataClockConfig(newConfig)
                        homeTemplateView?.updataClockConfig(newConfig)
                    }
                }
            },
        )
    }

    /**
     * Checks screenshot types in a per-device order: phone 1; J18 1 then 2; fold 1, 2, then 3; pad
     * 2 then 3; anything else 1. The checks run in that order, so a device matching isPhone never
     * reaches the later branches. The first existing file gives true; otherwise the result is
     * false.
     */
    private fun checkScreenShotExit(): Boolean {
        var path: String?
        if (DeviceUtil.isPhone()) {
            path =
                templateFilePathGenerator?.generateCurrentTemplateFilePath(
                    TemplateFilePathGenerator.getCurrentScreenshotType(1, true),
                )
            return FileUtil.isFileExist(path)
        } else if (DeviceUtil.isJ18()) {
            path =
                templateFilePathGenerator?.generateCurrentTemplateFilePath(
                    TemplateFilePathGenerator.getCurrentScreenshotType(1, true),
                )
            if (FileUtil.isFileExist(path)) {
                return true
            } else {
                path =
                    templateFilePathGenerator?.generateCurrentTemplateFilePath(
                        TemplateFilePathGenerator.getCurrentScreenshotType(2, true),
                    )
                if (FileUtil.isFileExist(path)) {
                    return true
                }
            }
        } else if (DeviceUtil.isFold()) {
            path =
                templateFilePathGenerator?.generateCurrentTemplateFilePath(
                    TemplateFilePathGenerator.getCurrentScreenshotType(1, true),
                )
            if (FileUtil.isFileExist(path)) {
                return true
            } else {
                path =
                    templateFilePathGenerator?.generateCurrentTemplateFilePath(
                        TemplateFilePathGenerator.getCurrentScreenshotType(2, true),
                    )
                if (FileUtil.isFileExist(path)) {
                    return true
                }
                path =
                    templateFilePathGenerator?.generateCurrentTemplateFilePath(
                        TemplateFilePathGenerator.getCurrentScreenshotType(3, true),
                    )
                if (FileUtil.isFileExist(path)) {
                    return true
                }
            }
        } else if (DeviceUtil.isPad()) {
            return if (FileUtil.isFileExist(
                    templateFilePathGenerator?.generateCurrentTemplateFilePath(
                        TemplateFilePathGenerator.getCurrentScreenshotType(
                            2,
                            true,
                        ),
                    ),
                )
            ) {
                true
            } else {
                FileUtil.isFileExist(
                    templateFilePathGenerator?.generateCurrentTemplateFilePath(
                        TemplateFilePathGenerator.getCurrentScreenshotType(
                            3,
                            true,
                        ),
                    ),
                )
            }
        } else {
            path =
                templateFilePathGenerator?.generateCurrentTemplateFilePath(
                    TemplateFilePathGenerator.getCurrentScreenshotType(
                        1,
                        true,
                    ),
                )
            return FileUtil.isFileExist(path)
        }
        return false
    }

    /**
     * Truth table: empty with a CommonEditorActivity creates the view; empty with another activity
     * does nothing; loaded with a CommonEditorActivity fills the view created earlier; loaded with
     * another activity creates and fills in one step. A non-EditorActivity host returns at once.
     * Exceptions are logged and swallowed.
     */
    private fun initCombineEditView(
        isEmpty: Boolean,
        templateData: TemplateData? = null,
    ) {
        val activity = activity as? EditorActivity ?: return
        val isCommonEditor = activity is CommonEditorActivity
        if (isEmpty && !isCommonEditor) {
            return
        }
        try {
            if (isEmpty && isCommonEditor) {
                createCombineEditView(activity)
            } else if (!isEmpty && isCommonEditor) {
                if (templateData != null) {
                    loadCombineEditView(templateData)
                }
            } else {
                createCombineEditView(activity)
                if (templateData != null) {
                    loadCombineEditView(templateData)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "initTemplateView error", e)
        }
    }

    /**
     * Adds the new view to the fragment's root, which must be a ViewGroup, and caches its two
     * template views with their accessibility descriptions.
     */
    private fun createCombineEditView(activity: EditorActivity) {
        combineEditView =
            CombineEditView(activity).also {
                it.init(this, defaultSelect)
                requireView().let { v -> (v as ViewGroup).addView(it) }
                lockTemplateView = it.getLockTemplateView()
                homeTemplateView = it.getHomeTemplateView()
                lockTemplateView?.contentDescription =
                    resources.getString(R.string.kg_talkback_keyguard_wallpaper_preview)
                homeTemplateView?.contentDescription =
                    resources.getString(R.string.kg_talkback_desktop_wallpaper_preview)
            }
    }

    /**
     * Does nothing if no CombineEditView exists. Both template views are told whether the source
     * is a history template, even when the config is null and nothing was loaded.
     */
    private fun loadCombineEditView(templateData: TemplateData) {
        if (combineEditView != null) {
            templateData.config?.let {
                combineEditView!!.loadTemplate(it, templateData, templateData.templateSource)
            }
            lockTemplateView?.isHistoryTemplate = TemplateSource.isFromHistoryTemplate(templateData.templateSource)
            homeTemplateView?.isHistoryTemplate = TemplateSource.isFromHistoryTemplate(templateData.templateSource)
            // the view was added to the page when it was created
        }
    }

    /**
     * For a host that is not an EditorActivity the block returns early, so the dismiss-on-pause
     * flag is not touched either. For a group apply, the keyguard is kept rather than dismissed on
     * pause.
     */
    private fun actionBeforeScheduleApply(enterGroupApply: Boolean) {
        activity?.let {
            if (it is EditorActivity) {
                it.showOrHideApplyLoading(enterGroupApply)
            } else {
                return@let
            }

            if (enterGroupApply) {
                changeActivityIsDismissKgWhenPause(false)
            }
        }
    }

    private fun changeActivityIsDismissKgWhenPause(isDismiss: Boolean) {
        activity?.let {
            if (it is EditorActivity) {
                it.changeIsDismissKeyguardWhenPause(isDismiss)
            }
        }
    }

    private fun initFashionGalleryCompat() {
        if (DeviceUtil.isInternationalBuild() && fashionGalleryCompat == null) {
            fashionGalleryCompat = FashionGalleryCompat(this)
        }
    }

    /**
     * applyStatus is true when CombineEditView.onApply returns false; with no view it stays false.
     * While the screen is pinned in an EditorActivity and an owner is given, the page waits for
     * apply status 2, resets it to 0, runs back handling and the end callback matching the host
     * type. Otherwise back handling runs at once when applyStatus is true. The method always
     * returns true.
     */
    override fun onApply(
        completionListener: Consumer<*>?,
        owner: LifecycleOwner?,
    ): Boolean {
        val combineEditViewEmpty = (combineEditView == null)
        val applyStatus =
            if (!combineEditViewEmpty) {
                !combineEditView!!.onApply(navigationActionCallback, applyTransaction)
            } else {
                false
            }

        lifecycleScope.launch {
            if (isInLockMode() && activity is EditorActivity && owner != null) {
                val viewModel =
                    EditorActivityViewModel.getViewModel(requireActivity() as EditorActivity)
                viewModel.observeApplyStatus(owner) { status ->
                    if (status == 2) {
                        Log.i(TAG, "onApply: END")
                        viewModel.updateApplyStatus(0)
                        (onBackPressedCallback as BackPressedCallback).handleOnBackPressed()
                        if (activity is CommonEditorActivity) {
                            (activity as? EditorActivity)?.onApplyEndFromCommonEditorActivity()
                        } else {
                            (activity as? EditorActivity)?.onApplyEndWhenPinned()
                        }
                    }
                }
            } else {
                if (applyStatus) {
                    onBackPressedCallback?.handleOnBackPressed()
                }
            }
        }

        return true
    }

    /**
     * Publishes the working config before applying and removes both backgrounds for video
     * wallpapers. The apply then runs unless an international build's compat reports
     * shouldContinue true; a null compat counts as not true, so the apply goes ahead.
     */
    override fun beforeApply() {
        EditorActivityViewModel.getViewModel(requireContext())?.applyTemplateConfig = currentConfig

        if (currentConfig?.lockscreenInfo
                ?.wallpaperInfo
                ?.resourceType == "video"
        ) {
            lockTemplateView?.removeBackground(null)
            homeTemplateView?.removeBackground(null)
        }

        if (!DeviceUtil.isInternationalBuild() ||
            fashionGalleryCompat?.shouldContinue() != true
        ) {
            onApply(null, requireActivity())
        }
    }

    override fun onUserOperation() {
        userOperation = true
    }

    /**
     * The branches are tested in order. In the third, && binds tighter than ||, so a target of
     * "all" always ends there with the combined name and lock info. Example: only the lock
     * wallpaper changed, with target "lock", reaches the fourth branch,
     * "apply_lockscreen_wallpaper". With no source the method returns at once.
     */
    fun trackApplyWallpaper() {
        if (TextUtils.isEmpty(source)) return
        val caller = activity?.intent?.getStringExtra("caller")
        val wallpaperTarget = activity?.intent?.getStringExtra("wallpaperTarget")
        var trackName = "apply_lockscreen_and_home_wallpaper"
        val info =
            if (lockTemplateView != null &&
                lockTemplateView!!.isWallpaperChanged &&
                homeTemplateView != null &&
                homeTemplateView!!.isWallpaperChanged
            ) {
                currentConfig?.lockscreenInfo?.wallpaperInfo
            } else if (lockTemplateView?.isWallpaperChanged == true &&
                TextUtils.equals(wallpaperTarget, "home")
            ) {
                currentConfig?.lockscreenInfo?.wallpaperInfo
            } else if (homeTemplateView?.isWallpaperChanged == true &&
                TextUtils.equals(wallpaperTarget, "lock") ||
                TextUtils.equals(wallpaperTarget, "all")
            ) {
                currentConfig?.lockscreenInfo?.wallpaperInfo
            } else if (lockTemplateView != null &&
                lockTemplateView!!.isWallpaperChanged ||
                TextUtils.equals(wallpaperTarget, "lock")
            ) {
                trackName = "apply_lockscreen_wallpaper"
                currentConfig?.lockscreenInfo?.wallpaperInfo
            } else if (homeTemplateView != null &&
                homeTemplateView!!.isWallpaperChanged ||
                TextUtils.equals(wallpaperTarget, "home") ||
                TextUtils.equals(caller, "desktop")
            ) {
                trackName = "apply_home_wallpaper"
                currentConfig?.homeInfo?.wallpaperInfo
            } else {
                currentConfig?.lockscreenInfo?.wallpaperInfo
            }
        // Normalises the reported type. videoType 2 or 3 makes the type "livephoto". A depth video
        // becomes "video" with 1. AI video gives 4 and AI image gives 5. A plain image with 0
        // becomes -1. A missing info reports "" with -1.
        val isAIContent = info?.isAiGenerated
        var type = info?.resourceType ?: ""
        var videoType = info?.videoType ?: -1
        if (videoType == 2 || videoType == 3) {
            type = "livephoto"
        }
        if (info?.isDepthVideo == true) {
            type = "video"
            videoType = 1
        } else if (isAIContent == true && TextUtils.equals(type, "video")) {
            videoType = 4
        } else if (isAIContent == true && TextUtils.equals(type, "image")) videoType = 5
        if (TextUtils.equals(type, "image") && videoType == 0) videoType = -1

        // For these callers, AOD track params in the intent select the detailed event and end the
        // method; without them, or for other callers, the generic event is sent.
        if (TextUtils.equals(caller, "wallpaper") || TextUtils.equals(caller, "store") ||
            TextUtils.equals(caller, "dynamic") || TextUtils.equals(caller, "desktop") ||
            TextUtils.equals(caller, "custom")
        ) {
            val aodTrackIdParams =
                activity?.intent?.getParcelableExtra<AodTrackMapData>("aod_track_id_params")
            if (aodTrackIdParams != null) {
                context?.let {
                    TrackHelper.trackApplyWallpaper(
                        it,
                        trackName,
                        aodTrackIdParams,
                        source,
                        type,
                        videoType,
                    )
                    return
                }
            }
            context?.let {
                if (TextUtils.isEmpty(source)) return@let
                TrackHelper.trackApplyWallpaperOther(it, trackName, source, type, videoType)
            }
        } else {
            context?.let {
                if (TextUtils.isEmpty(source)) return@let
                TrackHelper.trackApplyWallpaperOther(it, trackName, source, type, videoType)
            }
        }
    }

    /**
     * Has a side effect: when it reports true, the view is also asked to exit preview once the
     * animation finishes.
     */
    fun isInPreviewAnimation(): Boolean =
        if (combineEditView?.isInAnim() == true && combineEditView?.templateStatus == 0) {
            Log.w("EditFragment", "onCancel: is in anim")
            combineEditView?.setPendingExitPreview(true)
            true
        } else {
            false
        }

    /**
     * Returns false without leaving while a preview animation runs or while in preview (status 1,
     * which is switched back). Otherwise it runs back handling and detaches the lock view's
     * callbacks. Video backgrounds are removed in every case.
     */
    override fun onCancel(completionListener: Consumer<*>?): Boolean {
        if (currentConfig
                ?.lockscreenInfo
                ?.wallpaperInfo
                ?.resourceType == "video"
        ) {
            lockTemplateView?.removeBackground(null)
            homeTemplateView?.removeBackground(null)
        }
        if (isInPreviewAnimation()) return false

        if (combineEditView?.templateStatus == 1) {
            combineEditView?.animSwitchPreview()
            return false
        }
        onBackPressedCallback?.handleOnBackPressed()
        lockTemplateView?.navigationCallback = null
        lockTemplateView?.applyTransition = null
        return true
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        // Request 117 triggers an apply directly. Every other result goes to CombineEditView.
        if (requestCode == 117) {
            onApply(null, requireActivity())
        } else {
            combineEditView?.onReceiveActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onStart() {
        super.onStart()
        lockTemplateView?.onStart()
        homeTemplateView?.onStart()
    }

    override fun onResume() {
        super.onResume()

        (lockTemplateView?.wallpaperLayer as? CombinedWallpaperView)?.requestRender()

        // The gallery filter check below runs on each resume, so leaving or entering gallery loop
        // mode is picked up after returning from another screen.
        lockTemplateView?.checkThemeCTA()
        updateWallpaperFilterForGallery()
    }

    override fun onStop() {
        super.onStop()
        lockTemplateView?.onStop()
        homeTemplateView?.onStop()
    }

    /**
     * Listeners are cleared and the lifecycle scope is cancelled before super.onDestroy; any
     * exception there is only logged. The template views are destroyed after super.
     */
    override fun onDestroy() {
        @Suppress("TooGenericExceptionCaught", "SwallowedException")
        try {
            val editorActivity = activity as? EditorActivity
            editorActivity?.setOnActivityConfigChangedListener(null)
            lockTemplateView?.setEditModeChangedListener(null)
            lockTemplateView?.setApplyAnimationPerformer(null)
            lifecycleScope.cancel()
        } catch (e: Exception) {
            Log.w("EditFragment", "startExitTransformerAnimation: ", e)
        }
        super.onDestroy()
        lockTemplateView?.onDestroy()
        lockTemplateView?.resetAllBottomSheet()
        homeTemplateView?.onDestroy()
    }

    /**
     * Returns early when there is no activity or lock view. The finish command is sent 200 ms
     * after the button bar's alpha animation, so if the bar is missing, no finish command is sent
     * from here.
     */
    override fun startExitTransformerAnimation(
        unlock: Boolean,
        applyCallback: TemplateApplier.ApplyCallback?,
        performer: ExitAnimationPerformer?,
    ) {
        val activity =
            activity ?: return run {
                Log.w(TAG, "startExitTransformerAnimation activity is null")
            }
        if (lockTemplateView == null) {
            Log.w(TAG, "startExitTransformerAnimation templateView is null")
            return
        }
        Log.i(TAG, "startExitTransformerAnimation")

        combineEditView!!.startExitTransformerAnimation(unlock)
        activity.findViewById<View>(R.id.kg_editor_button_bar)?.let {
            it.startAlphaAnimation(
                {
                    lockTemplateView!!.postDelayed(
                        Runnable {
                            EditorServiceManager.getInstance().onReceiveFinishCommand()
                        },
                        200L,
                    )
                },
                TemplateRadiusAnimationListener(
                    lockTemplateView!!,
                    resources.getDimension(R.dimen.kg_template_view_radius),
                    false,
                    ViewProperty.ALPHA.name,
                ),
            )
        }
    }

    /**
     * Entering loop mode while not yet marked opened resets the filter to 0, hides (international)
     * or disables the filter button, moves hierarchy to 2 or 0, and saves the previous hierarchy
     * as record 0. For example, hierarchy 1 on a non-international build is saved, then set to 0.
     * Leaving loop mode re-enables the button and sets hierarchy to 2 if a saved value exists.
     * Both paths invalidate the first screenshot cache.
     */
    private fun updateWallpaperFilterForGallery() {
        val context = context ?: return

        EditFragmentViewModel.getCoroutineScope(this)?.launch {
            val galleryStatusBean =
                withContext(Dispatchers.IO) {
                    FashionGalleryHelper.getGalleryStatus(context, true)
                }
            val isGalleryLockLoop =
                if (DeviceUtil.isInternationalBuild()) {
                    // International builds use the gallery's loop type. Others use it only for the
                    // current template and otherwise use the template's own loopType, with a
                    // missing value passed as null.
                    FashionGalleryHelper.isLoopTemplate(galleryStatusBean.loopType ?: -1)
                } else {
                    val isCurrentTemplate =
                        lockTemplateView?.templateSource?.let { TemplateSource.isFromCurrentTemplate(it) }
                            ?: false
                    if (isCurrentTemplate) {
                        FashionGalleryHelper.isLoop(
                            requireContext(),
                            true,
                            galleryStatusBean.loopType ?: -1,
                        )
                    } else {
                        FashionGalleryHelper.isLoop(
                            requireContext(),
                            true,
                            lockTemplateView?.templateConfig()?.lockscreenInfo?.wallpaperInfo?.extraInfo?.loopType,
                        )
                    }
                }
            Log.d("EditFragment", "updateWallpaperFilterForGallery: isGalleryLockLoop=$isGalleryLockLoop")
            val editFragmentViewModel = EditFragmentViewModel.getViewModel(this@EditFragment)
            val primaryButtonBar = lockTemplateView?.primaryButtonBar
            if (isGalleryLockLoop && lockTemplateView?.isGalleryOpened() == false) {
                DeviceScreenshotHelper.setFirstScreenshotCacheInvalid(true)

                val wallpaperFilter = editFragmentViewModel?.getWallpaperFilterId()?.intValue ?: 0
                val hierarchy = editFragmentViewModel?.getHierarchyStatus()?.intValue ?: 0
                val statusRecord = StatusRecord()

                if (wallpaperFilter != 0) {
                    Log.d("EditFragment", "updateWallpaperFilterForGallery: reset wallpaper filter")
                    editFragmentViewModel?.updateWallpaperFilterId(0)
                }

                if (DeviceUtil.isInternationalBuild()) {
                    primaryButtonBar?.filterButton?.visibility = View.GONE
                    if (hierarchy != 2) {
                        statusRecord.hierarchyStatus = hierarchy
                        editFragmentViewModel?.updateHierarchyStatus(2)
                    }
                } else {
                    primaryButtonBar?.filterButton?.disable()
                    if (hierarchy != 0) {
                        statusRecord.hierarchyStatus = hierarchy
                        editFragmentViewModel?.updateHierarchyStatus(0)
                    }
                }

                if (statusRecord.isNotEmpty) {
                    editFragmentViewModel?.let {
                        it.templateChangeRecorder?.putLastStatusRecord(
                            0,
                            statusRecord,
                        )
                    }
                }

                lockTemplateView?.setGalleryOpened(true)
            } else if (!isGalleryLockLoop && lockTemplateView?.isGalleryOpened() == true) {
                DeviceScreenshotHelper.setFirstScreenshotCacheInvalid(true)

                val lastRecord =
                    editFragmentViewModel?.templateChangeRecorder?.getLastStatusRecord(
                        0,
                    )

                primaryButtonBar?.filterButton?.enable()
                if (lastRecord?.hierarchyStatus != null) {
                    editFragmentViewModel?.updateHierarchyStatus(2)
                }

                lockTemplateView?.setGalleryOpened(
                    if (DeviceUtil.isInternationalBuild()) {
                        FashionGalleryHelper.obtainFashionGalleryOpened(context)
                    } else {
                        false
                    },
                )
            }
        }
    }

    /**
     * A CommonEditorActivity finishes directly while status is 0 or -1; status 1 or 2 falls
     * through to the EditorActivity check, whose answer is then used.
     */
    private fun isDirectFinishActivityWhenBackPress(): Boolean {
        val activity = activity
        val templateStatus = combineEditView?.templateStatus
        if (activity is CommonEditorActivity &&
            (
                templateStatus == 0 ||
                    templateStatus == -1
            )
        ) {
            return true
        }
        if (activity is EditorActivity) {
            return activity.isDirectFinishWhenBackPress()
        }
        return false
    }

    /**
     * True while the screen is pinned (lock task mode).
     */
    private fun checkLockModeInBackground(): Boolean =
        activity?.let { CommonUtils.isActivityPinned(it.applicationContext) } ?: false

    /**
     * The pinned-screen check runs on the Default dispatcher; a detached fragment reads as not
     * pinned.
     */
    internal suspend fun isInLockMode(): Boolean =
        withContext(Dispatchers.Default) {
            checkLockModeInBackground()
        }

    override fun onEdited(
        type: Int,
        value: Any?,
    ) {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    /**
     * True when not from the front dialog and the caller is null, "lock" or "desktop", or when
     * from the front dialog with target "home". Example: front dialog with target "all" gives
     * false, and caller "gallery" without the dialog gives false.
     */
    fun useCurrentLockWallpaper(): Boolean {
        val caller = (activity as? EditorActivity)?.intent?.getStringExtra("caller")
        val fromFrontDialog =
            (activity as? EditorActivity)?.intent?.getBooleanExtra("fromFrontDialog", false) == true
        val wallpaperTarget = (activity as? EditorActivity)?.intent?.getStringExtra("wallpaperTarget")
        val isFromHomeEditor = fromFrontDialog && wallpaperTarget == "home"
        return !fromFrontDialog && arrayOf(null, "lock", "desktop").contains(caller) ||
            isFromHomeEditor
    }

    companion object {
        private const val TAG = "Keyguard-Editor-EditFragment"

        /**
         * Matte value that sends true to the lock view's matte edit.
         */
        private const val MATTE_LIGHT = 2

        /**
         * Follow status values used by fixFollowStatus; 0 and 2 also appear as logged cases in the
         * follow observer.
         */
        private const val FOLLOW_DISABLED = 0
        private const val FOLLOW_ALL = 2

        private const val RESOURCE_TYPE_IMAGE = "image"
    }

    /**
     * Result of the background load passed to the view. A null config makes attachTemplateView
     * finish the activity.
     */
    data class TemplateData(
        val templateSource: Long,
        val config: CommonConfig?,
        val isGalleryOpened: Boolean,
        val isAutoDownload: Boolean,
    )
}
