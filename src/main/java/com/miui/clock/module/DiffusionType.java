/*
 * Four constants naming a side: left, right, both or none.
 */
package com.miui.clock.module;

public enum DiffusionType {
    LEFT,
    RIGHT,
    BOTH,
    NONE;
}
