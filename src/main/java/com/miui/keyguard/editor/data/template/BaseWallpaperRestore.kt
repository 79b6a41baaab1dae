/*
 * Base that only holds the context, wallpaper info and path generator that restore subclasses
 * share.
 */
package com.miui.keyguard.editor.data.template

import android.content.Context
import com.miui.keyguard.editor.data.bean.WallpaperInfo

abstract class BaseWallpaperRestore(
    val context: Context,
    val wallpaperInfo: WallpaperInfo,
    val filePathGenerator: TemplateFilePathGenerator,
)
