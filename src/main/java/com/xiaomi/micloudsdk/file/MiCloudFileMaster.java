/*
 * Generic public class that holds only an empty nested DownloadParameterProvider interface.
 */
package com.xiaomi.micloudsdk.file;

public class MiCloudFileMaster<T> {

    public interface DownloadParameterProvider {
    }

}
