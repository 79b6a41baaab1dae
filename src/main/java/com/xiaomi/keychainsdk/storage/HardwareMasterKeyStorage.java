/*
 * Hardware-backed MasterKeyStorage kept as one eagerly built instance; @TargetApi tells lint to
 * treat the class as targeting Android P.
 */
package com.xiaomi.keychainsdk.storage;

import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.P)
public class HardwareMasterKeyStorage implements MasterKeyStorage {

    //单例模式
    private static final HardwareMasterKeyStorage sInstance;

    static {
        sInstance = new HardwareMasterKeyStorage();
    }

    /**
     * Returns the instance built in the static block without any condition, so the result is never
     * null here.
     */
    @SuppressWarnings("unused")
    public static HardwareMasterKeyStorage getInstanceIfSupport() {
        return sInstance;
    }

    private HardwareMasterKeyStorage() {


    }

    private static class TransferContextInner implements TransferContext {

    }

    private final Object mTransferKeyLock = new Object();


}
