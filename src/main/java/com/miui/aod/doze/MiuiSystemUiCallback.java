/*
 * Both hooks default to doing nothing, so an implementer overrides only those it needs.
 */
package com.miui.aod.doze;

/**
 * A doze part that holds views of the current style and must let go of them while the style
 * changes.
 */
public interface MiuiSystemUiCallback {
    default void preDestroyForChange() {
    }

    default void rebindForChange() {
    }
}
