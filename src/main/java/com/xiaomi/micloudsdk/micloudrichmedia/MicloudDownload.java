/*
 * Holds only the nested Result enum, which has nine download outcome values.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

public class MicloudDownload {
    public enum Result {
        OK, Error, Cancel, NetTimeout, NeedRequest, DataCorrupted, SpaceOver, ServerDenyReadOnly, Unsupported;
    }
}
