/*
 * Package-private class that holds only an empty nested StorageType interface.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

class ResponseParameters {
    public interface StorageType {
    }
}
