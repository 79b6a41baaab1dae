/*
 * A preview-style check box that reuses its parent's views but reports taps to the click callback
 * instead of toggling itself. Touch input passes through the shared edit-button lock, the
 * disabled-click path and the Folme touch animation, and the callback fires on ACTION_UP.
 * updateStatus lets the caller set the checked state and choose which of preview, extra icon and
 * icon is visible, without firing the check listeners.
 */
package com.miui.keyguard.editor.view

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import com.miui.keyguard.editor.utils.ClickUtil
import com.miui.keyguard.editor.utils.ClickUtil.BUTTON_FREE
import com.miui.keyguard.editor.utils.ClickUtil.editButtonLock

private const val TAG = "KgPreviewVisualCheckBox"

/**
 * These are status codes for updateStatus. Any value other than 1, 2 or 3, including this one,
 * takes the default branch.
 */
const val CHECK_UNSELECT_DEFAULT = 0
const val CHECK_UNSELECT_PREVIEW = 1
const val CHECK_SELECT_PREVIEW = 2
const val CHECK_SELECT_EXTRA_ICON = 3

class KgPreviewVisualCheckBox(context: Context?, set: AttributeSet?) : KgVisualCheckBox(context, set) {
    init {
        isClickable = true
        orientation = VERTICAL

        // An accessibility click only calls the click callback. Unlike the parent's delegate, it
        // neither toggles the checked state nor checks isClickable.
        accessibilityDelegate = object : AccessibilityDelegate() {
            override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
                if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                    clickCallBack?.onClick(this@KgPreviewVisualCheckBox)
                    return true
                }
                return super.performAccessibilityAction(host, action, args)
            }
        }
    }


    /**
     * This replaces the parent's handler entirely: there is no isScale short-circuit, no border
     * touch feedback and no toggle of the checked state.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only the button that grabbed the shared lock on ACTION_DOWN handles the gesture
        if (event.action == MotionEvent.ACTION_DOWN) {
            editButtonLock.compareAndSet(BUTTON_FREE, id)
        }
        if (editButtonLock.get() != id) {
            return false
        }
        if (event.action == MotionEvent.ACTION_UP) {
            editButtonLock.compareAndSet(id, BUTTON_FREE)
        } else if (event.action == MotionEvent.ACTION_CANCEL) {
            editButtonLock.compareAndSet(id, BUTTON_FREE)
        }
        if (!isClickable) {
            return handleTouchEventWhenDisabled(event)
        }
        iFolme?.let {
            it.touch()?.onMotionEvent(event)
        }

        // The debounce uses the shared ClickUtil check rather than this view's own
        // isFastDoubleClick.
        if (event.action == MotionEvent.ACTION_UP && !ClickUtil.isFastDoubleClick()) {
            clickCallBack?.onClick(this)
        }
        return true
    }


    /**
     * setCheckedOnly changes state without notifying the check listeners. The isChecked guards
     * only skip redundant border updates when the state already matches.
     */
    fun updateStatus(status: Int) {
        Log.d(TAG, "updateStatus: status=$status")
        when (status) {
            CHECK_UNSELECT_PREVIEW -> {
                if (isChecked) {
                    setCheckedOnly(false)
                }
                preview?.visibility = VISIBLE
                extraIcon?.visibility = GONE
                icon?.visibility = GONE
            }
            CHECK_SELECT_PREVIEW -> {
                if (!isChecked) {
                    setCheckedOnly(true)
                }
                preview?.visibility = VISIBLE
                extraIcon?.visibility = GONE
                icon?.visibility = GONE
            }
            CHECK_SELECT_EXTRA_ICON -> {
                if (!isChecked) {
                    setCheckedOnly(true)
                }
                preview?.visibility = VISIBLE
                extraIcon?.visibility = VISIBLE
                icon?.visibility = GONE
            }
            else -> {
                if (isChecked) {
                    setCheckedOnly(false)
                }
                preview?.visibility = GONE
                extraIcon?.visibility = GONE
                icon?.visibility = VISIBLE
            }
        }
    }
}
