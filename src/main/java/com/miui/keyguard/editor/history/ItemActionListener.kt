/*
 * Routes clicks on a history row to selection, template editing or applying, depending on the
 * tapped view, the item's type and the fragment's delete mode. The listener reads the row from the
 * adapter's current list and records it on the fragment. It then drives fragment state: selected
 * items, the apply-loading flag, a delayed runnable and the view model's current position. The
 * flag is set before any apply starts, so a second tap cannot start another apply while one is
 * loading.
 */
package com.miui.keyguard.editor.history

import android.view.View
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.history.bean.STATE_APPLYING
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.Wallpaper
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel

class ItemActionListener(
    private val adapter: HistoryAdapter,
    private val fragment: HistoryFragment
) : (Int, View) -> Unit {
    override fun invoke(position: Int, v: View) {
        // getOrNull yields null for an out-of-range position; the branches below then proceed
        // through safe calls with a null item.
        val itemData = adapter.currentList.getOrNull(position)
        fragment.currentItemData = itemData
        val type = itemData?.templateItemBean?.itemType
        when (v.id) {
            R.id.iv_lockscreen -> {
                // In delete mode, or for any type other than 2 (a null item included), the tap
                // goes to updateItemSelected instead of opening the lock-screen editor.
                if (fragment.vm?.deleteMode?.value == true || type != 2) {
                    fragment.updateItemSelected(position, itemData)
                } else {
                    fragment.jumpToTemplateEdit("lock", itemData?.templateItemBean)
                }
            }

            R.id.iv_desk -> {
                if (fragment.vm?.deleteMode?.value == true || type != 2) {
                    fragment.updateItemSelected(position, itemData)
                } else {
                    fragment.jumpToTemplateEdit("desktop", itemData?.templateItemBean)
                }
            }

            R.id.tv_template_state -> {
                // Applying starts only for status 0, outside delete mode and while no other apply
                // is loading; otherwise control falls to the selection step below.
                if (itemData != null && itemData.status == 0 && fragment.vm?.deleteMode?.value != true && !fragment.isApplyLoading) {
                    fragment.mClickPosition = position
                    // The runnable is scheduled 20 seconds ahead; if the binding root is null
                    // nothing is scheduled, yet the flag and status still change.
                    fragment.binding?.root?.postDelayed(fragment.mApplyRunnable, 20000L)
                    fragment.isApplyLoading = true
                    itemData.status = STATE_APPLYING
                    // The non-null payload makes the adapter rebind the row with payloads so it
                    // shows the applying state.
                    fragment.mHistoryAdapter?.notifyItemChanged(position, "")
                    when (type) {
                        1 -> {
                            if (itemData.templateItemBean != null) {
                                fragment.onApply()
                            }
                        }

                        2 -> {
                            // For type 2 the selected config is computed and stored on the
                            // activity's view model before onApply runs.
                            val config = fragment.mTemplateApplyController?.getSelectedItemConfig(
                                false, fragment.currentItemData?.templateItemBean
                            )
                            fragment.activity?.let {
                                EditorActivityViewModel.getViewModel(it)
                                    ?.applyTemplateConfig = config
                            }
                            // On international builds onApply is skipped when fashionGalleryCompat
                            // reports that it should continue.
                            if (DeviceUtil.isInternationalBuild()) {
                                // 国际版
                                if (!(fragment.fashionGalleryCompat?.shouldContinue() == true) && fragment.vm?.deleteMode?.value != true
                                ) {
                                    fragment.onApply()
                                }
                            } else {
                                // 非国际版
                                fragment.onApply()
                            }
                        }
                    }
                    // The position is updated once applying has begun, even if onApply was
                    // skipped; the return keeps the selection step from running.
                    fragment.vm?.updateCurrentTemplatePosition(position)
                    return
                }
                // Reached only when applying did not start, and then only type-2 items become
                // selected.
                if (type == 2) fragment.updateItemSelected(position, itemData)
            }

            R.id.keyguard_container -> {
                val lock = itemData?.templateItemBean?.current?.lockscreenInfo?.wallpaperInfo?.resourceType
                val desk = itemData?.templateItemBean?.current?.homeInfo?.wallpaperInfo?.resourceType
                // Editing opens only outside delete mode and when Wallpaper accepts the lock and
                // home resource types.
                if (fragment.vm?.deleteMode?.value != true && !Wallpaper.unSupportToEdit(lock, desk)
                ) {
                    fragment.jumpToTemplateEdit("lock", itemData?.templateItemBean)
                }
            }

            R.id.desk_click_view -> {
                val lock = itemData?.templateItemBean?.current?.lockscreenInfo?.wallpaperInfo?.resourceType
                val desk = itemData?.templateItemBean?.current?.homeInfo?.wallpaperInfo?.resourceType
                if (fragment.vm?.deleteMode?.value != true && !Wallpaper.unSupportToEdit(lock, desk)
                ) {
                    fragment.jumpToTemplateEdit("desktop", itemData?.templateItemBean)
                }
            }
        }
    }

}
