package com.xiaomi.taiyi.sdk.core;

public final class R {
}
