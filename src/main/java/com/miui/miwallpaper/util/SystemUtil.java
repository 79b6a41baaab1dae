package com.miui.miwallpaper.util;

/** Build switches of the wallpaper effects. */
public class SystemUtil {
    /**
     * Whether the animator resets the reveal when the screen goes off. This build keeps the
     * reveal: the wallpaper host that turns screens off is not part of it.
     */
    public static final boolean IS_REVEAL_OFF_WHEN_SCREEN_OFF = false;
}
