/*
 * A keyguard editor check box that keeps its own checked flag, separate from the parent's, and
 * drives the border, preview, icon and label views. Touches are first filtered by the isScale flag
 * and the shared edit-button lock. They then either go to the disabled-click path or toggle the
 * box on ACTION_UP after a 500 ms debounce. Toggling goes through setChecked, which updates state
 * via setCheckedOnly and then notifies the check or uncheck listener. borderLayout is found in
 * onFinishInflate, so every state change and window attach needs inflation done first.
 */
package com.miui.keyguard.editor.view

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.CallSuper
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.utils.ClickUtil.BUTTON_FREE
import com.miui.keyguard.editor.utils.ClickUtil.editButtonLock
import miuix.animation.IFolme
import miuix.visual.check.BorderLayout
import miuix.visual.check.VisualCheckBox

open class KgVisualCheckBox constructor(context: Context?, set: AttributeSet?) :
    VisualCheckBox(context, set) {
    companion object {
        private const val TAG = "KgVisualCheckBox"
    }

    /**
     * While this is true, onTouchEvent consumes every event without taking the lock or toggling.
     */
    var isScale = false

    /**
     * Accessing this before onFinishInflate throws UninitializedPropertyAccessException.
     */
    lateinit var borderLayout: BorderLayout

    var maskView: ImageView? = null

    var extraIcon: ImageView? = null

    private var onUncheckListener: OnUncheckListener? = null

    private var onCheckListener: OnCheckListener? = null

    private var disableClickListener: OnClickListener? = null

    protected var clickCallBack: OnClickListener? = null

    protected var doubleClickEnable = false

    private var lastClickTime = 0L

    private var downX = 0f
    private var downY = 0f

    init {
        isClickable = true
        orientation = VERTICAL
        // An accessibility click toggles through the isChecked setter, so the listeners fire, but
        // clickCallBack is not called. A non-clickable box reports to the disabled listener
        // instead.
        accessibilityDelegate = object : AccessibilityDelegate() {
            override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
                if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                    if (this@KgVisualCheckBox.isClickable) {
                        this@KgVisualCheckBox.isChecked = !this@KgVisualCheckBox.isChecked
                    } else {
                        disableClickListener?.onClick(this@KgVisualCheckBox)
                    }
                    return true
                }
                return super.performAccessibilityAction(host, action, args)
            }
        }
    }

    var iconBox: View? = null
    var preview: ImageView? = null
    var icon: ImageView? = null
    var label: TextView? = null


    override fun onFinishInflate() {
        super.onFinishInflate()
        borderLayout = findViewById(R.id.func_button_border)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The border consumes hover events for as long as the view is attached; the listener is
        // cleared again on detach.
        borderLayout.setOnHoverListener { _, _ -> true }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        borderLayout.setOnHoverListener(null)
    }

    var iFolme: IFolme? = null

    /**
     * This is the flag that isChecked reports. The parent's own mChecked is only changed by
     * updateVisualCheckBoxChecked.
     */
    private var checked = false

    @CallSuper
    override fun setChecked(checked: Boolean) {
        setCheckedOnly(checked)
        if (checked) {
            onCheckListener?.onChecked(this)
        } else {
            onUncheckListener?.onUncheck(this)
        }
    }

    /**
     * Updates the state and border without notifying listeners. The change hook must run before
     * the field is written, because it compares the old and new values.
     */
    fun setCheckedOnly(checked: Boolean) {
        updateIfCheckedChanged(checked)
        this.checked = checked
        borderLayout.onChecked(checked)
    }

    private fun updateIfCheckedChanged(checked: Boolean) {
        if (this.checked != checked) {
            updateWhenCheckedChanged(checked)
        }
    }

    override fun isChecked() = checked

    /**
     * Called only when the checked value actually changes; it is empty here so subclasses can
     * override it.
     */
    protected open fun updateWhenCheckedChanged(checked: Boolean) {

    }

    fun setPreviewThumbnail(bitmap: Bitmap) {
        preview?.setImageBitmap(bitmap)
    }

    fun setOnCheckListener(listener: OnCheckListener) {
        this.onCheckListener = listener
    }

    fun setOnUncheckListener(listener: OnUncheckListener) {
        this.onUncheckListener = listener
    }

    fun setDisableClickListener(l: OnClickListener) {
        disableClickListener = l
    }

    fun setClickListener(l: OnClickListener) {
        clickCallBack = l
    }

    fun enableDoubleClick(enable: Boolean) {
        doubleClickEnable = enable
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isScale) {
            Log.d(TAG, "Wallpaper is scaling, action=" + event.actionMasked)
            return true
        }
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
        borderLayout.onVisualCheckBoxTouchEvent(this, event)

        // This toggles through the setter, so the check listeners fire before the click callback.
        if (event.action == MotionEvent.ACTION_UP && !isFastDoubleClick()) {
            this.isChecked = !this.checked
            clickCallBack?.onClick(this)
        }
        return true
    }

    /**
     * Compares only with the last accepted click, because rejected taps leave lastClickTime
     * unchanged. For example, taps at 1000, 1300 and 1600 ms return false, true, false, since 1600
     * - 1000 = 600.
     */
    fun isFastDoubleClick(): Boolean {
        val tmpCurrentTime = SystemClock.uptimeMillis()
        val tmpLastClickTime = lastClickTime
        if ((tmpCurrentTime - tmpLastClickTime < 500L)) {
            Log.d(
                TAG,
                "isFastDoubleClick true, lastClickTime=$tmpLastClickTime"
            )
            return true
        }
        lastClickTime = tmpCurrentTime
        return false
    }

    /**
     * Consumes every event so a disabled box still owns the gesture. A tap counts only if both
     * axes moved less than the touch slop; with a slop of 24, a move of (10, 30) fires nothing.
     */
    protected fun handleTouchEventWhenDisabled(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_UP -> {
                val tmpTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
                if ((kotlin.math.abs(downX - event.x) < tmpTouchSlop && kotlin.math.abs(downY - event.y) < tmpTouchSlop)) {
                    disableClickListener?.onClick(this)
                }
            }
        }
        return true
    }

    /**
     * Unchecks without firing listeners. enable() restores alpha and clickability but not the
     * checked state.
     */
    fun disable() {
        isClickable = false
        icon?.alpha = 0.3f
        label?.alpha = 0.5f
        if (isChecked) {
            setCheckedOnly(false)
        }
    }

    fun enable() {
        icon?.alpha = 1f
        label?.alpha = 1f
        isClickable = true
    }

    /**
     * Ties the checked state to the enabled state and dims the whole view to 0.5 when disabled.
     * Listeners are not notified.
     */
    fun onlyChangeEnableStatus(enable: Boolean) {
        isClickable = enable
        borderLayout.onChecked(enable)
        alpha = if (enable) 1f else 0.5f
        updateIfCheckedChanged(enable)
        checked = enable
    }

    // Writes the parent's private checked flag directly, bypassing its setter
    fun updateVisualCheckBoxChecked(checked: Boolean) {
        // If the field lookup or write fails, the error is only logged and mChecked stays as it
        // was. This class's own checked field is never affected.
        try {
            VisualCheckBox::class.java.getDeclaredField("mChecked").let {
                it.isAccessible = true
                it.setBoolean(this@KgVisualCheckBox, checked)
            }
        } catch (e: Exception) {
            Log.e(TAG, "updateVisualCheckBoxChecked error", e)
        }
    }

    /**
     * These are functional interfaces, so listeners can be passed as lambdas.
     */
    fun interface OnCheckListener {
        fun onChecked(checkBox: KgVisualCheckBox)
    }

    fun interface OnUncheckListener {
        fun onUncheck(checkBox: KgVisualCheckBox)
    }
}
