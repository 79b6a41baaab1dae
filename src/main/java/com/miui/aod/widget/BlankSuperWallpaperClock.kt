/*
 * Clock that only returns a fixed layout resource for every style.
 */
package com.miui.aod.widget

import com.miui.aod.common.StyleInfo

class BlankSuperWallpaperClock : IAodClock {
    override fun getLayoutResource(styleInfo: StyleInfo): Int {
        return 2131623974
    }
}
