/*
 * Holds a sensor wallpaper's thumbnail paths and animation numbers as a mutable data class whose
 * nullable fields all have defaults.
 */
package com.miui.keyguard.editor.data.bean

import android.graphics.Bitmap

data class SensorWallpaperPrams(
    var thumbnailPath: String? = null,
    var smallThumbnailPath: String? = null,
    var allFrames: Int? = -1,
    var smallFrames: Int? = 0,
    var stiffness: Int? = 10,
    var duration: Int? = 0,
    var factor: Float? = 0f,
    var animType: String? = null
) {
    /**
     * The backing field is JVM-transient, so serializers that honor that flag skip this bitmap.
     */
    @Transient
    var currentSmallSensorWallpaper: Bitmap? = null
}
