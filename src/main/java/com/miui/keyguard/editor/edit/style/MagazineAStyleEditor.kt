/*
 * Sets up the style editor for the magazine A clock. The constructor passes its arguments to
 * ViewStyleEditor, and the init block sets the clock and font titles, stores the template view and
 * adjusts the selector layout. createDrawableAdapter shows one preview image per entry of
 * MAGAZINE_A_STYLE_LIST. It aligns each image by its style value and sizes each item through
 * setItemWidth. Selecting an item reports code 130 with the chosen style to the edit callback,
 * then relayouts the popup layer.
 */
package com.miui.keyguard.editor.edit.style

import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.base.EditCallback
import com.miui.keyguard.editor.edit.magazineclock.MagazineATemplateView
import com.miui.keyguard.editor.edit.view.StyleSelectorAdapter
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.view.ColorModificationTarget
import miuix.core.util.WindowUtils

class MagazineAStyleEditor(templateView: MagazineATemplateView,
    editCallback: EditCallback,
    selectedStyle: Int, callback: FontStyleEditCallback?
) : ViewStyleEditor(
    selectedStyle, templateView, editCallback, false, callback
) {
    /**
     * Pins the image to one horizontal edge in two steps. The gravity places the view inside its
     * FrameLayout parent, and FIT_START or FIT_END places the drawable inside the view.
     */
    fun updateImageAlignment(
        imageView: ImageView?,
        alignGravity: Int,
        alignStart: Boolean
    ) {
        val params = imageView?.layoutParams as? FrameLayout.LayoutParams
        params?.gravity = alignGravity
        imageView?.layoutParams = params
        imageView?.scaleType =
            if (alignStart) ImageView.ScaleType.FIT_START else ImageView.ScaleType.FIT_END
    }
 
    // Splits the available width evenly between the style items.
    private fun setItemWidth(view: View?) {
        val displayMetrics = DisplayMetrics()
        WindowUtils.getWindowManager(context).defaultDisplay.getMetrics(displayMetrics)
        // Phones and folded small screens use the full display width. Other devices use the fixed
        // pad container width from resources.
        val screenWidth = if (DeviceUtil.isPhone() || DeviceUtil.isFoldSmallScreen(context)) {
            displayMetrics.widthPixels
        } else {
            context.resources.getDimensionPixelSize(R.dimen.kg_editor_container_pad_width)
        }
        // For example, a 1080 px screen with a 40 px edge offset and three styles gives (1080 -
        // 80) / 3 = 333 px per item, and the integer division drops the remainder.
        view?.layoutParams?.width =
            (screenWidth - 2 * context.resources.getDimensionPixelSize(R.dimen.kg_editor_first_and_last_item_offset)) / MAGAZINE_A_STYLE_LIST.size
    }

    init {
        container.setTitle(
            context.getString(R.string.kg_title_clock_name),
            context.getString(R.string.kg_title_font_name)
        )
        baseTemplateView = templateView

        // Reset the top margin of drawable_selector_view to 0
        editorFontContainer.findViewById<View>(R.id.drawable_selector_view)?.apply {
            (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                it.topMargin = 0
                // Reassigning layoutParams makes the view request a new layout, so the changed
                // margin takes effect.
                layoutParams = it
            }
        }
        // Show the selector title
        editorFontContainer.findViewById<TextView>(R.id.drawable_selector_view_title)?.visibility =
            View.VISIBLE
    }


    override fun createDrawableAdapter(selectedStyle: Int): StyleSelectorAdapter<Int> {
        // The base version still runs, but the adapter returned here is a new one.
        super.createDrawableAdapter(selectedStyle)
        val adapter: StyleSelectorAdapter<Int> =
            object : StyleSelectorAdapter<Int>(MAGAZINE_A_STYLE_LIST) {
                public override fun itemLayoutId(): Int {
                    return R.layout.kg_layout_drawable_selector_item_magazine_a
                }

                override fun onBind(view: View?, pos: Int) {
                    super.onBind(view, pos)
                    val magazineAStylePreview = view?.findViewById<ImageView>(R.id.magazine_a_style_preview_view)
                    // The !! holds whenever the preview was found, because the preview was looked
                    // up inside view.
                    magazineAStylePreview?.background = ContextCompat.getDrawable(view!!.context,
                            R.drawable.kg_background_align_select_view)
                    magazineAStylePreview?.setImageDrawable(
                        ContextCompat.getDrawable(
                            magazineAStylePreview.context,
                            MAGAZINE_A_STYLE_ALIGN_DRAWABLE_LIST[pos]
                        )?.also {
                            // Auto-mirroring flips the alignment drawable when the layout
                            // direction is right-to-left.
                            it.isAutoMirrored = true
                        }
                    )
                    magazineAStylePreview?.contentDescription =
                        view!!.context.getString(MAGAZINE_A_STYLE_NAMES[pos])
                    // Style 1 uses left gravity and style 3 uses right gravity. alignStart is
                    // inverted under RTL, so in RTL style 1 uses FIT_END and style 3 uses
                    // FIT_START. Other values keep the item layout's own settings.
                    when (data[pos]) {
                        1 -> updateImageAlignment(
                            magazineAStylePreview,
                            Gravity.LEFT,
                            !DeviceUtil.isRtl(context)
                        )

                        3 -> updateImageAlignment(
                            magazineAStylePreview,
                            Gravity.RIGHT,
                            DeviceUtil.isRtl(context)
                        )
                    }
                    // The width is recomputed on every bind.
                    setItemWidth(view)
                }

                override fun onItemSelect(view: View?, pos: Int) {
                    super.onItemSelect(view, pos)
                    // The value passed is the style itself, not its position.
                    editCallback.onEdited(
                        130,
                        MAGAZINE_A_STYLE_LIST[pos]
                    )
                    // Relayout the popup layer after the selection changes.
                    val layerView = popupLayerView()
                    // Posting runs updateLayout on a later pass of the UI thread, after the
                    // selection change has been handled.
                    layerView.post { layerView.updateLayout() }
                }
            }
        // indexOf returns -1 when selectedStyle is not in the list.
        adapter.selectedIndex = MAGAZINE_A_STYLE_LIST.indexOf(selectedStyle)
        return adapter
    }

    override fun getColorModificationTarget(): ColorModificationTarget = ColorModificationTarget.PRIMARY_PART
}
