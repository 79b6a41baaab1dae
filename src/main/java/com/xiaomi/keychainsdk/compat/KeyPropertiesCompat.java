package com.xiaomi.keychainsdk.compat;

/**
 * 兼容封装类
 */
public class KeyPropertiesCompat {
}
