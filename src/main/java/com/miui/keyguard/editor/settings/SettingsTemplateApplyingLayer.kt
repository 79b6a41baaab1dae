/*
 * Builds a fixed-size overlay that mirrors the pager item being applied and its two neighbours.
 * initLayout takes the view holders at the current position and at one step either side, then lays
 * each out and fills it into its own container: one target container and two side containers. For
 * history items, the target container also shows a delete button. hideLoadingByAnim later fades
 * that button out before running the caller's callback.
 */
package com.miui.keyguard.editor.settings

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.settings.util.hideByAlphaAnim
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.view.viewpager2.ViewPager2

class SettingsTemplateApplyingLayer @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : AbstractSettingsFakeTemplateLayer(context, attributeSet) {

    /**
     * Read once at construction; 49 or higher both shows the delete button on history items and
     * makes hideLoadingByAnim fade it.
     */
    private val version: Int = DeviceUtil.getEditorVersion(context)

    private lateinit var targetContainer: ConstraintLayout
    private lateinit var leftContainer: ConstraintLayout
    private lateinit var rightContainer: ConstraintLayout

    private var targetItemView: View? = null
    private var leftItemView: View? = null
    private var rightItemView: View? = null

    private var deleteButton: ImageView? = null

    /**
     * Inflates directly into this layer and forces the parent container to containerWidth by
     * containerHeight before the three lateinit containers are looked up.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.kg_settings_template_appyling_layer, this)
        val parentContainer = findViewById<FrameLayout>(R.id.parent_container)
        parentContainer.layoutParams.width = containerWidth
        parentContainer.layoutParams.height = containerHeight
        targetContainer = findViewById(R.id.target_container)
        leftContainer = findViewById(R.id.left_container)
        rightContainer = findViewById(R.id.right_container)
    }

    /**
     * A missing target holder aborts before any container is filled. Missing neighbours (for
     * example, no left holder at position 0) only leave that side container unfilled.
     */
    override fun initLayout(currentPosition: Int, viewPager2: ViewPager2, animate: Boolean) {
        super.initLayout(currentPosition, viewPager2, animate)
        Log.i(TAG, "applying currentPosition=$currentPosition")
        val targetViewHolder = findViewHolder(recyclerView, currentPosition)
        if (targetViewHolder == null) {
            Log.e(TAG, "initLayout targetViewHolder == null")
            return
        }
        val leftViewHolder = findViewHolder(recyclerView, currentPosition - 1)
        leftItemView = leftViewHolder?.selfItemView

        val rightViewHolder = findViewHolder(recyclerView, currentPosition + 1)
        rightItemView = rightViewHolder?.selfItemView

        targetItemView = targetViewHolder.selfItemView
        targetItemView?.apply {
            setTargetContainerLayout(targetContainer, this)
            fillContent(targetContainer, targetViewHolder)
            // For any other holder type deleteButton is not assigned here.
            if (targetViewHolder is TemplateHistoryViewHolder) {
                val deleteButtonView = targetContainer.findViewById<ImageView>(R.id.template_delete_button)
                deleteButtonView.visibility = if (version >= 49) VISIBLE else GONE
                deleteButton = deleteButtonView
            }
        }

        rightItemView?.apply {
            setNeighboringContainerLayout(rightContainer, this)
            fillContent(rightContainer, rightViewHolder)
        }

        leftItemView?.apply {
            setNeighboringContainerLayout(leftContainer, this)
            fillContent(leftContainer, leftViewHolder)
        }
    }

    /**
     * The callback runs directly when the version is below 49 or no delete button was found.
     * Otherwise it is handed to hideByAlphaAnim on the button.
     */
    fun hideLoadingByAnim(callback: () -> Unit) {
        if (version >= 49) {
            if (deleteButton == null) {
                callback()
            } else {
                deleteButton?.hideByAlphaAnim(callback)
            }
        } else {
            callback()
        }
    }

    companion object {
        private const val TAG = "Keyguard-Editor-SettingsTemplateApplyingLayer"
    }

}
