/*
 * Holds the colors and layout choice for the pet clock. The constructor reads the style from the
 * bean and picks either the AOD color set (type 1) or the normal one. It then applies a scale if
 * one is given and sets the primary color. getLayoutId picks the normal or AOD layout family by
 * type, then the left or right camera variant by rotation. Each color lookup maps styles 1 to 6 to
 * fixed colors, and any other style number falls back to style 1.
 */
package com.miui.clock.tiny.pets;

import android.graphics.Color;
import android.view.Surface;

import com.miui.clock.tiny.R;
import com.miui.clock.tiny.model.TinyClockBean;
import com.miui.clock.tiny.model.TinyClockInfo;

public class PetsClockInfo extends TinyClockInfo {
    /**
     * Despite the name, this color is returned only by getInfoAodColor, so in AOD it colors the
     * info text, not the time.
     */
    private static final int DEFAULT_AOD_TIME_COLOR = Color.parseColor("#D7D7D7");

    private static final int TIME_STYLE1_COLOR = Color.parseColor("#FFFFFF");
    public static final int COLON_STYLE1_COLOR = Color.parseColor("#FFAAA4");

    private static final int TIME_STYLE2_COLOR = Color.parseColor("#FFC93D");
    public static final int COLON_STYLE2_COLOR = Color.parseColor("#7289FF");

    private static final int TIME_STYLE3_COLOR = Color.parseColor("#FFC93D");
    public static final int COLON_STYLE3_COLOR = Color.parseColor("#4176C5");

    private static final int TIME_STYLE4_COLOR = Color.parseColor("#FFC93D");
    public static final int COLON_STYLE4_COLOR = Color.parseColor("#D08053");

    private static final int TIME_STYLE5_COLOR = Color.parseColor("#FF685E");
    public static final int COLON_STYLE5_COLOR = Color.parseColor("#FFB46E");

    private static final int TIME_STYLE6_COLOR = Color.parseColor("#74F181");
    public static final int COLON_STYLE6_COLOR = Color.parseColor("#FFC93D");


    private static final int AOD_TIME_STYLE1_COLOR = Color.parseColor("#D7D7D7");
    private static final int AOD_COLON_STYLE1_COLOR = Color.parseColor("#FFAAA4");

    private static final int AOD_TIME_STYLE2_COLOR = Color.parseColor("#E9B738");
    private static final int AOD_COLON_STYLE2_COLOR = Color.parseColor("#7289FF");

    private static final int AOD_TIME_STYLE3_COLOR = Color.parseColor("#E9B738");
    private static final int AOD_COLON_STYLE3_COLOR = Color.parseColor("#4176C5");

    private static final int AOD_TIME_STYLE4_COLOR = Color.parseColor("#E9B738");
    private static final int AOD_COLON_STYLE4_COLOR = Color.parseColor("#D08053");

    private static final int AOD_TIME_STYLE5_COLOR = Color.parseColor("#EF675E");
    private static final int AOD_COLON_STYLE5_COLOR = Color.parseColor("#FFB46E");

    private static final int AOD_TIME_STYLE6_COLOR = Color.parseColor("#68D874");
    private static final int AOD_COLON_STYLE6_COLOR = Color.parseColor("#FFC93D");

    /**
     * These stay white until the constructor sets them; the getters return whatever was set last.
     */
    private int mInfoColor = Color.WHITE;
    private int mTimeColor = Color.WHITE;
    private int mColonColor = Color.WHITE;


    /**
     * The style is read once here, and the same value drives both setClockStyle and the three
     * color lookups, so the colors match the style the clock was built with.
     */
    public PetsClockInfo(TinyClockBean timeClock, int type) {
        super(timeClock, type);
        int clockStyle = timeClock.getStyle();
        setClockStyle(clockStyle);
        // type 1 is the AOD clock
        if (type == 1) {
            setTimeColor(getTimeAodColor(clockStyle));
            setColonColor(getColonAodColor(clockStyle));
            setInfoColor(getInfoAodColor());
        } else {
            setTimeColor(getTimeNormalColor(clockStyle));
            setColonColor(getColonNormalColor(clockStyle));
            setInfoColor(getInfoNormalColor());
        }
        // A scale of 0 or below is ignored, so setScale is called only for positive values and
        // otherwise the base class value is kept.
        float scale = timeClock.getScale();
        if (scale > 0f) {
            setScale(scale);
        }
        setPrimaryColor(timeClock.getPrimaryColor());
    }

    /**
     * Only type 1 takes the AOD layouts; every other type value uses the normal ones.
     */
    @Override
    public int getLayoutId(int position) {
        int id;
        if (getType() != 1) {
            id = getLayoutIDNormal(position);
        } else {
            id = getLayoutIDAOD(position);
        }
        return id;
    }

    /**
     * The camera_right layout is used only for Surface.ROTATION_180; rotations 0, 90 and 270 all
     * give camera_left.
     */
    private int getLayoutIDNormal(int position) {
        int id = R.layout.layout_pets_clock_view_camera_left;
        if (position == Surface.ROTATION_180) {
            id = R.layout.layout_pets_clock_view_camera_right;
        }
        return id;
    }

    private int getLayoutIDAOD(int position) {
        int id = R.layout.layout_pets_aod_clock_view_camera_left;
        if (position == Surface.ROTATION_180) {
            id = R.layout.layout_pets_aod_clock_view_camera_right;
        }
        return id;
    }

    public int getTimeColor() {
        return mTimeColor;
    }

    public int getColonColor() {
        return mColonColor;
    }

    public int getInfoColor() {
        return mInfoColor;
    }

    public void setTimeColor(int timeColor) {
        mTimeColor = timeColor;
    }

    public void setColonColor(int colonColor) {
        mColonColor = colonColor;
    }

    public void setInfoColor(int infoColor) {
        mInfoColor = infoColor;
    }

    /**
     * For example, style 5 returns #FF685E, while style 0 or 7 falls through to the style 1 color,
     * #FFFFFF.
     */
    public int getTimeNormalColor(int clockStyle) {
        if (clockStyle == 1) {
            return TIME_STYLE1_COLOR;
        } else if (clockStyle == 2) {
            return TIME_STYLE2_COLOR;
        } else if (clockStyle == 3) {
            return TIME_STYLE3_COLOR;
        } else if (clockStyle == 4) {
            return TIME_STYLE4_COLOR;
        } else if (clockStyle == 5) {
            return TIME_STYLE5_COLOR;
        } else if (clockStyle == 6) {
            return TIME_STYLE6_COLOR;
        }
        return TIME_STYLE1_COLOR;
    }

    /**
     * This lookup is static, unlike the other three, so it can be called without an instance.
     */
    public static int getColonNormalColor(int clockStyle) {
        if (clockStyle == 1) {
            return COLON_STYLE1_COLOR;
        } else if (clockStyle == 2) {
            return COLON_STYLE2_COLOR;
        } else if (clockStyle == 3) {
            return COLON_STYLE3_COLOR;
        } else if (clockStyle == 4) {
            return COLON_STYLE4_COLOR;
        } else if (clockStyle == 5) {
            return COLON_STYLE5_COLOR;
        } else if (clockStyle == 6) {
            return COLON_STYLE6_COLOR;
        }
        return COLON_STYLE1_COLOR;
    }

    /**
     * AOD time colors match the normal ones in hue but are slightly darker for styles 1 to 6; for
     * example, style 2 is #E9B738 here against #FFC93D in normal mode.
     */
    public int getTimeAodColor(int clockStyle) {
        if (clockStyle == 1) {
            return AOD_TIME_STYLE1_COLOR;
        } else if (clockStyle == 2) {
            return AOD_TIME_STYLE2_COLOR;
        } else if (clockStyle == 3) {
            return AOD_TIME_STYLE3_COLOR;
        } else if (clockStyle == 4) {
            return AOD_TIME_STYLE4_COLOR;
        } else if (clockStyle == 5) {
            return AOD_TIME_STYLE5_COLOR;
        } else if (clockStyle == 6) {
            return AOD_TIME_STYLE6_COLOR;
        }
        return AOD_TIME_STYLE1_COLOR;
    }

    public int getColonAodColor(int clockStyle) {
        if (clockStyle == 1) {
            return AOD_COLON_STYLE1_COLOR;
        } else if (clockStyle == 2) {
            return AOD_COLON_STYLE2_COLOR;
        } else if (clockStyle == 3) {
            return AOD_COLON_STYLE3_COLOR;
        } else if (clockStyle == 4) {
            return AOD_COLON_STYLE4_COLOR;
        } else if (clockStyle == 5) {
            return AOD_COLON_STYLE5_COLOR;
        } else if (clockStyle == 6) {
            return AOD_COLON_STYLE6_COLOR;
        }
        return AOD_COLON_STYLE1_COLOR;
    }

    public int getInfoAodColor() {
        return DEFAULT_AOD_TIME_COLOR;
    }

    public int getInfoNormalColor() {
        return Color.WHITE;
    }

}
