/*
 * Empty class; no binding resource ids are declared in it.
 */
package com.miui.aod;

public class BR {
}
