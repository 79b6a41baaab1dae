/*
 * A FrameLayout that swallows touch events until told otherwise and turns observed taps into
 * clicks on its KgFrame children. dispatchTouchEvent only passes events on after
 * updateNeedDispatch(true). onObserveTouchClick, from ObserverClickListener, hit-tests each
 * KgFrame child at the tap point and calls performClick on every hit. No clicks are made when
 * TalkBack is on.
 */
package com.miui.keyguard.editor.edit.base

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.accessibility.AccessibilityManager
import android.widget.FrameLayout
import com.miui.keyguard.editor.edit.wallpaper.ObserverClickListener
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.TalkBackUtil
import com.miui.keyguard.editor.view.KgFrame

private const val TAG = "Keyguard-Editor-MultiTouch"

class MultiTouchFrameLayout : FrameLayout, ObserverClickListener {
    private var needDispatch = false
    private var am: AccessibilityManager? = null

    constructor(context: Context) : super(context) {
        am = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        am = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
    }

    /**
     * needDispatch starts false, so neither this view nor its children receive touches until
     * updateNeedDispatch(true).
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return if (needDispatch) {
            super.dispatchTouchEvent(ev)
        } else {
            //do not dispatch touch event
            false
        }
    }

    override fun onObserveTouchClick(ev: MotionEvent): Boolean {
        return performChildClick(ev.x.toInt(), ev.y.toInt())
    }

    fun updateNeedDispatch(needDispatch: Boolean) {
        this.needDispatch = needDispatch
    }

    private fun performChildClick(x: Int, y: Int): Boolean {
        val childCount = childCount
        // With no children or TalkBack enabled, no click is made and false is returned.
        if (childCount <= 0 || TalkBackUtil.isTalkBackEnabled(am)) {
            Log.w(TAG,
                "performChildClick: childCount=$childCount talkBack=${
                    TalkBackUtil.isTalkBackEnabled(am)
                }")
            return false
        }
        val parentWidth = width
        val isRTL = DeviceUtil.isRtl(context)
        var result = false
        // Every KgFrame containing the point is clicked, not just the topmost one; the result is
        // true if any was hit.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is KgFrame && child.inRect(x, y, parentWidth, isRTL, child.layoutDirection)) {
                Log.i(TAG, "performChildClick: parentWidth:$parentWidth ,isRTL$isRTL")
                child.performClick()
                result = true
            }
        }
        return result
    }
}
