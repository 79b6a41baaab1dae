package com.miui.keyguard.editor.track

/**
 * A fixed, read-only map from short source identifiers to Chinese labels. buildMap keeps the
 * insertion order, and a lookup with an unknown key returns null.
 */
object TrackValues {

    val ENTER_EDITOR_MAP: Map<String, String> = buildMap {
        put("homepage", "个性化设置_主页")
        put("my_match", "个性化设置_我的搭配")
        put("wallpaper", "个性化设置_壁纸")
        put("custom", "个性化设置_负一卡")
        put("desktop", "桌面设置")
        put("fileexplorer", "文件管理")
        put("lock_negative_one", "十字楼_负一卡")
        put("cross_match", "十字楼_我的搭配")
        put("cross_recommend", "十字楼_推荐层")
        put("store", "主题商店")
        put("gallery", "相册")
        put("dynamic", "动态壁纸")
    }
}
