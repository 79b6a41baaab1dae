/*
 * Runs the lock screen template apply flow: it checks the template's wallpapers, captures
 * screenshots, shows any confirmation dialogs and then writes the template, reporting progress
 * through ApplyCallback and the editor view model. The usual path is applyTemplate, then
 * showDialogIfGalleryAvailable, showDialogByWallpaperType, showDialogIfApplySpecialWallpaper, the
 * special wallpaper and AOD dialogs, takeScreenshotThenApplyTemplate and finally onApplyTemplate.
 * Every failure branch along that path reports onApplied(false) and status 2, and success reports
 * onApplied(true) and status 2. A TemplateApplierParams object travels the whole chain, and later
 * steps fill in its screenshots and applyToAll fields.
 */
package com.miui.keyguard.editor.edit.base

import com.miui.keyguard.editor.data.template.getWallpaperType
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.util.Log

import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.EditorServiceManager
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.ExitAnimationPerformer
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.ScreenshotSource
import com.miui.keyguard.editor.data.bean.WallpaperPositionInfo
import com.miui.keyguard.editor.data.bean.setCurrentScreenshot
import com.miui.keyguard.editor.data.bean.setCurrentWallpaperScreenshot
import com.miui.keyguard.editor.utils.DeviceScreenshotHelper
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.Screenshots
import com.miui.keyguard.editor.utils.SharedPreferencesUtil
import com.miui.keyguard.editor.utils.SpecialWallpaperHelper
import com.miui.keyguard.editor.utils.ToastUtil
import com.miui.keyguard.editor.utils.Wallpaper
import com.miui.keyguard.editor.utils.checkOnMainThread
import com.miui.keyguard.editor.utils.segment.getDefaultCoroutineScope
import com.miui.keyguard.editor.utils.task.Task
import com.miui.keyguard.editor.view.adaptN8AlertDialog
import com.miui.keyguard.editor.view.applyToAodAlertDialog
import com.miui.keyguard.editor.viewmodel.EditFragmentViewModel
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the callback, the optional exit animation performer and the optional view model used by
 * every step. The performer is only passed on, both to the success report and to the keyguard
 * start animation request.
 */
class TemplateApplier(
    internal val applyCallback: ApplyCallback,
    private val applyAnimationPerformer: ExitAnimationPerformer?,
    internal val editorViewModel: EditorActivityViewModel?
) {
    internal val TAG = "Keyguard-Editor-TemplateApplier"

    fun showDialogByWallpaperType(
        context: Context,
        templateView: BaseTemplateView,
        params: TemplateApplierParams,
        isAddingNew: Boolean
    ) {
        Log.i(TAG, "showDialogByWallpaperType -> params = ${params.config}")
        // Any exception left uncaught in the launched dialog chain lands here, so a crash while
        // picking a dialog still ends the apply as failed with status 2.
        val exceptionHandler = CoroutineExceptionHandler { _, e ->
            Log.e(TAG, "showDialogByWallpaperType error", e)
            applyCallback.onApplied(false)
            editorViewModel?.updateApplyStatus(2)
        }
        val viewModel = EditorActivityViewModel.getCoroutineScope(context)
        // Runs on Main because the following step shows dialogs and asserts that it is on the main
        // thread.
        viewModel.launch(Dispatchers.Main + exceptionHandler) {
            showDialogIfApplySpecialWallpaper(
                context, templateView, params, templateView.isWallpaperChanged, isAddingNew
            )
        }
    }

    /**
     * Entry point. It proceeds only when a config exists and both the lock screen and home
     * wallpapers are set. Otherwise the problem is only logged, and neither onPrepareApply nor
     * status 1 has been sent yet.
     */
    fun applyTemplate(templateView: BaseTemplateView, shouldAddHistory: Boolean) {
        val templateConfig = templateView.templateConfig()
        if (templateConfig != null && templateConfig.lockscreenInfo.wallpaperInfo?.currentWallpaper != null && templateConfig.homeInfo.wallpaperInfo?.currentWallpaper != null) {
            applyCallback.onPrepareApply()
            // apply status: 1 = applying, 2 = finished
            editorViewModel?.updateApplyStatus(1)
            // Both rectangles must be non-empty before any screenshots are taken. A failure here
            // closes the status 1 that was just set.
            if (checkWallpaperPositionInfo(templateConfig)) {
                val context = templateView.context!!
                // shouldAddHistory is passed on and later arrives as the isAddingNew argument of
                // the dialog chain.
                showDialogIfGalleryAvailable(context, templateView, shouldAddHistory)
            } else {
                Log.e(
                    TAG,
                    "positionInfo error lock=${templateConfig.lockscreenInfo.wallpaperInfo?.positionInfo} home=${templateConfig.homeInfo.wallpaperInfo?.positionInfo}"
                )
                applyCallback.onApplied(false)
                editorViewModel?.updateApplyStatus(2)
            }
        } else {
            Log.e(
                TAG,
                "applyTemplate error, templateConfig is null: lock=${templateConfig == null} lock=${templateConfig?.lockscreenInfo?.wallpaperInfo?.currentWallpaper == null} home=${templateConfig?.homeInfo?.wallpaperInfo?.currentWallpaper == null}"
            )
        }
    }

    /**
     * Returns true only when both the lock screen and home position rectangles exist and each one
     * passes isPositionInfoValid.
     */
    private fun checkWallpaperPositionInfo(templateConfig: CommonConfig): Boolean {
        val lockCurrentPosition = templateConfig.lockscreenInfo.wallpaperInfo?.positionInfo
        val homeCurrentPosition = templateConfig.homeInfo.wallpaperInfo?.positionInfo
        // positionInfo为null：不合法
        if (lockCurrentPosition == null || homeCurrentPosition == null) {
            return false
        }
        if (!isPositionInfoValid(lockCurrentPosition) || !isPositionInfoValid(
                homeCurrentPosition
            )
        ) {
            return false
        }
        return true
    }

    private fun isPositionInfoValid(positionInfo: WallpaperPositionInfo): Boolean {
        // Strict comparisons, so a zero-width or zero-height rectangle fails. For example, left =
        // right = 0 returns false.
        return positionInfo.left < positionInfo.right && positionInfo.top < positionInfo.bottom
    }

    /**
     * Takes the multi-screenshot set from a deep copy of the config, so the capture does not
     * change the live config.
     */
    private fun showDialogIfGalleryAvailable(
        context: Context,
        templateView: BaseTemplateView,
        shouldAddHistory: Boolean
    ) {
        val templateCountLimit = DeviceScreenshotHelper.getScreenshotTemplateCount()
        // The count and params are captured by the callback below. The params are built from the
        // first callback's screenshots and reused by later callbacks. With a limit of 2, the first
        // callback builds the params and the second shows the dialog.
        var screenshotCount = 0
        var params: TemplateApplierParams? = null
        val viewModels = EditFragmentViewModel.getCoroutineScope(context)
        viewModels.launch {
            DeviceScreenshotHelper.takeMultiScreenshotsForTemplateView(
                context,
                templateView,
                templateView.templateConfig()!!.deepCopy(),
                templateView
            ) { screenshots, _ ->
                screenshotCount++
                val applierParams = params ?: buildApplierParams(templateView, screenshots).also {
                    params = it
                }
                // show the dialog once every template screenshot has been taken
                if (screenshotCount >= templateCountLimit) {
                    showApplyDialogIfWallpaperChanged(
                        context, templateView, applierParams, shouldAddHistory
                    )
                }
            }
        }
    }

    /**
     * Returns true when the rectangle is non-empty and its right and bottom edges fit inside the
     * bitmap. For a 100x200 bitmap, right = 100 and bottom = 200 pass, while right = 101 fails.
     */
    fun checkInvalidSubject(subjectBitmap: Bitmap, positionInfo: WallpaperPositionInfo): Boolean {
        if (positionInfo.right <= positionInfo.left || positionInfo.bottom <= positionInfo.top) {
            Log.e(TAG, "checkInvalidSubject -> invalid size, positionInfo = $positionInfo")
            return false
        }
        if (positionInfo.right > subjectBitmap.width || positionInfo.bottom > subjectBitmap.height) {
            Log.e(
                TAG,
                "checkInvalidSubject -> invalid positionInfo = $positionInfo , bitmap = ${subjectBitmap.width}x${subjectBitmap.height}"
            )
            return false
        }
        return true
    }

    fun showApplyDialogIfWallpaperChanged(
        context: Context,
        templateView: BaseTemplateView,
        params: TemplateApplierParams,
        isAddingNew: Boolean
    ) {
        // Hops to Main and then into showDialogByWallpaperType, which launches again with its own
        // exception handler.
        val viewModel = EditorActivityViewModel.getCoroutineScope(context)
        viewModel.launch(Dispatchers.Main) {
            showDialogByWallpaperType(context, templateView, params, isAddingNew)
        }
    }

    /**
     * Skips all confirmation dialogs. It forces applyToAll, marks the lock screen info to apply to
     * the desktop when a config exists, and goes straight to screenshot and apply.
     */
    fun showApplyAllDialog(
        context: Context,
        templateView: BaseTemplateView,
        params: TemplateApplierParams,
        isWallpaperChanged: Boolean,
        isAddingNew: Boolean
    ) {
        params.applyToAll = true
        templateView.templateConfig?.lockscreenInfo?.applyToDeskTop = true
        takeScreenshotThenApplyTemplate(context, templateView, params)
    }

    suspend fun showDialogIfApplySpecialWallpaper(
        context: Context, templateView: BaseTemplateView,
        params: TemplateApplierParams, isWallpaperChanged: Boolean,
        isAddingNew: Boolean
    ) {
        // withContext returns to the caller's dispatcher afterwards. That dispatcher is Main when
        // this is called from showDialogByWallpaperType, which is what checkOnMainThread requires.
        val wallpaperType = withContext(Dispatchers.Default) {
            // The lock screen's wallpaper type (fold devices ask for the fold screen's).
            WallpaperController.getInstance(context).getWallpaperType(true)
        }
        checkOnMainThread()

        // Throws when the config is null. Under showDialogByWallpaperType, that exception is
        // routed to its exception handler.
        val config = params.config!!

        Log.i(TAG, "tryApplyTemplate -> wallpaperType = $wallpaperType")
        // Overwrites any earlier applyToAll value: it is true exactly when the current wallpaper
        // type is a special type.
        params.applyToAll = Wallpaper.isSpecialWallpaperType(wallpaperType)
        // The special wallpaper warning appears only when the template's wallpaper was changed.
        // Otherwise the flow continues to the AOD check.
        if (isWallpaperChanged && params.applyToAll) {
            val templateType = config.lockscreenInfo.clockInfo.templateId
            Log.i(TAG, "tryApplyTemplate -> templateType = $templateType")
            showSuperWallpaperOrLinkageVideoDialog(
                context, templateType, templateView, params, isAddingNew, wallpaperType
            )
        } else {
            showDialogIfAodDisabled(context, templateView, params, isAddingNew)
        }
    }

    /**
     * Does nothing when the context is not an EditorActivity.
     */
    private fun updateEnterApplying(context: Context, isApplying: Boolean) {
        (context as? EditorActivity)?.enterApplying = isApplying
    }

    private fun showSuperWallpaperOrLinkageVideoDialog(
        context: Context,
        templateType: String,
        templateView: BaseTemplateView,
        params: TemplateApplierParams,
        isAddingNew: Boolean,
        wallpaperType: String?
    ) {
        // Flips to true only when the positive button is pressed. The dismiss listener reads it to
        // set enterApplying, and reports onApplied(false) and status 2 only when the dialog closed
        // without applying and the negative button has not reported already.
        var isApplying = false
        // Set by the negative button so that the dismiss listener does not report the failure a
        // second time.
        var isReported = false
        val positiveListener = DialogInterface.OnClickListener { _, _ ->
            isApplying = true
            showDialogIfAodDisabled(context, templateView, params, isAddingNew)
        }
        val negativeListener = DialogInterface.OnClickListener { _, _ ->
            isReported = true
            applyCallback.onApplied(false)
            isApplying = false
            editorViewModel?.updateApplyStatus(2)
        }
        // The super wallpaper dialog has two variants, chosen by whether the template id is in the
        // unsupported set. Special types other than these two strings get no dialog and go
        // straight on as if confirmed.
        if (wallpaperType == "super_wallpaper") {
            val dialog = if (SpecialWallpaperHelper.isUnSupportSuperWallpaper(templateType)) {
                SpecialWallpaperHelper.createConfirmDialogWithUnSupportTemplate(context, positiveListener, negativeListener)
            } else {
                SpecialWallpaperHelper.createConfirmDialogReplaceSuperWallpaper(
                    context, positiveListener, negativeListener
                )
            }
            // Pressing the positive button before dismissal leaves enterApplying true. Dismissing
            // by any other route reports failure once.
            dialog.setOnDismissListener {
                updateEnterApplying(context, isApplying)
                if (!isApplying && !isReported) {
                    applyCallback.onApplied(false)
                    editorViewModel?.updateApplyStatus(2)
                }
            }
            dialog.show()
        } else if (wallpaperType == "linkage_video") {
            val dialog = SpecialWallpaperHelper.createConfirmDialogReplaceLinkageVideoWallpaper(
                context, positiveListener, negativeListener
            )
            dialog.setOnDismissListener {
                updateEnterApplying(context, isApplying)
                if (!isApplying && !isReported) {
                    applyCallback.onApplied(false)
                    editorViewModel?.updateApplyStatus(2)
                }
            }
            dialog.show()
        } else {
            // With no dialog there is no dismiss listener, so enterApplying is set directly here.
            isApplying = true
            updateEnterApplying(context, true)
            showDialogIfAodDisabled(context, templateView, params, isAddingNew)
        }
    }

    private fun showDialogIfAodDisabled(
        context: Context,
        templateView: BaseTemplateView,
        params: TemplateApplierParams,
        isAddingNew: Boolean
    ) {
        // The AOD prompt appears only when all three conditions hold: the device supports AOD, AOD
        // is currently off, and isAddingNew is true. Otherwise the apply proceeds with no prompt.
        if (DeviceUtil.supportAod(context) && !DeviceUtil.isAodEnabled(context) && isAddingNew) {
            showAodDialog(context, templateView, params)
        } else {
            takeScreenshotThenApplyTemplate(context, templateView, params)
        }
    }

    private fun showAodDialog(
        context: Context,
        templateView: BaseTemplateView,
        params: TemplateApplierParams
    ) {
        // Flipped by the click listener and read by the dismiss-side lambda to choose between
        // reporting failure and continuing the apply.
        var isApplying = false
        val onClickListener = DialogInterface.OnClickListener { _, _ ->
            isApplying = true
            takeScreenshotThenApplyTemplate(context, templateView, params)
        }
        // The same listener fills both listener arguments, so either of them proceeds to apply.
        // The screenshots must already be set; buildApplierParams always sets them.
        val dialog = applyToAodAlertDialog(context, params.config, params.screenshots!!,
            templateView.isGalleryOpened, onClickListener, onClickListener,
            { _ ->
                if (!isApplying) applyCallback.onApplied(false)
                updateEnterApplying(context, isApplying)
            }, { _ ->
                editorViewModel?.updateApplyStatus(2)
            })
        dialog.show()
        adaptN8AlertDialog(dialog)
    }

    private fun takeScreenshotThenApplyTemplate(
        context: Context,
        templateView: BaseTemplateView,
        params: TemplateApplierParams
    ) {
        // The catch below covers the video depth step and the screenshot request. onApplyTemplate
        // starts its own job, so failures inside it are handled there and not by this catch.
        val viewModels = EditorActivityViewModel.getCoroutineScope(context)
        viewModels.launch {
            applyCallback.onStartApply(true)
            try {
                withContext(Dispatchers.IO) {
                    // Done on IO before any screenshots are taken.
                    applyVideoDepthScreenshot(templateView)
                }

                // The screenshots are missing when params were built without them. In that case
                // they are captured from a deep copy of the config, and the apply waits for the
                // last expected callback.
                if (params.screenshots == null) {
                    val templateCount = DeviceScreenshotHelper.getScreenshotTemplateCount()
                    var screenshotCount = 0
                    DeviceScreenshotHelper.takeMultiScreenshotsForTemplateView(
                        context,
                        templateView,
                        params.config!!.deepCopy(),
                        templateView
                    ) { screenshots, _ ->
                        screenshotCount++
                        // apply once every template screenshot has been taken
                        if (screenshotCount >= templateCount) {
                            // Only the screenshots are taken from the freshly built params. The
                            // other fields, including applyToAll, keep the values already set on
                            // these params.
                            params.screenshots = buildApplierParams(templateView, screenshots).screenshots
                            onApplyTemplate(context, templateView, params)
                        }
                    }
                } else {
                    onApplyTemplate(context, templateView, params)
                }
            } catch (e: Exception) {
                Log.e(TAG, "takeScreenshotThenApplyTemplate error", e)
                applyCallback.onApplied(false)
                editorViewModel?.updateApplyStatus(2)
            }
        }
    }

    fun onApplyTemplate(
        context: Context,
        templateView: BaseTemplateView,
        params: TemplateApplierParams
    ) {
        // Runs in the default coroutine scope rather than a view model scope. The write itself
        // happens on IO and the rest continues in that scope.
        val applyJob = getDefaultCoroutineScope().launch {
            val succeed = withContext(Dispatchers.IO) {
                // A null config counts as a failed apply rather than throwing.
                // applyTemplateSucceed decides the gallery flag itself and turns errors into false.
                applyTemplateSucceed(this@TemplateApplier, templateView, params, context)
            }
            Log.i(TAG, "onApplyTemplate is success: $succeed")

            if (succeed) {
                // The toast is skipped only for an EditorActivity called from SystemUI or from
                // lock cross. For any other context both safe calls give null, null != true holds,
                // and the toast shows.
                if ((context as? EditorActivity)
                        ?.callingFromSystemUI() != true && (context as? EditorActivity)?.callingFromLockCross() != true
                ) {
                    ToastUtil.showText(context, R.string.kg_dialog_apply_successful)
                }
                // Success order: onApplySuccessBeforeExitAnim first, then onAppliedInternal
                // wrapped in a Task, then onApplied(true) with the exit performer and status 2
                // inside post.
                applyCallback.onApplySuccessBeforeExitAnim()
                Task.create {
                    onAppliedInternal(context, templateView)
                }.post {
                    applyCallback.onApplied(true, applyCallback, applyAnimationPerformer)
                    editorViewModel?.updateApplyStatus(2)
                }
            } else {
                applyCallback.onApplied(false)
                editorViewModel?.updateApplyStatus(2)
            }
        }
        // e is null on normal completion, and otherwise holds the failure or cancellation cause.
        applyJob.invokeOnCompletion { e: Throwable? ->
            Log.d(TAG, "applyJob finish: $e ${e?.cause} ${e?.message}")
        }
    }

    /**
     * Requires the gallery to be open. When templateSource is -1, a change to the wallpaper or
     * position is also needed. For example, gallery open, source -1 and nothing changed gives
     * false, while any other source gives true.
     */
    fun shouldAddToGallery(templateView: BaseTemplateView, config: CommonConfig): Boolean {
        return templateView.isGalleryOpened &&
                if (templateView.templateSource == -1L) {
                    templateView.isWallpaperChanged || templateView.isPositionInfoChanged
                } else {
                    true
                }
    }

    private fun onAppliedInternal(context: Context, templateView: BaseTemplateView) {
        markHasScreenshotForExternalTemplate(context)
        // True only when the fragment's view model exists and its selectTemplate is 0. A null view
        // model compares null == 0 and gives false.
        val selectTemplate =
            EditFragmentViewModel.getViewModel(templateView.editFragment)?.selectTemplate == 0
        Log.i(
            TAG,
            "isCallingFromKeyguard ${templateView.isCallingFromKeyguard} selectLock=$selectTemplate"
        )
        // The keyguard start animation request is sent only when both conditions hold. It receives
        // the same callback and performer as the success report.
        if (templateView.isCallingFromKeyguard && selectTemplate) {
            EditorServiceManager.getInstance().sendStartAnimationRequest(
                templateView, true, applyCallback, applyAnimationPerformer
            )
        }
    }

    private fun markHasScreenshotForExternalTemplate(context: Context) {
        // Only ever writes true here; nothing in this class clears the flag.
        SharedPreferencesUtil.setBoolean(
            context, "has_screenshot_for_external_template", true
        )
    }

    /**
     * Carries one apply through the chain. screenshots and applyToAll are mutable because later
     * steps fill them in. buildApplierParams fills the fields by position, so reordering the
     * constructor parameters changes what each value means.
     */
    data class TemplateApplierParams(
        val config: CommonConfig? = null,
        val source: Long = 0L,
        val shouldAddHistory: Boolean = false,
        val lockOriginWallpaper: Bitmap? = null,
        val homeOriginWallpaper: Bitmap? = null,
        var screenshots: ScreenshotSource? = null,
        val subject: Bitmap? = null,
        var applyToAll: Boolean = false
    )

    /**
     * Copies the hierarchy check result, the current screenshot and the wallpaper screenshot into
     * a new ScreenshotSource. The origin wallpapers are read from the live config, not a copy.
     * applyToAll stays false until showDialogIfApplySpecialWallpaper sets it.
     */
    fun buildApplierParams(
        templateView: BaseTemplateView,
        screenshots: Screenshots
    ): TemplateApplierParams {
        val templateConfig = templateView.templateConfig()
        val context = templateView.context

        val shots = ScreenshotSource().apply {
            hierarchyCheckResult = screenshots.hierarchyCheckResult
            setCurrentScreenshot(context!!, screenshots.getCurrentScreenshot(context))
            setCurrentWallpaperScreenshot(
                context, screenshots.getCurrentWallpaperScreenshot(context)
            )
        }

        return TemplateApplierParams(
            templateConfig,
            templateView.templateSource,
            templateView.editFragment?.shouldAddHistory == true,
            templateConfig?.lockscreenInfo?.wallpaperInfo?.currentWallpaper,
            templateConfig?.homeInfo?.wallpaperInfo?.currentWallpaper,
            shots,
            templateView.getSubjectInfo()?.bitmap
        )
    }

    /**
     * In this class, onPrepareApply is called before the screenshots, onStartApply(true) when the
     * write begins, and onApplySuccessBeforeExitAnim only on success before the final onApplied.
     * onApplied(false) ends every failure path.
     */
    interface ApplyCallback {
        fun onPrepareApply()
        fun onStartApply(bgVisibility: Boolean)
        fun onApplySuccessBeforeExitAnim()

        fun onApplied(
            success: Boolean,
            applyCallback: ApplyCallback? = null,
            applyExitAnimationPerformer: ExitAnimationPerformer? = null
        )

        fun finish()
    }
}
