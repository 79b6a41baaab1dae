/*
 * Extends ImageView with only a protected constructor passing a null Context.
 */
package com.miui.launcher.views;

import android.widget.ImageView;

public class IconView extends ImageView {

    protected IconView() {
        super(null);
    }
}
