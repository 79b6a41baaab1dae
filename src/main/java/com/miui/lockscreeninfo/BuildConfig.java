package com.miui.lockscreeninfo;

public final class BuildConfig {
}
