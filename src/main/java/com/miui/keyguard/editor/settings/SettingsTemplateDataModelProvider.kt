/*
 * Produces the settings template list by combining a third-party theme template, the current
 * template and the history templates, and rebuilds that list whenever a new apply position is
 * emitted. refreshData pushes the position into a replaying shared flow. getRefreshTemplatesFlow
 * restarts the three-way combine for each position, and composeAllInternal orders the items around
 * that position. The provider also merges wallpaper, settings and history change events into one
 * stream, and passes history bitmap loading and deletion through to the history data source.
 */
package com.miui.keyguard.editor.settings

import android.content.Context
import android.util.Log

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.wallpaper.WallpaperController
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean
import com.miui.keyguard.editor.settings.data.CurrentTemplateDataSource
import com.miui.keyguard.editor.settings.data.HistoryTemplateDataSource
import com.miui.keyguard.editor.settings.data.SettingsConfigChangeDataSource
import com.miui.keyguard.editor.settings.data.ThirdThemeDataSource
import com.miui.keyguard.editor.settings.data.WallpaperChangeNotifyDataSource
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel

import java.util.LinkedList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsTemplateDataModelProvider(
    private val context: Context
) {

    /**
     * These are vars so processScreenConfigurationChanged can re-read them. They are read each
     * time getResultTemplatesFlow is built, so new values apply from the next position emission.
     */
    private var previewWidth: Int = SettingsResourceProvider.provideTemplateContainerWidth(context)
    private var previewHeight: Int = SettingsResourceProvider.provideTemplateContainerHeight(context)

    private val thirdThemeDataSource = ThirdThemeDataSource(context)
    val currentTemplateDataSource = CurrentTemplateDataSource(context)
    private val historyTemplateDataSource = HistoryTemplateDataSource(context)
    private val wallpaperChangedDataSource = WallpaperChangeNotifyDataSource(context)
    private val settingsConfigChangeDataSource = SettingsConfigChangeDataSource(context)

    /**
     * With replay 1 and DROP_OLDEST only the latest position is kept. tryEmit therefore never
     * fails for lack of buffer room, and a late collector still receives the last requested
     * position.
     */
    private val _applyPositionFlow = MutableSharedFlow<Int>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    private val appPositionFlow: Flow<Int> = _applyPositionFlow

    /**
     * Emits -1 so the first collector gets a list without waiting for an explicit refreshData
     * call.
     */
    init {
        refreshData()
    }


    /**
     * All three event streams are folded into one String flow, and their upstream work runs on IO.
     */
    fun mergeWallPaperAndSettingsConfigChange(): Flow<String> {
        return merge(
            wallpaperChangedDataSource.getWallPaperChangedEventFlow(),
            settingsConfigChangeDataSource.getSettingsConfigChangedEventFlow(),
            historyTemplateDataSource.getHistoryTemplatesChangedEventFlow()
        ).flowOn(Dispatchers.IO)
    }


    /**
     * transformLatest cancels the running combine when a new position arrives, so only lists for
     * the newest position reach collectors.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun getRefreshTemplatesFlow(): Flow<List<TemplateItemBean>> {
        val templatesFlow = appPositionFlow.transformLatest {
            Log.i(TAG, "start load combine data")
            emitAll(getResultTemplatesFlow(it))
        }.flowOn(Dispatchers.IO)
        return templatesFlow
    }

    /**
     * combine emits nothing until each of the three sources has emitted once. After that, any
     * source emission recomposes the list with the same captured applyPosition.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private fun getResultTemplatesFlow(applyPosition: Int): Flow<List<TemplateItemBean>> {
        return combine(
            thirdThemeDataSource.getThirdThemeTemplateFlow(previewWidth, previewHeight),
            currentTemplateDataSource.getCurrentTemplateFlow(),
            historyTemplateDataSource.getHistoryTemplatesFlow()
        ) { thirdThemeTemplate, currentTemplate, historyTemplateList ->
            composeAllInternal(
                applyPosition = applyPosition,
                thirdThemeTemplate = thirdThemeTemplate,
                currentTemplate = currentTemplate,
                historyTemplateList = historyTemplateList
            )
        }
    }

    /**
     * The header item with itemType -1 always comes first. If applyPosition is 0 or less, the
     * order is third theme, then current, then history. Otherwise the history follows the header,
     * and the other two are placed at applyPosition.
     */
    private fun composeAllInternal(
        applyPosition: Int,
        thirdThemeTemplate: TemplateItemBean?,
        currentTemplate: TemplateItemBean?,
        historyTemplateList: List<TemplateItemBean>
    ): List<TemplateItemBean> {
        Log.i(TAG, "composeAllInternal start")
        val myTemplateList = LinkedList<TemplateItemBean>()
        myTemplateList.add(
            TemplateItemBean(
                -1, 0, R.string.kg_template_title_mine_collocation, null
            )
        )

        // When there is no third theme, no current template and no history, only the header is
        // returned.
        if (thirdThemeTemplate != null || currentTemplate != null || historyTemplateList.isNotEmpty()) {
            if (applyPosition <= 0) {
                if (thirdThemeTemplate != null) {
                    myTemplateList.add(thirdThemeTemplate)
                }
                if (currentTemplate != null) {
                    myTemplateList.add(currentTemplate)
                }
                if (historyTemplateList.isNotEmpty()) {
                    myTemplateList.addAll(historyTemplateList)
                }
            } else {
                myTemplateList.addAll(historyTemplateList)
                // The size here counts the header plus the history. A position at or past the end
                // appends third theme, then current.
                if (applyPosition >= myTemplateList.size) {
                    if (thirdThemeTemplate != null) {
                        myTemplateList.add(thirdThemeTemplate)
                    }
                    if (currentTemplate != null) {
                        myTemplateList.add(currentTemplate)
                    }
                } else {
                    // Current goes in first, then third theme at the same index pushes it right.
                    // Example: position 2 with history A, B, C gives H, A, B, C, then H, A, cur,
                    // B, C, then H, A, third, cur, B, C.
                    if (currentTemplate != null) {
                        myTemplateList.add(applyPosition, currentTemplate)
                    }
                    if (thirdThemeTemplate != null) {
                        myTemplateList.add(applyPosition, thirdThemeTemplate)
                    }
                }
            }
            Log.i(TAG, "composeAllInternal -> myTemplateList = ${myTemplateList.size}")
        }

        return filterSpecialWallpapers(myTemplateList)
    }

    /**
     * Only index 2 is examined, and only when index 0 is the header and index 1 has itemType 4. At
     * most one item is removed.
     */
    private fun filterSpecialWallpapers(list: LinkedList<TemplateItemBean>): LinkedList<TemplateItemBean> {

        if (list.size > 2
            && list[0]?.let { it.itemType == -1 } == true
            && list[1]?.let { it.itemType == 4 } == true
        ) {
            when (list[2]?.current?.lockscreenInfo?.wallpaperInfo?.resourceType) {
                "maml", "linkage_video", "super_wallpaper" -> {
                    // 隐藏含 MAML、超级壁纸、联动视频壁纸的方案
                    list.removeAt(2)
                }
            }
        }

        return list
    }

    /**
     * No new position is emitted here, so already emitted lists keep the old size until
     * refreshData runs again.
     */
    fun processScreenConfigurationChanged() {
        previewWidth = SettingsResourceProvider.provideTemplateContainerWidth(context)
        previewHeight = SettingsResourceProvider.provideTemplateContainerHeight(context)
    }

    /**
     * The default -1 selects the order used for applyPosition 0 or less.
     */
    fun refreshData(applyPosition: Int = -1) {
        val emitResult = _applyPositionFlow.tryEmit(applyPosition) // 刷新数据
        Log.i(TAG, "_applyPositionFlow.tryEmit(applyPosition) -> applyPosition = $applyPosition, emitResult=$emitResult")
    }

    /**
     * Returns immediately. The refresh runs on IO inside the coroutine scope
     * EditorActivityViewModel returns for this context.
     */
    fun refreshMiuiWallpaperInfo(context: Context) {
        EditorActivityViewModel.getCoroutineScope(context).launch {
            withContext(Dispatchers.IO) {
                WallpaperController.getInstance(context).refreshMiuiWallpaperInfo(context)
            }
        }
    }

    /**
     * Uses the size arguments passed in, not this provider's previewWidth and previewHeight.
     */
    suspend fun getHistoryLockAndHomeBitmap(
        context: Context,
        templateItemBean: TemplateItemBean,
        previewWidth: Int,
        previewHeight: Int
    ) = historyTemplateDataSource.getHistoryTemplateBitmap(
        context,
        templateItemBean,
        previewWidth,
        previewHeight
    )

    suspend fun deleteHistory(templateItemBean: TemplateItemBean) =
        historyTemplateDataSource.deleteHistory(templateItemBean)

    companion object {
        private const val TAG = "SettingsTemplateDataModel"
    }

}
