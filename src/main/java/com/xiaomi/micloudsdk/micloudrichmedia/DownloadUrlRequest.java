/*
 * Public subclass of Request that adds no members of its own.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

public class DownloadUrlRequest extends Request {
}
