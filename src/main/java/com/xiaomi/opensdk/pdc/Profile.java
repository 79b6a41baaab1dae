/*
 * Abstract class with no members.
 */
package com.xiaomi.opensdk.pdc;

public abstract class Profile {}
