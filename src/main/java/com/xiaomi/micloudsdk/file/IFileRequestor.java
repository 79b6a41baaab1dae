/*
 * Generic public interface for file requestors that declares no methods.
 */
package com.xiaomi.micloudsdk.file;

public interface IFileRequestor<T> {}
