/*
 * Derives all bubble clock colors from a TinyClockBean at construction: the clock style, primary
 * color, wallpaper-dark flags, secondary and blend colors, scale and AOD color. A bean color or
 * scale of 0 counts as unset and falls back to a default or leaves the inherited value. Styles 0
 * and 1 take secondary and blend colors from the bean, while styles 2 to 5 use fixed secondary
 * colors. initClockDigtalResources must be called before getCLockDrawable or getAodResource return
 * anything useful. Subclasses choose the layout for each position.
 */
package com.miui.clock.tiny.bubble;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.miui.clock.tiny.model.TinyClockBean;
import com.miui.clock.tiny.model.TinyClockInfo;
import com.miui.clock.tiny.utils.BitmapUtils;

public abstract class BubbleClockBaseInfo extends TinyClockInfo {

    /**
     * Used when the bean's primary color is 0.
     */
    private static final int DEFAULT_PRIMARY_COLOR = Color.parseColor("#000000");
    private static final int DEFAULT_SECONDARY_COLOR = Color.parseColor("#FFFFFF");
    /**
     * Fallback blend colors for styles 0 and 1; the LIGHT one is chosen when the wallpaper flag is
     * dark, and the DARK one otherwise.
     */
    private static final int DEFAULT_SECONDARY_BLEND_LIGHT_COLOR = Color.parseColor("#ABABAB");
    private static final int DEFAULT_SECONDARY_BLEND_DARK_COLOR = Color.parseColor("#FFFFFF");
    /**
     * Fixed secondary colors for styles 2 to 5; these styles ignore the bean's secondary colors.
     */
    private static final int DATE_WEEK_STYLE2_COLOR = Color.parseColor("#2E006F");
    private static final int DATE_WEEK_STYLE3_COLOR = Color.parseColor("#6E1C00");
    private static final int DATE_WEEK_STYLE4_COLOR = Color.parseColor("#002920");
    private static final int DATE_WEEK_STYLE5_COLOR = Color.parseColor("#003E7D");

    // DateWeek Style 2~5 AOD Color
    private static final int DATE_WEEK_CLOCK_STYLE2_AOD_COLOR = Color.parseColor("#C3B3DB");
    private static final int DATE_WEEK_CLOCK_STYLE3_AOD_COLOR = Color.parseColor("#D7A493");
    private static final int DATE_WEEK_CLOCK_STYLE4_AOD_COLOR = Color.parseColor("#569184");
    private static final int DATE_WEEK_CLOCK_STYLE5_AOD_COLOR = Color.parseColor("#88B2DE");

    /**
     * Base names of the lock-screen digit images, indexed by digit; null until
     * initClockDigtalResources runs.
     */
    private String[] mLockResourceNames;
    /**
     * Drawable resource ids for AOD digits, indexed by digit value in
     * BubbleAodClockView.updateTime; null until initClockDigtalResources runs.
     */
    protected int[] mAodResource;

    // default notification color: white
    private int mNotificationColor = Color.WHITE;

    public BubbleClockBaseInfo(TinyClockBean clockBean, int position) {
        super(clockBean, position);
        int style = clockBean.getStyle();
        setClockStyle(style);
        // A primary color of 0 is treated as absent and replaced by the default.
        if (clockBean.getPrimaryColor() != 0) {
            setPrimaryColor(clockBean.getPrimaryColor());
        } else {
            setPrimaryColor(DEFAULT_PRIMARY_COLOR);
        }
        setWallpaperDark0(clockBean.isWallpaperDark());
        setWallpaperDark180(clockBean.isWallpaperDark180());

        setSecondaryAndBlendColorByStyle(clockBean);

        // A scale of 0 leaves the inherited scale untouched.
        if (clockBean.getScale() != 0) {
            setScale(clockBean.getScale());
        }
        // The AOD color depends only on the style, never on the bean's colors.
        setAODColor(getAodColorByStyle(style));
    }

    private void setSecondaryAndBlendColorByStyle(TinyClockBean clockBean) {
        int style = clockBean.getStyle();
        // Any style outside 0 to 5 sets no secondary colors here. Styles 2 to 5 set only secondary
        // colors, not blend colors.
        switch (style) {
            case 0:
            case 1:
                if (clockBean.getSecondaryColor0() != 0) {
                    setSecondaryColor0(clockBean.getSecondaryColor0());
                } else {
                    setSecondaryColor0(DEFAULT_SECONDARY_COLOR);
                }
                if (clockBean.getSecondaryColor180() != 0) {
                    setSecondaryColor180(clockBean.getSecondaryColor180());
                } else {
                    setSecondaryColor180(DEFAULT_SECONDARY_COLOR);
                }

                boolean isWallpaperDark0 = clockBean.isWallpaperDark();
                boolean isWallpaperDark180 = clockBean.isWallpaperDark180();
                // Example: if the bean's blend color is 0 and isWallpaperDark() is true, blend
                // color 0 becomes DEFAULT_SECONDARY_BLEND_LIGHT_COLOR.
                if (clockBean.getSecondaryBlendColor0() != 0) {
                    setSecondaryBlendColor0(clockBean.getSecondaryBlendColor0());
                } else {
                    setSecondaryBlendColor0(isWallpaperDark0 ? DEFAULT_SECONDARY_BLEND_LIGHT_COLOR
                            : DEFAULT_SECONDARY_BLEND_DARK_COLOR);
                }
                if (clockBean.getSecondaryBlendColor180() != 0) {
                    setSecondaryBlendColor180(clockBean.getSecondaryBlendColor180());
                } else {
                    setSecondaryBlendColor180(isWallpaperDark180 ? DEFAULT_SECONDARY_BLEND_LIGHT_COLOR
                            : DEFAULT_SECONDARY_BLEND_DARK_COLOR);
                }
                break;
            case 2:
                setSecondaryColor0(DATE_WEEK_STYLE2_COLOR);
                setSecondaryColor180(DATE_WEEK_STYLE2_COLOR);
                break;
            case 3:
                setSecondaryColor0(DATE_WEEK_STYLE3_COLOR);
                setSecondaryColor180(DATE_WEEK_STYLE3_COLOR);
                break;
            case 4:
                setSecondaryColor0(DATE_WEEK_STYLE4_COLOR);
                setSecondaryColor180(DATE_WEEK_STYLE4_COLOR);
                break;
            case 5:
                setSecondaryColor0(DATE_WEEK_STYLE5_COLOR);
                setSecondaryColor180(DATE_WEEK_STYLE5_COLOR);
                break;
            default:
                break;
        }
    }

    private int getAodColorByStyle(int style) {
        // Styles 0, 1 and any unknown style all give white.
        int aodColor = Color.WHITE;
        switch (style) {
            case 0:
                aodColor = Color.WHITE;
                break;
            case 1:
                aodColor = Color.WHITE;
                break;
            case 2:
                aodColor = DATE_WEEK_CLOCK_STYLE2_AOD_COLOR;
                break;
            case 3:
                aodColor = DATE_WEEK_CLOCK_STYLE3_AOD_COLOR;
                break;
            case 4:
                aodColor = DATE_WEEK_CLOCK_STYLE4_AOD_COLOR;
                break;
            case 5:
                aodColor = DATE_WEEK_CLOCK_STYLE5_AOD_COLOR;
                break;
            default:
                break;
        }
        return aodColor;
    }

    /**
     * Reads the current clock style, so it must be called again after the style changes.
     * BubbleAodClockView calls it on every setClockStyleInfo.
     */
    public void initClockDigtalResources() {
        mAodResource = FontBubble.getAodResource();
        mLockResourceNames = initResourcesNames(getClockStyle());
    }

    private String[] initResourcesNames(int style) {
        // Styles 0 and 1, and any unknown style, share the 3D name set.
        switch (style) {
            case 2:
                return FontBubble.get3DSolidResourceNamesForStyle2();
            case 3:
                return FontBubble.get3DSolidResourceNamesForStyle3();
            case 4:
                return FontBubble.get3DSolidResourceNamesForStyle4();
            case 5:
                return FontBubble.get3DSolidResourceNamesForStyle5();
            case 0:
            case 1:
            default:
                return FontBubble.get3DResourceNames();
        }
    }

    public Drawable getCLockDrawable(int num) {
        // Returns null if the names are not loaded yet or if num is out of range; for example, num
        // 10 with ten names logs an error and returns null.
        if (mLockResourceNames == null) {
            Log.d("BubbleClockBaseInfo", "please initClockDigtalResources");
            return null;
        }
        if (num >= 0 && num < mLockResourceNames.length) {
            String type = "/system/media/wallpaper/tiny_clock_resources/";
            // The file path is the fixed directory plus the name plus ".png", and the bare name is
            // passed as the md5 argument.
            String fileName = type + mLockResourceNames[num] + ".png";
            String md5 = mLockResourceNames[num];
            return BitmapUtils.INSTANCE.getDrawable(fileName, md5);
        }
        Log.e("BubbleClockBaseInfo", "getCLockDrawable num: " + num + " len" + mLockResourceNames.length);
        return null;
    }

    public int[] getAodResource() {
        // Returns the field itself, so callers share the array.
        return mAodResource;
    }
}
