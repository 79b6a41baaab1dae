package com.xiaomi.taiyi.api.segment;

/**
 * 自动生成的配置
 */
public final class BuildConfig {
}
