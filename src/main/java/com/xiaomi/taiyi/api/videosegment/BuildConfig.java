package com.xiaomi.taiyi.api.videosegment;

/**
 * 自动生成的配置
 */
public final class BuildConfig {
}
