/*
 * Holds EasternStyle, an empty annotation kept in source only and not in class files.
 */
package com.miui.clock.eastern.c.clokcinfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EasternClockStyle {

    @Retention(RetentionPolicy.SOURCE)
    public @interface EasternStyle{
    }
}
