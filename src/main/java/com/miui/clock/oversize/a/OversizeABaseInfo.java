/*
 * Holds style data for the oversize A clock, read from a ClockBean at construction. It derives the
 * info-area and AOD text colors from the primary color, or from the blend color when a blend
 * effect is active. covertWeekTextColor picks a dark or light tone of a color depending on its
 * brightness. The AOD update falls back to white when no AOD colors are set.
 */
package com.miui.clock.oversize.a;

import android.graphics.Color;

import com.miui.clock.hct.Hct;
import com.miui.clock.module.ClockBean;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.GlobalColorUtils;

public abstract class OversizeABaseInfo extends ClockStyleInfo {

    protected int displayType;
    /**
     * Stays 1 when the bean is null, because parseClockBean then returns before setting it.
     */
    private int mClockStyle = 1;

    public OversizeABaseInfo(ClockBean clockBean, int displayType) {
        super();
        this.displayType = displayType;
        // A null bean leaves every field at its default value.
        parseClockBean(clockBean);
    }

    private void parseClockBean(ClockBean clockBean) {
        if (clockBean == null) {
            return;
        }
        setClockStyle(clockBean.getStyle());
        setPrimaryColor(clockBean.getPrimaryColor());
        setSecondaryColor(clockBean.getSecondaryColor());
        setInfoAreaColor(clockBean.getInfoAreaColor());
        setBlendColor(clockBean.getBlendColor());
        setSecondaryBlendColor(clockBean.getSecondaryBlendColor());
        setAutoPrimaryColor(clockBean.isAutoPrimaryColor());
        setAutoSecondaryColor(clockBean.isAutoSecondaryColor());
        setDisableContainerPassBlur(clockBean.isDisableContainerPassBlur());
        setClockEffect(clockBean.getClockEffect());
        setMultiWindowBlur(clockBean.supportMultiWindowBlur());
    }

    @Override
    public int getDisplayType() {
        return displayType;
    }

    public void setClockStyle(int clockStyle) {
        this.mClockStyle = clockStyle;
    }

    public int getClockStyle() {
        return mClockStyle;
    }

    @Override
    public int getSecondaryColor() {
        // An unset secondary color (0) is reported as white.
        if (secondaryColor == 0) {
            return Color.WHITE;
        }
        return super.getSecondaryColor();
    }

    @Override
    public int getInfoAreaColor() {
        // In super save mode the info area uses the tone derived from white, ignoring the stored
        // color.
        if (isSuperSaveOpen) {
            return covertWeekTextColor(Color.WHITE);
        }
        return super.getInfoAreaColor();
    }

    public void updateInfoColors() {
        int color = primaryColor;
        // With blur-mix or difference effects the info text follows blendColor instead of
        // primaryColor.
        if (ClockEffectUtils.isBlurMixType(getClockEffect())
                || ClockEffectUtils.isDifferenceType(getClockEffect())) {
            color = blendColor;
        }
        int textColor = covertWeekTextColor(color);
        infoAreaColor = textColor;
        aodInfoColor = textColor;
        fullAodInfoColor = textColor;
    }


    // color depend primary color
    @Override
    public void updateAodHighTextColors() {
        updateInfoColors();
        // If either AOD color is unset, both become white, and the info colors just set by
        // updateInfoColors are overwritten with the white-derived tone.
        if (aodPrimaryColor == 0 || aodSecondaryColor == 0) {
            aodPrimaryColor = Color.WHITE;
            aodSecondaryColor = Color.WHITE;
            int textColor = covertWeekTextColor(Color.WHITE);
            infoAreaColor = textColor;
            aodInfoColor = textColor;
            fullAodInfoColor = textColor;
        }
    }

    public static int covertWeekTextColor(int color) {
        if (color == 0) {
            color = Color.WHITE;
        }
        Hct hct = Hct.fromInt(color);
        // Colors with HCT tone 75 or above get tone 20 and the rest get tone 98. A 0 input is
        // treated as white, which has tone 100 and so yields tone 20.
        int tone = hct.getTone() >= 75 ? 20 : 98;
        return GlobalColorUtils.transformWithTone(color, tone);
    }

}
