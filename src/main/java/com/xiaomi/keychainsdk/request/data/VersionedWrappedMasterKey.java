package com.xiaomi.keychainsdk.request.data;

/**
 * 带有keyVersion的VersionedWrappedMasterKey
 */
public class VersionedWrappedMasterKey {
}
