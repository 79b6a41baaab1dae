/*
 * Abstract package-private Request subclass that adds no members of its own.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

abstract class UploadRequest extends Request {

}
