/*
 * Package-private UploadRequest subclass that adds no members of its own.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

class CheckRequest extends UploadRequest {
}
