/*
 * Binds one card of a keyguard template list to a TemplatePreviewView and picks how to fill it
 * from the bean's itemType: a negative card, a history template, a preset template or a
 * third-party theme. onViewHolderCreated builds the preview view once, and every later bind, home
 * switch and selection change draws on it. History and preset images are produced inside
 * Task.create, then written back into their config objects in post and flagged with
 * isLoadCompleted, so later binds reuse them instead of loading again. Because a recycled holder
 * may be rebound before post runs, results are drawn only while itemData still refers to the same
 * config object.
 */
package com.miui.keyguard.editor.homepage.view.adapter

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.PresetTemplateConfig
import com.miui.keyguard.editor.data.bean.TemplateHistoryConfig
import com.miui.keyguard.editor.data.bean.TemplateItemConfig
import com.miui.keyguard.editor.data.template.TemplateApi
import com.miui.keyguard.editor.data.template.TemplateDataUtil
import com.miui.keyguard.editor.data.util.DataUtil
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean
import com.miui.keyguard.editor.homepage.view.TemplatePreviewView
import com.miui.keyguard.editor.homepage.view.generator.BaseItemViewFactoryImpl
import com.miui.keyguard.editor.homepage.view.generator.FactoryParams
import com.miui.keyguard.editor.homepage.util.ResourcesProvider
import com.miui.keyguard.editor.utils.FileUtil
import com.miui.keyguard.editor.utils.ToastUtil
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguard.editor.utils.task.Task

/**
 * Holder for template preview cards; isSupportDownload only gates the depth-video icon.
 */
class TemplatePreviewViewHolder(
    inflater: LayoutInflater,
    parent: ViewGroup,
    itemViewFactoryImpl: BaseItemViewFactoryImpl,
    params: FactoryParams,
    private val isSupportDownload: Boolean
) : BaseItemViewHolder(inflater, parent, itemViewFactoryImpl, params) {

    private val TAG = "Keyguard-Editor-TemplatePreviewViewHolder"

    /**
     * Previews are requested at 80% of the provided size, so a provided width of 1000 px becomes
     * 800 px.
     */
    private val PREVIEW_SCALE_RATE = 0.8f

    private lateinit var templatePreviewView: TemplatePreviewView

    private val layoutParamsForAdd: ViewGroup.LayoutParams =
        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    /**
     * Must run before any bind, switch or preview getter, because templatePreviewView is lateinit
     * and reading it earlier throws UninitializedPropertyAccessException.
     */
    override fun onViewHolderCreated(itemView: View) {
        super.onViewHolderCreated(itemView)
        templatePreviewView = TemplatePreviewView(itemView.context).apply {
            init(params)
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        }
        addTemplateView(templatePreviewView, layoutParamsForAdd)
    }

    /**
     * Computed on first use and then fixed for this holder; it is shared by the history and preset
     * loaders.
     */
    private val previewWidth by lazy {
        (ResourcesProvider.provideTemplatePreviewWidth(parent.context) * PREVIEW_SCALE_RATE).toInt()
    }

    private val previewHeight by lazy {
        (ResourcesProvider.provideTemplatePreviewHeight(parent.context) * PREVIEW_SCALE_RATE).toInt()
    }

    /**
     * Clears the delete layer first, since a recycled holder may still show the one a long click
     * opened on an earlier history item.
     */
    override fun onViewHolderBound(bean: TemplateItemBean?, position: Int) {
        super.onViewHolderBound(bean, position)
        showDeleteLayer(false)

        // Item types used here: -1 negative card, 2 history, 3 preset and 4 third-party; a null
        // bean falls into else and is only logged.
        when (bean?.itemType) {
            -1 -> {
                onBindNegativeCardTemplate(itemView.context)
            }

            2 -> {
                bean?.history?.let { history ->
                    onBindHistoryTemplate(history)
                }?: Log.w(TAG ,"onViewHolderBound failed: history == null, position = $position")
            }

            3 -> {
                val preset = bean?.preset
                if (preset == null) {
                    Log.w(TAG ,"onViewHolderBound failed: template == null, position = $position")
                } else {
                    onBindPresetTemplate(preset)
                }
            }

            4 -> {
                bean?.let { onBindThirdPartyTemplate(it) }
            }

            else -> {
                Log.w(TAG ,"onViewHolderBound skipped: Unknown itemType: ${bean?.itemType}")
            }

        }
        // Both indicators are recomputed from itemData on every bind, so the flags from the
        // previous item never carry over.
        setCustomButtonVisible(shouldShowCustomButton())
        setDepthVideoIcon(shouldShowDepthVideoIcon())
    }

    /**
     * The home layer switches for every type, but only the negative card (-1) also swaps its
     * preview.
     */
    override fun switchHome(showHome: Boolean, isAnimation: Boolean) {
        super.switchHome(showHome, isAnimation)
        templatePreviewView.switchHomeLayer(showHome, isAnimation)
        (itemData as TemplateItemBean?)?.itemType?.let {
            if (it == -1) {
                templatePreviewView.switchPreview(showHome)
            }
        }
    }

    /**
     * Updates the preview layers before the base class handles the selection change.
     */
    override fun onViewHolderSelectChanged(isSelected: Boolean) {
        templatePreviewView.switchHomeLayer(isSelected)
        (itemData as TemplateItemBean?)?.itemType?.let {
            if (it == -1) {
                templatePreviewView.switchPreview(isSelected)
            }
        }
        super.onViewHolderSelectChanged(isSelected)
    }

    /**
     * Hidden for third-party (4) and negative (-1) cards; with no itemData, both comparisons hold
     * and the button is shown.
     */
    override fun shouldShowCustomButton(): Boolean {
        val bean = itemData as TemplateItemBean?
        return bean?.itemType != 4 && bean?.itemType != -1
    }

    /**
     * All three must hold: the preset's config asks for a depth video, the device supports video
     * depth and this list supports downloads.
     */
    private fun shouldShowDepthVideoIcon(): Boolean {
        val bean = itemData as TemplateItemBean?
        return bean?.preset?.bindItemConfig?.depthVideo == true
                && FileUtil.isSupportVideoDepth()
                && isSupportDownload
    }

    /**
     * Declines when long clicks are disabled, the touch began outside, or the item is explicitly
     * unselected; a null selection state passes this check.
     */
    override fun onLongClick(v: View?): Boolean {
        val selected = (itemData as TemplateItemBean?)?.isSelected
        Log.i(TAG, "onLongClick isOutsideTouchEvent:$isOutsideTouchEvent selected:$selected canLongClick:$canLongClick")
        if (!canLongClick || isOutsideTouchEvent || selected == false) {
            return false
        }

        // A history card opens its delete layer, a third-party card shows a toast and still
        // consumes the click, and every other type returns false.
        return when ((itemData as TemplateItemBean?)?.itemType) {
            2 -> {
                showDeleteLayer(true)
                true
            }
            4 -> {
                v?.context?.let { context ->
                    ToastUtil.showText(context, R.string.kg_main_toast_current_template_delete)
                }
                true
            }

            else -> false
        }
    }

    /**
     * Draws a fixed drawable over a solid background and switches off its preview without
     * animation.
     */
    private fun onBindNegativeCardTemplate(context: Context) {
        val drawable = ContextCompat.getDrawable(context, R.drawable.kg_negative_card)
        val background = ColorDrawable(context.getColor(R.color.kg_negative_card_background_color))
        templatePreviewView.run {
            setNavigateImage(drawable, background, true)
            addPreviewBackground()
            switchPreview(false, false)
        }
    }

    /**
     * On the first bind, shows the history's loading drawable, then loads the lock and home
     * screenshots at the scaled preview size along with the common config.
     */
    private fun onBindHistoryTemplate(history: TemplateHistoryConfig) {
        if (!history.isLoadCompleted) {
            templatePreviewView.setLoadingDrawable(history.loadingDrawable)
            Task.create {
                val screenshotImage =
                    DataUtil.getHistoryScreenshotImage(
                        templatePreviewView.context.applicationContext, history, previewWidth, previewHeight
                    )
                val homeScreenshot =
                    DataUtil.getHistoryHomeScreenshotImage(
                        templatePreviewView.context.applicationContext, history, previewWidth, previewHeight
                    )
                val commonConfig = DataUtil.getHistoryCommonConfig(
                    templatePreviewView.context.applicationContext,
                    history,
                )
                Triple(screenshotImage, homeScreenshot, commonConfig)
            }.post { triple ->
                Log.i(TAG, "onBindHistoryTemplate: screenshot=$triple")
                // Results are cached on the history object even when the holder has moved on, so
                // the next bind of that history takes the else branch.
                history.screenshotImage = triple.first
                history.homeScreenshot = triple.second
                history.isLoadCompleted = true
                // A reference comparison: the images are drawn, animated, only if this holder
                // still shows the same history object.
                if ((itemData as TemplateItemBean?)?.history === history) {
                    templatePreviewView.setPreviewImage(triple.first, null, true)
                    templatePreviewView.setHomePreviewImage(triple.second)
                }
                history.accessConfig = triple.third
            }
        } else {
            // Cached path: images are set without animation.
            templatePreviewView.setPreviewImage(history.screenshotImage, null, false)
            templatePreviewView.setHomePreviewImage(history.homeScreenshot)
        }
    }

    /**
     * Shows the loading drawable first; if bindItemConfig is null, the method stops there and
     * nothing is loaded.
     */
    private fun onBindPresetTemplate(preset: PresetTemplateConfig) {
        if (!preset.isLoadCompleted) {
            setPresetTemplateLoadingDrawable(preset)
            val bindItemConfig = preset.bindItemConfig ?: return
            Task.create {
                getPresetPair(
                    templatePreviewView.context.applicationContext,
                    bindItemConfig,
                    preset.configUri,
                    preset.hideFlag
                )
            }.post { pair ->
                if (pair?.first != null) {
                    preset.previewImage = pair.first?.previewImage
                    preset.foreground = pair.first?.foreground
                    preset.wallpaper = pair.first?.wallpaper
                    preset.isLoadCompleted = true
                    // A preview not rendered at the requested size is loaded again next time
                    preset.previewImage?.let { previewImage ->
                        if (previewImage.width != preset.bindItemConfig?.reqWidth
                            || previewImage.height != preset.bindItemConfig?.reqHeight
                        ) {
                            // For example, with reqWidth 800 and a 640 px wide image, the flag
                            // resets, yet the image below is still drawn and accessConfig is still
                            // stored.
                            preset.isLoadCompleted = false
                        }
                    }
                    preset.accessConfig = pair.second
                    if ((itemData as TemplateItemBean?)?.preset === preset) {
                        setPresetTemplateImage(preset, true)
                    }
                } else {
                    Log.w(TAG, "onBindPresetTemplate: presetTemplate is null")
                }
            }
        } else {
            setPresetTemplateImage(preset, false)
        }
    }

    /**
     * Requests the preset rendered at previewWidth by previewHeight with the given hide flags, and
     * pairs it with the template's common config read from uri; either half may be null.
     */
    private fun getPresetPair(context: Context, config: TemplateItemConfig, uri: String, hideFlags: Int): Pair<PresetTemplateConfig?, CommonConfig?> {
        val template = TemplateApi.getInstance(templatePreviewView.context.applicationContext)
            .getPresetTemplate(templatePreviewView.context, config, true, previewWidth, previewHeight, hideFlags)

        val commonConfig = TemplateDataUtil.getTemplateConfig(context, uri, true, hideFlags)

        return Pair(template, commonConfig)
    }

    private fun setPresetTemplateLoadingDrawable(presetTemplate: PresetTemplateConfig) {
        templatePreviewView.setLoadingDrawable(presetTemplate.loadingDrawable)
    }

    /**
     * The foreground is passed along with the preview image so that it is layered on top.
     */
    private fun setPresetTemplateImage(presetTemplate: PresetTemplateConfig, isAnimation: Boolean) {
        templatePreviewView.setPreviewImage(presetTemplate.previewImage, presetTemplate.foreground, isAnimation)
    }

    /**
     * Only previews that are present are set; a null preview leaves that layer untouched.
     */
    private fun onBindThirdPartyTemplate(bean: TemplateItemBean) {
        bean.thirdPartyThemePreview?.let { preview ->
            templatePreviewView.setPreviewImage(preview, null, false)
        }
        bean.thirdPartyThemeHomePreview?.let { home ->
            templatePreviewView.setHomePreviewImage(home)
        }
    }

    /**
     * Exposes the preview's lock layer to the base holder.
     */
    override val lockPreview: View?
        get() = templatePreviewView.getLockLayer()

    /**
     * Exposes the preview's home layer to the base holder.
     */
    override val homePreview: View?
        get() = templatePreviewView.homeLayer
}
