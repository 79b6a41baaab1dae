/*
 * A ConstraintLayout that places a battery border view and a BatteryView and colors them for the
 * doodle clock. updateLayout is the main entry point. It needs mBean and mBatteryView to be set,
 * then recolors from the bean's style and places the border according to rotation.
 * setNeedInverseColor, setDark and setDark180 only store flags, and initColor reads them on the
 * next updateLayout or setStyle call, so set them first. A change in screen density reruns
 * updateLayout, and every size goes through getDimen so that it follows designScale.
 */
package com.miui.clock.tiny.doodle;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.tiny.R;
import com.miui.clock.tiny.model.TinyClockBean;
import com.miui.clock.tiny.widget.BatteryView;

public class DoodleBatteryView extends ConstraintLayout {
    private int mDensityDpi;

    private Context mContext;
    private String TAG = DoodleBatteryView.class.getSimpleName();
    private TextView batteryBorderView;
    private GradientDrawable batteryBorderViewDrawable;
    private BatteryView mBatteryView;
    private int mType = 0;
    private int mRotation = 0;
    private boolean dark;
    /**
     * Dark flag that initColor reads in place of dark when mRotation is not 0.
     */
    private boolean dark180;
    private float designScale = 1.0f;

    private TinyClockBean mBean;
    private boolean needInverseColor = false;

    public DoodleBatteryView(Context context) {
        super(context, null);
        // Only this constructor records the starting density. With the attribute constructor
        // mDensityDpi stays 0, so the first configuration change that reports a density reruns
        // updateLayout.
        mDensityDpi = context.getResources().getDisplayMetrics().densityDpi;
        mContext = context;
    }

    public DoodleBatteryView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
    }

    public void updateLayout() {
        if (mBatteryView == null || mBean == null) {
            Log.w(TAG, "please init  BatteryView");
            return;
        }

        initColor(mBean.getStyle());

        // Both branches lay the view out the same way; type 2 also switches the battery view to
        // its normal display.
        if (mType != 2) {
            initBatteryView(mRotation);
        } else {
            initBatteryView(mRotation);
            mBatteryView.setNeedShowNormal(true);
        }
    }

    public void setType(int layoutType) {
        mType = layoutType;
        // Type 1 hides the battery and its border with GONE, so they take no space; any other type
        // shows them.
        mBatteryView.setVisibility(layoutType == 1 ? GONE : VISIBLE);
        batteryBorderView.setVisibility(layoutType == 1 ? GONE : VISIBLE);
    }

    private void initBatteryView(int position) {
        if (mBatteryView == null) {
            Log.w(TAG, "please init doodle BatteryView");
            return;
        }
        // Only position 2 selects the rotation-180 margins; every other value, including 0, uses
        // the rotation-0 margins.
        boolean isRotation0 = position != 2;

        LayoutParams batteryBorderViewLayoutParams = (LayoutParams) batteryBorderView.getLayoutParams();
        batteryBorderViewLayoutParams.width = getDimen(R.dimen.tiny_doodle_battery_width);
        batteryBorderViewLayoutParams.height = getDimen(R.dimen.tiny_doodle_battery_height);
        batteryBorderViewLayoutParams.leftToLeft = LayoutParams.PARENT_ID;
        batteryBorderViewLayoutParams.topToTop = LayoutParams.PARENT_ID;
        batteryBorderViewLayoutParams.setMargins(getDimen(isRotation0 ? R.dimen.tiny_doodle_rotation_0_battery_margin_left : R.dimen.tiny_doodle_rotation_180_battery_margin_left)
                , getDimen(isRotation0 ? R.dimen.tiny_doodle_rotation_0_battery_margin_top : R.dimen.tiny_doodle_rotation_180_battery_margin_top), 0, 0);
        batteryBorderView.setLayoutParams(batteryBorderViewLayoutParams);


        // The battery view's own scale is reset to 1, and the design scale is applied as the
        // view's X and Y scale.
        mBatteryView.setScale(1F);
        mBatteryView.setScaleX(getDesignScale());
        mBatteryView.setScaleY(getDesignScale());
    }

    public void setStyle(int style) {
        initColor(style);
    }

    private void initColor(int style) {
        boolean whiteIsChosen;
        final int N_MODE_NIGHTSTART = 1;
        final int N_MODE_AUTO = 4;
        final int N_MODE_AUTO_Time = 7;
        int whiteColor = Color.parseColor("#FFEBEAE8");
        int blackColor = Color.parseColor("#FF1E1E1E");
        boolean isDark;
        isDark = mRotation == 0 ? dark : dark180;

        // With inversion on, the choice follows the dark flag for the current rotation, and not
        // dark picks blackColor. Without inversion, styles 1, 4 and 7 pick blackColor, so style 4
        // strokes with #FF1E1E1E and style 2 with #FFEBEAE8.
        whiteIsChosen = needInverseColor ? !isDark : (style == N_MODE_NIGHTSTART || style == N_MODE_AUTO || style == N_MODE_AUTO_Time);

        int color = (whiteIsChosen) ? blackColor : whiteColor;

        // Clamped to at least 1 px so that a small design scale cannot round the stroke away to
        // nothing.
        int strokeWidth = Math.max(1, getDimen(R.dimen.tiny_doodle_battery_border_stroke_width));
        batteryBorderViewDrawable.setStroke(strokeWidth, color);
        mBatteryView.setBatteryColor(color);
    }

    private int getDimen(int resId) {
        // Scales the resource's pixel size and rounds half up: 25 px at scale 0.5 gives 12.5 +
        // 0.5, which truncates to 13.
        return (int) (getResources().getDimensionPixelSize(resId) * getDesignScale() + 0.5);
    }

    public float getDesignScale() {
        return designScale;
    }

    public void setNeedInverseColor(boolean need) {
        needInverseColor = need;
    }

    public void setNeedShowNormal(boolean need) {
        mBatteryView.setNeedShowNormal(need);
    }

    public void setDark(boolean dark) {
        this.dark = dark;
    }

    public void setDark180(boolean dark180) {
        this.dark180 = dark180;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only a density change triggers a relayout; other configuration changes are passed to
        // super and otherwise ignored.
        if (mDensityDpi != newConfig.densityDpi) {
            mDensityDpi = newConfig.densityDpi;
            updateLayout();
        }
    }
}
