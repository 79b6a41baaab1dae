package com.xiaomi.keychainsdk;

import com.xiaomi.keychainsdk.request.context.ServerMasterKeyInfo;

/**
 * MasterKey管理者
 */
public class KeyBagMasterKeyManager {

    /**
     * KeyBagMasterKeyManager内部实现类
     */
    private static class ServerMasterKeyInfoInner implements ServerMasterKeyInfo {

    }
}
