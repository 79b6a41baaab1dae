/*
 * Holds the edit history screen's UI state as LiveData: night mode, delete mode, the current
 * template position, the selected items, the loaded history floors and whether everything is
 * selected. loadHistoryData fills the history list and a private count of type-2 items in the
 * first floor. updateSelectedList compares the selection size with that count to set selectAll,
 * and updateHistoryCount subtracts the selection size from it. The companion picks a coroutine
 * scope from the context and looks up the instance scoped to an EditorActivity.
 */
package com.miui.keyguard.editor.viewmodel

import android.content.Context
import android.util.Log

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.EditorApplicationProxy
import com.miui.keyguard.editor.homepage.bean.FloorItemBean
import com.miui.keyguard.editor.history.bean.HistoryItemBean
import com.miui.keyguard.editor.homepage.model.CrossListDataModel
import com.miui.keyguard.editor.homepage.view.generator.BaseItemViewFactoryImpl
import com.miui.keyguard.editor.utils.DeviceScreenshotHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EditHistoryViewModel : ViewModel() {
    companion object {
        /**
         * Uses the context's lifecycle scope when it has one and a new main-thread scope for a
         * screenshot context; any other context throws.
         */
        fun getCoroutineScope(context: Context): CoroutineScope {
            if (context is LifecycleOwner) {
                return context.lifecycleScope
            }
            if (context is DeviceScreenshotHelper.ScreenshotContext) {
                return CoroutineScope(Dispatchers.Main)
            }
            throw IllegalArgumentException("error context $context")
        }

        /**
         * Returns null for any context that is not an EditorActivity, so only the activity's own
         * instance is ever handed out.
         */
        fun getViewModel(context: Context): EditHistoryViewModel? {
            val activity = if (context is EditorActivity) {
                context
            } else {
                null
            }

            if (activity == null) {
                Log.d("EditHistoryViewModel", "Convert context error:$context")
                return null
            }
            return ViewModelProvider(
                activity
            )[EditHistoryViewModel::class.java]
        }
    }

    private var mDataModel: CrossListDataModel? = null

    private val _nightMode = MutableLiveData<Boolean>()
    val nightMode: LiveData<Boolean> = _nightMode

    private val _deleteMode = MutableLiveData<Boolean>()
    val deleteMode: LiveData<Boolean> = _deleteMode

    private var _currentTemplatePosition = MutableLiveData<Int>()
    val currentTemplatePosition: LiveData<Int> = _currentTemplatePosition

    private val _selectedListLiveData = MutableLiveData<List<HistoryItemBean>>()
    val selectedListLiveData: LiveData<List<HistoryItemBean>> = _selectedListLiveData

    private val _historyListLiveData = MutableLiveData<List<FloorItemBean>?>()
    val historyListLiveData: LiveData<List<FloorItemBean>?> = _historyListLiveData

    /**
     * Number of type-2 items in the first history floor, which stays null until loadHistoryData
     * has counted them.
     */
    private val historyCountLiveData = MutableLiveData<Int?>()

    fun updateNightMode(newNightMode: Boolean) {
        _nightMode.value = newNightMode
    }

    fun updateDeleteMode(newDeleteMode: Boolean) {
        _deleteMode.value = newDeleteMode
    }

    fun updateCurrentTemplatePosition(newCurrentTemplatePosition: Int) {
        _currentTemplatePosition.value = newCurrentTemplatePosition
    }

    fun updateSelectedList(newSelectedList: List<HistoryItemBean>) {
        _selectedListLiveData.setValue(newSelectedList)
        // True only when the sizes match, so 3 selected of 3 gives true; while the count is still
        // null this is always false.
        _selectAllLiveData.value = newSelectedList.size == historyCountLiveData.value
    }

    fun updateHistoryCount() {
        // Drops the count by the current selection size, so 5 minus 2 selected gives 3; it stays
        // null if no count was loaded.
        historyCountLiveData.value =
            historyCountLiveData.value?.minus(_selectedListLiveData.value?.size ?: 0)
    }


    private val _selectAllLiveData = MutableLiveData<Boolean>()
    val selectAll: LiveData<Boolean> = _selectAllLiveData


    fun loadHistoryData(context: Context) {
        val coroutineScope: CoroutineScope = getCoroutineScope(context)
        coroutineScope.launch {
            // The item view cache is built off the main thread, and that finishes before the data
            // model is created and queried.
            withContext(Dispatchers.IO) {
                BaseItemViewFactoryImpl(context).initBaseItemCache()
            }
            ensureDataModel(context)
            // The loaded floors are filtered before publishing; a null filter result leaves both
            // the list and the count unchanged.
            mDataModel?.getAllHistoryList { floorItemBeans ->
                mDataModel?.filterSpecialWallpapers(floorItemBeans)?.let {
                    _historyListLiveData.value = it
                    // Count the items of type 2 in the first floor
                    it.getOrNull(0)?.items?.count { itemBean -> itemBean.itemType == 2 }?.let { count ->
                        historyCountLiveData.value = count
                    }
                }
            }
        }
    }

    private fun ensureDataModel(context: Context) {
        if (mDataModel == null) {
            mDataModel = CrossListDataModel(context, EditorApplicationProxy.crossListPreloader)
        }
    }
}
