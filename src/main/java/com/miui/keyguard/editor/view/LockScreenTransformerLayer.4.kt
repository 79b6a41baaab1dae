package com.miui.keyguard.editor.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.miui.keyguard.editor.EditorServiceManager
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.homepage.util.CrossListViewUtil
import com.miui.keyguard.editor.homepage.util.ResourcesProvider
import com.miui.keyguard.editor.homepage.view.CustomButtonView
import com.miui.keyguard.editor.utils.CommonUtils
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.LargeFontLanguageHelper
import com.miui.keyguard.editor.utils.canUseBlur
import com.miui.keyguard.editor.utils.ViewUtil

class LockScreenTransformerLayer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    private var layerRoot: LinearLayout? = null
    private var titleContainer: RelativeLayout? = null
    private var topContainer: LinearLayout? = null
    private lateinit var tvCustom: CustomButtonView
    private lateinit var tvTitle: TextView
    private lateinit var tvDescription: TextView
    private lateinit var currentTemplateViewContainer: FrameLayout
    private lateinit var myTemplateViewContainer: FrameLayout
    private lateinit var leftTemplateViewContainer: FrameLayout
    private lateinit var rightTemplateViewContainer: FrameLayout
    private lateinit var bottomTemplateViewContainer: FrameLayout

    private var previewRadiusPixel = 0.0f
    private var outRealSize = Point()
    private var _neighboringInitialScale = 0.0f
    private val neighboringInitialScale get() = _neighboringInitialScale

    private var realScreenWidth = 0
    private var realScreenHeight = 0
    private var containerHeight = 0f
    private var containerWidth = 0f
    private var containerPadding = 0f
    private var previewWidth = 0.0f
    private var previewHeight = 0.0f

    private var finalScaleX = 0.0f
    private var finalScaleY = 0.0f
    private var isRtl = false
    private var pagerOffscreenOffset = 0.0f
    private var finalTranslateXForLeft = 0.0f
    private var finalTranslateXForRight = 0.0f

    private var verticalOffscreenOffset = 0f
    private var finalTranslateYForBottom = 0.0f

    private var finalTranslationY = 0.0f

    private var layoutParamsForRealTemplateView = FrameLayout.LayoutParams(0, 0)
    private var realTemplateScaleX = 0f
    private var realTemplateScaleY = 0f
    private var currentTemplateFromScaleX = 0f
    private var currentTemplateFromScaleY = 0f

    private val unlockFactor = 0.85f
    private var finalScaleXWithShowBouncer = 0.0f
    private var finalScaleYWithShowBouncer = 0.0f
    private var finalTranslationYWithShowBouncer = 0.0f
    private var actualTopForCurrentTemplate = 0.0f
    /**
     * Public and mutable. Duplicates are kept, so adding the same listener twice registers it
     * twice.
     */
    val transformerEventListener: MutableList<TransformerEventListener> = ArrayList()

    /**
     * Every lateinit view must already be assigned, or this throws
     * UninitializedPropertyAccessException.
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
        // Parents whose params carry no margins are left unchanged.
        if (layoutParams is MarginLayoutParams) {
            layoutParams.topMargin = topMargin
            // Reassigning the params requests a new layout. Mutating the existing object alone
            // would not.
            layerRoot?.layoutParams = layoutParams
        }
    }

    private fun resetTitleContainerDimens() {
        val titleContainerWidth = resources.getDimensionPixelSize(R.dimen.kg_main_item_floor_title_bar_width)
        val titleContainerHeight = resources.getDimensionPixelSize(R.dimen.kg_main_item_floor_title_bar_height)
        val layoutParams = titleContainer?.layoutParams
        // Safe calls make this a no-op while titleContainer is null.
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
        // getDimension already returns pixels, so the unit must be PX to avoid scaling the size a
        // second time.
        tvCustom.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        tvCustom.resetTextSize()
    }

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

        // Scale that shrinks a full-screen view to the preview size, e.g. previewWidth 540 over
        // realScreenWidth 1080 gives 0.5. A zero screen size yields Infinity, not an exception,
        // because the division is in Float.
        finalScaleX = previewWidth / realScreenWidth
        finalScaleY = previewHeight / realScreenHeight
        layoutParamsForRealTemplateView = FrameLayout.LayoutParams(realScreenWidth, realScreenHeight)

        realTemplateScaleX = previewWidth / realScreenWidth
        realTemplateScaleY = previewHeight / realScreenHeight
        // Must stay the sum of the margins and heights applied in resetLayerRootDimens,
        // resetTitleContainerDimens and resetTopContainerDimens, or the animated template lands
        // off its container.
        actualTopForCurrentTemplate = (resources.getDimensionPixelSize(R.dimen.kg_main_pager_margin_top)
                + resources.getDimensionPixelSize(R.dimen.kg_main_item_floor_title_bar_height)
                + resources.getDimensionPixelSize(R.dimen.kg_main_item_floor_pager_margin_top)
                + containerPadding)
        isRtl = DeviceUtil.isRtl(context)
        pagerOffscreenOffset = ResourcesProvider.provideHorizontalPagerOffscreenOffset(context)
        // (1 - scale) * containerWidth / 2 is the gap a neighbor leaves on each side when shrunk
        // about its center, e.g. (1 - 0.8) * 1000 / 2 = 100. The sign flips under RTL because the
        // neighbor sits on the other side.
        finalTranslateXForRight =
            if (isRtl) pagerOffscreenOffset + (1 - _neighboringInitialScale) * containerWidth / 2 + containerPadding
            else -pagerOffscreenOffset - (1 - _neighboringInitialScale) * containerWidth / 2 - containerPadding
        // for Bottom template
        verticalOffscreenOffset = ResourcesProvider.provideBottomPagerOffscreenOffset(context)
        finalTranslateYForBottom =
            -verticalOffscreenOffset -
                    containerPadding
        // Mirror of the right-hand value, but only half of containerPadding is added.
        finalTranslateXForLeft =
            if (isRtl) -pagerOffscreenOffset - (1 - _neighboringInitialScale) * containerWidth / 2 - containerPadding / 2
            else pagerOffscreenOffset + (1 - _neighboringInitialScale) * containerWidth / 2 + containerPadding / 2

        // With a centered scale pivot, a full-screen view scaled to previewHeight has its top at
        // (realScreenHeight - previewHeight) / 2. This moves that top to
        // actualTopForCurrentTemplate, e.g. 300 - (2400 - 1200) / 2 = -300.
        finalTranslationY =
            actualTopForCurrentTemplate -
                    (realScreenHeight - previewHeight) / 2

        // Inverse of finalScaleX/Y, so a preview-sized view grows to full screen: 1080 / 540 =
        // 2.0.
        currentTemplateFromScaleX = realScreenWidth / previewWidth
        currentTemplateFromScaleY = realScreenHeight / previewHeight
        // The bouncer variants are the plain targets scaled by unlockFactor, e.g. 0.5 * 0.85 =
        // 0.425.
        finalScaleXWithShowBouncer = finalScaleX * unlockFactor
        finalScaleYWithShowBouncer =finalScaleY * unlockFactor
        finalTranslationYWithShowBouncer = finalTranslationY * unlockFactor

        // The configuration change is only forwarded once the editor has left the NULL state.
        if (EditorServiceManager.getInstance().currentState != EditorServiceManager.EditorState.NULL) {
            EditorServiceManager.getInstance().onScreenConfigurationChange(true)
        }
    }

    fun addEventListener(eventListener: TransformerEventListener) {
        transformerEventListener.add(eventListener)
    }

    private fun initCurrentTemplateContainer() {
        currentTemplateViewContainer.layoutParams.also {
            // toInt truncates, so a fractional containerHeight loses up to one pixel.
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

    private fun initLeftTemplateContainer() {
        leftTemplateViewContainer.layoutParams.also {
            it.height = containerHeight.toInt()
            leftTemplateViewContainer.layoutParams = it
        }
        // Clips the neighbor's content to rounded corners of previewRadiusPixel. The current and
        // "my" containers get no outline here.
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

    private fun initCustomButton(info: TransformerPositionInfo?) {
        val currentTemplate = info?.templateConfig
        val wallpaper: Bitmap? = currentTemplate?.lockscreenInfo?.wallpaperInfo?.currentWallpaper
        val lockScreenWallpaperDark = CommonUtils.isDarkWallpaper(wallpaper)
        // The button style depends on whether the lock-screen wallpaper is dark and whether blur
        // is available.
        ViewUtil.decorateCustomButton(tvCustom, canUseBlur() , lockScreenWallpaperDark)
    }
}
