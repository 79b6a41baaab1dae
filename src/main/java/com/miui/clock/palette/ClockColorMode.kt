/*
 * Lists the clock colour effects and decodes their stored integer codes.
 */
package com.miui.clock.palette

/**
 * 表盘颜色效果类型
 */
enum class ClockColorMode {
    OVERLAY,

    /** 纯色模式 */
    PURE,

    /** 模糊融合模式 */
    BLUR_BLEND;

    companion object {
        /**
         * Any code other than 0, 1 or 2, negatives included, falls back to PURE.
         */
        fun parseEffect(effect: Int): ClockColorMode =
            when (effect) {
                // 0 PURE
                0 -> PURE
                // 1 BLUR_BLEND
                1 -> BLUR_BLEND
                // 2 OVERLAY
                2 -> OVERLAY
                else -> PURE
            }
    }
}
