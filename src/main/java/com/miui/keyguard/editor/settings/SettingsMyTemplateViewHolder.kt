/*
 * Shows one saved template as two scaled-down previews, a lock screen template and a home screen
 * template, inside a settings list item. onViewHolderCreated must run before any bind: it derives
 * the scale factors and full-size layout params that both previews use, registers the holder with
 * the hosting activity's lifecycle and rounds and strokes the two containers. Each bind makes a
 * deep copy of the bound config, rebuilds both previews only when the clock templateId changes,
 * passes them to the CrossViewPagerCallback and then loads the config into them. The wallpaper
 * darkness flags set during a bind choose the background of the two customize buttons.
 */
package com.miui.keyguard.editor.settings

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.TemplateViewFactory
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.data.util.DataUtil
import com.miui.keyguard.editor.edit.base.BaseTemplateView
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean
import com.miui.keyguard.editor.homepage.view.CrossViewPagerCallback
import com.miui.keyguard.editor.settings.util.createDrawableWithStroke
import com.miui.keyguard.editor.utils.CommonUtils
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguard.editor.utils.Wallpaper
import com.miui.keyguard.editor.view.RoundOutlineProvider

class SettingsMyTemplateViewHolder(
    provider: SettingsTemplateDataModelProvider?,
    itemView: View
) : BaseSettingsTemplateViewHolder(provider, itemView), DefaultLifecycleObserver {

    companion object {
        private const val TAG = "SettingsMyTemplateViewHolder"
    }

    private var desktopTemplateView: BaseTemplateView? = null
    /**
     * Ratio of preview container size to real display size, computed in onViewHolderCreated; stays
     * 1 until then.
     */
    private var templateScaleX: Float = 1f
    private var templateScaleY: Float = 1f
    /**
     * Starts null, so the first bind with a non-null id always creates the previews.
     */
    private var lastTemplateId: String? = null // last loaded templateId
    /**
     * Set only in onViewHolderCreated; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var layoutPramsForTemplate: FrameLayout.LayoutParams
    private var keyguardTemplateView: BaseTemplateView? = null

    override val targetContentView: View
        get() {
            return itemView
        }

    override val lockTemplateView: BaseTemplateView?
        get() = keyguardTemplateView
    override val homeTemplateView: BaseTemplateView?
        get() = desktopTemplateView
    override val selfItemView: View
        get() = itemView
    override val isLockDarkColor: Boolean
        get() = lockIsDarkColor
    override val isHomeDarkColor: Boolean
        get() = homeIsDarkColor

    override fun onViewHolderCreated(itemView: View) {
        super.onViewHolderCreated(itemView)

        Log.w(TAG, "onViewHolderCreated")

        val isLandScape = DeviceUtil.isDisplayLandScape(context)
        val portraitWidth = realSizeOutValue.x
        val portraitHeight = realSizeOutValue.y
        // Min and max make the result independent of the orientation realSizeOutValue was captured
        // in: 1080x2400 gives realWidth 1080 and realHeight 2400 in portrait, and 2400 by 1080 in
        // landscape.
        val realWidth = if (isLandScape) portraitWidth.coerceAtLeast(portraitHeight) else portraitWidth.coerceAtMost(portraitHeight)
        val realHeight = if (isLandScape) portraitWidth.coerceAtMost(portraitHeight) else portraitWidth.coerceAtLeast(portraitHeight)
        // The 1f factor forces float division, so a 270 px container over a 1080 px width gives
        // 0.25 instead of integer 0.
        templateScaleX = 1f * templateContainerWidth / realWidth
        templateScaleY = 1f * templateContainerHeight / realHeight
        Log.i(
            TAG,
            "templateScaleX=$templateScaleX, templateScaleY=$templateScaleY," +
                    "realSizeOutValue.x=${realSizeOutValue.x},realSizeOutValue.y=${realSizeOutValue.y}," +
                    "realWidth=$realWidth,realHeight=$realHeight"
        )
        // Previews are laid out at full display size and then shrunk by the scale factors.
        layoutPramsForTemplate = FrameLayout.LayoutParams(realWidth, realHeight)

        val activity = itemView.context as? FragmentActivity
        // The observer is added only when the context is a FragmentActivity; with any other
        // context onDestroy is never called.
        activity?.lifecycle?.addObserver(this)

        setupTemplateStroke(keyguardContainerStroke)
        setupTemplateStroke(desktopContainerStroke)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Detaches the clock load listener from the lock preview when the hosting activity is
        // destroyed.
        keyguardTemplateView?.removeClockLoadListener()
    }

    private fun setupTemplateStroke(view: View) {
        val radius = SettingsResourceProvider.provideTemplateRadius(context)
        val strokeWidth =
            view.resources.getDimensionPixelSize(R.dimen.kg_settings_template_stroke_width)
        val strokeColor = ResourcesCompat.getColor(view.resources, R.color.kg_settings_stroke_color, view.context.theme)

        // The radius is multiplied by max(1/scaleX, 1/scaleY) to cancel the view's own scaling, so
        // a view scaled by 0.5 gets radius times 2 and shows the intended corner on screen.
        view.foreground = createDrawableWithStroke(
            radius * (1f / view.scaleX).coerceAtLeast(1f / view.scaleY),
            strokeWidth, strokeColor
        )
        view.clipToOutline = true
        val roundOutlineProvider =
            RoundOutlineProvider(radius.toFloat())
        // Applies the same scale compensation as the stroke so the clip outline matches the
        // stroked foreground.
        roundOutlineProvider.radius *= (1f / view.scaleX).coerceAtLeast(1f / view.scaleY)
        view.outlineProvider = roundOutlineProvider
        ViewUtil.setSmoothCornerEnabled(view, true)
    }

    override fun onViewHolderBound(bean: TemplateItemBean?, position: Int) {
        super.onViewHolderBound(bean, position)
        Log.w(TAG, "onViewHolderBound: data == $bean, position = $position")
        // A null bean or a null current ends the bind early and leaves the previous previews and
        // dark flags unchanged.
        val config = bean?.current?.deepCopy()
        if (config == null) {
            Log.w(TAG, "onViewHolderBound failed: current == null, position = $position")
            return
        }
        val templateId = config.lockscreenInfo.clockInfo.templateId
        DataUtil.resetWallpaperInfoMagicType(
            config.lockscreenInfo.wallpaperInfo,
            config.lockscreenInfo.wallpaperInfo, itemView.context
        )
        createOrLoadTemplateView(templateId, config)

        val wallpaperInfo = config.lockscreenInfo.wallpaperInfo
        // When there is no current lock wallpaper, lockIsDarkColor keeps its value from an earlier
        // bind of this holder.
        wallpaperInfo?.currentWallpaper?.let {
            Log.i(TAG, "lock currentWallpaper = $it")
            lockIsDarkColor = CommonUtils.isDarkWallpaper(it)
            decorateCustomizeBackground(customizeKeyguardBtn, lockIsDarkColor)
        }

        val homeWallpaperInfo = config.homeInfo.wallpaperInfo
        homeWallpaperInfo?.currentWallpaper?.let {
            Log.i(TAG, "home currentWallpaper = $it")
            homeIsDarkColor = CommonUtils.isDarkWallpaper(it)
            decorateCustomizeBackground(customizeDesktopBtn, homeIsDarkColor)
        }
    }

    /**
     * Reads the bound itemData and not the adjusted copy; it returns true whenever either
     * wallpaper type is unknown.
     */
    fun shouldShowCustomButton(): Boolean {
        val lockWallpaperType = itemData?.current?.lockscreenInfo?.wallpaperInfo?.resourceType
        val homeWallpaperType = itemData?.current?.homeInfo?.wallpaperInfo?.resourceType
        if (lockWallpaperType == null || homeWallpaperType == null) return true
        return !Wallpaper.unSupportToEdit(lockWallpaperType, homeWallpaperType)
    }

    /**
     * The lastTemplateId parameter shadows the field, which is reached only through
     * this.lastTemplateId.
     */
    private fun createOrLoadTemplateView(
        lastTemplateId: String?, config: CommonConfig
    ) {
        Log.i(
            TAG,
            "createOrLoadTemplateView templateId = $lastTemplateId, wallpaper type = ${config.lockscreenInfo.wallpaperInfo?.resourceType}, config = $config"
        )
        setCustomButtonVisible(shouldShowCustomButton())
        // When the id is the same, the existing previews are reused and only get the new config
        // below.
        if (lastTemplateId != this.lastTemplateId) {
            keyguardTemplateView = TemplateViewFactory.createScaledPreviewTemplateView(
                itemView.context, lastTemplateId,
                layoutPramsForTemplate, templateScaleX, templateScaleY
            )?.apply {
                templateSource = -1L
                keyguardContainer.removeAllViews()
                addTemplateView(keyguardContainer, this)
            }

            // The home preview is built without a templateId and is called without a null check,
            // unlike the lock preview.
            desktopTemplateView = TemplateViewFactory.createScaledPreviewHomeTemplateView(
                itemView.context, layoutPramsForTemplate, templateScaleX, templateScaleY
            ).apply {
                templateSource = -1L
                disableTouch()
                desktopContainer.removeAllViews()
                addTemplateView(desktopContainer, this)
            }

            // The id is stored even if the lock preview factory returned null, so a later bind
            // with the same id does not retry.
            this.lastTemplateId = lastTemplateId
        }

        // The lock callback receives a copy taken before positionInfo is cleared in two cases: any
        // config that is not a third-party theme, and a third-party theme with a depth video magic
        // type. Other third-party themes fall back to the cleared config.
        val lockConfig = if (config.lockscreenInfo.isThirdPartyTheme && MagicType.isDepthVideo(config.lockscreenInfo.wallpaperInfo?.magicType)) {
            config.deepCopy()
        } else if (!config.lockscreenInfo.isThirdPartyTheme) {
            config.deepCopy()
        } else {
            null
        }
        // Clear position info on the original config before handing it to the callbacks
        config.lockscreenInfo.wallpaperInfo?.positionInfo = null
        config.homeInfo.wallpaperInfo?.positionInfo = null
        (callback as? CrossViewPagerCallback)?.onMyLockTemplateCreated(keyguardTemplateView, lockConfig ?: config)

        (callback as? CrossViewPagerCallback)?.onMyHomeTemplateCreated(desktopTemplateView)
        // Loading happens after both callbacks have received their views.
        desktopTemplateView?.loadTemplate(config)

        keyguardTemplateView?.apply {
            // The clock extras are set before loadTemplate so the load can use them.
            setExtraParameters(config.lockscreenInfo.clockExtras)
            loadTemplate(config)
        }
    }

}
