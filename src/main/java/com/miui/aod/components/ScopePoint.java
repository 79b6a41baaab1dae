/*
 * Plain mutable holder of five float fields with no behaviour.
 */
package com.miui.aod.components;

public final class ScopePoint {

    public float x;
    public float y;
    public float w;
    public float h;
    public float r;
}
