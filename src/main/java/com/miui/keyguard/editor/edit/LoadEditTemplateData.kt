/*
 * Preloads the edit screen's resources, then loads template data through the fragment and adjusts
 * its config before returning the same data object.
 */
package com.miui.keyguard.editor.edit

import android.os.Bundle
import android.view.View

import com.miui.keyguard.editor.base.TemplateEnvironment
import com.miui.keyguard.editor.utils.DeviceUtil
import com.miui.keyguard.editor.utils.TemplateSource
import com.miui.keyguard.editor.utils.preloadEditFragmentRelateRes

private suspend fun loadEditTemplateData(
    fragment: EditFragment,
    view: View,
    templateSource: Long,
    configPath: String,
    historyIsThirdPartyWallpaper: Boolean,
    clockExtras: Bundle?,
    isAutoDownload: Boolean,
    hideFlag: Int
): EditFragment.TemplateData {
    preloadEditFragmentRelateRes(fragment.context)
    return fragment.loadTemplateData(view.context, templateSource, configPath, historyIsThirdPartyWallpaper, clockExtras, isAutoDownload, hideFlag)
        .also { data ->
            data.config?.run {
                lockscreenInfo.environment = TemplateEnvironment.EditFragmentEnvironment
                val shouldHandleFashionWallpaper = TemplateSource.isFromPresetTemplate(templateSource) || fragment.shouldAddHistory
                // All three conditions must hold: the device is not a pad, the template is a
                // preset or history will be added, and the home wallpaper is an image. A pad or a
                // non-image wallpaper leaves magicType unchanged.
                if (!DeviceUtil.isPad() && shouldHandleFashionWallpaper && homeInfo.wallpaperInfo?.resourceType == "image") {
                    homeInfo.wallpaperInfo?.magicType = 30000
                }
            }
        }
}
