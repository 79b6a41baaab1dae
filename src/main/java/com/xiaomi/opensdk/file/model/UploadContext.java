/*
 * Declares an empty class with no fields or methods; unlike the parameter classes, it implements
 * no interface.
 */
package com.xiaomi.opensdk.file.model;

public class UploadContext {
}
