/*
 * Declares an empty public class with no fields or methods.
 */
package com.miui.keyguardtemplate.utils;

public class DimenTool {
}
