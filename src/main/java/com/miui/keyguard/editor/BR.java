/*
 * Ids the bindings use for their variables; _all, zero, notifies every property.
 */
package com.miui.keyguard.editor;

/**
 * Ids of the data binding variables of the editor's layouts.
 */
public class BR {
    public static final int _all = 0;
    public static final int dataBean = 1;
    public static final int vm = 2;
}
