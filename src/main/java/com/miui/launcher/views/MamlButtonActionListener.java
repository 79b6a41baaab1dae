/*
 * Declares an empty interface that has no methods.
 */
package com.miui.launcher.views;

public interface MamlButtonActionListener {
}
