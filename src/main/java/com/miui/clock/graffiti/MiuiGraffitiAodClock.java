/*
 * Always-on-display graffiti clock that wraps a single child clock view and forwards time, time
 * zone and style updates to it. onFinishInflate binds the child and sets its layout.
 * setClockStyleInfo must then be given a graffiti info object, because setClockPalette does no
 * color work while the info is null. setClockPalette picks a color from the wallpaper palette or
 * from the info's own primary color, converts it for AOD display and writes it back into the
 * shared info object, which the child then reads again. setWallpaperSupportDepth runs that palette
 * step again with the values the base class has stored.
 */
package com.miui.clock.graffiti;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.miui.clock.MiuiGalleryBaseClock;
import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.utils.GlobalColorUtils;

import java.util.Map;

public class MiuiGraffitiAodClock extends MiuiGalleryBaseClock {

    private MiuiGraffitiAodClockView clockView;
    /**
     * Shared with clockView: setClockPalette changes its AOD and animation colors in place and
     * then hands the same object to the child.
     */
    private MiuiGraffitiClockInfoBase mClockInfo;

    public MiuiGraffitiAodClock(Context context) {
        super(context);
    }

    public MiuiGraffitiAodClock(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MiuiGraffitiAodClock(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        invalidate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        clockView = findViewById(R.id.content_miui_graffiti);
        // initView depends on clockView, so the lookup above must succeed first; a missing id
        // leaves clockView null and the call throws here.
        initView();
    }

    private void initView() {
        Guideline guideline = clockView.findViewById(R.id.guideline);
        // Places the guideline at half of the parent's size, fixing it at the middle whatever the
        // layout file declares.
        guideline.setGuidelinePercent(0.5f);
        // Fresh params replace the inflated ones: full width and content height, with no margins
        // or constraints carried over.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        clockView.setLayoutParams(layoutParams);
    }

    @Override
    public void setClockStyleInfo(ClockStyleInfo info) {
        // The cast needs a MiuiGraffitiClockInfoBase instance; any other ClockStyleInfo throws
        // ClassCastException, and calling this before onFinishInflate fails because clockView is
        // still null.
        mClockInfo = (MiuiGraffitiClockInfoBase) info;
        clockView.setClockStyleInfo(mClockInfo);
    }

    @Override
    public ClockStyleInfo getClockStyleInfo() {
        return mClockInfo;
    }

    @Override
    public View getIClockView(ClockViewType segment) {
        // ALL_VIEW and CLOCK_CONTAINER both return the one child view; every other segment goes to
        // the base.
        if (segment == ClockViewType.ALL_VIEW) {
            return clockView;
        }

        if (segment == ClockViewType.CLOCK_CONTAINER) {
            return clockView;
        }

        return super.getIClockView(segment);
    }

    @Override
    public void updateTime() {
        // Passed straight to the child with no super call, so only the child refreshes its time.
        clockView.updateTime();
    }

    @Override
    public void updateTimeZone(String timeZone) {
        clockView.updateTimeZone(timeZone);
    }

    @Override
    public void setClockPalette(int type, boolean textDark, Map<String, Integer> palette, boolean wallpaperSupportDepth) {
        super.setClockPalette(type, textDark, palette, wallpaperSupportDepth);
        Log.d("MiuiGraffitiAodClock ClockPalette", "setClockPalette: type = " + type + ", textDark = " + textDark + ", wallpaperSupportDepth:" + wallpaperSupportDepth + ", palette = " + (palette != null ? ("primary7=" + palette.get("primary7") + ",primary18=" + palette.get("primary18") + ",secondary60=" + palette.get("secondary60")) : "null"));
        if (mClockInfo != null) {
            int color = mClockInfo.getPrimaryColor();
            int newColor;
            // Color choice, traced: with auto color off, the current primary color is kept. With
            // it on and no depth wallpaper, light text (textDark false) takes primary98 and dark
            // text takes primary20. With depth, type 1 takes primary7, type 2 takes primary18 and
            // any other type takes secondary60. A null palette or a missing key falls back to the
            // current primary color.
            if (mClockInfo.isAutoPrimaryColor()) {
                // This test reads the field mWallpaperSupportDepth, not the parameter, so it sees
                // whatever value the base has stored by this point.
                if (!mWallpaperSupportDepth) {
                    if (!textDark) {
                        newColor = palette != null && palette.get("primary98") != null ? palette.get("primary98") : mClockInfo.getPrimaryColor();
                    } else {
                        newColor = palette != null && palette.get("primary20") != null ? palette.get("primary20") : mClockInfo.getPrimaryColor();
                    }
                } else if (type == 1) {
                    newColor = palette != null && palette.get("primary7") != null ? palette.get("primary7") : mClockInfo.getPrimaryColor();
                } else if (type == 2) {
                    newColor = palette != null && palette.get("primary18") != null ? palette.get("primary18") : mClockInfo.getPrimaryColor();
                } else {
                    newColor = palette != null && palette.get("secondary60") != null ? palette.get("secondary60") : mClockInfo.getPrimaryColor();
                }
            } else {
                newColor = color;
            }
            // The chosen color is converted for AOD display before it is stored, so
            // getAodPrimaryColor returns the converted value, not the raw palette entry.
            mClockInfo.setAodPrimaryColor(GlobalColorUtils.transformAodColor(newColor));
            clockView.setWallpaperSupportDepth(wallpaperSupportDepth);
            // The child receives the info after the AOD color is set, so it reads the new value;
            // the animation color is then copied from that same AOD color.
            clockView.setClockStyleInfo(mClockInfo);
            mClockInfo.setAnimationPrimaryColor(mClockInfo.getAodPrimaryColor());
        }
    }

    @Override
    public void setWallpaperSupportDepth(boolean wallpaperSupportDepth) {
        super.setWallpaperSupportDepth(wallpaperSupportDepth);
        // Runs the palette step again with the base's stored type, text-darkness flag and palette,
        // so a change in depth alone recomputes the AOD color.
        setClockPalette(mChoosePaletteType, mTextDark, mPalette, wallpaperSupportDepth);
    }

    @Override
    public int getNotificationClockBottom() {
        // A visible magazine panel selects a separate bottom offset for notifications.
        if (mMagazineInfoVisible) {
            return getDimen(R.dimen.notification_bottom_graffiti_with_gallery);
        }
        return getDimen(R.dimen.notification_bottom_graffiti);
    }

}
