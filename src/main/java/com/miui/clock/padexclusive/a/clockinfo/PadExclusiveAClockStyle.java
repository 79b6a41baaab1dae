/*
 * Declares an empty class with no fields or methods.
 */
package com.miui.clock.padexclusive.a.clockinfo;

public class PadExclusiveAClockStyle {
}
