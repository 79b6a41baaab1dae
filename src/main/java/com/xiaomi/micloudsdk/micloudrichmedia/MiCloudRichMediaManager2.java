/*
 * Declares a public class with no fields or methods of its own.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

public class MiCloudRichMediaManager2 {
}
