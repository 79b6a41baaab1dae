/*
 * Deprecated class with no fields or methods of its own.
 */
package com.xiaomi.commonsdk.utils;

@Deprecated
public class Intents {
}
