/*
 * Public UploadEntity subclass that adds no members of its own.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

public class UploadData extends UploadEntity {
}
