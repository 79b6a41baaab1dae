/*
 * Lays out a doodle clock made of the digital clock content, two AOD doodle images and a battery
 * indicator, all sized from dimension resources multiplied by the clock info's scale.
 * setClockStyleInfo is the entry point and must run after inflation has found the child views. It
 * stores the info and then, in order, derives doodle colors, positions and scales the clock
 * content, places and tints the doodles, places the battery, sizes this view and sets doodle
 * visibility. AOD switches to separate dimensions, a top-left pivot scale and a visible battery.
 * Time, time zone and calendar calls go to the inner clock view.
 */
package com.miui.clock.tiny.doodle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;

import com.miui.clock.tiny.R;
import com.miui.clock.tiny.model.TinyClockInfo;
import com.miui.clock.tiny.model.TinyClockViewType;
import com.miui.clock.tiny.model.TinyMiuiBaseClock;
import com.miui.clock.tiny.widget.BatteryView;

import miuix.pickerwidget.date.Calendar;

public class DoodleClockView extends TinyMiuiBaseClock {

    private DoodleClockBaseView clockView;
    private DoodleClockInfo mClockInfo;
    private BatteryView mBatteryView;
    private ImageView mAodLeftDoodleView;
    private ImageView mAodRightDoodleView;
    private ConstraintLayout batteryLayout;
    public DoodleClockView(Context context) {
        this(context, null);
    }

    public DoodleClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoodleClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children come from the inflated layout; every init method below dereferences them, so
        // setClockStyleInfo must not run before this.
        clockView = findViewById(R.id.content_tiny_doodle);
        mBatteryView = findViewById(R.id.battery_doodle);
        batteryLayout = findViewById(R.id.battery_doodle_layout);
        mAodLeftDoodleView = findViewById(R.id.aod_left_doodle);
        mAodRightDoodleView = findViewById(R.id.aod_right_doodle);
    }

    @Override
    public void setClockStyleInfo(TinyClockInfo clockInfo) {
        // The cast requires a DoodleClockInfo; any other TinyClockInfo throws ClassCastException.
        mClockInfo = (DoodleClockInfo) clockInfo;
        Log.d("TinyMiuiClockView.DoodleClockView", "doodle clock change info " + mClockInfo.toString());
        clockView.setClockStyleInfo(mClockInfo);
        // initColor must precede initAodDoodle, which tints the doodles with the colors it stores;
        // updateAodDoodleVisibility runs last because it may clear the animation flag.
        initColor();
        initClockView(mClockInfo.getRotation());
        initAodDoodle();
        initBatteryView();
        initDoodleView(mClockInfo.getRotation());
        updateAodDoodleVisibility();
    }

    private void initColor() {
        int clocStyle = mClockInfo.getClockStyle();
        DoodleStyle.DoodleClockViewColorStyle colorStyle =
                DoodleStyle.colorStyles[clocStyle % DoodleStyle.colorStyles.length];
        mClockInfo.setLeftDoodleColor(colorStyle.getLeftDoodleColor());
        mClockInfo.setRightDoodleColor(colorStyle.getRightDoodleColor());
        if (mClockInfo.isAODType()) {
            // -1 is the ARGB int of opaque white; outside AOD the battery color is left as
            // previously set.
            mBatteryView.setBatteryColor(-1);
        }

    }

    private void initClockView(int rotation) {
        // Rotation value 2 selects the 180-degree margins; any other value uses the 0-degree ones.
        boolean isRotation180 = rotation == 2;
        boolean isAod = mClockInfo.isAODType();
        final Guideline guideline = clockView.findViewById(R.id.guideline);
        guideline.setGuidelinePercent(0.5F);

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) clockView.getLayoutParams();
        params.width = getDimen(R.dimen.tiny_doodle_base_view_width);
        params.height = getDimen(R.dimen.tiny_doodle_base_view_height);
        params.leftToLeft = ConstraintSet.PARENT_ID;
        params.topToTop = ConstraintSet.PARENT_ID;
        if (!isRotation180) {
            params.setMarginStart(getDimen(R.dimen.tiny_doodle_rotation_0_margin_left));
        } else {
            params.setMarginStart(getDimen(R.dimen.tiny_doodle_rotation_180_margin_left));
        }
        // In AOD this margin replaces whichever rotation margin was set just above.
        if (isAod) {
            params.setMarginStart(getDimen(R.dimen.tiny_doodle_aod_clock_margin_left));
        }
        clockView.setLayoutParams(params);

        if (isAod) {
            // In AOD the content shrinks toward its top-left corner so its start margin still
            // marks its left edge; otherwise it scales about its center at 1, undoing any earlier
            // AOD scale.
            clockView.setPivotX(0);
            clockView.setPivotY(0);
            clockView.setScaleX(getAodScaleMultiple());
            clockView.setScaleY(getAodScaleMultiple());
        } else {
            clockView.setPivotX(params.width/2f);
            clockView.setPivotY(params.height/2f);
            clockView.setScaleX(1);
            clockView.setScaleY(1);
        }
    }

    public void updateAodDoodleVisibility() {
        // 退出熄屏且需要动画时先保持可见，并清除动画标记
        if (mClockInfo.isDoAnimation() && !mClockInfo.isAODType()) {
            setAodDoodleVisibility(View.VISIBLE);
            mClockInfo.setDoAnimation(false);
            return;
        }
        setAodDoodleVisibility(mClockInfo.isAODType() ? View.VISIBLE : View.GONE);
    }

    public void setAodDoodleVisibility(int isVisibility) {
        mAodLeftDoodleView.setVisibility(isVisibility);
        mAodRightDoodleView.setVisibility(isVisibility);
    }
    private void initAodDoodle() {
        boolean isAod = mClockInfo.isAODType();

        ConstraintLayout.LayoutParams layoutParamsL = (ConstraintLayout.LayoutParams) mAodLeftDoodleView.getLayoutParams();
        ConstraintLayout.LayoutParams layoutParamsR = (ConstraintLayout.LayoutParams) mAodRightDoodleView.getLayoutParams();

        layoutParamsL.topToTop = ConstraintSet.PARENT_ID;
        // The left doodle hangs off the right doodle's left edge, and the right doodle is aligned
        // to the clock content's left edge, so both follow the clock's start margin.
        layoutParamsL.rightToLeft = mAodRightDoodleView.getId();
        layoutParamsL.width = getDimen(isAod ?
                R.dimen.tiny_doodle_aod_left_doodle_width :
                R.dimen.tiny_doodle_left_doodle_width);
        layoutParamsL.height = getDimen(isAod ?
                R.dimen.tiny_doodle_aod_left_doodle_height :
                R.dimen.tiny_doodle_left_doodle_height);
        layoutParamsL.setMargins(
                0,
                getDimen(isAod ?
                        R.dimen.tiny_doodle_aod_left_doodle_margin_top :
                        R.dimen.tiny_doodle_left_doodle_margin_top),
                getDimen(isAod ?
                        R.dimen.tiny_doodle_aod_left_doodle_margin_right :
                        R.dimen.tiny_doodle_left_doodle_margin_right),
                0
        );

        layoutParamsR.topToTop = ConstraintSet.PARENT_ID;
        layoutParamsR.leftToLeft = clockView.getId();
        layoutParamsR.width = getDimen(isAod ?
                R.dimen.tiny_doodle_aod_right_doodle_width :
                R.dimen.tiny_doodle_right_doodle_width);
        layoutParamsR.height = getDimen(isAod ?
                R.dimen.tiny_doodle_aod_right_doodle_height :
                R.dimen.tiny_doodle_right_doodle_height);
        layoutParamsR.setMargins(
                getDimen(isAod ?
                        R.dimen.tiny_doodle_aod_right_doodle_margin_left :
                        R.dimen.tiny_doodle_right_doodle_margin_left),
                getDimen(isAod ?
                        R.dimen.tiny_doodle_aod_right_doodle_margin_top :
                        R.dimen.tiny_doodle_right_doodle_margin_top),
                0,
                0
        );

        mAodLeftDoodleView.setLayoutParams(layoutParamsL);
        mAodRightDoodleView.setLayoutParams(layoutParamsR);


        // The drawables are tinted with the colors initColor stored in the info just before.
        Drawable leftDraw = getResources().getDrawable(DoodleStyle.mAodLeftDoodleResource);
        leftDraw.setTint(mClockInfo.getLeftDoodleColor());
        mAodLeftDoodleView.setImageDrawable(leftDraw);

        Drawable rightDraw = getResources().getDrawable(DoodleStyle.mAodRightDoodleResource);
        rightDraw.setTint(mClockInfo.getRightDoodleColor());
        mAodRightDoodleView.setImageDrawable(rightDraw);
    }
    private void initBatteryView() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) batteryLayout.getLayoutParams();
        layoutParams.leftToLeft = ConstraintSet.PARENT_ID;
        layoutParams.topToTop = ConstraintSet.PARENT_ID;
        layoutParams.width = getDimen(R.dimen.tiny_doodle_battery_width);
        layoutParams.height = getDimen(R.dimen.tiny_doodle_battery_height);
        // Each offset is padding plus margin, both scaled by getDimen; the battery is shown only
        // in AOD.
        int leftWidth = getDimen(R.dimen.tiny_doodle_aod_battery_padding_left)
                + getDimen(R.dimen.tiny_doodle_aod_battery_margin_left);
        int topHeight = getDimen(R.dimen.tiny_doodle_aod_battery_padding_top)
                + getDimen(R.dimen.tiny_doodle_aod_battery_margin_top);
        layoutParams.setMargins(leftWidth, topHeight, 0 , 0);
        batteryLayout.setLayoutParams(layoutParams);
        batteryLayout.setVisibility(mClockInfo.isAODType() ? VISIBLE : GONE);
    }
    @Override
    public TinyClockInfo getClockStyleInfo() {
        return mClockInfo;
    }

    public void initDoodleView(int rotation) {
        boolean isRotation180 = rotation == 2;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        boolean isAOD = mClockInfo.isAODType();
        // In AOD the view gets a fixed size whose height adds the top padding, so the padding does
        // not shrink the content; otherwise it fills its parent with a rotation-dependent top
        // padding. getLayoutParams must already be non-null here.
        if (isAOD) {
            setPadding(0, getDimen(R.dimen.tiny_doodle_aod_padding_top), 0, 0);
            layoutParams.height = getDimen(R.dimen.tiny_doodle_clock_aod_height) +
                    getDimen(R.dimen.tiny_doodle_aod_padding_top);
            layoutParams.width = getDimen(R.dimen.tiny_doodle_clock_aod_width);
        } else {
            int topHeight = isRotation180 ? R.dimen.tiny_doodle_rotation_180_padding_top :
                    R.dimen.tiny_doodle_rotation_0_padding_top;
            setPadding(0, getDimen(topHeight), 0, 0);
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    private float getAodScaleMultiple () {
        // Both widths pass through getDimen with the same scale, so the ratio comes mostly from
        // the resources: 300 px base and 240 px AOD give 0.8.
        int base = getDimen(R.dimen.tiny_doodle_base_view_width);
        int nowl = getDimen(R.dimen.tiny_doodle_base_view_aod_width);
        return (float)nowl / base;
    }

    @Override
    protected int getDimen(int id) {
        // Scales the resource pixel size by the info's scale and rounds half up: 33 px at scale
        // 0.5 is 16.5, plus 0.5 truncates to 17. Needs mClockInfo to be set.
        return (int) (getResources().getDimensionPixelSize(id) * mClockInfo.getScale() + 0.5);
    }

    private float getDesignScale() {
        // 最终显示的宽度除以设计稿原始宽度，即为最终的缩放比例
        return mClockInfo.getDesignWidthDp() / 372.0F;
    }

    public void setDesignWidthDp(float designWidth) {
        // A new design width changes the info's scale (width / 372), so all layout is recomputed
        // by rerunning setClockStyleInfo.
        mClockInfo.setDesignWidthDp(designWidth);
        setClockStyleInfo(mClockInfo);
    }

    @Override
    public void setBatteryColor(int color) {
        mBatteryView.setBatteryColor(color);
    }


    @Override
    public void setBatteryLevel(int level) {
        mBatteryView.setBatteryLevel(level);
    }

    @Override
    public View getIClockView(TinyClockViewType clockViewType) {
        View view;
        // Date, time and week views live inside clockView, the battery is this view's own child,
        // and any other type returns the whole clock.
        switch (clockViewType) {
            case DATE:
                view = clockView.getIClockView(TinyClockViewType.DATE);
                break;
            case TIME:
                view = clockView.getIClockView(TinyClockViewType.TIME);
                break;
            case WEEK:
                view = clockView.getIClockView(TinyClockViewType.WEEK);
                break;
            case BATTERY:
                view = mBatteryView;
                break;
            default:
                view = this;
        }
        return view;
    }

    @Override
    public int getMarginAOD() {
        return 0;
    }

    @Override
    public void updateTimeZone(String tzId) {
        // Time state is held by clockView; this and the next two methods only forward to it.
        clockView.updateTimeZone(tzId);
    }

    @Override
    public void updateTime() {
        clockView.updateTime();
    }

    @Override
    public Calendar getClockCalendar() {
        return clockView.getClockCalendar();
    }
}
