/*
 * Exposes the drawable a view draws over its gradient content.
 */
package com.miui.aod.widget;

import android.graphics.drawable.Drawable;

public interface IGradientView {

    Drawable getGradientOverlayDrawable();
}
