package com.xiaomi.micloudsdk.sybedor;

/**
 * use this class to hold the reference to the type {@link com.xiaomi.micloudsdk.file.MiCloudFileMaster}
 */
public class MiCloudFileMasterRef<T> extends com.xiaomi.micloudsdk.file.MiCloudFileMaster<T> {
}
