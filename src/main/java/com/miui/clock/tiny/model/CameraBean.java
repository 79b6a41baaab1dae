/*
 * Holds camera icon display values: icon and background colors, blur and deep-wallpaper flags, a
 * template id, whether the wallpaper under the camera area is dark, a scale and a type. All of
 * them are read through getters only.
 */
package com.miui.clock.tiny.model;

public class CameraBean {
    private int cameraIconColor;
    private int cameraIconBgColor;
    private boolean isDeepCameraWallpaper;
    private boolean isCameraIconBgBlur;
    private String templateId;
    private boolean isCameraBlockAreaWallpaperDark;
    private float mScale;
    private int mType;

    /**
     * Builds a one-line summary of the fields for log output. The template id is not part of it.
     */
    @Override
    public String toString() {
        return "CameraBean{" +
                "cameraIconColor=" + cameraIconColor +
                ", cameraIconBgColor=" + cameraIconBgColor +
                ", isDeepCameraWallpaper=" + isDeepCameraWallpaper +
                ", isCameraIconBgBlur=" + isCameraIconBgBlur +
                ", isCameraBlockAreaWallpaperDark=" + isCameraBlockAreaWallpaperDark +
                ", mScale=" + mScale +
                ", mType=" + mType +
                '}';
    }

    public int getType() {
        return mType;
    }

    public float getScale() {
        return mScale;
    }

    public int getCameraIconColor() {
        return cameraIconColor;
    }

    public int getCameraIconBgColor() {
        return cameraIconBgColor;
    }

    public boolean isDeepCameraWallpaper() {
        return isDeepCameraWallpaper;
    }

    public boolean isCameraIconBgBlur() {
        return isCameraIconBgBlur;
    }

    public String getTemplateId() {
        return templateId;
    }

    public boolean isCameraBlockAreaWallpaperDark() {
        return isCameraBlockAreaWallpaperDark;
    }
}
