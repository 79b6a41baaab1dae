package com.xiaomi.keychainsdk.constant;

/**
 * KeyBagSDK密钥常量
 */
public class KeyBagKeyConfig {
}
