package com.xiaomi.keychainsdk.request.context;

/**
 * KeyBagManager需要的ServerMasterKeyInfo
 */
public interface ServerMasterKeyInfo {
}
