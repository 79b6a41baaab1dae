package com.miui.clock.tiny;

public final class BuildConfig {
}
