/*
 * Chooses a vertical translation factor from the device type.
 */
package com.miui.clock.rhombus;

import com.miui.clock.utils.DeviceConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RhombusClockStyle {
    @Retention(RetentionPolicy.SOURCE)
    public @interface ClockStyle {
    }

    public static float getTranslationScaleY() {
        // Flip and fold are checked before pad, so a fold device that is also a pad gets 0.016.
        if (DeviceConfig.isFlip() || DeviceConfig.FOLD_DEVICE) {
            return 0.016f;
        } else if (DeviceConfig.isPadDevice()) {
            return 0.01f;
        } else {
            return 0.028f;
        }
    }
}
