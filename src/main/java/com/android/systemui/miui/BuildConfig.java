package com.android.systemui.miui;

public final class BuildConfig {
}
