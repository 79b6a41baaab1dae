/*
 * Empty class with no fields or methods.
 */
package com.xiaomi.opensdk.pdc;

public class OpenProfileManager {}
