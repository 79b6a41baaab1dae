/*
 * Abstract generic class that implements IFileRequestor without adding any members.
 */
package com.xiaomi.micloudsdk.file;

public abstract class MiCloudFileRequestor<T> implements IFileRequestor<T> {

}
