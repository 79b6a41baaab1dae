/*
 * Builds a dialog header as a vertical LinearLayout holding one FrameLayout row, with a close icon
 * on the start edge and a centered, single-line bold title. The icon and title color come from the
 * WallpaperFilterView styleable, with fallbacks when they are unset. Tapping the icon calls
 * onCloseDialogListener, which onDestroy clears again. On pads and large foldable screens the row
 * gets a top margin, and sendAccessibilityEvent moves accessibility focus to the close icon after
 * a delay.
 */
package com.miui.keyguard.editor.edit.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class EditorDialogNoTitleBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    interface OnCloseDialogListener {
        fun closeDialog()
    }

    private val cancelIcon: Drawable
    private val titleColor: Int
    private val mCloseView: ImageView
    private val mTitleTextView: TextView
    private var mTitleFrameLayout: FrameLayout
    /**
     * Can be set directly or through setOnCloseDialogListener; while it is null, tapping the close
     * icon does nothing.
     */
    internal var onCloseDialogListener: OnCloseDialogListener? = null

    init {

        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.WallpaperFilterView,
            R.attr.wallpaperFilterViewStyle, 0
        )
        // Falls back to the light cancel drawable when the theme supplies no icon, and title color
        // falls back to black.
        cancelIcon = typedArray.getDrawable(R.styleable.WallpaperFilterView_wallpaperHeadCancelIcon)
            ?: resources.getDrawable(R.drawable.miuix_action_icon_cancel_light)
        titleColor = typedArray.getColor(R.styleable.WallpaperFilterView_wallpaperHeadTitleColor, Color.BLACK)
        // Both attributes are read before this point; the array must not be used after it is
        // recycled.
        typedArray.recycle()

        val mDialogTitleLayout = FrameLayout(context)
        mCloseView = ImageView(context).apply {
            // -2 is WRAP_CONTENT in both dimensions.
            val compoundButtonCloseParams = FrameLayout.LayoutParams(-2, -2)
            compoundButtonCloseParams.leftMargin =
                resources.getDimensionPixelSize(R.dimen.kg_editor_container_padding)
            compoundButtonCloseParams.rightMargin =
                resources.getDimensionPixelSize(R.dimen.kg_editor_container_padding)
            // LEFT and RIGHT are absolute gravities that do not flip with layout direction, so the
            // RTL check keeps the icon on the start side either way.
            compoundButtonCloseParams.gravity =
                if (DeviceUtil.isRtl(context)) Gravity.RIGHT or Gravity.CENTER_VERTICAL else Gravity.LEFT or Gravity.CENTER_VERTICAL
            layoutParams = compoundButtonCloseParams
            background = cancelIcon
            // The listener is read at click time, so one assigned after construction still
            // receives the call.
            setOnClickListener { onCloseDialogListener?.closeDialog() }
            visibility = View.VISIBLE
            contentDescription = resources.getString(R.string.kg_exit)
        }

        mTitleTextView = TextView(context).apply {
            // Shown until setTitle replaces it.
            text = "Title"
            gravity = Gravity.CENTER
            setTextColor(titleColor)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F)
            val titleLayoutParams = FrameLayout.LayoutParams(-2, -2)
            titleLayoutParams.gravity = Gravity.CENTER
            layoutParams = titleLayoutParams
            // The font family name comes from a string resource and is combined with bold style.
            setTypeface(
                Typeface.create(
                    resources.getString(R.string.kg_font_mi_sans_normal)
                    , Typeface.BOLD
                )
            )
            setSingleLine()
            // Long titles stay on one line and are cut at the end with an ellipsis.
            ellipsize = TextUtils.TruncateAt.END
        }
        mDialogTitleLayout.addView(mCloseView)
        mDialogTitleLayout.addView(mTitleTextView)
        // -1 is MATCH_PARENT width; the height comes from a dimension resource.
        val titleLayoutparams = LinearLayout.LayoutParams(
            -1,
            resources.getDimensionPixelSize(R.dimen.kg_editor_container_title_high)
        )
        // iPad Or fold large screen need set title top margin
        titleLayoutparams.topMargin =
               if (DeviceUtil.isPad() || DeviceUtil.isFoldLargeScreen(context))
            resources.getDimensionPixelSize(R.dimen.kg_editor_margin_top)
        else 0

        titleLayoutparams.bottomMargin = 0
        mDialogTitleLayout.layoutParams = titleLayoutparams
        mTitleFrameLayout = mDialogTitleLayout

        orientation = VERTICAL
        addView(mTitleFrameLayout)
    }

    fun sendAccessibilityEvent() {
        // On any other device this method does nothing.
        if (DeviceUtil.isPad() || DeviceUtil.isFoldLargeScreen(context)) {
            // Posts to the main dispatcher because focus and accessibility calls touch the view;
            // the 500 ms delay runs before focus is requested.
            EditorActivityViewModel.getCoroutineScope(context).launch(Dispatchers.Main) {
                delay(500)
                mCloseView.requestFocus()
                mCloseView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER)
            }
        }
    }

    fun setTitle(mName: String) {
        mTitleTextView.text = mName
    }

    /**
     * All three views change together, and GONE removes the header row's space from the layout
     * rather than leaving a blank gap.
     */
    fun setTitleVisible(visible: Boolean) {
        if (visible) {
            mTitleTextView.visibility = View.VISIBLE
            mCloseView.visibility = View.VISIBLE
            mTitleFrameLayout.visibility = View.VISIBLE
        } else {
            mTitleTextView.visibility = View.GONE
            mCloseView.visibility = View.GONE
            mTitleFrameLayout.visibility = View.GONE
        }
    }

    fun setOnCloseDialogListener(onCloseDialogListener : OnCloseDialogListener) {
        this.onCloseDialogListener = onCloseDialogListener
    }

    /**
     * After this, clicks on the close icon reach no listener and the view no longer holds a
     * reference to it.
     */
    fun onDestroy() {
        onCloseDialogListener = null
    }
}
