/*
 * Abstract public base class for upload entities that declares no members.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

public abstract class UploadEntity {
}
