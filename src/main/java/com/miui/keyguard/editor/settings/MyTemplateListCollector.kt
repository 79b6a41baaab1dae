/*
 * Applies each non-empty template list from the refresh flow to the view. It resets the change
 * counters read by ChangeDebounceTimeout, stores the list, fills or attaches the pager adapter and
 * finds the in-use page. It then either restores the selection after a delete or jumps to the
 * in-use page. It ends by setting templateStatus and either restoring the template or scheduling
 * loadDataCallback.
 */
package com.miui.keyguard.editor.settings

import android.util.Log

import com.miui.keyguard.editor.edit.color.picker.ColorPickerCache
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean
import com.miui.keyguard.editor.settings.util.fakeHide

import kotlinx.coroutines.flow.FlowCollector

internal class MyTemplateListCollector(
    private val view: SettingsTemplateView
) : FlowCollector<List<TemplateItemBean>> {
    override suspend fun emit(value: List<TemplateItemBean>) {
        // An empty list leaves the counters, adapter and selection untouched.
        if (value.isEmpty()) {
            return
        }
        view.wallpaperChangedCount = 0
        view.configChangedCount = 0

        ColorPickerCache.clearMyColorData()
        Log.i("SettingsTemplateView", "myTemplateList.size=${value.size}")
        view.templateListResult = value
        if (!view.shouldCaptureCurrentTemplate) {
            // Falls back to capturing when no data source is available.
            view.shouldCaptureCurrentTemplate = view.dataModel?.currentTemplateDataSource?.isCurrentConfigChanged ?: true
            Log.d("SettingsTemplateView", "capture for config changed=${view.shouldCaptureCurrentTemplate}")
        }
        // The first list sets the page transform before the adapter is attached.
        if (view.viewPager2.adapter == null) {
            view.setPagerTransform()
            view.templateAdapter.setData(value)
            view.viewPager2.adapter = view.templateAdapter
        } else {
            view.templateAdapter.setData(value)
            view.templateAdapter.notifyDataSetChanged()
        }
        // Item types 4 and 1 mark the in-use template; the value is -1 if neither appears.
        view.usingPosition = value.indexOfFirst { it.itemType == 4 || it.itemType == 1 }
        Log.i("SettingsTemplateView", "usingPosition=${view.usingPosition}")

        if (view.isFromMatchInternalDelete) {
            if (view.selectedPosition >= value.size) {// 下标超出
                // For example, a selection of 3 in a list of 3 moves to 2.
                view.selectedPosition = value.size - 1// 选中前一项，选中切换状态
            }
            view.viewPager2.setCurrentItem(view.selectedPosition, false)
            if (view.usingPosition == view.selectedPosition) {// usingPosition由我的模板重新定位，需要再次刷新按钮
                view.refreshButtonWhenApply()
            }
            view.startDeleteTemplateAnim()
        } else {
            view.viewPager2.setCurrentItem(view.usingPosition, false)
            view.selectedPosition = view.usingPosition
            if (view.selectedPosition != 1) {
                view.springLayout.fakeHide()
            }
        }
        val hasCurrentTemplate = value.indexOfFirst { it.itemType == 1 } != -1
        Log.i("SettingsTemplateView", "hasCurrentTemplate=$hasCurrentTemplate")
        view.templateStatus = 2
        // Without a type-1 item the template is restored instead of reloading data.
        if (!hasCurrentTemplate) {
            view.refreshButtonWhenApply()
            view.restoreTemplate()
        } else {
            val function = view.loadDataCallback
            view.handler.removeCallbacks { function() }
            view.handler.postDelayed({ function() }, 2000L)
        }
    }
}
