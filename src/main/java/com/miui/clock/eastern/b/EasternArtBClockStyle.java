/*
 * Declares a member-less annotation type kept only in source, dropped at compile time.
 */
package com.miui.clock.eastern.b;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EasternArtBClockStyle {
    @Retention(RetentionPolicy.SOURCE)
    public @interface EasternArtBStyle {

    }
}
