/*
 * Interface declaring no methods, implemented by KeyImporterInner inside MasterKeyStorageManager.
 */
package com.xiaomi.keychainsdk.storage;

public interface KeyImporter {
}
