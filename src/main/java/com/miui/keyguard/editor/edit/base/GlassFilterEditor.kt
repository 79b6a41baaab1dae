/*
 * Backs a popup editor made of a style selector and an on/off switch, and both report changes
 * through editCallback. The switch reports its checked state under edit key 90. When blur is
 * unsupported, the switch is disabled and unchecked, and false is reported under the same key. The
 * companion check decides blur support from the magic colour and the wallpaper type, and
 * GlassFilterIconAdapter calls it after each selection.
 */
package com.miui.keyguard.editor.edit.base

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import com.miui.keyguard.editor.data.bean.MagicType
import com.miui.keyguard.editor.edit.view.StyleSelectorView
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.Wallpaper
import com.miui.keyguard.editor.view.SwitchView

class GlassFilterEditor protected constructor() : AbstractPopupEditor(null, null, null, 0),
    CompoundButton.OnCheckedChangeListener {
    /**
     * One value per selector position, indexed in step with labelList.
     */
    lateinit var glassValuesList: List<Int>
        private set
    internal lateinit var labelList: List<String>
    internal lateinit var selectorView: StyleSelectorView<Int>
    var curWallpaperType: String? = null
        private set
    private lateinit var container: ViewGroup
    private lateinit var selectorContainer: ViewGroup
    private lateinit var switchView: SwitchView

    override fun switchView(): View? {
        return switchView
    }

    internal fun changeSwitchState(enable: Boolean) {
        if (enable) {
            switchView.enable()
        } else {
            switchView.disable()
            switchView.isChecked = false

            // Sent here so the edit state records false whenever blur becomes unavailable.
            editCallback.onEdited(90, false)
        }
    }

    override fun popupContainer(context: Context): View {
        return container
    }

    override fun selectorContainer(): View {
        return selectorContainer
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        editCallback.onEdited(90, isChecked)
    }

    companion object {
        /**
         * Origin colours on lite devices never support blur; otherwise the wallpaper helper
         * decides.
         */
        fun supportEffectBlur(magicColor: Int, curWallpaperType: String?): Boolean {
            if (MagicType.isOrigin(magicColor) && DeviceUtil.isLiteDevice()) {
                return false
            }
            return Wallpaper.isSupportBlurWallpaperType(curWallpaperType, magicColor)
        }
    }
}
