/*
 * Two callbacks, one for each transfer direction, each reporting the bytes done so far and the
 * total.
 */
package com.xiaomi.opensdk.file.model;

/** Told of a file transfer's progress in bytes: sent while uploading, received while downloading. */
public interface MiCloudFileListener {
    void onDataSended(long current, long total);

    void onDataReceived(long current, long total);
}
