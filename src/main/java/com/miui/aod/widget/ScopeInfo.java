/*
 * Holds one style's image, thumbnail and point-list resource ids, plus the wedge radius, which
 * defaults to 310.
 */
package com.miui.aod.widget;

public final class ScopeInfo {
    public int mClipR = 310;
    public int mResIdImage;
    public int mResIdThumbnail;
    public int mPoints;

    ScopeInfo(int imageRes, int thumRes, int pointsRes) {
        mResIdImage = imageRes;
        mResIdThumbnail = thumRes;
        mPoints = pointsRes;
    }
}
