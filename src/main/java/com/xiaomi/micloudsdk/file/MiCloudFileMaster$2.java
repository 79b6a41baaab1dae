package com.xiaomi.micloudsdk.file;

/**
 * Implements the provider interface, which requires no methods.
 */
class MiCloudFileMaster$2 implements MiCloudFileMaster.DownloadParameterProvider {
}
