/*
 * Declares a public class with no fields or methods of its own.
 */
package com.xiaomi.micloudsdk.file;

public class MiCloudFileMasterInjector {
}
