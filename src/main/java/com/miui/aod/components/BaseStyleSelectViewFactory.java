/*
 * Maps the view class name reported by a StyleInfo to a new instance of that style selection view.
 * The name is matched against a fixed set of fully qualified class names, and the matching
 * constructor is called with the context. A new view class must be added here as a case before it
 * can be created. A null StyleInfo, an empty name or an unmatched name yields null, which the
 * presenter factory treats as failure.
 */
package com.miui.aod.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.view.BaseStyleSelectView;
import com.miui.aod.components.view.ClockStyleSelectView;
import com.miui.aod.components.view.DescriptionAndImageStyleSelectView;
import com.miui.aod.components.view.DescriptionStyleSelectView;
import com.miui.aod.components.view.GradientColorStyleSelectView;
import com.miui.aod.components.view.ImageSelectorStyleSelectView;
import com.miui.aod.components.view.LinkageStyleSelectView;
import com.miui.aod.components.view.PureColorAndImageStyleSelectView;
import com.miui.aod.components.view.SuperWallpaperStyleSelectView;
import com.miui.aod.components.view.TextStyleSelectView;
import com.miui.aod.components.view.ThemeStyleView;

public class BaseStyleSelectViewFactory {

    private BaseStyleSelectViewFactory() {

    }

    private final static String TAG = "BaseStyleSelectViewFactory";

    /**
     * Each call builds a fresh view; nothing is cached.
     */
    public static BaseStyleSelectView createStyleSelectView(Context context, StyleInfo styleInfo) {
        if (styleInfo == null) {
            return null;
        }
        // The name must match in full, package included; a short or renamed name falls through to
        // default.
        String viewName = styleInfo.getStyleSelectOrThemeViewName();
        Object selectView = null;
        // Null or empty names skip the switch, since switching on a null String throws.
        if (!TextUtils.isEmpty(viewName)) {
            switch (viewName) {
                case "com.miui.aod.components.view.DescriptionStyleSelectView":
                    selectView = new DescriptionStyleSelectView(context);
                    break;
                case "com.miui.aod.components.view.ClockStyleSelectView":
                    selectView = new ClockStyleSelectView(context);
                    break;
                case "com.miui.aod.components.view.SuperWallpaperStyleSelectView":
                    selectView = new SuperWallpaperStyleSelectView(context);
                    break;
                case "com.miui.aod.components.view.TextStyleSelectView":
                    selectView = new TextStyleSelectView(context);
                    break;
                case "com.miui.aod.components.view.DescriptionAndImageStyleSelectView":
                    selectView = new DescriptionAndImageStyleSelectView(context);
                    break;
                case "com.miui.aod.components.view.ImageSelectorStyleSelectView":
                    selectView = new ImageSelectorStyleSelectView(context);
                    break;
                case "com.miui.aod.components.view.PureColorAndImageStyleSelectView":
                    selectView = new PureColorAndImageStyleSelectView(context);
                    break;
                case "com.miui.aod.components.view.GradientColorStyleSelectView":
                    selectView = new GradientColorStyleSelectView(context);
                    break;
                case "com.miui.aod.components.view.LinkageStyleSelectView":
                    selectView = new LinkageStyleSelectView(context);
                    break;
                case "com.miui.aod.components.view.ThemeStyleView":
                    selectView = new ThemeStyleView(context);
                    break;
                // Unmatched names are reported through Log.wtf and leave selectView null.
                default:
                    Log.wtf(TAG, "Could not inflate subclass " + viewName);
                    break;
            }
        }
        // Casting null is allowed, so every failed lookup returns null here.
        return (BaseStyleSelectView) selectView;
    }
}
