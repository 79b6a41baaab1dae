/*
 * Base popup editor for a clock style: it builds a titled dialog container holding a ViewPager2
 * whose pages come from pagerContentController, plus a wrapper view holding a horizontal style
 * selector row and a font container. Construction runs the field initializers and then the init
 * block, in source order: views are inflated, the selector adapter is created, the pager adapter
 * is attached, the colour target is chosen, and the font filter view is built.
 * createFontEditorContent returns the same wrapper on every call. A page-change callback rebinds
 * page 1 after the clock template changes, and onTimeUpdate redraws the selector items.
 */
package com.miui.keyguard.editor.edit.style

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.base.AbstractPopupEditor
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.base.EditCallback
import com.miui.keyguard.editor.edit.view.EditorDialogTitleView
import com.miui.keyguard.editor.edit.view.PopupConfig
import com.miui.keyguard.editor.edit.view.StyleSelectorAdapter
import com.miui.keyguard.editor.edit.view.decoration.SingleLineEditorItemDecoration
import com.miui.keyguard.editor.homepage.view.adapter.EditorDialogViewPagerAdapter
import com.miui.keyguard.editor.view.ClockTemplatePagerView
import com.miui.keyguard.editor.view.ColorModificationTarget
import com.miui.keyguard.editor.view.FontFilterView
import com.miui.keyguard.editor.viewmodel.EditFragmentViewModel
import miuix.pickerwidget.date.Calendar
import miuix.recyclerview.widget.RecyclerView
import java.util.TimeZone

/**
 * Several open members are called during construction, before any subclass properties are set, so
 * overrides must not depend on subclass state.
 */
abstract class ViewStyleEditor(style: Int, templateView: BaseClockView, editCallback: EditCallback, private val addFontFilterViewToWrapper: Boolean = true, callback: FontStyleEditCallback? = null, popupConfig: PopupConfig = PopupConfig()) : AbstractPopupEditor(templateView, editCallback, callback, popupConfig), RealtimeStyleEditor {
    override fun createFontEditorContent(): View {
        // The filter view is built only once; later calls reuse it and just return the wrapper.
        if (fontFilterView == null) {
            val view = FontFilterView(context)
            baseTemplateView?.run {
                // Filter data is set only when a view model exists for the edit fragment;
                // otherwise the view is created without that data.
                EditFragmentViewModel.getViewModel(editFragment)?.run {
                    // colorModificationTarget is read here, so the init block must assign it
                    // before initFontFilterView runs.
                    view.setFontFilterData(getFontFilter(), getFontFilterColorSelectInfo(), getMiuiClockViewSafeHolder(), isEnableAlphaTitle(),
                        viewModel = this, colorModificationTarget = colorModificationTarget
                    )
                }
                view.setCustomColorBottomSheet(getCustomFontBottomSheet())
            }
            fontFilterView = view
            // When the flag is false, the filter view is created but not added to the wrapper.
            if (addFontFilterViewToWrapper) {
                editorFontContainer.addView(fontFilterView)
            }
        }
        return editorPagerContentWrapper
    }

    var baseTemplateView: BaseClockView = templateView
    protected val miuiXCalendar: Calendar = Calendar(TimeZone.getDefault())
    /**
     * Inflated against templateView without attaching, so the root gets layout params from that
     * parent.
     */
    private val editorPagerContentWrapper: View = LayoutInflater.from(templateView.context).inflate(R.layout.kg_editor_dialog_font_scroll_view, templateView, false)
    /**
     * The default controller serves the font page and the clock template page; the signature page
     * stays null.
     */
    open val pagerContentController: PagerContentController = object : PagerContentController {
        override fun loadFontEditorContent(): View? {
            return loadFontEditorContentView()
        }

        override fun loadClockTemplateEditorContent(): View {
            return loadClockTemplateEditorContentView()
        }
    }
    /**
     * Calls the open createViewByLayoutId during base construction.
     */
    val container: EditorDialogTitleView = createViewByLayoutId()
    private val editorViewPager: ViewPager2 = container.findViewById(R.id.editor_dialog_viewpager)
    private val selectorView: RecyclerView = editorPagerContentWrapper.findViewById(R.id.drawable_selector_view)
    protected val editorFontContainer: LinearLayout = editorPagerContentWrapper.findViewById(R.id.drawable_font_container)
    protected val drawableAdapter: StyleSelectorAdapter<*>?
    private val editorViewPagerAdapter: EditorDialogViewPagerAdapter
    /**
     * Assigned in init from getColorModificationTarget; the default is BOTH_PARTS.
     */
    private var colorModificationTarget: ColorModificationTarget

    override fun editorViewContainer(): EditorDialogTitleView {
        return container
    }

    private fun initFontFilterView() {
        createFontEditorContent()
    }

    open fun createViewByLayoutId(): EditorDialogTitleView {
        return LayoutInflater.from(
            templateView.context
        ).inflate(R.layout.kg_layout_drawable_editor, templateView, false) as EditorDialogTitleView
    }

    private fun createEditorDialogViewPagerAdapter(): EditorDialogViewPagerAdapter {
        return EditorDialogViewPagerAdapter(true, pagerContentController)
    }
    /**
     * Detaching the adapter stops the selector from binding items after the template is removed.
     */
    override fun onTemplateRemoved() {
        super.onTemplateRemoved()
        selectorView.adapter = null
    }

    open fun getLayoutManager(): androidx.recyclerview.widget.RecyclerView.LayoutManager? {
        return LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    open fun loadClockTemplateEditorContentView(): ClockTemplatePagerView {
        // Each clock info value is null when the template config or its clock info is null.
        return ClockTemplatePagerView(context, editCallback, initTemplateId = baseTemplateView.templateConfig()?.clockInfo?.templateId, style = baseTemplateView.templateConfig()?.clockInfo?.style, classicLine2 = baseTemplateView.templateConfig()?.clockInfo?.classicLine2)
    }

    private fun getItemDecoration(): androidx.recyclerview.widget.RecyclerView.ItemDecoration {
        return SingleLineEditorItemDecoration()
    }

    /**
     * The default shows the selector row and returns null, which leaves the row without an
     * adapter; subclasses can return an adapter built for the given style.
     */
    open fun createDrawableAdapter(style:Int): StyleSelectorAdapter<*>? {
        setSelectorViewVisible(View.VISIBLE)
        return null
    }

    open fun getColorModificationTarget(): ColorModificationTarget {
        return ColorModificationTarget.BOTH_PARTS
    }

    /**
     * Rebinds every selector item so time-dependent previews redraw.
     */
    override fun onTimeUpdate() {
        drawableAdapter?.notifyDataSetChanged()
    }

    /**
     * The container was inflated against a parent, so its layoutParams are expected to be present
     * here.
     */
    fun setEditorViewPagerHeight(height: Int, changeFontFilterLayout: Boolean) {
        val layoutParams = container.layoutParams
        layoutParams.height = height
        container.layoutParams = layoutParams

        // The HSL pager height is changed only when asked to and when the filter view exists.
        if (changeFontFilterLayout) {
            fontFilterView?.setHslPagerHeight(height)
        }
    }

    protected fun setSelectorViewVisible(visible: Int) {
        selectorView.visibility = visible
    }

    init {
        // 添加 ItemDecoration
        selectorView.addItemDecoration(getItemDecoration())
        selectorView.layoutManager = getLayoutManager()
        // When the adapter is null, no adapter is set and no scroll happens.
        drawableAdapter = createDrawableAdapter(style)
        if (drawableAdapter != null) {
            selectorView.adapter = drawableAdapter
            // Scrolls so that the currently selected style is in view.
            selectorView.scrollToPosition(drawableAdapter.selectedIndex)
        }
        editorViewPagerAdapter = createEditorDialogViewPagerAdapter()
        editorViewPager.adapter = editorViewPagerAdapter
        // Swiping is disabled, so pages change only when code selects them.
        editorViewPager.isUserInputEnabled = false
        container.setViewPager(editorViewPager)
        // Must come before initFontFilterView, which passes this value to the filter view.
        colorModificationTarget = getColorModificationTarget()
        initFontFilterView()
        editorViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Acts only on the page at index 1 when the template reports a change; any other
                // page, or a false or null flag, returns early.
                if (position != 1 || baseTemplateView?.isClockTemplateChanged()!=true) {
                    return
                }
                // The flag is cleared first, so the page reloads only once per template change.
                baseTemplateView?.setClockTemplateChanged(false)
                // Rebinding the page makes the adapter load fresh content for it.
                editorViewPagerAdapter.notifyItemChanged(position)
            }
        })
    }
}
