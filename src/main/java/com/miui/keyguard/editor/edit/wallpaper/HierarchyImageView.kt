/*
 * Shows the wallpaper centre-cropped, and switches to following a matrix pushed through
 * WallpaperChangedListener.onChanged only in edit mode or inside a screenshot context. Bitmap
 * changes, bounds changes and draws are forwarded to an avoid controller, which exists only after
 * initComponentWhenTemplateViewEditable. While that controller reports hierarchy disabled, the
 * image itself is not drawn. The listener registered on the controller invalidates the view so
 * each enable change is redrawn.
 */
package com.miui.keyguard.editor.edit.wallpaper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import com.miui.keyguard.editor.data.bean.CommonConfig
import com.miui.keyguard.editor.utils.DeviceScreenshotHelper
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.HierarchyImageAvoidController
import com.miui.keyguard.editor.utils.HierarchyImageBrightAnimController
import com.miui.keyguard.editor.utils.OnHierarchyEnableChangeListener

class HierarchyImageView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attributeSet, defStyleAttr),
    WallpaperChangedListener {
    companion object {
        private const val TAG = "Keyguard-Editor-HierarchyImageView"

        /**
         * True only when the device check passes and the clock template is neither "rhombus" nor
         * "smart_frame"; for example, templateId "rhombus" gives false on any device.
         */
        fun isSupportHierarchy(config: CommonConfig) = DeviceUtil.isSupportHierarchyDevices() && isSupportHierarchyConfig(
            config
        )

        private fun isSupportHierarchyConfig(config: CommonConfig) =
            config.lockscreenInfo.clockInfo.templateId !="rhombus" && config.lockscreenInfo.clockInfo.templateId != "smart_frame"
    }
    /**
     * Stays null until initComponentWhenTemplateViewEditable; while null, onDraw draws the image
     * normally and every forwarding call is skipped.
     */
    @Volatile
    var avoidController: HierarchyImageAvoidController? = null
        private set

    var brightAnimController: HierarchyImageBrightAnimController? = null

    /**
     * Written only by setEditMode and read only by onChanged.
     */
    private var isEdited = false

    init {
        scaleType = ImageView.ScaleType.CENTER_CROP
    }

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        avoidController?.onImageBitmapChange(bm)
    }

    override fun onChanged(matrix: Matrix?) {
        matrix ?: run {
            Log.w(TAG, "onChanged: matrix is null")
            return
        }

        // Matrices that arrive while the view is not visible are dropped rather than kept, so the
        // view keeps its earlier scale type and matrix.
        if (visibility != View.VISIBLE) return

        // Otherwise the view stays CENTER_CROP and the matrix is ignored; scaleType is set to
        // MATRIX first because ImageView applies imageMatrix only in that mode.
        if (isEdited || context is DeviceScreenshotHelper.ScreenshotContext) {
            scaleType = ImageView.ScaleType.MATRIX
            imageMatrix = matrix
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Only passes that change the bounds reach the controller.
        if (changed) {
            avoidController?.onImageViewLayout(left, top, right, bottom)
        }
    }

    override fun onDraw(canvas: Canvas) {
        // The image is skipped only when a controller exists and reports hierarchy disabled; the
        // controller's draw hook runs in both cases.
        if (avoidController == null || avoidController!!.isHierarchyEnable) {
            super.onDraw(canvas)
        }
        avoidController?.onImageViewDraw()
    }

    fun initComponentWhenTemplateViewEditable(isEditAiClock: Boolean) {
        // Every call builds new controllers and replaces any earlier ones.
        avoidController = HierarchyImageAvoidController(this, isEditAiClock).also {
            it.addHierarchyEnableChangeListener(object : OnHierarchyEnableChangeListener {
                override fun onHierarchyEnableChange(isEnable: Boolean) {
                    invalidate()
                }
            })
        }
        brightAnimController = HierarchyImageBrightAnimController(this)
    }

    fun setEditMode(isEdit: Boolean) {
        isEdited = isEdit
    }
}
