/*
 * Common base for the D style clock views, built on MiuiGalleryBaseClock. It holds the style info
 * passed to setClockStyleInfo so that subclasses can read its colors, and it reports the
 * notification clock bottom from a dimension resource. init, updateTime and setClockPalette only
 * defer to the parent.
 */
package com.miui.clock.eastern.d;

import android.content.Context;
import android.util.AttributeSet;

import com.miui.clock.MiuiGalleryBaseClock;
import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;

import java.util.Map;

public abstract class EasternArtDBase extends MiuiGalleryBaseClock{

    protected EasternArtDBaseInfo mClockInfo;

    public EasternArtDBase(Context context) {
        super(context);
    }

    public EasternArtDBase(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public EasternArtDBase(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
    }

    @Override
    public void setClockStyleInfo(ClockStyleInfo clockStyleInfo) {
        // Callers must pass an EasternArtDBaseInfo, such as EasternArtDAodInfo or
        // EasternArtDHourInfo; any other ClockStyleInfo subtype makes this cast throw
        // ClassCastException.
        this.mClockInfo = (EasternArtDBaseInfo) clockStyleInfo;
    }

    @Override
    public void updateTime() {
        super.updateTime();
    }

    @Override
    public void setClockPalette(int currentColor, boolean isLightWallpaper, Map<String, Integer> map, boolean smoothly) {
        super.setClockPalette(currentColor, isLightWallpaper, map, smoothly);
    }

    @Override
    public int getNotificationClockBottom() {
        // The notification bottom is a fixed dimension and does not depend on the measured view.
        return getDimen(R.dimen.miui_eastern_art_d_notification_margin_top);
    }
}
