/*
 * Declares a deprecated public class with no fields or methods of its own.
 */
package com.xiaomi.micloudsdk;

@Deprecated
public class CommonSdk {
}
