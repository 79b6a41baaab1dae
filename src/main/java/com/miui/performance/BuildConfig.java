package com.miui.performance;

public final class BuildConfig {
}
