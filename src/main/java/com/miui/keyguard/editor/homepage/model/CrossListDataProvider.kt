/*
 * Builds the beans for the keyguard template cross list from four sources: a third-party theme
 * preview, the current template, history templates and preset template groups. Each source is a
 * lazily created Supplier whose body runs again on every get() call and does its loading
 * synchronously there. The suppliers read the protected preview size and screenshot cache name
 * when they run, so these fields must be set before get() is called. The first argument of
 * TemplateItemBean is a type code: 1 for current, 2 for history, 3 for preset and 4 for the
 * third-party theme.
 */
package com.miui.keyguard.editor.homepage.model

import com.miui.keyguard.editor.data.bean.TemplateGroupConfig
import android.content.Context
import android.os.Trace
import androidx.core.util.Supplier
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.template.CurrentTemplateApi
import com.miui.keyguard.editor.data.template.TemplateApi
import com.miui.keyguard.editor.data.template.TemplateDataUtil
import com.miui.keyguard.editor.data.util.DataUtil
import com.miui.keyguard.editor.homepage.bean.FloorItemBean
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean
import com.miui.keyguard.editor.homepage.util.ResourcesProvider
import com.miui.keyguard.editor.utils.CommonUtils
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.FileUtil

open class CrossListDataProvider(private val context: Context) {
    /**
     * Created on the first get() of currentTemplateSupplier and reused after that.
     */
    protected var currentTemplateApi: CurrentTemplateApi? = null

    protected val dataApi: TemplateApi = TemplateApi.getInstance(context)

    /**
     * When null, currentTemplateSupplier uses the name "wallpaper_for_screenshot" instead.
     */
    protected var screenshotWallpaperCacheTarget: String? = null
    /**
     * Read from resources once, at construction, and truncated to Int; every preview and
     * screenshot load uses this size.
     */
    protected var previewWidth: Int = ResourcesProvider.provideTemplatePreviewWidth(context).toInt()
    protected var previewHeight: Int = ResourcesProvider.provideTemplatePreviewHeight(context).toInt()

    /**
     * Open so that a subclass can replace it; lazy creates the Supplier object only once.
     */
    protected open val thirdPartyThemeSupplier: Supplier<TemplateItemBean?> by lazy {
        Supplier<TemplateItemBean?> {
            val bean = if (dataApi.isThirdPartyTheme()) {
                // Ends the most recent trace section begun on this thread, and only on the
                // third-party theme path.
                Trace.endSection()
                // If there is no preview image, the supplier returns null rather than a bean.
                dataApi.requireThirdPartyThemePreviewImage(previewWidth, previewHeight)?.let {
                    TemplateItemBean(4, floor = 0, titleRes = R.string.kg_template_title_mine_collocation, descriptionRes = null, thirdPartyThemePreview = it)
                }
            } else {
                null
            }
            return@Supplier bean
        }
    }

    protected val currentTemplateSupplier: Supplier<TemplateItemBean?> by lazy {
        Supplier<TemplateItemBean?> {
            if (currentTemplateApi == null) {
                currentTemplateApi = CurrentTemplateApi(context)
            }
            val fileName = screenshotWallpaperCacheTarget ?: "wallpaper_for_screenshot"
            // A null current template gives a null bean.
            currentTemplateApi!!.requireCurrentTemplate(fileName)?.let {
                TemplateItemBean(1, floor = 0, titleRes = R.string.kg_template_title_mine_collocation, descriptionRes = null, current = it)
            }
        }
    }

    protected open val allHistoryTemplatesSupplier: Supplier<List<TemplateItemBean>> by lazy {
        Supplier<List<TemplateItemBean>> {
            mutableListOf<TemplateItemBean>().apply {
                dataApi.getHistoryTemplates().forEachIndexed { index, accessConfig ->
                    val magicTypeValid = !((accessConfig.magicType == 100000 && !FileUtil.isSupportVideoDepth()))
                    val isValidTheme = !((accessConfig.resourceType == "sensor" && !CommonUtils.isFlipOrFoldDevice()))
                    if (magicTypeValid && isValidTheme) {
                        // The index counts raw history entries, filtered ones included. If entry 0
                        // is dropped, entry 1 fails 1 < 1, so no entry is preloaded.
                        if (index < 1) {
                            // Preload thumbnails of the first history template
                            accessConfig.apply {
                                screenshotImage = DataUtil.getHistoryScreenshotImage(context, accessConfig,
                                    width = previewWidth, height = previewHeight)
                                homeScreenshot = DataUtil.getHistoryHomeScreenshotImage(context, accessConfig,
                                    width = previewWidth, height = previewHeight)
                                isLoadCompleted = true
                                // Inside apply, this.accessConfig is the history entry's own
                                // config field, not the lambda parameter.
                                this.accessConfig = TemplateDataUtil.getTemplateConfig(context, accessConfig.configUri, false, hideFlag)
                            }
                        }

                        // Every kept entry gets a loading drawable, whether or not it was
                        // preloaded.
                        val loadingDrawable = dataApi.getTemplateLoadingDrawable(accessConfig.loadingColor)
                        accessConfig.loadingDrawable = loadingDrawable

                        val bean = TemplateItemBean(2, floor = 0, titleRes = R.string.kg_template_title_mine_collocation, descriptionRes = null, history = accessConfig)
                        add(bean)
                    }
                }
            }
        }
    }

    protected val allPresetTemplateSupplier: Supplier<List<FloorItemBean>> by lazy {
        Supplier<List<FloorItemBean>> {
            mutableListOf<FloorItemBean>().apply {
                // Elements that are not TemplateGroupConfig are dropped.
                val presetTemplateGroup = dataApi.getPresetTemplateGroup().filterIsInstance<TemplateGroupConfig>()
                // Starts the database update with the same groups before building the floors.
                CrossListDataModel.updatePresetDatabaseAsync(context, presetTemplateGroup)
                val configuration = DeviceUtil.initialConfiguration(context)
                // Preset previews load through this configuration context, while template configs
                // still use the original context.
                val configurationContext = context.createConfigurationContext(configuration)
                presetTemplateGroup.forEachIndexed { groupIndex, bean ->
                    val floorId = groupIndex + 1
                    val items = mutableListOf<TemplateItemBean>()
                    bean.templates.forEach {
                        val preload = it.preload
                        // A null result still adds an item, with preset set to null.
                        val result = dataApi.getPresetTemplate(configurationContext, it, preload, previewWidth, previewHeight, it.hideFlag)
                        result?.apply {
                            // configUri!! throws if a loaded preset has no config URI.
                            accessConfig = TemplateDataUtil.getTemplateConfig(context, configUri!!, true, result.hideFlag)
                        }
                        val item = TemplateItemBean(3, floor = floorId, titleRes = bean.title, descriptionRes = bean.desc, preset = result)
                        items.add(item)
                    }
                    // Adds one floor per group, in group order, even when the group has no
                    // templates.
                    FloorItemBean(floorId, title = bean.title, desc = bean.desc, items = items).apply {
                        add(this)
                    }
                }
            }
        }
    }

}
