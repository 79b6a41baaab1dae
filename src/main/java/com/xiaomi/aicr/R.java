package com.xiaomi.aicr;

public final class R {}
