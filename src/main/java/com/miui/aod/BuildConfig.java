package com.miui.aod;

public final class BuildConfig {
}
