/*
 * Callback for clock rotation changes; implementing it is optional.
 */
package com.miui.clock.tiny;

public interface ITinyMiuiClockViewListener {
    default void onRotateChange(int rotation) {

    }
}
