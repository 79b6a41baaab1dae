package com.miui.keyguard.editor.view

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.IxviZoUtils
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import miuix.animation.utils.EaseManager

class LockScreenTransformerLayer : LinearLayout {

    companion object {
        private const val TAG = "Keyguard-Editor-LockScreenTransformerLayer"
    }

    private val filePathGenerator = TemplateFilePathGenerator.INSTANCE

    private var currentTransformerInfo: TransformerInfo? = null

    private var entranceCurrentPositionInfo: TransformerPositionInfo? = null

    private lateinit var leftTemplateViewContainer: FrameLayout

    private lateinit var currentTemplateViewContainer: FrameLayout

    private lateinit var rightTemplateViewContainer: FrameLayout

    private lateinit var bottomTemplateViewContainer: FrameLayout

    private var currentLockTemplatePreviewView: View? = null

    private var myLockTemplatePreviewView: View? = null

    private var realScreenWidth = 0

    private var realScreenHeight = 0

    private var containerHeight = 0f

    private var isRtl = false

    private var realTemplateScaleX = 0f

    private var realTemplateScaleY = 0f

    private var homeTemplateScale = 0f

    private var finalTranslateXForRight = 0f

    private var finalTranslateYForBottom = 0f

    private var finalTranslateXForLeft = 0f

    private var finalTranslationY = 0f

    private var enterAnimationCompleteListener: Runnable? = null

    private var animationListener: WeakReference<LockScreenTransformerAnimationListener>? = null

    private lateinit var tvTitle: TextView

    private lateinit var tvDescription: TextView

    private var currentTemplateFromScaleX = 0f

    private var applyButton: WeakReference<View>? = null

    private var cancelButton: WeakReference<View>? = null

    private val hideTransformLayerRunnable = Runnable { hideTransformerLayer() }

    private var isExitAnimationStarted = false

    private var applySuccess = false

    private fun createCurrentTemplateAlphaEaseStyle(from: Float): EaseManager.EaseStyle {
        return EaseManager.getStyle(-2, 1.0F, from)
    }

    fun onAllTransformerCompleted() {
        this.onEnterTransformerAnimationEnd()
        val applyButton = this.applyButton?.get()
        val cancelButton = this.cancelButton?.get()
        Log.i(
            TAG, "onAllTransformerCompleted -> applyButton: $applyButton, cancelButton: $cancelButton"
        )
        this.onTransformerAnimationFinished()
        // The IO job is a child of this Main coroutine, but the delay runs alongside it, so the
        // layer hides after 300 ms whether or not the background work has finished.
        EditorActivityViewModel.getCoroutineScope(this.context).launch(Dispatchers.Main) {
            this.launch(Dispatchers.IO) {
                this@LockScreenTransformerLayer.runAllTransformerCompletedInBackground(
                    this@launch
                )
            }
            // Hide the layer shortly after the background work has been started
            delay(300L)
            // The runnable is called directly here, not posted, so removeCallbacks in
            // showTransFormerLayer does not stop this call.
            this@LockScreenTransformerLayer.hideTransformLayerRunnable.run()
        }

        this.setViewAlpha(this.cancelButton?.get(), 1.0F)
        this.setViewAlpha(this.applyButton?.get(), 1.0F)
        // The listener is one-shot. It runs once and is cleared, so a later completion does not
        // call it again.
        this.enterAnimationCompleteListener?.run()
        this.enterAnimationCompleteListener = null
        this.invalidateBackup()
    }

    private fun hideTransformerLayer() {
        this.setVisibility(
            View.GONE
        )
    }

    fun showTransFormerLayer() {
        // This drops a hide posted to this view's queue so it cannot undo this show.
        this.removeCallbacks(this.hideTransformLayerRunnable)
        this.setVisibility(
            View.VISIBLE
        )
    }

    private fun createTranslationXEaseStyle(): EaseManager.EaseStyle {
        return EaseManager.getStyle(-2, 0.95F, 0.35F)
    }

    private fun createTranslationYEaseStyle(): EaseManager.EaseStyle {
        return EaseManager.getStyle(-2, 0.95F, 0.45F)
    }

    private fun createSelectFrameEaseStyle(): EaseManager.EaseStyle {
        return EaseManager.getStyle(-2, 0.85F, 0.35F)
    }

    private fun createLockTemplatePreviewView(info: TransformerPositionInfo?): View {
        val container = FrameLayout(this.context)
        container.layoutParams = FrameLayout.LayoutParams(
            realScreenWidth, realScreenHeight
        )
        // With pivot (0, 0) in LTR or (width, 0) in RTL, scaling shrinks the full-screen container
        // toward the top leading corner.
        container.pivotY = 0.0F
        container.pivotX = if (this.isRtl) realScreenWidth.toFloat() else 0.0F
        container.scaleY = realTemplateScaleY
        container.scaleX = realTemplateScaleX
        // Layers are added in z-order (wallpaper, background, foreground), so later ones draw on
        // top. A null layer is skipped.
        val preview = this.previewWallpaper(info)
        if (preview != null) {
            container.addView(preview)
        }

        val preview1 = this.previewBackground(info)
        if (preview1 != null) {
            container.addView(preview1)
        }

        val preview2 = this.previewForeground(info)
        if (preview2 != null) {
            container.addView(preview2)
        }
        return container
    }

    private fun createHomeTemplatePreviewView(info: TransformerPositionInfo): View {
        val container = FrameLayout(this.context)

        container.layoutParams = FrameLayout.LayoutParams(
            realScreenWidth, realScreenHeight
        )
        container.pivotY = 0.0F
        container.pivotX = if (this.isRtl) realScreenWidth.toFloat() else 0.0F

        container.scaleY = homeTemplateScale
        container.scaleX = homeTemplateScale
        val preview = this.previewHomeWallpaper(info)
        if (preview != null) {
            container.addView(preview)
        }
        return container
    }

    private fun previewWallpaper(info: TransformerPositionInfo?): ImageView? {
        val preview = this.previewImageView()
        val preset = info?.template?.preset
        val wallpaper = preset?.wallpaper
        Log.i(TAG, "preset wallpaper $wallpaper")
        // Only itemType 3 uses the preset wallpaper. For any other type, or with no bitmap, the
        // ImageView created above is discarded and null is returned.
        return if (info?.itemType == 3) {
            val wallpaper = info.template?.preset?.wallpaper
            if (wallpaper != null) {
                preview.setImageBitmap(wallpaper)
                preview
            } else {
                null
            }
        } else {
            null
        }
    }

    private fun previewHomeWallpaper(info: TransformerPositionInfo?): ImageView? {
        val preview = this.previewImageView()
        val screenOrientation =
            DeviceUtil.getScreenStatus(this.context)
        // Each item type loads from a different source. Glide fills the view asynchronously, so it
        // may still be blank when added. Types other than 1, 2 and 4 get no home preview.
        if ((info?.itemType == 2)) {
            Glide.with(this.context)
                .load(
                    info?.template?.history?.getCurrentWallpaperScreenshotUri(
                        screenOrientation
                    )
                ).centerCrop().into(preview)
        } else if ((info?.itemType == 4)) {
            Glide.with(this.context)
                .load(info?.template?.thirdPartyThemeHomePreview)
                .centerCrop().into(preview)
        } else if (info?.itemType == 1) {
            val originTemplateFilePath =
                TemplateFilePathGenerator.getCurrentScreenshotType(
                    screenOrientation, false
                )
            Glide.with(this.context)
                .load(this.filePathGenerator.generateCurrentTemplateFilePath(originTemplateFilePath))
                .centerCrop().into(preview)
        } else {
            return null
        }
        return preview
    }

    fun setLockScreenTransformerAnimationListener(listener: WeakReference<LockScreenTransformerAnimationListener>) {
        // Referents are compared, so a new WeakReference to the same listener keeps the old
        // reference.
        if (listener.get() != animationListener?.get()) {
            animationListener = listener
        }
    }

    private fun onEnterTransformerAnimationEnd() {
        animationListener?.get()?.onEnterLockScreenTransformerAnimationEnd()
    }

    fun onExitTransformerAnimationEnd() {
        IxviZoUtils.setScenarioStateEnd(489L)
        // This clears the flag so a later exit animation can start.
        this.isExitAnimationStarted = false
    }

    fun startTransformerAnimationWithShowBouncer(startUpTime: Long) {
        this.onTransformerAnimationWithBouncerBegin()
        this.post {
            this.startCurrentTemplatePreviewAnim(false, true, 1.0F)
            logStartUpTime(startUpTime)
        }
    }

    fun startExitTransformerAnimationWithShowBouncer() {
        this.onExitTransformerAnimationWithBouncerBegin()
        this.post {
            this.invalidateBackup()
            this.startCurrentTemplatePreviewAnim(
                true, true, 1.0F, listener = this.createTemplateRadiusAnimationListener(
                    this.currentLockTemplatePreviewView,
                    this.context.resources.getDimension(R.dimen.kg_main_item_preview_radius)
                )
            )
        }
    }

    fun startTransformerAnimationUnlock() {
        val position = this.currentTransformerInfo?.currentPositionInfo
        // With no current position, nothing starts, not even the begin callback.
        if (position == null) {
            Log.w(TAG, "startTransformerAnimationUnlock failed: currentTransformerInfo?.currentPositionInfo = " + position)
            return
        }
        this.onTransformerAnimationUnlockBegin()
        this.post {
            this.startBackupHandler()
            this.startCurrentTemplatePreviewAnim(
                false, false, 1.0F, this.createShowAboveWallpaperLayersAnimator()
            )
            // 0 is View.VISIBLE. Only views already shown fade or slide in.
            if (tvTitle.visibility == 0) {
                this.startTitleAlphaAnim(0.0F, 1.0F, 100L, this.createAlphaEaseStyle())
            }
            if (tvDescription.visibility == 0) {
                this.startDescriptionAlphaAnim(0.0F, 1.0F, 100L, this.createAlphaEaseStyle())
            }
            if (leftTemplateViewContainer.visibility == 0) {
                this.startLeftPreviewTranslateInAnim()
            }
            if (rightTemplateViewContainer.visibility == 0) {
                this.startRightPreviewTranslateInAnim()
            }
            if (bottomTemplateViewContainer.visibility == 0) {
                this.startBottomPreviewTranslateInAnim()
            }
            // The custom button fades in for every entrance item type except 4.
            if (this.entranceCurrentPositionInfo?.itemType != 4) {
                this.startCustomButtonAlphaAnim(0.0F, 1.0F, 100L, this.createCustomButtonAlphaEaseStyle())
            }
            this.startCancelButtonAlphaAnim(0.0F, 1.0F, 100L, this.createAlphaEaseStyle())
            this.startApplyButtonAlphaAnim(0.0F, 1.0F, 100L, this.createAlphaEaseStyle())
        }
    }

    fun startExitTransformerAnimation() {
        this.onExitTransformerAnimationBegin()
        Log.i(
            TAG, "startExitTransformerAnimation, currentTemplateFromScaleX = $currentTemplateFromScaleX, finalTranslationY = $finalTranslationY"
        )
        // Alpha is reset to 1 so the exit animation starts from a fully opaque layer.
        this.alpha = 1.0F
        this.post {
            Log.i(
                TAG, "startExitTransformerAnimation"
            )
            this.invalidateBackup()
            val cornerRadius =
                this.context.resources.getDimension(R.dimen.kg_main_item_preview_radius)
            val isCurrentTemplate =
                this.currentTransformerInfo?.currentPositionInfo?.itemType == 1
            this.startExitRadiusAnimation(
                createTemplateRadiusAnimationListener(
                    if (isCurrentTemplate || !this.applySuccess) this.myLockTemplatePreviewView else currentLockTemplatePreviewView,
                    cornerRadius
                ), isCurrentTemplate
            )
            val toAlpha = if (applySuccess) 1.0F else 0.0F
            // This is true only when apply failed and the entrance item had itemType 4. It forces
            // the animated path below rather than a plain visibility switch.
            val needHideCurrentContainer = !applySuccess && entranceCurrentPositionInfo?.itemType == 4
            // For the current template the container just snaps to VISIBLE or GONE without
            // animation. Otherwise it fades to 1 on success or to 0 on failure.
            if (isCurrentTemplate && !needHideCurrentContainer) {
                this.currentTemplateViewContainer.visibility =
                    if (applySuccess) View.VISIBLE else View.GONE
            } else {
                this.startCurrentTemplatePreviewAnim(true, false, toAlpha, null, 0.3F)
            }
            this.startMyTemplatePreviewExitAnim()
            if (tvTitle.visibility == 0) {
                this.startTitleAlphaAnim(1.0F, 0.0F, 0L, this.createAlphaDismissEaseStyle())
            }
            if (tvDescription.visibility == 0) {
                this.startDescriptionAlphaAnim(1.0F, 0.0F, 0L, this.createAlphaDismissEaseStyle())
            }
            if (leftTemplateViewContainer.visibility == 0) {
                this.startLeftPreviewTranslateInAnim(finalTranslateXForLeft, 0.0F)
            }
            if (rightTemplateViewContainer.visibility == 0) {
                this.startRightPreviewTranslateInAnim(finalTranslateXForRight, 0.0F)
            }
            if (bottomTemplateViewContainer.visibility == 0) {
                this.startBottomPreviewTranslateInAnim(
                    finalTranslateYForBottom,
                    containerHeight * 0.5f / 2
                )
            }
            // The custom button may be absent from the container. It is hidden only if found.
            val customButton: View? = this.currentTemplateViewContainer.findViewById(R.id.tv_custom)
            customButton?.visibility = View.GONE
            // This is cleared so the next entrance does not reuse this item type for the custom
            // button or hide decisions.
            this.entranceCurrentPositionInfo = null
        }
    }

}
