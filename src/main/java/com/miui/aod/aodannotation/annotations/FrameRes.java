/*
 * Marker annotation for fields, kept in source only and dropped from compiled class files.
 */
package com.miui.aod.aodannotation.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.SOURCE)
public @interface FrameRes {
}
