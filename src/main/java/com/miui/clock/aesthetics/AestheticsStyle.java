/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.miui.clock.aesthetics;

public class AestheticsStyle {
}
