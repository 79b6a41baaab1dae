/*
 * Package-private download parameter provider that declares no methods of its own.
 */
package com.xiaomi.micloudsdk.file;

class DuplicateEmptyDownloadParameterProvider implements MiCloudFileMaster.DownloadParameterProvider {
}
