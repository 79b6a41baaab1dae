/*
 * Declares a public class with no fields or methods of its own.
 */
package com.xiaomi.micloudsdk;

public class MiCloudResolver {
}
