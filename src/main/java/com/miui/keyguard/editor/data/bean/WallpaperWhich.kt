/*
 * Sealed set of singleton targets, each carrying its integer code in which, so a when over the
 * subclasses can be exhaustive.
 */
package com.miui.keyguard.editor.data.bean

import com.miui.miwallpaper.MiuiWallpaperManager

sealed class WallpaperWhich(val which: Int) {
    /**
     * Unlike the others, this code comes from MiuiWallpaperManager rather than a literal.
     */
    object AllWhich: WallpaperWhich(MiuiWallpaperManager.MI_WALLPAPER_WHICH_ALL)
    object LockWhich: WallpaperWhich(2)
    object HomeWhich: WallpaperWhich(1)
    object FlipAllWhich: WallpaperWhich(3)

    object SmallHome: WallpaperWhich(4)
    object FoldHomeWhich: WallpaperWhich(5)
    object SmallLock: WallpaperWhich(8)
    object FoldLockWhich: WallpaperWhich(10)
}
