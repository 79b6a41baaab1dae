package com.miui.keyguard.editor.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.utils.DeviceUtil
import java.lang.ref.WeakReference

class LockScreenTransformerLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var currentTemplateViewContainer: FrameLayout
    private var currentTransformerInfo: TransformerInfo? = null
    private lateinit var leftTemplateViewContainer: FrameLayout
    private lateinit var rightTemplateViewContainer: FrameLayout
    private lateinit var bottomTemplateViewContainer: FrameLayout
    private lateinit var tvTitle: TextView
    private lateinit var tvDescription: TextView
    private var currentLockTemplatePreviewView: View? = null
    private var currentHomeTemplatePreviewView: View? = null
    private var myHomeTemplatePreviewView: View? = null
    private var myLockTemplatePreviewView: View? = null
    private var leftTemplatePreviewView: View? = null
    private var rightTemplatePreviewView: View? = null
    private var bottomTemplatePreviewView: View? = null
    internal var cancelButton: WeakReference<View>? = null
    internal var applyButton: WeakReference<View>? = null
    private var previewRadiusPixel = 0f
    private var containerWidth = 0f
    private var containerPadding = 0f

    private var containerHeight = 0f

    private var applySuccess = false
    private var isEnter = false
    private var entranceCurrentPositionInfo: TransformerPositionInfo? = null
    
    private var homeExtraHeight: Int = 0
    private var homeTemplateScale = 0f

    /**
     * The buttons are held weakly, so this layer does not keep them reachable. Callers must hold
     * their own references for the buttons to stay available.
     */
    fun attachExternalViews(cancelButton: WeakReference<View>, applyButton: WeakReference<View>) {
        this.cancelButton = cancelButton
        this.applyButton = applyButton
    }

    private fun resetLeftTemplateViewContainer(localCurrentTransInfo: TransformerInfo?){
        // A null transformer info leaves the container's visibility and content untouched.
        if (localCurrentTransInfo == null) return
        val info = localCurrentTransInfo.leftPositionInfo
        setVisibility(this.leftTemplateViewContainer, info)
        if (info != null) {
            leftTemplatePreviewView = createOrInitTemplatePreview(info)
            if (leftTemplatePreviewView != null) {
                this.leftTemplateViewContainer.apply {
                    addTemplatePreviewView(
                        this, leftTemplatePreviewView!!,
                        RoundOutlineProvider(this@LockScreenTransformerLayer.previewRadiusPixel)
                    )
                }
            } else {
                Log.w(TAG, "createOrInitTemplatePreview -> left failed: ${localCurrentTransInfo.currentPositionInfo}")
            }
        }
    }

    private fun resetRightTemplateViewContainer(localCurrentTransInfo: TransformerInfo?){
        if (localCurrentTransInfo == null) return
        val info = localCurrentTransInfo.rightPositionInfo
        setVisibility(this.rightTemplateViewContainer, info)
        if (info != null) {
            rightTemplatePreviewView = createOrInitTemplatePreview(info)
            if (rightTemplatePreviewView != null) {
                this.rightTemplateViewContainer.apply {
                    addTemplatePreviewView(
                        this, rightTemplatePreviewView!!,
                        RoundOutlineProvider(this@LockScreenTransformerLayer.previewRadiusPixel)
                    )
                }
            } else {
                Log.w(TAG, "createOrInitTemplatePreview -> right failed: ${localCurrentTransInfo.rightPositionInfo}")
            }
        }
    }

    private fun resetButtomTemplateViewContainer(localCurrentTransInfo: TransformerInfo?){
        if (localCurrentTransInfo == null) return
        val info = localCurrentTransInfo.bottomPositionInfo
        setVisibility(this.bottomTemplateViewContainer, info)
        if (info != null) {
            bottomTemplatePreviewView = createOrInitTemplatePreview(info)
            if (bottomTemplatePreviewView != null) {
                this.bottomTemplateViewContainer.apply {
                    addTemplatePreviewView(
                        this, bottomTemplatePreviewView!!,
                        RoundOutlineProvider(this@LockScreenTransformerLayer.previewRadiusPixel)
                    )
                }
            } else {
                Log.w(TAG, "createOrInitTemplatePreview -> bottom failed: ${localCurrentTransInfo.bottomPositionInfo}")
            }
        }
    }
    
    /**
     * The flags and info are stored even when info is null. In that case the views are left as
     * they were.
     */
    fun setTransformerInfo(info: TransformerInfo?, applySuccess: Boolean, isEnter:Boolean = true) {
        this.applySuccess = applySuccess
        this.isEnter = isEnter
        currentTransformerInfo = info
        
        if (info == null) return

        // The !! on currentTransformerInfo cannot fail here, because it was assigned from info,
        // which was checked non-null above.
        tvTitle.apply {
            // A null or 0 resource id means no title, and the view is hidden.
            if (currentTransformerInfo!!.titleRes == null ||
                currentTransformerInfo!!.titleRes == 0) {
                visibility = View.GONE
            } else {
                setText(currentTransformerInfo!!.titleRes!!)
                visibility = View.VISIBLE
            }
        }
        tvDescription.apply {
            // As with the title, a null or 0 id hides the description.
            if (currentTransformerInfo!!.descriptionRes == null ||
                currentTransformerInfo!!.descriptionRes == 0) {
                visibility = View.GONE
            } else {
                setText(currentTransformerInfo!!.descriptionRes!!)
                visibility = View.VISIBLE
            }
        }

        val currentInfo = info.currentPositionInfo
        setVisibility(this.currentTemplateViewContainer, currentInfo)
        if (currentInfo != null) {
            // Entering records the current position so a later non-entering call can rebuild the
            // "my" previews from it. Without an entering call first, entranceCurrentPositionInfo
            // stays null.
            if (isEnter) {
                entranceCurrentPositionInfo = currentInfo
            } else {
                // Rebuild the "my" previews from the entrance position, unless it isn't type 4 and the current one is type 1
                myLockTemplatePreviewView = if (entranceCurrentPositionInfo != null && entranceCurrentPositionInfo!!.itemType == 4) {
                    createOrInitTemplatePreview(entranceCurrentPositionInfo)
                } else {
                    if (currentInfo.itemType == 1)
                        createOrInitTemplatePreview(currentInfo)
                    else
                        createOrInitTemplatePreview(entranceCurrentPositionInfo)
                }
                // The "my" previews may be null, for example when there is no entrance position
                // and the current type is not 1. The safe call then skips the id assignment.
                myLockTemplatePreviewView?.id = R.id.kg_transformer_my_lock_template

                myHomeTemplatePreviewView = if (entranceCurrentPositionInfo != null && entranceCurrentPositionInfo!!.itemType == 4) {
                    createOrInitHomeTemplatePreview(entranceCurrentPositionInfo)
                } else {
                    if (currentInfo.itemType == 1)
                        createOrInitHomeTemplatePreview(currentInfo)
                    else
                        createOrInitHomeTemplatePreview(entranceCurrentPositionInfo)
                }
                myHomeTemplatePreviewView?.id = R.id.kg_transformer_my_home_template
            }
            createOrAddCurrentTemplatePreviewView(currentInfo, applySuccess)
            initCustomButton(currentInfo)
        }
        resetLeftTemplateViewContainer(info)

        val rightInfo = info.rightPositionInfo
        setVisibility(this.rightTemplateViewContainer, rightInfo)
        if (rightInfo != null) {
            rightTemplatePreviewView = createOrInitTemplatePreview(rightInfo)
            if (rightTemplatePreviewView != null) {
                this.rightTemplateViewContainer.apply {
                    addTemplatePreviewView(
                        this, rightTemplatePreviewView!!,
                        RoundOutlineProvider(this@LockScreenTransformerLayer.previewRadiusPixel)
                    )
                }
            } else {
                Log.w(TAG, "createOrInitTemplatePreview -> right failed: $currentInfo")
            }
        }

        val bottomInfo = info.bottomPositionInfo
        setVisibility(this.bottomTemplateViewContainer, bottomInfo)
        if (bottomInfo != null) {
            bottomTemplatePreviewView = createOrInitTemplatePreview(bottomInfo)
            if (bottomTemplatePreviewView != null) {
                this.bottomTemplateViewContainer.apply {
                    addTemplatePreviewView(
                        this, bottomTemplatePreviewView!!,
                        RoundOutlineProvider(this@LockScreenTransformerLayer.previewRadiusPixel)
                    )
                }
            } else {
                Log.w(TAG, "createOrInitTemplatePreview -> bottom failed: $currentInfo")
            }
        }
    }

    private fun createOrAddCurrentTemplatePreviewView(currentInfo: TransformerPositionInfo, applySuccess: Boolean) {
        currentLockTemplatePreviewView = createOrInitTemplatePreview(currentInfo, true, applySuccess)
        currentHomeTemplatePreviewView = createOrInitHomeTemplatePreview(currentInfo)

        // The home preview is positioned only when the lock preview was created. Otherwise it is
        // still created but left unplaced.
        if (currentLockTemplatePreviewView != null) {
            addTemplatePreviewView(
                currentTemplateViewContainer, currentLockTemplatePreviewView!!,
                RoundOutlineProvider(previewRadiusPixel)
                )
            // Pins the home preview to the bottom of the padded container, raised by
            // homeExtraHeight only while entering. For example, height 1000, padding 20, preview
            // height 400 and scale 0.5 give 960 - 200 = 760, or 760 - homeExtraHeight when
            // entering. It reads layoutParams, so the home preview must already carry layout
            // params.
            currentHomeTemplatePreviewView?.let { rot ->
                rot.translationY =
                            (containerHeight - containerPadding * 2) -
                            (rot.layoutParams.height * homeTemplateScale) -
                            (if (isEnter) homeExtraHeight else 0)
                // Centres the scaled home preview horizontally. For example, width 600, padding
                // 20, preview width 400 and scale 0.5 give (560 - 200) / 2 = 180.
                rot.translationX =
                    ((containerWidth - containerPadding * 2) -
                        (rot.layoutParams.width * homeTemplateScale)
                    ) / 2f
            }
        } else {
            Log.w(TAG, "createOrAddCurrentTemplatePreviewView failed: $currentInfo")
        }
    }

    /**
     * A container with no position info is removed from layout rather than left blank.
     */
    private fun setVisibility(view: View, info: TransformerPositionInfo?) {
        view.visibility = if (info == null) View.GONE else View.VISIBLE
    }

    private fun createOrInitTemplatePreview(
        info: TransformerPositionInfo?,
        isLockPreview: Boolean = false,
        isApplied: Boolean = false
    ): View? {
        if (info == null) return null
        // An applied type 2 item on the lock side is built as a lock template view instead of the
        // generic lock template preview used for other type 2 cases.
        if (isLockPreview && info.itemType == 2 && isApplied) {
            val customCommon = createTemplateView(
                info.templateConfig,
                asLock = true
            )
            return customCommon
        }
        // Types -1, 2, 3 and 4 get a lock template preview, and type 1 is built as a home
        // template. Any other type yields no preview.
        when (info.itemType) {
            -1,
            2,
            3,
            4 -> {
                return createLockTemplatePreviewView(info)
            }
            1 -> {
                val customCommon = createTemplateView(
                    info.templateConfig,
                    asHome = true
                )
                return customCommon
            }
        }
        return null
    }

    private fun createOrInitHomeTemplatePreview(info: TransformerPositionInfo?): View? {
        if (info == null) return null
        // Only types 1, 2 and 4 have a home preview. Types -1 and 3 return null, so no home
        // preview is positioned for them.
        return when (info.itemType) {
            1,
            2,
            4 -> createHomeTemplatePreviewView(info)
            else -> null
        }
    }

    /**
     * Fills its container and crops any overflow, keeping the image's aspect ratio.
     */
    private fun previewImageView(): ImageView {
        return ImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
    }

    private fun previewBackground(info: TransformerPositionInfo?): ImageView? {
        val preview = previewImageView()
        when (info?.itemType) {
            -1 -> {
                // The negative card background is shown only while entering. Otherwise type -1 has
                // no background.
                if (isEnter) {
                    val flag = if (DeviceUtil.isPad()) {
                        R.drawable.kg_negative_card
                    } else {
                        R.drawable.kg_negative_card_shape
                    }
                    preview.setBackgroundResource(flag)
                    return preview
                }
                return null
            }
            2 -> {
                // A missing screenshot returns the empty image view rather than null. Type 3 below
                // returns null when its preset is missing.
                preview.setImageBitmap(
                    info?.template?.history?.screenshotImage ?: return preview
                )
                return preview
            }
            3 -> {
                // The early return happens before any bitmap is set, so no preview is produced
                // without a preset.
                val preset = info?.template?.preset ?: return null
                preview.setImageBitmap(preset.previewImage)
                return preview
            }
            4 -> {
                preview.setImageBitmap(
                    info?.template?.thirdPartyThemePreview ?: return preview
                )
                return preview
            }
        }
        return null
    }

    private fun previewForeground(info: TransformerPositionInfo?): ImageView? {
        val preview = previewImageView()
        // Only type 3 with a preset wallpaper gets a foreground. Every other case returns null.
        when (info?.itemType) {
            3 -> {
                preview.setImageBitmap(
                    info?.presetWallpaper ?: return null
                )
                return preview
            }
        }
        return null
    }

    companion object {
        private const val TAG = "Keyguard-Editor-LockScreenTransformerLayer"
    }
}
