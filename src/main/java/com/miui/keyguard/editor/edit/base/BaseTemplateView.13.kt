package com.miui.keyguard.editor.edit.base

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.miui.clock.MiuiClockController
import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.base.ExitAnimationPerformer
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.WallpaperTypeInfo
import com.miui.keyguard.editor.edit.EditFragment
import com.miui.keyguard.editor.edit.aiwapper.IAIWallPaperChangeListener
import com.miui.keyguard.editor.edit.color.ColorSelectBean
import com.miui.keyguard.editor.edit.wallpaper.CombinedWallpaperView
import com.miui.keyguard.editor.edit.wallpaper.IWallpaperLayer
import com.miui.keyguard.editor.edit.wallpaper.WallpaperCallback
import com.miui.keyguard.editor.viewmodel.EditFragmentViewModel
import miuix.appcompat.app.AlertDialog

abstract class BaseTemplateView @JvmOverloads constructor(
    context: Context,
) : FrameLayout(context), EditorActivity.NavigationActionListener,
    EditCallback, WallpaperCallback, TemplateApplier.ApplyCallback, ExitAnimationPerformer,
    MiuiClockController.MiuiClockInfoListener, CombineEditListener, IAIWallPaperChangeListener {

    private var editFragment: EditFragment? = null
    private var templateConfig: CommonConfig? = null
    private var initFinish = false

    private var followSystemListener: FollowSystemListener? = null

    private var depthVideoForegroundLayer: View? = null
    private var depthVideoProgressDialog: AlertDialog? = null

    // Snapshot shown behind the wallpaper view while it switches between image and video
    @Volatile
    private var transitionBackground: Bitmap? = null
    private var needRemoveBackground = false
    private var needResetBackground = false

    protected val dynamicSwitchCallback = DynamicSwitchCallback()

    private var isWallpaperChanged = false
    private var shouldSetColorSelectionToAuto = false

    override fun onEdited(code: Int, value: Any?) {
        Log.i("Keyguard-Editor-BaseTemplateView", "onEdited: $code, $value $initFinish")
        markEdited()
        when (code) {
            71 -> {
                // A value that is not a ColorSelectBean returns early. The edit is still marked,
                // but it is not forwarded to the follow-system listener.
                if (value !is ColorSelectBean) return
            }

            30 -> {
                val wallpapers = value as WallpaperTypeInfo?
                if (wallpapers?.type != "image") {
                    EditFragmentViewModel.getViewModel(editFragment)
                        ?.templateChangeRecorder
                        ?.clearAllRecord()
                }
                clearGalleryContent()
                isWallpaperChanged = true
                onWallpaperSelected(wallpapers)
                clearSubjectWhenSuperWallpaper(wallpapers)
                // The next color selection switches to auto because the wallpaper changed.
                shouldSetColorSelectionToAuto = true
                getClockLayer<BaseClockView>()?.resetStyleEditor()
            }

            35 -> {
                templateConfig?.lockscreenInfo?.wallpaperInfo?.updateMagicType(0)
                setForegroundVisibleWithDepthVideo()
                resetClockFontColor()
            }

            36 -> {
                // This is the same magic type that code 37 sets when depth video is open.
                templateConfig?.lockscreenInfo?.wallpaperInfo?.updateMagicType(100000)
                setForegroundVisibleWithDepthVideo()
                resetClockFontColor()
            }

            31 -> {
                depthVideoProgressDialog?.dismiss()
                // The value must be a non-null String, or the cast throws.
                onDepthVideoProduced(value as String)
                resetClockFontColor()
            }

            37 -> {
                // Both swap branches need a CombinedWallpaperView. Without one, only the style
                // editor reset below runs.
                if (templateConfig?.lockscreenInfo?.wallpaperInfo != null &&
                    getWallpaperLayer<IWallpaperLayer>() is CombinedWallpaperView
                ) {
                    // The video info takes the current wallpaper before the swap, so the
                    // swapped-in info keeps the user's selection.
                    templateConfig?.lockscreenInfo?.wallpaperInfoForVideo?.setCurrentWallpaper(
                        templateConfig?.lockscreenInfo?.wallpaperInfo?.currentWallpaper)
                    val tempInfo = templateConfig?.lockscreenInfo?.wallpaperInfo
                    // Swap the two infos so the rest of this branch works on the newly active
                    // info. Magic-type updates must come after the swap.
                    templateConfig?.lockscreenInfo?.wallpaperInfo = templateConfig?.lockscreenInfo?.wallpaperInfoForVideo
                    templateConfig?.lockscreenInfo?.wallpaperInfoForVideo = tempInfo
                    if (shouldOpenVideoDepth()) {
                        templateConfig?.lockscreenInfo?.wallpaperInfo?.updateMagicType(100000)
                    } else {
                        templateConfig?.lockscreenInfo?.wallpaperInfo?.resetMagicType("image to video: not depth video")
                    }
                    val combinedWallpaperView = getWallpaperLayer<IWallpaperLayer>() as CombinedWallpaperView
                    combinedWallpaperView.switchWallpaperView(
                        templateConfig?.lockscreenInfo?.wallpaperInfo!!,
                        templateConfig?.lockscreenInfo?.wallpaperInfo?.currentWallpaper,
                        null, false, false, null, false
                    )
                    // Exactly one of the two flags is set per switch: a snapshot set as the
                    // background marks it for removal, and no snapshot marks the background for
                    // reset.
                    val value = (transitionBackground
                        ?.let {
                            combinedWallpaperView
                                .setBackgroundDrawable(BitmapDrawable(resources, it))
                            true
                        } == true)
                    if (!value) {
                        needResetBackground = true
                    } else {
                        needRemoveBackground = true
                    }
                    startForcePlayerWithDepthVideo("img to video")
                    getClockLayer<BaseClockView>()?.switchTips(false)
                    setLongClickListenerForLivePhoto()
                    resetClockFontColor()
                    Log.d("AIWallPaperManager", "video to image ${templateConfig?.lockscreenInfo?.wallpaperInfo}")
                }
                getClockLayer<BaseClockView>()?.resetStyleEditor()
            }

            38 -> {
                if (templateConfig?.lockscreenInfo?.wallpaperInfo != null &&
                    getWallpaperLayer<IWallpaperLayer>() is CombinedWallpaperView
                ) {
                    val tempInfo = templateConfig?.lockscreenInfo?.wallpaperInfoForVideo
                    templateConfig?.lockscreenInfo?.wallpaperInfoForVideo = templateConfig?.lockscreenInfo?.wallpaperInfo
                    // This is the reverse swap of code 37. The current wallpaper is not copied
                    // back.
                    templateConfig?.lockscreenInfo?.wallpaperInfo = tempInfo
                    // The subject layer is enabled only when the restored info supports it and the
                    // hierarchy check passes. Otherwise its magic type is left unchanged.
                    if (templateConfig?.lockscreenInfo?.wallpaperInfo?.supportSubject == true && shouldEnableHierarchy()) {
                        templateConfig?.lockscreenInfo?.wallpaperInfo?.updateMagicType(20000)
                    }
                    setLongClickListenerForLivePhoto()
                    val combinedWallpaperView = getWallpaperLayer<IWallpaperLayer>() as CombinedWallpaperView
                    // Here the snapshot is set before the view switches, while code 37 sets it
                    // after.
                    val value = (transitionBackground
                        ?.let {
                            combinedWallpaperView
                                .setBackgroundDrawable(BitmapDrawable(resources, it))
                            true
                        } == true)
                    if (!value) {
                        needResetBackground = true
                    } else {
                        needRemoveBackground = true
                    }
                    combinedWallpaperView.switchWallpaperView(
                        templateConfig?.lockscreenInfo?.wallpaperInfo!!,
                        templateConfig?.lockscreenInfo?.wallpaperInfo?.currentWallpaper,
                        null, false, false, null, false
                    )
                    // Leaving video drops the depth foreground and stops the forced player that
                    // code 37 starts.
                    depthVideoForegroundLayer?.visibility = View.GONE
                    stopForcePlayerWithDepthVideo()
                    getClockLayer<BaseClockView>()?.switchTips(true)
                    resetClockFontColor()
                    Log.d("AIWallPaperManager", " image to video ${templateConfig?.lockscreenInfo?.wallpaperInfo}")
                }
                getClockLayer<BaseClockView>()?.resetStyleEditor()
            }

            else -> {}
        }

        // Every handled code is forwarded to the follow-system listener, including unknown codes
        // that reach the else branch.
        followSystemListener?.trigger(2, EditData(code, value))
    }

    /**
     * This does nothing when there is no clock layer.
     */
    protected fun resetClockFontColor() {
        getClockLayer<BaseClockView>()?.resetClockFontColor()
    }

}
