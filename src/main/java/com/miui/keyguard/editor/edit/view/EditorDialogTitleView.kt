/*
 * Builds a dialog header with two switchable tabs and a close button, and keeps the tabs in step
 * with a ViewPager2 page. setTitle adds both tabs and hooks up their clicks. Tab clicks,
 * setViewPager and switchTargetWithTitle all end in switchTarget, which moves the activated flag
 * between the tab text views, records curSelectIndex and turns the pager. The close button calls a
 * listener that is held weakly. On larger screens, focus is moved to the close button after a
 * delay for accessibility.
 */
package com.miui.keyguard.editor.edit.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2

import com.miui.keyguard.editor.EditorActivity
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.base.ActivityUIAdapter
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.TalkBackUtil
import com.miui.keyguard.editor.viewmodel.EditorActivityViewModel

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import miuix.miuixbasewidget.widget.FilterSortView

class EditorDialogTitleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    /**
     * Holds the two tabs created by setTitle at indices 0 and 1. Until setTitle runs, both slots
     * are null, so tab activation does nothing.
     */
    private var tabViewList: Array<FilterSortView.TabView?>? = null
    private var mTitleFrameLayout: FrameLayout? = null

    private val cancelIcon: Drawable

    /**
     * Index of the tab currently shown. updateTabViewTextColor reads it as the previous tab, so it
     * must be changed only after that call.
     */
    private var curSelectIndex = 0

    /**
     * Held weakly so this view does not keep the listener alive. If the listener has been
     * collected, close clicks are ignored.
     */
    private var onCloseDialogListener: WeakReference<OnCloseDialogListener>? = null

    private val headerView: View
    private val closeView: ImageView
    private val slidingTitle: FilterSortView
    private var contentViewPager: ViewPager2? = null

    init {
        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.WallpaperFilterView, R.attr.wallpaperFilterViewStyle, 0
        )
        // Falls back to the light cancel icon when the theme attribute is unset. The TypedArray is
        // recycled right after and must not be read again.
        cancelIcon = a.getDrawable(R.styleable.WallpaperFilterView_wallpaperHeadCancelIcon)
            ?: context.resources.getDrawable(R.drawable.miuix_action_icon_cancel_light)
        a.recycle()
        tabViewList = arrayOfNulls(2)
        mTitleFrameLayout = FrameLayout(context)
        mTitleFrameLayout!!.id = R.id.kg_editor_dialog_title_container
        headerView = LayoutInflater.from(context).inflate(
            R.layout.kg_editor_dialog_header,
            mTitleFrameLayout,
            false
        )
        closeView = headerView.findViewById<ImageView>(R.id.cancel_icon).apply {
            setOnClickListener {
                onCloseDialogListener?.let {
                    it.get()?.closeDialog()
                }
            }
            // Focusable in touch mode only while TalkBack is on. Without this, the delayed
            // requestFocus calls below cannot take focus in touch mode. The check is repeated in
            // onAttachedToWindow.
            isFocusableInTouchMode = TalkBackUtil.isTalkBackEnabled(
                context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
            )
        }
        slidingTitle = headerView.findViewById(R.id.sliding_title)

        val isLightTheme = ActivityUIAdapter.isLightTheme(context)
        if (isLightTheme) {
            closeView.setImageDrawable(mTitleFrameLayout!!.resources.getDrawable(R.drawable.miuix_action_icon_cancel_light))
        } else {
            closeView.setImageDrawable(mTitleFrameLayout!!.resources.getDrawable(R.drawable.miuix_action_icon_cancel_dark))
        }
        mTitleFrameLayout!!.addView(headerView)
        mTitleFrameLayout!!.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        ).apply {
            // Pads and large fold screens get an extra top margin from a dimension. Phones and
            // small screens get none.
            topMargin = if (DeviceUtil.isPad() || DeviceUtil.isFoldLargeScreen(context)) {
                resources.getDimensionPixelSize(R.dimen.kg_editor_dialog_header_margin_top)
            } else {
                0
            }
        }
        orientation = VERTICAL
        mTitleFrameLayout?.let {
            addView(it)
        }
    }

    /**
     * Adds both tabs to slidingTitle, stores them in tabViewList, makes selectedIndex the filtered
     * tab and activates its text. A null foreName falls back to a string resource for the second
     * tab. This does not move the pager; setViewPager does that.
     */
    fun setTitle(nameFirst: String, foreName: String? = null, selectedIndex: Int = 0) {
        curSelectIndex = selectedIndex
        headerView.visibility = VISIBLE
        slidingTitle.visibility = VISIBLE
        tabViewList?.set(0, slidingTitle.addTab(nameFirst))
        tabViewList?.set(
            1, slidingTitle.addTab(
                foreName
                    ?: resources.getString(R.string.kg_title_font_name)
            )
        )
        slidingTitle.setFilteredTab(curSelectIndex)
        // Clicks route through switchTarget, which ignores a tap on the tab that is already
        // selected.
        tabViewList?.get(0)?.let { setupOnClickListener(it, 0) }
        tabViewList?.get(1)?.let { setupOnClickListener(it, 1) }

        tabViewList?.forEach { tab ->
            tab?.findViewById<TextView>(android.R.id.text1)?.let { textView ->
                textView.setTextColor(
                    if (ActivityUIAdapter.isLightTheme(context)) {
                        context.resources.getColorStateList(R.color.miuix_appcompat_filter_sort_tab_view2_text_light)
                    } else {
                        context.resources.getColorStateList(R.color.miuix_appcompat_filter_sort_tab_view2_text_dark)
                    }
                )
            }
        }
        // Deactivates and then reactivates the same index, because curSelectIndex was already set
        // to selectedIndex above.
        updateTabViewTextColor(curSelectIndex)
    }

    fun setTitleVisible(visible: Boolean) {
        if (visible) {
            headerView.visibility = VISIBLE
            slidingTitle.visibility = VISIBLE
            closeView.visibility = VISIBLE
        } else {
            headerView.visibility = GONE
            slidingTitle.visibility = GONE
            closeView.visibility = GONE
        }
    }

    fun setOnCloseDialogListener(onCloseDialogListener: OnCloseDialogListener) {
        this.onCloseDialogListener = WeakReference(onCloseDialogListener)
    }

    /**
     * Forces the pager to selectedIndex without animation, even when it already equals
     * curSelectIndex, so the pager starts in step with the tabs.
     */
    fun setViewPager(viewPager: ViewPager2, selectedIndex: Int = 0) {
        contentViewPager = viewPager
        switchTarget(selectedIndex, true, false)
    }

    private fun setupOnClickListener(view: FilterSortView.TabView, index: Int) {
        view.setOnClickListener {
            switchTarget(index)
        }
    }

    /**
     * Does nothing when targetIndex is already current, unless force is set. targetIndex must be 0
     * or 1, because tabViewList has two slots and Array.get throws outside them. Example: with
     * curSelectIndex 0, tapping tab 1 deactivates tab 0, activates tab 1, sets curSelectIndex to 1
     * and smoothly scrolls the pager to page 1.
     */
    private fun switchTarget(targetIndex: Int, force: Boolean = false, smoothScroll: Boolean = true) {
        if (curSelectIndex != targetIndex || force) {
            updateTabViewTextColor(targetIndex)
            curSelectIndex = targetIndex
            contentViewPager?.setCurrentItem(targetIndex, smoothScroll)
        }
    }

    /**
     * On pads and large fold screens only, waits 500 ms on the main thread, then focuses the close
     * button and sends it a hover-enter accessibility event.
     */
    fun sendAccessibilityEvent() {
        if (DeviceUtil.isPad() || DeviceUtil.isFoldLargeScreen(context)) {
            EditorActivityViewModel.getCoroutineScope(context).launch(Dispatchers.Main) {
                delay(500)
                closeView.requestFocus()
                closeView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER)
            }
        }
    }

    /**
     * For selection changes made outside the tabs. It moves slidingTitle's filtered tab itself,
     * then forces a pager switch without animation. A call with the current index returns at once.
     */
    fun switchTargetWithTitle(targetIndex: Int) {
        if (curSelectIndex == targetIndex) {
            return
        }
        slidingTitle.setFilteredTab(targetIndex)
        switchTarget(targetIndex, true, false)
    }

    /**
     * Clears activated on the tab at curSelectIndex and sets it on the tab at index.
     */
    private fun updateTabViewTextColor(index: Int) {
        tabViewList?.get(curSelectIndex)?.findViewById<TextView>(android.R.id.text1)?.isActivated = false
        tabViewList?.get(index)?.findViewById<TextView>(android.R.id.text1)?.isActivated = true
    }

    interface OnCloseDialogListener {
        fun closeDialog()
    }

    /**
     * The TalkBack check is refreshed on each attach because the setting can change while the view
     * is detached. On non-phone devices whose context is EditorActivity, focus moves to the close
     * button after 500 ms. lifecycleScope cancels this if the activity is destroyed first.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        closeView.isFocusableInTouchMode = TalkBackUtil.isTalkBackEnabled(
            context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
        )
        if (!DeviceUtil.isPhone() && context is EditorActivity) {
            (context as EditorActivity).lifecycleScope.launch(Dispatchers.Main) {
                delay(500)
                closeView.requestFocus()
            }
        }
    }

    companion object
}
