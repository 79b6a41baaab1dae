/*
 * Holds ClockStyle, a source-retention annotation that declares no members and is dropped at
 * compile time.
 */
package com.miui.clock.smartframe;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SmartFrameClockStyle {
    @Retention(RetentionPolicy.SOURCE)
    public @interface ClockStyle {
    }
}
