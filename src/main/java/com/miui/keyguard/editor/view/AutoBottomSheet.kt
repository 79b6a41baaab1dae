/*
 * Shows a content view either as a modal bottom sheet or, on pads and large-screen foldables, as a
 * popup panel placed next to an anchor view inside the activity's decor view. On the popup path
 * the inflated root covers the window, and its container is positioned by updateContainer from the
 * align bit flags, margins, scale and offset. The popup is revealed and hidden with showPopup and
 * dismissPopup. Setters chain; setOffsetParams and setScaleParam only store values, so they must
 * run before setAnchorView or setMargin, which recompute the layout. Keyboard height lifts the
 * container through window insets on large screens, and the content's scroll parent through
 * onImeKeyboardHeightChanged on phones.
 */
package com.miui.keyguard.editor.view

import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.WindowInsets
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.miui.clock.utils.DeviceConfig
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.ActivityUIAdapter
import com.miui.keyguard.editor.edit.base.BaseTemplateView
import com.miui.keyguard.editor.homepage.util.ResourcesProvider
import com.miui.keyguard.editor.utils.BlendColorInfo
import com.miui.keyguard.editor.utils.BlendMode
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.ViewUtil
import com.miui.keyguard.editor.utils.dismissPopup
import com.miui.keyguard.editor.utils.showPopup
import miuix.androidbasewidget.widget.ClearableEditText
import miuix.animation.Folme
import miuix.animation.listener.TransitionListener
import miuix.bottomsheet.BottomSheetBehavior
import miuix.bottomsheet.BottomSheetModal

private const val TAG = "AutoBottomSheet"
/**
 * Bit flags for alignMode, combinable with or. The TOP/BOTTOM flags place the container's top or
 * bottom edge at the anchor's top or bottom edge, using the scaled and offset anchor rect.
 */
public const val ALIGN_TOP_TO_BOTTOM = 1 shl 0
public const val ALIGN_TOP_TO_TOP = 1 shl 1
public const val ALIGN_BOTTOM_TO_BOTTOM = 1 shl 2
public const val ALIGN_BOTTOM_TO_TOP = 1 shl 3

/**
 * START/END flags align the container's start or end edge with the anchor's left or right edge,
 * mirrored in right-to-left layouts. END_TO_START is bit 6 and END_TO_END is bit 7, matching the
 * masks tested in updateContainer.
 */
public const val ALIGN_START_TO_END = 1 shl 4
public const val ALIGN_START_TO_START = 1 shl 5
public const val ALIGN_END_TO_END = 1 shl 7
public const val ALIGN_END_TO_START = 1 shl 6

/**
 * These only add a gravity bit; any margins come from setMargin.
 */
public const val ALIGN_SCREEN_CENTER_HORIZONTAL = 1 shl 8
const val ALIGN_SCREEN_CENTER_VERTICAL = 1 shl 9

/**
 * Screen-edge flags likewise only set gravity toward that edge of the root view.
 */
const val ALIGN_SCREEN_BOTTOM = 1 shl 10
const val ALIGN_SCREEN_END = 1 shl 11
const val ALIGN_SCREEN_TOP = 1 shl 12
const val ALIGN_SCREEN_START = 1 shl 13

class AutoBottomSheet(activity: Activity) {
    val activity: Activity
    private val decorView: ViewGroup

    val rootView: View

    /**
     * Used on the phone path; on pads and large-screen foldables the container inside rootView is
     * used instead.
     */
    private var bottomSheetModal: EditorBottomSheetModal
    /**
     * Multiplier on the anchor's height when computing its bottom edge; 1.0 until setScaleParam
     * replaces it.
     */
    private var scale: Float
    val container: FrameLayout
    private val screenWidth: Int
    private val screenHeight: Int
    /**
     * Extra margins from setMargin, added to whatever the align flags contribute.
     */
    private var marginStart = 0
    private var marginTop = 0
    private var marginEnd = 0
    private var marginBottom = 0

    var alignMode = 0
        private set

    var anchorView: View? = null
        private set
    private var contentView: View? = null
    private var onBeforeDismissListener: BottomSheetModal.OnDismissListener? = null
    private var onShowListener: BottomSheetModal.OnShowListener? = null
    private var onBeforeShowListener: BottomSheetModal.OnShowListener? = null

    /**
     * Set by show and cleared by dismiss at once, before any dismiss animation ends.
     */
    var isShowing = false
    /**
     * Vertical shift added to the anchor's top edge; see setOffsetParams.
     */
    private var offset = 0
    private var containerBackgroundPrimaryColor: Int
    private var containerBackgroundSecondaryColor: Int
    private var containerBackgroundLiteColor: Int
    /**
     * The first non-null entry drives the phone keyboard lift; every entry loses focus on dismiss.
     */
    private var mEditList: List<ClearableEditText?>? = null
    /**
     * Current IME height in pixels, 0 with no keyboard. Added to the container's bottom margin and
     * read by both keyboard lift methods.
     */
    private var keyboardHeight = 0
    /**
     * True when reset ran while showing; the modal's dismiss listener then performs the release
     * and clears the flag.
     */
    private var needDelayRelease = false
    private var baseTemplateViewTopMargin = 0
    /**
     * Null until the first large-screen show; after that, dismiss reuses the margin given to
     * showPopup.
     */
    private var bottomMargin: Int? = null

    init {
        this.activity = activity
        decorView = activity.window.decorView as ViewGroup
        scale = 1.0f
        // Inflated without a parent; it is attached to the decor view only on the large-screen
        // path of show.
        rootView = LayoutInflater.from(activity).inflate(R.layout.kg_auto_bottom_sheet, null, false)
        // Tapping the full-window root outside the container dismisses the sheet.
        rootView.setOnClickListener { dismiss() }
        val modal = EditorBottomSheetModal(activity, false)
        modal.animationInterruptible = true
        val behavior: BottomSheetBehavior<FrameLayout> = modal.getBehavior()
        // 3: expanded
        behavior.setState(3)
        behavior.isForceFullHeight = false
        behavior.isFixedHeightRatioEnabled = false
        // Runs after the modal has dismissed, so a release postponed by reset happens here. The
        // content is then detached so it can be attached to another parent later.
        modal.setOnDismissListener {
            if (needDelayRelease) {
                Log.d(TAG, "delay release bottom sheet modal")
                releaseBottomSheetModal()
                needDelayRelease = false
            }
            val parent = contentView?.parent
            (parent as? ViewGroup)?.removeView(contentView)
        }
        // The modal's callbacks forward to the current field values, so listeners set later
        // through the setters take effect without re-registering on the modal.
        modal.setBeforeDismissListener {
            onBeforeDismissListener?.onDismiss()
        }
        modal.setBeforeShowListener {
            onBeforeShowListener?.onShow()
        }
        modal.setOnOnShowListener {
            onShowListener?.onShow()
        }
        this.bottomSheetModal = modal
        containerBackgroundPrimaryColor = Color.WHITE
        containerBackgroundSecondaryColor = Color.WHITE
        containerBackgroundLiteColor = Color.WHITE
        // Theme attributes from autoBottomSheetStyle override the white defaults; each falls back
        // to a color resource when its attribute is absent.
        val typedArray =
            activity.obtainStyledAttributes(null,
                R.styleable.AutoBottomSheet,
                R.attr.autoBottomSheetStyle,
                0)
        containerBackgroundPrimaryColor =
            typedArray.getColor(R.styleable.AutoBottomSheet_primaryColor,
                activity.resources.getColor(
                    R.color.kg_auto_bottom_sheet_blend_color1
                ))
        containerBackgroundSecondaryColor =
            typedArray.getColor(R.styleable.AutoBottomSheet_secondaryColor,
                activity.resources.getColor(
                    R.color.kg_miui_home_desktop_white_blend_color1
                ))
        containerBackgroundLiteColor =
            typedArray.getColor(R.styleable.AutoBottomSheet_liteColor,
                activity.resources.getColor(R.color.kg_auto_bottom_sheet_lite_color_light))
        typedArray.recycle()
        val isLightTheme = ActivityUIAdapter.isLightTheme(activity)
        val container = rootView.findViewById<FrameLayout>(R.id.container)
        // An empty click listener consumes taps inside the panel so they do not reach the root's
        // dismiss listener.
        container.setOnClickListener { }
        // The panel background blends the primary color with color dodge in light theme or color
        // burn in dark, then the secondary color over it, plus the lite color and a blur radius.
        ViewUtil.decorateAutoBottomPadBackground(container,
            container,
            activity.resources.getDimensionPixelSize(R.dimen.kg_auto_bottom_sheet_radius)
                .toFloat(),
            arrayOf(
                BlendColorInfo(containerBackgroundPrimaryColor,
                    (if (isLightTheme) BlendMode.COLOR_DODGE else BlendMode.COLOR_BURN)),
                BlendColorInfo(containerBackgroundSecondaryColor,
                    (BlendMode.SRC_OVER))
            ),
            containerBackgroundLiteColor,
            isLightTheme,
            false,
            activity.resources.getDimensionPixelSize(R.dimen.kg_auto_bottom_sheet_blur_radius).toFloat())
        // Large-screen keyboard handling: the container is re-animated only when the IME bottom
        // inset differs from the stored height; insets are returned unchanged.
        container.setOnApplyWindowInsetsListener { _: View?, insets: WindowInsets ->
            val keyboardHeightNew = insets.getInsets(WindowInsets.Type.ime()).bottom
            if (keyboardHeight != keyboardHeightNew) {
                keyboardHeight = keyboardHeightNew
                Log.i(TAG, "keyboardHeight=$keyboardHeight")
                updateContainerForKeyboard()
            }
            insets
        }
        this.container = container
        // Screen size is read once here and used by every later margin and keyboard calculation.
        val displaySize = DeviceUtil.currentDisplaySize(activity)
        screenWidth = displaySize.width()
        screenHeight = displaySize.height()
    }

    /**
     * Only stores the view; nothing is attached until show, which returns early while it is null.
     */
    fun setContentView(view: View?): AutoBottomSheet {
        contentView = view
        return this
    }

    /**
     * Stores the vertical shift between the dimension's top position and the template's current
     * top. A template rect top of 300 and a dimension of 120 give offset -180, so anchor tops move
     * up by 180. A null template leaves the rect top at 0, making offset the dimension itself.
     * Does not relayout.
     */
    fun setOffsetParams(template: BaseTemplateView?): AutoBottomSheet {
        val centerView = activity.resources.getDimensionPixelSize(R.dimen.kg_template_dialog_top_margin)
        val tempRect = Rect()
        if (template != null) {
            ViewUtil.getShowRect(template, tempRect)
        }
        baseTemplateViewTopMargin = tempRect.top
        offset = centerView - baseTemplateViewTopMargin
        return this
    }

    /**
     * Only stores the scale; call before setAnchorView or setMargin so updateContainer uses it.
     */
    fun setScaleParam(): AutoBottomSheet {
        scale = ResourcesProvider.provideTemplateEditScale(activity)
        return this
    }

    /**
     * A null view is ignored and keeps the previous anchor and mode; otherwise the container
     * layout is recomputed at once.
     */
    fun setAnchorView(view: View?, alignMode: Int): AutoBottomSheet {
        if (view == null) {
            Log.d(TAG, "anchor view is null")
            return this
        }
        this.anchorView = view
        this.alignMode = alignMode
        Log.d(TAG, "alignMode=$alignMode")
        updateContainer()
        return this
    }

    fun setOnDismissListener(listener: BottomSheetModal.OnDismissListener): AutoBottomSheet {
        onBeforeDismissListener = listener
        return this
    }

    fun setOnBeforeShowListener(listener: BottomSheetModal.OnShowListener): AutoBottomSheet {
        onBeforeShowListener = listener
        return this
    }

    fun setOnShowListener(listener: BottomSheetModal.OnShowListener): AutoBottomSheet {
        onShowListener = listener
        return this
    }

    /**
     * Stores extra margins in start, top, end, bottom order and recomputes the layout against the
     * current anchor.
     */
    fun setMargin(
        marginStart: Int,
        marginTop: Int,
        marginEnd: Int,
        marginBottom: Int,
    ): AutoBottomSheet {
        this.marginStart = marginStart
        this.marginTop = marginTop
        this.marginEnd = marginEnd
        this.marginBottom = marginBottom
        updateContainer()
        return this
    }

    /**
     * Phone-path keyboard entry point. On pads and large-screen foldables it returns, because
     * there the container's insets listener tracks the keyboard. The height is stored even while
     * hidden, but content moves only while the modal shows.
     */
    fun onImeKeyboardHeightChanged(keyboardHeight: Int) {
        if (DeviceUtil.isPad() || (DeviceUtil.isFold() && DeviceUtil.isFoldLargeScreen(
                activity))
        ) {
            return
        }
        this.keyboardHeight = keyboardHeight
        if (bottomSheetModal.isShowing()) {
            updateContentViewForKeyboard()
        }
    }


    /**
     * Rebuilds the container's layout params from scratch: fixed width, wrap-content height, and
     * margins and gravity derived from alignMode, the anchor rect, offset, scale and stored
     * margins. Without an anchor the rect is empty, so the flags use zero coordinates.
     */
    private fun updateContainer() {
        val width = activity.resources.getDimensionPixelSize(R.dimen.kg_bottom_sheet_width)
        val layoutParams = FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        val anchorLocation = intArrayOf(0, 0)
        anchorView?.getLocationOnScreen(anchorLocation)
        var layoutMarginStart = marginStart
        var layoutMarginTop = marginTop
        var layoutMarginEnd = marginEnd
        // The keyboard height raises the bottom margin so bottom-aligned panels sit above the IME.
        var layoutMarginBottom = marginBottom + keyboardHeight
        var layoutGravity = 0

        val mTempRect = Rect()
        anchorView?.let { ViewUtil.getShowRect(it, mTempRect) }

        val anchorLeft = mTempRect.left
        val anchorRight = mTempRect.right
        // Only the vertical edges get offset and scale; horizontal edges use the raw rect.
        // Example: rect top 200, bottom 500, offset 40 and scale 0.8 give anchorTop 240 and
        // anchorBottom 240 + 0.8 × 300 = 480.
        val anchorTop = mTempRect.top + offset
        val anchorBottom =
            (anchorTop + scale * (mTempRect.bottom - mTempRect.top)).toInt()
        Log.d(TAG,
            "anchorLeft=$anchorLeft anchorTop=$anchorTop anchorRight=$anchorRight anchorBottom=$anchorBottom, offset="+offset)
        // alignMode is a bit set; each bit adds margins and gravity relative to the anchor or the parent
        if (alignMode and 0x1 != 0) {
            // TOP_TO_BOTTOM starts the container just below the anchor, 480 px down in the
            // example.
            layoutMarginTop += anchorBottom
        }
        if (alignMode and 0x2 != 0) {
            layoutMarginTop += anchorTop
        }
        if (alignMode and 0x4 != 0) {
            // Bottom margins are distances from the screen bottom. With screen height 2000 and
            // anchorBottom 480 this adds 1520, paired with bottom gravity.
            layoutMarginBottom += screenHeight - anchorBottom
            layoutGravity = layoutGravity or Gravity.BOTTOM
        }
        if (alignMode and 0x8 != 0) {
            layoutMarginBottom += screenHeight - anchorTop
            layoutGravity = layoutGravity or Gravity.BOTTOM
        }
        if (alignMode and 0x10 != 0) {
            layoutGravity = layoutGravity or Gravity.START
            // In right-to-left layouts start is the right side, so the margin is measured from the
            // right edge: screenWidth minus anchorLeft puts the container's start at the anchor's
            // left edge. In left-to-right layouts the container starts at anchorRight.
            layoutMarginStart += if (DeviceUtil.isRtl(activity)) screenWidth - anchorLeft else anchorRight
        }
        if (alignMode and 0x20 != 0) {
            layoutGravity = layoutGravity or Gravity.START
            layoutMarginStart += if (DeviceUtil.isRtl(activity)) screenWidth - anchorRight else anchorLeft
        }
        if (alignMode and 0x40 != 0) {
            // End margins are measured from the end edge and mirrored the same way as start
            // margins.
            layoutMarginEnd += if (DeviceUtil.isRtl(activity)) anchorRight else screenWidth - anchorLeft
            layoutGravity = layoutGravity or Gravity.END
        }
        if (alignMode and 0x80 != 0) {
            layoutMarginEnd += if (DeviceUtil.isRtl(activity)) anchorLeft else screenWidth - anchorRight
            layoutGravity = layoutGravity or Gravity.END
        }
        if (alignMode and 0x100 != 0) {
            layoutGravity = layoutGravity or Gravity.CENTER_HORIZONTAL
        }
        if (alignMode and 0x200 != 0) {
            layoutGravity = layoutGravity or Gravity.CENTER_VERTICAL
        }
        if (alignMode and 0x400 != 0) {
            layoutGravity = layoutGravity or Gravity.BOTTOM
        }
        if (alignMode and 0x800 != 0) {
            layoutGravity = layoutGravity or Gravity.END
        }
        if (alignMode and 0x1000 != 0) {
            layoutGravity = layoutGravity or Gravity.TOP
        }
        if (alignMode and 0x2000 != 0) {
            layoutGravity = layoutGravity or Gravity.START
        }
        Log.d(TAG,
            "sw=$screenWidth sh=$screenHeight layoutMarginStart=$layoutMarginStart layoutMarginTop=$layoutMarginTop layoutMarginEnd=$layoutMarginEnd layoutMarginBottom=$layoutMarginBottom")
        // Left and right are 0 and replaced by marginStart and marginEnd, so the layout direction
        // decides which side each applies to.
        layoutParams.setMargins(0, layoutMarginTop, 0, layoutMarginBottom)
        layoutParams.marginStart = layoutMarginStart
        layoutParams.marginEnd = layoutMarginEnd
        layoutParams.gravity = layoutGravity
        container.layoutParams = layoutParams
    }


    /**
     * Lifts the sheet content above the keyboard on the phone path by translating the view that
     * holds it inside the modal.
     */
    private fun updateContentViewForKeyboard() {
        if (!bottomSheetModal.isShowing()) {
            Log.d(TAG, "skip updateContentViewForKeyboard: showing=${bottomSheetModal.isShowing()}")
            return
        }
        val contentView = contentView ?: return

        // Walks up the parent chain to find the direct child of the nearest CoordinatorLayout,
        // stopping at any parent that is not a View.
        var current: View? = contentView
        var scrollContent: View? = null
        while (current != null) {
            val parent: ViewParent? = current.parent
            when (parent) {
                is CoordinatorLayout -> {
                    scrollContent = current
                    break
                }

                is View -> {
                    current = parent
                }

                else -> {
                    break
                }
            }
        }

        // Falls back to the content's parent, then the content itself, when no CoordinatorLayout
        // ancestor exists.
        val targetView: View = scrollContent
            ?: (contentView.parent as? View)
            ?: contentView

        val translationY = if (keyboardHeight > 0) {
            // With no non-null editor the method returns and leaves the current translation as it
            // is.
            val editor = mEditList?.firstOrNull { it != null } ?: return
            val spacingOverKeyboard = activity.resources
                .getDimensionPixelOffset(R.dimen.kg_signature_editor_margin_bottom_soft_keyboard)
            val visibleBottom = screenHeight - keyboardHeight
            // Subtracting the target's current translation gives the editor's untranslated bottom
            // when the editor lies inside the target, so repeated calls do not accumulate.
            val targetBottomOnScreen = IntArray(2).apply {
                editor.getLocationOnScreen(this)
            }.let { it[1] + editor.height - targetView.translationY.toInt() }
            // Example: screen height 2400 and keyboard 900 give visibleBottom 1500. With spacing
            // 40 and editor bottom 1600, the translation is 1500 - 40 - 1600 = -140. An editor
            // bottom at or above 1460 gets 0.
            if (targetBottomOnScreen > visibleBottom - spacingOverKeyboard) {
                (visibleBottom - spacingOverKeyboard - targetBottomOnScreen).toFloat()
            } else {
                0f
            }
        } else {
            0f
        }

        // No animation runs when the target is already at the wanted position.
        if (targetView.translationY == translationY) {
            return
        }

        // Starts from the current translation, so an interrupted move continues from where it
        // stopped.
        val animator = ObjectAnimator.ofFloat(
            targetView,
            View.TRANSLATION_Y,
            targetView.translationY,
            translationY,
        )
        animator.interpolator = DecelerateInterpolator(1.5f)
        animator.duration = 300L
        animator.start()
    }

    /**
     * @param needDismiss
     * 是否需要先 dismiss
     */
    fun reset(needDismiss: Boolean = true) {
        // Captured before dismiss clears isShowing. While showing, the release is left to the
        // modal's dismiss listener instead of running immediately.
        needDelayRelease = isShowing
        Log.d(TAG,
            "reset needDismiss=$needDismiss needDelayRelease =$needDelayRelease")
        if (needDismiss) {
            dismiss()
        }
        if (!needDelayRelease) {
            releaseBottomSheetModal()
        }
        // Listeners, content and anchor are cleared in every case, so they must be set again
        // before the next show.
        onBeforeShowListener = null
        onBeforeDismissListener = null
        onShowListener = null
        contentView = null
        anchorView = null
    }

    /**
     * Also clears the modal's callbacks, including the dismiss listener that performs a delayed
     * release, so that listener cannot release again.
     */
    private fun releaseBottomSheetModal() {
        bottomSheetModal.release()
        bottomSheetModal.setBeforeShowListener(null)
        bottomSheetModal.setBeforeDismissListener(null)
        bottomSheetModal.setOnDismissListener(null)
        bottomSheetModal.setOnOnShowListener(null)
    }

    /**
     * Picks the path by where the content is attached: inside the container means the large-screen
     * popup, anything else goes to the modal.
     */
    fun dismiss() {
        // Forgetting the keyboard height keeps the next layout from adding a stale bottom margin.
        keyboardHeight = 0
        mEditList?.forEach { it?.clearFocus() }
        if (contentView?.parent == container) {
            // The modal is not dismissed on this path, so the before-dismiss listener is invoked
            // directly.
            onBeforeDismissListener?.onDismiss()
            // Reuses the margin recorded at show, or the common dimension if the posted show block
            // never ran.
            dismissPopup(container,
                bottomMargin
                    ?: activity.resources.getDimensionPixelSize(R.dimen.kg_clock_bottom_sheet_margin_bottom_common),
                object : TransitionListener() {
                    // Views are detached whether the animation completes or is cancelled.
                    override fun onCancel(toTag: Any?) {
                        super.onCancel(toTag)
                        largeScreenDismissFinish()
                    }

                    override fun onComplete(toTag: Any?) {
                        super.onComplete(toTag)
                        largeScreenDismissFinish()
                    }
                })
        } else {
            bottomSheetModal.dismiss()
        }
        isShowing = false
    }

    /**
     * Detaches the content from the container and the full-window root from the decor view, so the
     * next show starts from clean parents.
     */
    private fun largeScreenDismissFinish() {
        val viewGroup = contentView?.parent as? ViewGroup
        viewGroup?.removeView(contentView)
        (rootView.parent as? ViewGroup)?.removeView(rootView)
    }

    /**
     * Moves the container up so that it stays above the soft keyboard.
     */
    private fun updateContainerForKeyboard() {
        // container.bottom is the layout position without translation, so the delta is absolute,
        // not incremental. Example: screen height 2000 and keyboard 800 give visibleBottom 1200;
        // spacing 40 and bottom 1300 give deltaY -140.
        val deltaY = if (keyboardHeight > 0) {
            val spacing = activity.resources.getDimensionPixelOffset(R.dimen.kg_signature_editor_margin_bottom_soft_keyboard)
            val visibleBottom = screenHeight - keyboardHeight
            if (spacing + container.bottom > visibleBottom) {
                visibleBottom - spacing - container.bottom
            } else {
                0
            }
        } else {
            0
        }

        if (container.translationY != deltaY.toFloat()) {
            val animator = ObjectAnimator.ofFloat(container,
                View.TRANSLATION_Y,
                container.translationY,
                deltaY.toFloat())
            animator.interpolator = DecelerateInterpolator(1.5f)
            animator.duration = 300
            animator.start()
        }
    }

    /**
     * Phones and small foldables get the modal; pads and large-screen foldables get the anchored
     * popup. With no content it returns without changing isShowing.
     */
    fun show(): AutoBottomSheet {
        if (contentView == null) {
            Log.d(TAG, "show: content view is null ")
            return this
        }
        // Modal path. The content is first detached from any previous parent, because an Android
        // view can have only one parent.
        if (!DeviceUtil.isPad() && (!DeviceUtil.isFold() || !DeviceUtil.isFoldLargeScreen(
                activity))
        ) {
            (contentView?.parent as? ViewGroup)?.removeView(contentView)
            val behavior: BottomSheetBehavior<FrameLayout> = bottomSheetModal.getBehavior()
            // 3: expanded
            behavior.setState(3)
            bottomSheetModal.setContentView(contentView!!)
            Log.d(TAG, "show small")
            bottomSheetModal.show()
        } else {
            // Popup path: Folme animations on the container are cleaned, and old children, the
            // content's parent and the root's parent are dropped before reattaching.
            Folme.clean(container)
            container.removeAllViews()
            val viewGroup = contentView?.parent as? ViewGroup
            viewGroup?.removeView(contentView)
            val parent = rootView.parent as? ViewGroup
            parent?.removeView(rootView)
            try {
                // On a light theme without background blur support, the content gets a drawable
                // background instead.
                container.addView(contentView?.apply {
                    if (!DeviceConfig.supportBackgroundBlur(context) && ActivityUIAdapter.isLightTheme(context)) {
                        setBackgroundResource(R.drawable.kg_auto_bottom_sheet_bg)
                    }
                })
                // Starts transparent, so the container is invisible until the posted showPopup
                // call runs.
                container.setAlpha(0f)
                decorView.addView(rootView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            } catch (e: IllegalStateException) {
                // A failed attach is only logged; show still proceeds and marks the sheet as
                // showing.
                e.printStackTrace()
            }
            // Posted so it runs after the root has been attached. The listeners bracket showPopup
            // in before and after order.
            container.post {
                onBeforeShowListener?.onShow()
                // Recorded so dismiss hides with the same margin.
                bottomMargin = activity.resources.getDimensionPixelSize(R.dimen.kg_clock_bottom_sheet_margin_bottom_common)
                showPopup(container, activity.resources.getDimensionPixelSize(R.dimen.kg_clock_bottom_sheet_margin_bottom_common))
                onShowListener?.onShow()
            }
        }
        // Set on both paths, even though the popup reveal runs later.
        isShowing = true
        return this
    }

    /**
     * Editors used for the phone keyboard lift and for clearing focus on dismiss.
     */
    fun setEdits(editList: List<ClearableEditText?>) {
        mEditList = editList
    }

    /**
     * Only the modal has collapse states; on pads and large-screen foldables the call is ignored.
     */
    fun setSkipCollapsed(skip: Boolean) {
        if (!DeviceUtil.isPad() && (!DeviceUtil.isFold() || !DeviceUtil.isFoldLargeScreen(
                activity))
        ) {
            bottomSheetModal.getBehavior().setSkipCollapsed(skip)
        }
    }

    /**
     * Ignored on pads and large-screen foldables, like setSkipCollapsed.
     */
    fun setSkipHalfExpanded(skip: Boolean) {
        if (!DeviceUtil.isPad() && (!DeviceUtil.isFold() || !DeviceUtil.isFoldLargeScreen(
                activity))
        ) {
            bottomSheetModal.getBehavior().setSkipHalfExpanded(skip)
        }
    }
}
