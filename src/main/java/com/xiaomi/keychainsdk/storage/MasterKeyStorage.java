/*
 * Method-less interface implemented by both the HardwareMasterKeyStorage and
 * SoftwareMasterKeyStorage singletons.
 */
package com.xiaomi.keychainsdk.storage;

public interface MasterKeyStorage {

}
