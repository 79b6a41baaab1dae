package com.xiaomi.taiyi.api.segment;

public final class R {
}
