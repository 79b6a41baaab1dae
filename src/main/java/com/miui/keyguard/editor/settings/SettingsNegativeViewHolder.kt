/*
 * Fills the list slot that holds no saved template with two placeholders, a lock screen area that
 * starts adding a template and a home screen image. init looks up the views and reads the
 * container size once. onViewHolderCreated sizes the add button and both placeholders and attaches
 * Folme touch feedback to the lock placeholder. Each bind picks the home image by device type and
 * home column count and sets up the click. The placeholders are returned as lockTemplateView and
 * homeTemplateView, in the slots where other holders return their template previews.
 */
package com.miui.keyguard.editor.settings

import android.view.View
import android.widget.ImageView
import com.miui.keyguard.editor.R
import com.miui.keyguard.editor.history.common.clickNoRepeat
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean
import com.miui.keyguard.editor.homepage.view.CrossViewPagerCallback
import com.miui.keyguard.editor.homepage.view.adapter.BaseViewHolder
import com.miui.keyguard.editor.settings.data.HomeColumnDataSource
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.view.RoundOutlineProvider
import miuix.animation.Folme

class SettingsNegativeViewHolder(itemView: View) :
    BaseViewHolder<TemplateItemBean, CrossViewPagerCallback>(itemView), ISettingsViewHolder {
    /**
     * Read once in init, so both placeholders keep this size for the life of the holder.
     */
    private val templateContainerWidth: Int
    private val templateContainerHeight: Int
    private val addKeyguardView: View
    private val addButton: View
    private val addDesktopView: ImageView

   init {
       addButton = itemView.findViewById(R.id.item_template_add_button)
       addKeyguardView = itemView.findViewById(R.id.view_template_negative_keyguard_place_holder)
       addDesktopView = itemView.findViewById(R.id.view_template_negative_desktop_place_holder)
       templateContainerWidth = SettingsResourceProvider.provideTemplateContainerWidth(itemView.context)
       templateContainerHeight = SettingsResourceProvider.provideTemplateContainerHeight(itemView.context)
   }

    /**
     * No dark color state is kept here; both flags use the ISettingsViewHolder defaults.
     */
    override val isLockDarkColor: Boolean
        get() = super<ISettingsViewHolder>.isLockDarkColor
    override val isHomeDarkColor: Boolean
        get() = super<ISettingsViewHolder>.isHomeDarkColor

    override val targetContentView: View
        get() = itemView

    override fun onViewHolderCreated(itemView: View) {
        addButton.apply {
            val buttonSize = SettingsResourceProvider.provideSettingsAddButtonSize(context)
            this.layoutParams.width = buttonSize
            this.layoutParams.height = buttonSize
        }
        // Only the lock placeholder gets touch feedback; the home image gets none.
        Folme.useAt(addKeyguardView).touch().handleTouchOf(addKeyguardView)

        addKeyguardView.apply {
            layoutParams.width = templateContainerWidth
            layoutParams.height = templateContainerHeight
        }
        addDesktopView.apply {
            layoutParams.width = templateContainerWidth
            layoutParams.height = templateContainerHeight
        }
    }

    override fun onViewHolderBound(bean: TemplateItemBean?, position: Int) {
        super.onViewHolderBound(bean, position)
        // Phones pick one of two bundled images by column count, five or any other value. Other
        // devices take the image from SettingsResourceProvider and clip it to the template corner
        // radius.
        if (DeviceUtil.isPhone()) {
            if (HomeColumnDataSource.getHomeColumns(itemView.context) == 5) {
                addDesktopView.setImageResource(R.drawable.kg_settings_negative_desktop_placeholder_five)
            } else {
                addDesktopView.setImageResource(R.drawable.kg_settings_negative_desktop_placeholder)
            }
        } else {
            val radius = SettingsResourceProvider.provideTemplateRadius(addDesktopView.context)
            addDesktopView.setImageResource(SettingsResourceProvider.provideDeskTopIconDrawable(itemView.context))
            addDesktopView.clipToOutline = true
            addDesktopView.outlineProvider =
                RoundOutlineProvider(radius.toFloat())
        }
        // The callback is cast when the click happens, so a callback that is not a
        // CrossViewPagerCallback makes the click do nothing.
        addKeyguardView.clickNoRepeat {
            (callback as? CrossViewPagerCallback)?.onAddTemplate()
        }
    }

    override val selfItemView: View
        get() = itemView
    /**
     * These return plain Views rather than BaseTemplateView, since the placeholders are not
     * template previews.
     */
    override val lockTemplateView: View
        get() = addKeyguardView
    override val homeTemplateView: View
        get() = addDesktopView
}
