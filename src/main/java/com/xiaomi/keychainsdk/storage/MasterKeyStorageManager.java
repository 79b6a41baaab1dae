/*
 * Central dispatcher holding both MasterKeyStorage singletons, with an eagerly built shared
 * instance in sInstance.
 */
package com.xiaomi.keychainsdk.storage;

/**
 * 负责对MasterKeyStorage的操作进行统一调度
 */
public class MasterKeyStorageManager {
    private static final MasterKeyStorageManager sInstance = new MasterKeyStorageManager();



    private final HardwareMasterKeyStorage mHardwareStorage;
    private final SoftwareMasterKeyStorage mSoftwareStorage;

    /**
     * The constructor is public, so instances besides sInstance can exist; each one refers to the
     * same two storage singletons.
     */
    public MasterKeyStorageManager() {
        mSoftwareStorage = SoftwareMasterKeyStorage.getInstance();
        mHardwareStorage = HardwareMasterKeyStorage.getInstanceIfSupport();
    }

    private class KeyImporterInner implements KeyImporter {


    }
}
