/*
 * Captures a template view as bitmaps for several screen shapes: the screen in use, a small
 * screen, a large portrait screen and a large landscape screen. It also builds matching preview
 * images for preset templates. screenshot() chooses between the caller's config and a modified
 * deep copy, then hands off to takeCaptureForMultiScreenMode, which runs the capture in its own
 * coroutine. takeMultiScreenshotsForTemplateView first stores the current screenshot. For each
 * extra shape it then builds an off-screen template view in a context whose Configuration
 * describes that screen, attaches it to a group, waits until it is ready, draws it and removes it,
 * reporting each result with a SCREENSHOT_* tag. The J18, pad and fold checks decide which shapes
 * exist and how their pixel sizes and configurations are derived; the weak home-template reference
 * and the two first-screenshot flags are state shared by all callers.
 */
package com.miui.keyguard.editor.utils

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Point
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.miui.keyguard.editor.EditorApplicationProxy
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.TemplateViewFactory
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.PresetTemplateConfig
import com.miui.keyguard.editor.data.template.BitmapTempStore
import com.miui.keyguard.editor.data.template.LockWallpaperSource
import com.miui.keyguard.editor.data.util.DataUtil
import com.miui.keyguard.editor.edit.base.BaseTemplateView
import com.miui.keyguard.editor.homepage.MainFragment
import com.miui.keyguard.editor.utils.task.Task
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import java.lang.ref.WeakReference
import java.util.function.Consumer
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Built on first access. Nine keys map to booleans, and only the small-screen-with-notification
 * key is true. takeMultiScreenshotsForTemplateView copies these entries into
 * screenshots.hierarchyCheckResult in its default-check branch.
 */
internal val screenHierarchyEnableForShader by lazy {
    mapOf(
        "hierarchy_check_large_screen_land" to false,
        "hierarchy_check_large_screen_land_dual_clock" to false,
        "hierarchy_check_large_screen_land_with_notification" to false,
        "hierarchy_check_large_screen_port" to false,
        "hierarchy_check_large_screen_port_dual_clock" to false,
        "hierarchy_check_large_screen_port_with_notification" to false,
        "hierarchy_check_small_screen" to false,
        "hierarchy_check_small_screen_dual_clock" to false,
        "hierarchy_check_small_screen_with_notification" to true
    )
}

/**
 * A singleton, so the fields below are process-wide and every caller reads and writes the same
 * values.
 */
object DeviceScreenshotHelper {
    private const val TAG = "Keyguard-Editor-DeviceScreenshotHelper"

    /**
     * Tag reported with the Screenshots object when the results are copied from
     * screenHierarchyEnableForShader instead of being captured.
     */
    const val SCREENSHOT_SKIP = 0

    /**
     * Tags given to each HideScreenshotCallback, one per extra screen shape.
     */
    private val HIDE_SMLL_TAG = "hide_small"
    private val HIDE_LARGE_PORT_TAG = "hide_large_port"
    private val HIDE_LARGE_LAND_TAG = "hide_large_land"

    /**
     * Tags passed to the capture callback together with the shared Screenshots object. They say
     * which field was just filled: SMALL for small, LARGE_PORT for largePortrait, LARGE_LAND for
     * largeLandscape.
     */
    const val SCREENSHOT_CURRENT = 1
    const val SCREENSHOT_SMALL = 2
    const val SCREENSHOT_LARGE_PORT = 3
    const val SCREENSHOT_LARGE_LAND = 4

    /**
     * Weak, so holding it here does not keep the home template view alive. It is written by
     * takeCaptureForMultiScreenMode only when a non-null template is passed, and read by
     * getCurrentHomeWallpaperScreenshot.
     */
    internal var currentHomeTemplateWeak: WeakReference<BaseTemplateView>? = null
    /**
     * Raised together with isFirstScreenshotFinished by setFirstScreenShotFinished; otherwise it
     * changes only through setFirstScreenshotCacheInvalid.
     */
    private var isFirstScreenshotCacheInvalid = false
    /**
     * Volatile so a write on one thread is seen by reads on another. Callers both assign it and
     * call isFirstScreenshotFinished() / setFirstScreenshotFinished(..), so it is a plain field.
     */
    @JvmField
    @Volatile
    var isFirstScreenshotFinished = false
    /**
     * True on fold or pad devices. screenshot() then captures from an altered deep copy of the
     * config instead of the caller's instance.
     */
    private fun needCopyForScreenshot(): Boolean {
        return DeviceUtil.isFold() || DeviceUtil.isPad()
    }

    /**
     * These getters return their const values unchanged, so the constants can also be reached as
     * method calls.
     */
    fun getSCREENSHOT_SKIP(): Int {
        return SCREENSHOT_SKIP
    }

    fun getSCREENSHOT_CURRENT(): Int {
        return SCREENSHOT_CURRENT
    }

    fun getSCREENSHOT_SMALL(): Int {
        return SCREENSHOT_SMALL
    }

    fun getSCREENSHOT_LARGE_PORT(): Int {
        return SCREENSHOT_LARGE_PORT
    }

    fun getSCREENSHOT_LARGE_LAND(): Int {
        return SCREENSHOT_LARGE_LAND
    }

    fun isFirstScreenshotCacheInvalid(): Boolean {
        return isFirstScreenshotCacheInvalid
    }

    fun setFirstScreenshotCacheInvalid(isFirstScreenshotCacheInvalid: Boolean) {
        this.isFirstScreenshotCacheInvalid = isFirstScreenshotCacheInvalid
    }

    fun isFirstScreenshotFinished(): Boolean {
        return isFirstScreenshotFinished
    }

    fun setFirstScreenshotFinished(isFirstScreenshotFinished: Boolean) {
        this.isFirstScreenshotFinished = isFirstScreenshotFinished
    }

    fun getCurrentHomeTemplateWeak(): WeakReference<BaseTemplateView>? {
        return currentHomeTemplateWeak
    }

    fun setCurrentHomeTemplateWeak(currentHomeTemplateWeak: WeakReference<BaseTemplateView>?) {
        DeviceScreenshotHelper.currentHomeTemplateWeak = currentHomeTemplateWeak
    }

    /**
     * Unlike the Boolean setter, this acts only while the flag is still false. It marks the first
     * capture as finished and the cache as invalid, so any later call does nothing until the flag
     * is cleared again.
     */
    fun setFirstScreenShotFinished() {
        if (!isFirstScreenshotFinished) {
            Log.d(TAG, "takeCaptureForMultiScreenMode not finish")
            isFirstScreenshotFinished = true
            isFirstScreenshotCacheInvalid = true
        }
    }

    /**
     * Captures in a coroutine that gets its own Job, so a failure reaches the handler here and the
     * failed callback instead of cancelling the scope's other work. Without a group (phones) the
     * template view itself is captured.
     */
    internal fun takeCaptureForMultiScreenMode(
        context: Context,
        group: ViewGroup?,
        template: BaseTemplateView,
        currentHomeTemplate: BaseTemplateView?,
        config: CommonConfig,
        captureCompletedCallback: () -> Unit,
        captureFailedCallback: ((Throwable) -> Unit)?
    ) {
        // A null argument leaves the previously stored reference in place.
        if (currentHomeTemplate != null) {
            currentHomeTemplateWeak = WeakReference(currentHomeTemplate)
        }
        // Cleared before the launch, so anyone reading it sees the first capture as pending while
        // this capture runs.
        isFirstScreenshotFinished = false
        EditorActivityViewModel.getCoroutineScope(context).launch(
            CoroutineExceptionHandler { _, throwable ->
                Log.e(TAG, "takeCaptureForMultiScreenMode failed", throwable)
                // With no failure callback, a failure is only logged.
                captureFailedCallback?.invoke(throwable)
            } + Job()
        ) {
            // Each captured variant is saved into the current template as it arrives;
            // captureCompletedCallback runs once all of them are saved.
            MultiScreenModeCapture(context, group, template, config, captureCompletedCallback).invoke(this)
        }
    }

    /**
     * Entry point for capturing a template. Devices that are neither fold nor pad pass the
     * caller's config straight through. Fold and pad devices capture from the copy returned by
     * deepCopy, with its wallpaper source set to MIUI_WALLPAPER_MANAGER. The bitmap stored under
     * originScreenshotWallpaperCache in BitmapTempStore then picks the branch: if present it
     * becomes the copy's current wallpaper, and if absent the copy's positionInfo is cleared.
     */
    fun screenshot(
        context: Context,
        group: ViewGroup?,
        lockTemplateView: BaseTemplateView,
        currentTemplate: BaseTemplateView?,
        templateConfig: CommonConfig,
        originScreenshotWallpaperCache : String  = "wallpaper_for_screenshot",
        captureCompletedCallback: () -> Unit,
        captureFailedCallback: ((Throwable) -> Unit)? = null
    ) {
        if (needCopyForScreenshot().not()) {
            takeCaptureForMultiScreenMode(
                context,
                group,
                lockTemplateView,
                currentTemplate,
                templateConfig,
                captureCompletedCallback,
                captureFailedCallback
            )
        } else {
            // Every wallpaper change below goes to this copy and not to templateConfig.
            val config = templateConfig.deepCopy()
            config.lockscreenInfo.wallpaperInfo?.currentLockWallpaperSource =
                LockWallpaperSource.MIUI_WALLPAPER_MANAGER
            val wallpaperBitmap =
                BitmapTempStore.getInstance().getBitmap(originScreenshotWallpaperCache)
            if (wallpaperBitmap != null) {
                config.lockscreenInfo.wallpaperInfo?.currentWallpaper = wallpaperBitmap
                // Logs the cache key, then completes. It is used only on the depth branch below.
                val hideScreenshotCallback = {
                    Log.d(TAG, "screenshot completed, cache=$originScreenshotWallpaperCache")
                    captureCompletedCallback()
                }
                // For a non-depth magic type, the capture starts directly and uses the caller's
                // own completion callback.
                if (MagicType.isDepth(config.lockscreenInfo.wallpaperInfo?.magicType).not()) {
                    takeCaptureForMultiScreenMode(
                        context,
                        group,
                        lockTemplateView,
                        currentTemplate,
                        config,
                        captureCompletedCallback,
                        captureFailedCallback
                    )
                } else {
                    // For depth wallpapers, the capture is started from a coroutine with its own
                    // Job. If that coroutine throws, the handler logs the error and makes the same
                    // takeCaptureForMultiScreenMode call again.
                    EditorActivityViewModel.getCoroutineScope(context).launch(
                        Job() +
                                CoroutineExceptionHandler { _, throwable ->
                                    Log.e(TAG, "screenshot failed", throwable)
                                    takeCaptureForMultiScreenMode(
                                        context,
                                        group,
                                        lockTemplateView,
                                        currentTemplate,
                                        config,
                                        hideScreenshotCallback,
                                        captureFailedCallback
                                    )
                                }
                    ) {
                        takeCaptureForMultiScreenMode(
                            context,
                            group,
                            lockTemplateView,
                            currentTemplate,
                            config,
                            hideScreenshotCallback,
                            captureFailedCallback
                        )
                    }
                }

            } else {
                // Without a cached wallpaper, the copy's position info is dropped before capture.
                config.lockscreenInfo.wallpaperInfo?.positionInfo = null
                takeCaptureForMultiScreenMode(
                    context,
                    group,
                    lockTemplateView,
                    currentTemplate,
                    config,
                    captureCompletedCallback,
                    captureFailedCallback
                )
            }
        }
    }

    /**
     * Suspends until every shape has been captured in turn. On phones, a single capture of
     * templateViewForScreenshots goes through TemplateScreenshotCallback and function. On other
     * devices the current screenshot is stored first. Then the small, large portrait and large
     * landscape views that createScreenshotTemplateViews made for this device are captured in that
     * order, and function is called after each one with the shared Screenshots and the tag of the
     * field just set. An exception thrown in a callback is rethrown here through
     * takeScreenshotSync.
     */
    suspend fun takeMultiScreenshotsForTemplateView(
        context: Context,
        group: ViewGroup,
        config: CommonConfig,
        templateViewForScreenshots: BaseTemplateView,
        isSourceLocal: Boolean = false,
        function: suspend (Screenshots, Int) -> Unit,
    ): Any? {
        Log.i(TAG, "begin takeMultiScreenshots")

        // A single Screenshots instance collects every bitmap, and each callback receives that
        // same object.
        val screenshots = Screenshots()
        // On phones the method returns takeScreenshotSync's null result once the single capture is
        // done.
        if (DeviceUtil.isPhone()) {
            // phone with only one screenshot
            return takeScreenshotSync(
                templateViewForScreenshots,
                screenshots,
                needChangeOrientation = false,
                isOnlyScreenshot = true,
                callback = { result, _, _ ->
                    // the template and its wallpaper layer, as the phone callback stores them
                    val onCaptured = TemplateScreenshotCallback(result, function)
                    suspendCancellableCoroutine<Unit> { cont ->
                        ViewUtil.takeScreenshot(templateViewForScreenshots) { bitmap, errorCode, wallpaper ->
                            onCaptured(bitmap, errorCode ?: 0, wallpaper)
                            // isActive is false once the continuation is resumed or cancelled, so
                            // a repeated screenshot callback cannot resume it twice.
                            if (cont.isActive) {
                                cont.resume(Unit)
                            }
                        }
                    }
                }
            )
        }

        val templateViews = ScreenshotTemplateViews()
        // 2 on J18 or pad, 3 on fold, 1 otherwise.
        templateViews.total = getScreenshotTemplateCount()

        Log.d(TAG, "takeMultiScreenshotsForTemplateView: start")

        // The on-screen view is drawn first and stored as the current screenshot; function is not
        // called for this capture.
        takeScreenshotSync(
            templateViewForScreenshots,
            screenshots,
            needChangeOrientation = false,
            isOnlyScreenshot = true,
            callback = { result, view, _ ->
                result.setCurrentScreenshot(context, ViewUtil.drawToBitmap(view))
            }
        )

        val useDefaultCheckResult = false
        if (useDefaultCheckResult && MagicType.isDepth(config.lockscreenInfo.wallpaperInfo?.magicType).not()) {
            Log.w(TAG, "use default check result for not depth")
            for ((key, value) in screenHierarchyEnableForShader) {
                screenshots.hierarchyCheckResult[key] = value
            }
            function(screenshots, SCREENSHOT_SKIP)
            return Unit
        }

        Log.d(TAG, "takeMultiScreenshotsForTemplateView: ")
        // Only folds get a small-screen callback; both large callbacks are created on every
        // non-phone device.
        if (DeviceUtil.isFold()) {
            templateViews.smallCallback = HideScreenshotCallback(HIDE_SMLL_TAG)
        }
        templateViews.largePortCallback = HideScreenshotCallback(HIDE_LARGE_PORT_TAG)
        templateViews.largeLandCallback = HideScreenshotCallback(HIDE_LARGE_LAND_TAG)

        // Fills small, largePortrait and largeLandscape according to the device. On a device that
        // is not J18, pad or fold, none of them is set, and every step below is skipped.
        createScreenshotTemplateViews(
            context,
            config,
            isSourceLocal,
            templateViews
        )

        // Each shape follows the same order. The view is attached so it can lay out, then its
        // callback must report ready, then the fixed delay passes, then it is drawn and its
        // removal is posted. Only after that is function told.
        templateViews.small?.also {
            group.addView(it)
            templateViews.smallCallback?.waitTemplateReady()
            delay(MainFragment.TAKE_SCREENSHUT_DELY_TIME)
            takeScreenshotSync(
                it,
                screenshots,
                needChangeOrientation = useDefaultCheckResult,
                callback = { result, view, _ ->
                    result.small = ViewUtil.drawToBitmap(view)
                    removeTemplateViewSafely(group, it)
                    function(result, SCREENSHOT_SMALL)
                }
            )
        }

        templateViews.largePortrait?.also {
            group.addView(it)
            templateViews.largePortCallback?.waitTemplateReady()
            delay(MainFragment.TAKE_SCREENSHUT_DELY_TIME)
            takeScreenshotSync(
                it,
                screenshots,
                needChangeOrientation = useDefaultCheckResult,
                callback = { result, view, _ ->
                    result.largePortrait = ViewUtil.drawToBitmap(view)
                    removeTemplateViewSafely(group, it)
                    function(result, SCREENSHOT_LARGE_PORT)
                }
            )
        }

        // Returns early when no landscape view was made. For example, a pad whose display is in
        // landscape only builds a portrait view.
        val largeLandscape = templateViews.largeLandscape ?: return Unit
        group.addView(largeLandscape)
        templateViews.largeLandCallback?.waitTemplateReady()
        delay(MainFragment.TAKE_SCREENSHUT_DELY_TIME)
        takeScreenshotSync(
            largeLandscape,
            screenshots,
            needChangeOrientation = useDefaultCheckResult,
            callback = { result, view, _ ->
                result.largeLandscape = ViewUtil.drawToBitmap(view)
                removeTemplateViewSafely(group, largeLandscape)
                function(result, SCREENSHOT_LARGE_LAND)
            }
        )
        return Unit
    }

    /**
     * Runs callback in a coroutine on the template context's scope and suspends the caller until
     * it finishes. It resumes only if the caller is still waiting, and cancelling the caller
     * cancels that coroutine. It resumes with null, or with the exception the callback threw.
     */
    suspend fun takeScreenshotSync(
        templateView: BaseTemplateView,
        screenshots: Screenshots,
        needChangeOrientation: Boolean,
        isOnlyScreenshot: Boolean = false,
        callback: suspend (Screenshots, View, Boolean) -> Unit,
    ) = suspendCancellableCoroutine<Nothing?> { cont ->
        val job = EditorActivityViewModel.getCoroutineScope(templateView.context).launch {
            Log.d(
                TAG,
                "takeScreenshotSync: needChangeOrientation=$needChangeOrientation isOnlyScreenshot=$isOnlyScreenshot"
            )
            try {
                callback(screenshots, templateView, isOnlyScreenshot)
            } catch (e: Throwable) {
                if (cont.isActive) {
                    cont.resumeWithException(e)
                }
                // Returning here keeps the success resume below from running after an exception
                // has already been delivered.
                return@launch
            }
            if (cont.isActive) {
                cont.resume(null)
            }
        }
        cont.invokeOnCancellation { job.cancel() }
    }

    /**
     * Returns the input unchanged, possibly null, when there is no live home template. Otherwise
     * it fills a bitmap from the template's wallpaper layer. When no bitmap is passed, a new
     * ARGB_8888 bitmap is created at the wallpaper layer view's width and height, and that view
     * must be non-null or the !! throws.
     */
    internal fun getCurrentHomeWallpaperScreenshot(wallpaperBitmap: Bitmap?): Bitmap? {
        val iWallpaperLayer = currentHomeTemplateWeak?.get()?.wallpaperLayer ?: return wallpaperBitmap
        val bitmap = wallpaperBitmap ?: BitmapCreator.createBitmap(
            iWallpaperLayer.wallpaperLayerView()!!.width,
            iWallpaperLayer.wallpaperLayerView()!!.height,
            Bitmap.Config.ARGB_8888,
            WideColorGamutManager.isWideColorBitmap(wallpaperBitmap)
        )
        iWallpaperLayer.getWallpaperBitmap(bitmap)
        return bitmap ?: wallpaperBitmap
    }

    /**
     * Removal is posted to the group's queue instead of done at once. The view therefore stays
     * attached until the current callback, which has just drawn it, returns.
     */
    internal fun removeTemplateViewSafely(group: ViewGroup, view: BaseTemplateView) {
        group.post {
            group.removeView(view)
        }
    }


    /**
     * J18 is checked before pad and pad before fold, so the first match wins and only one branch
     * runs.
     */
    private fun createScreenshotTemplateViews(
        context: Context,
        config: CommonConfig,
        isSourceLocal: Boolean,
        templateViews: ScreenshotTemplateViews
    ) {
        if (DeviceUtil.isJ18()) {
            setJ18ScreenshotTemplateViews(context, config, isSourceLocal, templateViews)
        } else if (DeviceUtil.isPad()) {
            setPadScreenshotTemplateViews(context, config, isSourceLocal, templateViews)
        } else if (DeviceUtil.isFold()) {
            setFoldScreenshotTemplateViews(context, config, isSourceLocal, templateViews)
        }
    }

    fun getScreenshotTemplateCount(): Int {
        if (DeviceUtil.isJ18() || DeviceUtil.isPad()) {
            return 2
        }
        return if (DeviceUtil.isFold()) {
            3
        } else {
            1
        }
    }

    /**
     * Builds one portrait view for the screen the device is not showing. On a large display that
     * is a small-screen view stored in small; otherwise it is a large-screen view stored in
     * largePortrait.
     */
    private fun setJ18ScreenshotTemplateViews(
        context: Context,
        config: CommonConfig,
        isSourceLocal: Boolean,
        templateViews: ScreenshotTemplateViews
    ) {
        val isLargeScreen = DeviceUtil.isLargeDisplay(context)
        val screenshotTemplateView = createScreenshotTemplateView(
            context,
            config,
            isSourceLocal,
            !isLargeScreen,
            Configuration.ORIENTATION_PORTRAIT,
            if (isLargeScreen) templateViews.largePortCallback else templateViews.smallCallback
        )
        if (isLargeScreen) {
            templateViews.small = screenshotTemplateView
        } else {
            templateViews.largePortrait = screenshotTemplateView
        }
    }

    private fun setPadScreenshotTemplateViews(
        context: Context,
        config: CommonConfig,
        isSourceLocal: Boolean,
        templateViews: ScreenshotTemplateViews
    ) {
        setLargeScreenScreenshotTemplateViews(
            context,
            config,
            isSourceLocal,
            templateViews
        )
    }

    /**
     * Builds a view only for the orientation the display is not in. A landscape display yields a
     * portrait view in largePortrait, and a portrait display yields a landscape view in
     * largeLandscape.
     */
    private fun setLargeScreenScreenshotTemplateViews(
        context: Context,
        config: CommonConfig,
        isSourceLocal: Boolean,
        templateViews: ScreenshotTemplateViews
    ) {
        val isDisplayLandscape = DeviceUtil.isDisplayLandScape(context)
        val screenshotTemplateView = createScreenshotTemplateView(
            context,
            config,
            isSourceLocal,
            true,
            if (isDisplayLandscape) Configuration.ORIENTATION_PORTRAIT else Configuration.ORIENTATION_LANDSCAPE,
            if (isDisplayLandscape) templateViews.largePortCallback else templateViews.largeLandCallback
        )
        if (isDisplayLandscape) {
            templateViews.largePortrait = screenshotTemplateView
        } else {
            templateViews.largeLandscape = screenshotTemplateView
        }
    }

    /**
     * On the large display this yields a small portrait view plus the other large orientation. On
     * the small display it yields both the large portrait and the large landscape views.
     */
    private fun setFoldScreenshotTemplateViews(
        context: Context,
        config: CommonConfig,
        isSourceLocal: Boolean,
        templateViews: ScreenshotTemplateViews
    ) {
        if (DeviceUtil.isLargeDisplay(context)) {
            templateViews.small = createScreenshotTemplateView(
                context,
                config,
                isSourceLocal,
                false,
                Configuration.ORIENTATION_PORTRAIT,
                templateViews.smallCallback
            )
            setLargeScreenScreenshotTemplateViews(
                context,
                config,
                isSourceLocal,
                templateViews
            )
        } else {
            templateViews.largePortrait = createScreenshotTemplateView(
                context,
                config,
                isSourceLocal,
                true,
                Configuration.ORIENTATION_PORTRAIT,
                templateViews.largePortCallback
            )
            templateViews.largeLandscape = createScreenshotTemplateView(
                context,
                config,
                isSourceLocal,
                true,
                Configuration.ORIENTATION_LANDSCAPE,
                templateViews.largeLandCallback
            )
        }
    }

    /**
     * Lays out a template at the full display size in pixels from displayMetrics and loads
     * templateConfig into it. It returns null when the factory does.
     */
    fun createCurrentScreenTemplate(
        context: Context,
        templateConfig: CommonConfig
    ): BaseTemplateView? {
        val displayMetrics = context.resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels
        Log.d(
            TAG,
            "createCurrentScreenTemplate: screenWidth=" + screenWidth + " screenHeight=" + screenHeight
        )
        val templateView =
            TemplateViewFactory.createScaledPreviewTemplateView(
                context,
                templateConfig.lockscreenInfo.clockInfo.templateId,
                FrameLayout.LayoutParams(screenWidth, screenHeight),
                0.0001f, 0.0001f
            )
        templateView?.loadTemplate(templateConfig)
        return templateView
    }


    /**
     * Returns null when screenPixelSize or createConfigurationContext has nothing for this device,
     * as on a phone. Otherwise the view is built in a ScreenshotContext that wraps a context
     * carrying the target Configuration, so its resources resolve for that screen. It is laid out
     * at the target pixel size, given the callback as its combine-animation listener, and only
     * then loaded with config.
     */
    private fun createScreenshotTemplateView(
        context: Context,
        config: CommonConfig,
        isSourceLocal: Boolean,
        isLargeScreen: Boolean,
        screenOrientation: Int,
        callback: HideScreenshotCallback?
    ): BaseTemplateView? {
        val size = screenPixelSize(context, isLargeScreen, screenOrientation)  ?: return null
        val configurationContext = createConfigurationContext(
            context, size, isLargeScreen, screenOrientation
        ) ?: return null
        val screenshotContext = ScreenshotContext(configurationContext)
        screenshotContext.isLargeScreen = isLargeScreen
        val templateView = TemplateViewFactory.createScaledPreviewTemplateView(
            screenshotContext,
            config.lockscreenInfo.clockInfo.templateId,
            FrameLayout.LayoutParams(size.x, size.y),
            0.0001f,
            0.0001f
        )
        if (isSourceLocal) {
            templateView?.setTemplateSource(-1)
        }
        templateView?.setCombineAnimListener(callback)
        templateView?.loadTemplate(config)
        return templateView
    }

    /**
     * On phones it draws currentTemplateView into small and reports at once. On other devices it
     * adds one off-screen ImageView per extra shape to screenshotContainer. onScreenshotsCaptured
     * fires once the current screenshot plus every preview has been counted against total. For
     * example, a fold has total 3, made up of the current screenshot and two previews; a pad has
     * total 2, made up of the current screenshot and one preview.
     */
    fun takeMultiScreenshotsForPreview(
        context: Context,
        screenshotContainer: FrameLayout,
        presetTemplate: PresetTemplateConfig,
        currentTemplateView: View,
        onScreenshotsCaptured: (Screenshots) -> Unit
    ) {
        val screenshots = Screenshots()
        if (DeviceUtil.isPhone()) {
            screenshots.small = ViewUtil.drawToBitmap(currentTemplateView)
            onScreenshotsCaptured(screenshots)
            return
        }
        var loadedCount = 0
        // Assigned only after createScreenshotPreviews returns. Both callbacks read it when they
        // run, so it must be set before any preview finishes loading.
        var screenshotPreviews: ScreenshotPreviews? = null
        // fires once the current screenshot and every preview have been captured
        val previewLoadedCallback = {
            loadedCount++
            if (loadedCount == screenshotPreviews?.total) {
                onScreenshotsCaptured(screenshots)
            }
        }
        val previews = createScreenshotPreviews(
            context,
            presetTemplate,
            object : ScreenshotPreviewLoaded {
                override fun onScreenshotPreviewLoaded(view: View) {
                    setScreenshotCapture(view, screenshots, screenshotPreviews)
                    screenshotContainer.removeView(view)
                    previewLoadedCallback()
                }
            })
        screenshotPreviews = previews
        if (previews.small != null) {
            screenshotContainer.addView(previews.small)
        }
        if (previews.largePortrait != null) {
            screenshotContainer.addView(previews.largePortrait)
        }
        if (previews.largeLandscape != null) {
            screenshotContainer.addView(previews.largeLandscape)
        }
        screenshots.setCurrentScreenshot(context, ViewUtil.drawToBitmap(currentTemplateView))
        // Counts the current screenshot as one of the total loads. If every preview has already
        // loaded, this call is the one that fires onScreenshotsCaptured.
        previewLoadedCallback()
    }

    /**
     * Draws the view into the Screenshots field matching the preview slot it fills. A null
     * previews object, or a view that matches no slot, changes nothing.
     */
    internal fun setScreenshotCapture(
        view: View,
        screenshots: Screenshots,
        screenshotPreviews: ScreenshotPreviews?
    ) {
        if (screenshotPreviews == null) {
            return
        }
        if (screenshotPreviews.small == view) {
            screenshots.small = ViewUtil.drawToBitmap(view)
        } else if (screenshotPreviews.largePortrait == view) {
            screenshots.largePortrait = ViewUtil.drawToBitmap(view)
        } else if (screenshotPreviews.largeLandscape == view) {
            screenshots.largeLandscape = ViewUtil.drawToBitmap(view)
        }
    }

    /**
     * Same device order as createScreenshotTemplateViews. On a device that is not J18, pad or
     * fold, no preview is set and total keeps its initial value.
     */
    private fun createScreenshotPreviews(
        context: Context,
        presetTemplate: PresetTemplateConfig,
        screenshotLoaded: ScreenshotPreviewLoaded
    ): ScreenshotPreviews {
        val previews = ScreenshotPreviews()
        if (DeviceUtil.isJ18()) {
            setJ18ScreenshotPreviews(context, presetTemplate, previews, screenshotLoaded)
        } else if (DeviceUtil.isPad()) {
            setPadScreenshotPreviews(context, presetTemplate, previews, screenshotLoaded)
        } else if (DeviceUtil.isFold()) {
            setFoldScreenshotPreviews(context, presetTemplate, previews, screenshotLoaded)
        }
        return previews
    }

    private fun setJ18ScreenshotPreviews(
        context: Context,
        presetTemplate: PresetTemplateConfig,
        previews: ScreenshotPreviews,
        screenshotLoaded: ScreenshotPreviewLoaded
    ) {
        previews.total = 2
        // Each preview works on its own clone of the preset, not on the caller's object.
        val template = presetTemplate.clone()
        val isLargeScreen = DeviceUtil.isLargeDisplay(context)
        val preview = createScreenshotPreview(
            context,
            template,
            !isLargeScreen,
            Configuration.ORIENTATION_PORTRAIT,
            screenshotLoaded
        )
        if (isLargeScreen) {
            previews.small = preview
        } else {
            previews.largePortrait = preview
        }
    }

    private fun setPadScreenshotPreviews(
        context: Context,
        presetTemplate: PresetTemplateConfig,
        previews: ScreenshotPreviews,
        screenshotLoaded: ScreenshotPreviewLoaded
    ) {
        previews.total = 2
        setLargeScreenScreenshotPreviews(context, presetTemplate.clone(), previews, screenshotLoaded)
    }

    private fun setLargeScreenScreenshotPreviews(
        context: Context,
        presetTemplate: PresetTemplateConfig,
        previews: ScreenshotPreviews,
        screenshotLoaded: ScreenshotPreviewLoaded
    ) {
        val isDisplayLandscape = DeviceUtil.isDisplayLandScape(context)
        val preview = createScreenshotPreview(
            context,
            presetTemplate,
            true,
            if (isDisplayLandscape) Configuration.ORIENTATION_PORTRAIT else Configuration.ORIENTATION_LANDSCAPE,
            screenshotLoaded
        )
        if (isDisplayLandscape) {
            previews.largePortrait = preview
        } else {
            previews.largeLandscape = preview
        }
    }

    private fun setFoldScreenshotPreviews(
        context: Context,
        presetTemplate: PresetTemplateConfig,
        previews: ScreenshotPreviews,
        screenshotLoaded: ScreenshotPreviewLoaded
    ) {
        previews.total = 3
        if (DeviceUtil.isLargeDisplay(context)) {
            previews.small = createScreenshotPreview(
                context,
                presetTemplate.clone(),
                false,
                Configuration.ORIENTATION_PORTRAIT,
                screenshotLoaded
            )
            // The large-screen preview receives a separate clone from the small one.
            setLargeScreenScreenshotPreviews(context, presetTemplate.clone(), previews, screenshotLoaded)
        } else {
            previews.largePortrait = createScreenshotPreview(
                context,
                presetTemplate.clone(),
                true,
                Configuration.ORIENTATION_PORTRAIT,
                screenshotLoaded
            )
            previews.largeLandscape = createScreenshotPreview(
                context,
                presetTemplate.clone(),
                true,
                Configuration.ORIENTATION_LANDSCAPE,
                screenshotLoaded
            )
        }
    }

    /**
     * The width comes from the container dimension in the target configuration's resources, and
     * the height keeps the target screen's aspect ratio. For a 1080×2400 screen the ratio is 0.45,
     * so a width of 300 gives a height of 666.67, truncated to 666. The data loads on a Task and
     * is then applied through post. The loaded callback is posted to the view after the image is
     * set, so it still fires, with an empty image, when loading fails and yields null.
     */
    private fun createScreenshotPreview(
        context: Context,
        presetTemplate: PresetTemplateConfig,
        isLargeScreen: Boolean,
        orientation: Int,
        screenshotLoaded: ScreenshotPreviewLoaded
    ): ImageView? {
        val size = screenPixelSize(context, isLargeScreen, orientation) ?: return null
        val newContext = createConfigurationContext(
            context, size, isLargeScreen, orientation
        ) ?: return null
        val previewWidth =
            newContext.resources.getDimensionPixelSize(R.dimen.kg_main_item_container_width)
        val previewHeight = previewWidth / (size.x * 1.0f / size.y)
        val imageView = ImageView(newContext)
        imageView.layoutParams = ViewGroup.LayoutParams(previewWidth, previewHeight.toInt())
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // Shrinks only how the view is drawn on screen; its layout size stays at the computed
        // preview size.
        imageView.scaleX = 0.0001f
        imageView.scaleY = 0.0001f
        Task.create {
            try {
                DataUtil.getPresetTemplateForScreenshot(
                    newContext,
                    presetTemplate,
                    previewWidth,
                    previewHeight.toInt()
                )
            } catch (e: Exception) {
                Log.e(TAG, "createScreenshotPreview#refreshScreenshotDataForPreset", e)
                null
            }
        }.post(Consumer<PresetTemplateConfig?> { template ->
            Log.i(
                TAG,
                "isLargeScreen = " + isLargeScreen + ", orientation = " + orientation + ", presetTemplate = " + template + " -> data loaded. update view and callback."
            )
            composePresetTemplateImage(imageView, template)
            imageView.post {
                screenshotLoaded.onScreenshotPreviewLoaded(imageView)
            }
        })
        return imageView
    }

    /**
     * A null template leaves the ImageView unchanged.
     */
    private fun composePresetTemplateImage(imageView: ImageView, presetTemplate: PresetTemplateConfig?) {
        if (presetTemplate != null) {
            imageView.setImageBitmap(presetTemplate.previewImage)
            imageView.foreground = presetTemplate.foreground
        }
    }

    /**
     * Starts from a new Configuration and sets orientation, a small or large screenLayout, and the
     * density and dp sizes for the device. It returns null on devices that are not J18, pad or
     * fold.
     */
    private fun createConfigurationContext(
        context: Context,
        size: Point,
        isLargeScreen: Boolean,
        screenOrientation: Int
    ): Context? {
        val configuration = Configuration()
        configuration.orientation = screenOrientation
        configuration.screenLayout =
            if (isLargeScreen) Configuration.SCREENLAYOUT_SIZE_LARGE else Configuration.SCREENLAYOUT_SIZE_SMALL

        if (DeviceUtil.isJ18()) {
            setJ18Configuration(isLargeScreen, size, configuration)
        } else if (DeviceUtil.isPad()) {
            setPadConfiguration(size, configuration)
        } else if (DeviceUtil.isFold()) {
            setFoldConfiguration(size, isLargeScreen, configuration)
        } else {
            Log.w(TAG, "current device has only one display")
            return null
        }

        return context.createConfigurationContext(configuration)
    }

    private fun setFoldConfiguration(
        size: Point,
        isLargeScreen: Boolean,
        configuration: Configuration
    ) {
        // Density comes from the application's current configuration, and the smallest width comes
        // from DeviceUtil for the large or the small display.
        configuration.densityDpi =
            EditorApplicationProxy.getApplication().getResources().getConfiguration().densityDpi
        if (isLargeScreen) {
            configuration.smallestScreenWidthDp =
                DeviceUtil.getScreenSizeFromDisplays(
                    EditorApplicationProxy.getApplication(),
                    DeviceUtil.ScreenType.LARGE
                ).sw
        } else {
            configuration.smallestScreenWidthDp =
                DeviceUtil.getScreenSizeFromDisplays(
                    EditorApplicationProxy.getApplication(),
                    DeviceUtil.ScreenType.SMALL
                ).sw
        }
        Log.d(
            TAG,
            "setFoldConfiguration: sw=" + configuration.smallestScreenWidthDp + " dpi=" + configuration.densityDpi + " isLargeScreen=" + isLargeScreen
        )
        setConfigurationScreenSize(size, configuration)
    }

    private fun setJ18Configuration(
        isLargeScreen: Boolean,
        size: Point,
        configuration: Configuration
    ) {
        // Fixed density and smallest-width values are used, chosen only by isLargeScreen.
        configuration.densityDpi = 440
        if (isLargeScreen) {
            configuration.smallestScreenWidthDp = 675
        } else {
            configuration.smallestScreenWidthDp = 320
        }

        setConfigurationScreenSize(size, configuration)
    }

    private fun setConfigurationScreenSize(size: Point, configuration: Configuration) {
        // Converts pixels to dp as px / (dpi / 160), truncated by toInt. With densityDpi 440 the
        // factor is 2.75, so 1100 px becomes 400 dp.
        val scaleDensityF = configuration.densityDpi * 1.0f / 160
        configuration.screenWidthDp = (size.x / scaleDensityF).toInt()
        configuration.screenHeightDp = (size.y / scaleDensityF).toInt()
    }

    private fun setPadConfiguration(size: Point, configuration: Configuration) {
        configuration.densityDpi = DeviceUtil.initialDensityDpi()

        setConfigurationScreenSize(size, configuration)

        // Must run after setConfigurationScreenSize, because the smallest width is the smaller of
        // the two dp sizes that call computes.
        configuration.smallestScreenWidthDp =
            configuration.screenWidthDp.coerceAtMost(configuration.screenHeightDp)
    }

    /**
     * Public access to the same per-device size lookup; it returns null on devices with no extra
     * screen shape.
     */
    fun getScreenPixelSize(
        context: Context,
        isLargeScreen: Boolean,
        screenOrientation: Int
    ): Point? {
        return screenPixelSize(context, isLargeScreen, screenOrientation)
    }

    private fun screenPixelSize(
        context: Context,
        isLargeScreen: Boolean,
        screenOrientation: Int
    ): Point? {
        if (DeviceUtil.isJ18()) {
            return screenPixelSizeJ18(context, isLargeScreen)
        } else if (DeviceUtil.isPad()) {
            return screenPixelSizePad(context, screenOrientation)
        } else if (DeviceUtil.isFold()) {
            return screenPixelSizeFold(context, isLargeScreen, screenOrientation)
        }

        return null
    }

    /**
     * Sizes are float resources truncated to int; the orientation is not used on this path.
     */
    private fun screenPixelSizeJ18(context: Context, isLargeScreen: Boolean): Point {
        val size = Point()
        if (isLargeScreen) {
            size.x = context.resources.getFloat(R.dimen.kg_miui_j18_inner_width).toInt()
            size.y = context.resources.getFloat(R.dimen.kg_miui_j18_inner_height).toInt()
        } else {
            size.x = context.resources.getFloat(R.dimen.kg_miui_j18_outer_width).toInt()
            size.y = context.resources.getFloat(R.dimen.kg_miui_j18_outer_height).toInt()
        }
        return size
    }

    /**
     * Copied into a new Point before being reoriented, so the object returned by getScreenSize is
     * not modified.
     */
    private fun screenPixelSizePad(context: Context, screenOrientation: Int): Point {
        val size = DeviceUtil.getScreenSize(context)
        return Point(size.x, size.y).also {
            setScreenPixelSize(it, screenOrientation)
        }
    }

    private fun screenPixelSizeFold(
        context: Context,
        isLargeScreen: Boolean,
        screenOrientation: Int
    ): Point {
        val size = Point()
        if (isLargeScreen) {
            val screenSize = DeviceUtil.getScreenSizeFromDisplays(
                context,
                DeviceUtil.ScreenType.LARGE
            )
            size.x = screenSize.width
            size.y = screenSize.height
        } else {
            val screenSize = DeviceUtil.getScreenSizeFromDisplays(
                context,
                DeviceUtil.ScreenType.SMALL
            )
            size.x = screenSize.width
            size.y = screenSize.height
        }
        return size.also {
            setScreenPixelSize(it, screenOrientation)
        }
    }

    /**
     * Portrait puts the shorter side in x. Any other orientation value, landscape included, puts
     * the longer side in x. For example, (2400, 1080) with portrait becomes (1080, 2400).
     */
    private fun setScreenPixelSize(size: Point, screenOrientation: Int) {
        val width = size.x.coerceAtMost(size.y)
        val height = size.x.coerceAtLeast(size.y)
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            size.x = width
            size.y = height
        } else {
            size.x = height
            size.y = width
        }
    }

    /**
     * A ContextWrapper that only adds a mutable isLargeScreen flag. createScreenshotTemplateView
     * sets the flag before building the template view with this context.
     */
    class ScreenshotContext(base: Context) : ContextWrapper(base) {
        var isLargeScreen = false
    }
}
