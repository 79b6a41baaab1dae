package com.miui.aod.aodannotation.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks generated binding classes that are created by name at run time, so that shrinking keeps them.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.CLASS)
public @interface KeepNotProguard {
}
