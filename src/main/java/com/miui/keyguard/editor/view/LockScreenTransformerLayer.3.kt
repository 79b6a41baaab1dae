package com.miui.keyguard.editor.view

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.TemplateViewFactory
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.template.TemplateApi
import com.miui.keyguard.editor.data.template.WallpaperSource
import com.miui.keyguard.editor.data.util.DataUtil
import com.miui.keyguard.editor.edit.base.BaseTemplateView
import com.miui.keyguard.editor.homepage.util.ResourcesProvider
import com.miui.keyguard.editor.homepage.view.CustomButtonView
import com.miui.keyguard.editor.utils.LargeFontLanguageHelper
import com.miui.keyguard.editor.utils.Wallpaper
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import miuix.animation.Folme

class LockScreenTransformerLayer @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    var isInflatedContentView = false

    private var layerRoot: LinearLayout? = null

    private var topContainer: LinearLayout? = null

    private lateinit var currentTemplateViewContainer: FrameLayout
    private var currentTransformerInfo: TransformerInfo? = null

    private lateinit var leftTemplateViewContainer: FrameLayout
    private lateinit var rightTemplateViewContainer: FrameLayout
    private lateinit var bottomTemplateViewContainer: FrameLayout

    private lateinit var myTemplateViewContainer: FrameLayout


    private var leftTemplatePreviewView: View? = null
    private var rightTemplatePreviewView: View? = null
    private var bottomTemplatePreviewView: View? = null
    private var currentLockTemplatePreviewView: View? = null

    private lateinit var tvTitle: TextView
    private lateinit var tvDescription: TextView
    private lateinit var tvCustom: CustomButtonView

    private var titleContainer: RelativeLayout? = null

    // resource data
    private var realScreenWidth = 0
    private var realScreenHeight = 0
    private var containerHeight = 0f
    private var isRtl = false
    private lateinit var layoutParamsForRealTemplateView: FrameLayout.LayoutParams
    private var realTemplateScaleX = 0f
    private var realTemplateScaleY = 0f
    private var entranceCurrentPositionInfo: TransformerPositionInfo? = null


    /**
     * Does nothing once the content is inflated, so repeated calls are harmless.
     */
    fun inflateAndInit(isAsync: Boolean) {
        if (isInflatedContentView) {
            return
        }
        if (isAsync) {
            EditorActivityViewModel.getCoroutineScope(context).launch {
                val view = withContext(Dispatchers.IO) {
                    // attachToRoot is false so the inflated view is added only after returning
                    // from the IO context, not from the background thread.
                    LayoutInflater.from(context).inflate(R.layout.kg_layer_lockscreen_transformer,
                        this@LockScreenTransformerLayer, false)
                }
                // A synchronous inflateAndInit may have run while this coroutine was inflating off
                // the main thread, so the flag is checked again to avoid adding the layout and
                // running onInit twice.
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
            // The flag is set before inflating so a pending async inflate sees it and drops its
            // view.
            isInflatedContentView = true
            LayoutInflater.from(context).inflate(R.layout.kg_layer_lockscreen_transformer,
                this, true)
            onInit()
        }
    }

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
            // Bottom margin is the dimension plus the home extra height, e.g. 40 px + 24 px = 64
            // px.
            layoutParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.kg_main_item_custom_button_margin_bottom) + ResourcesProvider.provideHomeExtraHeight(context)
            tvCustom.layoutParams = layoutParams
        }

        tvCustom.resetTextSize()
        LargeFontLanguageHelper.adaptTitleAndDescriptionForLargeFontLanguage(tvTitle, tvDescription, false)

        initCurrentTemplateContainer()
        initMyTemplateContainer()
        initLeftTemplateContainer()
        initRightTemplateContainer()
        initBottomTemplateContainer()
    }

    private fun createTemplateView(
        template: CommonConfig?,
        filterContainerView: Boolean,
        isCurrentLockPageTemplate: Boolean
    ): BaseTemplateView? {
        val clockId = template?.lockscreenInfo?.clockInfo?.templateId
        // A null template or a null or empty clock id yields null before any container or view is
        // touched.
        if (template == null || clockId == null || clockId.isEmpty()) {
            Log.w(TAG, "createTemplateView failed: template = $template, templateId = $clockId")
            return null
        }
        // This runs before the factory call, so the custom button is hidden or shown even when no
        // template view is created.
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

        // For the current lock page, magic type and position info are changed on deepCopy, while
        // template supplies the source wallpaper info.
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

            // Position info is cleared unless the theme is third-party and not depth video.
            if (!isThirdPartyNotDepthTheme) {
                deepCopy.lockscreenInfo.wallpaperInfo?.setPositionInfo(null)
            }

            deepCopy
        } else {
            template
        }

        // Clock extras come from template, not the copy, in both branches.
        val clockExtras: Bundle? = template.lockscreenInfo.clockExtras
        printBundle(clockExtras)
        templateView.setExtraParameters(clockExtras)
        templateView.loadTemplate(config)

        // With filterContainerView, every layer above the wallpaper is hidden, leaving the
        // wallpaper visible.
        if (filterContainerView) {
            templateView.aboveWallpaperLayers().forEach { it.visibility = View.GONE }
        }

        return templateView
    }

    /**
     * Skipped before inflation because the lateinit containers are not yet assigned and reading
     * them would throw.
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
     * Dimensions are recomputed first so the containers and previews rebuilt after them use the
     * new sizes.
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
     * Reads the lateinit containers, so it must only run after inflation; only visible containers
     * are animated.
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
     * Writes the lock and home wallpapers into the entrance template config; otherwise logs
     * whether the position info or its config was missing.
     */
    fun reloadCurrentTemplateWallpaper() {
        val templateConfig: CommonConfig? = entranceCurrentPositionInfo?.templateConfig
        if (templateConfig != null) {
            val wallpaperSource: WallpaperSource? = TemplateApi.getInstance(
                context
            ).requireLockScreenWallpaper(templateConfig)
            val config: CommonConfig? = entranceCurrentPositionInfo?.templateConfig
            if (config != null) {
                config.lockscreenInfo.wallpaperInfo?.setCurrentWallpaper(wallpaperSource?.lockWallpaper)
                config.homeInfo.wallpaperInfo?.setCurrentWallpaper(wallpaperSource?.homeWallpaper)
                return
            }
        }
        Log.e(
            TAG, "reloadCurrentTemplateWallpaper: config is null "
                    + (entranceCurrentPositionInfo == null) + " "
                    + (entranceCurrentPositionInfo?.templateConfig == null)
        )
    }

    private fun resetCurrentTemplateViewInLockPage(isLockPage: Boolean) {
        // Nothing is rebuilt unless a current lock preview already exists.
        if (currentLockTemplatePreviewView == null) {
            return
        }
        createOrAddCurrentTemplatePreviewView(entranceCurrentPositionInfo, false)

        // set clock alpha value
        if (currentLockTemplatePreviewView is BaseTemplateView) {
            (currentLockTemplatePreviewView as BaseTemplateView).clockLayer?.alpha = 0f
        }

        resetPreviewLayoutParams(rightTemplatePreviewView)
        resetPreviewLayoutParams(bottomTemplatePreviewView)

        // Running animations are cancelled first so they do not overwrite the reset translation.
        Folme.useAt(rightTemplateViewContainer).cancel()
        rightTemplateViewContainer.translationX = 0f

        Folme.useAt(bottomTemplateViewContainer).cancel()
        // Rests the bottom container at a quarter of the container height, e.g. 2000 × 0.5 / 2 =
        // 500.
        bottomTemplateViewContainer.translationY = containerHeight * 0.5f / 2

        // The left container is only reset outside the lock page.
        if (!isLockPage) {
            resetPreviewLayoutParams(leftTemplatePreviewView)
            Folme.useAt(leftTemplateViewContainer).cancel()
            leftTemplateViewContainer.translationX = 0f
        }
    }

    private fun resetPreviewLayoutParams(itemView: View?) {
        if (itemView == null) {
            return
        }
        // The preview is laid out at full screen size and shrunk by scale, so it renders like the
        // real lock screen.
        val layoutParams = FrameLayout.LayoutParams(realScreenWidth, realScreenHeight)
        itemView.layoutParams = layoutParams
        itemView.pivotY = 0f
        // The pivot is the top leading corner: top-right in RTL, top-left otherwise, so scaling
        // keeps that corner fixed.
        itemView.pivotX = if (isRtl) realScreenWidth.toFloat() else 0f
        itemView.scaleY = realTemplateScaleY
        itemView.scaleX = realTemplateScaleX
    }

    companion object {
        private const val TAG = "Keyguard-Editor-LockScreenTransformerLayer"
    }
}
