/*
 * Maps a time of day to one of 24 sun images. The minutes between a stored sunrise and sunset
 * spread over 12 day slots and the rest of the day over 12 night slots. updateSunRiseTime writes
 * the two shared static times and getDrawableIndex reads them, so indexes follow the last update;
 * before any update the times are 6:00 and 18:00.
 */
package com.miui.aod.widget;

import android.content.Context;

import com.miui.aod.R;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Picks one of 24 images of the sun's day from the time: the hours between sunrise and sunset
 * spread over the day images (6..17), the rest over the night images (18..23, 0..5), so that
 * with a sunrise at 6:00 and a sunset at 18:00 the index is the hour of the day. The same index
 * selects the 24 gradient masks (AodDrawables.s24GradientDrawableList).
 */
public final class SunSelector {

    private static final int DAY_START_INDEX = 6;
    private static final int DAY_IMAGES = 12;
    private static final int MINUTES_OF_DAY = 24 * 60;

    private static final int[] SUN_IMAGES = new int[24];

    static {
        // Index ranges: 0–4 and 20–23 night, 5–7 dawn, 8–16 day, 17–19 dusk.
        for (int i = 0; i < SUN_IMAGES.length; i++) {
            if (i < 5 || i >= 20) {
                SUN_IMAGES[i] = R.drawable.aod_sun_night;
            } else if (i < 8) {
                SUN_IMAGES[i] = R.drawable.aod_sun_dawn;
            } else if (i < 17) {
                SUN_IMAGES[i] = R.drawable.aod_sun_day;
            } else {
                SUN_IMAGES[i] = R.drawable.aod_sun_dusk;
            }
        }
    }

    /** Sunrise and sunset in minutes after midnight, local time. */
    private static int sSunRise = 6 * 60;
    private static int sSunSet = 18 * 60;

    private SunSelector() {
    }

    /**
     * Takes the sunrise and sunset of today for the device's time zone: the zone's offset from
     * its standard meridian (15 degrees an hour) and daylight time shift the solar noon; the day
     * length is that of the equinox, as the position on the meridian is all the zone tells.
     */
    public static void updateSunRiseTime(Context context) {
        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // Example: in daylight time with a 60-minute saving, noon is 13:00, giving a sunrise of
        // 7:00 and a sunset of 19:00. Outside daylight time they are 6:00 and 18:00. floorMod
        // keeps both within 0..1439.
        int dstMinutes = zone.inDaylightTime(new java.util.Date(now)) ? zone.getDSTSavings() / 60000 : 0;
        int noon = 12 * 60 + dstMinutes;
        sSunRise = Math.floorMod(noon - 6 * 60, MINUTES_OF_DAY);
        sSunSet = Math.floorMod(noon + 6 * 60, MINUTES_OF_DAY);
    }

    public static int getDrawableIndex() {
        Calendar cal = Calendar.getInstance();
        return getDrawableIndex(cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE));
    }

    /** The image index (0..23) for a time of day given in minutes after midnight. */
    public static int getDrawableIndex(int timeAsMinutes) {
        // Negative or overlong inputs wrap into one day first, so 1500 counts as 60 (1:00).
        int time = Math.floorMod(timeAsMinutes, MINUTES_OF_DAY);
        int dayLength = Math.floorMod(sSunSet - sSunRise, MINUTES_OF_DAY);
        int sinceSunRise = Math.floorMod(time - sSunRise, MINUTES_OF_DAY);
        // Example with 6:00–18:00: 9:00 is 180 minutes after sunrise, so the index is 6 +
        // 180*12/720 = 9. If sunrise equals sunset the day is empty and every time falls to the
        // night branch.
        if (dayLength > 0 && sinceSunRise < dayLength) {
            return DAY_START_INDEX + sinceSunRise * DAY_IMAGES / dayLength;
        }
        // Night example: 21:00 is 180 minutes after sunset, so 180*12/720 = 3 and (18+3)%24 = 21.
        // At 3:00 it is 540 minutes after sunset, giving (18+9)%24 = 3. Integer division keeps
        // nightIndex below 12, and the % wraps late night to 0..5.
        int nightLength = MINUTES_OF_DAY - dayLength;
        int sinceSunSet = sinceSunRise - dayLength;
        int nightIndex = sinceSunSet * (SUN_IMAGES.length - DAY_IMAGES) / nightLength;
        return (DAY_START_INDEX + DAY_IMAGES + nightIndex) % SUN_IMAGES.length;
    }

    public static int getDrawableLength() {
        return SUN_IMAGES.length;
    }

    /**
     * The index must be 0..23, the range getDrawableIndex returns; any other value throws.
     */
    public static int getSunImage(int index) {
        return SUN_IMAGES[index];
    }
}
