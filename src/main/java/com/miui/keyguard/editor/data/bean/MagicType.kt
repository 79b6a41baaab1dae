/*
 * Defines integer codes for wallpaper effect types and predicates that classify a code, either by
 * exact value or by numeric range. Each family sits in its own block of ten thousand, with
 * numbered variants inside it.
 */
package com.miui.keyguard.editor.data.bean

import android.util.Log

private const val TAG = "MagicType"

object MagicType {
    const val MAGIC_TYPE = "magic_type"
    const val TYPE_ORIGIN = 0

    const val TYPE_DEPTH = 20000

    private const val TYPE_VERTICAL_START = 10000
    /**
     * Ends just below TYPE_DEPTH, so the vertical range covers 10000 through 19999.
     */
    private const val TYPE_VERTICAL_END = TYPE_DEPTH - 1

    const val TYPE_VERTICAL_1 = 10000
    const val TYPE_VERTICAL_2 = 10001
    const val TYPE_VERTICAL_3 = 10002
    const val TYPE_VERTICAL_4 = 10003
    const val TYPE_VERTICAL_5 = 10004

    const val TYPE_BLURRED_1 = 30000
    const val TYPE_BLURRED_2 = 30001
    const val TYPE_BLURRED_3 = 30002

    private const val TYPE_BLUR_START = TYPE_BLURRED_1
    private const val TYPE_BLUR_END = 39999

    const val TYPE_GRID = 40000

    private const val TYPE_GRID_START = TYPE_GRID
    private const val TYPE_GRID_END = 109999

    const val TYPE_FOCUS = 50000

    const val TYPE_FRONT_BACK_1 = 50001
    const val TYPE_FRONT_BACK_2 = 50002
    const val TYPE_FRONT_BACK_3 = 50003
    const val TYPE_FRONT_BACK_4 = 50004

    const val TYPE_STRIPED_LENS = 60000

    const val TYPE_WATER_1 = 70000
    const val TYPE_WATER_2 = 70001
    const val TYPE_CRYSTALLIZED = 80000

    // An AI-generated wallpaper; no effect range uses 90000.
    const val AI_WALLPAPER = 90000

    const val TYPE_DEPTH_VIDEO = 100000

    private const val COUNT_EFFECT_LIMIT = 10000

    /**
     * Keeps only 0 through TYPE_GRID_END (109999). Null, negative or larger values log a warning
     * and become TYPE_ORIGIN: 100000 passes unchanged, but 110000 returns 0.
     */
    fun makeTypeValid(magicType: Int?): Int {
        return if (magicType != null && magicType in 0..TYPE_GRID_END) {
            magicType
        } else {
            Log.w(TAG, "makeTypeValid: invalid type $magicType")
            0
        }
    }

    fun isOrigin(magicType: Int): Boolean = magicType == TYPE_ORIGIN

    /**
     * True for any code except origin, depth and depth video, including values that match no
     * constant here.
     */
    fun isShader(type: Int): Boolean {
        return type != TYPE_ORIGIN && !isDepth(type) && !isDepthVideo(type)
    }

    fun isDepth(magicType: Int?): Boolean = magicType == TYPE_DEPTH

    fun isDepthVideo(magicType: Int?): Boolean = magicType == TYPE_DEPTH_VIDEO

    fun isGlassVertical(magicType: Int): Boolean {
        return magicType in TYPE_VERTICAL_START..TYPE_VERTICAL_END
    }

    /**
     * A null type matches neither check, so it returns false; TYPE_FOCUS (50000) counts alongside
     * the four variants.
     */
    fun isFrontBack(magicType: Int?): Boolean {
        return magicType in 50001..50004 || magicType == TYPE_FOCUS
    }

    /**
     * Matches 40000 exactly, unlike the wider grid range that makeTypeValid accepts.
     */
    fun isGrid(magicType: Int): Boolean = magicType == TYPE_GRID
}
