/*
 * Text view for the clocks that stores a few extra per-view settings next to the normal TextView
 * state. The font style and diffusion flag are only stored, each followed by a redraw, and nothing
 * here reads them while drawing. Equal-width digits and the time direction are applied straight to
 * the TextView's font features and text direction, and each getter returns what was last set.
 */
package com.miui.clock;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.miui.clock.module.BaseFontStyle;

/**
 * The text of the clocks (time, date, info lines). Besides a plain TextView it keeps the digit font
 * style used for the diffusion (planet) effect, equal-width digits and the time's layout direction.
 */
public class MiuiTextGlassView extends TextView {
    private BaseFontStyle mFontStyle;
    private boolean mEnableDiffusion;
    private boolean mSameNumberWidth;
    /**
     * Defaults to left-to-right, so getTimeLayoutDirection reports LTR until
     * setTimeLayoutDirection is called.
     */
    private int mTimeLayoutDirection = LAYOUT_DIRECTION_LTR;

    public MiuiTextGlassView(Context context) {
        this(context, null);
    }

    public MiuiTextGlassView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MiuiTextGlassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFontStyle(BaseFontStyle fontStyle) {
        mFontStyle = fontStyle;
        invalidate();
    }

    public BaseFontStyle getFontStyle() {
        return mFontStyle;
    }

    public void setEnableDiffusion(boolean enableDiffusion) {
        mEnableDiffusion = enableDiffusion;
        invalidate();
    }

    public boolean isEnableDiffusion() {
        return mEnableDiffusion;
    }

    /** Equal-width digits ("tnum"), so that the time does not shift as it changes. */
    public void setSameNumberWidth(boolean sameNumberWidth) {
        mSameNumberWidth = sameNumberWidth;
        // Passing null clears the font feature settings, so switching this off also drops any
        // other feature string set on the view.
        setFontFeatureSettings(sameNumberWidth ? "tnum" : null);
    }

    public boolean isSameNumberWidth() {
        return mSameNumberWidth;
    }

    public void setTimeLayoutDirection(int direction) {
        mTimeLayoutDirection = direction;
        // Any value other than LAYOUT_DIRECTION_RTL, including inherit or locale, gives
        // left-to-right text.
        setTextDirection(direction == LAYOUT_DIRECTION_RTL ? TEXT_DIRECTION_RTL : TEXT_DIRECTION_LTR);
    }

    public int getTimeLayoutDirection() {
        return mTimeLayoutDirection;
    }

    public void setClockDarkMode(boolean isDark) {
        // Plain white or black, ignoring any colour from a style info.
        setTextColor(isDark ? Color.WHITE : Color.BLACK);
    }
}
