/*
 * Shows the minutes of the large classic clock, with a separate text view for the separator laid
 * over the time view. Both views receive the same full hour-separator-minute string. Transparent
 * spans leave only the minutes in the time view and only the separator in the colon view, so their
 * glyphs line up. The colon view is then treated like the base class's own text: it gets the
 * secondary color, resized dimensions on screen changes, and its own blur, difference, glow and
 * blend effects when the palette, the blend colors or effect clearing change.
 */
package com.miui.clock.classic.max;

import miuix.pickerwidget.date.Calendar;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;

import com.miui.clock.MiuiTextGlassView;
import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.module.Effect;
import com.miui.clock.utils.ClassicClockTimeUtils;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.DeviceConfig;
import com.miui.clock.utils.FontUtils;
import com.miui.clock.utils.MiuiBlurUtils;
import com.miui.clock.utils.MutiDeviceDimenAdapter;

import java.util.Map;

public class ClassicMaxMinuteClockView extends ClassicMaxClockBaseView {
    /**
     * Looked up in onFinishInflate; every method here that touches it relies on inflation having
     * finished first.
     */
    protected MiuiTextGlassView mColonView;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public ClassicMaxMinuteClockView(Context context) {
        super(context);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs   XML 属性
     */
    public ClassicMaxMinuteClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 构造函数
     *
     * @param context      上下文
     * @param attrs        XML 属性
     * @param defStyleAttr 指定的属性值
     */
    public ClassicMaxMinuteClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mColonView = findViewById(R.id.colon_view);
        // 校正签名字体大小
        updateSignatureText();
    }

    /**
     * 更新时间显示
     *
     * @description 更新时间显示内容
     */
    @Override
    public void updateTime() {
        super.updateTime();

        // 字段 20 为分钟
        int hourNum = ClassicClockTimeUtils.getHourInt(m24HourFormat, mCalendar);
        int minuteNum = mCalendar.get(Calendar.MINUTE);

        String text = mContext.getString(R.string.format_hour_minute, ClassicClockTimeUtils.getTimeString(
                hourNum, m24HourFormat), ClassicClockTimeUtils.getTimeString(minuteNum, true));

        SpannableString ss1 = new SpannableString(text);

        String text2 = mContext.getString(R.string.format_hour_minute, ClassicClockTimeUtils.getTimeString(
                hourNum, m24HourFormat), ClassicClockTimeUtils.getTimeString(minuteNum, true));
        SpannableString ss2 = new SpannableString(text2);

        // 透明度置0
        final int alpha = 0;
        // Example: 24-hour 14:05 gives breakValue 2, so the time view hides [0,3) "14:" and shows
        // "05". The colon view hides [0,2) and [3,5) and shows only ":". For 12-hour 9:05 each
        // range shifts left by one.
        int breakValue = hourNum < 10 && !m24HourFormat ? 1 : 2;
        // Three span objects are needed because one span object occupies only one range of a
        // Spannable; setting it again would move it.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ColorUtils.setAlphaComponent(mTimeView.getCurrentTextColor(), alpha));
        ForegroundColorSpan colonSpan = new ForegroundColorSpan(ColorUtils.setAlphaComponent(mColonView.getCurrentTextColor(), alpha));
        ForegroundColorSpan colonSpan2 = new ForegroundColorSpan(ColorUtils.setAlphaComponent(mColonView.getCurrentTextColor(), alpha));

        // 时间视图隐藏小时和冒号，只显示分钟
        ss1.setSpan(colorSpan, 0, breakValue + 1, 17);
        mTimeView.setText(ss1);

        // 冒号视图隐藏小时和分钟，只显示冒号
        ss2.setSpan(colonSpan, 0, breakValue, 17);
        // ss1.length() serves as the end here, which relies on ss1 and ss2 coming from identical
        // format calls and so having equal length.
        ss2.setSpan(colonSpan2, breakValue + 1, ss1.length(), 17);
        mColonView.setText(ss2);
    }

    /**
     * 更新签名字体大小
     */
    @Override
    public void updateSignatureText() {
        super.updateSignatureText();
        // 编辑页Max风格展示
        mSignatureTextInEditor.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionFloat(R.dimen.classic_signature_text_size));
        mSignatureTextInEditor.setTypeface(FontUtils.getMiSans(380));
        mSignatureTextInEditor.setMaxWidth(getDimen(R.dimen.classic_text_signature_max_width));
    }

    @Override
    protected void onScreenSizeChange() {
        super.onScreenSizeChange();

        // The cast requires the colon view's parent to be a ConstraintLayout. The colon view's top
        // margin, height and text size are recomputed from the max time-area dimensions for the
        // new screen size.
        ViewGroup.MarginLayoutParams lp = (ConstraintLayout.LayoutParams) mColonView.getLayoutParams();
        lp.topMargin = getDimen(R.dimen.miui_classic_max_time_area_margin_top);
        lp.height = MutiDeviceDimenAdapter.getMultiDeviceDimen(mContext, R.dimen.miui_classic_max_time_area_text_height, true);
        mColonView.setLayoutParams(lp);
        mColonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MutiDeviceDimenAdapter
                .getMultiDeviceDimen(mContext, R.dimen.miui_classic_max_time_area_text_size, true));

        // Applied again after the base resize, so the editor signature gets its max-style size,
        // font and width once more.
        updateSignatureText();
    }

    @Override
    public void setClockStyleInfo(ClockStyleInfo clockStyleInfo) {
        super.setClockStyleInfo(clockStyleInfo);

        // The colon view gets the same classic time style as the clock. updateTime then rebuilds
        // both strings, so the transparent spans are recreated for the styled views.
        ClassicClockTimeUtils.setClassicTimeStyle(mColonView, mClockStyleInfo);
        updateTime();
    }

    @Override
    public void updateColor(ClockStyleInfo clockStyleInfo) {
        super.updateColor(clockStyleInfo);
        updateClockColor(mClockStyleInfo.getPrimaryColor(), mClockStyleInfo.getSecondaryColor());
    }

    @Override
    public void setClockPalette(int colorPrimary, boolean hasCustomPalette, Map<String,
            Integer> palette, boolean isAod) {
        super.setClockPalette(colorPrimary, hasCustomPalette, palette, isAod);

        // With high text contrast on, no effect is attached to the colon view, and it keeps
        // whatever the base palette call left.
        if (DeviceConfig.isHighTextContrastEnabled(mContext)) {
            return;
        }

        // Blur mix only acts on devices with background blur and outside AOD. The container pass
        // blur is set on this view unless the style disables it. The colon view gets the secondary
        // blend color, using the full-AOD variant in full AOD, where the custom-palette flag is
        // also passed as false.
        if (ClockEffectUtils.isBlurMixType(mClockStyleInfo.getClockEffect())) {
            if (DeviceConfig.supportBackgroundBlur(mContext)
                    && !ClockStyleInfo.isAODType(mClockStyleInfo.getDisplayType())) {
                if (!mClockStyleInfo.isDisableContainerPassBlur()) {
                    MiuiBlurUtils.setContainerPassBlur(this, getDimen(R.dimen.miui_classic_clock_blur_radius), mClockStyleInfo.isMultiWindowBlur());
                }
                boolean isFullAodType = ClockStyleInfo.isFullAODType(mClockStyleInfo.getDisplayType());
                int blendColor = isFullAodType ? mClockStyleInfo.getFullAodSecondaryBlendColor() : mClockStyleInfo.getSecondaryBlendColor();
                MiuiBlurUtils.setMemberBlendColor(mColonView, !isFullAodType && hasCustomPalette, blendColor);
            }
        } else if (!ClockEffectUtils.isGradualType(mClockStyleInfo.getClockEffect())
                || !DeviceConfig.supportAdvanceVisualEffect(mContext)) {
            // Reached for non-gradual effects, or for any effect when advanced visual effects are
            // unsupported. A gradual effect on a supporting device leaves the colon view untouched
            // here.
            if (ClockEffectUtils.isDifferenceType(mClockStyleInfo.getClockEffect())
                    && DeviceConfig.supportAdvanceVisualEffect(mContext)) {
                // In AOD the difference effect is skipped and plain colors are reapplied.
                // Otherwise this view becomes the difference container and the colon view gets the
                // secondary blend color.
                if (ClockStyleInfo.isAODType(mClockStyleInfo.getDisplayType())) {
                    updateColor(mClockStyleInfo);
                } else {
                    MiuiBlurUtils.setDiffEffectContainer(this, mClockStyleInfo.isMultiWindowBlur());
                    boolean isFullAodType = ClockStyleInfo.isFullAODType(mClockStyleInfo.getDisplayType());
                    int blendColor = isFullAodType ? mClockStyleInfo.getFullAodSecondaryBlendColor() : mClockStyleInfo.getSecondaryBlendColor();
                    MiuiBlurUtils.setMemberDiffEffectColor(mColonView, blendColor);
                }
            } else if (ClockEffectUtils.isGlowType(mClockStyleInfo.getClockEffect())
                    && DeviceConfig.supportAdvanceVisualEffect(mContext)) {
                // In this branch the glow parameters come from the normal secondary blend color
                // even in AOD. The AOD and full-AOD flags go to the colon view's glow setup, and
                // colors are reapplied afterwards.
                Effect.Glow glow = Effect.GlowEffect.getGlowParam(mClockStyleInfo.getSecondaryBlendColor());
                MiuiBlurUtils.setGlowEffectContainer(this);

                boolean isAodType = ClockStyleInfo.isAODType(mClockStyleInfo.getDisplayType());
                boolean isFullAodType = ClockStyleInfo.isFullAODType(mClockStyleInfo.getDisplayType());
                MiuiBlurUtils.setGlowEffectMethod(mColonView, glow, isAodType, isFullAodType);
                updateColor(mClockStyleInfo);
            }
        }
    }

    /**
     * 清除颜色和效果，表盘特殊处理
     */
    @Override
    public void clearColorEffect(boolean isWaitSet) {
        super.clearColorEffect(isWaitSet);

        // The colon view's effects are cleared only when isLessThanOS2 returns false.
        if (!ClockEffectUtils.isLessThanOS2()) {
            ClockEffectUtils.clearClockEffectsView(mColonView, mClockStyleInfo, isWaitSet);
        }
    }

    @Override
    public View getIClockView(ClockViewType clockViewType) {
        switch (clockViewType) {
            // FULL_COLON maps to the colon view; any other type is resolved by the base class.
            case FULL_COLON:
                return mColonView;
            default:
                break;
        }

        return super.getIClockView(clockViewType);
    }

    @Override
    public void updateClockColor(int colorPrimary, int colorSecondary) {
        super.updateClockColor(colorPrimary, colorSecondary);

        mColonView.setTextColor(colorSecondary);
    }

    @Override
    public void updateClockBlendColor(int colorPrimary, int colorSecondary, int backgroundCpt, int backgroundCpt2) {
        super.updateClockBlendColor(colorPrimary, colorSecondary, backgroundCpt, backgroundCpt2);

        // Without background blur support the blend colors are ignored, and the plain primary and
        // secondary colors are used instead.
        if (!DeviceConfig.supportBackgroundBlur(mContext)) {
            updateClockColor(colorPrimary, colorSecondary);
        } else {
            boolean isAodType = ClockStyleInfo.isAODType(mClockStyleInfo.getDisplayType());
            boolean isFullAodType = ClockStyleInfo.isFullAODType(mClockStyleInfo.getDisplayType());

            // cptFlag and cptAlpah are derived from mTextDark and passed to the colon view's
            // effect setup at the end.
            boolean cptFlag = updateTextDark(mTextDark);
            int cptAlpah = getTextDarkAlpha(mTextDark);

            // 没有背景模糊容器时，由自身作为效果容器
            if (mBackgroundBlurContainer == null) {
                // With no blur container, this view becomes the effects container, and the time
                // view, text area and colon view are each given a null container.
                Log.w(TAG, "not blend background view container");

                ClockEffectUtils.setClockEffectsContainer(this, getDimen(R.dimen.miui_eastern_art_c_clock_blur_radius),
                        mClockStyleInfo, isAodType, isFullAodType);

                MiuiBlurUtils.chooseBackgroundBlurContainer(mTimeView, null);
                MiuiBlurUtils.chooseBackgroundBlurContainer(mTextArea, null);
                MiuiBlurUtils.chooseBackgroundBlurContainer(mColonView, null);
            } else {
                // With a container, the pass blur on this view is cleared and the colon view is
                // pointed at the shared container.
                MiuiBlurUtils.clearContainerPassBlur(this);
                MiuiBlurUtils.chooseBackgroundBlurContainer(mColonView, mBackgroundBlurContainer);
            }
            // Runs in both container cases, giving the colon view the passed secondary color, the
            // stored style's secondary color and backgroundCpt2.
            ClockEffectUtils.setClockEffectsView(mColonView, mClockStyleInfo, cptFlag, colorSecondary,
                    mClockStyleInfo.getSecondaryColor(), backgroundCpt2, isAodType, isFullAodType, cptAlpah);
        }
    }
}
