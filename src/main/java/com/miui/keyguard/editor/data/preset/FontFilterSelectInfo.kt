/*
 * Holds the font-filter selection state for one editing target: a colour list per filter type, the
 * selected colour index and id, the current FilterColor and HSL values, and the active filter type
 * and id. Filter types are indexed 0 and 1 throughout. Colours the user edits are recorded per
 * type in a LockedHashSet by coroutines on the editor's scope, guarded by the set's Mutex. They
 * are later reset, either all at once or keeping only the one whose id matches the selected
 * colour. Reads of the current ARGB colour fall back to white when no colour is set.
 */
package com.miui.keyguard.editor.data.preset

import android.content.Context
import android.graphics.Color
import android.util.Log
import com.miui.keyguard.editor.data.util.DataUtil
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

class FontFilterSelectInfo(
    var targetIndex: Int,
    private var colorItemSelectInfo: Array<FontColorInfo>,
    private var filterTitleResInfo: List<Int?>,
    val colorSelectInfo: Array<FilterTypeSelectInfo>,
    private var currentFilterInfo: FontFilterInfo,
    private var colorData: Array<Array<FilterColor>> = Array(2) { DataUtil.copyFilterColorArray(
        DEFAULT_FILTER_COLORS
    )
    },//每种filter类型的color列表
    private val templateId: String?
) {
    val filterIdList = mutableListOf<Any>()

    init {
        // For the doodle template, the first colour of filter type 1 is marked as not selectable;
        // this changes the FilterColor held in colorData, including one passed in by the caller.
        if (templateId == "doodle") {
            colorData[1][0].supportSelect = false
        }
    }
    fun getCurrentColorData(filterType: Int): Array<FilterColor> {
        // Types past the last list fall back to type 0: with two lists, type 5 returns
        // colorData[0]. A negative type is not redirected.
        return if (filterType > colorData.size - 1) {
            colorData[0]
        } else colorData[filterType]
    }
    fun getCurrentFilterTitleResInfo(): List<Int?> {
        return filterTitleResInfo
    }

    // Unlike getCurrentColorData, this and the accessors below index their arrays directly, so
    // filterType must be a valid index.
    fun getCurrentColorIndex(filterType: Int): Int {
        return colorSelectInfo[filterType].currentColorIndex
    }

    fun getCurrentFilterTypeIndex(): Int {
        return currentFilterInfo.currentFilterTypeIndex
    }

    fun setCurrentFilterTypeIndex(target: Int) {
        currentFilterInfo.currentFilterTypeIndex = target
    }
    fun getCurrentFilterId(target: Int): Int {
        return currentFilterInfo.filterId
    }

    fun setCurrentFilterId(target: Int) {
        currentFilterInfo.filterId = target
    }

    // The position and colour id are stored as a pair, so getCurrentColorIndex and
    // getCurrentColorId should be fed values for the same colour.
    fun setCurrentColor(filterType: Int, position: Int, colorId: Int) {
        colorSelectInfo[filterType].currentColorIndex = position
        colorSelectInfo[filterType].selectColorId = colorId
    }

    fun getCurrentColorId(filterType: Int): Int {
        return colorSelectInfo[filterType].selectColorId
    }

    fun getCurrentModifyColorSet(filterType: Int): LockedHashSet<FilterColor>? {
        return colorSelectInfo[filterType].modifyColor
    }

    // Runs asynchronously on the editor's coroutine scope, so the colour may not be in the set yet
    // when this returns. A null set makes it a no-op.
    fun addCurrentModifyColor(filterType: Int,context: Context, filterColor: FilterColor) {
        EditorActivityViewModel.getCoroutineScope(context).launch {
            val modifyColorSet = getCurrentModifyColorSet(filterType) ?: return@launch
            modifyColorSet.mutexLock.withLock(modifyColorSet) {
                if (!modifyColorSet.contains(filterColor)) {
                    modifyColorSet.add(filterColor)
                }
            }
        }
    }
    //重置非当前选取的color
    fun resetCurrentModifyColor(context: android.content.Context) {
        // For each of the two filter types, every modified colour whose id differs from the
        // selected id is reset. The set is then cut down to the selected colour alone, if that
        // colour was modified. Example: set {id 3, id 7} with selected id 7 resets colour 3 and
        // leaves {7}.
        EditorActivityViewModel.getCoroutineScope(context).launch {
            for (filterType in 0..1) {
                val modifyColorSet = getCurrentModifyColorSet(filterType ) ?: continue
                var selectColor: FilterColor? = null
                val colorId = getCurrentColorId(filterType )
                for (filterColor in modifyColorSet) {
                    if (filterColor.colorId != colorId) {
                        filterColor.reset()
                    } else {
                        selectColor = filterColor
                    }
                }
                Log.d(
                    "FontFilter",
                    "reset current modifyColorSet=${modifyColorSet}"
                )
                // Clearing and re-adding are done together under the set's Mutex.
                modifyColorSet.mutexLock.withLock {
                    modifyColorSet.clear()
                    if (selectColor != null) {
                        modifyColorSet.add(selectColor)
                    }
                }
            }
        }
    }


    //重置所有修改过的color
    fun resetAllModifyColor() {
        // Inside the launch block `this` is the CoroutineScope receiver, so the instance is
        // captured here.
        val self = this
        // Uses a new scope on Dispatchers.Default, so no Context is needed, and the call returns
        // before the resets finish.
        CoroutineScope(Job()).launch(Dispatchers.Default) {
            val time = System.currentTimeMillis()
            Log.d("FontFilter", "start")
            for (filterType in 0..1) {
                val modifyColorSet = self.colorSelectInfo[filterType].modifyColor
                // Resets every colour but leaves it in the set, unlike resetCurrentModifyColor,
                // which also prunes the set.
                modifyColorSet.mutexLock.withLock {
                    for (filterColor in modifyColorSet) {
                        filterColor.reset()
                    }
                }
            }
            Log.d(
                "FontFilter",
                "end:${System.currentTimeMillis() - time} "
            )
        }
    }

    fun getCurrentFilterColor(filterType: Int): FilterColor? {
        return colorItemSelectInfo[filterType].currentFilterColor
    }

    fun setCurrentFilterColor(filterType: Int, filterColor: FilterColor) {
        colorItemSelectInfo[filterType].currentFilterColor = filterColor
    }

    fun getCurrentARGBColor(filterType: Int): Int {
        val currentFilterColor = getCurrentFilterColor(filterType)
        // With no current FilterColor the result is Color.WHITE.
        return currentFilterColor?.color ?: Color.WHITE
    }

    fun getCurrentHslColor(filterType: Int): FloatArray {
        return colorItemSelectInfo[filterType].currentHslColor
    }

    // Equality covers targetIndex, colorItemSelectInfo element by element, filterTitleResInfo and
    // colorSelectInfo. currentFilterInfo, colorData and templateId are left out.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FontFilterSelectInfo

        if (targetIndex != other.targetIndex) return false
        if (!colorItemSelectInfo.contentEquals(other.colorItemSelectInfo)) return false
        if (filterTitleResInfo != other.filterTitleResInfo) return false
        if (colorSelectInfo != other.colorSelectInfo) return false

        return true
    }

    // Combines the same four fields as equals, using multiplier 31.
    override fun hashCode(): Int {
        var result = targetIndex
        result = 31 * result + colorItemSelectInfo.contentHashCode()
        result = 31 * result + filterTitleResInfo.hashCode()
        result = 31 * result + colorSelectInfo.hashCode()
        return result
    }

    // Lists every field, including those that equals ignores.
    override fun toString(): String {
        return "FontFilterSelectInfo(targetIndex=$targetIndex, colorItemSelectInfo=${colorItemSelectInfo.contentToString()}, filterTitleResInfo=$filterTitleResInfo, colorSelectInfo=${colorSelectInfo.contentToString()}, currentFilterInfo=$currentFilterInfo, colorData=${colorData.contentDeepToString()}, templateId=$templateId)"
    }
}
