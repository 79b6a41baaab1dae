/*
 * Software MasterKeyStorage built once at class load; the private constructor leaves getInstance
 * as the way other classes reach it.
 */
package com.xiaomi.keychainsdk.storage;

public class SoftwareMasterKeyStorage implements MasterKeyStorage {

    //单例模式
    private static final SoftwareMasterKeyStorage sInstance = new SoftwareMasterKeyStorage();
    private SoftwareMasterKeyStorage() {}
    public static SoftwareMasterKeyStorage getInstance() {
        return sInstance;
    }

    private static class TransferContextInner implements TransferContext {
        //目前没有什么要做的
    }
}
