package com.xiaomi.keychainsdk.compat;

/**
 * WrappedKeyEntryCompat类方法兼容性封装
 */
@SuppressWarnings("unused")
public class WrappedKeyEntryCompat {

}
