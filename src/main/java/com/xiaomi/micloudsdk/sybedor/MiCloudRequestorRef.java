package com.xiaomi.micloudsdk.sybedor;

import com.xiaomi.micloudsdk.file.MiCloudFileRequestor;

/**
 * use this class to hold the reference to type {@link com.xiaomi.micloudsdk.file.MiCloudFileRequestor}
 */
public abstract class MiCloudRequestorRef<T> extends MiCloudFileRequestor<T> {
}
