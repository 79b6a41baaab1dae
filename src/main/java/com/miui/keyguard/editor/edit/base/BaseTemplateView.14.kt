package com.miui.keyguard.editor.edit.base

import android.annotation.SuppressLint
import android.widget.FrameLayout
import android.widget.TextView

import com.miui.clock.MiuiClockController
import com.miui.fastplayer.FastPlayer
import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.ExitAnimationPerformer
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.WallpaperInfo
import com.miui.keyguard.editor.data.bean.WallpaperPositionInfo
import com.miui.keyguard.editor.data.bean.WallpaperTypeInfo
import com.miui.keyguard.editor.edit.EditFragment
import com.miui.keyguard.editor.edit.aiwapper.IAIWallPaperChangeListener
import com.miui.keyguard.editor.edit.wallpaper.IWallpaperLayer
import com.miui.keyguard.editor.edit.wallpaper.WallpaperCallback
import com.miui.keyguard.editor.utils.Wallpaper
import com.miui.keyguard.editor.view.AlertDialogBuilder
import com.miui.keyguard.editor.view.KgVisualCheckBox
import com.miui.keyguard.editor.viewmodel.EditFragmentViewModel
import com.xiaomi.taiyi.api.videosegment.VideoSegmentAbility

import java.io.File

import miuix.androidbasewidget.widget.ProgressBar
import miuix.appcompat.app.AlertDialog

/**
 * @Description 模板基类
 */
abstract class BaseTemplateView : FrameLayout, EditorActivity.NavigationActionListener,
    EditCallback, WallpaperCallback, TemplateApplier.ApplyCallback, ExitAnimationPerformer,
    MiuiClockController.MiuiClockInfoListener, CombineEditListener, IAIWallPaperChangeListener {
    private var editFragment: EditFragment? = null
    private var templateConfig: CommonConfig? = null
    private var hierarchyBtn: KgVisualCheckBox? = null

    private var produceVideoFastPlayer: FastPlayer? = null
    private var videoSegmentAbility: VideoSegmentAbility? = null
    private var depthVideoProgressDialogPercent: TextView? = null
    private var depthVideoProgressDialogProgress: ProgressBar? = null
    private var depthVideoProgressDialog: AlertDialog? = null
    private var cancelDialogShow = false

    @SuppressLint("SetTextI18n")
    fun showProduceDepthVideoProgressDialog(progress: Int) {
        // The dialog is built only once. Later calls just update the percent text and the bar, and
        // show the dialog again if it was dismissed.
        if (depthVideoProgressDialog == null) {
            val progressDialogView = inflate(getContext(), R.layout.kg_depth_video_progress_dialog_view, null)
            depthVideoProgressDialogPercent = progressDialogView.findViewById(R.id.depthVideoProgressDialogPercent)
            depthVideoProgressDialogProgress = progressDialogView.findViewById(R.id.depthVideoProgressDialogProgress)
            depthVideoProgressDialogPercent?.text = "$progress%"
            depthVideoProgressDialogProgress?.progress = progress
            depthVideoProgressDialog = AlertDialogBuilder(context, miuix.appcompat.R.style.AlertDialog_Theme_DayNight_Danger).apply {
                setView(progressDialogView)
                // The dialog cannot be dismissed by back or an outside touch, so the negative
                // button is the only way to cancel production.
                setCancelable(false)
                // Cancelling stops only one producer: the segment ability when it reports support,
                // otherwise the fast player.
                setNegativeButton(R.string.kg_dialog_apply_super_wallpaper_negative_button) { dialog, _ ->
                    if (videoSegmentAbility?.isSupport() == true) {
                        videoSegmentAbility?.destroy()
                    } else {
                        produceVideoFastPlayer?.release()
                    }
                    dialog.dismiss()
                }
                // cancelDialogShow follows the dialog's visibility through these show and dismiss
                // listeners.
                setOnShowListener {
                    cancelDialogShow = true
                }
                setOnDismissListener {
                    cancelDialogShow = false
                }
            }.show()
        } else {
            depthVideoProgressDialogPercent?.text = "$progress%"
            depthVideoProgressDialogProgress?.progress = progress
            if (!depthVideoProgressDialog!!.isShowing) {
                depthVideoProgressDialog!!.show()
            }
        }
    }

    fun interruptProduceDepthVideoProgressDialog(filePath: String) {
        val file = File(filePath)
        // The partial output file is removed before the dialog closes and the hierarchy status is
        // updated.
        if (file.exists()) {
            file.delete()
        }
        depthVideoProgressDialog?.dismiss()
        EditFragmentViewModel.getViewModel(editFragment)?.updateHierarchyStatus(6)
    }

    private fun clearSubjectWhenSuperWallpaper(wallpaperTypeInfo: WallpaperTypeInfo?) {
        // This is a null-safe equals, so a null info or type leaves the subject untouched.
        if (wallpaperTypeInfo?.type.equals("super_wallpaper")) {
            templateConfig?.lockscreenInfo?.wallpaperInfo?.subject = null
            templateConfig?.lockscreenInfo?.wallpaperInfo?.resetMagicType("clear subject")
        }
    }

    protected fun getPositionInfo(wallpaperInfo: WallpaperInfo?): WallpaperPositionInfo? {
        val resourceType = wallpaperInfo?.resourceType
        // The small sensor bitmap is used only when it is both required and present. Otherwise the
        // regular current wallpaper is used.
        val currentWallpaper = if (Wallpaper.needSmallSensorWallpaper(resourceType, context) && wallpaperInfo?.currentSmallSensorWallpaper != null) {
            wallpaperInfo.currentSmallSensorWallpaper
        } else {
            wallpaperInfo?.currentWallpaper
        }
        return getWallpaperLayer<IWallpaperLayer>()?.getPosition(currentWallpaper)
    }

    protected open fun onWallpaperSelected(wallpaperTypeInfo: WallpaperTypeInfo?) {
        templateConfig?.lockscreenInfo?.wallpaperInfo?.apply {
            currentWallpaper = wallpaperTypeInfo?.bitmap
            currentSmallSensorWallpaper = wallpaperTypeInfo?.sensorWallpaperPrams?.currentSmallSensorWallpaper
            resourceType = wallpaperTypeInfo?.type
            originResourcePath = wallpaperTypeInfo?.resourcePath
            // A missing resource path becomes an empty source, not null.
            source = wallpaperTypeInfo?.resourcePath ?: ""
            mask = wallpaperTypeInfo?.maskPath
            sensorWallpaperPrams = wallpaperTypeInfo?.sensorWallpaperPrams
            // The previous position is dropped so the new wallpaper starts without it.
            positionInfo = null
            isNeedDark = wallpaperTypeInfo?.isNeedDark ?: false
            // Blur stays on only if both the previous setting and the new type allow it; for
            // example, previous true and new false gives false. The result is written back so the
            // layer receives the same value.
            val enableBlur = enableBlur
            this.enableBlur = (wallpaperTypeInfo?.enableBlur ?: false) && enableBlur
            wallpaperTypeInfo?.enableBlur = this.enableBlur
            isSupportLoop = wallpaperTypeInfo?.isSupportLoop ?: true
            videoType = wallpaperTypeInfo?.videoType ?: 0
            isAiGenerated = wallpaperTypeInfo?.isAiGenerated ?: false
        }
        templateConfig?.lockscreenInfo?.darkenWallpaper = null
        templateConfig?.lockscreenInfo?.wallpaperInfoForVideo = null
        templateConfig?.lockscreenInfo?.wallpaperInfo?.isDirectGenerate =
            wallpaperTypeInfo?.isDirectGenerate ?: false
        templateConfig?.lockscreenInfo?.wallpaperInfo?.mattingMode =
            wallpaperTypeInfo?.mattingMode ?: 0
        templateConfig?.lockscreenInfo?.wallpaperInfo?.isSupportFullScreenAod =
            wallpaperTypeInfo?.isSupportFullScreenAod
        // The layer is notified only after the config has been fully updated.
        getWallpaperLayer<IWallpaperLayer>()?.onWallpaperSelected(wallpaperTypeInfo, getFromWhereTag())
    }

    private fun onDepthVideoProduced(videoPath: String?) {
        templateConfig?.lockscreenInfo?.wallpaperInfo?.setDepthVideo(videoPath)
        templateConfig?.lockscreenInfo?.wallpaperInfo?.originResourcePath = videoPath
        templateConfig?.lockscreenInfo?.wallpaperInfo?.setDepthVideo(true)
        templateConfig?.lockscreenInfo?.wallpaperInfo?.updateMagicType(100000)
        if (Wallpaper.isLivePhotoResource(templateConfig?.lockscreenInfo?.wallpaperInfo?.videoType)) {
            hierarchyBtn?.setCheckedOnly(true)
        }
        // Playback starts only after the depth video path and flags are stored.
        startForcePlayerWithDepthVideo("produced depth")
    }

}
