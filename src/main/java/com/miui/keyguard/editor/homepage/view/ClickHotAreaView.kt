/*
 * Wraps any click listener so that a click fires only when the touch falls inside the view's
 * bounds. onTouchEvent records the raw coordinates of the last press and clears them after the
 * gesture ends, and onSizeChanged stores the size. At click time the wrapper compares both against
 * the view's location in its window. Until a size and a touch are known, clicks pass through
 * unchecked.
 */
package com.miui.keyguard.editor.homepage.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View

private const val TAG = "Keyguard-Editor-ClickHotAreaView"

class ClickHotAreaView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Despite the name, these hold the raw coordinates from the last ACTION_DOWN, with -1 meaning
     * no touch is recorded; width and height stay -1 until the first size change.
     */
    private var mUpRawX = -1f
    private var mUpRawY = -1f
    private var mWidth = -1
    private var mHeight = -1

    /**
     * A null listener is ignored, so any listener already set stays in place; every other listener
     * is wrapped before it is registered.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        if (l != null) {
            super.setOnClickListener(InternalCheckClickListenerWrapper(l))
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mWidth = w
        mHeight = h
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event) {
            null -> {
                Log.w(TAG, "Unexpected null MotionEvent")
                return false
            }

            else -> {
                val action = event.action
                if (action == MotionEvent.ACTION_DOWN) {
                    Log.i(TAG, "Down")
                    mUpRawX = event.rawX
                    mUpRawY = event.rawY
                }
                val res = super.onTouchEvent(event)
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    Log.i(TAG, "onTouchEvent -> ${if (action == MotionEvent.ACTION_UP) "Up" else "Cancel"}")
                    // The reset is posted instead of run inline, so it queues behind a click that
                    // super.onTouchEvent may post on ACTION_UP; clearing the values at once could
                    // let that click see -1 and skip the bounds check.
                    post {
                        mUpRawX = -1f
                        mUpRawY = -1f
                    }
                }
                return res
            }
        }
    }

    // Forwards a click only when the recorded touch position lies inside this view's bounds.
    inner class InternalCheckClickListenerWrapper(
        private val l: OnClickListener
    ) : OnClickListener {

        /**
         * A reused buffer that getLocationInWindow fills with the view's left and top on each
         * click.
         */
        private val rawLocation = IntArray(2)

        override fun onClick(v: View) {
            if (mUpRawX == -1f || mUpRawY == -1f || mWidth == -1 || mHeight == -1) {
                Log.w(TAG, "onInternalClick: mUpRawX = $mUpRawX, mUpRawY = $mUpRawY, mWidth = $mWidth, mHeight = $mHeight")
                l.onClick(v)
                return
            }

            v.getLocationInWindow(rawLocation)
            if (isTouchInTargetView()) {
                l.onClick(v)
            } else {
                Log.w(
                    TAG,
                    "onInternalClick ignored: outside click. mUpRawX = " +
                            "$mUpRawX, mUpRawY = $mUpRawY, rawLeft = ${rawLocation[0]}, " +
                            "rawTop = ${rawLocation[1]}, mWidth = $mWidth, mHeight = $mHeight"
                )
            }
        }

        /**
         * Both edges count as inside. Example: at location (100, 200) with size 300 by 400, a
         * touch at (410, 250) fails because 410 exceeds 100 + 300, so the click is ignored.
         */
        private fun isTouchInTargetView(): Boolean {
            val left = rawLocation[0]
            val top = rawLocation[1]
            val checkLeft = mUpRawX >= left
            val checkRight = mUpRawX <= left + mWidth
            val checkTop = mUpRawY >= top
            val checkBottom = mUpRawY <= top + mHeight
            return checkLeft && checkRight && checkTop && checkBottom
        }
    }
}
