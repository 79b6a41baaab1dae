/*
 * Builds and drives the AOD clock view for one size. The inflateView overloads turn a category
 * name, a category plus style name, or the current category into a StyleInfo. That StyleInfo goes
 * to the AodContainerView, which returns the IAodClock that later calls act on. The controller
 * keeps that container and clock, and the update, release and gravity methods forward to the clock
 * only when it implements the matching interface.
 */
package com.miui.aod;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.miui.aod.category.CategoryConstants;
import com.miui.aod.category.CategoryFactory;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.view.AodContainerView;
import com.miui.aod.widget.FlipILinkageClock;
import com.miui.aod.widget.IAodClock;
import com.miui.aod.widget.IAodView;
import com.miui.aod.widget.ILinkageClock;
import com.miui.aod.widget.OnClockColorChangeListener;
import com.miui.aod.widget.OneLineClock;
import com.miui.aod.widget.SunSelector;

public class AODStyleController {

    private final int mSize;
    /**
     * Copied into each StyleInfo before the container update, so it must be set before inflateView
     * to take effect.
     */
    private boolean mForAodNotification = false;// notification use this view for update

    // 作为containerView的update返回。
    IAodClock mAodClock = null;
    private AodContainerView mAodContainerView;

    /**
     * The size is fixed for this controller and passed to every container update and clock color
     * update; SMALL also enables the gravity change in updateAodBgGravitiy.
     */
    public AODStyleController(int size) {
        this.mSize = size;
    }

    public void setForAodNotification(boolean forAodNotification) {
        mForAodNotification = forAodNotification;
    }

    public IAodClock inflateView(@NonNull View view) {
        return inflateView(view, Utils.getAodUsingCategoryName(view.getContext()));
    }

    public static StyleInfo getStyleInfo(@NonNull Context context) {
        // When the super wallpaper style is on and the chosen category does not support that mode,
        // the "super_wallpaper" category is used instead; otherwise the chosen category is kept.
        StyleInfo styleInfo = CategoryFactory.createStyleInfo(context, Utils.getAodUsingCategoryName(context));
        if (Utils.isUsingSuperWallpaperStyle(context)) {
            if (!styleInfo.supportSuperWallpaperMode()) {
                styleInfo = CategoryFactory.createStyleInfo(context, "super_wallpaper");
            }
        }
        return styleInfo;
    }

    public static StyleInfo getStyleInfo(@NonNull Context context, String category) {
        return CategoryFactory.createStyleInfo(context, category);
    }

    public static boolean isBigTimeStyle(@NonNull Context context) {
        return "big_time".equals(Utils.getAodUsingCategoryName(context));
    }

    public IAodClock inflateView(@NonNull View view, String category) {
        StyleInfo styleInfo = CategoryFactory.createStyleInfo(view.getContext(), category);
        return inflateView(view, styleInfo);
    }

    public IAodClock inflateView(@NonNull View view, String category, String styleName) {
        StyleInfo styleInfo = CategoryFactory.createStyleInfo(view.getContext(), category, styleName);
        return inflateView(view, styleInfo);
    }


    // category info 创建view
    public IAodClock inflateView(@NonNull View view, StyleInfo styleInfo) {
        // Any other view is ignored, and the previously stored clock, possibly null, is returned
        // unchanged.
        if (view instanceof AodContainerView) {
            mAodContainerView = ((AodContainerView) view);
            styleInfo.setForAodNotification(mForAodNotification);
            mAodClock = mAodContainerView.update(styleInfo, mSize);
        }
        return mAodClock;
    }

    public void handleUpdateTime(boolean resumed) {
        if (mAodContainerView != null) {
            mAodContainerView.handleUpdateTime(resumed);
        }
    }

    public boolean handleUpdateNotificationIcons(IAodView notificationAodView) {
        return mAodClock != null && ((mAodClock.handleUpdateNotificationIcons(notificationAodView)));
    }

    void setSunImage(int styleIndex, View sunView) {
        ImageView sunImage = sunView.findViewById(R.id.aod_sun_layout);
        if (sunImage != null) {
            ViewGroup.LayoutParams sunParams = sunImage.getLayoutParams();
            sunParams.width = sunView.getContext().getResources().getDimensionPixelOffset(R.dimen.miui_aod_sun_width_type_04);
            sunImage.setLayoutParams(sunParams);
            // The width is always set, but the image changes only for an index from 0 to
            // SunSelector's drawable count minus one, so -1 or a larger index keeps the current
            // image.
            if (styleIndex >= 0 && styleIndex < SunSelector.getDrawableLength()) {
                sunImage.setImageResource(SunSelector.getSunImage(styleIndex));
            }
        }
    }

    /**
     * Needs a prior inflateView with an AodContainerView; before that the container field is null.
     */
    public void setClockViewVisible(boolean visible) {
        mAodContainerView.setClockViewVisible(visible);
    }

    public void releaseResources() {
        if (mAodClock != null) {
            if (mAodClock instanceof ILinkageClock) {
                ((ILinkageClock) mAodClock).releaseResources();
            }
        }
    }

    public int getClockGravity() {
        if (mAodClock != null) {
            return mAodClock.getClockGravity();
        }
        // Integer.MAX_VALUE means no clock has been inflated yet.
        return Integer.MAX_VALUE;
    }

    public void updateClockColor() {
        if (mAodClock != null) {
            if (mAodClock instanceof OnClockColorChangeListener) {
                ((OnClockColorChangeListener) mAodClock).updateClockColor(mSize);
            }
        }
    }

    public void updateClockOrientation() {
        if (mAodClock != null) {
            if (mAodClock instanceof FlipILinkageClock) {
                ((FlipILinkageClock) mAodClock).onRotationChanged();
            }
        }
    }

    public void updateAodBgGravitiy() {
        View aodBgView = mAodContainerView.findViewById(R.id.aod_sun_layout);
        // Centers the sun layout only for a OneLineClock on a SMALL controller whose sun layout
        // sits in a FrameLayout; the container must already be stored by inflateView.
        if (mAodClock != null && mAodClock instanceof OneLineClock && aodBgView != null && aodBgView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            if (mSize == CategoryConstants.SMALL) {
                ((FrameLayout.LayoutParams) aodBgView.getLayoutParams()).gravity = Gravity.CENTER;
            }
        }
    }
}
