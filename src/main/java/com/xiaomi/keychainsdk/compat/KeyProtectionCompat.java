package com.xiaomi.keychainsdk.compat;

/**
 * KeyProtectionCompat类方法兼容性封装
 */
@SuppressWarnings("unused")
public class KeyProtectionCompat {

}
