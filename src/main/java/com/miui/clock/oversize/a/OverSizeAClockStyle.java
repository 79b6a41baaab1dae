/*
 * Holds an empty annotation for clock style values, kept only in source.
 */
package com.miui.clock.oversize.a;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class OverSizeAClockStyle {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ClockStyle {
    }
}
