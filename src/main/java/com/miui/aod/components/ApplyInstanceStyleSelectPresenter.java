/*
 * Applies the chosen always-on-display style as soon as the screen pauses, with no apply button.
 * On pause, an image-selector view applies itself. For any other view, the current StyleInfo is
 * serialized to JSON with Gson and sent by its runtime type to a super-wallpaper,
 * blank-super-wallpaper or generic apply path. Each path runs on the shared background thread.
 */
package com.miui.aod.components;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.miui.aod.AODApplication;
import com.miui.aod.Utils;
import com.miui.aod.category.BlankSuperWallpaperCategoryInfo;
import com.miui.aod.category.SuperWallpaperCategoryInfo;
import com.miui.aod.common.BackgroundThread;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.view.BaseStyleSelectView;
import com.miui.aod.components.view.ImageSelectorStyleSelectView;
import com.miui.aod.settings.RouterActivity;

public class ApplyInstanceStyleSelectPresenter extends BaseStyleSelectPresenter {
    public ApplyInstanceStyleSelectPresenter(Context context, BaseStyleSelectView view, Intent intent) {
        super(context, view, intent);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        BaseStyleSelectView styleSelectView = mStyleSelectView;
        // Image-selector views skip the JSON route and apply on their own.
        if (styleSelectView instanceof ImageSelectorStyleSelectView) {
            ((ImageSelectorStyleSelectView) styleSelectView).applyStyleAsync();
        } else {
            StyleInfo styleInfo = styleSelectView.getStyleInfo();
            // With no selected style nothing is applied, but the base pause handling below still
            // runs.
            if (styleInfo != null) {
                String param = new Gson().toJson(styleInfo);
                if (styleInfo instanceof SuperWallpaperCategoryInfo) {
                    applyStyleParameterForSuperWallpaper(param);
                } else if (styleInfo instanceof BlankSuperWallpaperCategoryInfo) {
                    applyStyleParameterForBlankSuperWallpaper(param);
                } else {
                    // Other styles go through the inherited ApplyTask, which stores them under the
                    // category read from the launching intent rather than a fixed name.
                    applyStyleParameter(param);
                }
            }
        }

        // Stops the minute timer only after the apply work has been posted.
        super.onPause(owner);
    }

    /**
     * Stores the JSON under the fixed category super_wallpaper, turns the super-wallpaper flag on,
     * then asks to enable AOD, in one background task so these steps keep that order.
     */
    private void applyStyleParameterForSuperWallpaper(String param) {
        BackgroundThread.getHandler().post(() -> {
            Utils.setAodUsingCategoryParam(mContext, "super_wallpaper", param);
            Utils.setUsingSuperWallpaperStyleState(mContext, true);
            RouterActivity.tryToEnableAod(AODApplication.sInstance, "ApplyInstanceStyleSelectPresenter");
        });
    }

    /**
     * Same as the super-wallpaper path, but under blank_super_wallpaper; the flag is still set to
     * true.
     */
    private void applyStyleParameterForBlankSuperWallpaper(String param) {
        BackgroundThread.getHandler().post(() -> {
            Utils.setAodUsingCategoryParam(mContext, "blank_super_wallpaper", param);
            Utils.setUsingSuperWallpaperStyleState(mContext, true);
            RouterActivity.tryToEnableAod(AODApplication.sInstance, "ApplyInstanceStyleSelectPresenter");
        });
    }

    /**
     * Applying happens on pause, so there is no button; ApplyTask also gets false and shows no
     * success toast on the generic path.
     */
    @Override
    public boolean needApplyBtn() {
        return false;
    }

}
