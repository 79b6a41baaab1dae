/*
 * Builds the popup editor for the rhombus clock: a titled dialog container hosting a ViewPager2
 * whose page content comes from pagerContentController, one of which is a font page with a
 * horizontal drawable selector and a lazily added FontFilterView. Tapping a selector item sends
 * the matching style id through the edit callback, and select() maps a style id back to a position
 * and scrolls the selector there. The init block wires it together after the property initializers
 * above it have inflated both layouts. It looks up the child views, attaches the pager adapter,
 * then configures the selector. A page-change listener rebinds page 1 when the template view
 * reports a changed clock template.
 */
package com.miui.keyguard.editor.edit.rhombusclock

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.base.AbstractPopupEditor
import com.miui.keyguard.editor.edit.base.BaseClockView
import com.miui.keyguard.editor.edit.base.EditCallback
import com.miui.keyguard.editor.edit.style.FontStyleEditCallback
import com.miui.keyguard.editor.edit.style.PagerContentController
import com.miui.keyguard.editor.edit.view.DrawableSelectorAdapter
import com.miui.keyguard.editor.edit.view.EditorDialogTitleView
import com.miui.keyguard.editor.edit.view.decoration.SingleLineEditorItemDecoration
import com.miui.keyguard.editor.homepage.view.adapter.EditorDialogViewPagerAdapter
import com.miui.keyguard.editor.view.ClockTemplatePagerView
import com.miui.keyguard.editor.view.ColorModificationTarget
import com.miui.keyguard.editor.view.FilterIconLayout
import com.miui.keyguard.editor.view.FontFilterView
import com.miui.keyguard.editor.viewmodel.EditFragmentViewModel

private const val LOG_TAG = "RhombusClockStyleEditor"

class RhombusClockStyleEditor(
    templateView: BaseClockView,
    editCallback: EditCallback,
    callback: FontStyleEditCallback?
) :
    AbstractPopupEditor(
        templateView,
        editCallback,
        callback
    ) {

    companion object {
        // Style id for each selector position
        val RHOMBUS_STYLE_INDEX: List<Int> = listOf(1, 3, 10, 4, 2, 5, 9, 7, 8, 6)

        /**
         * The adapter uses one index into this list, RHOMBUS_STYLE_INDEX and RHOMBUS_STYLE_NAMES,
         * so all three must stay the same length and in the same order.
         */
        val RHOMBUS_STYLE_DRAWABLES: List<Int> = listOf(
            R.drawable.kg_rhombus_clock_style0,
            R.drawable.kg_rhombus_clock_style1,
            R.drawable.kg_rhombus_clock_style2,
            R.drawable.kg_rhombus_clock_style3,
            R.drawable.kg_rhombus_clock_style4,
            R.drawable.kg_rhombus_clock_style5,
            R.drawable.kg_rhombus_clock_style6,
            R.drawable.kg_rhombus_clock_style7,
            R.drawable.kg_rhombus_clock_style8,
            R.drawable.kg_rhombus_clock_style9
        )

        /**
         * String resources used as each selector item's content description, matched by position.
         */
        val RHOMBUS_STYLE_NAMES: List<Int> = listOf(
            R.string.kg_oversize_clock_type_serif_font,
            R.string.kg_classic_font_type_misans_round,
            R.string.kg_rhombus_clock_type_flower_font,
            R.string.kg_rhombus_clock_type_bold_serif_font,
            R.string.kg_rhombus_clock_type_bubble_font,
            R.string.kg_rhombus_clock_type_square_font,
            R.string.kg_rhombus_clock_type_brush_font,
            R.string.kg_rhombus_clock_type_modern_style_serif_font,
            R.string.kg_rhombus_clock_type_narrow_sans_serif_font,
            R.string.kg_rhombus_clock_type_mechanical_font
        )
    }

    /**
     * Inflated without attaching to templateView; editorViewContainer returns it, and the init
     * block takes the ViewPager2 out of it.
     */
    private val container =
        LayoutInflater.from(context)
            .inflate(R.layout.kg_layout_drawable_editor, templateView, false) as EditorDialogTitleView
    /**
     * Font page layout holding the drawable selector and the container that receives the
     * FontFilterView.
     */
    private val fontEditorContent: View =
        LayoutInflater.from(templateView.context)
            .inflate(R.layout.kg_editor_dialog_font_scroll_view, templateView, false)

    /**
     * Read lazily by the pager controller and the page-change callback, so they see the template
     * view current at the time they run.
     */
    private var baseTemplateView: BaseClockView = templateView

    /**
     * Supplies each pager page's content view when the pager adapter asks for it.
     */
    private val pagerContentController = object : PagerContentController {
        override fun loadFontEditorContent() = loadFontEditorContentView()

        // The template page starts on the current template id and style; both are null when the
        // template config or its clockInfo is absent.
        override fun loadClockTemplateEditorContent() =
            ClockTemplatePagerView(
                context,
                editCallback,
                initTemplateId = baseTemplateView.templateConfig()?.clockInfo?.templateId,
                style = baseTemplateView.templateConfig()?.clockInfo?.style
            )

        // Here super refers to the interface's default implementation, since this object
        // implements PagerContentController directly.
        override fun loadSignatureEditorContent() = super.loadSignatureEditorContent()
    }
    private val adapter =

        object : DrawableSelectorAdapter(RHOMBUS_STYLE_DRAWABLES) {
            override fun onItemSelect(view: View?, index: Int) {
                super.onItemSelect(view, index)
                // Translates the tapped position into a style id before reporting it, so tapping
                // position 1 sends style 3 with edit code 120.
                editCallback.onEdited(120, RHOMBUS_STYLE_INDEX[index])
                Log.i(LOG_TAG, "onItemSelect $index")
            }

            override fun onBind(view: View?, index: Int) {
                super.onBind(view, index)
                // Each item is sized and rounded from dimension resources when bound; the cast
                // requires every item view to be a FilterIconLayout and throws ClassCastException
                // otherwise.
                view?.apply {
                    contentDescription = context.getString(RHOMBUS_STYLE_NAMES[index])
                    layoutParams.width =
                        context.resources.getDimensionPixelSize(R.dimen.kg_rhombus_clock_font_style_with)
                    layoutParams.height =
                        context.resources.getDimensionPixelSize(R.dimen.kg_rhombus_clock_font_style_height)
                    val frameRadius =
                        context.resources.getDimensionPixelSize(R.dimen.kg_rhombus_clock_style_frame_radius)
                    (this as FilterIconLayout).setRadius(frameRadius.toFloat())

                }
            }
        }
    /**
     * These four are assigned in the init block below, which runs after the property initializers
     * they depend on.
     */
    private var selectorView: RecyclerView
    private val editorFontContainer: LinearLayout
    private val editorDialogViewPager: ViewPager2
    private var editorDialogViewPagerAdapter: EditorDialogViewPagerAdapter
    /**
     * Adds the decoration only when none is present, so calling this again does not stack spacing;
     * it also installs a new horizontal layout manager and the selector adapter.
     */
    fun initViews() {
        container.setTitle(
            context.getString(R.string.kg_title_clock_name),
            context.getString(R.string.kg_title_font_name)
        )
        selectorView.apply {
            if (itemDecorationCount == 0) addItemDecoration(SingleLineEditorItemDecoration())
            val layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            setLayoutManager(layoutManager)

            adapter = this@RhombusClockStyleEditor.adapter
        }
    }


    /**
     * A style not in RHOMBUS_STYLE_INDEX gives indexOf a result of -1, which becomes the selected
     * index and the scroll target.
     */
    fun select(style: Int) {
        adapter.selectedIndex = RHOMBUS_STYLE_INDEX.indexOf(style)
        scrollToPositionWithOffset(
            adapter.selectedIndex,
            container.resources.getDimensionPixelSize(R.dimen.kg_editor_first_and_last_item_offset)
        )
    }

    override fun editorViewContainer(): EditorDialogTitleView {
        return container
    }

    /**
     * Does nothing when the selector's layout manager is not a LinearLayoutManager.
     */
    private fun scrollToPositionWithOffset(position: Int, offset: Int) {
        val layoutManager = (selectorView?.layoutManager as? LinearLayoutManager)
        layoutManager?.scrollToPositionWithOffset(position, offset)
    }


    private fun createEditorDialogViewPagerAdapter() =
        EditorDialogViewPagerAdapter(true, pagerContentController)

    /**
     * Despite its name, the argument is a View visibility constant such as View.VISIBLE, not a
     * position.
     */
    private fun setSelectorViewVisible(index: Int) {
        selectorView.visibility = index
    }


    override fun onTemplateRemoved() {
        super.onTemplateRemoved()
        // Detaching the adapter stops the selector from binding items after its template has been
        // removed.
        selectorView.adapter = null
    }

    /**
     * The FontFilterView is built and added only on the first call; later calls return the same
     * fontEditorContent. The view-model lookup throws if it returns null.
     */
    override fun createFontEditorContent(): View {
        if (fontFilterView == null) {
            fontFilterView = FontFilterView(context).apply {
                setFontFilterData(baseTemplateView.getFontFilter(),
                    baseTemplateView.getFontFilterColorSelectInfo(),
                    baseTemplateView.getMiuiClockViewSafeHolder(),
                    baseTemplateView.isEnableAlphaTitle(),
                    EditFragmentViewModel.getViewModel(baseTemplateView.editFragment)!!,
                    ColorModificationTarget.BOTH_PARTS
                )
                setCustomColorBottomSheet(baseTemplateView.getCustomFontBottomSheet())
            }
            editorFontContainer.addView(fontFilterView)
        }
        return fontEditorContent
    }

    init {
        val container = this.container
        val fontEditorContent = this.fontEditorContent
        baseTemplateView = templateView
        selectorView =
            fontEditorContent.findViewById(R.id.drawable_selector_view) as RecyclerView
        editorFontContainer =
            fontEditorContent.findViewById(R.id.drawable_font_container) as LinearLayout
        editorDialogViewPager =
            container.findViewById(R.id.editor_dialog_viewpager) as ViewPager2
        editorDialogViewPagerAdapter = createEditorDialogViewPagerAdapter()

        editorDialogViewPager.adapter = editorDialogViewPagerAdapter
        // User swipes are disabled, so pages change only through code.
        editorDialogViewPager.isUserInputEnabled = false
        container.setViewPager(editorDialogViewPager)
        setSelectorViewVisible(View.VISIBLE)
        initViews()
        editorDialogViewPager.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The flag is cleared before rebinding, so page 1 is refreshed once per template
                // change rather than on every visit.
                if (position == 1 && baseTemplateView.isClockTemplateChanged()) {
                    baseTemplateView.setClockTemplateChanged(false)
                    editorDialogViewPagerAdapter?.notifyItemChanged(position)
                }
            }
        })
    }
}
