/*
 * Loads and assembles the lock screen editor's cross list: one floor of the user's own templates
 * (third-party theme, current template, history), followed by the preset floors. getAllDataList
 * and getAllHistoryList start loader runnables through Task.run. Each runnable first asks the
 * preloader and falls back to a supplier, then counts down a shared latch in its finally block, so
 * the waiting task goes on even after an error. After the wait, a compose method rebuilds the
 * shared allFloorItemBeans list, hands it to the consumer, and later calls edit it in place. The
 * companion object keeps a preset-template table, keyed by system version, and answers support
 * queries from it.
 */
package com.miui.keyguard.editor.homepage.model

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.data.bean.DatabasePresetTemplate
import com.miui.keyguard.editor.data.bean.TemplateGroupConfig
import com.miui.keyguard.editor.data.db.EditorDatabase
import com.miui.keyguard.editor.data.preset.PRESET_FILTER_COLOR_SELECT_INFO
import com.miui.keyguard.editor.data.template.BitmapTempStore
import com.miui.keyguard.editor.data.template.LockWallpaperSource
import com.miui.keyguard.editor.data.template.TemplateApi
import com.miui.keyguard.editor.data.template.TemplateFilePathGenerator
import com.miui.keyguard.editor.homepage.bean.FloorItemBean
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean
import com.miui.keyguard.editor.homepage.util.ResourcesProvider
import com.miui.keyguard.editor.utils.FileUtil
import com.miui.keyguard.editor.utils.GSON_SINGLETON
import com.miui.keyguard.editor.utils.SystemEditor
import com.miui.keyguard.editor.utils.task.Task
import java.util.concurrent.CountDownLatch
import java.util.function.Consumer
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * preloader may be null. In that case, and whenever it yields nothing, each loader task uses the
 * supplier fields inherited from CrossListDataProvider instead.
 */
class CrossListDataModel(
    private val context: Context,
    val preloader: CrossListPreloader?
) : CrossListDataProvider(context) {

    private val TAG = "Keyguard-Editor-CrossDataModel"

    private val _maxTemplateCount = 20
    /**
     * Written by the loader runnables on worker threads and read by the compose methods only after
     * the latch wait has returned.
     */
    private var currentTemplate: TemplateItemBean? = null
    private var thirdPartyThemeTemplate: TemplateItemBean? = null
    private val allHistoryTemplates: MutableList<TemplateItemBean> by lazy { mutableListOf() }
    private val allPresetTemplates: MutableList<FloorItemBean> by lazy { mutableListOf() }
    /**
     * Written by currentTemplateTask on a worker thread and read by the clockExtras setter and the
     * refresh methods. Volatile makes the new reference visible to those other threads.
     */
    @Volatile
    var currentTemplateConfig: CommonConfig? = null
        private set

    private val allFloorItemBeans: MutableList<FloorItemBean> by lazy { mutableListOf() }
    /**
     * The count must equal the number of tasks started: 4 in getAllDataList and 3 in
     * getAllHistoryList. It is reset to null after delivery, so a late countDown through ?. does
     * nothing.
     */
    private var allCountdownLatch: CountDownLatch? = null

    private var clockExtraForCurrentTemplate: Bundle? = null
    /**
     * The setter keeps its own copy of the bundle so that a template loaded later receives it too
     * (currentTemplateTask reapplies it). It also pushes the bundle into the current config if one
     * is already loaded.
     */
    var clockExtras: Bundle?
        get() = clockExtraForCurrentTemplate
        set(bundle) {
            clockExtraForCurrentTemplate = bundle
            currentTemplateConfig?.lockscreenInfo?.clockExtras = bundle
            printBundle(clockExtraForCurrentTemplate)
        }

    /**
     * A null or empty bundle logs a single line and returns; otherwise each key/value pair is
     * logged.
     */
    private fun printBundle(bundle: Bundle?) {
        Log.d(TAG, "CrossListDataModel clockExtras:")
        val keySet = bundle?.keySet()
        if (keySet.isNullOrEmpty()) {
            Log.i(TAG, "printBundle: bundle is empty")
            return
        }
        keySet.forEach {
            Log.i(TAG, "printBundle: key = $it, value = ${bundle?.get(it)}")
        }
    }

    private var historyTemplateGroup: List<*>? = null

    /**
     * lazy keeps a single Runnable instance, which every load call reuses. If the preloader
     * returns null or is absent, thirdPartyThemeSupplier is asked. An exception is logged and the
     * latch is still counted down.
     */
    private val thirdPartyThemeTask: Runnable by lazy {
        Runnable {
            try {
                Log.i(TAG, "thirdPartyThemeTask start")
                thirdPartyThemeTemplate = preloader?.takeThirdPartyThemeTemplate()
                if (thirdPartyThemeTemplate == null) {
                    thirdPartyThemeTemplate = thirdPartyThemeSupplier.get()
                } else {
                    Log.i(TAG, "thirdPartyThemeTemplate preload hit")
                }
            } catch (e: Exception) {
                Log.e(TAG, "thirdPartyThemeTask error: $e")
            } finally {
                Log.i(TAG, "thirdPartyThemeTask completed")
                allCountdownLatch?.countDown()
            }
        }
    }

    private val currentTemplateTask: Runnable by lazy {
        Runnable {
            // Reset first, so that a failed load does not leave the template from an earlier call
            // for the compose step to show.
            currentTemplate = null
            try {
                Log.i(TAG, "currentTemplateTask start")
                currentTemplate = preloader?.takeCurrentTemplate()
                if (currentTemplate == null) {
                    currentTemplate = currentTemplateSupplier.get()
                } else {
                    // Only on a preload hit: the screenshot bitmap stored under
                    // "wallpaper_for_screenshot" is moved to the key in
                    // screenshotWallpaperCacheTarget. When that target is null, nothing is moved
                    // and the bitmap keeps its original key.
                    screenshotWallpaperCacheTarget?.let {
                        val bitmap = BitmapTempStore.getInstance().getBitmap("wallpaper_for_screenshot")
                        if (bitmap != null) {
                            BitmapTempStore.getInstance().putBitmap(it, bitmap)
                            BitmapTempStore.getInstance().removeBitmap("wallpaper_for_screenshot")
                        }
                    }
                    Log.i(TAG, "currentTemplate preload hit")
                }
                // The config is taken from the loaded template, and any clock extras set before
                // the load finished are applied to it.
                currentTemplateConfig = currentTemplate?.current
                currentTemplateConfig?.lockscreenInfo?.clockExtras = clockExtraForCurrentTemplate
                Log.d(TAG, "currentTemplateConfig: $currentTemplateConfig")
            } catch (e: Exception) {
                Log.e(TAG, "currentTemplateTask error: $e")
            } finally {
                Log.i(TAG, "currentTemplateTask completed")
                allCountdownLatch?.countDown()
            }
        }
    }

    private val allHistoryTemplatesTask: Runnable by lazy {
        Runnable {
            try {
                Log.i(TAG, "allHistoryTemplatesTask start")
                // Cleared before loading so that repeated calls do not append duplicates. An empty
                // preloaded list counts as a miss, just like null, and falls back to
                // allHistoryTemplatesSupplier.
                historyTemplateGroup = null
                allHistoryTemplates.clear()
                val historyTemplates =
                    preloader?.takeAllHistoryTemplates()
                Log.i(
                    TAG,
                    "allHistoryTemplatesTask: historyTemplates.size = ${historyTemplates?.size}" +
                            "，historyTemplates = $historyTemplates"
                )
                (if (historyTemplates.isNullOrEmpty()) {
                    allHistoryTemplatesSupplier.get()
                } else {
                    Log.i(TAG, "allHistoryTemplates preload hit")
                    historyTemplates
                })?.let { allHistoryTemplates.addAll(it) }
            } catch (e: Exception) {
                Log.e(TAG, "allHistoryTemplatesTask error: $e")
            } finally {
                Log.i(TAG, "allHistoryTemplatesTask completed")
                allCountdownLatch?.countDown()
            }
        }
    }

    private val allPresetTemplateTask: Runnable by lazy {
        Runnable {
            try {
                Log.i(TAG, "allPresetTemplateTask start")
                // Unlike the history task, only a null result falls back to
                // allPresetTemplateSupplier. An empty preloaded list is used as it is.
                allPresetTemplates.clear()
                val presetTemplates = preloader?.takePresetTemplates()
                presetTemplates?.let { Log.i(TAG, "allPresetTemplateTask preload hit") }
                (presetTemplates ?: allPresetTemplateSupplier.get())?.let { allPresetTemplates.addAll(it) }
                // Runs inside the same try, so a failure here is logged and the latch is still
                // counted down.
                loadPresetColorInfo()
            } catch (e: Exception) {
                Log.e(TAG, "allPresetTemplateTask error: ", e)
            } finally {
                Log.i(TAG, "allPresetTemplateTask completed")
                allCountdownLatch?.countDown()
            }
        }
    }

    /**
     * The latch is created before any task starts. The wait happens inside the Task.create block,
     * not on the caller's thread. The consumer receives allFloorItemBeans itself, not a copy, so
     * later deletes and filters change what it holds.
     */
    fun getAllDataList(consumer: Consumer<List<FloorItemBean>>) {
        allCountdownLatch = CountDownLatch(4)
        Task.create {
            Log.i(TAG, "getAllDataList@Task start")
            Task.run(thirdPartyThemeTask)
            Task.run(currentTemplateTask)
            Task.run(allHistoryTemplatesTask)
            Task.run(allPresetTemplateTask)
            allCountdownLatch?.await()
            Log.i(TAG, "getAllDataList@Task completed")
            composeAllInternal()
        }.post {
            allCountdownLatch = null
            consumer.accept(it)
        }
    }

    /**
     * Only the three "mine" loaders run, so the latch counts 3. The preset list keeps whatever an
     * earlier load put there and is not composed. The screenshot target is set only for the
     * duration of this load, so a preloaded screenshot bitmap is re-keyed to the history key.
     */
    fun getAllHistoryList(consumer: Consumer<List<FloorItemBean>>) {
        allCountdownLatch = CountDownLatch(3)
        Task.create {
            screenshotWallpaperCacheTarget = "wallpaper_for_screenshot_history"
            Log.i(TAG, "getAllHistoryList@Task start")
            Task.run(thirdPartyThemeTask)
            Task.run(currentTemplateTask)
            Task.run(allHistoryTemplatesTask)
            allCountdownLatch?.await()
            Log.i(TAG, "getAllHistoryList@Task completed")
            screenshotWallpaperCacheTarget = null
            composeHistoryInternal()
        }.post {
            allCountdownLatch = null
            consumer.accept(it)
        }
    }

    /**
     * Example: with no theme, a current template and two history items, the first floor is
     * [placeholder, current, h1, h2] with selectPosition 1. The preset floors follow. With none of
     * the three present, only the preset floors are returned.
     */
    private fun composeAllInternal(): MutableList<FloorItemBean> {
        allFloorItemBeans.clear()
        if (thirdPartyThemeTemplate != null || currentTemplate != null || allHistoryTemplates.isNotEmpty()) {
            val floorItemBean = FloorItemBean(
                0, R.string.kg_template_title_mine_collocation,
                null, mutableListOf()
            )
            // 插入一个空卡片，用于当前模板
            floorItemBean.items.add(TemplateItemBean(-1, 0))
            thirdPartyThemeTemplate?.let {
                floorItemBean.items.add(it)
            }
            currentTemplate?.let {
                floorItemBean.items.add(it)
                floorItemBean.selectPosition = 1 // 第一个item为布局，选中第二个，即当前模板
            }
            if (allHistoryTemplates.isNotEmpty()) {
                Log.i(TAG, "composeAllInternal -> allHistoryTemplates = ${allHistoryTemplates.size}")
                floorItemBean.items.addAll(allHistoryTemplates)
            }
            floorItemBean.isLoop = false
            floorItemBean.itemType = 1
            allFloorItemBeans.add(floorItemBean)
        }
        if (allPresetTemplates.isNotEmpty()) {
            Log.i(TAG, "composeAllInternal -> allPresetTemplates = ${allPresetTemplates.size}")
            allFloorItemBeans.addAll(allPresetTemplates)
        }
        return allFloorItemBeans
    }

    /**
     * Same as composeAllInternal but without the placeholder card, selectPosition or preset
     * floors. When a theme template exists, it sits at index 0.
     */
    private fun composeHistoryInternal(): MutableList<FloorItemBean> {
        allFloorItemBeans.clear()
        if (thirdPartyThemeTemplate != null || currentTemplate != null || allHistoryTemplates.isNotEmpty()) {
            val floorItemBean = FloorItemBean(
                0, R.string.kg_template_title_mine_collocation,
                null, mutableListOf()
            )
            thirdPartyThemeTemplate?.let {
                floorItemBean.items.add(it)
            }
            currentTemplate?.let {
                floorItemBean.items.add(it)
            }
            if (allHistoryTemplates.isNotEmpty()) {
                Log.i(TAG, "composeHistoryInternal -> allHistoryTemplates = ${allHistoryTemplates.size}")
                floorItemBean.items.addAll(allHistoryTemplates)
            }
            floorItemBean.isLoop = false
            floorItemBean.itemType = 1
            allFloorItemBeans.add(floorItemBean)
        }
        return allFloorItemBeans
    }

    // 过滤有锁屏特殊壁纸专属的模板
    fun filterSpecialWallpapers(inputList: List<FloorItemBean>?): List<FloorItemBean>? {
        // Only the first floor is examined. The items list is edited in place and the same list is
        // returned.
        if (inputList == null) {
            return null
        }
        val items = inputList[0].items
        // An itemType of -1 marks the placeholder card added by composeAllInternal. In that layout
        // the theme card sits at index 1, and the template after it at index 2.
        val firstItem = items[0] as TemplateItemBean?
        if (firstItem != null && firstItem.itemType == -1) {
            // 第一个是系统模板卡 移除特殊壁纸的系统模板
            (items[1] as TemplateItemBean?)
                ?.takeIf { it.itemType == 4 }
                ?.let { removeSpecialWallpaper(items, 2) }
        } else {
            // 第一个是第三方主题模板卡 移除特殊壁纸的主题模板
            (items[0] as TemplateItemBean?)
                ?.takeIf { it.itemType == 4 }
                ?.let { removeSpecialWallpaper(items, 1) }
        }
        return inputList
    }

    /**
     * getOrNull makes an index past the end a no-op. An item is removed only for the wallpaper
     * resource types "maml", "super_wallpaper" and "linkage_video"; any other type, or a null
     * chain, leaves the list unchanged.
     */
    private fun removeSpecialWallpaper(items: MutableList<*>, index: Int): MutableList<*> {
        val templateItemBean = items.getOrNull(index) as TemplateItemBean?
        when (templateItemBean?.current?.lockscreenInfo?.wallpaperInfo?.resourceType) {
            "maml", "super_wallpaper", "linkage_video" -> items.removeAt(index)
        }
        return items
    }

    /**
     * The history list is updated at once. The first floor's items are updated later on a Task
     * thread, under a lock on allFloorItemBeans.
     */
    fun deleteHistoryTemplate(item: TemplateItemBean?) {
        if (allHistoryTemplates.contains(item)) {
            allHistoryTemplates.remove(item)
        }
        if (allFloorItemBeans.isNotEmpty()) {
            Task.run {
                synchronized(allFloorItemBeans) {
                    val dataList = allFloorItemBeans[0].items
                    if (dataList.isNotEmpty() && dataList.contains(item)) {
                        dataList.remove(item)
                    }
                }
            }
        }
    }

    /**
     * Checks only the history list, not the theme or current template cards.
     */
    fun isHistoryTemplateExists(item: TemplateItemBean?): Boolean {
        return allHistoryTemplates.contains(item)
    }

    fun getDataList(): List<FloorItemBean> {
        return allFloorItemBeans
    }

    /**
     * Re-reads the preview size; toInt drops any fraction. refreshDefaultDataListSync later copies
     * these values into each preset's request size.
     */
    fun processScreenConfigurationChanged() {
        previewWidth = ResourcesProvider.provideTemplatePreviewWidth(context).toInt()
        previewHeight = ResourcesProvider.provideTemplatePreviewHeight(context).toInt()
    }

    /**
     * Acts by itemType. Type 4 reloads the theme preview at the current preview size. Type 1 edits
     * the shared currentTemplateConfig, not the item itself. Other types are left alone.
     */
    internal fun refreshDefaultDataListAsync(defaultDataList: List<FloorItemBean>, refreshWallpaper: Boolean) {
        defaultDataList.forEach { floorItemBean ->
            val iterator = floorItemBean.items.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                when (item.itemType) {
                    4 -> {
                        item.thirdPartyThemePreview =
                            dataApi.requireThirdPartyThemePreviewImage(previewWidth, previewHeight)
                    }
                    1 -> {
                        if (refreshWallpaper) { // 刷新壁纸图片
                            val currentTemplate = currentTemplateConfig
                            if (currentTemplate != null) {
                                currentTemplate.lockscreenInfo?.wallpaperInfo?.run {
                                    currentWallpaper = TemplateApi.getInstance(context).getCurrentWallpaper(this)
                                    // The wallpaper is re-read through TemplateApi and its source
                                    // is marked as the system wallpaper manager.
                                    currentLockWallpaperSource = LockWallpaperSource.MIUI_WALLPAPER_MANAGER
                                }
                            }
                        }
                        // 刷新板式参数
                        currentTemplateConfig?.lockscreenInfo?.clockExtras = clockExtraForCurrentTemplate
                    }
                }
            }
        }
    }

    /**
     * Types 2 and 3 are marked not loaded so that they reload. Presets also get the latest preview
     * size as their requested size.
     */
    internal fun refreshDefaultDataListSync(defaultDataList: List<FloorItemBean>, refreshWallpaper: Boolean) {
        defaultDataList.forEach { floorItemBean ->
            val iterator = floorItemBean.items.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                when (item.itemType) {
                    1 -> {
                        currentTemplateConfig?.lockscreenInfo?.clockExtras = clockExtraForCurrentTemplate
                    }
                    2 -> {
                        // 用户模板
                        item.history?.isLoadCompleted = false
                    }
                    3 -> {
                        val preset = item.preset
                        if (preset != null) {
                            preset.isLoadCompleted = false
                            preset.bindItemConfig?.reqWidth = previewWidth
                            preset.bindItemConfig?.reqHeight = previewHeight
                        }
                    }
                }
            }
        }
    }

    // 获取历史模板数量
    fun requireHistoryTemplateCount(): Int {
        // Counts only history templates; the theme and current template cards are not included.
        return allHistoryTemplates.size
    }

    /**
     * For each preset template, its config JSON is read from assets and parsed, and its clock
     * colours are copied into the PRESET_FILTER_COLOR_SELECT_INFO entry for its templateId.
     * Templates without an id, or without an entry, are skipped. An exception stops the remaining
     * templates.
     */
    private fun loadPresetColorInfo() {
        // 加载系统预置模板时间颜色信息
        val templateGroupConfigs = dataApi.getPresetTemplateGroup().filterIsInstance<TemplateGroupConfig>()
        for (templateGroupConfig in templateGroupConfigs) {
            for (commonConfig in templateGroupConfig.templates) {
                val filePath = TemplateFilePathGenerator(context)
                    .generatePresetTemplateFilePath(
                        commonConfig.templateName,
                        TemplateFilePathGenerator.TemplateFileType.CONFIG
                    )
                val json = FileUtil.readFileFromAssets(context, filePath)
                val currentConfig: CommonConfig? = GSON_SINGLETON.fromJson(
                    json,
                    CommonConfig::class.java
                )
                val templateId = currentConfig?.lockscreenInfo?.clockInfo?.templateId ?: continue
                val presetColorInfo = PRESET_FILTER_COLOR_SELECT_INFO[templateId]
                if (presetColorInfo != null) {
                    currentConfig.lockscreenInfo?.clockInfo?.let { clockInfo ->
                        presetColorInfo.clockEffect = clockInfo.clockEffect
                        presetColorInfo.primaryColor = clockInfo.primaryColor
                        presetColorInfo.secondaryColor = clockInfo.secondaryColor
                        presetColorInfo.primaryFontColorPanelId = clockInfo.primaryFontColorPanelId
                        presetColorInfo.secondaryFontColorPanelId = clockInfo.secondaryFontColorPanelId
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Example: "kg_foo_style3" gives name "foo". Because \w* is greedy and then backtracks to
         * the last "_style" plus digit, "classic_plus_style2" gives "classic_plus". find() with ^
         * allows text after the digit.
         */
        private val sTemplatePattern: Pattern by lazy {
            Pattern.compile("^(kg_)?(?<name>\\w*)(_style)\\d")
        }

        // 这些模板总是有效
        private val alwaysSupportTemplate: List<DatabasePresetTemplate> = listOf(
            DatabasePresetTemplate("classic_style1", "classic", 0, systemVersion = SystemEditor.getSystemVersion()),
            DatabasePresetTemplate("classic_plus_style2", "classic_plus", 0, systemVersion = SystemEditor.getSystemVersion()),
        )

        /**
         * Each call starts a new IO coroutine scope that is not bound to any lifecycle. The table
         * is updated first; then each invalid history entry is deleted through TemplateApi, and
         * the invalid rows are removed in bulk. Failures in the delete step are swallowed by
         * runCatching.
         */
        fun updatePresetDatabaseAsync(context: Context, list: List<TemplateGroupConfig>?) {
            CoroutineScope(Dispatchers.IO).launch {
                realUpdate(context, list)
                runCatching {
                    val templateHistoryDao = EditorDatabase.getInstance(context).templateHistoryDao
                    val list = templateHistoryDao.invalidList
                    if (list.isNotEmpty()) {
                        list.forEach {
                            TemplateApi.getInstance(context).deleteHistoryTemplate(it)
                            Log.i("PresetDB", "updatePresetDatabaseAsync delete: ${it.configUri}")
                        }
                        EditorDatabase.getInstance(context).templateHistoryDao.deleteInValid()
                    }
                    Log.i("PresetDB", "updatePresetDatabaseAsync delete")
                }
            }
        }

        /**
         * A null or empty list returns early and leaves the table untouched. Failures inside are
         * logged, not thrown.
         */
        fun realUpdate(context: Context, list: List<TemplateGroupConfig>?) {
            if (list == null || list.isEmpty()) {
                Log.i("PresetDB", "updatePresetDatabase: error")
                return
            }
            runCatching {
                // runCatching is inline, so this return leaves realUpdate itself. The table is
                // filled on the first start and rebuilt when the system version changes.
                if (EditorDatabase.getInstance(context).presetTemplateDao.isFilledFor(SystemEditor.getSystemVersion())) {
                    Log.i("PresetDB", "updatePresetDatabase: not need ")
                    return
                }
                Log.i("editor", "updatePresetDatabase: need update")
                val templates = mutableListOf<DatabasePresetTemplate>()
                list.forEach { templateGroupConfig ->
                    templateGroupConfig.templates.forEach { commonConfig ->
                        val templateName = if (commonConfig.templateName.startsWith("kg_")) {
                            commonConfig.templateName.substring(3)
                        } else {
                            commonConfig.templateName
                        }
                        val templateId = commonConfig.templateId
                        val realTemplateId = if (templateId.isNullOrEmpty()) {
                            getTemplateId(commonConfig.templateName)
                        } else {
                            templateId
                        }
                        templates.add(
                            DatabasePresetTemplate(
                                templateName,
                                realTemplateId,
                                commonConfig.hideFlag,
                                systemVersion = SystemEditor.getSystemVersion()
                            )
                        )
                    }
                }
                templates.addAll(alwaysSupportTemplate)
                Log.i("PresetDB", "updatePresetDatabase: update")
                EditorDatabase.getInstance(context).presetTemplateDao.updateAll(templates)
            }.onFailure {
                Log.e("PresetDB", "updatePresetDatabase: ", it)
            }
        }

        /**
         * When the pattern does not match, the name is returned unchanged; for example, "clock"
         * gives "clock".
         */
        fun getTemplateId(name: String): String {
            val matcher: Matcher = sTemplatePattern.matcher(name)
            if (matcher.find()) {
                return matcher.group("name")
            } else {
                Log.i("PresetDB", "getTemplateName: $name")
                return name
            }
        }

        /**
         * 查询模板是否支持当前仲裁版本
         *
         * @param context context
         * @param templateName 模板名称
         * @param templateId 模板id
         *
         * 若Id为空且Name不为null，Id值为截取Name的值
         * 若Name和Id都为null，返回false
         */
        fun querySupport(context: Context, templateName: String?, templateId: String?): Boolean {
            // The table is rebuilt first if it is not filled for the current system version.
            // support is queried even if that rebuild failed and logged an error.
            if (!EditorDatabase.getInstance(context).presetTemplateDao.isFilledFor(SystemEditor.getSystemVersion())) {
                Log.i("PresetDB", "querySupport: begin update")
                realUpdate(context, TemplateApi.getInstance(context).getPresetTemplateGroup().filterIsInstance<TemplateGroupConfig>())
            }
            Log.i("PresetDB", "querySupport: $templateName $templateId")

            var realTemplateId = templateId
            if (realTemplateId.isNullOrEmpty() && templateName != null) {
                realTemplateId = getTemplateId(templateName)
            }

            Log.i("PresetDB", "querySupport: tId is $realTemplateId")

            return if (realTemplateId == null) {
                false
            } else EditorDatabase.getInstance(context).presetTemplateDao.support(realTemplateId)
        }
    }
}
