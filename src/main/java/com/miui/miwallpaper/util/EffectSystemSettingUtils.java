package com.miui.miwallpaper.util;

/** Device facts the wallpaper effects adapt to. */
public class EffectSystemSettingUtils {
    /** A foldable (inner screen) device. */
    public static final boolean IS_FOLD_DEVICE = miuix.os.Build.IS_FOLD_INSIDE;
}
