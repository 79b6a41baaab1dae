/*
 * Builds TransformerInfo snapshots for the lock-screen transformer, either from the live cross
 * view pager or from freshly loaded floor data. Both paths describe a focused template, its
 * previous and next neighbours on the same floor, and an item on the floor above. Each of these is
 * converted by generateTransformerPositionInfo according to its item type. onDataLoadCompleted
 * forwards the loaded-data snapshot only when the activity implements
 * LockScreenTransformerController.
 */
package com.miui.keyguard.editor.homepage.util

import android.graphics.Bitmap
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.miui.keyguard.editor.homepage.bean.FloorItemBean
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean
import com.miui.keyguard.editor.homepage.model.CrossListDataModel
import com.miui.keyguard.editor.homepage.view.CrossViewPager
import com.miui.keyguard.editor.view.LockScreenTransformerController
import com.miui.keyguard.editor.view.TransformerInfo
import com.miui.keyguard.editor.view.TransformerPositionInfo

internal const val TAG: String = "Keyguard-Editor-TransformerController"

class TransformerController(
    private val activity: FragmentActivity,
    private val dataModel: CrossListDataModel?,
    private val crossViewPager: CrossViewPager
) {
    private var currentLockTemplateScreenshot: Bitmap? = null
    private var currentHomeTemplateScreenshot: Bitmap? = null

    /**
     * Neighbours come from index - 1 and index + 1 on the same floor, and the up slot is the
     * selected item of floor + 1. Passing true drops type 2 items whose history template does not
     * exist.
     */
    fun generateTransformerInfo(index: Int, floor: Int): TransformerInfo {
        val pagerItemGroup = crossViewPager.getItem(index, floor)
        val first: TransformerPositionInfo? = pagerItemGroup.generateTransformerPositionInfo(true)

        val prevPagerItemGroup = crossViewPager.getItem(index - 1, floor)
        val prev: TransformerPositionInfo? =
            prevPagerItemGroup.generateTransformerPositionInfo(true)

        val nextPagerItemGroup = crossViewPager.getItem(index + 1, floor)
        val next: TransformerPositionInfo? =
            nextPagerItemGroup.generateTransformerPositionInfo(true)

        val upPagerItemGroup = crossViewPager.getSelectedItemForFloor(floor + 1)
        val up: TransformerPositionInfo? = upPagerItemGroup.generateTransformerPositionInfo(true)


        return TransformerInfo(
            pagerItemGroup?.titleRes,
            pagerItemGroup?.descriptionRes,
            first,
            prev,
            next,
            up
        )
    }

    /**
     * The first floor's second item is treated as focused, its items 0 and 2 as previous and next,
     * and the second floor's first item as up. If there are fewer than two floors or fewer than
     * two items on the first floor, the result is null. A first floor with exactly 2 items gives
     * next = null.
     */
    private fun generateTransformerInfo(result: List<FloorItemBean>): TransformerInfo? {
        if (result.size < 2) return null
        val first = result[0]
        val next = result[1]
        val items = first.items
        if (items.size < 2) return null
        val pagerItemGroup = items[1]
        return TransformerInfo(
            pagerItemGroup.titleRes,
            pagerItemGroup.descriptionRes,
            pagerItemGroup.generateTransformerPositionInfo(false),
            first.items[0].generateTransformerPositionInfo(false),
            if (first.items.size <= 2) null else first.items[2].generateTransformerPositionInfo(false),
            next.items.takeIf { it.isNotEmpty() }?.get(0)
                ?.generateTransformerPositionInfo(false)
        )
    }

    fun onDataLoadCompleted(result: List<FloorItemBean>, init: Boolean) {
        if (activity is LockScreenTransformerController) {
            activity.onDataLoadCompleted(generateTransformerInfo(result), init)
        }
    }

    /**
     * Maps by itemType. Type 1 carries the current screenshots and config; type 2 carries the bean
     * and config; -1, 3 and 4 carry only the bean. Any other type, or a null receiver, gives null.
     */
    private fun TemplateItemBean?.generateTransformerPositionInfo(checkHistoryExists: Boolean): TransformerPositionInfo? {
        if (this == null) return null
        when (val type = itemType) {
            1 -> {
                return TransformerPositionInfo(
                    type,
                    currentLockTemplateScreenshot,
                    currentHomeTemplateScreenshot,
                    templateConfig = current
                )
            }

            2 -> {
                // A null data model counts as missing history.
                val isHistoryTemplateExists = dataModel?.isHistoryTemplateExists(this) == true
                Log.i(
                    TAG, "generateTransformerPositionInfo -> " +
                            "checkHistoryExists = $checkHistoryExists, " +
                            "isHistoryTemplateExists = $isHistoryTemplateExists"
                )
                // Missing history drops the item only when the caller requests the check; the
                // loaded-data path passes false and keeps it.
                if (!isHistoryTemplateExists && checkHistoryExists) {
                    return null
                }
                return TransformerPositionInfo(type, null, null, null, this, current)
            }

            -1, 3, 4 -> {
                return TransformerPositionInfo(type, null, null, null, this)
            }
            else -> return null
        }
    }

}
