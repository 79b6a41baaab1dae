package com.miui.keyguard.editor.view

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.miui.keyguard.editor.edit.base.BaseTemplateView
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LockScreenTransformerLayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val TAG = "Keyguard-Editor-LockScreenTransformerLayer"

    // ===== Backup related fields =====
    // Delay in ms before the backup runnable fires
    private val _backupTimeout: Long = 800L

    // ===== Initial Scale Factors for Neighboring Templates =====
    // Base scale factor for the left/right neighboring containers.
    private var _neighboringInitialScale = 0f

    // ===== Area Calculation Fields =====
    private var previewRadiusPixel = 0f

    // ===== References to other layers/containers =====
    private lateinit var tvTitle: TextView
    private lateinit var tvDescription: TextView
    private lateinit var leftTemplateViewContainer: FrameLayout
    private lateinit var myTemplateViewContainer: FrameLayout
    private lateinit var rightTemplateViewContainer: FrameLayout
    private lateinit var bottomTemplateViewContainer: FrameLayout

    // ===== Template preview view references =====
    private var currentLockTemplatePreviewView: View? = null
    private var myLockTemplatePreviewView: View? = null
    private var myHomeTemplatePreviewView: View? = null

    // ===== Bottom container specific animation parameters =====

    // Total vertical height used to place the bottom container
    private var containerHeight = 0f

    // Vertical translation for the bottom container in the "exit" state
    private var finalTranslateYForBottom = 0f

    // Horizontal translation for left and right preview cards during transformer animation
    private var finalTranslateXForLeft = 0f
    private var finalTranslateXForRight = 0f

    // ===== Backup handling data =====
    private var isBackupInvalid = false
    private var applySuccess = false

    /**
     * Sets up the initial state (ready to be "entered") for the transformer layer.
     */
    fun setupTransformerInitialState() {
        // Hide text views initially if they are visible
        if (tvTitle.visibility == VISIBLE) {
            tvTitle.alpha = 0f
        }
        if (tvDescription.visibility == VISIBLE) {
            tvDescription.alpha = 0f
        }

        // Set the initial scale for all visible neighboring containers
        if (leftTemplateViewContainer.visibility == VISIBLE) {
            // Neighbors start enlarged to 1.5x their base scale, e.g. 0.6 becomes 0.9; the exit
            // state returns them to the base scale.
            leftTemplateViewContainer.scaleX = _neighboringInitialScale * 1.5f
            leftTemplateViewContainer.scaleY = _neighboringInitialScale * 1.5f
            // Reset so a translation left from an earlier exit state doesn't offset the entrance.
            leftTemplateViewContainer.translationX = 0f // Ensure it starts from 0
        }
        if (rightTemplateViewContainer.visibility == VISIBLE) {
            rightTemplateViewContainer.scaleX = _neighboringInitialScale * 1.5f
            rightTemplateViewContainer.scaleY = _neighboringInitialScale * 1.5f
            rightTemplateViewContainer.translationX = 0f
        }
        if (bottomTemplateViewContainer.visibility == VISIBLE) {
            bottomTemplateViewContainer.scaleX = 1.5f
            bottomTemplateViewContainer.scaleY = 1.5f
            // Starts the bottom container a quarter of containerHeight lower, e.g. 800 px gives
            // 200 px, and at 1.5x scale.
            bottomTemplateViewContainer.translationY = (containerHeight * 0.5f / 2)
        }
        setViewsAlpha(0f)
        // The type check also covers a null preview view, so nothing happens when it is absent.
        currentLockTemplatePreviewView.let {
            if (it is BaseTemplateView) {
                it.clockLayer?.alpha = 0f
            }
        }
    }

    /**
     * Sets up the initial state (ready to be "exited") for the transformer layer.
     * @param applySuccess Indicates whether the apply operation was successful.
     */
    fun setupExitTransformerInitialState(applySuccess: Boolean) {
        // Set the target state for the "exit" animation.
        if (leftTemplateViewContainer.visibility == VISIBLE) {
            leftTemplateViewContainer.translationX = finalTranslateXForLeft
            leftTemplateViewContainer.scaleX = _neighboringInitialScale
            leftTemplateViewContainer.scaleY = _neighboringInitialScale
        }

        if (rightTemplateViewContainer.visibility == VISIBLE) {
            rightTemplateViewContainer.translationX = finalTranslateXForRight
            rightTemplateViewContainer.scaleX = _neighboringInitialScale
            rightTemplateViewContainer.scaleY = _neighboringInitialScale
        }

        // Bottom container takes its exit position at full scale
        if (bottomTemplateViewContainer.visibility == VISIBLE) {
            bottomTemplateViewContainer.translationY = finalTranslateYForBottom
            bottomTemplateViewContainer.scaleX = 1.0f
            bottomTemplateViewContainer.scaleY = 1.0f
        }

        // Kept so later steps know whether the apply succeeded.
        this.applySuccess = applySuccess
        // On a failed apply the locally built lock and home previews go into
        // myTemplateViewContainer; on success they are not added here.
        if (!applySuccess && myLockTemplatePreviewView != null) {
            // 如果应用失败，需要在这里把本地预览图像添加到容器中
            val provider = RoundOutlineProvider(previewRadiusPixel)
            addTemplatePreviewView(
                myTemplateViewContainer,
                myLockTemplatePreviewView!!,
                provider
            )
            addTemplatePreviewView(
                myTemplateViewContainer,
                myHomeTemplatePreviewView!!,
                provider,
                false
            )
            val previewView = myLockTemplatePreviewView
            if (previewView is BaseTemplateView) {
                // The clock and hierarchy layers start hidden so they can be faded in separately.
                previewView.clockLayer?.alpha = 0f
                previewView.hierarchyLayer?.alpha = 0f
            }
            myTemplateViewContainer.visibility = VISIBLE
        }
    }

    /**
     * Starts the transformer preview animation.
     */
    fun startTransformerAnimation(startTime: Long, previewDelay: Long) {
        // Without a current position there is nothing to animate from, so the whole entrance,
        // including the backup timer, is skipped.
        if (currentTransformerInfo?.currentPositionInfo == null) {
            Log.e(TAG, "startTransformerAnimation skipped: currentTransformerInfo?.currentPositionInfo = null")
            return
        }
        onTransformerAnimationBegin()
        // Deferred with post so the animations start in a later main-thread message, after the
        // caller's state changes are queued.
        post {
            startBackupHandler()
            startCurrentTemplatePreviewAnim(previewDelay)

            // 标题和描述的透明度动画
            if (tvTitle.visibility == VISIBLE) {
                startTitleAlphaAnim(
                    0f,
                    1f,
                    100L,
                    createAlphaEaseStyle()
                )
            }
            if (tvDescription.visibility == VISIBLE) {
                startDescriptionAlphaAnim(
                    0f,
                    1f,
                    100L,
                    createAlphaEaseStyle()
                )
            }

            // 左侧预览图像动画
            if (leftTemplateViewContainer.visibility == VISIBLE) {
                startLeftPreviewTranslateInAnim()
            }

            // 右侧预览图像动画
            if (rightTemplateViewContainer.visibility == VISIBLE) {
                startRightPreviewTranslateInAnim()
            }

            // 底部预览图像动画
            if (bottomTemplateViewContainer.visibility == VISIBLE) {
                startBottomPreviewTranslateInAnim()
            }
            // The custom button fades in unless the entrance item type is 4; a missing entrance
            // position still shows it.
            if (entranceCurrentPositionInfo == null || entranceCurrentPositionInfo!!.itemType != 4) {
                startCustomButtonAlphaAnim(
                    0f,
                    1f,
                    100L,
                    createCustomButtonAlphaEaseStyle()
                )
            }
            startCancelButtonAlphaAnim(
                0f,
                1f,
                100L,
                createAlphaEaseStyle()
            )
            startApplyButtonAlphaAnim(
                0f,
                1f,
                100L,
                createAlphaEaseStyle()
            )
            logStartUpTime(startTime)
        }
    }

    fun logStartUpTime(startTime: Long) {
        // A startTime of zero or less means no start was recorded, so no cost is logged; the cost
        // is measured against elapsedRealtime.
        if (startTime > 0) {
            val cost = SystemClock.elapsedRealtime() - startTime
            Log.d(TAG, "Startup time part2: $cost")
        }
    }

    /**
     * Cleanup method for when the activity is destroyed.
     */
    fun onActivityDestroy() {
        // 清理备份处理
        invalidateBackup()
    }

    /**
     * Gets the backup invalid status
     */
    fun isBackupInvalid(): Boolean {
        // True after invalidateBackup until the next startBackupHandler.
        return isBackupInvalid
    }

    // ===== Private Fields =====

    private var currentTransformerInfo: TransformerInfo? = null
    private var delayJob: Job? = null
    private var entranceCurrentPositionInfo: TransformerPositionInfo? = null

    private fun startBackupHandler() {
        // Cleared on each start so a backup from an earlier invalidation doesn't stay marked
        // invalid.
        isBackupInvalid = false
        delayJob?.cancel()
        // Only one backup timer runs at a time: any earlier job is cancelled first, and after
        // _backupTimeout (800 ms) the backup runnable is invoked on the main dispatcher unless
        // invalidateBackup cancels it.
        delayJob = EditorActivityViewModel.getCoroutineScope(context).launch(Dispatchers.Main) {
            delay(_backupTimeout)
            backupRunnable.invoke(this@LockScreenTransformerLayer)
        }
    }

    private fun invalidateBackup() {
        Log.d(TAG, "lock transformer invalidateBackup")
        // Set before cancelling so isBackupInvalid() reports true even if the delayed job is
        // already running.
        isBackupInvalid = true
        delayJob?.cancel()
        // A null token removes every pending callback and message on the backup handler, not just
        // ones posted here.
        getBackupHandler().removeCallbacksAndMessages(null)
    }
}
