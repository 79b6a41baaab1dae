/*
 * Hashes the wallpaper's resource file with MD5 and pairs the hash with whatever the view's
 * segment cache holds under that key. The result is null when there is no resource path, when the
 * file is missing or empty, or when any exception is thrown; exceptions are logged rather than
 * rethrown.
 */
package com.miui.keyguard.editor.edit.base

import android.util.Log
import com.miui.keyguard.editor.data.bean.WallpaperTypeInfo
import com.miui.keyguard.editor.data.template.TemplateApi
import com.miui.keyguard.editor.utils.FileUtil
import com.miui.keyguard.editor.utils.segment.CacheInfo
import java.io.File

internal suspend fun resourceMd5Pair(
    view: EffectsTemplateView,
    info: WallpaperTypeInfo
): Pair<String, CacheInfo?>? {
    return try {
        val resourceMD5 = run {
            val resourcePath = info.resourcePath
            if (resourcePath != null) {
                val templateApi = TemplateApi.getInstance(view.context)
                val currentPath =
                    if (info.type == "gallery" && view.templateSource == -1L) {
                        templateApi.getCurrentTemplateWallpaperPath()
                    } else {
                        info.resourcePath!!
                    }
                val file = File(currentPath)
                // Missing or zero-length files are not hashed, so md5 stays null and a warning
                // records the file's existence and size.
                val md5 = if (file.exists() && file.length() > 0) {
                    FileUtil.calculateMD5(file)
                } else {
                    null
                }
                if (md5 == null) {
                    Log.w(
                        "Keyguard-Editor-EffectsTemplateView",
                        "processHierarchy file exists =" + file.exists() + " , size : " + file.length() + " "
                    )
                }
                md5
            } else {
                null
            }
        }
        Log.i(
            "Keyguard-Editor-EffectsTemplateView",
            "processHierarchy resourceMD5=$resourceMD5"
        )
        resourceMD5?.let {
            // A cache miss still yields a pair, with null as its second value.
            it to view.segmentCache.get(it)
        }
    } catch (exception: Exception) {
        Log.e("Keyguard-Editor-EffectsTemplateView", "calculate md5 error", exception)
        null
    }
}
