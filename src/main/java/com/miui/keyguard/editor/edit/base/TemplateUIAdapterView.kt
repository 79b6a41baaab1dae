/*
 * Reacts to configuration changes for a template view. Every change reaches onScreenSizeChanged.
 * In edit mode it also corrects activity resources on non-phone devices, recentres the pivot and
 * resets the button bar margin. Unless the clock is dual, it also rebuilds edit frames. It then
 * refreshes the colour picker, and on a later message dismisses the popup and resets the bottom
 * sheet.
 */
package com.miui.keyguard.editor.edit.base

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.ActivityUIAdapter
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class TemplateUIAdapterView : BaseTemplateView {

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    private val _tag = "TemplateUIAdapterView"

    /**
     * Final, so subclasses hook in through the two open callbacks instead of replacing this
     * sequence.
     */
    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        onScreenSizeChanged(newConfig)

        if (editable) {
            if (!DeviceUtil.isPhone()) {
                ActivityUIAdapter.correctActivityResource(context)
            }
            updatePivot()
            updateButtonBar(primaryButtonBar)

            if (!isDualClock) {
                onScreenSizeChangedWhenEditable(newConfig)
            }

            colorPickHandler?.onConfigurationChanged()

            post {
                popupLayer?.dismiss()
                resetBottomSheet()
            }
        }
    }

    protected open fun onScreenSizeChanged(newConfig: Configuration) {}

    /**
     * 可编辑状态下的屏幕尺寸改变监听
     */
    protected open fun onScreenSizeChangedWhenEditable(newConfig: Configuration) {

        editFrameController.hideAll()

        EditorActivityViewModel.getCoroutineScope(context).launch(Dispatchers.Main) {
            // Frames stay hidden for at least 100 ms, then are rebuilt on the main thread.
            delay(100)
            generateEditFrames()
        }
    }

    protected open fun generateEditFrames() {
        if (!isDualClock) {
            val frames = getEditFrames(this)
            editFrameController.updateIfNeeded(frames)
            reLoadContentFrame()
            editFrameController.viewsClickLocation(clickActionViews(), context)

            // Frames are shown with the current editFrameStatus only when the controller allows
            // it; otherwise all stay hidden.
            if (editFrameController.canShowAll) {
                editFrameController.showAll(editFrameStatus)
            } else {
                editFrameController.hideAllFrames()
            }
        }
    }

    private fun updateButtonBar(primaryButtonBar: TemplateButtonBar?) {
        primaryButtonBar?.groupContainer?.let {
            ViewUtil.setMarginBottom(
                it,
                resources.getDimensionPixelSize(R.dimen.kg_function_button_group_margin_bottom)
            )
        }
    }

    private fun updatePivot() {
        // The pivot sits at the horizontal centre and at half the height plus the primary-mode top
        // margin; for example, width 1080, height 2000 and margin 40 give a pivot of (540, 1040).
        pivotX = width * 1f / 2f
        pivotY = (resources.getDimension(R.dimen.kg_template_view_primary_mode_margin_top) +
                (height / 2f))
    }

}
