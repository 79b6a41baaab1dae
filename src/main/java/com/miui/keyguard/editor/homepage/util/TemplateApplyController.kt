/*
 * Applies the selected lock screen template, from the first tap to the final apply call, for three
 * kinds of item: the current template, a preset and a history entry. applyTemplate checks its
 * guards and routes by item type. Current and history items go through the template file content
 * provider when not in the keyguard editor process. Presets and in-process history items pass
 * through a chain of optional dialogs (gallery, depth-video download, special wallpaper,
 * apply-to-all, dual clock, AOD), then a screenshot step, then completeApplyTemplate. The
 * isApplying, lastApplyTime and pending-task fields hold the shared state, and the view model's
 * applyTemplateConfig caches the loaded config between steps until onDismiss treats a dialog close
 * as a cancel. Results go out through ApplyCallback or the my-template Consumer.
 */
package com.miui.keyguard.editor.homepage.util

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.core.util.Consumer
import androidx.fragment.app.FragmentActivity
import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.TemplateViewFactory
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.bean.ScreenshotSource
import com.miui.keyguard.editor.data.bean.getCurrentWallpaperScreenshot
import com.miui.keyguard.editor.data.bean.setCurrentScreenshot
import com.miui.keyguard.editor.data.bean.setCurrentWallpaperScreenshot
import com.miui.keyguard.editor.data.bean.setHistoryScreenshot
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.template.CurrentTemplateApi
import com.miui.keyguard.editor.data.template.TemplateApi
import com.miui.keyguard.editor.data.template.TemplateDataUtil
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator
import com.miui.keyguard.editor.edit.base.DepthPresetDownloadManager
import com.miui.keyguard.editor.edit.wallpaper.FashionGalleryHelper
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.homepage.MainFragment
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean
import com.miui.keyguard.editor.homepage.view.CrossViewPagerCallback
import com.miui.keyguard.editor.homepage.view.adapter.TemplatePreviewViewHolder
import com.miui.keyguard.editor.track.TrackHelper
import com.miui.keyguard.editor.utils.ClickUtil
import com.miui.keyguard.editor.utils.CommonUtils
import com.miui.keyguard.editor.utils.DeviceScreenshotHelper
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.DualClockManager
import com.miui.keyguard.editor.utils.FileUtil
import com.miui.keyguard.editor.utils.Screenshots
import com.miui.keyguard.editor.utils.SharedPreferencesUtil
import com.miui.keyguard.editor.utils.SpecialWallpaperHelper
import com.miui.keyguard.editor.utils.ToastUtil
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguard.editor.utils.Wallpaper
import com.miui.keyguard.editor.utils.segment.getDefaultCoroutineScope
import com.miui.keyguard.editor.utils.task.Task
import com.miui.keyguard.editor.view.AlertDialogBuilder
import com.miui.keyguard.editor.view.RoundOutlineProvider
import com.miui.keyguard.editor.view.adaptN8AlertDialog
import com.miui.keyguard.editor.view.applyToAodAlertDialog
import com.miui.keyguard.editor.view.createDepthVideoDownloadDialog
import com.miui.keyguard.editor.view.createFashionGalleryDialog
import com.miui.keyguard.editor.view.isDarkMode
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import miuix.appcompat.app.AlertDialog

/**
 * Holds the apply state for one activity and acts as dismiss listener for the dialogs it builds.
 * mSelectItemProvider supplies the selected item, its view holder and the screenshot preview; when
 * it is null, applyTemplate returns 3, setSelectedItemConfig returns null and the history
 * write-back after a successful apply is skipped.
 */
class TemplateApplyController(
    val activity: FragmentActivity,
    private val mSelectItemProvider: SelectItemProvider?
) : DialogInterface.OnDismissListener {
    internal val TAG: String = "Keyguard-Editor-" + TemplateApplyController::class.java.simpleName
    private val resources = activity.resources
    internal val applicationContext = activity.applicationContext
    /**
     * True from the start of an apply until setApplying(false); together with lastApplyTime it
     * forms the repeat-tap guard in applyTemplate, which means a stale true no longer blocks once
     * the time window has passed.
     */
    private var isApplying: Boolean = false
    /**
     * Set when applyTemplate had to defer because current-template screenshots were still being
     * saved; onCurrentTemplateScreenshotsSaveComplete replays the apply only while this is set.
     */
    private var hasPendingApplyTemplateTask = false
    /**
     * While true, applyTemplate defers instead of starting and returns 4; the value is only
     * changed through setCurrentTemplateScreenshotsSaving.
     */
    internal var isCurrentTemplateScreenshotsSaving = false
    /**
     * SystemClock.uptimeMillis() of the last apply start; onDismiss refreshes it when a dialog
     * closes without cancel, which restarts the repeat-tap window while the user is still inside
     * the dialog chain.
     */
    private var lastApplyTime: Long = 0
    /**
     * When set, it gets onApplyComplete from both completion paths and onApplyCanceled every time
     * setApplying(false) runs without skipCancelCallback; when null, those completion paths clear
     * isApplying themselves.
     */
    private var applyCallback: ApplyCallback? = null
    /**
     * Receives the selected item paired with the success flag; only the current-template paths
     * reach it, through currentTemplateApplyCompleted.
     */
    private var applyMyTemplateCallback: Consumer<Pair<TemplateItemBean, Boolean>?>? = null


    fun setApplyCallback(applyCallback: ApplyCallback) {
        this.applyCallback = applyCallback
    }

    fun setApplyMyTemplateCallback(
        applyMyTemplateCallback: Consumer<Pair<TemplateItemBean, Boolean>?>
    ) {
        this.applyMyTemplateCallback = applyMyTemplateCallback
    }

    /**
     * Kept so onBackPressed and processScreenConfigurationChanged can dismiss whatever is still
     * open; each field is overwritten when its dialog is built again.
     */
    private var aodApplyDialog: AlertDialog? = null
    private var dualClockDialog: AlertDialog? = null
    private var galleryDialog: AlertDialog? = null
    private var downloadDialog: AlertDialog? = null
    /**
     * Lazily filled caches; resetDimensions nulls both on configuration change so the next read
     * uses the new resources and display size.
     */
    private var screenshotRadius: Float? = null
    private var displayRealSize: Point? = null

    /**
     * Unlike the four dialogs above, this one is not dismissed by onBackPressed or
     * processScreenConfigurationChanged.
     */
    private var historyDeleteDialog: AlertDialog? = null

    /**
     * Host for the preview views that are rendered only to be screenshotted; it stays null until
     * initScreenshotContainers runs, and while it is null both screenshot paths complete with no
     * screenshots and the apply goes on.
     */
    var screenshotContainer: FrameLayout? = null
    fun initScreenshotContainers(contentView: View) {
        // findViewById may return null here; initScreenshotContainer tolerates that by skipping
        // the outline setup.
        screenshotContainer = contentView.findViewById(R.id.kg_screenshot_container)
        initScreenshotContainer(screenshotContainer)
    }

    /**
     * Dismissing these dialogs reaches onDismiss for those registered with this listener, which
     * ends the apply unless the dialog's apply flag reads false; the history delete dialog is left
     * open.
     */
    fun onBackPressed() {
        dismissDialogIfShowing(dualClockDialog)
        dismissDialogIfShowing(aodApplyDialog)
        dismissDialogIfShowing(galleryDialog)
        dismissDialogIfShowing(downloadDialog)
    }

    private fun dismissDialogIfShowing(dialog: AlertDialog?) {
        val ref = dialog ?: return
        if (ref.isShowing) {
            ref.dismiss()
        }
    }

    /**
     * Callers mark the save of the current template's screenshots with this; applyTemplate reads
     * it to decide whether to defer.
     */
    fun setCurrentTemplateScreenshotsSaving(isSaving: Boolean) {
        this.isCurrentTemplateScreenshotsSaving = isSaving
        Log.i(
            TAG,
            "setCurrentTemplateScreenshotsSaving: " + isCurrentTemplateScreenshotsSaving
        )
    }

    fun setHasPendingApplyTemplateTask(has: Boolean) {
        this.hasPendingApplyTemplateTask = has
        Log.i(
            TAG,
            "setHasPendingApplyTemplateTask: hasPendingApplyTemplateTask = " + hasPendingApplyTemplateTask
        )
    }

    fun hasPendingApplyTemplateTask(): Boolean {
        return hasPendingApplyTemplateTask
    }


    /**
     * Replays a deferred apply with the given fromHistory. The pending flag is cleared only after
     * applyTemplate returns, so if that call defers again (code 4) the pending mark it sets is
     * overwritten with false.
     */
    fun onCurrentTemplateScreenshotsSaveComplete(fromHistory: Boolean = false) {
        if (!hasPendingApplyTemplateTask) {
            Log.i(TAG, "onSaveComplete: pending apply task not found.")
            return
        }
        Log.i(TAG, "onCurrentTemplateScreenshotsSaveComplete")
        applyTemplate(fromHistory)
        setHasPendingApplyTemplateTask(false)
    }

    private fun initScreenshotContainer(container: FrameLayout?) {
        container?.run {
            // Clipping to the outline rounds the container's corners with the cached
            // kg_main_item_preview_radius dimension, so screenshots taken from it carry the same
            // rounding.
            clipToOutline = true
            outlineProvider = RoundOutlineProvider(getScreenshotRadius())
        }
    }

    /**
     * Any clear without skipCancelCallback calls onApplyCanceled, whichever path ends the apply,
     * success included.
     */
    fun setApplying(isApplying: Boolean, skipCancelCallback: Boolean = false) {
        // Only flips the flag, logs and maybe notifies; lastApplyTime is stamped by applyTemplate,
        // not here.
        this.isApplying = isApplying
        if (isApplying) {
            Log.i(TAG, "start applyTemplate...")
        } else {
            Log.i(TAG, "complete applyTemplate...")
            if (!skipCancelCallback) {
                applyCallback?.onApplyCanceled()
            }
        }
    }

    /**
     * Returns 0 when an apply flow was started, otherwise a reason: 1 gallery content still being
     * requested, 2 repeat tap, 3 no selected item, 4 deferred until screenshots are saved, 5
     * unknown item type. Code 0 only means the asynchronous flow began; its outcome arrives
     * through the callbacks.
     */
    fun applyTemplate(fromHistory: Boolean = false): Int {
        if (CurrentTemplateApi.isGalleryContentRequesting) {
            Log.w(TAG, "applyTemplate failed: isGalleryContentRequesting = true.")
            return 1
        }
        // Repeat taps are dropped only while an apply is marked running and under 3000 ms have
        // passed since it started; passing fromHistory skips this check. For example, a start at
        // uptime 10000 blocks a call at 12500 but not one at 13100, even if isApplying is still true.
        // uptimeMillis stops during deep sleep, so sleep time does not count toward the window.
        if (!fromHistory && isApplying && SystemClock.uptimeMillis() - lastApplyTime < 3000) {
            Log.w(TAG, "applyTemplate ignored: isApplying = true and too little time since last apply.")
            return 2
        }
        // The selection is read once here and the whole flow works on this bean, though
        // setTemplateConfigForHistoryBean reads the selection again after a successful apply.
        val currentTemplateBean = mSelectItemProvider?.getSelectedItem()
        if (currentTemplateBean == null) {
            Log.w(TAG, "applyCurrentTemplate failed: currentTemplateBean = null")
            return 3
        } else {

            // Deferring does not set isApplying or lastApplyTime; the replay from
            // onCurrentTemplateScreenshotsSaveComplete starts the apply later with the same
            // checks.
            if (isCurrentTemplateScreenshotsSaving) {
                Log.w(TAG, "applyTemplate delayed: screenshots for current template is saving.")
                setHasPendingApplyTemplateTask(true)
                return 4
            } else {
                // isApplying and the timestamp are set before dispatch, so a repeat tap while the
                // dialogs below are open is caught by the guard above.
                setApplying(true)
                lastApplyTime = SystemClock.uptimeMillis()
                // Tells FashionGalleryHelper which entry started this apply: 2 when fromHistory
                // was passed, 1 otherwise.
                FashionGalleryHelper.CLOSE_SOURCE = if (fromHistory) 2 else 1
                // 1: 当前模板, 2: 历史模板, 3: 预设模板
                when (currentTemplateBean.itemType) {
                    1 -> {
                        // In the keyguard editor process the current template is checked and
                        // reapplied directly; in any other process the same work is done through
                        // the template file provider.
                        if (com.miui.keyguard.editor.utils.Process.isKeyguardeditorProcess) {
                            checkOrApplyCurrentTemplate(currentTemplateBean)
                        } else {
                            checkOrApplyCurrentTemplateByProvider(activity, currentTemplateBean)
                        }
                    }
                    3 -> {
                        checkGalleryOrApplyTemplate(true, currentTemplateBean)
                    }
                    2 -> {
                        // In-process history items take the full dialog and screenshot chain;
                        // elsewhere they are applied through the provider with no dialogs or
                        // screenshots.
                        if (com.miui.keyguard.editor.utils.Process.isKeyguardeditorProcess) {
                            checkGalleryOrApplyTemplate(false, currentTemplateBean)
                        } else {
                            applyHistoryTemplateByProvider(currentTemplateBean)
                        }
                    }
                    else -> {
                        // The applying mark was already set, so an unknown type clears it again,
                        // which also fires onApplyCanceled.
                        setApplying(false)
                        Log.d(
                            TAG,
                            "applyTemplate: type error:" + currentTemplateBean.itemType
                        )
                        return 5
                    }
                }
            }
        }
        return 0
    }

    /**
     * This is the history apply through the provider. A missing history sends an empty configUri,
     * entityId 0 and hideFlag 0.
     */
    private fun applyHistoryTemplateByProvider(currentTemplateBean: TemplateItemBean) {
        // The provider call runs on Dispatchers.IO and the result is handled back in the default
        // scope's coroutine. Nothing is screenshotted on this path, so the callback always
        // receives a null wallpaper screenshot.
        getDefaultCoroutineScope().launch {
            val result = withContext(Dispatchers.IO) {
                val history = currentTemplateBean.history
                return@withContext finalApplyTemplateByProvider(
                    applicationContext,
                    history?.configUri ?: "",
                    history?.id ?: 0L,
                    shouldApplyToAll = false,
                    hideFlag = history?.hideFlag ?: 0
                )
            }
            Log.i(TAG, "completeApplyTemplate -> apply completed, result: $result, applyCallback=$applyCallback")
            // Without a callback the apply state is cleared here; with one, this method leaves
            // isApplying as it is.
            if (null == applyCallback) {
                setApplying(false)
            }
            applyCallback?.onApplyComplete(result, null)
        }.invokeOnCompletion { e ->
            Log.d(
                TAG,
                "finish main apply:" + e + " " + e?.cause + " " + e?.message
            )

        }

    }

    /**
     * Only reads, despite its name: type 1 returns the item's current config, type 3 loads the
     * preset config, type 2 the history config, and any other type or a missing selection returns
     * null.
     */
    fun setSelectedItemConfig(): CommonConfig? {
        var config: CommonConfig? = null
        mSelectItemProvider?.getSelectedItem()?.run {
            when (itemType) {
                1 -> {
                    config = current
                }
                3 -> {
                    config = getSelectedItemConfig(true, this)
                }
                2 -> {
                    config = getSelectedItemConfig(false, this)
                }
                else -> {
                }
            }
        }
        return config
    }

    fun getSelectedItemConfig(
        isFromPreset: Boolean,
        currentTemplateBean: TemplateItemBean?
    ): CommonConfig? {
        // A preset load requires currentTemplateBean.preset and a history load requires history,
        // both asserted with !!; a null result from TemplateDataUtil returns null before any
        // adjustment.
        val presetTemplateConfig = currentTemplateBean?.preset
        val historyTemplateConfig = currentTemplateBean?.history
        return if (isFromPreset) {
            val templateConfig =
                TemplateDataUtil.getTemplateConfig(
                    activity,
                    presetTemplateConfig!!.configUri, true, presetTemplateConfig.hideFlag
                )
            if (null == templateConfig) {
                return null
            }
            // A preset whose wallpaper is a depth video is marked with resource type video so the
            // later steps treat it as a video wallpaper.
            if (DepthPresetDownloadManager.isPresetDepthVideo(
                    templateConfig.lockscreenInfo.wallpaperInfo,
                    true
                )
            ) {
                templateConfig.lockscreenInfo.wallpaperInfo?.resourceType = "video"
            }
            // Video is also forced when the preset's bound item wants a depth video and both the
            // device supports video depth and the theme allows the download; either this test or
            // the one above is enough.
            if (currentTemplateBean?.preset?.bindItemConfig?.depthVideo
                    ?: false && FileUtil.isSupportVideoDepth() && CommonUtils.checkThemeSupportDownload(
                    activity.getApplicationContext()
                )
            ) {
                templateConfig.lockscreenInfo.wallpaperInfo?.resourceType = "video"
            }
            templateConfig
        } else {
            val templateConfig =
                TemplateDataUtil.getTemplateConfig(
                    activity,
                    historyTemplateConfig!!.configUri, false, historyTemplateConfig.hideFlag
                )
            if (null == templateConfig) {
                return null
            }
            // History configs get a composedWallpaper built from the wallpaper's subject crop over
            // a background color before being returned.
            templateConfig.lockscreenInfo.composedWallpaper = TemplateApi.getInstance(
                activity
            ).tryComposeSubjectWithBackgroundColor(
                templateConfig,
                templateConfig.lockscreenInfo.wallpaperInfo?.cropSubject
            )
            templateConfig
        }
    }

    /**
     * In-process path for type 1. isThirdPartyTheme decides whether anything is reapplied: when
     * false, the consumer receives false as applySuccess; when true, the loading UI is shown, lock
     * and home wallpapers are reapplied with pick-color info from the clock template, style and
     * signature alignment, and the consumer receives true whatever reapplyCurrentWallpaper
     * returned.
     */
    fun checkOrApplyCurrentTemplate(currentTemplateBean: TemplateItemBean) {
        Task.create {
            return@create TemplateApi.getInstance(applicationContext).isThirdPartyTheme()
        }.post { needReApply: Boolean ->
            if (!needReApply) {
                currentTemplateApplyCompleted(currentTemplateBean, false)
            } else {
                actionBeforeScheduleApply()
                Task.create {
                    TemplateApi.getInstance(applicationContext).reapplyCurrentWallpaper(
                        currentTemplateBean.current?.lockscreenInfo?.wallpaperInfo,
                        currentTemplateBean.current?.homeInfo?.wallpaperInfo,
                        WallpaperController.getPickWallpaperColorInfo(
                            currentTemplateBean.current?.lockscreenInfo?.clockInfo?.templateId,
                            currentTemplateBean.current?.lockscreenInfo?.clockInfo?.style,
                            currentTemplateBean.current?.lockscreenInfo?.signatureInfo?.alignment
                        )
                    )
                }.post { _ ->
                    currentTemplateApplyCompleted(currentTemplateBean, true)
                }
            }
        }
    }

    /**
     * Out-of-process counterpart: when the theme check is false the consumer receives true at
     * once; otherwise it receives the provider's boolean. No loading UI is shown here.
     */
    private fun checkOrApplyCurrentTemplateByProvider(
        context: Context,
        currentTemplateBean: TemplateItemBean
    ) {
        getDefaultCoroutineScope().launch {
            val isThirdPartyTheme = withContext(Dispatchers.IO) {
                return@withContext TemplateApi.getInstance(applicationContext).isThirdPartyTheme()
            }
            if (!isThirdPartyTheme) {
                currentTemplateApplyCompleted(currentTemplateBean, true)
                return@launch
            }
            val result = withContext(Dispatchers.IO) {
                return@withContext finalReApplyCurrentWallpaper(context)
            }
            Log.i(TAG, "checkOrApplyCurrentTemplateByProvider -> apply completed, result: $result")
            currentTemplateApplyCompleted(currentTemplateBean, result)
        }.invokeOnCompletion { e ->
            Log.d(
                TAG,
                "finish main apply current template :" + e + " " + e?.cause + " " + e?.message
            )
        }
    }

    /**
     * Blocking content provider call, which is why its caller runs it on Dispatchers.IO. It tries
     * up to four times (0..3) and returns the boolean from the first non-null bundle; a null
     * bundle retries at once with no delay, while an exception leaves the loop and yields false.
     * Example: null, null, then a bundle with true returns true on the third try.
     */
    fun finalReApplyCurrentWallpaper(context: Context): Boolean {
        try {
            val extras = Bundle().apply {
                putString("configUri", "@MINE")
            }
            for (i in 0..3) {
                val result = context.contentResolver.call(
                    Uri.parse("content://miui.keyguard.editor.templatefileprovider"),
                    "callApplyCurrentTemplate",
                    null,
                    extras
                )
                Log.i(TAG, "finalApplyCurrentTemplateByProvider result:$result")
                result?.let {
                    return it.getBoolean("resultApplyCurrentTemplate")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "finalApplyCurrentTemplateByProvider error: $e")
        }
        return false

    }

    private fun currentTemplateApplyCompleted(
        currentTemplateBean: TemplateItemBean,
        applySuccess: Boolean
    ) {
        // The consumer is notified before isApplying is cleared, and the clear also fires
        // onApplyCanceled on applyCallback.
        applyMyTemplateCallback?.accept(Pair(currentTemplateBean, applySuccess))
        setApplying(false)
    }


    fun checkGalleryOrApplyTemplate(
        isPreset: Boolean,
        currentTemplateBean: TemplateItemBean?
    ) {
        // Screen status is read once before launching and shared by the loader and the history
        // screenshot setup, so both work against the same screen.
        val screenStatus = DeviceUtil.getScreenStatus(activity)

        EditorActivityViewModel.getCoroutineScope(activity).launch(Dispatchers.Main) {
            // GalleryTaskResultLoader gathers the current wallpaper type, the video flag, the
            // gallery status and the screenshots off the main thread; the rest, including any
            // dialog, runs on Dispatchers.Main.
            val defaultResult = withContext(Dispatchers.IO) {
                GalleryTaskResultLoader(this@TemplateApplyController, isPreset, currentTemplateBean, screenStatus).load()
            }
            val currentWallpaperType = defaultResult.currentWallpaperType
            val isVideoWallpaper = defaultResult.isVideoWallpaper
            val galleryStatus = defaultResult.galleryStatus
            Log.i(
                TAG,
                "checkGalleryOrApplyTemplate -> currentWallpaperType = " + currentWallpaperType
                        + ", isVideoWallpaper = " + isVideoWallpaper + ", galleryStatus = " + galleryStatus
            )
            val screenshotSource = ScreenshotSource()
            // Presets seed the source with their preview image and the preset wallpaper from the
            // loader; history items get their stored screenshots matching this screen status.
            if (isPreset) {
                val preset = currentTemplateBean?.preset
                screenshotSource.setCurrentScreenshot(activity,
                    preset?.previewImage
                )
                screenshotSource.setCurrentWallpaperScreenshot(activity,
                    defaultResult.presetWallpaper
                )
            } else {
                screenshotSource.setHistoryScreenshot(screenStatus,
                    defaultResult.historyScreenshot,
                    defaultResult.historyWallpaperScreenshot,
                    defaultResult.historyWallpaper
                )
            }
            // A null wallpaper type becomes an empty string, so the later comparisons with
            // super_wallpaper and linkage_video fail for it.
            startApplyTemplate(
                isPreset,
                currentTemplateBean,
                currentWallpaperType.orEmpty(),
                isVideoWallpaper,
                galleryStatus,
                screenshotSource
            )

        }

    }


    private fun startApplyTemplate(
        isFromPreset: Boolean,
        currentTemplateBean: TemplateItemBean?,
        currentWallpaperType: String,
        isVideoWallpaper: Boolean,
        galleryStatus: Int,
        screenshotSource: ScreenshotSource
    ) {
        // Presets always count as image items; history items use their stored resource type.
        // Example: a history item of type sensor with galleryStatus 1 shows the gallery dialog
        // even over a non-video wallpaper, while galleryStatus 0 skips it.
        val itemType = if (isFromPreset) "image" else currentTemplateBean?.history?.resourceType
        if ((isVideoWallpaper || itemType == "sensor")
            && (galleryStatus == 2 || galleryStatus == 3 || galleryStatus == 1)
        ) {
            createAndShowGalleryDialog(
                isFromPreset,
                currentTemplateBean,
                currentWallpaperType,
                itemType,
                screenshotSource
            )

        } else {
            // Otherwise a preset bound to a depth video offers the download dialog when the device
            // supports video depth, the current wallpaper is not video and the theme allows
            // downloads; the bean is asserted non-null for that dialog.
            if (FileUtil.isSupportVideoDepth() && currentTemplateBean?.preset?.bindItemConfig?.depthVideo
                    ?: false && !isVideoWallpaper && CommonUtils.checkThemeSupportDownload(
                    activity
                )
            ) {
                createAndShowDownloadDialog(
                    isFromPreset,
                    currentTemplateBean!!,
                    currentWallpaperType,
                    galleryStatus,
                    screenshotSource
                )
            } else {
                // All other cases go straight to the special-wallpaper or apply-all decision.
                checkOrApplyTemplate(
                    isFromPreset, currentTemplateBean, currentWallpaperType,
                    galleryStatus, screenshotSource
                )
            }
        }
    }

    private fun createAndShowGalleryDialog(
        isFromPreset: Boolean,
        currentTemplateBean: TemplateItemBean?,
        currentWallpaperType: String,
        itemType: String?,
        screenshotSource: ScreenshotSource
    ) {
        // Confirming re-enters checkOrApplyTemplate with galleryStatus 0, so from then on the
        // gallery counts as closed: isGalleryOpened is false and the galleryStatus 1 route is not
        // taken.
        galleryDialog = createFashionGalleryDialog(
            activity
        ) { _, _ ->
            Log.i(TAG, "createAndShowGalleryDialog -> closeLockscreenMagazine")
            checkOrApplyTemplate(
                isFromPreset,
                currentTemplateBean,
                currentWallpaperType,
                0,
                screenshotSource
            )
        }
        galleryDialog?.setOnDismissListener(this)
        galleryDialog?.show()
        TrackHelper.trackVideoDialogExpose(applicationContext, "锁屏编辑首页")
    }

    private fun createAndShowDownloadDialog(
        isFromPreset: Boolean, currentTemplateBean: TemplateItemBean,
        currentWallpaperType: String, galleryStatus: Int,
        screenshotSource: ScreenshotSource
    ) {
        downloadDialog = createDepthVideoDownloadDialog(activity,
            { _: DialogInterface?, _: Int ->
                mSelectItemProvider?.getSelectedViewHolder()?.let { viewHolder ->
                    if (viewHolder is TemplatePreviewViewHolder) {
                        // The holder's callback is cast to CrossViewPagerCallback, and its
                        // position is passed so the customization starts from this card.
                        val callback = viewHolder.callback as CrossViewPagerCallback?
                        val x = viewHolder.x
                        val y = viewHolder.y
                        Log.i(
                            TAG,
                            "createAndShowDownloadDialog -> callback: $callback, x: $x, y: $y"
                        )
                        // isAutoDownload is true only while onTemplateCustomized runs and is reset
                        // right after, so the flag does not stay set on the shared bean.
                        currentTemplateBean.isAutoDownload = true
                        callback?.onTemplateCustomized(
                            x, y, currentTemplateBean
                        )
                        currentTemplateBean.isAutoDownload = false
                    }
                }
            },
            { _: DialogInterface?, _: Int ->
                checkOrApplyTemplate(
                    isFromPreset, currentTemplateBean, currentWallpaperType,
                    galleryStatus, screenshotSource
                )
            })
        // Registering this object routes every close of the dialog through onDismiss. The
        // customize listener does not continue the apply itself; the other listener continues it
        // with the galleryStatus it came in with.
        downloadDialog?.setOnDismissListener(this)
        downloadDialog?.show()
    }


    /**
     * 特殊壁纸或galleryStatus为1时走特殊壁纸流程，否则询问是否应用全部
     *
     * @param isPreset
     * @param currentTemplateBean
     * @param currentWallpaperType
     * @param galleryStatus
     */
    private fun checkOrApplyTemplate(
        isPreset: Boolean, currentTemplateBean: TemplateItemBean?,
        currentWallpaperType: String, galleryStatus: Int, screenshotSource: ScreenshotSource
    ) {
        // isGalleryOpened is true for galleryStatus 2 or 3, while status 1 alone forces the
        // special-wallpaper route. Example: galleryStatus 0 with no special type goes to
        // showApplyAllAskDialog; galleryStatus 1 with no special type goes to
        // checkOrApplyOnSpecialWallpaper with isSpecialWallpaperType false. needShowDialog, which
        // later gates the AOD question, is true only for a special type on a non-sensor item.
        Log.i(TAG, "checkOrApplyTemplate -> currentWallpaperType: $currentWallpaperType")
        val itemType =
            if (isPreset) "image" else currentTemplateBean?.history?.resourceType
        val isSpecialWallpaperType = Wallpaper.isSpecialWallpaperType(itemType) || Wallpaper.isSpecialWallpaperType(
            currentWallpaperType
        )
        val isGalleryOpened = galleryStatus == 2 || galleryStatus == 3
        val isShowSpecialWallpaperDialog = isSpecialWallpaperType && itemType != "sensor"
        Log.i(
            TAG,
            "checkOrApplyTemplate: isSpecialWallpaperType =$isSpecialWallpaperType,isGalleryOpened = $isGalleryOpened"
        )
        if (isSpecialWallpaperType || galleryStatus == 1) {
            checkOrApplyOnSpecialWallpaper(
                isFromPreset = isPreset,
                itemBean = currentTemplateBean,
                currentWallpaperType = currentWallpaperType,
                isSpecialWallpaperType = isSpecialWallpaperType,
                isGalleryOpened = isGalleryOpened,
                needShowDialog = isShowSpecialWallpaperDialog,
                screenshotSource = screenshotSource
            )
        } else {
            showApplyAllAskDialog(
                isPreset,
                currentTemplateBean,
                isGalleryOpened,
                screenshotSource
            )
        }
    }

    /**
     * 当前壁纸为超级壁纸或联动视频壁纸时需弹框二次确认后再应用
     *
     * @param itemBean
     * @param needShowDialog
     */
    private fun checkOrApplyOnSpecialWallpaper(
        isFromPreset: Boolean,
        itemBean: TemplateItemBean?,
        currentWallpaperType: String,
        isSpecialWallpaperType: Boolean, isGalleryOpened: Boolean,
        needShowDialog: Boolean, screenshotSource: ScreenshotSource
    ) {
        // A current super wallpaper or linkage video needs confirmation first, and confirming
        // applies with shouldApplyToAll true. Any other wallpaper applies at once with
        // shouldApplyToAll equal to isSpecialWallpaperType, so the galleryStatus 1 route over a
        // non-special wallpaper applies without apply-to-all.
        if (currentWallpaperType == "super_wallpaper") {
            val historyTemplateConfig = itemBean?.history
            // Only history items carry a templateId here; for a preset the value is null and that
            // null is what isUnSupportSuperWallpaper receives.
            val templateType = historyTemplateConfig?.templateId
            Log.i(TAG, "checkOrApplyOnSuperWallpaper -> templateType: $templateType")
            val dialog =
                if (SpecialWallpaperHelper.isUnSupportSuperWallpaper(templateType)) SpecialWallpaperHelper.createConfirmDialogWithUnSupportTemplate(
                    activity,
                    DialogInterface.OnClickListener { _, _ ->
                        applyPresetOrHistoryTemplate(
                            isFromPreset,
                            itemBean,
                            true,
                            isGalleryOpened,
                            needShowDialog,
                            screenshotSource
                        )
                    }
                ) else SpecialWallpaperHelper.createConfirmDialogReplaceSuperWallpaper(
                    activity,
                    DialogInterface.OnClickListener { _, _ ->
                        applyPresetOrHistoryTemplate(
                            isFromPreset,
                            itemBean,
                            true,
                            isGalleryOpened,
                            needShowDialog,
                            screenshotSource
                        )
                    }
                )
            // Whichever confirm dialog was built, closing it runs onDismiss.
            dialog.setOnDismissListener(this)
            dialog.show()
        } else if (currentWallpaperType == "linkage_video") {
            val dialog =
                SpecialWallpaperHelper.createConfirmDialogReplaceLinkageVideoWallpaper(
                    activity,
                    DialogInterface.OnClickListener { _, _ ->
                        applyPresetOrHistoryTemplate(
                            isFromPreset,
                            itemBean,
                            true,
                            isGalleryOpened,
                            needShowDialog,
                            screenshotSource
                        )
                    }
                )
            dialog.setOnDismissListener(this)
            dialog.show()
        } else applyPresetOrHistoryTemplate(
            isFromPreset,
            itemBean,
            isSpecialWallpaperType,
            isGalleryOpened,
            needShowDialog,
            screenshotSource
        )
    }

    /**
     * Entry that skips the gallery, download and special-wallpaper steps and picks the preset or
     * history path; both then go through the dual clock and AOD checks before screenshotting.
     */
    fun applyPresetOrHistoryTemplate(
        isFromPreset: Boolean,
        itemBean: TemplateItemBean?,
        shouldApplyToAll: Boolean, isGalleryOpened: Boolean,
        needShowDialog: Boolean, screenshotSource: ScreenshotSource
    ) {
        if (isFromPreset) {
            applyPresetTemplate(
                itemBean,
                shouldApplyToAll,
                isGalleryOpened,
                needShowDialog,
                screenshotSource
            )
        } else {
            applyHistoryTemplate(
                itemBean,
                shouldApplyToAll,
                isGalleryOpened,
                needShowDialog,
                screenshotSource
            )
        }
    }

    /**
     * 通过EditorActivityViewModel获取templateConfig，没有缓存时加载后再询问
     *
     * @param isFromPreset
     * @param itemBean
     * @param isGalleryOpened
     */
    private fun showApplyAllAskDialog(
        isFromPreset: Boolean,
        itemBean: TemplateItemBean?,
        isGalleryOpened: Boolean, screenshotSource: ScreenshotSource
    ) {
        // Resolves the config in order: the view-model cache; for a history item outside
        // EditorActivity, a direct getSelectedItemConfig load that is not cached; otherwise an
        // asynchronous load that is cached before the dialog. Missing preset or history fields
        // fall back to an empty configUri and hideFlag 0.
        val hideFlag = if (isFromPreset) itemBean?.preset?.hideFlag ?: 0 else
            itemBean?.history?.hideFlag ?: 0
        val configUri = if (isFromPreset) itemBean?.preset?.configUri ?: "" else
            itemBean?.history?.configUri ?: ""
        val editorActivityViewModel = EditorActivityViewModel.getViewModel(activity)
        var templateConfig = editorActivityViewModel?.applyTemplateConfig
        if (templateConfig == null) {
            if (activity !is EditorActivity && !isFromPreset) {
                templateConfig = this@TemplateApplyController.getSelectedItemConfig(false, itemBean)
            }
        }
        if (templateConfig == null) {
            Task.create {
                Log.d(TAG, "showApplyAllAskDialog: load template config for apply preset")
                val loadConfig = TemplateDataUtil.getTemplateConfig(
                    activity, configUri, isFromPreset, hideFlag
                )
                val wallpaperInfo = loadConfig?.lockscreenInfo?.wallpaperInfo
                // Same depth-video marking as getSelectedItemConfig applies to presets, so a
                // cached config and a direct load agree on the resource type.
                if (DepthPresetDownloadManager.isPresetDepthVideo(wallpaperInfo, isFromPreset)) {
                    loadConfig?.lockscreenInfo?.wallpaperInfo?.resourceType = "video"
                }
                return@create loadConfig
            }.post { loadedTemplateConfig: CommonConfig? ->
                val editorActivityViewModel = EditorActivityViewModel.getViewModel(activity)
                // Caching lets checkOrAskAodApply and finalApplyTemplate reuse this config instead
                // of loading again; onDismiss drops it when the apply is canceled. A null load is
                // stored as null and still passed on.
                editorActivityViewModel?.applyTemplateConfig = loadedTemplateConfig
                showAllAskDialog(
                    isFromPreset,
                    itemBean,
                    isGalleryOpened,
                    loadedTemplateConfig,
                    screenshotSource
                )
            }
        } else {
            Log.d(TAG, "showApplyAllAskDialog: use cache config for apply")
            showAllAskDialog(
                isFromPreset,
                itemBean,
                isGalleryOpened,
                templateConfig,
                screenshotSource
            )
        }
    }

    private fun showAllAskDialog(
        isFromPreset: Boolean, itemBean: TemplateItemBean?,
        isGalleryOpened: Boolean, templateConfig: CommonConfig?, screenshotSource: ScreenshotSource
    ) {
        // Runs the showAllAskDialog overload that takes the config first inside the coroutine
        // scope EditorActivityViewModel gives for this activity.
        EditorActivityViewModel.getCoroutineScope(activity).launch {
            showAllAskDialog(
                templateConfig,
                isFromPreset,
                itemBean,
                isGalleryOpened,
                screenshotSource
            )
        }
    }


    /**
     * 询问是否关闭联体时钟
     */
    fun showDualClockCloseDialog(
        negativeOnClickListener: DialogInterface.OnClickListener,
        positiveOnClickListener: DialogInterface.OnClickListener,
        addDismissListener: Boolean
    ) {
        // Both buttons share this listener: it marks the dialog as not canceled when dismissals
        // are tracked, dismisses it, then forwards to the caller's listener unless ClickUtil
        // reports a fast double click. The flag is written before dismiss so onDismiss sees false
        // and keeps the apply running.
        val onClickListener = DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
            if (addDismissListener && dialog != null) {
                ViewUtil.writeApplyFlag(dialog, false)
            }
            if (dualClockDialog != null && dualClockDialog!!.isShowing) {
                dualClockDialog!!.dismiss()
            }
            when (which) {
                // A tap rejected by isFastDoubleClick has already dismissed the dialog but
                // forwards nothing.
                DialogInterface.BUTTON_NEGATIVE -> if (!ClickUtil.isFastDoubleClick()) {
                    negativeOnClickListener.onClick(dialog, which)
                }

                DialogInterface.BUTTON_POSITIVE -> if (!ClickUtil.isFastDoubleClick()) {
                    positiveOnClickListener.onClick(dialog, which)
                }
            }
        }
        val builder = AlertDialogBuilder(activity)
        builder.setTitle(R.string.kg_main_dual_clock_close_ask_dialog_title)
        builder.setMessage(R.string.kg_main_dual_clock_close_ask_dialog_desc)
        builder.setNegativeButton(R.string.kg_main_dual_clock_close_ask_dialog_negative_button, onClickListener)
        builder.setPositiveButton(R.string.kg_main_dual_clock_close_ask_dialog_positive_button, onClickListener)
        // Dismissal is tracked only when addDismissListener is true; otherwise closing this dialog
        // leaves the apply state alone.
        dualClockDialog = builder.create()
        if (dualClockDialog != null) {
            if (addDismissListener) {
                dualClockDialog?.setOnDismissListener(this)
            }
            dualClockDialog?.show()
        } else {
            // With no dialog to continue the flow, the apply is ended here.
            setApplying(false)
        }
    }

    /**
     * 历史模板的应用方法
     * 联体时钟已开启而历史模板未使用联体时钟时，需询问是否关闭联体时钟
     *
     * @param shouldApplyToAll
     * @param isGalleryOpened
     * @param needShowDialog
     * @param itemBean
     */
    private fun applyHistoryTemplate(
        itemBean: TemplateItemBean?,
        shouldApplyToAll: Boolean, isGalleryOpened: Boolean,
        needShowDialog: Boolean, screenshotSource: ScreenshotSource
    ) {
        // When the history used a dual clock that is no longer available a toast is shown, and the
        // apply still continues.
        val historyTemplateConfig = itemBean?.history
        val configUri: String = historyTemplateConfig?.configUri ?: ""
        val entityId: Long = historyTemplateConfig?.id ?: 0
        val hideFlag = historyTemplateConfig?.hideFlag ?: 0
        val useDualClock: Boolean = historyTemplateConfig?.isDualClock ?: false
        val dualClockOpened: Boolean = DualClockManager.isDualClockAvailable(applicationContext)
        Log.d(
            TAG,
            "applyHistoryTemplate -> dualClockOpened: $dualClockOpened, useDualClockInHistory: $useDualClock"
        )
        if (useDualClock && !dualClockOpened) {
            ToastUtil.showText(applicationContext, R.string.kg_main_toast_recover_default_style)
        }

        // The stored history screenshot URIs are copied onto the source before any branch, so
        // every path below carries them into the apply.
        screenshotSource.apply {
            historySmallScreenshotUri = historyTemplateConfig?.smallScreenshotUri
            historyLargePortraitScreenshotUri = historyTemplateConfig?.largePortraitScreenshotUri
            historyLargeLandscapeScreenshotUri = historyTemplateConfig?.largeLandscapeScreenshotUri
            historyLargePortWallpaperScreenshotUri =
                historyTemplateConfig?.largePortWallpaperScreenshotUri
            historyLargeLandWallpaperScreenshotUri =
                historyTemplateConfig?.largeLandWallpaperScreenshotUri
        }
        // Dual clock on but unused by the history: the dialog decides, where negative keeps the
        // dual clock and requests screenshots from the template, and positive closes the dual
        // clock first. Otherwise shouldScreenshotUseTemplate is useDualClock != dualClockOpened,
        // true only when the history used a now-missing dual clock: true/false gives true,
        // true/true and false/false give false.
        if (dualClockOpened && !useDualClock) {
            val onClickListener = DialogInterface.OnClickListener { _, which ->
                checkOrAskAodApply(
                    configUri, false, screenshotSource, entityId,
                    which == DialogInterface.BUTTON_NEGATIVE,
                    which == DialogInterface.BUTTON_POSITIVE,
                    shouldApplyToAll, isGalleryOpened, needShowDialog,
                    hideFlag
                )
            }
            showDualClockCloseDialog(onClickListener, onClickListener, true)
        } else {
            checkOrAskAodApply(
                configUri, false, screenshotSource, entityId,
                useDualClock != dualClockOpened, false, shouldApplyToAll, isGalleryOpened,
                needShowDialog, hideFlag
            )
        }
    }

    /**
     * 预设主题的应用方法
     *
     * @param shouldApplyToAll 是否应用到所有
     * @param isGalleryOpened  锁屏杂志是否打开
     * @param needShowDialog   是否需要进行二次弹窗提示
     * @param itemBean         设置应用item的数据
     */
    private fun applyPresetTemplate(
        itemBean: TemplateItemBean?,
        shouldApplyToAll: Boolean, isGalleryOpened: Boolean,
        needShowDialog: Boolean, screenshotSource: ScreenshotSource
    ) {
        // Any open dual clock raises the question whatever the preset's clock, and entity id is
        // always 0 for presets. Negative re-renders the template for screenshots; positive closes
        // the dual clock and then takes the live preview screenshot in applyAfterScreenshot.
        val presetTemplateConfig = itemBean?.preset
        val configUri: String = presetTemplateConfig?.configUri ?: ""
        val hideFlag = presetTemplateConfig?.hideFlag ?: 0
        val dualClockOpened = DualClockManager.isDualClockAvailable(applicationContext)
        Log.d(TAG, "applyPresetTemplate -> dualClockOpened: $dualClockOpened")
        if (dualClockOpened) {
            val onClickListener = DialogInterface.OnClickListener { _, which ->
                checkOrAskAodApply(
                    configUri, true, screenshotSource, 0L,
                    which == DialogInterface.BUTTON_NEGATIVE,
                    which == DialogInterface.BUTTON_POSITIVE,
                    shouldApplyToAll, isGalleryOpened, needShowDialog,
                    hideFlag
                )
            }
            showDualClockCloseDialog(onClickListener, onClickListener, true)
        } else {
            checkOrAskAodApply(
                configUri, true, screenshotSource, 0L,
                false, false, shouldApplyToAll, isGalleryOpened, needShowDialog,
                hideFlag
            )
        }
    }

    /**
     * aod未开启、设备支持aod且needShowDialog为true时弹出aod询问dialog，否则直接应用
     * needCloseDualClock为true时先关闭联体时钟
     */
    private fun checkOrAskAodApply(
        configUri: String, isFromPreset: Boolean,
        screenshotSource: ScreenshotSource,
        entityId: Long, shouldScreenshotUseTemplate: Boolean,
        needCloseDualClock: Boolean, shouldApplyToAll: Boolean,
        isGalleryOpened: Boolean, needShowDialog: Boolean, hideFlag: Int
    ) {
         // The create block closes the dual clock first when asked, reads AOD support and state,
         // and resolves the config from the cache or a fresh load, where a load exception becomes
         // null; post receives (askAod, config). Example: supportAod true, isAodEnabled false and
         // needShowDialog true give askAod true; any other mix applies directly.
         Task.create {
            if (needCloseDualClock) {
                val result = DualClockManager.closeDualClock(applicationContext)
                Log.i(
                    TAG, "checkOrAskAodApply closeDualClock:  $result"
                )
            }
            val supportAod = DeviceUtil.supportAod(applicationContext)
            val isAodEnabled = DeviceUtil.isAodEnabled(applicationContext)
            val editorActivityViewModel: EditorActivityViewModel? =
                EditorActivityViewModel.getViewModel(activity)
            Log.i(
                TAG,
                "checkOrAskAodApply isAodEnabled = $isAodEnabled"
            )
            val templateConfig = if (editorActivityViewModel?.applyTemplateConfig == null) {
                Log.d(TAG, "load config for aod dialog")
                try {
                    TemplateDataUtil.getTemplateConfig(
                        activity, configUri, isFromPreset, hideFlag
                    )
                } catch (e: Exception) {
                    Log.e(TAG, "checkOrAskAodApply@getTemplate failed: $e")
                    null
                }
            } else {
                Log.d(TAG, "use cache config for aod dialog")
                editorActivityViewModel.applyTemplateConfig
            }
            return@create (!isAodEnabled && supportAod && needShowDialog) to templateConfig
        }.post { pair: Pair<Boolean, CommonConfig?> ->
            if (!pair.first) {
                applyAfterScreenshot(
                    pair.second, configUri, isFromPreset, screenshotSource, entityId,
                    shouldScreenshotUseTemplate, shouldApplyToAll, hideFlag
                )
            } else {
                // The AOD dialog needs a config to render, so a null one ends the apply, while the
                // direct path above accepts a null config.
                if (pair.second == null) {
                    Log.w(TAG, "checkOrAskAodApply(isAodEnabled: false) failed: templateConfig = null")
                    setApplying(false)
                    return@post
                }
                showAodApplyAskDialog(
                    pair.second!!,
                    configUri,
                    isFromPreset,
                    screenshotSource,
                    entityId,
                    shouldScreenshotUseTemplate,
                    shouldApplyToAll,
                    isGalleryOpened,
                    hideFlag
                )
            }
        }
    }


    /**
     * 展示aod询问dialog
     *
     * @param templateConfig
     * @param configUri
     * @param isFromPreset
     * @param entityId
     * @param shouldScreenshotUseTemplate
     * @param shouldApplyToAll
     * @param isGalleryOpened
     */
    private fun showAodApplyAskDialog(
        templateConfig: CommonConfig,
        configUri: String,
        isFromPreset: Boolean,
        screenshotSource: ScreenshotSource,
        entityId: Long,
        shouldScreenshotUseTemplate: Boolean,
        shouldApplyToAll: Boolean, isGalleryOpened: Boolean, hideFlag: Int
    ) {
        // Both buttons continue the apply the same way, and the button index is ignored here. The
        // flag is written before dismiss so onDismiss keeps the apply running instead of treating
        // the close as a cancel.
        val onClickListener = DialogInterface.OnClickListener { dialog: DialogInterface?, _: Int ->
            if (dialog != null) {
                ViewUtil.writeApplyFlag(dialog, false)
            }
            if (aodApplyDialog != null && aodApplyDialog!!.isShowing) {
                aodApplyDialog!!.dismiss()
            }
            applyAfterScreenshot(
                templateConfig,
                configUri,
                isFromPreset,
                screenshotSource,
                entityId,
                shouldScreenshotUseTemplate,
                shouldApplyToAll,
                hideFlag
            )
        }
        aodApplyDialog = applyToAodAlertDialog(
            activity, templateConfig, screenshotSource, isGalleryOpened, onClickListener,
            onClickListener
        )
        if (aodApplyDialog != null) {
            aodApplyDialog?.setOnDismissListener(this)
            aodApplyDialog?.show()
            adaptN8AlertDialog(aodApplyDialog)
        } else {
            // Without a dialog the flow cannot continue, so the apply is ended.
            setApplying(false)
        }
    }

    /**
     * 截图后应用模板
     */
    private fun applyAfterScreenshot(
        templateConfig: CommonConfig?, configUri: String, isFromPreset: Boolean,
        screenshotSource: ScreenshotSource, entityId: Long,
        shouldScreenshotUseTemplate: Boolean, shouldApplyToAll: Boolean, hideFlag: Int
    ) {
        // Shows the loading UI, then picks the screenshot source: a template render when
        // shouldScreenshotUseTemplate, the live preset preview for other presets, and none for
        // history, whose stored URIs are already on the source. Every path ends in
        // onScreenshotComplete, which fills the source and calls completeApplyTemplate.
        Log.i(
            TAG,
            "applyAfterScreenshot: isPreset = $isFromPreset, shouldScreenshotUseTemplate = $shouldScreenshotUseTemplate"
        )
        actionBeforeScheduleApply()
        val screenshotCallback: ScreenshotCallback = object : ScreenshotCallback {
            override fun onScreenshotComplete(screenshots: Screenshots?) {
                Log.i(
                    TAG,
                    "applyAfterScreenshot@onScreenshotComplete: $screenshots, isPreset: $isFromPreset，" +
                            "source = ${templateConfig?.homeInfo?.wallpaperInfo?.source}"
                )
                // For presets the home wallpaper source maps to the preset wallpaper file; that
                // path is stored only next to template screenshots that were actually taken, so a
                // missing small screenshot also leaves presetSmallWallpaperScreenshot unset.
                val presetWallpaperPath =
                    if (isFromPreset) templateConfig?.homeInfo?.wallpaperInfo?.source?.let {
                        TemplateFilePathGenerator.getPresetWallpaperAbsolutePath(it)
                    }
                    else null

                screenshots?.small?.let {
                    screenshotSource.smallScreenshot = it
                    screenshotSource.presetSmallWallpaperScreenshot = presetWallpaperPath
                }
                screenshots?.largePortrait?.let {
                    screenshotSource.largePortraitScreenshot = it
                    screenshotSource.presetLargePortWallpaperScreenshot = presetWallpaperPath
                }
                screenshots?.largeLandscape?.let {
                    screenshotSource.largeLandscapeScreenshot = it
                    screenshotSource.presetLargeLandWallpaperScreenshot = presetWallpaperPath
                }

                // Wallpaper-only screenshots are copied whenever present, whether or not the apply
                // comes from a preset.
                screenshots?.largePortWallpaper?.let {
                    screenshotSource.largePortWallpaperScreenshot = it
                }
                screenshots?.largeLandWallpaper?.let {
                    screenshotSource.largeLandWallpaperScreenshot = it
                }
                screenshots?.smallWallpaper?.let {
                    screenshotSource.smallWallpaperScreenshot = it
                }
                Log.d(TAG, "applyAfterScreenshot: apply template with screenshot")
                completeApplyTemplate(
                    configUri,
                    isFromPreset,
                    screenshotSource,
                    entityId,
                    shouldApplyToAll,
                    hideFlag
                )
            }
        }
        if (shouldScreenshotUseTemplate) {
            loadTemplateAndScreenshot(templateConfig, screenshotCallback, isFromPreset)
        } else if (isFromPreset) {
            screenshotWithCurrentPreview(screenshotCallback)
        } else {
            screenshotCallback.onScreenshotComplete(null)
        }
    }

    /**
     * Passed unchanged to the quit-home-page tracking after a successful apply.
     */
    private var floorTrackShowTag: IntArray? = null
    fun setFloorTrackShowTag(floorTrackShowTag: IntArray?) {
        this.floorTrackShowTag = floorTrackShowTag
    }

    /**
     * 完成模板应用
     *
     * @param configUri        应用配置的uri
     * @param isFromPreset     是否预设
     * @param shouldApplyToAll 是否应用到所有
     * @param hideFlag         模板的hideFlag
     */
    private fun completeApplyTemplate(
        configUri: String, isFromPreset: Boolean,
        screenshotSource: ScreenshotSource, entityId: Long, shouldApplyToAll: Boolean,
        hideFlag: Int
    ) {
        // Screen status is read before launching and passed to finalApplyTemplate as showWhich;
        // the apply itself runs on Dispatchers.Default, and the toast is shown only in an
        // EditorActivity not opened from SystemUI.
        Log.i(
            TAG, "completeApplyTemplate: configUri = " + configUri + ", isPreset = " + isFromPreset
                    + ", screenshotSource = " + screenshotSource + ", shouldApplyToAll = " + shouldApplyToAll
        )
        val screenStatus = DeviceUtil.getScreenStatus(activity)
        getDefaultCoroutineScope().launch {
            val result = withContext(Dispatchers.Default) {
                return@withContext finalApplyTemplate(
                    configUri,
                    isFromPreset,
                    screenshotSource,
                    entityId,
                    shouldApplyToAll,
                    screenStatus,
                    hideFlag
                )
            }
            Log.i(TAG, "completeApplyTemplate -> apply completed, result: $result")
            val editorActivity = activity as? EditorActivity
            if (null != editorActivity && !editorActivity.callingFromSystemUI()) {
                ToastUtil.showText(activity, R.string.kg_dialog_apply_successful)
            }
            Log.d(TAG, "completeApplyTemplate: applyCallback=$applyCallback")
            // Without a callback the apply state is cleared here; with one, this method leaves
            // isApplying as it is.
            if (null == applyCallback) {
                setApplying(false)
            }

            // The preset's current wallpaper screenshot goes to the callback only when a preset
            // applied successfully; history applies and failed applies pass null.
            applyCallback?.onApplyComplete(result,
                if (isFromPreset && result) {
                    screenshotSource.getCurrentWallpaperScreenshot(activity)
                } else {
                    null
                }
            )
        }.invokeOnCompletion { e ->
            Log.d(
                TAG,
                "finish main apply:" + e + " " + e?.cause + " " + e?.message
            )
        }
    }


    /**
     * Uses the cached view-model config, else loads one, and captures the currently applied
     * template before applying so tracking can report both. Errors from applyHomePageTemplate are
     * logged and count as false; any other exception in this method, including from the follow-up
     * steps after success, is caught and returns false.
     */
    suspend fun finalApplyTemplate(
        configUri: String, isFromPreset: Boolean, screenshotSource: ScreenshotSource,
        entityId: Long, shouldApplyToAll: Boolean, showWhich: Int, hideFlag: Int
    ): Boolean {
        try {
            val editorActivityViewModel = EditorActivityViewModel.getViewModel(activity)
            var templateConfig = editorActivityViewModel?.applyTemplateConfig
            Log.i(
                TAG, "start complete apply template~ cacheConfig=" + templateConfig + " magicType=" +
                        templateConfig?.lockscreenInfo?.wallpaperInfo?.magicType
            )
            templateConfig =
                templateConfig ?: TemplateDataUtil.getTemplateConfig(
                    applicationContext, configUri, isFromPreset, hideFlag
                )
            val currentTemplateBean = TemplateApi
                .getInstance(applicationContext)
                .currentTemplate(false, false, false)
            val result = runCatching {
                TemplateApi.getInstance(applicationContext)
                    .applyHomePageTemplate(
                        configUri,
                        isFromPreset,
                        screenshotSource,
                        entityId,
                        shouldApplyToAll,
                        callingFromSystemUI(),
                        showWhich,
                        templateConfig,
                        hideFlag
                    )
            }.onFailure { throwable ->
                Log.d(TAG, "apply home error: $throwable")
            }.getOrDefault(
                false
            )

            return result.also { applyResult ->
                if (applyResult) {
                    // On success: a selected history item gets the applied config written back,
                    // the external-template screenshot flag is set, and leaving the home page is
                    // tracked.
                    setTemplateConfigForHistoryBean(templateConfig)
                    SharedPreferencesUtil.setBoolean(
                        applicationContext,
                        "has_screenshot_for_external_template", true
                    )
                    TrackHelper.trackQuitHomePage(
                        applicationContext,
                        "应用",
                        templateConfig,
                        currentTemplateBean,
                        floorTrackShowTag,
                        MainFragment.enterEditor
                    )
                    // Doodle clocks: doodle text is turned off while the gallery is installed and
                    // open, otherwise on only when the clock's extraFlag is 0, so extraFlag 1
                    // gives false.
                    when (templateConfig?.lockscreenInfo?.clockInfo?.templateId) {
                        "doodle" -> {
                            if (FashionGalleryHelper.isGalleryInstalledAndOpen(applicationContext)) {
                                TemplateDataUtil.setSupportShowDoodleText(activity, false)
                            } else {
                                TemplateDataUtil.setSupportShowDoodleText(
                                    activity,
                                    templateConfig?.lockscreenInfo?.clockInfo?.extraFlag == 0
                                )
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "execApplyWithScreenshot error: $e")
        }
        return false
    }

    /**
     * Blocking provider call, run from Dispatchers.IO in this class. Each of maxRetryCount tries
     * (default 3: tries 0, 1, 2) catches its own exception, so both exceptions and null bundles
     * retry at once. The first non-null bundle decides, reading resultApplyHistoryTemplate with
     * default false; if every try fails the initial false is returned, and maxRetryCount 0 makes
     * no call.
     */
    internal fun finalApplyTemplateByProvider(
        context: Context, configUri: String, entityId: Long = 0L,
        shouldApplyToAll: Boolean, hideFlag: Int,
        maxRetryCount: Int = 3
    ): Boolean {
        var resultApplyHistoryTemplate = false
        for (retryCount in 0 until maxRetryCount) {
            runCatching {
                val extras = Bundle()
                extras.putString("configUri", configUri)
                extras.putInt("hideFlag", hideFlag)
                extras.putLong("entityId", entityId)
                extras.putBoolean("shouldApplyToAll", shouldApplyToAll)
                context.contentResolver.call(
                    Uri.parse("content://miui.keyguard.editor.templatefileprovider"),
                    "callApplyHistoryTemplate",
                    null,
                    extras
                )
            }.onFailure { e ->
                Log.d(TAG, "finalApplyTemplateByProvider error: $e")
            }.getOrNull()?.let {
                resultApplyHistoryTemplate = it.getBoolean("resultApplyHistoryTemplate", false)
                return resultApplyHistoryTemplate
            }
            Log.e(TAG, "contentProvider may have not been created, retry again, time: ${retryCount + 1}")
        }
        return resultApplyHistoryTemplate
    }

    private fun callingFromSystemUI(): Boolean {
        val intent: Intent? = activity.intent
        // True only when the launching intent carries openSource 0; a missing extra reads as -1
        // and gives false.
        return intent != null && intent.getIntExtra("openSource", -1) == 0
    }

    /**
     * Refreshes the selected history item so it holds the config just applied, with the wallpaper
     * bitmap and, for depth magic types, the subject bitmap read back from the current-template
     * file paths.
     */
    private fun setTemplateConfigForHistoryBean(config: CommonConfig?) {
        val selectedItem: TemplateItemBean? = mSelectItemProvider?.getSelectedItem()
        if (selectedItem == null)
            return
        // 仅历史模板需要回写当前配置
        if (2 != selectedItem.itemType)
            return
        val filePathGenerator = TemplateFilePathGenerator(applicationContext)
        val wallpaperPath = filePathGenerator.generateCurrentTemplateFilePath(
            TemplateFilePathGenerator.TemplateFileType.WALLPAPER
        )
        val templateApi = TemplateApi.getInstance(applicationContext)
        config?.lockscreenInfo?.wallpaperInfo?.let { wallpaperInfo: WallpaperInfo ->
            config.lockscreenInfo.wallpaperInfo?.currentWallpaper =
                templateApi.getLosslessTemplateBitmap(wallpaperPath, false)
            if (MagicType.isDepth(wallpaperInfo.magicType)) {
                wallpaperInfo.subjectBitmap = templateApi
                    .getLosslessTemplateBitmap(
                        filePathGenerator
                            .generateCurrentTemplateFilePath(TemplateFilePathGenerator.TemplateFileType.SUBJECT), false
                    )
            }
        }
        // Assigned even when config is null, which clears the item's current config.
        selectedItem.current = config
    }

    /**
     * 当前模板截图
     *
     * @param screenshotCallback 截图完成后的回调
     */
    private fun screenshotWithCurrentPreview(
        screenshotCallback: ScreenshotCallback
    ) {
        // Each missing piece (container, preview pair, view, preset) is thrown as
        // NullPointerException into the catch, which completes with null screenshots so the apply
        // goes on without fresh ones. The container is made visible before the preview screenshot
        // is started on Dispatchers.Main through the overload taking the view.
        try {
            screenshotContainer
                ?: throw NullPointerException("screenshotContainer = null")
            @Suppress("UNCHECKED_CAST")
            val previewTemplatePair: Pair<View?, TemplateItemBean>? =
                mSelectItemProvider?.requireScreenshotPreview() as Pair<View?, TemplateItemBean>?
            previewTemplatePair
                ?: throw NullPointerException("screenshot preview is not found")
            val currentPreviewView = previewTemplatePair.first
                ?: throw NullPointerException("currentPreviewView = null")
            val currentPreviewTemplate = previewTemplatePair.second
            val currentPreviewTemplateConfig = currentPreviewTemplate.preset
                ?: throw NullPointerException("currentPreviewTemplate.preset = null")
            screenshotContainer?.visibility = View.VISIBLE
            EditorActivityViewModel.getCoroutineScope(activity).launch(Dispatchers.Main) {
                screenshotWithCurrentPreview(
                    currentPreviewView,
                    currentPreviewTemplateConfig,
                    screenshotCallback
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "screenshotWithCurrentPreview", e)
            screenshotCallback.onScreenshotComplete(null)
        }
    }


    private fun loadTemplateAndScreenshot(
        templateConfig: CommonConfig?, screenshotCallback: ScreenshotCallback,
        isFromPreset: Boolean
    ) {
        val templateId = templateConfig?.lockscreenInfo?.clockInfo?.templateId
        // Needs a config with a clock templateId, the container, and both lock and home wallpaper
        // infos; any gap completes at once with null screenshots.
        if (templateConfig == null || templateId.isNullOrEmpty()) {
            Log.w(
                TAG,
                "loadTemplateAndScreenshot skipped! (config = $templateConfig) templateId in clockInfo is null."
            )
            screenshotCallback.onScreenshotComplete(null)
            return
        }
        if (screenshotContainer == null) {
            Log.w(TAG, "loadTemplateAndScreenshot failed: screenshotContainer = null.")
            screenshotCallback.onScreenshotComplete(null)
            return
        }
        val lockWallpaperInfo: WallpaperInfo? = templateConfig.lockscreenInfo.wallpaperInfo
        val homelWallpaperInfo: WallpaperInfo? = templateConfig.homeInfo.wallpaperInfo
        if (null == lockWallpaperInfo || null == homelWallpaperInfo) {
            Log.e(
                TAG,
                "loadTemplateAndScreenshot: failed, lockWallpaperInfo:" + (lockWallpaperInfo != null)
                        + " homeWallpaperInfo:" + (homelWallpaperInfo != null)
            )
            screenshotCallback.onScreenshotComplete(null)
            return
        }

        val coroutineScope = EditorActivityViewModel.getCoroutineScope(activity)
        coroutineScope.launch {
            // The template's wallpapers are loaded on Dispatchers.IO and this finishes before the
            // preview view is created and given the config.
            withContext(Dispatchers.IO) {
                 LoadTemplateWallpaperLambda(
                    this@TemplateApplyController,
                    lockWallpaperInfo,
                    isFromPreset,
                    homelWallpaperInfo
                ).invoke()
            }
            val previewTemplateView =
                TemplateViewFactory.createScaledPreviewTemplateView(
                    activity,
                    templateId,
                    createScreenshotLayoutParams(),
                    0.0001f,
                    0.0001f
                )
            // The preview replaces whatever the container held, added at index 0 and sized to the
            // display's real size through createScreenshotLayoutParams.
            previewTemplateView?.run {
                loadTemplate(templateConfig)
                screenshotContainer?.removeAllViews()
                screenshotContainer?.visibility = View.VISIBLE
                screenshotContainer?.addView(this, 0)
            }

            if (null == previewTemplateView) {
                Log.w(
                    TAG,
                    "loadTemplateAndScreenshot failed: previewTemplateView which created is null."
                )
                screenshotCallback.onScreenshotComplete(null)
                return@launch
            }
            // The listener does nothing on attach and only unregisters itself on detach.
            previewTemplateView.addOnAttachStateChangeListener(object :
                View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                }

                override fun onViewDetachedFromWindow(v: View) {
                    previewTemplateView.removeOnAttachStateChangeListener(this)
                }
            })
            // Results arrive in batches; non-null fields are merged, later ones overwriting
            // earlier, and the callback fires once the batch count reaches
            // getScreenshotTemplateCount. Example: with a count of 3 the first two batches return
            // early and the third completes; if fewer batches arrive, completion is not reported
            // from here.
            val screenshotCount = DeviceScreenshotHelper.getScreenshotTemplateCount()
            var takenCount = 0
            val screenshots = Screenshots()
            DeviceScreenshotHelper.takeMultiScreenshotsForTemplateView(
                screenshotContainer!!.context,
                screenshotContainer!!,
                templateConfig,
                previewTemplateView
            ) { taken: Screenshots, _: Int ->
                taken.small?.let { screenshots.small = it }
                taken.largePortrait?.let { screenshots.largePortrait = it }
                taken.largeLandscape?.let { screenshots.largeLandscape = it }
                taken.largePortWallpaper?.let { screenshots.largePortWallpaper = it }
                taken.largeLandWallpaper?.let { screenshots.largeLandWallpaper = it }
                taken.smallWallpaper?.let { screenshots.smallWallpaper = it }
                // 所有截图完成后再回调
                if (++takenCount < screenshotCount) {
                    return@takeMultiScreenshotsForTemplateView
                }
                screenshotCallback.onScreenshotComplete(screenshots)
            }

        }
    }


    override fun onDismiss(dialog: DialogInterface?) {
        // readApplyFlag false means a button continued the apply: isApplying stays set and
        // lastApplyTime restarts the repeat-tap window. A null dialog, a null flag or true counts
        // as cancel: isApplying is cleared, which fires onApplyCanceled, and the cached view-model
        // config is dropped so the next apply loads it again.
        val isApplyCanceled: Boolean? = dialog?.let { ViewUtil.readApplyFlag(it) }
        Log.i(TAG, "onDismiss -> isApplyCanceled: $isApplyCanceled")
        if (isApplyCanceled != null && !isApplyCanceled) {
            lastApplyTime = SystemClock.uptimeMillis()
        } else {
            setApplying(false)
            val editorActivityViewModel = EditorActivityViewModel.getViewModel(activity)
            editorActivityViewModel?.applyTemplateConfig = null
        }
    }

    fun processScreenConfigurationChanged() {
        // Clears the cached size and radius so the new outline uses the current resources, then
        // dismisses the four apply dialogs; through onDismiss this ends the apply unless a
        // dialog's flag reads false. The history delete dialog stays open.
        resetDimensions()
        screenshotContainer?.outlineProvider = RoundOutlineProvider(getScreenshotRadius())
        if (aodApplyDialog != null && aodApplyDialog!!.isShowing) {
            aodApplyDialog!!.dismiss()
        }
        if (dualClockDialog != null && dualClockDialog!!.isShowing) {
            dualClockDialog!!.dismiss()
        }
        if (galleryDialog != null && galleryDialog!!.isShowing) {
            galleryDialog!!.dismiss()
        }
        if (downloadDialog != null && downloadDialog!!.isShowing) {
            downloadDialog!!.dismiss()
        }
    }

    private fun getDisplayRealSize(): Point {
        if (displayRealSize == null) {
            // Cached until resetDimensions; the value sizes the layout of the preview rendered for
            // screenshots.
            displayRealSize = CrossListViewUtil.requireDisplayRealSize(activity)
        }
        return displayRealSize!!
    }

    private fun createScreenshotLayoutParams(): FrameLayout.LayoutParams {
        val point = getDisplayRealSize()
        return FrameLayout.LayoutParams(
            point.x, point.y
        )
    }


    private fun getScreenshotRadius(): Float {
        if (screenshotRadius == null) {
            screenshotRadius = getDimen(R.dimen.kg_main_item_preview_radius)
        }
        return screenshotRadius!!
    }

    private fun resetDimensions() {
        displayRealSize = null
        screenshotRadius = null
    }

    private fun getDimen(id: Int): Float {
        return resources.getDimension(id)
    }

    private fun actionBeforeScheduleApply() {
        // Only for EditorActivity: keeps the keyguard from being dismissed on pause and shows the
        // apply loading UI just before the long-running apply work; other activities show nothing.
        if (activity is EditorActivity) {
            activity.changeIsDismissKeyguardWhenPause(false)
            activity.showOrHideApplyLoading(true)
        }
    }

    fun showHistoryDeleteDialog(
        negativeOnClickListener: DialogInterface.OnClickListener,
        positiveOnClickListener: DialogInterface.OnClickListener,
        addDismissListener: Boolean,
        deletableListSize: Int
    ) {
        // Same button handling as showDualClockCloseDialog: flag written when dismissals are
        // tracked, dialog dismissed, then forwarding unless a fast double click is detected.
        val onClickListener = DialogInterface.OnClickListener { dialog, which ->
            if (addDismissListener && dialog != null) {
                ViewUtil.writeApplyFlag(dialog, false)
            }
            if (historyDeleteDialog != null && historyDeleteDialog!!.isShowing) {
                historyDeleteDialog!!.dismiss()
            }
            when (which) {
                DialogInterface.BUTTON_NEGATIVE -> if (!ClickUtil.isFastDoubleClick()) {
                    negativeOnClickListener.onClick(dialog, which)
                }
                DialogInterface.BUTTON_POSITIVE -> if (!ClickUtil.isFastDoubleClick()) {
                    positiveOnClickListener.onClick(
                        dialog, which
                    )
                }
            }
        }

        // The danger theme follows dark mode, and the title is pluralized by deletableListSize, so
        // 3 picks the plural form with 3 filled in.
        val builder = AlertDialogBuilder(
            activity, if (isDarkMode(activity)) miuix.appcompat.R.style.AlertDialog_Theme_Dark_Danger
            else miuix.appcompat.R.style.AlertDialog_Theme_Light_Danger
        )
        builder.setTitle(builder.context.resources.getQuantityString(
            R.plurals.kg_history_delete_tip_title, deletableListSize, deletableListSize))
        builder.setMessage(R.string.kg_history_delete_tip_desc)
        builder.setNegativeButton(
            R.string.kg_dialog_apply_super_wallpaper_negative_button,
            onClickListener
        )
        builder.setPositiveButton(R.string.kg_main_item_delete_button_text, onClickListener)
        historyDeleteDialog= builder.create()

        if (historyDeleteDialog  != null) {
            if (addDismissListener) {
                historyDeleteDialog?.setOnDismissListener(this)
            }
            historyDeleteDialog?.show()
        } else {
            // A null dialog from create ends any running apply, the same as in the dual clock
            // dialog.
            setApplying(false)
        }
    }


}
