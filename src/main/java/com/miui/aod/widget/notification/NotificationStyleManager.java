/*
 * Holds the catalogue of notification animation styles, maps a style name to the drawer that
 * renders it, and reads and writes the user's choice. The static style list feeds a picker with
 * preview drawables, and getDrawableTitle and isWaveDrawable classify its entries by name.
 * createAnimationDrawer turns a name into a WaveDrawer subclass or a
 * NotificationFrameAnimationDrawer, giving the latter its frame array from sFrameAnimationMap and
 * starting its decoding at once. getSelectedStyleName checks the keyguard notification status
 * first and consults stored names only after that.
 */
package com.miui.aod.widget.notification;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.components.DrawableData;
import com.miui.aod.util.CategoryPrefs;
import com.miui.aod.utils.MiuiSettingsUtils;
import com.miui.aod.widget.NotificationAnimationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class NotificationStyleManager {

    public static final String STYLE_NAME_NONE = "none";
    public static final String STYLE_NAME_SCREEN_ON = "screen_on";
    public static final String STYLE_NAME_RED_WAVE = "red_wave";
    public static final String STYLE_NAME_PARTICLE_WAVE = "particle_wave";
    public static final String STYLE_NAME_BLUE_LINE = "blue_wave";
    public static final String STYLE_NAME_GREEN_WAVE = "green_wave";

    public static final String KEY_ANIMATION_STYLE = "notification_animation_style";

    private static final String TAG = "NotificationStyleManage";

    /**
     * The order of additions in the static block is the order styles appear in getStyleList; the
     * field itself is public and mutable, and only the getter returns a read-only view.
     */
    public static List<DrawableData> sStyleNameList = new ArrayList<>();

    // 粒子波图片
    public static final int[] PARTICLE_WAVE_ARRAY = {
            2131234535, 2131234546, 2131234557, 2131234568, 2131234579,
            2131234590, 2131234601, 2131234612, 2131234623, 2131234536,
            2131234537, 2131234538, 2131234539, 2131234540, 2131234541,
            2131234542, 2131234543, 2131234544, 2131234545, 2131234547,
            2131234548, 2131234549, 2131234550, 2131234551, 2131234552,
            2131234553, 2131234554, 2131234555, 2131234556, 2131234558,
            2131234559, 2131234560, 2131234561, 2131234562, 2131234563,
            2131234564, 2131234565, 2131234566, 2131234567, 2131234569,
            2131234570, 2131234571, 2131234572, 2131234573, 2131234574,
            2131234575, 2131234576, 2131234577, 2131234578, 2131234580,
            2131234581, 2131234582, 2131234583, 2131234584, 2131234585,
            2131234586, 2131234587, 2131234588, 2131234589, 2131234591,
            2131234592, 2131234593, 2131234594, 2131234595, 2131234596,
            2131234597, 2131234598, 2131234599, 2131234600, 2131234602,
            2131234603, 2131234604, 2131234605, 2131234606, 2131234607,
            2131234608, 2131234609, 2131234610, 2131234611, 2131234613,
            2131234614, 2131234615, 2131234616, 2131234617, 2131234618,
            2131234619, 2131234620, 2131234621, 2131234622, 2131234624,
            2131234625,
    };

    static {
        sStyleNameList.add(new DrawableData(R.drawable.aod_style_none, STYLE_NAME_NONE));
        sStyleNameList.add(new DrawableData(R.drawable.aod_style_screen_on, STYLE_NAME_SCREEN_ON));
        sStyleNameList.add(new DrawableData(R.drawable.aod_style_blue_line, STYLE_NAME_BLUE_LINE));
        sStyleNameList.add(new DrawableData(R.drawable.aod_style_red_wave, STYLE_NAME_RED_WAVE));
        // On fold devices the particle wave entry is left out of the picker, though
        // createAnimationDrawer still accepts its name.
        if (!Utils.isFoldDevice()) {
            sStyleNameList.add(new DrawableData(R.drawable.aod_style_green_wave, STYLE_NAME_PARTICLE_WAVE));
        }
    }

    /**
     * Only names with an entry here get frames; a frame drawer made for a name without one is
     * returned without frames and not started.
     */
    public static final Map<String, int[]> sFrameAnimationMap = new ArrayMap<>();

    static {
        // Both the green wave and particle wave names point at the same array, so either name
        // plays identical frames.
        sFrameAnimationMap.put(STYLE_NAME_GREEN_WAVE, PARTICLE_WAVE_ARRAY);
        sFrameAnimationMap.put(STYLE_NAME_PARTICLE_WAVE, PARTICLE_WAVE_ARRAY);
    }

    public static List<DrawableData> getStyleList() {
        return Collections.unmodifiableList(sStyleNameList);
    }

    public static NotificationAnimationView.AnimationDrawer createAnimationDrawer(Context context, String style) {
        // A null style falls back to the blue wave, while an empty string yields no drawer at all,
        // so callers must handle a null result.
        if (style == null) {
            return new BlueWaveDrawer(context);
        }
        NotificationAnimationView.AnimationDrawer animationDrawer;
        if (!TextUtils.isEmpty(style)) {
            switch (style) {
                case STYLE_NAME_BLUE_LINE:
                    animationDrawer = new BlueWaveDrawer(context);
                    break;
                case STYLE_NAME_GREEN_WAVE:
                case STYLE_NAME_PARTICLE_WAVE:
                    animationDrawer = new NotificationFrameAnimationDrawer(context);
                    break;
                case STYLE_NAME_RED_WAVE:
                    animationDrawer = new RedWaveDrawer(context);
                    break;
                // Unknown names still get a blue wave drawer, and Log.wtf records the name with a
                // stack trace.
                default:
                    animationDrawer = new BlueWaveDrawer(context);
                    Log.wtf(TAG, "wrong drawer: " + style, new Throwable());
                    break;
            }
        } else {
            animationDrawer = null;
        }
        // Frame drawers are started here, so decoding begins before the drawer is attached
        // anywhere; release must later be called to stop its decode thread.
        if (animationDrawer instanceof NotificationFrameAnimationDrawer) {
            int[] resArray = sFrameAnimationMap.get(style);
            if (resArray != null) {
                NotificationFrameAnimationDrawer frameAnimationDrawer = (NotificationFrameAnimationDrawer) animationDrawer;
                frameAnimationDrawer.setFrameArray(resArray);
                frameAnimationDrawer.startAnimation();
            }
        }
        return animationDrawer;
    }

    public static String getSelectedStyleName(Context context) {
        // Status 0 and 1 map straight to the none and screen-on styles; any other value means an
        // animation style applies and its stored name is looked up.
        int status = Utils.getKeyguardNotificationStatus(context);
        if (status == 0) {
            return STYLE_NAME_NONE;
        } else if (status == 1) {
            return STYLE_NAME_SCREEN_ON;
        }
        String style = MiuiSettingsUtils.Secure.getString(context.getContentResolver(), KEY_ANIMATION_STYLE);
        Log.d(TAG, "getSelectedStyleName: " + style);
        // An empty or missing secure setting falls back to the category preference, with the blue
        // wave passed as its default.
        if (TextUtils.isEmpty(style)) {
            return CategoryPrefs.getString(context, KEY_ANIMATION_STYLE, STYLE_NAME_BLUE_LINE);
        }
        return style;
    }

    public static void setSelectedStyleName(Context context, String styleName) {
        Log.d(TAG, "setSelectedStyleName: " + styleName);
        // Only the secure setting is written; getSelectedStyleName reads it before the preference,
        // so a stored non-empty name wins.
        MiuiSettingsUtils.Secure.putString(context.getContentResolver(), KEY_ANIMATION_STYLE, styleName);
    }

    public static String getDrawableTitle(Context context, DrawableData data) {
        // Titles are matched by name; the particle wave entry uses the green wave string, and any
        // unmatched name, including green_wave, gives an empty title.
        if (STYLE_NAME_NONE.equals(data.mName)) {
            return context.getString(R.string.aod_notification_style_none);
        } else if (STYLE_NAME_SCREEN_ON.equals(data.mName)) {
            return context.getString(R.string.aod_notification_style_screen_on);
        } else if (STYLE_NAME_BLUE_LINE.equals(data.mName)) {
            return context.getString(R.string.aod_notification_style_blue_wave);
        } else if (STYLE_NAME_RED_WAVE.equals(data.mName)) {
            return context.getString(R.string.aod_notification_style_red_wave);
        } else if (STYLE_NAME_PARTICLE_WAVE.equals(data.mName)) {
            return context.getString(R.string.aod_notification_style_green_wave);
        }
        return "";
    }

    public static boolean isWaveDrawable(DrawableData data) {
        // True for the three animated wave entries of the picker; null, none, screen-on and the
        // green_wave name all give false.
        return data != null && (STYLE_NAME_BLUE_LINE.equals(data.mName)
                || STYLE_NAME_RED_WAVE.equals(data.mName) || STYLE_NAME_PARTICLE_WAVE.equals(data.mName));
    }
}
