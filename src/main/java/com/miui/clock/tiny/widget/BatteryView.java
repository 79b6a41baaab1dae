/*
 * Draws a battery glyph (an outline, an inner fill clipped from the left in proportion to the
 * level, normal or quick charging outlines, and a percentage label) and keeps it in step with
 * BatteryController callbacks. The callback is registered in onAttachedToWindow and removed in
 * onDetachedFromWindow, but only the two-argument constructor fetches the controller. Level
 * changes flow through setBatteryLevel into onChargeStateChanged, which rebuilds the fill
 * drawable, then reapplies colour, visibility, blur and the accessibility text. onFinishInflate
 * must have run before any setter, since every setter uses the child views it looks up.
 */
package com.miui.clock.tiny.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.miui.clock.tiny.R;
import com.miui.clock.tiny.utils.BatteryController;
import com.miui.clock.tiny.utils.BatteryStatus;
import com.miui.clock.tiny.utils.DeviceConfig;
import com.miui.clock.utils.MiuiBlurUtils;

public class BatteryView extends FrameLayout implements BatteryController.BatteryStateChangeCallback {


    /**
     * Base tint for every part. setBatteryColor then overrides the fill's filter with the low or
     * charging colour where that applies.
     */
    public int mBatteryColor = Color.BLACK;
    private ImageView mBatteryNormalOuter;
    private ImageView mBatteryInner;
    private ImageView mBatteryCharging;
    private ImageView mBatteryQuickCharging;
    private VectorDrawable mBatteryInnerDrawable;
    private VectorDrawable mBatteryOuterDrawable;
    private VectorDrawable mBatteryChargingDrawable;
    private VectorDrawable mBatteryQuickChargingDrawable;
    /**
     * A new instance is built on every onChargeStateChanged, so filters and level set on an
     * earlier instance do not carry over.
     */
    private ClipDrawable mBatteryInnerClipDrawable;
    private BatteryController mBatteryController;

    private TextView mTextBatteryLevel;
    /**
     * Battery percentage from the last status. It drives both the clip level (times 100) and the
     * content description.
     */
    private int mLevel;
    private boolean mCharging;
    private boolean mQuickCharging;
    /**
     * True at 19 or below: a level of 19 counts as low, 20 does not.
     */
    private boolean mLow;
    private boolean mUseBlur = false;
    /**
     * The blur arguments are stored only when blur is enabled and supported, so
     * onChargeStateChanged can replay them later.
     */
    private boolean mTextDark;
    private int mBlendColor;
    private int mOriginColor;

    /**
     * When true, the view shows the plain outline and inner drawable and ignores level updates.
     */
    private boolean mNeedShowNormal = false;
    private float mScale = 1f;

    /**
     * mBatteryController stays null here, so attach and detach skip registration and no battery
     * callbacks arrive.
     */
    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mBatteryController = BatteryController.getInstance(getContext());
    }

    /**
     * Like the one-argument constructor, this leaves mBatteryController null.
     */
    public BatteryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Scaling is posted so getWidth() holds the laid-out width. The pivot at the right edge and
     * top keeps the top-right corner fixed. A scale of 1f returns without posting anything.
     */
    public void setScale(float scale) {
        mScale = scale;
        if (scale == 1f) {
            return;
        }
        post(() -> {
            setPivotX(getWidth());
            setPivotY(0);
            setScaleX(scale);
            setScaleY(scale);
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBatteryNormalOuter = findViewById(R.id.tiny_battery_normal_outer);
        mTextBatteryLevel = findViewById(R.id.battery_text);
        mBatteryInner = findViewById(R.id.tiny_battery_inner);
        mBatteryCharging = findViewById(R.id.tiny_battery_charging);
        mBatteryQuickCharging = findViewById(R.id.tiny_battery_quick_charging);
        // The cast requires the layout's inner background to be a VectorDrawable; any other type
        // throws ClassCastException here.
        mBatteryInnerDrawable = (VectorDrawable) mBatteryInner.getBackground();
        Drawable innerDrawable =  ContextCompat.getDrawable(getContext(), R.drawable.tiny_battery_inner);
        // This initial clip drawable is not attached to a view; onChargeStateChanged installs its
        // own.
        mBatteryInnerClipDrawable = new ClipDrawable(innerDrawable, Gravity.LEFT,
                ClipDrawable.HORIZONTAL);
        mBatteryOuterDrawable = (VectorDrawable) mBatteryNormalOuter.getDrawable();
        mBatteryChargingDrawable = (VectorDrawable) mBatteryCharging.getDrawable();
        mBatteryQuickChargingDrawable = (VectorDrawable) mBatteryQuickCharging.getDrawable();
    }

    /**
     * Passing false only clears the flag; the child visibilities set earlier stay as they are.
     */
    public void setNeedShowNormal(boolean show) {
        mNeedShowNormal = show;
        if (mNeedShowNormal) {
            mBatteryNormalOuter.setVisibility(VISIBLE);
            mBatteryInner.setVisibility(VISIBLE);
            mBatteryInner.setBackground(mBatteryInnerDrawable);
            mBatteryCharging.setVisibility(GONE);
            mBatteryQuickCharging.setVisibility(GONE);
        }
    }

    /**
     * batteryLevel is used only for the label. The fill comes from mLevel when
     * onChargeStateChanged re-runs with the stored charge flags.
     */
    public void setBatteryLevel(int batteryLevel) {
        mTextBatteryLevel.setText(batteryLevel + "%");
        onChargeStateChanged(mCharging, mQuickCharging);
    }

    /**
     * Overrides are applied after the base tint. When the battery is both low and charging, the
     * charging colour wins because it is set last.
     */
    public void setBatteryColor(int batteryColor){
        mBatteryColor = batteryColor;
        mBatteryInnerDrawable.setColorFilter(new PorterDuffColorFilter(batteryColor, PorterDuff.Mode.SRC_IN));
        mBatteryInnerClipDrawable.setColorFilter(new PorterDuffColorFilter(batteryColor, PorterDuff.Mode.SRC_IN));
        mBatteryOuterDrawable.setTint(batteryColor);
        mBatteryChargingDrawable.setTint(batteryColor);
        mBatteryQuickChargingDrawable.setTint(batteryColor);
        mTextBatteryLevel.setTextColor(batteryColor);
        if (mLow && !mCharging) {
            mBatteryInnerClipDrawable.setColorFilter(new PorterDuffColorFilter(
                    getResources().getColor(R.color.tiny_battery_low), PorterDuff.Mode.SRC_IN));
        }
        if (mCharging) {
            mBatteryInnerClipDrawable.setColorFilter(new PorterDuffColorFilter(
                    getResources().getColor(R.color.tiny_battery_charging_color), PorterDuff.Mode.SRC_IN));
        }
    }

    /**
     * Picks quick, normal-charging or idle fill art from the stored flags, then wraps it so it
     * clips horizontally from the left edge.
     */
    private void updateBatteryClipDrawable() {
        Drawable innerDrawable;
        if (mCharging) {
            if (mQuickCharging) {
                innerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.tiny_battery_quick_charging_inner);
            } else {
                innerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.tiny_battery_normal_charging_inner);
            }
        } else {
            innerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.tiny_battery_inner);
        }
        mBatteryInnerClipDrawable = new ClipDrawable(innerDrawable, Gravity.LEFT,
                ClipDrawable.HORIZONTAL);
    }

    public void setNeedBlur(boolean needBlur) {
        mUseBlur = needBlur;
    }

    @Override
    public void onBatteryLevelChanged(BatteryStatus status) {
        // Normal mode drops level updates, so mLevel and mLow keep their old values.
        if (mNeedShowNormal) return;
        int level = status.getLevel();
        // mLow is recomputed only when the level actually changes.
        if (level != mLevel) {
            mLevel = level;
            mLow = mLevel <= 19;
        }
        // Colours the current fill drawable. setBatteryLevel then builds a new one, and
        // onChargeStateChanged colours that one in turn.
        setBatteryColor(mBatteryColor);
        setBatteryLevel(level);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Null whenever the view came from the one- or three-argument constructor.
        if (mBatteryController == null) {
            return;
        }
        mBatteryController.addCallback(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mBatteryController == null) {
            return;
        }
        mBatteryController.removeCallback(this);
    }

    @Override
    public void onChargeStateChanged(boolean isCharging, boolean fastCharging) {

        // Normal mode sets only a fixed description and leaves the drawables untouched.
        if (mNeedShowNormal) {
            setContentDescription(getContext().getString(R.string.tiny_accessibility_kg_battery_level));
            return;
        }

        if (mCharging != isCharging || mQuickCharging != fastCharging) {
            mCharging = isCharging;
            mQuickCharging = fastCharging;
        }
        // Rebuilds the fill from the updated flags.
        updateBatteryClipDrawable();

        // ClipDrawable 是新建的，需重设 level（范围 0~10000，即电量百分比乘以100）
        mBatteryInnerClipDrawable.setLevel(mLevel * 100);

        // The background is swapped on every call. For example, at level 45 it clips to 4500 of
        // 10000, which shows the left 45% of the fill.
        mBatteryInner.setBackground(mBatteryInnerClipDrawable);

        // Must follow the swap so the tint and the low or charging filter land on the new
        // drawable.
        setBatteryColor(mBatteryColor);

        // INVISIBLE rather than GONE keeps every overlapping outline's layout space while only one
        // of them is shown.
        if (mCharging) {
            mBatteryNormalOuter.setVisibility(View.INVISIBLE);
            if (mQuickCharging) {
                mBatteryCharging.setVisibility(View.INVISIBLE);
                mBatteryQuickCharging.setVisibility(VISIBLE);
            } else {
                mBatteryQuickCharging.setVisibility(View.INVISIBLE);
                mBatteryCharging.setVisibility(VISIBLE);
            }
        } else {
            mBatteryCharging.setVisibility(View.INVISIBLE);
            mBatteryQuickCharging.setVisibility(View.INVISIBLE);
            mBatteryNormalOuter.setVisibility(VISIBLE);
        }

        // Replays the stored blur arguments. It does nothing unless blur is enabled and supported.
        setViewBlur(mTextDark, mBlendColor, mOriginColor);

        // The quantity is fixed at 1, so the same plural form is chosen for any level; mLevel
        // supplies only the format argument.
        setContentDescription(
                getResources().getQuantityString(mCharging ? R.plurals.tiny_accessibility_battery_level_charging
                        : R.plurals.tiny_accessibility_battery_level,
                        1,
                        mLevel));
    }

    /**
     * Clears the blend colour on each of the five children that setViewBlur styles.
     */
    public void clearBatteryViewBlendColor() {
        MiuiBlurUtils.clearMemberBlendColor(this.mTextBatteryLevel);
        MiuiBlurUtils.clearMemberBlendColor(this.mBatteryNormalOuter);
        MiuiBlurUtils.clearMemberBlendColor(this.mBatteryInner);
        MiuiBlurUtils.clearMemberBlendColor(this.mBatteryCharging);
        MiuiBlurUtils.clearMemberBlendColor(this.mBatteryQuickCharging);
    }

    /**
     * Clears pass blur on the same five children.
     */
    public void clearBatteryViewPassBlur(){
        MiuiBlurUtils.clearContainerPassBlur(this.mTextBatteryLevel);
        MiuiBlurUtils.clearContainerPassBlur(this.mBatteryNormalOuter);
        MiuiBlurUtils.clearContainerPassBlur(this.mBatteryInner);
        MiuiBlurUtils.clearContainerPassBlur(this.mBatteryCharging);
        MiuiBlurUtils.clearContainerPassBlur(this.mBatteryQuickCharging);
    }

    /**
     * The fill first gets the blend colours with the others. When charging or low,
     * setMiViewBlurMode(0) is then applied to it; otherwise it gets the blend colours again.
     */
    public void setViewBlur(boolean darkTheme, int blurColor, int passColor) {
        // 判断是否支持模糊
        if (mUseBlur && DeviceConfig.supportBackgroundBlur(getContext())) {
            mTextDark = darkTheme;
            mBlendColor = blurColor;
            mOriginColor = passColor;
            MiuiBlurUtils.setMemberBlendColors(this.mBatteryNormalOuter, darkTheme, blurColor, passColor);
            MiuiBlurUtils.setMemberBlendColors(this.mTextBatteryLevel, darkTheme, blurColor, passColor);
            MiuiBlurUtils.setMemberBlendColors(this.mBatteryInner, darkTheme, blurColor, passColor);
            MiuiBlurUtils.setMemberBlendColors(this.mBatteryCharging, darkTheme, blurColor, passColor);
            MiuiBlurUtils.setMemberBlendColors(this.mBatteryQuickCharging, darkTheme, blurColor, passColor);
            if (mCharging || mLow) {
                MiuiBlurUtils.setMiViewBlurMode(this.mBatteryInner, 0);
            } else {
                MiuiBlurUtils.setMemberBlendColors(this.mBatteryInner, darkTheme, blurColor, passColor);
            }
        }
    }

    /**
     * Prints the stored state fields for debugging; child views and drawables are left out.
     */
    @Override
    public String toString() {
        return "BatteryView{" +
                "mBatteryColor=" + mBatteryColor +
                ", mLevel=" + mLevel +
                ", mCharging=" + mCharging +
                ", mQuickCharging=" + mQuickCharging +
                ", mLow=" + mLow +
                ", mUseBlur=" + mUseBlur +
                ", mTextDark=" + mTextDark +
                ", mBlendColor=" + mBlendColor +
                ", mOriginColor=" + mOriginColor +
                ", mNeedShowNormal=" + mNeedShowNormal +
                ", mScale=" + mScale +
                '}';
    }
}
