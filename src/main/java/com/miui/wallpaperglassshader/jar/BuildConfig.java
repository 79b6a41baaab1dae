package com.miui.wallpaperglassshader.jar;

public final class BuildConfig {
}
