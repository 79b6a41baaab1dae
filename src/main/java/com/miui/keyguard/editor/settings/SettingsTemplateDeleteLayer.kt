/*
 * Builds an overlay of copied template cards, one for the selected page and up to two on each
 * side, all taken from the pager's recycler view, then animates a deletion. The target copy
 * shrinks and fades out while the nearest neighbor copy slides and scales into its spot, and the
 * card beyond it follows into the neighbor's old spot. initLayout must run before
 * startDeleteTransformAnim, because the animation reads the item view fields it sets. The real
 * target stays at alpha 0 until the neighbor's move ends, and the real neighbors are hidden until
 * the wrapped end callback shows them again.
 */
package com.miui.keyguard.editor.settings

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.settings.util.fakeHide
import com.miui.keyguard.editor.settings.util.show
import com.miui.keyguard.editor.view.viewpager2.ViewPager2
import kotlin.jvm.JvmOverloads
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty
import miuix.animation.utils.EaseManager

class SettingsTemplateDeleteLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    AbstractSettingsFakeTemplateLayer(context, attrs) {
    /**
     * Set by initLayout and null when no view holder exists at that offset; these decide which
     * containers are filled and which animations start.
     */
    private var targetItemView: View? = null
    private var leftItemView: View? = null
    private var leftNextItemView: View? = null
    private var rightItemView: View? = null
    private var rightNextItemView: View? = null
    private lateinit var targetContainer: ConstraintLayout
    private lateinit var leftContainer: ConstraintLayout
    private lateinit var leftNextContainer: ConstraintLayout
    private lateinit var rightContainer: ConstraintLayout
    private lateinit var rightNextContainer: ConstraintLayout
    /**
     * Captured when the delete animation starts, so the neighbor moves to where the target copy
     * was.
     */
    private var targetContainerX = 0f
    private var targetContainerY = 0f
    /**
     * Never reassigned here, so the neighbor always scales back to 1.
     */
    private var targetContainerScaleX = 1f
    private var targetContainerScaleY = 1f
    /**
     * Main-looper handler that starts the neighbor animation 100 ms after the target starts
     * fading.
     */
    private val handler = Handler(Looper.getMainLooper())

    init {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.kg_settings_template_delete_layer, this)
        // Sizes the outer frame to containerWidth and containerHeight from the base layer, before
        // the child containers are looked up.
        view.findViewById<FrameLayout>(R.id.parent_container).apply {
            layoutParams.width = containerWidth
            layoutParams.height = containerHeight
        }
        targetContainer = view.findViewById(R.id.target_container)
        leftContainer = view.findViewById(R.id.left_container)
        leftNextContainer = view.findViewById(R.id.left_next_container)
        rightContainer = view.findViewById(R.id.right_container)
        rightNextContainer = view.findViewById(R.id.right_next_container)
    }

    override fun initLayout(selectedPosition: Int, viewPager: ViewPager2, isRtl: Boolean) {
        super.initLayout(selectedPosition, viewPager, isRtl)
        val targetViewHolder = findViewHolder(recyclerView, selectedPosition)
        // With no target holder nothing is filled and the real target keeps its alpha.
        if (targetViewHolder == null) {
            Log.e(TAG, "initLayout targetViewHolder == null")
            return
        }
        targetItemView = targetViewHolder.selfItemView

        // For selectedPosition 3 this looks up 2 and 1 on the left and 4 and 5 on the right;
        // positions with no holder give null.
        val leftViewHolder = findViewHolder(recyclerView, selectedPosition - 1)
        leftItemView = leftViewHolder?.selfItemView

        val leftNextViewHolder = findViewHolder(recyclerView, selectedPosition - 2)
        leftNextItemView = leftNextViewHolder?.selfItemView

        val rightViewHolder = findViewHolder(recyclerView, selectedPosition + 1)
        rightItemView = rightViewHolder?.selfItemView

        val rightNextViewHolder = findViewHolder(recyclerView, selectedPosition + 2)
        rightNextItemView = rightNextViewHolder?.selfItemView

        targetItemView?.let {
            setTargetContainerLayout(targetContainer, it)
            fillContent(targetContainer, targetViewHolder)
            // Only the target copy shows the delete button.
            targetContainer.findViewById<ImageView>(R.id.template_delete_button).visibility = VISIBLE
        }
        rightItemView?.let {
            setNeighboringContainerLayout(rightContainer, it)
            fillContent(rightContainer, rightViewHolder)
        }
        rightNextItemView?.let {
            setNeighboringContainerLayout(rightNextContainer, it)
            fillContent(rightNextContainer, rightNextViewHolder)
        }
        leftItemView?.let {
            setNeighboringContainerLayout(leftContainer, it)
            fillContent(leftContainer, leftViewHolder)
        }
        leftNextItemView?.let {
            setNeighboringContainerLayout(leftNextContainer, it)
            fillContent(leftNextContainer, leftNextViewHolder)
        }
        // Hides the real target so only its overlay copy is seen; onAnimComplete sets it back to
        // 1.
        targetItemView?.alpha = 0f
    }

    fun startDeleteTransformAnim(selectedPosition: Int, endCallback: () -> Unit) {
        val targetViewHolder = findViewHolder(recyclerView, selectedPosition)
        val leftViewHolder = findViewHolder(recyclerView, selectedPosition - 1)
        val rightViewHolder = findViewHolder(recyclerView, selectedPosition + 1)
        targetViewHolder?.selfItemView?.fakeHide()
        // A left neighbor that is a SettingsNegativeViewHolder is left visible.
        if (leftViewHolder !is SettingsNegativeViewHolder) {
            leftViewHolder?.selfItemView?.fakeHide()
        }
        rightViewHolder?.selfItemView?.fakeHide()
        // Runs the caller's callback first, then shows the three real item views again.
        val wrapEndCallback: () -> Unit = {
            endCallback.invoke()
            targetViewHolder?.selfItemView?.show()
            leftViewHolder?.selfItemView?.show()
            rightViewHolder?.selfItemView?.show()
        }
        // Saved before the target copy is animated, because startNeighbouringAnim moves the
        // neighbor to these coordinates.
        targetContainerX = targetContainer.x
        targetContainerY = targetContainer.y
        startTargetAnim()
        handler.postDelayed({
            // The right neighbor fills the gap when it exists; only when there is no right card,
            // as when the last page is deleted, does the left one move in. If neither exists, no
            // neighbor animation starts.
            if (rightItemView == null) {
                leftItemView?.let { startNeighbouringAnim(leftContainer, wrapEndCallback) }
                leftNextItemView?.let { startNeighbouringNextAnim(leftContainer, leftNextContainer) }
            } else {
                startNeighbouringAnim(rightContainer, wrapEndCallback)
                if (rightNextItemView != null) {
                    startNeighbouringNextAnim(rightContainer, rightNextContainer)
                }
            }
        }, 100L)
    }

    private fun startTargetAnim() {
        Log.i(TAG, "startTargetAnim")
        // Shrinks the target copy to 20 percent and fades it out, with no listener, so its end
        // does not drive the callback.
        Folme.useAt(targetContainer)
            .state()
            .add(ViewProperty.SCALE_X, 0.2f)
            .add(ViewProperty.SCALE_Y, 0.2f)
            .add(ViewProperty.ALPHA, 0f)
            .to("target", createCommonAnimConfig())
    }

    private fun startNeighbouringAnim(container: ViewGroup, endCallback: () -> Unit) {
        Log.i(TAG, "startNeighboringAnim")
        // Only the translation carries the listener; the scale runs as a separate state with
        // friction 0.4 instead of 0.35.
        Folme.useAt(container)
            .state()
            .add(ViewProperty.X, targetContainerX)
            .add(ViewProperty.Y, targetContainerY)
            .to("neighbor.translate",
                createCommonAnimConfig(object : TransitionListener() {
                    override fun onComplete(toTag: Any?) {
                        Log.i(TAG, "startLeftAnim,left.translate")
                        onAnimComplete()
                        endCallback.invoke()
                    }

                    // A cancelled move is handled like a finished one, so the real target
                    // reappears and the callback still runs.
                    override fun onCancel(toTag: Any?) {
                        onAnimComplete()
                        endCallback.invoke()
                    }
                }))
        Folme.useAt(container)
            .state()
            .add(ViewProperty.SCALE_X, targetContainerScaleX)
            .add(ViewProperty.SCALE_Y, targetContainerScaleY)
            .to("neighbor.scale",
                createCommonAnimConfig(null, 0.95f, 0.4f)
            )
    }

    private fun startNeighbouringNextAnim(
        currentContainer: ViewGroup,
        nextContainer: ViewGroup
    ) {
        Log.i(TAG, "startNeighbouringNextAnim")
        // Read when the call starts, before the current container has moved, so the next card
        // takes the current card's old place; if the right card sits at x 800, the next card
        // slides to 800.
        val x = currentContainer.x
        val y = currentContainer.y
        val scaleX = currentContainer.scaleX
        val scaleY = currentContainer.scaleY
        Folme.useAt(nextContainer)
            .state()
            .add(ViewProperty.X, x)
            .add(ViewProperty.Y, y)
            .to("NeighbouringNext.translate", createCommonAnimConfig())
        Folme.useAt(nextContainer)
            .state()
            .add(ViewProperty.SCALE_X, scaleX)
            .add(ViewProperty.SCALE_Y, scaleY)
            .to("NeighbouringNext.scale",
                createCommonAnimConfig(null, 0.95f, 0.4f)
            )
    }

    /**
     * Tension 0.95 and friction 0.35 are the defaults; the scale animations pass 0.4 for friction.
     */
    private fun createCommonAnimConfig(
        listener: TransitionListener? = null,
        tension: Float = 0.95f,
        friction: Float = 0.35f
    ): AnimConfig {
        return AnimConfig().apply {
            setEase(EaseManager.getStyle(-2, tension, friction))
            listener?.let { addListeners(it) }
        }
    }

    /**
     * Called from the neighbor move listener, so the real target shows again once its replacement
     * has arrived.
     */
    private fun onAnimComplete() {
        targetItemView?.alpha = 1f
    }

    companion object {
        private const val TAG = "Keyguard-Editor-SettingsTemplateDeleteLayer"
    }
}
