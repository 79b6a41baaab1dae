/*
 * Plays the enter and exit transitions of the editor's template pager. The current template
 * preview fades in or out while the neighbouring previews slide and shrink into their pager
 * positions, and the title, description and buttons fade with them. The layer inflates a layout
 * with current, "my", left, right and bottom containers and fills them with scaled-down previews
 * built from TransformerInfo. Target positions are computed in init, recomputed by
 * resetAnimDimens, and read by the Folme animations. Callers run inflateAndInit,
 * setTransformerInfo and a setup*InitialState method before a start*Animation method. Enter paths
 * end in onAllTransformerCompleted, reached from the bottom container's animation or from an 800
 * ms backup coroutine.
 */
package com.miui.keyguard.editor.view

import android.content.Context
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator
import com.miui.keyguard.editor.homepage.util.ResourcesProvider
import com.miui.keyguard.editor.homepage.view.CustomButtonView
import com.miui.keyguard.editor.homepage.view.generator.FactoryParams
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import java.lang.ref.WeakReference
import kotlinx.coroutines.Job
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import com.miui.keyguard.editor.base.TemplateViewFactory
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.template.TemplateApi
import com.miui.keyguard.editor.data.template.WallpaperSource
import com.miui.keyguard.editor.data.util.DataUtil
import com.miui.keyguard.editor.edit.base.BaseTemplateView
import com.miui.keyguard.editor.utils.LargeFontLanguageHelper
import com.miui.keyguard.editor.utils.Wallpaper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.isActive
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import miuix.animation.Folme
import android.graphics.Bitmap
import android.util.TypedValue
import com.miui.keyguard.editor.EditorServiceManager
import com.miui.keyguard.editor.homepage.util.CrossListViewUtil
import com.miui.keyguard.editor.utils.CommonUtils
import com.miui.keyguard.editor.utils.canUseBlur
import com.miui.keyguard.editor.utils.ViewUtil
import android.widget.ImageView
import android.os.SystemClock
import kotlinx.coroutines.delay
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.animation.DecelerateInterpolator
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo
import miuix.animation.property.ViewProperty
import miuix.animation.utils.EaseManager
import com.bumptech.glide.Glide
import com.miui.keyguard.editor.utils.IxviZoUtils
import com.miui.keyguard.editor.utils.TemplateRadiusAnimationListener
import kotlin.jvm.JvmOverloads

/**
 * Fallback completion step. startBackupHandler invokes it after _backupTimeout (800 ms). It calls
 * onAllTransformerCompleted unless the layer is null or invalidateBackup has set isBackupInvalid
 * in the meantime.
 */
val backupRunnable: (LockScreenTransformerLayer?) -> Unit = LockScreenTransformerLayerBackupRunnable
/**
 * Puts a preview view into a template container with rounded clipping. With removeOtherView true,
 * every child except TextViews (such as the custom button) is removed first. With false the
 * existing children stay, which is how the home preview is stacked next to the lock preview. The
 * outline provider is rescaled in place by the view's scale, so each call needs its own provider
 * instance; sharing one would compound the scaling.
 */
internal fun addTemplatePreviewView(underlay: android.widget.FrameLayout,
                                    clockView: View,
                                    outlineProvider: RoundOutlineProvider,
                                    removeOtherView: Boolean = true) {
    clockView.setTemplatePreviewRoundOutline(outlineProvider)
    if (removeOtherView) {
        // walk backwards so removals don't shift the children still to be checked
        var i = underlay.childCount - 1
        while (i >= 0) {
            val it = underlay.getChildAt(i)
            // we dont remove textview
            if (it !is TextView) {
                underlay.removeView(it)
            }
            i--
        }
    }
    // Index 0 places the preview beneath every remaining child, so kept TextViews stay on top.
    // When the home preview is added later with removeOtherView false, it also goes to index 0 and
    // so is drawn before the lock preview.
    underlay.addView(clockView, 0)
}

/**
 * Clips the view to the outline after dividing the corner radius by the view's smaller scale. The
 * outline is expressed in the view's own unscaled coordinates, while the user sees it scaled.
 * Example: scaleX 0.25 and scaleY 0.3 give max(4, 3.33) = 4, so a radius of 40 becomes 160 and
 * shows as about 40 px on screen along the more shrunken axis.
 */
private fun View.setTemplatePreviewRoundOutline(outline: RoundOutlineProvider) {
    clipToOutline = true
    outline.radius *= (1f / scaleX).coerceAtLeast(1f / scaleY)
    outlineProvider = outline
}

private const val TAG = "Keyguard-Editor-LockScreenTransformerLayer"
/**
 * Event codes passed to TransformerEventListener.onTransformerBegin and onTransformerFinished. The
 * class itself passes the companion's EVENT_ENTER_UNLOCK, which has the same value 1 as
 * EVENT_UNLOCK_ENTER.
 */
const val EVENT_UNLOCK_ENTER = 1
const val EVENT_LOCKED_UNLOCK = 2
const val EVENT_LOCKED_ENTER = 3
const val EVENT_EXIT = 4

class LockScreenTransformerLayer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    // UI 管理
    private var layerRoot: LinearLayout? = null                     // 整个转场动画视图

    private var topContainer: LinearLayout? = null                  // 左上侧视图容器

    private var titleContainer: RelativeLayout? = null              // 中部视图容器

    private lateinit var leftTemplateViewContainer: FrameLayout     // 左侧模板视图容器

    private lateinit var myTemplateViewContainer: FrameLayout       // 我的模板视图容器

    private lateinit var rightTemplateViewContainer: FrameLayout    // 右侧模板视图容器

    private lateinit var currentTemplateViewContainer: FrameLayout  // 当前模板视图容器

    private lateinit var bottomTemplateViewContainer: FrameLayout   // 底部模板视图容器

    /**
     * Both this and cancelButton are held weakly and supplied by attachExternalViews. The button
     * alpha animations log a warning and return when the referent is gone.
     */
    var applyButton: WeakReference<View>? = null                   // 保存按钮

    var cancelButton: WeakReference<View>? = null                  // 取消按钮

    private lateinit var tvCustom: CustomButtonView                         // 定制按钮

    private lateinit var tvTitle: TextView                                  // 左侧标题

    private lateinit var tvDescription: TextView                            // 左侧描述

    /**
     * Set through setLockScreenTransformerAnimationListener and notified when the enter transition
     * completes. It is held weakly, so a cleared listener is simply skipped.
     */
    private var animationListener: WeakReference<LockScreenTransformerAnimationListener>? = null

    /**
     * Whether the template was applied. It makes an applied history item (type 2) render as a live
     * template view, chooses which preview the exit radius animation follows, and decides whether
     * the current container stays or fades out on exit.
     */
    private var applySuccess: Boolean = false

    /**
     * End scale of the left and right containers; their enter animation starts at 1.5 times this
     * value. It is re-read in resetAnimDimens.
     */
    private var _neighboringInitialScale: Float = 0f

    private var filePathGenerator = TemplateFilePathGenerator(context)

    /**
     * Set once the layout has been added. It keeps inflateAndInit from inflating twice and gates
     * the reset methods that touch inflated views.
     */
    var isInflatedContentView: Boolean = false

    private var leftTemplatePreviewView: View? = null                   // 左侧模板视图

    private var myHomeTemplatePreviewView: View? = null                 // MyPage视图

    private var myLockTemplatePreviewView: View? = null                 // 我的模板视图

    private var rightTemplatePreviewView: View? = null                  // 右侧模板视图

    private var currentHomeTemplatePreviewView: View? = null            // 当前模版桌面视图

    private var currentLockTemplatePreviewView: View? = null           // 当前模版锁屏视图

    private var bottomTemplatePreviewView: View? = null                 // 底部模板视图

    var previewRadiusPixel: Float
        private set

    val reallyPreviewWidth get() = previewWidth

    /**
     * Last info passed to setTransformerInfo. onScreenConfigurationChanged reuses it to rebuild
     * the neighbouring previews, and the start methods check that it has a current position.
     */
    private var currentTransformerInfo: TransformerInfo? = null

    // ===== Backup related fields =====
    // Delay in ms before the backup runnable fires
    private val _backupTimeout: Long = 800L

    /**
     * Checked by backupRunnable. startBackupHandler clears it and invalidateBackup sets it, so a
     * pending fallback that wakes after completion does nothing.
     */
    internal var isBackupInvalid: Boolean = false

    private var outRealSize: Point

    private var realScreenWidth = 0   //屏幕宽度

    private var realScreenHeight = 0  //屏幕高度

    private var containerWidth = 0F         // 模板容器宽度

    private var containerPadding = 0f     // 为 Preview 提供的 Padding，

    /**
     * Height given to every template container by the init*Container methods. A quarter of it
     * (containerHeight * 0.5 / 2) is the bottom container's off-position translationY.
     */
    private var containerHeight: Float = 0f

    private var previewWidth = 0F           // 转场 Preview 宽度

    private var previewHeight = 0F          // 转场 Preview 高度

    /**
     * Extra factor applied on top of realTemplateScaleX to size the home-screen preview inside the
     * current container.
     */
    private var homeScale = 0f

    
    /**
     * Pixels subtracted from the home preview's translationY while entering, and added to the
     * custom button's bottom margin in onInit.
     */
    private var homeExtraHeight: Int = 0

    private var isRtl: Boolean = false

    /**
     * Ratio of preview size to real screen size; e.g. a 270 px wide preview on a 1080 px screen
     * gives 0.25. The bouncer variants are these values times unlockFactor.
     */
    var finalScaleX = 0.0f

    var finalScaleY = 0.0f

    /**
     * Full real-screen size given to live template views. They lay out as on the real lock screen
     * before being scaled down by realTemplateScaleX and realTemplateScaleY.
     */
    private lateinit var layoutParamsForRealTemplateView: FrameLayout.LayoutParams

    private var realTemplateScaleX = 0f

    private var realTemplateScaleY = 0f

    /**
     * realTemplateScaleX times homeScale, applied to both axes of the home preview.
     */
    private var homeTemplateScale = 0f

    private var actualTopForCurrentTemplate = 0f            // 当前模板主视图 top 绝对值

    private var finalTranslateXForLeft: Float = 0f

    /**
     * Vertical translation that brings a preview centred on the screen up to
     * actualTopForCurrentTemplate. Each bouncer variant is this value times unlockFactor.
     */
    var finalTranslationY = 0.0f

    /**
     * Current position captured by setTransformerInfo on enter. The exit call of
     * setTransformerInfo reads it to choose the "my" previews, and the start methods read its
     * itemType to decide on the custom button fade. startExitTransformerAnimation clears it.
     */
    var entranceCurrentPositionInfo: TransformerPositionInfo? = null

    /**
     * Raised by the normal enter and the bouncer enter, and cleared in
     * onTransformerAnimationFinished. Together with isUnlockAnimationStarted it drives
     * isEnterAnimWaitUnlock.
     */
    var isEnterAnimationStarted: Boolean = false

    /**
     * One-shot callback, run and then cleared at the end of onAllTransformerCompleted.
     */
    private var enterAnimationCompleteListener: Runnable? = null

    /**
     * Raised by startTransformerAnimationUnlock. It makes onTransformerAnimationFinished report
     * EVENT_LOCKED_ENTER when the unlock-enter flag is not set.
     */
    var isLockedEnterAnimationStarted: Boolean = false

    /**
     * Raised by both exit paths. Once true, hideTransformLayerRunnable no longer hides the layer,
     * so an enter completion that arrives after an exit has begun leaves the layer visible.
     */
    var startExit: Boolean = false

    var isExitAnimationStarted: Boolean = false

    /**
     * Raised by the bouncer enter and cleared in onTransformerAnimationUnlockFinished.
     */
    var isUnlockAnimationStarted: Boolean = false

    /**
     * Raised by startTransformerAnimation; it gives EVENT_ENTER_UNLOCK priority in
     * onTransformerAnimationFinished.
     */
    var isUnlockEnterAnimationStarted: Boolean = false

    /**
     * The pending backup coroutine. startBackupHandler cancels the previous one before launching,
     * so at most one fallback held here is pending.
     */
    private var delayJob: Job? = null

    /**
     * Created on first access. invalidateBackup accesses it to clear the handler's queue.
     */
    private val backupHandlerDelegate: Lazy<Handler> =
        lazy { Handler(Looper.getMainLooper()) }

    private val backupHandler: Handler
        get() = backupHandlerDelegate.value

    /**
     * Final enter step, run 300 ms after onAllTransformerCompleted launches its work. It hides the
     * layer unless an exit has started. It then marks the view model's transform as finished and
     * notifies its transformer callback, whether or not the layer was hidden. It touches nothing
     * on the view model when getViewModel returns null.
     */
    private val hideTransformLayerRunnable = Runnable {
        if (!startExit) {
            hideTransformerLayer()
        }
        EditorActivityViewModel.getViewModel(context)?.apply {
            isTransformFinished = true
            onTransformerCallback?.onEnterLockScreenTransformerAnimationEnd()
        }
    }

    /**
     * Translation that carries the right container to its pager position. It is computed in init
     * and resetAnimDimens alongside finalTranslateXForLeft.
     */
    private var finalTranslateXForRight: Float = 0f

    private var verticalOffscreenOffset = 0F

    /**
     * Negative, so the bottom container rises by the pager's bottom offscreen offset plus the
     * container padding.
     */
    private var finalTranslateYForBottom: Float = 0f

    /**
     * Inverse of the final preview scale, e.g. 1080 / 270 = 4. It is logged at the start of the
     * exit animation.
     */
    private var currentTemplateFromScaleX = 0f

    private var currentTemplateFromScaleY = 0f

    /**
     * Multiplier for the bouncer targets. With finalScaleX 0.25 the bouncer scale is 0.25 * 1.38 =
     * 0.345, and a finalTranslationY of -600 becomes -828.
     */
    private val unlockFactor = 1.38F

    var finalScaleXWithShowBouncer = 0.0f

    var finalScaleYWithShowBouncer = 0.0f

    var finalTranslationYWithShowBouncer = 0.0f

    /**
     * False while setTransformerInfo prepares an exit. In that case the "my" previews are rebuilt,
     * the home preview keeps no homeExtraHeight shift, and type -1 items get no negative-card
     * background.
     */
    private var isEnter: Boolean = true

    /**
     * Horizontal gap the pager leaves for its neighbouring items; it is part of both side
     * translations.
     */
    private var pagerOffscreenOffset = 0F

    /**
     * Listeners told about every begin and finish event. addEventListener appends without checking
     * for duplicates, so a listener added twice receives each event twice.
     */
    var transformerEventListener: MutableList<TransformerEventListener> = ArrayList()

    private val neighboringInitialScale get() = _neighboringInitialScale

    private val TAG: String = "Keyguard-Editor-LockScreenTransformerLayer"

    /**
     * True between an enter start and a bouncer unlock start, i.e. isEnterAnimationStarted without
     * isUnlockAnimationStarted.
     */
    val isEnterAnimWaitUnlock: Boolean
        get() = isEnterAnimationStarted && !isUnlockAnimationStarted

    companion object {

        private const val TAG = "Keyguard-Editor-LockScreenTransformerLayer"

        /**
         * Fades the template's clock layer from 0 to 1 over 300 ms with a decelerating curve. The
         * end listener pins alpha to exactly 1. The log reports the computed delay, the target
         * time and how long the post took.
         */
        private fun delayedStartAlphaAnim(
            templateView: BaseTemplateView,
            layer: LockScreenTransformerLayer,
            enterDelayTime: Long,
            previewAnimTime: Long,
            postTime: Long
        ) {
            val targetView = templateView.clockLayer
            layer.setViewAlpha(targetView, 0f)
            val outAnimator = ValueAnimator()
            outAnimator.setFloatValues(0f, 1f)
            outAnimator.duration = 300L
            outAnimator.interpolator = DecelerateInterpolator(1f)
            outAnimator.addUpdateListener { animator: ValueAnimator ->
                val value = animator.animatedValue as Float
                layer.setViewAlpha(targetView, value)
            }
            outAnimator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    layer.setViewAlpha(targetView, 1f)
                }
            })
            outAnimator.start()
            Log.i(
                "Keyguard-Editor-LockScreenTransformerLayer",
                "delay start alpha anim edit delayTime = " + enterDelayTime + ", startAnimTime = " + previewAnimTime + ", post use time = " + (System.currentTimeMillis() - postTime)
            )
        }
        /**
         * Begin/finish event code 1, unlock-enter; the bouncer, locked-enter and exit paths pass
         * EVENT_LOCKED_UNLOCK (2), EVENT_LOCKED_ENTER (3) and EVENT_EXIT (4).
         */
        const val EVENT_ENTER_UNLOCK: Int = 1
    }

    /**
     * Computes every geometry field once from resources. resetAnimDimens repeats these steps when
     * the configuration changes, so any new derived field must be added to both.
     */
    init {
        orientation = VERTICAL
        clipChildren = false
        clipToPadding = true

        _neighboringInitialScale = ResourcesProvider.provideMinScaleForNeighboringItem(context)
        filePathGenerator = TemplateFilePathGenerator(context)
        previewRadiusPixel = ResourcesProvider.providePreviewRadius(context)

        outRealSize = ResourcesProvider.provideRealSize(context)
        realScreenWidth = outRealSize.x
        realScreenHeight = outRealSize.y
        containerWidth = ResourcesProvider.provideTemplateContainerWidth(context)
        containerPadding = ResourcesProvider.provideTemplateContainerPadding(context).toFloat()

        containerHeight = ResourcesProvider.provideTemplateContainerHeight(context, FactoryParams(false))
        isRtl = DeviceUtil.isRtl(context)
        previewWidth = ResourcesProvider.provideTemplatePreviewWidth(context)
        previewHeight = ResourcesProvider.provideTemplatePreviewHeight(context)

        homeScale = ResourcesProvider.provideHomeScale(context)
        homeExtraHeight = ResourcesProvider.provideHomeExtraHeight(context)

        // Example: a 270 x 600 preview on a 1080 x 2400 screen gives 0.25 x 0.25.
        finalScaleX = previewWidth / realScreenWidth
        finalScaleY = previewHeight / realScreenHeight
        layoutParamsForRealTemplateView = FrameLayout.LayoutParams(realScreenWidth, realScreenHeight)


        realTemplateScaleX = previewWidth / realScreenWidth
        realTemplateScaleY = previewHeight / realScreenHeight
        // Example: realTemplateScaleX 0.25 and a homeScale of 0.8 give a home preview at 0.2.
        homeTemplateScale = realTemplateScaleX * homeScale

        // Absolute top of the current preview inside the layer. It adds the layer top margin, the
        // title bar height, the floor and lock-page margins, and the container padding that insets
        // the preview.
        actualTopForCurrentTemplate = resources.getDimensionPixelSize(R.dimen.kg_main_pager_margin_top) +
                resources.getDimensionPixelSize(R.dimen.kg_main_item_floor_title_bar_height) +
                resources.getDimensionPixelSize(R.dimen.kg_main_item_floor_pager_margin_top) +
                resources.getDimensionPixelSize(R.dimen.kg_main_pager_margin_top_lock) +
                containerPadding

        val finalTopAbsoluteValue = actualTopForCurrentTemplate
        // A preview of height h centred on a screen of height H has its top at (H - h) / 2, so
        // subtracting that from the target top gives the move. Example: H 2400, h 600 and a target
        // of 300 give 900 and a translation of -600.
        val currentTemplateVerticalOffset = (realScreenHeight - previewHeight) / 2

        finalTranslationY = finalTopAbsoluteValue - currentTemplateVerticalOffset


        pagerOffscreenOffset = ResourcesProvider.provideHorizontalPagerOffscreenOffset(context)

        // A container scaled to s about its centre loses (1 - s) * width / 2 on each side. The
        // right item therefore moves by the pager offset plus that shrink plus scaled padding:
        // negative in LTR, positive in RTL. Example LTR: offset 100, s 0.8, width 800 and padding
        // 20 give -100 - 80 - 16 = -196.
        finalTranslateXForRight = if (isRtl) {
            val actualTranslationXValue = pagerOffscreenOffset + (1 - _neighboringInitialScale) * containerWidth / 2
            actualTranslationXValue + containerPadding * _neighboringInitialScale

        } else {
            val actualTranslationXValue = -pagerOffscreenOffset - (1 - _neighboringInitialScale) * containerWidth / 2
            actualTranslationXValue - containerPadding * _neighboringInitialScale
        }

        verticalOffscreenOffset = ResourcesProvider.provideBottomPagerOffscreenOffset(context)
        // Example: an offscreen offset of 120 and padding 20 give -140, lifting the bottom
        // container.
        finalTranslateYForBottom = -verticalOffscreenOffset - containerPadding

        // Mirror of the right side: positive in LTR, so the same example gives +196.
        finalTranslateXForLeft = if (isRtl) {
            val actualTranslationXValue = -pagerOffscreenOffset - (1 - _neighboringInitialScale) * containerWidth / 2
            actualTranslationXValue - containerPadding * _neighboringInitialScale
        } else {
            val actualTranslationXValue = pagerOffscreenOffset + (1 - _neighboringInitialScale) * containerWidth / 2
            actualTranslationXValue + containerPadding * _neighboringInitialScale
        }


        // 当前模板起始 Scale 数值
        currentTemplateFromScaleX = realScreenWidth / previewWidth
        currentTemplateFromScaleY = realScreenHeight / previewHeight

        finalScaleXWithShowBouncer = finalScaleX * unlockFactor
        finalScaleYWithShowBouncer = finalScaleY * unlockFactor
        finalTranslationYWithShowBouncer = finalTranslationY * unlockFactor


    }

    fun setEnterAnimationCompleteListener(enterAnimationCompleteListener: Runnable?) {
        this.enterAnimationCompleteListener = enterAnimationCompleteListener
    }

    /**
     * 重置底部模板容器的尺寸，并设置其内边距
     *
     * @param width 新的容器宽度（以像素为单位）
     * @param height 新的容器高度（以像素为单位）
     * @param padding 容器四周的内边距（以像素为单位）
     */
    private fun resetBottomTemplateContainerDimens(width: Int, height: Int, padding: Int) {
        // When the container has no layout params, the safe call yields null and null is assigned
        // back, so only the padding changes.
        bottomTemplateViewContainer.layoutParams = bottomTemplateViewContainer.layoutParams?.apply {
            this.width = width
            this.height = height
        }
        bottomTemplateViewContainer.setPadding(padding, padding, padding, padding)
    }

    private fun resetCurrentTemplateContainerDimens(width: Int, height: Int, padding: Int) {
        currentTemplateViewContainer.layoutParams = currentTemplateViewContainer.layoutParams?.apply {
            this.width = width
            this.height = height
        }
        currentTemplateViewContainer.setPadding(padding, padding, padding, padding)
    }

    /**
     * 重置左侧模板容器的尺寸、起始外边距，并设置内边距。
     *
     * @param width 容器宽度（以像素为单位）
     * @param height 容器高度（以像素为单位）
     * @param padding 容器内边距值（以像素为单位）
     */
    private fun resetLeftTemplateContainerDimens(width: Int, height: Int, padding: Int) {
        // Start margin taken from kg_main_item_container_width_minus. It is applied only when the
        // params support margins.
        val marginStart = resources.getDimensionPixelSize(R.dimen.kg_main_item_container_width_minus)
        leftTemplateViewContainer.layoutParams = leftTemplateViewContainer.layoutParams?.apply {
            this.width = width
            this.height = height
            if (this is ViewGroup.MarginLayoutParams) this.marginStart = marginStart
        }
        leftTemplateViewContainer.setPadding(padding, padding, padding, padding)
    }

    private fun resetMyTemplateContainerDimens(width: Int, height: Int, padding: Int) {
        myTemplateViewContainer.layoutParams = myTemplateViewContainer.layoutParams?.apply {
            this.width = width
            this.height = height
        }
        myTemplateViewContainer.setPadding(padding, padding, padding, padding)
    }

    /**
     * 重置右侧模板视图容器的尺寸和内边距
     *
     * @param width 容器的宽度（以像素为单位）
     * @param height 容器的高度（以像素为单位）
     * @param padding 容器内部的填充值（以像素为单位）
     */
    private fun resetRightTemplateContainerDimens(width: Int, height: Int, padding: Int) {
        rightTemplateViewContainer.layoutParams = rightTemplateViewContainer.layoutParams?.apply {
            this.width = width
            this.height = height
        }
        rightTemplateViewContainer.setPadding(padding, padding, padding, padding)
    }

    /**
     * Inflates the transformer layout once. The async path inflates on Dispatchers.IO without
     * attaching, then adds the view after returning to the scope's dispatcher. The sync path
     * attaches directly. Both end in onInit, which needs the children to be inside this layer.
     */
    fun inflateAndInit(isAsync: Boolean) {
        if (isInflatedContentView) {
            return
        }
        if (isAsync) {
            EditorActivityViewModel.getCoroutineScope(context).launch {
                val view = withContext(Dispatchers.IO) {
                    LayoutInflater.from(context).inflate(R.layout.kg_layer_lockscreen_transformer,
                        this@LockScreenTransformerLayer, false)
                }
                // Another call attached content while this inflation ran, so this copy is dropped.
                // That call can be a sync call or an earlier async one, because the flag is only
                // set after inflating.
                if (isInflatedContentView) {
                    return@launch
                }
                Log.i(TAG, "inflate content async")
                isInflatedContentView = true
                addView(view)
                onInit()
            }
        } else {
            Log.i(TAG, "inflate content")
            isInflatedContentView = true
            LayoutInflater.from(context).inflate(R.layout.kg_layer_lockscreen_transformer,
                this, true)
            onInit()
        }
    }

    /**
     * Binds all view fields from the inflated layout and sizes the containers. Every lateinit
     * field is assigned here, so any method that reads them before this point throws
     * UninitializedPropertyAccessException.
     */
    fun onInit() {
        layerRoot = findViewById(R.id.root)
        titleContainer = findViewById(R.id.title_container)
        topContainer = findViewById(R.id.top_container)

        currentTemplateViewContainer = findViewById(R.id.current_template_container)
        leftTemplateViewContainer = findViewById(R.id.left_template_container)
        rightTemplateViewContainer = findViewById(R.id.right_template_container)
        bottomTemplateViewContainer = findViewById(R.id.bottom_template_container)
        myTemplateViewContainer = findViewById(R.id.my_template_container)
        tvTitle = findViewById(R.id.tv_title)
        tvDescription = findViewById(R.id.tv_description)
        tvCustom = findViewById(R.id.tv_custom)

        val layoutParams = tvCustom.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            // The custom button sits higher by homeExtraHeight, the same amount subtracted from
            // the home preview's offset on enter.
            layoutParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.kg_main_item_custom_button_margin_bottom) + ResourcesProvider.provideHomeExtraHeight(context)
            tvCustom.layoutParams = layoutParams
        }

        tvCustom.resetTextSize()
        LargeFontLanguageHelper.adaptTitleAndDescriptionForLargeFontLanguage(tvTitle, tvDescription, false)

        // The container heights and outlines read containerHeight and previewRadiusPixel, which
        // the constructor has already set.
        initCurrentTemplateContainer()
        initMyTemplateContainer()
        initLeftTemplateContainer()
        initRightTemplateContainer()
        initBottomTemplateContainer()
    }

    /**
     * Builds a live template view for a config. It needs a non-empty clock template id; the view
     * is laid out at real screen size and scaled by the real template scales. With
     * isCurrentLockPageTemplate the config is deep-copied before loading, so clearing positionInfo
     * touches only the copy. Returns null when the id is missing or the factory returns null.
     */
    private fun createTemplateView(
        template: CommonConfig?,
        filterContainerView: Boolean,
        isCurrentLockPageTemplate: Boolean
    ): BaseTemplateView? {
        val clockId = template?.lockscreenInfo?.clockInfo?.templateId
        if (template == null || clockId == null || clockId.isEmpty()) {
            Log.w(TAG, "createTemplateView failed: template = $template, templateId = $clockId")
            return null
        }
        // Side effect on the current container, done before the view is built. The custom button
        // is hidden when Wallpaper.unSupportToEdit returns true for the lock and home resource
        // types, and shown otherwise, even if creation then fails.
        currentTemplateViewContainer.findViewById<View>(R.id.tv_custom).visibility =
            if (Wallpaper.unSupportToEdit(
                    template.lockscreenInfo.wallpaperInfo?.resourceType,
                    template.homeInfo.wallpaperInfo?.resourceType
                )
            ) {
                Log.i(TAG, "createTemplateView: super wallpaper")
                View.GONE
            } else {
                View.VISIBLE
            }

        val templateView: BaseTemplateView = TemplateViewFactory.createScaledPreviewTemplateView(
            context, clockId, layoutParamsForRealTemplateView,
            realTemplateScaleX, realTemplateScaleY, true
        ) ?: return null

        val config: CommonConfig? = if (isCurrentLockPageTemplate) {
            templateView.setTemplateSource(-1L)
            val deepCopy: CommonConfig = template.deepCopy()

            DataUtil.resetWallpaperInfoMagicType(
                template.lockscreenInfo.wallpaperInfo,
                deepCopy.lockscreenInfo.wallpaperInfo,
                templateView.context
            )

            // Position info is kept only for third-party themes without depth video.
            val isThirdPartyNotDepthTheme: Boolean =
                deepCopy.lockscreenInfo.isThirdPartyTheme && !MagicType.isDepthVideo(
                    deepCopy.lockscreenInfo.wallpaperInfo?.magicType
                )

            if (!isThirdPartyNotDepthTheme) {
                deepCopy.lockscreenInfo.wallpaperInfo?.positionInfo = null
            }

            deepCopy
        } else {
            template
        }

        // The clock extras are logged key by key, then handed to the view before loadTemplate is
        // called.
        val clockExtras: Bundle? = template.lockscreenInfo.clockExtras
        printBundle(clockExtras)
        templateView.setExtraParameters(clockExtras)
        templateView.loadTemplate(config)

        // Both callers in this class pass false, so the above-wallpaper layers stay visible here.
        if (filterContainerView) {
            templateView.aboveWallpaperLayers().forEach { it.visibility = View.GONE }
        }

        return templateView
    }

    /**
     * Reapplies container heights and rounded outlines from the current containerHeight and
     * previewRadiusPixel. It does nothing before inflation.
     */
    fun resetTransformerLayer() {
        if (isInflatedContentView) {
            initCurrentTemplateContainer()
            initMyTemplateContainer()
            initLeftTemplateContainer()
            initRightTemplateContainer()
            initBottomTemplateContainer()
        }
    }

    /**
     * Order matters. resetAnimDimens refreshes the geometry that the dimension resets and
     * container inits then read, and only after that are the previews rebuilt with the new scales.
     */
    fun onScreenConfigurationChanged(isLockPage: Boolean) {
        Log.d(TAG, "onScreenConfigurationChanged isLockPage = $isLockPage")
        if (isInflatedContentView) {
            resetAnimDimens()
            resetLayerViewsDimens()
            resetTransformerLayer()
            resetCurrentTemplateViewInLockPage(isLockPage)
            // The left, right and bottom containers are only reset outside the lock page.
            if (!isLockPage) {
                resetLeftTemplateViewContainer(currentTransformerInfo)
                resetRightTemplateViewContainer(currentTransformerInfo)
                resetButtomTemplateViewContainer(currentTransformerInfo)
            }
        }
    }

    /**
     * Replays the enter slide of each visible neighbour from its 1.5x start pose. The bottom
     * slide's completion calls onAllTransformerCompleted again.
     */
    fun reStartTransformerAnimation() {
        if (leftTemplateViewContainer.visibility == VISIBLE) {
            startLeftPreviewTranslateInAnim()
        }
        if (rightTemplateViewContainer.visibility == VISIBLE) {
            startRightPreviewTranslateInAnim()
        }
        if (bottomTemplateViewContainer.visibility == VISIBLE) {
            startBottomPreviewTranslateInAnim()
        }
    }

    /**
     * Fetches the lock and home wallpapers for the entrance template through TemplateApi and
     * writes them into that config object in place. Later reads of currentWallpaper, such as
     * initCustomButton's darkness check, see them. Otherwise it logs which of the two references
     * was null.
     */
    fun reloadCurrentTemplateWallpaper() {
        val templateConfig: CommonConfig? = entranceCurrentPositionInfo?.templateConfig
        if (templateConfig != null) {
            val wallpaperSource: WallpaperSource? = TemplateApi.getInstance(
                context
            ).requireLockScreenWallpaper(templateConfig)
            val config: CommonConfig? = entranceCurrentPositionInfo?.templateConfig
            if (config != null) {
                config.lockscreenInfo.wallpaperInfo?.currentWallpaper = wallpaperSource?.lockWallpaper
                config.homeInfo.wallpaperInfo?.currentWallpaper = wallpaperSource?.homeWallpaper
                return
            }
        }
        Log.e(
            TAG, "reloadCurrentTemplateWallpaper: config is null "
                    + (entranceCurrentPositionInfo == null) + " "
                    + (entranceCurrentPositionInfo?.templateConfig == null)
        )
    }

    /**
     * Rebuilds the current preview after a configuration change (treated as not applied) and hides
     * its clock layer. It then resets the neighbour previews to the new scales and stops their
     * Folme animations. The right container returns to translation 0 and the bottom one to a
     * quarter of containerHeight, the start offsets the enter animations use; scale is left as it
     * is.
     */
    private fun resetCurrentTemplateViewInLockPage(isLockPage: Boolean) {
        if (currentLockTemplatePreviewView == null) {
            return
        }
        // The preview is rebuilt only from entranceCurrentPositionInfo. With none recorded, the
        // old preview view stays in the container.
        entranceCurrentPositionInfo?.let { createOrAddCurrentTemplatePreviewView(it, false) }

        // set clock alpha value
        if (currentLockTemplatePreviewView is BaseTemplateView) {
            (currentLockTemplatePreviewView as BaseTemplateView).clockLayer?.alpha = 0f
        }

        resetPreviewLayoutParams(rightTemplatePreviewView)
        resetPreviewLayoutParams(bottomTemplatePreviewView)

        Folme.useAt(rightTemplateViewContainer).cancel()
        rightTemplateViewContainer.translationX = 0f

        Folme.useAt(bottomTemplateViewContainer).cancel()
        bottomTemplateViewContainer.translationY = containerHeight * 0.5f / 2

        // The left container is only reset outside the lock page.
        if (!isLockPage) {
            resetPreviewLayoutParams(leftTemplatePreviewView)
            Folme.useAt(leftTemplateViewContainer).cancel()
            leftTemplateViewContainer.translationX = 0f
        }
    }

    /**
     * Gives a preview the real screen size and scales it down about its top start corner
     * (top-right in RTL), so it fills the container's content area from that corner. Example: 1080
     * x 2400 at 0.25 shows as 270 x 600.
     */
    private fun resetPreviewLayoutParams(itemView: View?) {
        if (itemView == null) {
            return
        }
        val layoutParams = FrameLayout.LayoutParams(realScreenWidth, realScreenHeight)
        itemView.layoutParams = layoutParams
        itemView.pivotY = 0f
        itemView.pivotX = if (isRtl) realScreenWidth.toFloat() else 0f
        itemView.scaleY = realTemplateScaleY
        itemView.scaleX = realTemplateScaleX
    }

    /**
     * Re-reads every layout dimension after a configuration change. The title and description are
     * re-adapted for large-font languages before the title container is resized.
     */
    private fun resetLayerViewsDimens() {
        // reset layer dimens, set top margin for layer root
        resetLayerRootDimens()
        LargeFontLanguageHelper.adaptTitleAndDescriptionForLargeFontLanguage(
            tvTitle, tvDescription, true
        )
        resetTitleContainerDimens()
        resetTopContainerDimens()
        val templateWidth = resources.getDimensionPixelSize(R.dimen.kg_main_item_container_width)
        val templateHeight = resources.getDimensionPixelSize(R.dimen.kg_main_item_container_height)
        val templatePadding = resources.getDimensionPixelSize(R.dimen.kg_main_item_container_padding)
        resetLeftTemplateContainerDimens(templateWidth, templateHeight, templatePadding)
        resetMyTemplateContainerDimens(templateWidth, templateHeight, templatePadding)
        resetCurrentTemplateContainerDimens(templateWidth, templateHeight, templatePadding)
        resetCustomButtonDimens()
        resetRightTemplateContainerDimens(templateWidth, templateHeight, templatePadding)
        resetBottomTemplateContainerDimens(templateWidth, templateHeight, templatePadding)
    }

    private fun resetLayerRootDimens() {
        val topMargin = resources.getDimensionPixelSize(R.dimen.kg_main_pager_margin_top)
        val layoutParams = layerRoot?.layoutParams
        if (layoutParams is MarginLayoutParams) {
            layoutParams.topMargin = topMargin
            layerRoot?.layoutParams = layoutParams
        }
    }

    private fun resetTitleContainerDimens() {
        val titleContainerWidth = resources.getDimensionPixelSize(R.dimen.kg_main_item_floor_title_bar_width)
        val titleContainerHeight = resources.getDimensionPixelSize(R.dimen.kg_main_item_floor_title_bar_height)
        val layoutParams = titleContainer?.layoutParams
        layoutParams?.width = titleContainerWidth
        layoutParams?.height = titleContainerHeight
        titleContainer?.layoutParams = layoutParams
    }

    private fun resetTopContainerDimens() {
        val topMargin = resources.getDimensionPixelSize(R.dimen.kg_main_item_floor_pager_margin_top)
        val topContainerLayoutParams = topContainer?.layoutParams
        if (topContainerLayoutParams is MarginLayoutParams) {
            topContainerLayoutParams.topMargin = topMargin
            topContainer?.layoutParams = topContainerLayoutParams
        }
    }

    /**
     * Re-reads the margin, padding and pixel text size of the custom button, then lets it
     * recompute its own text size.
     */
    private fun resetCustomButtonDimens() {
        val bottomMargin = resources.getDimensionPixelSize(R.dimen.kg_main_item_custom_button_margin_bottom)
        val paddingHorizontal = resources.getDimensionPixelSize(R.dimen.kg_main_item_custom_button_padding_horizontal)
        val paddingVertical = resources.getDimensionPixelSize(R.dimen.kg_main_item_custom_button_padding_vertical)
        val textSize = resources.getDimension(R.dimen.kg_main_item_custom_button_text_size)

        val customButtonLayoutParams = tvCustom.layoutParams
        if (customButtonLayoutParams is MarginLayoutParams) {
            customButtonLayoutParams.bottomMargin = bottomMargin
            tvCustom.layoutParams = customButtonLayoutParams
        }
        tvCustom.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
        tvCustom.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        tvCustom.resetTextSize()
    }

    /**
     * Repeats the constructor's geometry with fresh resources. Here containerHeight comes from
     * CrossListViewUtil, using the new width, real size and padding. It ends by telling
     * EditorServiceManager about the change unless that manager's state is NULL.
     */
    private fun resetAnimDimens() {
        previewRadiusPixel = ResourcesProvider.providePreviewRadius(context)
        outRealSize = ResourcesProvider.provideRealSize(context)
        _neighboringInitialScale = ResourcesProvider.provideMinScaleForNeighboringItem(context)

        realScreenWidth = outRealSize.x
        realScreenHeight = outRealSize.y
        containerWidth = ResourcesProvider.provideTemplateContainerWidth(context)
        containerPadding = ResourcesProvider.provideTemplateContainerPadding(context)
        containerHeight = CrossListViewUtil.calculateTemplateContainerHeight(
            context, containerWidth, outRealSize, containerPadding
        )
        previewWidth = ResourcesProvider.provideTemplatePreviewWidth(context)
        previewHeight = ResourcesProvider.provideTemplatePreviewHeight(context)

        finalScaleX = previewWidth / realScreenWidth
        finalScaleY = previewHeight / realScreenHeight
        layoutParamsForRealTemplateView = FrameLayout.LayoutParams(realScreenWidth, realScreenHeight)

        realTemplateScaleX = previewWidth / realScreenWidth
        realTemplateScaleY = previewHeight / realScreenHeight
        actualTopForCurrentTemplate = (resources.getDimensionPixelSize(R.dimen.kg_main_pager_margin_top)
                + resources.getDimensionPixelSize(R.dimen.kg_main_item_floor_title_bar_height)
                + resources.getDimensionPixelSize(R.dimen.kg_main_item_floor_pager_margin_top)
                + containerPadding)
        isRtl = DeviceUtil.isRtl(context)
        pagerOffscreenOffset = ResourcesProvider.provideHorizontalPagerOffscreenOffset(context)
        // Example LTR: offset 100, s 0.8, width 800 and padding 20 give -100 - 80 - 20 = -200.
        finalTranslateXForRight =
            if (isRtl) pagerOffscreenOffset + (1 - _neighboringInitialScale) * containerWidth / 2 + containerPadding
            else -pagerOffscreenOffset - (1 - _neighboringInitialScale) * containerWidth / 2 - containerPadding
        // for Bottom template
        verticalOffscreenOffset = ResourcesProvider.provideBottomPagerOffscreenOffset(context)
        finalTranslateYForBottom =
            -verticalOffscreenOffset -
                    containerPadding
        // With the same numbers the left value is 100 + 80 + 10 = 190 in LTR.
        finalTranslateXForLeft =
            if (isRtl) -pagerOffscreenOffset - (1 - _neighboringInitialScale) * containerWidth / 2 - containerPadding / 2
            else pagerOffscreenOffset + (1 - _neighboringInitialScale) * containerWidth / 2 + containerPadding / 2

        finalTranslationY =
            actualTopForCurrentTemplate -
                    (realScreenHeight - previewHeight) / 2

        currentTemplateFromScaleX = realScreenWidth / previewWidth
        currentTemplateFromScaleY = realScreenHeight / previewHeight
        finalScaleXWithShowBouncer = finalScaleX * unlockFactor
        finalScaleYWithShowBouncer =finalScaleY * unlockFactor
        finalTranslationYWithShowBouncer = finalTranslationY * unlockFactor

        if (EditorServiceManager.getInstance().currentState != EditorServiceManager.EditorState.NULL) {
            EditorServiceManager.getInstance().onScreenConfigurationChange(true)
        }
    }

    fun addEventListener(eventListener: TransformerEventListener) {
        transformerEventListener.add(eventListener)
    }

    /**
     * Applies containerHeight to the container, truncated to whole pixels; the width is left to
     * the layout.
     */
    private fun initCurrentTemplateContainer() {
        currentTemplateViewContainer.layoutParams.also {
            it.height = containerHeight.toInt()
            currentTemplateViewContainer.layoutParams = it
        }
    }

    private fun initMyTemplateContainer() {
        myTemplateViewContainer.layoutParams.also {
            it.height = containerHeight.toInt()
            myTemplateViewContainer.layoutParams = it
        }
    }

    /**
     * Besides the height, the side and bottom containers clip to a rounded outline of
     * previewRadiusPixel. The current and "my" containers get no outline here and rely on the
     * outline set on each preview by addTemplatePreviewView.
     */
    private fun initLeftTemplateContainer() {
        leftTemplateViewContainer.layoutParams.also {
            it.height = containerHeight.toInt()
            leftTemplateViewContainer.layoutParams = it
        }
        leftTemplateViewContainer.apply {
            clipToOutline = true
            outlineProvider = RoundOutlineProvider(previewRadiusPixel)
        }
    }

    private fun initRightTemplateContainer() {
        rightTemplateViewContainer.layoutParams.also {
            it.height = containerHeight.toInt()
            rightTemplateViewContainer.layoutParams = it
        }
        rightTemplateViewContainer.apply {
            clipToOutline = true
            outlineProvider = RoundOutlineProvider(previewRadiusPixel)
        }
    }

    private fun initBottomTemplateContainer() {
        bottomTemplateViewContainer.layoutParams.also {
            it.height = containerHeight.toInt()
            bottomTemplateViewContainer.layoutParams = it
        }
        bottomTemplateViewContainer.apply {
            clipToOutline = true
            outlineProvider = RoundOutlineProvider(previewRadiusPixel)
        }
    }

    /**
     * Styles the custom button for the current template's lock wallpaper. It passes whether blur
     * is available and whether CommonUtils judges the bitmap dark. A missing template or bitmap
     * passes null to that check.
     */
    private fun initCustomButton(info: TransformerPositionInfo?) {
        val currentTemplate = info?.templateConfig
        val wallpaper: Bitmap? = currentTemplate?.lockscreenInfo?.wallpaperInfo?.currentWallpaper
        val lockScreenWallpaperDark = CommonUtils.isDarkWallpaper(wallpaper)
        ViewUtil.decorateCustomButton(tvCustom, canUseBlur() , lockScreenWallpaperDark)
    }

    /**
     * Stores the editor's cancel and apply buttons. Their alpha is animated by the start methods
     * and set directly by setViewsAlpha.
     */
    fun attachExternalViews(cancelButton: WeakReference<View>, applyButton: WeakReference<View>) {
        this.cancelButton = cancelButton
        this.applyButton = applyButton
    }

    /**
     * Shows the left container only when the info has a left position, then builds its preview and
     * swaps it in, keeping TextView children. With null info nothing changes, not even visibility.
     */
    private fun resetLeftTemplateViewContainer(localCurrentTransInfo: TransformerInfo?){
        if (localCurrentTransInfo == null) return
        val info = localCurrentTransInfo.leftPositionInfo
        setVisibility(this.leftTemplateViewContainer, info)
        if (info != null) {
            leftTemplatePreviewView = createOrInitTemplatePreview(info)
            if (leftTemplatePreviewView != null) {
                this.leftTemplateViewContainer.apply {
                    addTemplatePreviewView(
                        this, leftTemplatePreviewView!!,
                        RoundOutlineProvider(this@LockScreenTransformerLayer.previewRadiusPixel)
                    )
                }
            } else {
                Log.w(TAG, "createOrInitTemplatePreview -> left failed: ${localCurrentTransInfo.currentPositionInfo}")
            }
        }
    }

    /**
     * Same steps as the left version, for the right position.
     */
    private fun resetRightTemplateViewContainer(localCurrentTransInfo: TransformerInfo?){
        if (localCurrentTransInfo == null) return
        val info = localCurrentTransInfo.rightPositionInfo
        setVisibility(this.rightTemplateViewContainer, info)
        if (info != null) {
            rightTemplatePreviewView = createOrInitTemplatePreview(info)
            if (rightTemplatePreviewView != null) {
                this.rightTemplateViewContainer.apply {
                    addTemplatePreviewView(
                        this, rightTemplatePreviewView!!,
                        RoundOutlineProvider(this@LockScreenTransformerLayer.previewRadiusPixel)
                    )
                }
            } else {
                Log.w(TAG, "createOrInitTemplatePreview -> right failed: ${localCurrentTransInfo.rightPositionInfo}")
            }
        }
    }

    /**
     * Same steps as the left version, for the bottom position.
     */
    private fun resetButtomTemplateViewContainer(localCurrentTransInfo: TransformerInfo?){
        if (localCurrentTransInfo == null) return
        val info = localCurrentTransInfo.bottomPositionInfo
        setVisibility(this.bottomTemplateViewContainer, info)
        if (info != null) {
            bottomTemplatePreviewView = createOrInitTemplatePreview(info)
            if (bottomTemplatePreviewView != null) {
                this.bottomTemplateViewContainer.apply {
                    addTemplatePreviewView(
                        this, bottomTemplatePreviewView!!,
                        RoundOutlineProvider(this@LockScreenTransformerLayer.previewRadiusPixel)
                    )
                }
            } else {
                Log.w(TAG, "createOrInitTemplatePreview -> bottom failed: ${localCurrentTransInfo.bottomPositionInfo}")
            }
        }
    }

    
    /**
     * Loads the previews for one transition. applySuccess, isEnter and currentTransformerInfo are
     * stored before the null check, so a null info still updates them. A title or description
     * resource of null or 0 hides that text. On enter the current position is recorded; on exit
     * the "my" lock and home previews are built and tagged with ids. Then the current, left, right
     * and bottom containers are filled, each hidden when its position is null.
     */
    fun setTransformerInfo(info: TransformerInfo?, applySuccess: Boolean, isEnter:Boolean = true) {
        this.applySuccess = applySuccess
        this.isEnter = isEnter
        currentTransformerInfo = info
        
        if (info == null) return

        tvTitle.apply {
            if (currentTransformerInfo!!.titleRes == null ||
                currentTransformerInfo!!.titleRes == 0) {
                visibility = View.GONE
            } else {
                setText(currentTransformerInfo!!.titleRes!!)
                visibility = View.VISIBLE
            }
        }
        tvDescription.apply {
            if (currentTransformerInfo!!.descriptionRes == null ||
                currentTransformerInfo!!.descriptionRes == 0) {
                visibility = View.GONE
            } else {
                setText(currentTransformerInfo!!.descriptionRes!!)
                visibility = View.VISIBLE
            }
        }

        val currentInfo = info.currentPositionInfo
        setVisibility(this.currentTemplateViewContainer, currentInfo)
        if (currentInfo != null) {
            if (isEnter) {
                entranceCurrentPositionInfo = currentInfo
            } else {
                // Rebuild the "my" previews from the entrance position, unless it isn't type 4 and the current one is type 1
                myLockTemplatePreviewView = if (entranceCurrentPositionInfo != null && entranceCurrentPositionInfo!!.itemType == 4) {
                    createOrInitTemplatePreview(entranceCurrentPositionInfo)
                } else {
                    if (currentInfo.itemType == 1)
                        createOrInitTemplatePreview(currentInfo)
                    else
                        createOrInitTemplatePreview(entranceCurrentPositionInfo)
                }
                // The ids let aboveWallpaperLayers find the "my" lock and home previews inside
                // myTemplateViewContainer.
                myLockTemplatePreviewView?.id = R.id.kg_transformer_my_lock_template

                // The home preview follows the same choice. Example: an entrance of type 4 uses
                // the entrance position; entrance type 2 with current type 1 uses the current
                // position; entrance type 2 with current type 3 uses the entrance position.
                myHomeTemplatePreviewView = if (entranceCurrentPositionInfo != null && entranceCurrentPositionInfo!!.itemType == 4) {
                    createOrInitHomeTemplatePreview(entranceCurrentPositionInfo)
                } else {
                    if (currentInfo.itemType == 1)
                        createOrInitHomeTemplatePreview(currentInfo)
                    else
                        createOrInitHomeTemplatePreview(entranceCurrentPositionInfo)
                }
                myHomeTemplatePreviewView?.id = R.id.kg_transformer_my_home_template
            }
            // The current preview is rebuilt on both enter and exit, and applySuccess decides how
            // a history item is rendered.
            createOrAddCurrentTemplatePreviewView(currentInfo, applySuccess)
            initCustomButton(currentInfo)
        }
        resetLeftTemplateViewContainer(info)

        val rightInfo = info.rightPositionInfo
        setVisibility(this.rightTemplateViewContainer, rightInfo)
        if (rightInfo != null) {
            rightTemplatePreviewView = createOrInitTemplatePreview(rightInfo)
            if (rightTemplatePreviewView != null) {
                this.rightTemplateViewContainer.apply {
                    addTemplatePreviewView(
                        this, rightTemplatePreviewView!!,
                        RoundOutlineProvider(this@LockScreenTransformerLayer.previewRadiusPixel)
                    )
                }
            } else {
                Log.w(TAG, "createOrInitTemplatePreview -> right failed: $currentInfo")
            }
        }

        val bottomInfo = info.bottomPositionInfo
        setVisibility(this.bottomTemplateViewContainer, bottomInfo)
        if (bottomInfo != null) {
            bottomTemplatePreviewView = createOrInitTemplatePreview(bottomInfo)
            if (bottomTemplatePreviewView != null) {
                this.bottomTemplateViewContainer.apply {
                    addTemplatePreviewView(
                        this, bottomTemplatePreviewView!!,
                        RoundOutlineProvider(this@LockScreenTransformerLayer.previewRadiusPixel)
                    )
                }
            } else {
                Log.w(TAG, "createOrInitTemplatePreview -> bottom failed: $currentInfo")
            }
        }
    }

    /**
     * Builds the lock preview and the home preview and puts them in the current container. The
     * home preview is added only alongside a lock preview. It is placed by translation, since it
     * is laid out at real screen size and scaled about its top start corner.
     */
    private fun createOrAddCurrentTemplatePreviewView(currentInfo: TransformerPositionInfo, applySuccess: Boolean) {
        currentLockTemplatePreviewView = createOrInitTemplatePreview(currentInfo, true, applySuccess)
        currentHomeTemplatePreviewView = createOrInitHomeTemplatePreview(currentInfo)

        if (currentLockTemplatePreviewView != null) {
            addTemplatePreviewView(
                currentTemplateViewContainer, currentLockTemplatePreviewView!!,
                RoundOutlineProvider(previewRadiusPixel)
                )
            // The home preview is bottom-aligned and horizontally centred in the padded area.
            // Example: containerHeight 900, padding 20 and a 2400 height at scale 0.2 (480) give
            // 900 - 40 - 480 = 380, minus homeExtraHeight on enter. Width 800 with 1080 * 0.2 =
            // 216 gives (760 - 216) / 2 = 272.
            currentHomeTemplatePreviewView?.let { rot ->
                rot.translationY =
                            (containerHeight - containerPadding * 2) -
                            (rot.layoutParams.height * homeTemplateScale) -
                            (if (isEnter) homeExtraHeight else 0)
                rot.translationX =
                    ((containerWidth - containerPadding * 2) -
                        (rot.layoutParams.width * homeTemplateScale)
                    ) / 2f
                addTemplatePreviewView(
                    currentTemplateViewContainer, rot,
                    RoundOutlineProvider(previewRadiusPixel),
                    false
                )
            }
        } else {
            Log.w(TAG, "createOrAddCurrentTemplatePreviewView failed: $currentInfo")
        }
    }

    /**
     * GONE for a missing position, VISIBLE otherwise. The start methods later animate only the
     * VISIBLE containers.
     */
    private fun setVisibility(view: View, info: TransformerPositionInfo?) {
        view.visibility = if (info == null) View.GONE else View.VISIBLE
    }

    /**
     * Chooses how a position is rendered, by its itemType. An applied type 2 shown as the lock
     * preview becomes a live template view. Otherwise types -1, 2, 3 and 4 become stacked image
     * layers, and type 1 becomes a live view of the current lock page template built from a copied
     * config. Any other type, or null info, gives null.
     */
    private fun createOrInitTemplatePreview(
        info: TransformerPositionInfo?,
        isLockPreview: Boolean = false,
        isApplied: Boolean = false
    ): View? {
        if (info == null) return null
        if (isLockPreview && info.itemType == 2 && isApplied) {
            // An applied history item is shown as the live template it produced, without the copy
            // handling reserved for type 1.
            val customCommon = createTemplateView(
                info.templateConfig,
                filterContainerView = false,
                isCurrentLockPageTemplate = false
            )
            return customCommon
        }
        when (info.itemType) {
            -1,
            2,
            3,
            4 -> {
                return createLockTemplatePreviewView(info)
            }
            1 -> {
                val customCommon = createTemplateView(
                    info.templateConfig,
                    filterContainerView = false,
                    isCurrentLockPageTemplate = true
                )
                return customCommon
            }
        }
        return null
    }

    /**
     * Only types 1, 2 and 4 have a home-screen preview. Other types return null, and the current
     * container then shows the lock preview alone.
     */
    private fun createOrInitHomeTemplatePreview(info: TransformerPositionInfo?): View? {
        if (info == null) return null
        return when (info.itemType) {
            1,
            2,
            4 -> createHomeTemplatePreviewView(info)
            else -> null
        }
    }

    /**
     * Full-size, centre-cropped image layer used by every image-based preview.
     */
    private fun previewImageView(): ImageView {
        return ImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
    }

    /**
     * Picks the middle layer. Type -1 gets the negative-card drawable (pad or phone variant) only
     * while entering, and no layer otherwise. Types 2 and 4 fall back to an empty image view when
     * their bitmap is missing, while type 3 returns null when it has no preset. Any other type
     * gives null.
     */
    private fun previewBackground(info: TransformerPositionInfo?): ImageView? {
        val preview = previewImageView()
        when (info?.itemType) {
            -1 -> {
                if (isEnter) {
                    val flag = if (DeviceUtil.isPad()) {
                        R.drawable.kg_negative_card
                    } else {
                        R.drawable.kg_negative_card_shape
                    }
                    preview.setBackgroundResource(flag)
                    return preview
                }
                return null
            }
            2 -> {
                preview.setImageBitmap(
                    info?.template?.history?.screenshotImage ?: return preview
                )
                return preview
            }
            3 -> {
                val preset = info?.template?.preset ?: return null
                preview.setImageBitmap(preset.previewImage)
                return preview
            }
            4 -> {
                preview.setImageBitmap(
                    info?.template?.thirdPartyThemePreview ?: return preview
                )
                return preview
            }
        }
        return null
    }

    /**
     * Top layer, present only for type 3 items that carry a presetWallpaper bitmap.
     */
    private fun previewForeground(info: TransformerPositionInfo?): ImageView? {
        val preview = previewImageView()
        when (info?.itemType) {
            3 -> {
                preview.setImageBitmap(
                    info?.presetWallpaper ?: return null
                )
                return preview
            }
        }
        return null
    }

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
            // This is the exact start pose that startLeftPreviewTranslateInAnim sets, so the
            // animation begins without a jump; e.g. s 0.8 starts at 1.2.
            leftTemplateViewContainer.scaleX = _neighboringInitialScale * 1.5f
            leftTemplateViewContainer.scaleY = _neighboringInitialScale * 1.5f
            leftTemplateViewContainer.translationX = 0f // Ensure it starts from 0
        }
        if (rightTemplateViewContainer.visibility == VISIBLE) {
            rightTemplateViewContainer.scaleX = _neighboringInitialScale * 1.5f
            rightTemplateViewContainer.scaleY = _neighboringInitialScale * 1.5f
            rightTemplateViewContainer.translationX = 0f
        }
        if (bottomTemplateViewContainer.visibility == VISIBLE) {
            // The bottom container starts at 1.5x and a quarter of containerHeight down, matching
            // the start state of startBottomPreviewTranslateInAnim.
            bottomTemplateViewContainer.scaleX = 1.5f
            bottomTemplateViewContainer.scaleY = 1.5f
            bottomTemplateViewContainer.translationY = (containerHeight * 0.5f / 2)
        }
        // The cancel, apply and custom buttons start invisible; the start methods fade them to 1.
        setViewsAlpha(0f)
        // The is check also covers a null preview. The clock layer is faded in later by
        // delayedStartAlphaAnim or by the unlock animator.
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
            // The neighbours are placed at their entered pose, which the exit calls of the
            // translate methods move back from.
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

        this.applySuccess = applySuccess
        if (!applySuccess && myLockTemplatePreviewView != null) {
            // 如果应用失败，需要在这里把本地预览图像添加到容器中
            val provider = RoundOutlineProvider(previewRadiusPixel)
            addTemplatePreviewView(
                myTemplateViewContainer,
                myLockTemplatePreviewView!!,
                provider
            )
            myHomeTemplatePreviewView?.let {
                addTemplatePreviewView(
                    myTemplateViewContainer,
                    it,
                    RoundOutlineProvider(previewRadiusPixel),
                    false
                )
            }
            val previewView = myLockTemplatePreviewView
            if (previewView is BaseTemplateView) {
                previewView.clockLayer?.alpha = 0f
                previewView.hierarchyLayer?.alpha = 0f
            }
            // The "my" container is made visible only on this failure path; on success it is left
            // unchanged here.
            myTemplateViewContainer.visibility = VISIBLE
        }
    }

    /**
     * Starts the transformer preview animation.
     */
    fun startTransformerAnimation(startTime: Long, previewDelay: Long) {
        // Without a current position there is nothing to animate, so no begin event is sent
        // either.
        if (currentTransformerInfo?.currentPositionInfo == null) {
            Log.e(TAG, "startTransformerAnimation skipped: currentTransformerInfo?.currentPositionInfo = null")
            return
        }
        // Begin callbacks fire synchronously. The animations are posted to the view's message
        // queue, so they start on a later main-thread turn than the begin events.
        onTransformerAnimationBegin()
        post {
            // The backup is armed first. If no bottom animation completes,
            // onAllTransformerCompleted still runs about 800 ms later.
            startBackupHandler()
            // previewDelay is a currentTimeMillis timestamp at which the clock fade should begin,
            // not a duration.
            startCurrentTemplatePreviewAnim(previewDelay)

            // 标题和描述的透明度动画
            if (tvTitle.visibility == VISIBLE) {
                // Title, description and buttons start after 100 ms, the side containers after 120
                // ms and the bottom container after 140 ms.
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
            // Entrance items of type 4, whose previews come from thirdPartyThemePreview, get no
            // custom button fade. The button then keeps the alpha it had.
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

    /**
     * startTime is an elapsedRealtime value; a value of 0 or less is not logged.
     */
    fun logStartUpTime(startTime: Long) {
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
        return isBackupInvalid
    }

    /**
     * Arms the fallback. It clears the invalid flag, cancels any earlier job, and launches a
     * main-dispatcher coroutine that waits _backupTimeout (800 ms) before invoking backupRunnable.
     * Cancelling the job during the delay stops it before the call.
     */
    private fun startBackupHandler() {
        isBackupInvalid = false
        delayJob?.cancel()
        delayJob = EditorActivityViewModel.getCoroutineScope(context).launch(Dispatchers.Main) {
            delay(_backupTimeout)
            backupRunnable.invoke(this@LockScreenTransformerLayer)
        }
    }

    /**
     * Disarms the fallback. The flag makes backupRunnable return if it still runs, the job is
     * cancelled, and the lazily created handler's queue is cleared. It is called on activity
     * destroy, on enter completion and at the start of both exit paths.
     */
    private fun invalidateBackup() {
        Log.d(TAG, "lock transformer invalidateBackup")
        isBackupInvalid = true
        delayJob?.cancel()
        backupHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Fades the current container to alpha 1 from whatever alpha it has, with listeners pinning 1
     * on completion or cancel. For a live template view, the clock fade is posted to start at
     * previewAnimTime. Example: previewAnimTime = now + 150 posts it 150 ms later; a time in the
     * past gives delay 0.
     */
    private fun startCurrentTemplatePreviewAnim(previewAnimTime: Long) {
        val templateView: View? = this.currentLockTemplatePreviewView
        if (templateView is BaseTemplateView) {
            // previewAnimTime is the moment the clock fade-in should start; wait until then
            val currentTimeMillis = System.currentTimeMillis()
            val delayTime = Math.max(0L, previewAnimTime - currentTimeMillis)
            currentTemplateViewContainer.postDelayed({
                delayedStartAlphaAnim(templateView, this, delayTime, previewAnimTime, currentTimeMillis)
            }, delayTime)
        }
        val fadeInAlphaAnimStartState =
            AnimState("scale_to").add(ViewProperty.ALPHA, 1f)
        val currentTopTemplateConfig = AnimConfig()
            .setSpecial(ViewProperty.ALPHA, this.createAlphaEaseStyle())
            .addListeners(object : TransitionListener() {
                override fun onComplete(toTag: Any?) {
                    completedScaleAnim()
                }

                override fun onCancel(toTag: Any?) {
                    completedScaleAnim()
                }

                private fun completedScaleAnim() {
                    currentTemplateViewContainer.alpha = 1f
                }
            })
        Folme.useAt(currentTemplateViewContainer)
            .state()
            .to(fadeInAlphaAnimStartState, currentTopTemplateConfig)
    }

    /**
     * Snaps the title to startAlpha, then springs to endAlpha after delayTime. Completion and
     * cancel both pin endAlpha, so an interrupted fade does not leave a partial alpha.
     */
    private fun startTitleAlphaAnim(
        startAlpha: Float,
        endAlpha: Float,
        delayTime: Long,
        alphaEaseStyle: EaseManager.EaseStyle
    ) {
        val titleAniStartState =
            AnimState("alpha_from").add(ViewProperty.ALPHA, startAlpha)
        val titleAniEndState =
            AnimState("alpha_to").add(ViewProperty.ALPHA, endAlpha)
        val config = AnimConfig()
            .setDelay(delayTime)
            .setSpecial(ViewProperty.ALPHA, alphaEaseStyle)
            .addListeners(object : TransitionListener() {
                override fun onUpdate(toTag: Any?, update: Collection<UpdateInfo>?) {
                    super.onUpdate(toTag, update)
                }

                override fun onComplete(toTag: Any?) {
                    completedScaleAnim()
                }

                override fun onCancel(toTag: Any?) {
                    completedScaleAnim()
                }

                private fun completedScaleAnim() {
                    tvTitle.alpha = endAlpha
                }
            })
        Folme.useAt(tvTitle)
            .state()
            .setTo(titleAniStartState)
            .to(titleAniEndState, config)
    }

    /**
     * Same pattern as the title fade, applied to the description.
     */
    private fun startDescriptionAlphaAnim(
        startAlpha: Float,
        endAlpha: Float,
        delayTime: Long,
        alphaEaseStyle: EaseManager.EaseStyle
    ) {
        val desStartState = AnimState("alpha_from")
            .add(ViewProperty.ALPHA, startAlpha)
        val desEndState =
            AnimState("alpha_to").add(ViewProperty.ALPHA, endAlpha)
        val config = AnimConfig()
            .setDelay(delayTime)
            .setSpecial(ViewProperty.ALPHA, alphaEaseStyle)
            .addListeners(object : TransitionListener() {
                override fun onUpdate(toTag: Any?, update: Collection<UpdateInfo>?) {
                    super.onUpdate(toTag, update)
                }

                override fun onComplete(toTag: Any?) {
                    completedScaleAnim()
                }

                override fun onCancel(toTag: Any?) {
                    completedScaleAnim()
                }

                private fun completedScaleAnim() {
                    tvDescription.alpha = endAlpha
                }
            })
        Folme.useAt(tvDescription)
            .state()
            .setTo(desStartState)
            .to(desEndState, config)
    }

    /**
     * Fades the custom button like the title, but renders it in a hardware layer while the
     * animation runs and drops the layer on completion. Each frame's alpha is applied by hand only
     * when it is a number within [startAlpha, endAlpha]. For example, going from 0 to 1, a spring
     * overshoot of 1.03 is ignored.
     */
    private fun startCustomButtonAlphaAnim(
        startAlpha: Float,
        endAlpha: Float,
        delayTime: Long,
        alphaEaseStyle: EaseManager.EaseStyle
    ) {
        val customBtnAniStartState =
            AnimState("alpha_from").add(ViewProperty.ALPHA, startAlpha)
        val customBtnAniEndState =
            AnimState("alpha_to").add(ViewProperty.ALPHA, endAlpha)
        val config = AnimConfig()
            .setDelay(delayTime)
            .setSpecial(ViewProperty.ALPHA, alphaEaseStyle)
            .addListeners(object : TransitionListener() {
                override fun onComplete(toTag: Any?) {
                    completedScaleAnim()
                    tvCustom.setLayerType(View.LAYER_TYPE_NONE, null)
                }

                override fun onBegin(toTag: Any?) {
                    super.onBegin(toTag)
                    tvCustom.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                }

                override fun onCancel(toTag: Any?) {
                    completedScaleAnim()
                }

                override fun onUpdate(toTag: Any?, update: Collection<UpdateInfo>?) {
                    super.onUpdate(toTag, update)
                    if (!update.isNullOrEmpty()) {
                        val alphaInfo = UpdateInfo.findBy(update, ViewProperty.ALPHA)
                        val alphaValue = alphaInfo.floatValue
                        if (!java.lang.Float.isNaN(alphaValue)
                            && (!(alphaValue < startAlpha || alphaValue > endAlpha))
                        ) {
                            tvCustom.setAlpha(alphaValue)
                        }
                    }
                }

                private fun completedScaleAnim() {
                    tvCustom.setAlpha(endAlpha)
                }
            })
        // Set directly as well as through Folme, so the button is at startAlpha even before the
        // first frame.
        tvCustom.setAlpha(startAlpha)
        Folme.useAt(tvCustom)
            .state()
            .setTo(customBtnAniStartState)
            .to(customBtnAniEndState, config)
    }

    /**
     * Same fade for the external cancel button. It returns with a warning when the weak reference
     * is empty.
     */
    private fun startCancelButtonAlphaAnim(
        startAlpha: Float,
        endAlpha: Float,
        delayTime: Long,
        alphaEaseStyle: EaseManager.EaseStyle
    ) {
        if (cancelButton?.get() == null) {
            Log.w(TAG, "startCancelButtonAlphaAnim: cancelButton = null.")
            return
        }
        val startState = AnimState("alpha_from")
            .add(ViewProperty.ALPHA, startAlpha)
        val endState =
            AnimState("alpha_to").add(ViewProperty.ALPHA, endAlpha)
        val config = AnimConfig()
            .setDelay(delayTime)
            .setSpecial(ViewProperty.ALPHA, alphaEaseStyle)
            .addListeners(object : TransitionListener() {
                override fun onComplete(toTag: Any?) {
                    completedAlphaAnim()
                }

                override fun onCancel(toTag: Any?) {
                    completedAlphaAnim()
                }

                private fun completedAlphaAnim() {
                    cancelButton?.get()?.alpha = endAlpha
                }
            })
        Folme.useAt(cancelButton?.get())
            .state()
            .setTo(startState)
            .to(endState, config)
    }

    /**
     * Same fade for the external apply button, with the same early return when the reference is
     * empty.
     */
    private fun startApplyButtonAlphaAnim(
        startAlpha: Float,
        endAlpha: Float,
        delayTime: Long,
        alphaEaseStyle: EaseManager.EaseStyle
    ) {
        if (this.applyButton?.get() == null) {
            Log.w(
                TAG,
                "startApplyButtonAlphaAnim: applyButton = null"
            )
            return
        }
        val startState = AnimState("alpha_from")
            .add(ViewProperty.ALPHA, startAlpha)
        val endState =
            AnimState("alpha_to").add(ViewProperty.ALPHA, endAlpha)
        val config = AnimConfig()
            .setDelay(delayTime)
            .setSpecial(ViewProperty.ALPHA, alphaEaseStyle)
            .addListeners(object : TransitionListener() {
                override fun onComplete(toTag: Any?) {
                    completedAlphaAnim()
                }

                override fun onCancel(toTag: Any?) {
                    completedAlphaAnim()
                }

                private fun completedAlphaAnim() {
                    applyButton?.get()?.alpha = endAlpha
                }
            })
        Folme.useAt(this.applyButton?.get())
            .state()
            .setTo(startState)
            .to(endState, config)
    }

    /**
     * Enter slide for the left neighbour. After 120 ms it moves from translation 0 to
     * finalTranslateXForLeft while shrinking from 1.5s to s, e.g. 1.2 to 0.8 for s 0.8, each
     * property with its own ease. Completion or cancel pins the end pose.
     */
    private fun startLeftPreviewTranslateInAnim() {
        val leftPreviewAniStartState = AnimState("anim_from")
            .add(ViewProperty.TRANSLATION_X, 0f)
            .add(ViewProperty.SCALE_X, 1.5f * _neighboringInitialScale)
            .add(ViewProperty.SCALE_Y, 1.5f * _neighboringInitialScale)
        val leftPreviewAniEndState =
            AnimState("anim_to")
                .add(ViewProperty.TRANSLATION_X, finalTranslateXForLeft)
                .add(ViewProperty.SCALE_X, _neighboringInitialScale)
                .add(ViewProperty.SCALE_Y, _neighboringInitialScale)
        val config = AnimConfig()
            .setDelay(120)
            .setSpecial(ViewProperty.TRANSLATION_X, this.createTranslationXEaseStyle())
            .setSpecial(ViewProperty.SCALE_X, this.createScaleEaseStyle())
            .setSpecial(ViewProperty.SCALE_Y, this.createScaleEaseStyle())
            .addListeners(object : TransitionListener() {
                override fun onComplete(toTag: Any?) {
                    completedTranslateAnim()
                }

                override fun onCancel(toTag: Any?) {
                    completedTranslateAnim()
                }

                private fun completedTranslateAnim() {
                    leftTemplateViewContainer.translationX = finalTranslateXForLeft
                    leftTemplateViewContainer.scaleX = _neighboringInitialScale
                    leftTemplateViewContainer.scaleY = _neighboringInitialScale
                }
            })
        Folme.useAt(leftTemplateViewContainer)
            .state()
            .setTo(leftPreviewAniStartState)
            .to(leftPreviewAniEndState, config)
    }

    /**
     * Mirror of the left slide, ending at finalTranslateXForRight.
     */
    private fun startRightPreviewTranslateInAnim() {
        val rightPreviewAniStartState = AnimState("anim_from")
            .add(ViewProperty.TRANSLATION_X, 0f)
            .add(ViewProperty.SCALE_X, 1.5f * _neighboringInitialScale)
            .add(ViewProperty.SCALE_Y, 1.5f * _neighboringInitialScale)
        val rightPreviewAniEndState =
            AnimState("anim_to")
                .add(ViewProperty.TRANSLATION_X, finalTranslateXForRight)
                .add(ViewProperty.SCALE_X, _neighboringInitialScale)
                .add(ViewProperty.SCALE_Y, _neighboringInitialScale)
        val config = AnimConfig()
            .setDelay(120)
            .setSpecial(ViewProperty.TRANSLATION_X, this.createTranslationXEaseStyle())
            .setSpecial(ViewProperty.SCALE_X, this.createScaleEaseStyle())
            .setSpecial(ViewProperty.SCALE_Y, this.createScaleEaseStyle())
            .addListeners(object : TransitionListener() {
                override fun onComplete(toTag: Any?) {
                    completedTranslateAnim()
                }

                override fun onCancel(toTag: Any?) {
                    completedTranslateAnim()
                }

                private fun completedTranslateAnim() {
                    rightTemplateViewContainer.translationX = finalTranslateXForRight
                    rightTemplateViewContainer.scaleX = _neighboringInitialScale
                    rightTemplateViewContainer.scaleY = _neighboringInitialScale
                }
            })
        Folme.useAt(rightTemplateViewContainer)
            .state()
            .setTo(rightPreviewAniStartState)
            .to(rightPreviewAniEndState, config)
    }

    /**
     * Enter move for the bottom neighbour. After 140 ms it rises from a quarter of containerHeight
     * to finalTranslateYForBottom and shrinks from 1.5 to 1. Its completion or cancel calls
     * onAllTransformerCompleted. So when the bottom container is hidden, only the backup coroutine
     * finishes the enter transition.
     */
    private fun startBottomPreviewTranslateInAnim() {
        val bottomPreviewAniStartState = AnimState("scale_from")
            .add(ViewProperty.TRANSLATION_Y, containerHeight * 0.5f / 2)
            .add(ViewProperty.SCALE_X, 1.5f)
            .add(ViewProperty.SCALE_Y, 1.5f)
        val bottomPreviewAniEndState =
            AnimState("scale_to")
                .add(ViewProperty.TRANSLATION_Y, finalTranslateYForBottom)
                .add(ViewProperty.SCALE_X, 1f)
                .add(ViewProperty.SCALE_Y, 1f)
        val config = AnimConfig()
            .setDelay(140)
            .setSpecial(ViewProperty.TRANSLATION_Y, this.createTranslationYEaseStyle())
            .setSpecial(ViewProperty.SCALE_X, this.createScaleEaseStyle())
            .setSpecial(ViewProperty.SCALE_Y, this.createScaleEaseStyle())
            .addListeners(object : TransitionListener() {
                override fun onComplete(toTag: Any?) {
                    completedTranslateAnim()
                }

                override fun onCancel(toTag: Any?) {
                    completedTranslateAnim()
                }

                private fun completedTranslateAnim() {
                    bottomTemplateViewContainer.translationY = finalTranslateYForBottom
                    bottomTemplateViewContainer.scaleX = 1f
                    bottomTemplateViewContainer.scaleY = 1f
                    this@LockScreenTransformerLayer.onAllTransformerCompleted()
                }
            })
        Folme.useAt(bottomTemplateViewContainer)
            .state()
            .setTo(bottomPreviewAniStartState)
            .to(bottomPreviewAniEndState, config)
    }

    /**
     * All ease styles share the first argument -2 and differ in the two values after it. The scale
     * style and the custom button style use the same pair.
     */
    private fun createScaleEaseStyle(): EaseManager.EaseStyle {
        return EaseManager.getStyle(-2, 0.95f, 0.43f)
    }

    private fun createAlphaEaseStyle(): EaseManager.EaseStyle {
        return EaseManager.getStyle(-2, 0.95f, 0.6f)
    }

    private fun createAlphaDismissEaseStyle(): EaseManager.EaseStyle {
        return EaseManager.getStyle(-2, 0.95f, 0.18f)
    }

    private fun createFrameDismissAlphaEaseStyle(): EaseManager.EaseStyle {
        return EaseManager.getStyle(-2, 0.95f, 0.15f)
    }

    private fun createCustomButtonAlphaEaseStyle(): EaseManager.EaseStyle {
        return EaseManager.getStyle(-2, 0.95f, 0.43f)
    }

    /**
     * The last value comes from the caller. startCurrentTemplatePreviewAnim defaults it to 0.18,
     * and the exit fade of the current container passes 0.3.
     */
    private fun createCurrentTemplateAlphaEaseStyle(from: Float): EaseManager.EaseStyle {
        return EaseManager.getStyle(-2, 1.0F, from)
    }

    /**
     * The work left when all transformer animations are done: the template config is written out.
     */
    private fun runAllTransformerCompletedInBackground(scope: CoroutineScope) {
        Log.i(TAG, "runAllTransformerCompletedInBackground: ${scope.isActive}")
        flushTemplateConfig()
    }

    /**
     * Finishes the enter transition. It notifies the animation listener and reports the finish
     * event, which also clears the enter flags. It writes the template config on Dispatchers.IO
     * and runs hideTransformLayerRunnable 300 ms later. It then pins the buttons at alpha 1, runs
     * the one-shot completion callback and disarms the backup. It can be reached from the bottom
     * animation and from the backup, and each call repeats the config write and the delayed hide.
     */
    fun onAllTransformerCompleted() {
        this.onEnterTransformerAnimationEnd()
        val applyButton = this.applyButton?.get()
        val cancelButton = this.cancelButton?.get()
        Log.i(
            TAG, "onAllTransformerCompleted -> applyButton: $applyButton, cancelButton: $cancelButton"
        )
        this.onTransformerAnimationFinished()
        // The outer coroutine runs on Main, so the delayed hide touches views on the main thread.
        // The IO child runs on its own, and the 300 ms delay does not wait for the write to
        // finish.
        EditorActivityViewModel.getCoroutineScope(this.context).launch(Dispatchers.Main) {
            this.launch(Dispatchers.IO) {
                this@LockScreenTransformerLayer.runAllTransformerCompletedInBackground(
                    this@launch
                )
            }
            // Hide the layer shortly after the background work has been started
            delay(300L)
            this@LockScreenTransformerLayer.hideTransformLayerRunnable.run()
        }

        this.setViewAlpha(this.cancelButton?.get(), 1.0F)
        this.setViewAlpha(this.applyButton?.get(), 1.0F)
        this.enterAnimationCompleteListener?.run()
        this.enterAnimationCompleteListener = null
        // Disarming here cancels the pending fallback when the bottom animation finished first.
        this.invalidateBackup()
    }

    private fun hideTransformerLayer() {
        this.setVisibility(
            View.GONE
        )
    }

    /**
     * Shows the layer again, removing any hideTransformLayerRunnable posted on this view's queue.
     */
    fun showTransFormerLayer() {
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

    /**
     * Image-based lock preview. It is a real-screen-size FrameLayout scaled like the live
     * previews, stacking wallpaper, background and foreground layers in that order, each only when
     * its builder returns a view. Example: a type 3 preset with a wallpaper, a preview image and a
     * presetWallpaper gets all three.
     */
    private fun createLockTemplatePreviewView(info: TransformerPositionInfo?): View {
        val container = FrameLayout(this.context)
        container.layoutParams = FrameLayout.LayoutParams(
            realScreenWidth, realScreenHeight
        )
        container.pivotY = 0.0F
        container.pivotX = if (this.isRtl) realScreenWidth.toFloat() else 0.0F
        container.scaleY = realTemplateScaleY
        container.scaleX = realTemplateScaleX
        val preview = this.previewWallpaper(info)
        if (preview != null) {
            container.addView(preview)
        }

        val backgroundPreview = this.previewBackground(info)
        if (backgroundPreview != null) {
            container.addView(backgroundPreview)
        }

        val foregroundPreview = this.previewForeground(info)
        if (foregroundPreview != null) {
            container.addView(foregroundPreview)
        }
        return container
    }

    /**
     * Image-based home preview, scaled by homeTemplateScale on both axes, with a single wallpaper
     * layer when one is available. The container is returned even when it is empty.
     */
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

    /**
     * Bottom layer, only for type 3 items that carry a preset wallpaper. The log line records the
     * preset wallpaper for any type.
     */
    private fun previewWallpaper(info: TransformerPositionInfo?): ImageView? {
        val preview = this.previewImageView()
        val preset = info?.template?.preset
        val wallpaper = preset?.wallpaper
        Log.i(TAG, "preset wallpaper $wallpaper")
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

    /**
     * Home-screen image loaded asynchronously with Glide, so it can appear after the view is
     * added. Type 2 uses the history screenshot for the current screen orientation, type 4 the
     * theme's home preview, and type 1 the file generated for the current template screenshot.
     * Other types return null before any load starts.
     */
    private fun previewHomeWallpaper(info: TransformerPositionInfo?): ImageView? {
        val preview = this.previewImageView()
        val screenOrientation =
            DeviceUtil.getScreenStatus(this.context)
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

    /**
     * Replaces the stored reference only when it points to a different object, so passing a new
     * reference to the same listener keeps the old one.
     */
    fun setLockScreenTransformerAnimationListener(listener: WeakReference<LockScreenTransformerAnimationListener>) {
        if (listener.get() != animationListener?.get()) {
            animationListener = listener
        }
    }

    private fun onEnterTransformerAnimationEnd() {
        animationListener?.get()?.onEnterLockScreenTransformerAnimationEnd()
    }

    /**
     * Ends the scenario started by onExitTransformerAnimationBegin and clears the exit flag. Both
     * the exit radius listener and the exit fade listener call it.
     */
    fun onExitTransformerAnimationEnd() {
        IxviZoUtils.setScenarioStateEnd(489L)
        this.isExitAnimationStarted = false
    }

    /**
     * Bouncer enter: reports EVENT_LOCKED_UNLOCK, then fades the current container to 1. Because
     * myTemplateExit is true, the fade's listener calls onTransformerAnimationUnlockFinished with
     * the cancel flag as startHome. No backup is armed on this path.
     */
    fun startTransformerAnimationWithShowBouncer(startUpTime: Long) {
        this.onTransformerAnimationWithBouncerBegin()
        this.post {
            this.startCurrentTemplatePreviewAnim(false, true, 1.0F)
            logStartUpTime(startUpTime)
        }
    }

    /**
     * Bouncer exit: reports EVENT_EXIT, disarms the backup and fades the current container to 1
     * with showMyTemplate true, so its listener ends the exit and reports EVENT_EXIT finished.
     * Each frame is also forwarded to the radius listener built for the current lock preview, when
     * that preview exists.
     */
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

    /**
     * Locked-enter path. It reports EVENT_LOCKED_ENTER, arms the backup and plays the same
     * staggered enter as startTransformerAnimation. The difference is that the clock fades in
     * through createShowAboveWallpaperLayersAnimator, started together with the container fade.
     * Its finish is reported as EVENT_LOCKED_ENTER when the unlock-enter flag is not also set.
     */
    fun startTransformerAnimationUnlock() {
        val position = this.currentTransformerInfo?.currentPositionInfo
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
            if (tvTitle.visibility == View.VISIBLE) {
                this.startTitleAlphaAnim(0.0F, 1.0F, 100L, this.createAlphaEaseStyle())
            }
            if (tvDescription.visibility == View.VISIBLE) {
                this.startDescriptionAlphaAnim(0.0F, 1.0F, 100L, this.createAlphaEaseStyle())
            }
            if (leftTemplateViewContainer.visibility == View.VISIBLE) {
                this.startLeftPreviewTranslateInAnim()
            }
            if (rightTemplateViewContainer.visibility == View.VISIBLE) {
                this.startRightPreviewTranslateInAnim()
            }
            if (bottomTemplateViewContainer.visibility == View.VISIBLE) {
                this.startBottomPreviewTranslateInAnim()
            }
            if (this.entranceCurrentPositionInfo?.itemType != 4) {
                this.startCustomButtonAlphaAnim(0.0F, 1.0F, 100L, this.createCustomButtonAlphaEaseStyle())
            }
            this.startCancelButtonAlphaAnim(0.0F, 1.0F, 100L, this.createAlphaEaseStyle())
            this.startApplyButtonAlphaAnim(0.0F, 1.0F, 100L, this.createAlphaEaseStyle())
        }
    }

    /**
     * Exit: reports EVENT_EXIT and sets alpha 1 at once. On the next turn it disarms the backup
     * and starts a frame-dismiss value animation whose frames drive the corner-radius listener.
     * That listener follows the "my" lock preview when the current item is type 1 or applying
     * failed, and the current lock preview otherwise. The text fades out, the side neighbours
     * slide from their final X back to 0, and the bottom one returns to a quarter of
     * containerHeight; scales are not animated.
     */
    fun startExitTransformerAnimation() {
        this.onExitTransformerAnimationBegin()
        Log.i(
            TAG, "startExitTransformerAnimation, currentTemplateFromScaleX = $currentTemplateFromScaleX, finalTranslationY = $finalTranslationY"
        )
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
            // Example: when applying failed, toAlpha is 0, so the current container fades out with
            // ease value 0.3. The "my" container made visible by setupExitTransformerInitialState
            // stays.
            val toAlpha = if (applySuccess) 1.0F else 0.0F
            val needHideCurrentContainer = !applySuccess && entranceCurrentPositionInfo?.itemType == 4
            // A type 1 current item switches visibility instead of fading, unless applying failed
            // for a type 4 entrance. When both hold, the fade runs with exit handling and the
            // radius animation also reports EVENT_EXIT, so listeners receive it twice.
            if (isCurrentTemplate && !needHideCurrentContainer) {
                this.currentTemplateViewContainer.visibility =
                    if (applySuccess) View.VISIBLE else View.GONE
            } else {
                this.startCurrentTemplatePreviewAnim(true, false, toAlpha, null, 0.3F)
            }
            this.startMyTemplatePreviewExitAnim()
            if (tvTitle.visibility == View.VISIBLE) {
                this.startTitleAlphaAnim(1.0F, 0.0F, 0L, this.createAlphaDismissEaseStyle())
            }
            if (tvDescription.visibility == View.VISIBLE) {
                this.startDescriptionAlphaAnim(1.0F, 0.0F, 0L, this.createAlphaDismissEaseStyle())
            }
            if (leftTemplateViewContainer.visibility == View.VISIBLE) {
                this.startLeftPreviewTranslateInAnim(finalTranslateXForLeft, 0.0F)
            }
            if (rightTemplateViewContainer.visibility == View.VISIBLE) {
                this.startRightPreviewTranslateInAnim(finalTranslateXForRight, 0.0F)
            }
            if (bottomTemplateViewContainer.visibility == View.VISIBLE) {
                this.startBottomPreviewTranslateInAnim(
                    finalTranslateYForBottom,
                    containerHeight * 0.5f / 2
                )
            }
            val customButton: View? = this.currentTemplateViewContainer.findViewById(R.id.tv_custom)
            customButton?.visibility = View.GONE
            // Cleared last, after setTransformerInfo and the checks above have used it, so the
            // next enter records a fresh position.
            this.entranceCurrentPositionInfo = null
        }
    }

    /**
     * Returns null for a missing view, so the exit animations run without a radius listener.
     */
    private fun createTemplateRadiusAnimationListener(
        view: View?,
        radius: Float
    ): TemplateRadiusAnimationListener? {
        return if (view == null) null else TemplateRadiusAnimationListener(
            view,
            radius,
            false,
            ViewProperty.ALPHA.name
        )
    }

    /**
     * Sets the cancel, apply and custom buttons to one alpha. Empty weak references are skipped.
     */
    private fun setViewsAlpha(alpha: Float) {
        setViewAlpha(cancelButton?.get(), alpha)
        setViewAlpha(applyButton?.get(), alpha)
        setViewAlpha(tvCustom, alpha)
    }

    internal fun setViewAlpha(view: View?, alpha: Float) {
        view?.alpha = alpha
    }

    /**
     * Fades the "my" preview's above-wallpaper layers from 1 to 0 over 120 ms. The layer list is
     * looked up again on every frame, and a frame where it is null changes nothing.
     */
    private fun createHideAboveWallpaperLayersAlphaAnimator(myTemplateContainer: FrameLayout): Animator {
        val animator = ValueAnimator()
        animator.setFloatValues(1f, 0f)
        animator.duration = 120L
        animator.interpolator = DecelerateInterpolator(1.5f)
        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            Log.i(TAG, "hideAboveWallpaperViewsAlphaAnimation on update value = $value")
            aboveWallpaperLayers(myTemplateContainer)?.forEach { view -> view.alpha = value }
        }
        return animator
    }

    // Layers above the wallpaper: the template's own layers (or every child after the first)
    // followed by the home template.
    private fun aboveWallpaperLayers(myTemplateContainer: FrameLayout): List<View>? {
        // Returns null when the container has no tagged "my" lock preview, and for a plain image
        // preview with one child or fewer. Example: a type 3 image preview with wallpaper,
        // background and foreground yields the background, the foreground and the home preview.
        val currentTemplate = myTemplateContainer.findViewById<FrameLayout>(R.id.kg_transformer_my_lock_template)
            ?: return null
        val myTemplate = myTemplateContainer.findViewById<FrameLayout>(R.id.kg_transformer_my_home_template)
        if (currentTemplate is BaseTemplateView) {
            val list = ArrayList<View>()
            list.addAll(currentTemplate.aboveWallpaperLayers())
            list.add(myTemplate!!)
            return list
        }

        val childCount = currentTemplate.childCount

        if (childCount <= 1) return null

        val aboveViewList = ArrayList<View>()
        for (i in 1 until currentTemplate.childCount) {
            aboveViewList.add(currentTemplate.getChildAt(i))
        }
        aboveViewList.add(myTemplate!!)
        return aboveViewList
    }

    /**
     * Builds, but does not start, a 300 ms fade of the current live preview's clock layer from 0
     * to 1. The clock is set to 0 right away, and the end or cancel pins it to 1. Returns null for
     * image previews, in which case the unlock path fades only the container.
     */
    private fun createShowAboveWallpaperLayersAnimator(): Animator? {
        val currentTemplateView = currentLockTemplatePreviewView
        if (currentTemplateView !is BaseTemplateView) {
            Log.e(TAG, "current Template is not templateView can not create showAbove Animator")
            return null
        } else {
            val clock = currentTemplateView.clockLayer
            setViewAlpha(clock, 0f)
            val animator = ValueAnimator()
            animator.setFloatValues(0f, 1f)
            animator.duration = 300L
            animator.interpolator = DecelerateInterpolator(1f)
            animator.addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                Log.i(TAG, "on update value = $value")
                setViewAlpha(clock, value)
            }
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    setViewAlpha(clock, 1f)
                }

                override fun onAnimationCancel(animation: Animator) {
                    setViewAlpha(clock, 1f)
                }
            })
            return animator
        }
    }

    /**
     * Fades the current container to alpha after starting additionalAnim. Watch the positional
     * mapping into the listener: showMyTemplate becomes its exit flag and myTemplateExit its
     * startWithShowBouncer flag. So (true, any) ends an exit, (false, true) ends a bouncer enter,
     * and (false, false) reports nothing.
     */
    private fun startCurrentTemplatePreviewAnim(
        showMyTemplate: Boolean = false,
        myTemplateExit: Boolean = false,
        alpha: Float,
        additionalAnim: Animator? = null,
        easeFactor: Float = 0.18f,
        listener: TransitionListener? = null
    ) {
        additionalAnim?.start()
        Log.i(TAG, "startCurrentTemplatePreviewAnim")
        val style =
            createCurrentTemplateAlphaEaseStyle(easeFactor)
        Folme.useAt(currentTemplateViewContainer).state()
            .to(
                AnimState("scale_to").add(ViewProperty.ALPHA, alpha), AnimConfig()
                    .setSpecial(ViewProperty.ALPHA, style)
                    .addListeners(
                        LockScreenTransformerLayerStartCurrentTemplatePreviewAnimConfig(
                            listener, showMyTemplate,
                            this,
                            myTemplateExit
                        )
                    )
            )
    }

    private fun startMyTemplatePreviewExitAnim() {
        createHideAboveWallpaperLayersAlphaAnimator(myTemplateViewContainer).start()
    }

    /**
     * Animates a named Folme value rather than a view, from 1 to 0 with the frame-dismiss ease.
     * Frames are forwarded to listener. Completion ends the exit, and reports EVENT_EXIT only when
     * finish is true.
     */
    private fun startExitRadiusAnimation(listener: TransitionListener? = null, finish: Boolean = false) {
        Folme.useValue("radiusAnimation")
            .setTo(ViewProperty.ALPHA.name, 1f).to(
                AnimState("alpha_to").add(ViewProperty.ALPHA, 0), AnimConfig()
                    .setSpecial(ViewProperty.ALPHA, createFrameDismissAlphaEaseStyle())
                    .addListeners(
                        LockScreenTransformerLayerStartExitRadiusAnimConfig(
                            listener, this,
                            finish
                        )
                    )
            )
    }

    /**
     * Exit slide for the left neighbour: translation only, no delay, and the end value pinned on
     * completion or cancel.
     */
    private fun startLeftPreviewTranslateInAnim(from: Float, to: Float) {
        Folme.useAt(leftTemplateViewContainer).state()
            .setTo(AnimState("anim_from").add(ViewProperty.TRANSLATION_X, from))
            .to(
                AnimState("anim_to").add(ViewProperty.TRANSLATION_X, to), AnimConfig()
                    .setSpecial(
                        ViewProperty.TRANSLATION_X,
                        createTranslationXEaseStyle()
                    )
                    .addListeners(object : TransitionListener() {
                        override fun onComplete(toTag: Any?) {
                            completedTranslateAnim()
                        }

                        override fun onCancel(toTag: Any?) {
                            completedTranslateAnim()
                        }

                        private fun completedTranslateAnim() {
                            leftTemplateViewContainer.translationX = to
                        }
                    })
            )
    }

    /**
     * Same exit slide for the right neighbour.
     */
    private fun startRightPreviewTranslateInAnim(from: Float, to: Float) {
        Folme.useAt(rightTemplateViewContainer).state()
            .setTo(AnimState("anim_from").add(ViewProperty.TRANSLATION_X, from))
            .to(
                AnimState("anim_to").add(ViewProperty.TRANSLATION_X, to), AnimConfig()
                    .setSpecial(
                        ViewProperty.TRANSLATION_X,
                        createTranslationXEaseStyle()
                    )
                    .addListeners(object : TransitionListener() {
                        override fun onComplete(toTag: Any?) {
                            completedTranslateAnim()
                        }

                        override fun onCancel(toTag: Any?) {
                            completedTranslateAnim()
                        }

                        private fun completedTranslateAnim() {
                            rightTemplateViewContainer.translationX = to
                        }
                    })
            )
    }

    /**
     * Starts the exit scenario and raises the exit flags; startExit keeps
     * hideTransformLayerRunnable from hiding the layer. Then reports the EVENT_EXIT begin.
     */
    private fun onExitTransformerAnimationBegin() {
        IxviZoUtils.setScenarioStateStart(489L)
        isExitAnimationStarted = true
        startExit = true
        for (listener in transformerEventListener) {
            listener.onTransformerBegin(EVENT_EXIT)
        }
    }

    /**
     * Same flags and event as the normal exit, without starting the scenario.
     */
    private fun onExitTransformerAnimationWithBouncerBegin() {
        isExitAnimationStarted = true
        startExit = true
        for (listener in transformerEventListener) {
            listener.onTransformerBegin(EVENT_EXIT)
        }
    }

    /**
     * Normal enter begin: starts scenario 486, raises the enter and unlock-enter flags, and
     * reports EVENT_ENTER_UNLOCK.
     */
    private fun onTransformerAnimationBegin() {
        IxviZoUtils.setScenarioStateStart(486L)
        isEnterAnimationStarted = true
        isUnlockEnterAnimationStarted = true
        for (listener in transformerEventListener) {
            listener.onTransformerBegin(EVENT_ENTER_UNLOCK)
        }
    }

    /**
     * Reports the finish of whichever enter is marked, unlock-enter first, then clears all three
     * enter flags. Example: after startTransformerAnimationUnlock only the locked flag is set, so
     * EVENT_LOCKED_ENTER is reported. With no flag set no event is sent, but the flags are still
     * cleared.
     */
    private fun onTransformerAnimationFinished() {
        if (isUnlockEnterAnimationStarted) {
            IxviZoUtils.setScenarioStateEnd(486L)
            for (listener in transformerEventListener) {
                listener.onTransformerFinished(EVENT_ENTER_UNLOCK, false)
            }
        } else if (isLockedEnterAnimationStarted) {
            IxviZoUtils.setScenarioStateEnd(488L)
            for (listener in transformerEventListener) {
                listener.onTransformerFinished(EVENT_LOCKED_ENTER, false)
            }
        }
        isEnterAnimationStarted = false
        isUnlockEnterAnimationStarted = false
        isLockedEnterAnimationStarted = false
    }

    private fun onTransformerAnimationUnlockBegin() {
        IxviZoUtils.setScenarioStateStart(488L)
        isLockedEnterAnimationStarted = true
        for (listener in transformerEventListener) {
            listener.onTransformerBegin(EVENT_LOCKED_ENTER)
        }
    }

    /**
     * Ends the bouncer enter: ends scenario 487, clears the unlock flag and reports
     * EVENT_LOCKED_UNLOCK with startHome. isEnterAnimationStarted is left as it is.
     */
    fun onTransformerAnimationUnlockFinished(startHome: Boolean) {
        IxviZoUtils.setScenarioStateEnd(487L)
        isUnlockAnimationStarted = false
        for (listener in transformerEventListener) {
            listener.onTransformerFinished(EVENT_LOCKED_UNLOCK, startHome)
        }
    }

    private fun onTransformerAnimationWithBouncerBegin() {
        IxviZoUtils.setScenarioStateStart(487L)
        isEnterAnimationStarted = true
        isUnlockAnimationStarted = true
        for (listener in transformerEventListener) {
            listener.onTransformerBegin(EVENT_LOCKED_UNLOCK)
        }
    }

    /**
     * Logs each key and value of the clock extras, or a single line when the bundle is null or
     * empty.
     */
    private fun printBundle(bundle: Bundle?) {
        Log.d(TAG, "---------------- LockScreenTransformerLayer clockExtras -----------------")
        val keys = bundle?.keySet()
        if (!(keys == null || keys.isEmpty())) {
            for (key in keys) {
                Log.i(TAG, "printBundle: key = $key, value = ${bundle!![key]}")
            }
            return
        }
        Log.i(TAG, "printBundle: bundle is empty~")
    }

    /**
     * Same exit move for the bottom neighbour, on the Y axis.
     */
    private fun startBottomPreviewTranslateInAnim(from: Float, to: Float) {
        Folme.useAt(bottomTemplateViewContainer).state()
            .setTo(AnimState("scale_from").add(ViewProperty.TRANSLATION_Y, from))
            .to(
                AnimState("scale_to").add(ViewProperty.TRANSLATION_Y, to), AnimConfig()
                    .setSpecial(
                        ViewProperty.TRANSLATION_Y,
                        createTranslationYEaseStyle()
                    )
                    .addListeners(object : TransitionListener() {
                        override fun onComplete(toTag: Any?) {
                            completedTranslateAnim()
                        }

                        override fun onCancel(toTag: Any?) {
                            completedTranslateAnim()
                        }

                        private fun completedTranslateAnim() {
                            bottomTemplateViewContainer.translationY = to
                        }
                    })
            )
    }
}
