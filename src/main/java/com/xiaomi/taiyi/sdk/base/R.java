package com.xiaomi.taiyi.sdk.base;

public final class R {
}
