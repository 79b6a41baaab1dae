package com.miui.aod.common;

/**
 * Each value is a single bit (0x40, 0x80), so they can be ORed together.
 */
public interface PowerManagerConstant {
    /*
     * Wake lock flags used with PowerManager
     */

    int DOZE_WAKE_LOCK = 0x00000040;

    int DRAW_WAKE_LOCK = 0x00000080;
}
