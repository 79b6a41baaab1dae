/*
 * Matches a MIME type exactly against the Dolby Vision type; a null type gives false.
 */
package com.miui.keyguard.editor.video;

import android.text.TextUtils;

public class VideoWallpaperUtils {
    public static boolean isDolbyVisionVideo(String mimeType) {
        return TextUtils.equals(mimeType, "video/dolby-vision");
    }
}
