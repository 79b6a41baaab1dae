package com.xiaomi.keychainsdk.request.context;

/**
 * 手机端保存的ServerMasterKey信息
 */
public class ServerMasterKeyContext {
}
