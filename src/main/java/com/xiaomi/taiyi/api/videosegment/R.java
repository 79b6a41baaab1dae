package com.xiaomi.taiyi.api.videosegment;

public final class R {
}
