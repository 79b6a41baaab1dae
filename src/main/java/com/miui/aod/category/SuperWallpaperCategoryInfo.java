/*
 * Holds the on-screen positions of the clock, dual clock and notification area for a full-screen
 * wallpaper style, stored as fractions and filled from JSON through the Gson field names. An
 * instance initializer derives a vertical band from the top padding dimension and the real screen
 * height, and translateYPosition squeezes every stored Y fraction into that band. setBg turns the
 * fractions into margins on the clock, dual-clock and notification containers, either scaled into
 * a small cropped preview when context is 2 or at full screen size otherwise. The layout-param
 * overrides force full-screen containers so those margins can place views anywhere.
 */
package com.miui.aod.category;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.collection.ArrayMap;

import com.google.gson.annotations.SerializedName;
import com.miui.aod.AODApplication;
import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.components.ApplyInstanceStyleSelectPresenter;
import com.miui.aod.components.view.SuperWallpaperStyleSelectView;
import com.miui.aod.util.DeviceInfo;
import com.miui.aod.util.WallPaperUtils;
import com.miui.aod.widget.IAodClock;
import com.miui.aod.widget.SuperWallpaperClock;

import java.util.Map;

public class SuperWallpaperCategoryInfo extends CategoryInfo {
    /**
     * X fractions are multiplied by the preview width; Y fractions first go through
     * translateYPosition and are then multiplied by the preview height.
     */
    @SerializedName("clock_position_x")
    private float mClockPositionX;
    @SerializedName("clock_position_y")
    private float mClockPositionY;
    /**
     * Unlike the single clock's X, this value is used directly as a start margin, measured from
     * the left edge.
     */
    @SerializedName("dual_clock_position_x_anchor_right")
    private float mDualClockPositionX;
    @SerializedName("dual_clock_position_y")
    private float mDualClockPositionY;
    @SerializedName("notification_position_y")
    private float mNotificationPositionY;

    @SerializedName("support_change_with_time")
    private int mSupportChangeWithTime;

    public SuperWallpaperCategoryInfo() {
        super("super_wallpaper");
    }

    /**
     * The notification Y position is not touched here, so it keeps whatever deserialization or its
     * default of 0 gave it.
     */
    public void setData(float clockPositionX, float clockPositionY, float dualClockPositionX,
                        float dualClockPositionY, int supportChangeWithTime) {
        mClockPositionX = clockPositionX;
        mClockPositionY = clockPositionY;
        mDualClockPositionX = dualClockPositionX;
        mDualClockPositionY = dualClockPositionY;
        mSupportChangeWithTime = supportChangeWithTime;
    }

    public float getClockPositionY() {
        return mClockPositionY;
    }

    public float getClockPositionX() {
        return mClockPositionX;
    }

    public float getDualClockPositionY() {
        return mDualClockPositionY;
    }

    public float getDualClockPositionX() {
        return mDualClockPositionX;
    }

    public float getNotificationPositionY() {
        return mNotificationPositionY;
    }

    public int getSupportChangeWithTime() {
        return mSupportChangeWithTime;
    }

    /**
     * 纵向可用区域的上下边界（占屏幕高度的比例），去掉顶部留白后居中
     */
    public final transient float sRangeTopRate;
    /**
     * Marked transient so Gson does not write or read them; each instance recomputes them from
     * resources, so AODApplication.sInstance must exist before any instance is created.
     */
    public final transient float sRangeBottomRate;

    {
        int topNotchHeight = AODApplication.sInstance.getResources().getDimensionPixelOffset(R.dimen.aod_item_top_padding);
        Point realSize = DeviceInfo.getRealSize();

        // The band is centred and as tall as the screen minus the padding's share. For example, 100
        // px padding on a 2000 px screen gives top 0.025 and bottom 0.975.
        sRangeTopRate = (topNotchHeight / (float) realSize.y) / 2;
        sRangeBottomRate = 1 - sRangeTopRate;
    }

    /**
     * Maps 0..1 linearly onto the band; with top 0.025 and bottom 0.975, 0 gives 0.025, 0.5 gives
     * 0.5 and 1 gives 0.975.
     */
    private float translateYPosition(float originPosition) {
        return sRangeTopRate + (sRangeBottomRate - sRangeTopRate) * originPosition;
    }

    @Override
    public IAodClock createAodClock(boolean isLocked, int context) {
        return new SuperWallpaperClock(context);
    }


    /**
     * Sizes the preview image, then sets clock, dual-clock and notification margins; without the
     * super_wallpaper_style_preview view nothing beyond the base class's work happens.
     */
    @Override
    public void setBg(View previewView, int context) {
        super.setBg(previewView, context);
        Context ctx = previewView.getContext();

        ImageView ivPreview = previewView.findViewById(R.id.super_wallpaper_style_preview);
        if (ivPreview == null) {
            return;
        }

        Point realSize = DeviceInfo.getRealSize();

        ViewGroup.MarginLayoutParams ivParams = (ViewGroup.MarginLayoutParams) ivPreview.getLayoutParams();

        // Hidden first so that only the context 2 branch shows the wallpaper image.
        ivPreview.setVisibility(View.GONE);
        if (context == 2) {
            ivParams.width = Utils.getSmallViewWidth(ctx);
            ivParams.height = ctx.getResources().getDimensionPixelOffset(R.dimen.aod_preview_height);
        } else {
            ivParams.width = realSize.x;
            ivParams.height = realSize.y;
        }
        ivPreview.setLayoutParams(ivParams);

        View aodRoot = (View) ivPreview.getParent();
        ViewGroup.LayoutParams rootParam = aodRoot.getLayoutParams();

        View clockView = aodRoot.findViewById(R.id.clock_container);
        View dualClockView = aodRoot.findViewById(R.id.dual_clock_container);
        // The notification block is reached as the parent of statusbar_bg and stretched to full
        // width, so a top margin alone positions it.
        LinearLayout notificationContainer = (LinearLayout) aodRoot.findViewById(R.id.statusbar_bg).getParent();
        notificationContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        if (context == 2) {
            ivPreview.setVisibility(View.VISIBLE);
            ivPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ivPreview.setImageIcon(WallPaperUtils.getWallpaperPreview());

            //按屏幕宽高比算出预览的完整高度，再按小预览高度居中偏移clock的位置
            float widthToHeightRatio = 1.0f * realSize.y / realSize.x;
            // The small preview shows a centre crop of a screen-shaped image; on a 1080x2400
            // screen with a 540 px preview width this gives 1200 px, and with a 900 px small view
            // previewTop is 150, which is subtracted from each top margin.
            int previewHeight = (int) (ivParams.width * widthToHeightRatio);
            int previewTop = (previewHeight - Utils.getSmallViewHeight(previewView.getContext())) / 2;

            // The stored X marks the clock's right edge, so 0.8 on a 540 px width leaves a 108 px
            // end margin.
            int endMargin = (int) ((1 - getClockPositionX()) * ivParams.width);
            int clockTop = (int) (translateYPosition(getClockPositionY()) * previewHeight);
            ((ViewGroup.MarginLayoutParams) clockView.getLayoutParams()).setMargins(0, clockTop - previewTop, endMargin, 0);

            int dualClockStart = (int) (getDualClockPositionX() * ivParams.width);
            int dualClockTop = (int) (translateYPosition(getDualClockPositionY()) * previewHeight);
            ((ViewGroup.MarginLayoutParams) dualClockView.getLayoutParams()).setMargins(dualClockStart, dualClockTop - previewTop, 0, 0);
        } else {
            // Padding and root margins are cleared and the root is sized to the screen so every
            // margin below counts from the screen's top-left corner.
            aodRoot.setPadding(0, 0, 0, 0);

            if (rootParam != null) {
                ((ViewGroup.MarginLayoutParams) rootParam).setMargins(0, 0, 0, 0);
                rootParam.width = ivParams.width;
                rootParam.height = ivParams.height;
            }

            //因为设置的是clock边缘位置，所以把当前宽度的0.xx替换为 1-0.xx
            int endMargin = (int) ((1 - getClockPositionX()) * ivParams.width);
            int clockTop = (int) (translateYPosition(getClockPositionY()) * ivParams.height);
            ((ViewGroup.MarginLayoutParams) clockView.getLayoutParams()).setMargins(0, clockTop, endMargin, 0);

            int dualClockStart = (int) (getDualClockPositionX() * ivParams.width);
            int dualClockTop = (int) (translateYPosition(getDualClockPositionY()) * ivParams.height);
            ((ViewGroup.MarginLayoutParams) dualClockView.getLayoutParams()).setMargins(dualClockStart, dualClockTop, 0, 0);
            // A stored 0 falls back to the bottom of the band; on a 2000 px screen with a 0.975
            // band bottom that is a 1950 px top margin.
            int notificationTop = getNotificationPositionY() != 0
                    ? (int) (translateYPosition(getNotificationPositionY()) * ivParams.height)
                    : (int) (translateYPosition(1) * ivParams.height);
            ((ViewGroup.MarginLayoutParams) notificationContainer.getLayoutParams()).setMargins(0, notificationTop, 0, 0);
        }
    }

    @Override
    public boolean usingNormalPositionStrategy() {
        return true;
    }


    /**
     * No notification or battery view is inflated and no top margin is added, leaving placement to
     * the margins setBg applies.
     */
    @Override
    public boolean needInflateNotification() {
        return false;
    }

    @Override
    public boolean needInflateBattery(Context ctx) {
        return false;
    }

    @Override
    public int getTopMargin(Context ctx) {
        return 0;
    }

    @Override
    public void dealAodContentContainerLayoutParams(ViewGroup.LayoutParams aodContainerParam, int context) {
        //强制填充全屏，以便支持任意位置的通知摆放。
        aodContainerParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
        aodContainerParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void dealContentLayoutParams(ViewGroup.LayoutParams layoutParams, int context) {
        //强制填充全屏，以便支持任意位置的通知摆放。
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void dealClockContentContainerLayoutParams(ViewGroup.LayoutParams layout, int context) {
        layout.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getTitleResId() {
        return R.string.item_super_wallpaper;
    }

    @Override
    public int getPreviewTopPaddingResId() {
        return R.dimen.super_wallpaper_category_info_preview_top_padding;
    }

    @Override
    public String getStyleSelectViewName() {
        return SuperWallpaperStyleSelectView.class.getName();
    }


    @Override
    public String getStyleSelectPresenterName(int context) {
        return ApplyInstanceStyleSelectPresenter.class.getName();
    }

    /**
     * A new map is built on each call, with the same value under both keys.
     */
    @Override
    public Map<String, Object> getParameterForAnalytic() {
        Map<String, Object> params = new ArrayMap<>();
        params.put("style_name", "super_wallpaper");
        params.put("style_event", "super_wallpaper");
        return params;
    }

    /**
     * True only when all four clock coordinates are zero or negative, as for an object never
     * filled; the notification position and supportChangeWithTime are ignored.
     */
    public boolean isInValid() {
        return mClockPositionX <= 0 &&
                mClockPositionY <= 0 &&
                mDualClockPositionX <= 0 &&
                mDualClockPositionY <= 0;
    }
}
