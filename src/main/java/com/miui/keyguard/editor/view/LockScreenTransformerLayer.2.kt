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
     * These may return null once the view has been collected.
     */
    internal var applyButton: WeakReference<View>? = null                   // 保存按钮
    internal var cancelButton: WeakReference<View>? = null                  // 取消按钮

    private lateinit var tvCustom: CustomButtonView                         // 定制按钮
    private lateinit var tvTitle: TextView                                  // 左侧标题
    private lateinit var tvDescription: TextView                            // 左侧描述

    /**
     * The listener may return null once it has been collected.
     */
    private var animationListener: WeakReference<LockScreenTransformerAnimationListener>? = null

    private var applySuccess: Boolean = false

    private var _neighboringInitialScale: Float

    private val filePathGenerator: TemplateFilePathGenerator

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
    private var currentTransformerInfo: TransformerInfo? = null
    private val _backupTimeout = 1200L

    private var isBackupInvalid: Boolean = false

    private var outRealSize: Point

    private var realScreenWidth = 0   //屏幕宽度
    private var realScreenHeight = 0  //屏幕高度
    private var containerWidth = 0F         // 模板容器宽度
    private var containerPadding = 0f     // 为 Preview 提供的 Padding，
    private var containerHeight = 0F        // 转场布局中核心容器的高度
    private var previewWidth = 0F           // 转场 Preview 宽度
    private var previewHeight = 0F          // 转场 Preview 高度

    private var homeScale = 0f
    private var homeExtraHeight = 0
    private var isRtl: Boolean = false

    var finalScaleX = 0F
    var finalScaleY = 0f
    private var layoutParamsForRealTemplateView: FrameLayout.LayoutParams

    private var realTemplateScaleX = 0f
    private var realTemplateScaleY = 0f
    private var homeTemplateScale = 0f
    private var actualTopForCurrentTemplate = 0f            // 当前模板主视图 top 绝对值

    // 当前模板和左右的相对位移
    private var finalTranslateXForLeft = 0F

    var finalTranslationY = 0f

    var entranceCurrentPositionInfo: TransformerPositionInfo? = null

    var isEnterAnimationStarted: Boolean = false
    private var enterAnimationCompleteListener: Runnable? = null
    var isLockedEnterAnimationStarted: Boolean = false

    var startExit: Boolean = false

    var isExitAnimationStarted: Boolean = false

    var isUnlockAnimationStarted: Boolean = false
    var isUnlockEnterAnimationStarted: Boolean = false

    private var delayJob: Job? = null
    /**
     * The handler is created on first use and bound to the main looper, so posted runnables run on
     * the UI thread.
     */
    private val backupHandlerDelegate: Lazy<Handler> =
        lazy { Handler(Looper.getMainLooper()) }
    private val backupHandler: Handler
        get() = backupHandlerDelegate.value


    /**
     * Hiding is skipped once exit has started. The finished flag and the end callback still fire,
     * unless no view model is found for the context.
     */
    private val hideTransformLayerRunnable = Runnable {
        if (!startExit) {
            hideTransformerLayer()
        }
        EditorActivityViewModel.getViewModel(context)?.apply {
            setTransformFinished(true)
            getOnTransformerCallback()?.onEnterLockScreenTransformerAnimationEnd()
        }
    }

    private var finalTranslateXForRight = 0f
    private var verticalOffscreenOffset = 0F
    private var finalTranslateYForBottom = 0f

    private var currentTemplateFromScaleX = 0f
    private var currentTemplateFromScaleY = 0f

    private val unlockFactor = 1.38F

    var finalScaleXWithShowBouncer = 0f
    var finalScaleYWithShowBouncer = 0f
    var finalTranslationYWithShowBouncer = 0f

    private var isEnter: Boolean = true
    private var pagerOffscreenOffset = 0F

    internal var transformerEventListener: MutableList<TransformerEventListener> = ArrayList()

    init {
        orientation = VERTICAL
        // Scaled and translated children may draw outside this layout's bounds.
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

        // The preview-to-screen ratio, per axis. For example, a 400 px preview on a 1080 px screen
        // gives about 0.37.
        finalScaleX = previewWidth / realScreenWidth
        finalScaleY = previewHeight / realScreenHeight
        // Template views are laid out at the real screen size, then scaled down by finalScaleX/Y.
        layoutParamsForRealTemplateView = FrameLayout.LayoutParams(realScreenWidth, realScreenHeight)


        realTemplateScaleX = previewWidth / realScreenWidth
        realTemplateScaleY = previewHeight / realScreenHeight
        // The home template is scaled by a further homeScale on top of the preview ratio.
        homeTemplateScale = realTemplateScaleX * homeScale

        // The absolute top of the current template is the sum of the pager and title margins plus
        // containerPadding.
        actualTopForCurrentTemplate = resources.getDimensionPixelSize(R.dimen.kg_main_pager_margin_top) +
                resources.getDimensionPixelSize(R.dimen.kg_main_item_floor_title_bar_height) +
                resources.getDimensionPixelSize(R.dimen.kg_main_item_floor_pager_margin_top) +
                resources.getDimensionPixelSize(R.dimen.kg_main_pager_margin_top_lock) +
                containerPadding

        val finalTopAbsoluteValue = actualTopForCurrentTemplate
        // The preview is centred in a full-screen frame, so its top sits this far down. For
        // example, a 2400 px screen and a 1000 px preview give 700.
        val currentTemplateVerticalOffset = (realScreenHeight - previewHeight) / 2

        // This moves the centred preview up or down so its top lands on
        // actualTopForCurrentTemplate. For example, a top of 300 with an offset of 700 gives -400.
        finalTranslationY = finalTopAbsoluteValue - currentTemplateVerticalOffset


        pagerOffscreenOffset = ResourcesProvider.provideHorizontalPagerOffscreenOffset(context)

        // The neighbour shifts by the pager offscreen offset, plus the half-width lost by scaling,
        // plus the padding at the reduced scale. With scale 0.9 and width 1000, the middle term is
        // 0.1 * 1000 / 2 = 50. The sign flips under RTL.
        finalTranslateXForRight = if (isRtl) {
            val actualTranslationXValue = pagerOffscreenOffset + (1 - _neighboringInitialScale) * containerWidth / 2
            actualTranslationXValue + containerPadding * _neighboringInitialScale

        } else {
            val actualTranslationXValue = -pagerOffscreenOffset - (1 - _neighboringInitialScale) * containerWidth / 2
            actualTranslationXValue - containerPadding * _neighboringInitialScale
        }

        verticalOffscreenOffset = ResourcesProvider.provideBottomPagerOffscreenOffset(context)
        // This is negative, so the bottom template moves up by the vertical offscreen offset plus
        // the padding.
        finalTranslateYForBottom = -verticalOffscreenOffset - containerPadding

        // This mirrors finalTranslateXForRight: in each direction the left value is the right
        // value with its sign reversed.
        finalTranslateXForLeft = if (isRtl) {
            val actualTranslationXValue = -pagerOffscreenOffset - (1 - _neighboringInitialScale) * containerWidth / 2
            actualTranslationXValue - containerPadding * _neighboringInitialScale
        } else {
            val actualTranslationXValue = pagerOffscreenOffset + (1 - _neighboringInitialScale) * containerWidth / 2
            actualTranslationXValue + containerPadding * _neighboringInitialScale
        }


        // 当前模板起始 Scale 数值
        currentTemplateFromScaleX = realScreenWidth / previewWidth
        // Both start values are the reciprocals of realTemplateScaleX/Y, so the current template
        // begins at full screen size. For example, 1080 / 400 = 2.7.
        currentTemplateFromScaleY = realScreenHeight / previewHeight

        // The scale and the Y translation are multiplied by the same factor, so the offset grows
        // in proportion to the scaled preview.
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
        // The params are reassigned so that the view requests a new layout; changing the fields in
        // place would not do that.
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
        val marginStart = resources.getDimensionPixelSize(R.dimen.kg_main_item_container_width_minus)
        leftTemplateViewContainer.layoutParams = leftTemplateViewContainer.layoutParams?.apply {
            this.width = width
            this.height = height
            // The start margin is applied only when the params support margins. It follows the
            // layout direction, so it lands on the correct side under RTL.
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

}
