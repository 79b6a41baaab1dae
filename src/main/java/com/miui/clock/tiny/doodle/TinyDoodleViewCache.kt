/*
 * Holds background, text background and filament drawables in private slots and hands them out by
 * index. Index 2 selects the second slot and every other value selects the first. For text
 * backgrounds, the language code also picks between a Chinese set and an English set.
 */
package com.miui.clock.tiny.doodle

import android.graphics.drawable.Drawable

class TinyDoodleViewCache {

    private var bgDrawable0: Drawable? = null
    private var bgDrawable2: Drawable? = null

    private var textBgCn0: Drawable? = null
    private var textBgCn2: Drawable? = null
    private var textBgEn0: Drawable? = null
    private var textBgEn2: Drawable? = null

    private var filament0: Drawable? = null
    private var filament2: Drawable? = null

    var isInit: Boolean = false
        private set

    /**
     * Only 2 maps to filament2. Any other value, such as 0, 1 or -1, returns filament0, and either
     * slot may be null.
     */
    fun getFilament(index: Int): Drawable? {
        if (index != 2) {
            return filament0
        } else {
            return filament2
        }
    }

    fun getBgDrawable(index: Int): Drawable? {
        if (index != 2) {
            return bgDrawable0
        } else {
            return bgDrawable2
        }
    }

    // language 1 selects the Chinese text background, anything else the English one
    fun getTextBg(index: Int, language: Int): Drawable? {
        // Both branches use the same index rule as getFilament. For example, language 1 with index
        // 5 returns textBgCn0.
        when (language) {
            1 -> {
                if (index != 2) {
                    return textBgCn0
                } else {
                    return textBgCn2
                }
            }
            else -> {
                if (index != 2) {
                    return textBgEn0
                } else {
                    return textBgEn2
                }
            }
        }
    }


}
