/*
 * Declares an empty class with no fields or methods.
 */
package com.miui.performance.reflect;

public class MainLooperQueue {
}
