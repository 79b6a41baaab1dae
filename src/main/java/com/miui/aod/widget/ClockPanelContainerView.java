/*
 * A LinearLayout that holds an analog ClockPanelView, a date line, a lunar line and a city label.
 * It sizes and styles them for the sub-style and for dual mode, paints colour masks, and runs a
 * hue animation. onFinishInflate caches the children. setIsDual and setTimeZone must come before
 * update, because update reads them to choose margins, show the city and remove the battery view.
 * setClockMask and startAnimation read the style that update stores. Views given to
 * setViewNeedAnimate share the panel mask and join the animation. The animator is cancelled on
 * detach.
 */
package com.miui.aod.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.category.CategoryConstants;
import com.miui.aod.category.ClockPanelCategoryInfo;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.DrawableData;
import com.miui.aod.components.view.IPreAodView;
import com.miui.aod.icu.ICUManager;
import com.miui.aod.resource.AodDrawables;
import com.miui.aod.theme.beans.ThemeBean;
import com.miui.aod.util.ShaderUtils;
import com.miui.keyguard.editor.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

public class ClockPanelContainerView extends LinearLayout implements IPreAodView, IAnimatable {
    public ClockPanelView mClockPanel;
    public TextView mDateView;
    public TextView mDateLunar;
    /**
     * The last style passed to update. Masking and animation take their gradient path only when
     * this is a ClockPanelCategoryInfo.
     */
    public StyleInfo mClockPanelCategoryInfo;
    public GradientLinearLayoutForPanel mGradientLinearLayout;
    private GradientTextView mCity;
    private boolean mIsDual;
    private TimeZone mTimeZone;
    private Animator mHueAnimator;
    /**
     * Extra views from outside this container. setViewNeedAnimate replaces the whole list on each
     * call.
     */
    private final List mViewNeedAnimate = new ArrayList();

    public ClockPanelContainerView(Context context) {
        super(context);
    }

    public ClockPanelContainerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ClockPanelContainerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public void setIsDual(boolean isDual) {
        this.mIsDual = isDual;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.mTimeZone = timeZone;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Some layouts lack some of these children, so later code null-checks each one.
        this.mClockPanel = findViewById(R.id.clock_panel_view);
        this.mDateView = findViewById(R.id.date_view);
        this.mDateLunar = findViewById(R.id.date_view_lunar_text);
        this.mCity = findViewById(R.id.city);
        this.mGradientLinearLayout = findViewById(R.id.clock_panel);
    }

    @Override
    public void update(StyleInfo styleInfo, int size) {
        this.mClockPanelCategoryInfo = styleInfo;

        // The clock is set up first and its update runs last, after the margins and text styles
        // are applied.
        ViewUtil.doIfNotNull(mClockPanel, clockPanel -> clockPanel.init(size, mIsDual, styleInfo));

        // Stays 0 unless the view is dual and has a time zone; then sp_8 is applied on both sides.
        int horizontalMargin = 0;
        int dateStyle;
        int dateMarginTop;
        int lunarMarginTop;
        int cityPaddingTop;
        int cityMarginBottom;
        int cityStyle;
        // Packed sub-styles SMALL and THUMBNAIL hide the city. The date gets a top margin only in dual mode.
        if (size == CategoryConstants.SMALL || size == CategoryConstants.THUMBNAIL) {
            dateMarginTop = mIsDual ? getResources().getDimensionPixelSize(R.dimen.sp_15) : 0;
            cityPaddingTop = getResources().getDimensionPixelOffset(R.dimen.sp_5);
            cityMarginBottom = getResources().getDimensionPixelOffset(R.dimen.sp_15);
            ViewUtil.setVisibility(this.mCity, View.GONE);
            cityStyle = R.style.TextAppearance_AodDualClock_Lunar_Day_Packed;
            lunarMarginTop = 0;
            dateStyle = R.style.Aod_Widget_DateCalendar_Packed;
        } else {
            dateStyle = mIsDual ? R.style.TextAppearance_AodDualClock_Panel_Day : R.style.TextAppearance_AodSingleClock_Panel_DayInfo;
            dateMarginTop = getResources().getDimensionPixelSize(R.dimen.sp_10);
            lunarMarginTop = getResources().getDimensionPixelSize(R.dimen.sp_23_9);
            cityPaddingTop = getResources().getDimensionPixelOffset(R.dimen.sp_4);
            cityMarginBottom = getResources().getDimensionPixelOffset(R.dimen.sp_10);
            cityStyle = R.style.TextAppearance_AodDualClock_Lunar_Day;
        }

        ViewUtil.setMargins(mDateView, 0, dateMarginTop, 0, 0);
        ViewUtil.setMargins(mDateLunar, 0, lunarMarginTop, 0, 0);

        if (mCity != null) {
            mCity.setTextAppearance(cityStyle);
            mCity.setPadding(0, cityPaddingTop, 0, 0);
            ViewUtil.setMarginBottom(mCity, cityMarginBottom);
        }

        // A city name is loaded for the zone only in dual mode. Otherwise the label is hidden and
        // cleared: INVISIBLE inside the AOD process keeps its space, and GONE elsewhere collapses
        // it.
        if (mTimeZone != null && mIsDual) {
            if (mCity != null) {
                ICUManager.INSTANCE.loadCity(mCity, getContext(), mTimeZone);
            }
            horizontalMargin = getResources().getDimensionPixelSize(R.dimen.sp_8);
        } else if (mCity != null){
            mCity.setVisibility(Utils.isAodProcess() ? View.INVISIBLE : View.GONE);
            mCity.setText(null);
        }

        // Assumes the parent supplies LinearLayout.LayoutParams; any other parent type makes this
        // cast throw.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
        layoutParams.leftMargin = horizontalMargin;
        layoutParams.rightMargin = horizontalMargin;
        setLayoutParams(layoutParams);

        // The dual clock does not show the battery view
        View batteryView = findViewById(R.id.battery_view);
        // Removes the battery view from its parent. A later non-dual update does not put it back.
        if (mIsDual && batteryView != null) {
            ((ViewGroup) batteryView.getParent()).removeView(batteryView);
        }

        // The date line and the lunar line share one text appearance.
        ViewUtil.doIfNotNull(mDateView, textView -> textView.setTextAppearance(dateStyle));
        ViewUtil.doIfNotNull(mDateLunar, textView -> textView.setTextAppearance(dateStyle));
        ViewUtil.doIfNotNull(mClockPanel, clockPanel -> clockPanel.update(styleInfo, size));
    }

    public void setClockMask(int colorResId, int iconResId) {
        // Without the gradient layout there is nothing to mask, so even the city is left alone.
        if (mGradientLinearLayout == null) {
            return;
        }

        ThemeBean bean;
        // A theme colour takes priority: a non-empty mDateAndBatteryColor is parsed and applied as
        // a flat colour, and the city and extra views are skipped.
        if ((bean = mClockPanelCategoryInfo.getThemeBean()) != null && !TextUtils.isEmpty(bean.mDateAndBatteryColor)) {
            if (mGradientLinearLayout != null) {
                int color = Color.parseColor(bean.mDateAndBatteryColor);
                mGradientLinearLayout.setGradientOverlayDrawable(new ColorDrawable(color));
            }
        } else {
            // Non-animated clocks with a ClockPanelCategoryInfo use the secondary colour name for
            // the panel and ignore colorResId. An unknown name falls back to the first entry of
            // sPureDrawableList.
            if (mClockPanel != null && !this.mClockPanel.isAnimClock()) {
                if (mClockPanelCategoryInfo instanceof ClockPanelCategoryInfo) {
                    if (mGradientLinearLayout != null) {
                        String colorName = ((ClockPanelCategoryInfo) this.mClockPanelCategoryInfo).getSecondaryColor();
                        DrawableData drawableData = AodDrawables.getDrawableDataByName(colorName);
                        int resId = (drawableData != null) ? drawableData.mResId : ((DrawableData) AodDrawables.sPureDrawableList.get(0)).mResId;
                        Drawable drawable = AodDrawables.getDrawableForMask(getContext(), resId);
                        mGradientLinearLayout.setGradientOverlayDrawable(drawable);

                        // Extra views that are GradientLinearLayouts get the same overlay drawable
                        // instance and are invalidated so they redraw with it.
                        for (View view : ((List<View>) this.mViewNeedAnimate)) {
                            if (view instanceof GradientLinearLayout) {
                                GradientLinearLayout layout = (GradientLinearLayout) view;
                                layout.setGradientOverlayDrawable(mGradientLinearLayout.getGradientOverlayDrawable());
                                layout.invalidate();
                            }
                        }
                    }

                    // The city uses the primary colour name, with the same fallback to the first
                    // pure drawable.
                    if (mCity != null) {
                        String colorName = this.mClockPanelCategoryInfo.getColorName();
                        DrawableData drawableData = AodDrawables.getDrawableDataByName(colorName);
                        DrawableData data = drawableData == null ? (DrawableData) AodDrawables.sPureDrawableList.get(0) : drawableData;
                        Drawable drawable = AodDrawables.getDrawableForMask(getContext(), data.mResId);
                        mCity.setGradientOverlayDrawable(drawable);
                    }

                    // Returning here keeps the generic colorResId mask below from overwriting the
                    // gradient.
                    return;
                }
            }

            // Reached for animated clocks, other style types or a missing panel view; only this
            // path uses the colorResId passed in.
            ViewUtil.doIfNotNull(mGradientLinearLayout, linearLayout ->
                    linearLayout.setGradientOverlayDrawable(AodDrawables.getDrawableForMask(getContext(), colorResId)));
        }
    }

    @Override
    public void startAnimation(AnimatorListenerAdapter animatorListenerAdapter) {
        // Runs only in the same case as the gradient mask. Otherwise no animator starts and
        // mHueAnimator keeps its earlier value, which may be null.
        if (mClockPanel != null && !mClockPanel.isAnimClock() && (mClockPanelCategoryInfo instanceof ClockPanelCategoryInfo)) {
            List<ShaderUtils.ViewConfig> list = new ArrayList<>();
            list.add(new ShaderUtils.ViewConfig(mCity));
            list.add(new ShaderUtils.ViewConfig(mClockPanel.mPanel));
            list.add(new ShaderUtils.ViewConfig(mClockPanel.mMinuteHand));
            list.add(new ShaderUtils.ViewConfig(mClockPanel.mHourHand));
            list.add(new ShaderUtils.ViewConfig(mClockPanel.mCenterDot));
            list.add(new ShaderUtils.ViewConfig(mClockPanel.mCenterDot));

            if (mGradientLinearLayout != null) {
                // The gradient layout and the extra views get the 400L/1500L arguments; the clock
                // parts use the default ViewConfig.
                list.add(new ShaderUtils.ViewConfig(mGradientLinearLayout, 400L, 1500L));
            }

            if (mViewNeedAnimate != null) {
                list.addAll((Collection<ShaderUtils.ViewConfig>) mViewNeedAnimate.stream()
                        .map(v -> new ShaderUtils.ViewConfig((View) v, 400L, 1500L))
                        .collect(Collectors.toList()));
            }

            // Stored so that clearAnimationView can cancel it later.
            this.mHueAnimator = ShaderUtils.hueAnimateIn(animatorListenerAdapter, 1,
                    list.toArray(new ShaderUtils.ViewConfig[list.size()]));
        }
    }

    @Override
    public void clearAnimationView() {
        // Cancels the animator but keeps the reference, so a second call cancels it again.
        if (this.mHueAnimator != null) {
            this.mHueAnimator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here stops the hue animation from running on a view that has left the window.
        clearAnimationView();
    }

    public void setViewNeedAnimate(List<View> viewsNeedAnimate) {
        // Clearing first makes each call a replacement; duplicate entries in the input are kept.
        mViewNeedAnimate.clear();
        mViewNeedAnimate.addAll(viewsNeedAnimate);
    }
}
