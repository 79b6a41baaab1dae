/*
 * Base popup editor for clocks whose styles are picked from a horizontal strip of drawables. A
 * titled container holds a non-swipeable ViewPager2 with two pages supplied by
 * pagerContentController: a font page and a clock template page. The font page reuses a single
 * wrapper that holds the selector strip and the font filter view. Subclasses receive selection and
 * bind events through open hooks. Property initializers must run in their declared order, because
 * the views are found inside layouts inflated earlier and the pager adapter needs the controller.
 * The init block then wires the strip and the pager and builds the font content once.
 */
package com.miui.keyguard.editor.edit.style

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.base.AbstractPopupEditor
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.base.EditCallback
import com.miui.keyguard.editor.edit.view.DrawableSelectorAdapter
import com.miui.keyguard.editor.edit.view.EditorDialogTitleView
import com.miui.keyguard.editor.edit.view.PopupConfig
import com.miui.keyguard.editor.edit.view.decoration.SingleLineEditorItemDecoration
import com.miui.keyguard.editor.homepage.view.adapter.EditorDialogViewPagerAdapter
import com.miui.keyguard.editor.view.ClockTemplatePagerView
import com.miui.keyguard.editor.view.ColorModificationTarget
import com.miui.keyguard.editor.view.FontFilterView
import com.miui.keyguard.editor.viewmodel.EditFragmentViewModel
import kotlin.math.max
import miuix.recyclerview.widget.RecyclerView

abstract class DrawableStyleEditor(
    val baseTemplateView: BaseClockView,
    editCallback: EditCallback,
    drawableList: List<Int>,
    styleList: List<Int>,
    selectedStyle: Int,
    clockStyleEditCallback: FontStyleEditCallback?,
    popupConfig: PopupConfig = PopupConfig(),
) : AbstractPopupEditor(baseTemplateView, editCallback, clockStyleEditCallback, popupConfig) {

    /**
     * Inflated with baseTemplateView as parent for layout params but left unattached;
     * editorViewContainer hands it to the popup.
     */
    private val container = LayoutInflater.from(baseTemplateView.context)
        .inflate(R.layout.kg_layout_drawable_editor, baseTemplateView, false) as EditorDialogTitleView

    override fun editorViewContainer() = container

    private val colorModificationTarget = ColorModificationTarget.BOTH_PARTS

    protected val editorPagerContentWrapper: View = LayoutInflater.from(baseTemplateView.context)
        .inflate(R.layout.kg_editor_dialog_font_scroll_view, baseTemplateView, false)
    /**
     * Supplies both pager pages. Each call builds a fresh template page from the template's
     * current id and style, so a rebuilt page shows the latest template.
     */
    private val pagerContentController: PagerContentController = object : PagerContentController {
        override fun loadFontEditorContent() = loadFontEditorContentView()

        override fun loadClockTemplateEditorContent() = ClockTemplatePagerView(
            context, editCallback,
            initTemplateId = baseTemplateView.templateConfig()?.clockInfo?.templateId,
            style = baseTemplateView.templateConfig()?.clockInfo?.style
        )
    }

    /**
     * These lookups need container and editorPagerContentWrapper to be inflated, so they must stay
     * declared below them.
     */
    private val editorViewPager =
        container.findViewById<ViewPager2>(R.id.editor_dialog_viewpager)
    private val editorFontContainer =
        editorPagerContentWrapper.findViewById<LinearLayout>(R.id.drawable_font_container)
    private val selectorView: RecyclerView =
        editorPagerContentWrapper.findViewById(R.id.drawable_selector_view)
    /**
     * Built during construction, so pagerContentController must be declared above it.
     */
    private val editorViewPagerAdapter: EditorDialogViewPagerAdapter =
        createEditorDialogViewPagerAdapter()

    init {
        // drawableList and styleList are matched by position. A selectedStyle that is missing from
        // styleList gives -1.
        val initialIndex = styleList.indexOf(selectedStyle)

        selectorView.addItemDecoration(SingleLineEditorItemDecoration())
        selectorView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        selectorView.adapter =
            object : DrawableSelectorAdapter(drawableList) {
                override fun itemLayoutId() = R.layout.kg_layout_drawable_selector_item

                override fun onItemSelect(view: View?, position: Int) {
                    super.onItemSelect(view, position)
                    onItemSelected(position)
                }

                override fun onBindDrawable(imageView: ImageView) {
                    super.onBindDrawable(imageView)
                    onDrawableBind(imageView)
                }

                override fun onBind(view: View?, position: Int) {
                    super.onBind(view, position)
                    view?.let {
                        onItemBind(it, position)
                    }
                }

                init {
                    selectedIndex = initialIndex
                }
            }

        // Keeps one neighbour in view before the selected item: index 3 scrolls to 2, and index 0
        // or -1 scrolls to 0.
        selectorView.scrollToPosition(max(initialIndex - 1, 0))

        val clockTitle = context.getString(R.string.kg_title_clock_name)
        container.setTitle(clockTitle)
        editorViewPager.adapter = editorViewPagerAdapter
        // Swiping is turned off, so users cannot drag between the font and template pages.
        editorViewPager.isUserInputEnabled = false
        container.setViewPager(editorViewPager)
        // Calls the overridable createFontEditorContent while subclasses are still being
        // constructed, so overrides may rely only on state set up in this class.
        initFontFilterView()
        editorViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Reload the clock template page once the template has changed
                if (position == 1) {
                    // Clearing the flag before notifyItemChanged means the template page rebuilds
                    // once per change, not on every visit.
                    if (baseTemplateView.isClockTemplateChanged()) {
                        baseTemplateView.setClockTemplateChanged(false)
                        editorViewPagerAdapter.notifyItemChanged(position)
                    }
                }
            }
        })
    }

    private fun initFontFilterView() {
        createFontEditorContent()
    }

    private fun createEditorDialogViewPagerAdapter() = EditorDialogViewPagerAdapter(
        isClockEditor = true,
        contentSetter = pagerContentController,
    )

    /**
     * Called after the adapter's own drawable binding; the default adds nothing.
     */
    protected open fun onDrawableBind(imageView: ImageView) = Unit

    protected open fun onItemBind(itemView: View, position: Int) = Unit

    /**
     * Receives the tapped position after the adapter has handled the selection. Subclasses map it
     * to a style and report it.
     */
    abstract fun onItemSelected(position: Int)

    override fun createFontEditorContent(): View {
        // Builds the filter view only on the first call; later calls return the same wrapper
        // without adding another view.
        if (fontFilterView == null) {
            fontFilterView = FontFilterView(context).apply {
                // The !! throws a NullPointerException if getViewModel returns null for the edit
                // fragment.
                setFontFilterData(
                    baseTemplateView.getFontFilter(),
                    baseTemplateView.getFontFilterColorSelectInfo(),
                    baseTemplateView.getMiuiClockViewSafeHolder(),
                    baseTemplateView.isEnableAlphaTitle(),
                    EditFragmentViewModel.getViewModel(baseTemplateView.editFragment)!!,
                    colorModificationTarget
                )
                customColorBottomSheet = this@DrawableStyleEditor.baseTemplateView.getCustomFontBottomSheet()
            }
            editorFontContainer.addView(fontFilterView)
        }

        return editorPagerContentWrapper
    }

    override fun onTemplateRemoved() {
        super.onTemplateRemoved()
        // Detached after the parent's removal handling runs, so the selector no longer binds
        // items.
        selectorView.adapter = null
    }

    protected fun setDrawableSelectorViewGone() {
        // GONE removes the strip from layout rather than just hiding it. DoodleStyleEditor calls
        // this from its init.
        selectorView.visibility = View.GONE
    }
}
