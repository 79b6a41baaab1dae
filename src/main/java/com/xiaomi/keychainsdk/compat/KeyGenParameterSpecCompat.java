package com.xiaomi.keychainsdk.compat;

/**
 * KeyGenParameterSpecCompat类方法兼容性封装
 */
public class KeyGenParameterSpecCompat {

}
