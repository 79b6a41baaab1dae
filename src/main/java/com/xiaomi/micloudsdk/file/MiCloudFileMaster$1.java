package com.xiaomi.micloudsdk.file;

/**
 * Implements the provider interface, which requires no methods.
 */
class MiCloudFileMaster$1 implements MiCloudFileMaster.DownloadParameterProvider {
}
