/*
 * Sets up the shared drawable editor for the doodle clock, with the doodle template view serving
 * as both the base view and the edit callback. The drawable selector strip is hidden from the
 * start, and the font page gains a doodle switch whose changes are stored in the view model. Item
 * picks report a value from DOODLE_STYLE_LIST. Item images split the container width evenly
 * between the two entries.
 */
package com.miui.keyguard.editor.edit.style

import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.edit.doodleclock.DoodleTemplateView
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.DualClockManager
import com.miui.keyguard.editor.utils.ToastUtil
import com.miui.keyguard.editor.viewmodel.EditFragmentViewModel

/**
 * Images, style values and names are matched by position, so all three lists must keep the same
 * length and order.
 */
private val DOODLE_DRAWABLE_LIST = listOf(
    R.drawable.kg_doodle_style_en, R.drawable.kg_doodle_style_zh
)

private val DOODLE_STYLE_LIST = listOf(2, 1)

private val DOODLE_STYLE_NAME = listOf(
    R.string.kg_doodle_clock_type_multilingual,
    R.string.kg_doodle_clock_type_chinese
)

class DoodleStyleEditor(
    baseTemplateView: DoodleTemplateView,
    selectedStyle: Int,
    clockStyleEditCallback: FontStyleEditCallback?,
) : DrawableStyleEditor(
    baseTemplateView,
    baseTemplateView,
    DOODLE_DRAWABLE_LIST,
    DOODLE_STYLE_LIST,
    selectedStyle,
    clockStyleEditCallback
) {

    init {
        setDrawableSelectorViewGone()
    }

    // Pad width on non-phone screens that are not folded small screens, otherwise the full display
    // width. It is read only when items bind, after construction has finished.
    private val containerWidth: Int = if (!DeviceUtil.isPhone() && !DeviceUtil.isFoldSmallScreen(context)) {
        context.resources.getDimensionPixelSize(R.dimen.kg_editor_container_pad_width)
    } else {
        DeviceUtil.currentDisplaySize(context).width()
    }

    override fun onItemSelected(position: Int) {
        // Sends the style value at that position: position 0 sends 2 under code 140.
        editCallback.onEdited(140, DOODLE_STYLE_LIST[position])
    }

    override fun onDrawableBind(imageView: ImageView) {
        setItemWidth(imageView)
        imageView.layoutParams.height = context.resources.getDimensionPixelOffset(R.dimen.kg_doodle_style_editor_item_height)
    }

    override fun onItemBind(itemView: View, position: Int) {
        super.onItemBind(itemView, position)
        itemView.contentDescription = context.getString(DOODLE_STYLE_NAME[position])
    }

    // Also runs from the parent's init while this class's own properties are still unset, so it
    // must not read containerWidth.
    override fun createFontEditorContent(): View {
        if (fontFilterView == null) {
            super.createFontEditorContent()
            val viewModel = EditFragmentViewModel.getViewModel(baseTemplateView.editFragment)

            // On status value 0, the switch is forced back off and a toast gives the first
            // matching reason: third-party wallpaper service, then open gallery, then available
            // dual clock, else a general wallpaper message.
            val onCheckChangedListener = CompoundButton.OnCheckedChangeListener { switchCompat, isChecked ->
                val isDoodleAvailable = viewModel?.getDoodleStatus()?.intValue == 0
                if (isDoodleAvailable) {
                    switchCompat.isChecked = false
                    when {
                        baseTemplateView.isInThirdPartyWallpaperService() -> ToastUtil.showText(
                            context,
                            R.string.kg_doodle_text_not_support_third_party_wallpaper_service_tip
                        )

                        baseTemplateView.isGalleryOpened() -> ToastUtil.showText(
                            context,
                            R.string.kg_doodle_text_not_support_gallery_tip
                        )

                        DualClockManager.isDualClockAvailable(context) -> ToastUtil.showText(
                            context,
                            R.string.kg_doodle_text_not_support_clock_tip
                        )

                        else -> ToastUtil.showText(
                            context,
                            R.string.kg_doodle_text_not_support_wallpaper_tip
                        )
                    }
                } else {
                    // Otherwise stores the new switch state: 1 when turned on, 2 when turned off.
                    viewModel?.updateDoodleStatus(if (isChecked) 1 else 2)
                }
            }
            fontFilterView?.setDoodleSwitchContainer(onCheckChangedListener, 0)
        }
        return editorPagerContentWrapper
    }

    private fun setItemWidth(drawableImageView: View?) {
        drawableImageView?.layoutParams?.also {
            val padding = context.resources.getDimensionPixelSize(R.dimen.kg_doodle_clock_editor_container_padding)
            // With a 1080 px container and 40 px padding, each item gets (1080 - 80) / 2 = 500 px.
            it.width = (containerWidth - 2 * padding) / DOODLE_DRAWABLE_LIST.size
        }
    }
}
