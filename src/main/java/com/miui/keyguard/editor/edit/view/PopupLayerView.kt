/*
 * Hosts a popup view in this layer and places it by hand next to an anchor view. popup() takes the
 * view from any earlier parent, adds it here and posts updateLayout, so sizes are read after a
 * layout pass. updateLayout stores the popup, anchor and config, so a later updateLayout() call
 * can place the popup again. layoutTop and layoutLeft turn the PopupConfig gravities into
 * coordinates, and the top is then pulled up to clear the screen's bottom margin. onLayout keeps
 * each child at the bounds set this way rather than using FrameLayout's gravity placement, and
 * dismiss() empties the layer, detaches it and tells the listener.
 */
package com.miui.keyguard.editor.edit.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.homepage.util.ResourcesProvider

class PopupLayerView : FrameLayout {
    private var popupView: View? = null
    private var anchorView: View? = null
    private var config: PopupConfig? = null

    constructor(context: Context) : super(context) {
        // The layer draws no background of its own, and its children are not clipped to their
        // bounds.
        setBackground(null)
        clipChildren = false
    }

    /**
     * Places the stored popup again, and a config passed here replaces the stored one for later
     * calls too. After dismiss() popupView is null, so this call does nothing.
     */
    fun updateLayout(config: PopupConfig? = null) {
        updateLayout(popupView, anchorView, config ?: this.config)
    }

    private fun updateLayout(popupView: View?, anchorView: View?, config: PopupConfig?) {
        if (popupView == null || config == null) {
            return
        }
        this.popupView = popupView
        this.anchorView = anchorView
        this.config = config
        val anchorSize = intArrayOf(anchorView?.width ?: 0, anchorView?.height ?: 0)
        val popupSize = intArrayOf(popupView.width, popupView.height)
        val targetLocation = IntArray(2)
        // Without an anchor the target point is x 0 and y the layer's own height, and the anchor
        // size counts as 0 by 0.
        if (anchorView == null) {
            targetLocation[0] = 0
            targetLocation[1] = super.getHeight()
        } else {
            anchorView.getLocationInWindow(targetLocation)
        }
        val layerLocation = IntArray(2)
        getLocationOnScreen(layerLocation)
        // An explicit fixedGap, even 0, is used in place of the dimension resource.
        val gap = config.fixedGap ?: resources.getDimensionPixelOffset(R.dimen.kg_drawable_selector_popup_gap)
        var top = layoutTop(config, gap, layerLocation, popupSize, anchorSize, targetLocation)
        val left = layoutLeft(config, gap, layerLocation, popupSize, anchorSize, targetLocation)
        val y = ResourcesProvider.provideRealSize(context).y
        // Keep the popup above the bottom margin of the screen
        if (top + popupView.height + config.bottomMargin > y) {
            // For example, a real height of 2400, bottomMargin 0, top 2300 and popup height 200
            // give 2500 > 2400, so top becomes 2200.
            top = (y - config.bottomMargin) - popupView.height
        }
        // Sets the bounds directly, and onLayout keeps them on later layout passes.
        popupView.layout(left, top, left + popupView.width, top + popupView.height)
        popupView.requestLayout()
    }

    private fun layoutTop(
        config: PopupConfig,
        gap: Int,
        layerLocation: IntArray,
        popupSize: IntArray,
        anchorSize: IntArray,
        targetLocation: IntArray
    ): Int {
        val addend1: Int
        val offset = config.verticalOffset
        // Throws if verticalGravity is null. ABOVE ends the popup gap pixels over the anchor,
        // TOP_TO_TOP uses the target y as given, and any other value starts it gap pixels under
        // the anchor. For ABOVE, anchor y 800, layer y 100, popup height 200 and gap 20 give 480,
        // and then verticalOffset is added.
        val verticalGravity = config.verticalGravity!!
        addend1 = when (verticalGravity) {
            Gravity.ABOVE -> {
                targetLocation[1] - layerLocation[1] - popupSize[1] - gap
            }
            Gravity.TOP_TO_TOP -> {
                targetLocation[1]
            }
            else -> {
                targetLocation[1] - layerLocation[1] + anchorSize[1] + gap
            }
        }
        return addend1 + offset
    }

    private fun layoutLeft(
        config: PopupConfig,
        gap: Int,
        layerLocation: IntArray,
        popupSize: IntArray,
        anchorSize: IntArray,
        targetLocation: IntArray
    ): Int {
        // Throws if horizontalGravity is null. Any gravity not listed centres the popup in this
        // layer's width, and horizontalOffset is used only by START_TO_END.
        return when (config.horizontalGravity!!) {
            // Centres the popup on the anchor: anchor x 300, layer x 0, anchor width 100 and popup
            // width 200 give 300 + (100 - 200) / 2 = 250.
            Gravity.CENTER_WITH_ANCHOR -> {
                (targetLocation[0] - layerLocation[0]) + ((anchorSize[0] - popupSize[0]) / 2)
            }
            Gravity.START_TO_START -> {
                targetLocation[0] - layerLocation[0]
            }
            Gravity.END_TO_END -> {
                (targetLocation[0] + anchorSize[0]) - popupSize[0]
            }
            Gravity.START_TO_END -> {
                targetLocation[0] + config.horizontalOffset + gap + anchorSize[0]
            }
            Gravity.END_TO_START -> {
                targetLocation[0] - layerLocation[0] - popupSize[0] - gap
            }
            else -> {
                (width - popupSize[0]) / 2
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            // A child not yet laid out, with right and bottom both 0 or less, goes to the origin
            // at its measured size.
            if (child.right <= 0 && child.bottom <= 0) {
                child.layout(0, 0, child.measuredWidth, child.measuredHeight)
            } else {
                // Views whose height may change stay anchored at their bottom edge
                if (child.height != child.measuredHeight && MUTABLE_HEIGHT_VIEW_IDS.contains(
                        child.id
                    )
                ) {
                    // Listed views whose measured height differs from their current height keep
                    // their bottom edge, so they grow or shrink upward.
                    child.layout(
                        child.left,
                        child.bottom - child.measuredHeight,
                        child.right,
                        child.bottom
                    )
                } else {
                    // Every other child is laid out again at its current bounds, so positions set
                    // in updateLayout survive.
                    child.layout(child.left, child.top, child.right, child.bottom)
                }
            }
        }
    }

    companion object {
        private val MUTABLE_HEIGHT_VIEW_IDS = listOf(
            R.id.signature_editor_container,
            R.id.dual_color_selector_root_view,
            R.id.single_color_selector_root_view
        )
    }

    private var popupListener: OnPopupListener? = null

    fun setPopupListener(popupListener: OnPopupListener?) {
        this.popupListener = popupListener
    }

    /**
     * Adds popupView to this layer and places it once it has been measured; a tap on the layer
     * outside the popup dismisses it.
     */
    fun popup(popupView: View, anchorView: View?, config: PopupConfig) {
        (popupView.parent as? ViewGroup)?.removeView(popupView)
        addView(popupView)
        // Because the popup is clickable, it takes its own taps, and only taps on the rest of the
        // layer reach the dismiss listener.
        popupView.isClickable = true
        setOnClickListener { dismiss() }
        // Posted so that the popup's width and height are read after it has gone through a layout
        // pass.
        post { updateLayout(popupView, anchorView, config) }
        // onPopup runs now, before the posted placement.
        popupListener?.onPopup()
    }

    /**
     * Removes the popup and takes this layer off its parent.
     */
    fun dismiss() {
        removeAllViews()
        // anchorView and config are kept, and clearing popupView makes updateLayout() return
        // early.
        popupView = null
        (parent as? ViewGroup)?.removeView(this)
        popupListener?.onDismiss()
    }

    interface OnPopupListener {
        fun onPopup() {}

        fun onDismiss() {}
    }
}
