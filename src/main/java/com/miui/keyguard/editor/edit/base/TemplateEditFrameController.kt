/*
 * Manages selectable outline frames placed over a template's editable areas in a fore layer.
 * initForeLayer must run before addAll, which builds a frame per param, keeps it by id and adds it
 * invisible. updateIfNeeded, setColorMode and the show and hide methods then act on the kept
 * frames. A click on a frame selects it and hides the others until clearSelectState restores them.
 * exit hides everything with a fade and forgets the frames.
 */
package com.miui.keyguard.editor.edit.base

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.getAnimConfig
import com.miui.keyguard.editor.data.util.throwIfDebug
import com.miui.keyguard.editor.utils.ClickUtil
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguard.editor.view.KgFrame
import com.miui.keyguard.editor.view.KgFrameParam
import com.miui.keyguard.editor.view.OnSelectListener
import miuix.animation.Folme
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty

private const val LOG_TAG: String = "Keyguard-Editor-EFController"

internal class TemplateEditFrameController(
    private val clickListener: View.OnClickListener,
    private val selectListener: OnSelectListener = KgFrame.DefaultSelectListener()
) : View.OnClickListener {
    /**
     * Keyed by frame view id in insertion order; a repeated id in addAll replaces the earlier
     * entry.
     */
    private val items = LinkedHashMap<Int, KgFrame>()
    internal var canShowAll: Boolean = true
        private set
    private var foreLayer: FrameLayout? = null
    /**
     * Int.MIN_VALUE means no colour mode has been applied yet, so the next setColorMode call
     * always goes through.
     */
    private var lastColorMode = Int.MIN_VALUE


    companion object {
        /**
         * Frames start GONE and are sized to param.rect, with its left and top used as start and
         * top margins. For a rect at (20, 40) of size 100x60, the frame gets width 100, height 60,
         * marginStart 20 and topMargin 40. A gravity of 0 or a layout direction of -1 leaves that
         * setting untouched.
         */
        fun createFrame(context: Context, param: KgFrameParam): KgFrame {
            return KgFrame(context).apply {
                id = param.id
                frameParam = param
                visibility = View.GONE
                isFocusable = true
                isFocusableInTouchMode = true
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                borderWidth =
                    resources.getDimensionPixelSize(R.dimen.kg_clock_frame_border_width)
                borderRadius =
                    resources.getDimensionPixelSize(R.dimen.kg_area_frame_border_radius)
                val lp = LinearLayout.LayoutParams(param.rect.width(), param.rect.height())
                lp.marginStart = param.rect.left
                lp.topMargin = param.rect.top
                layoutParams = lp
                if (param.gravity != 0) {
                    ViewUtil.setGravity(this, param.gravity)
                }
                if (param.layoutDirection != -1) {
                    layoutDirection = param.layoutDirection
                }
            }
        }
    }

    /**
     * The animated path snaps the frames to alpha 0.3 and fades them to 0. On complete or cancel
     * it hides them and restores alpha 0.3 for the next show. It works on a copied list, so
     * clearing items afterwards does not affect it.
     */
    fun hideAll(animate: Boolean = false) {
        if (animate && items.isNotEmpty()) {
            val frames = items.values.toList()
            Folme.useAt(*frames.toTypedArray())?.state()?.setTo(
                AnimState("hide_start").add(
                    ViewProperty.ALPHA, 0.3f
                )
            )?.to(
                AnimState("hide_end").add(
                    ViewProperty.ALPHA, 0f
                ), getAnimConfig(0.95f, 0.35f, object : TransitionListener() {
                    override fun onComplete(toTag: Any?) {
                        frames.forEach {
                            it.visibility = View.GONE
                            it.alpha = 0.3f
                        }
                    }

                    override fun onCancel(toTag: Any?) {
                        frames.forEach {
                            it.visibility = View.GONE
                            it.alpha = 0.3f
                        }
                    }
                })
            )
        } else {
            items.forEach { it.value.visibility = View.GONE }
        }
    }

    fun initForeLayer(layer: FrameLayout) {
        foreLayer = layer
    }

    // 点击更新
    override fun onClick(v: View) {
        if (!ClickUtil.isFastDoubleClick()) {
            // Only tracked frames get selected and hide their siblings; clicks on other views
            // still reach clickListener.
            if (items.keys.contains(v.id)) {
                v.isSelected = true
                synchronized(this@TemplateEditFrameController) {
                    items.forEach {
                        if (it.value != v) {
                            it.value.visibility = View.INVISIBLE
                        }
                    }
                }
            }
            clickListener.onClick(v)
        }
    }

    // 更新位置
    fun updateIfNeeded(params: List<KgFrameParam>) {
        for (p in params) {
            items[p.id]?.updateIfNeeded(p)
        }
        foreLayer?.requestLayout()
    }

    // 添加所有Frame
    fun addAll(params: List<KgFrameParam>) {
        if (foreLayer == null) {
            throwIfDebug("have you init foreLayer")
            return
        }
        for (p in params) {
            val frame = createFrame(foreLayer!!.context, p).apply {
                visibility = View.INVISIBLE
                contentDescription = resources.getString(p.contentDescriptionResId)
                setOnClickListener(this@TemplateEditFrameController)
                setOnSelectListener(selectListener)
            }
            items[p.id] = frame
            if (frame.parent == null) {
                foreLayer?.addView(frame)
            }
        }
        foreLayer?.requestLayout()
    }

    /**
     * hideAll takes its frame list before items is cleared, so the fade still finishes on the now
     * untracked frames.
     */
    fun exit() {
        hideAll(true)
        items.clear()
        lastColorMode = Int.MIN_VALUE
    }


    fun showAll() {
        items.forEach {
            it.value.visibility = View.VISIBLE
        }
    }

    /**
     * Returns the argument unchanged after storing it.
     */
    fun canShowAll(boolean: Boolean): Boolean {
        canShowAll = boolean
        return boolean
    }

    // 设定有初始状态的颜色模式
    fun setColorMode(colorMode: Int) {
        // Returns before recording the mode when there are no frames, so the same mode applied
        // after addAll is not skipped. A repeat of the last applied mode, such as a second
        // setColorMode(1), only logs.
        if (items.isEmpty()) {
            Log.w(LOG_TAG, "setColorMode: enpty items")
            return
        }
        if (lastColorMode == colorMode) {
            Log.i(LOG_TAG, "setColorMode: has updated")
            return
        }
        items.forEach {
            it.value.setColorMode(colorMode)
        }
        lastColorMode = colorMode
    }

    /**
     * Undoes onClick: deselects every frame and makes hidden siblings visible again.
     */
    fun clearSelectState() {
        items.forEach {
            if (it.value.isSelected) {
                it.value.isSelected = false
            }
            if (it.value.visibility != View.VISIBLE) {
                it.value.visibility = View.VISIBLE
            }
        }
    }
}
