/*
 * Holds static tables and helpers for the interactive pets clock: primary colours per style,
 * drawable ids for each digit position, a region enum, and a pet enum with per-region action
 * counts and frame data. It also holds the file names of each pet's static AOD frame sequences and
 * a resolver that finds where a pet's resources live on disk. Lookups by number do not fail on
 * unknown values: colour indices wrap, unknown region numbers fall back to Switch, and unknown pet
 * numbers fall back to BIRD. The disk resolver depends on DOWNLOAD_DIR_PREFIX, which is fixed when
 * the class loads, and on a path cache; updateDownDir recomputes the prefix and clears the cache
 * together.
 */
package com.miui.clock.tiny.pets.interactive;

import android.graphics.Color;
import android.util.Log;

import androidx.annotation.NonNull;

import com.miui.clock.tiny.R;
import com.miui.clock.tiny.utils.TinyClockUserIdUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class InteractivePetsStyle {

    /**
     * Holds one style's primary colour and never changes after construction.
     */
    public static class InteractivePetsClockViewColorStyle {
        private int primaryColor;
        public InteractivePetsClockViewColorStyle(int primaryColor){
            this.primaryColor = primaryColor;
        }

        public int getPrimaryColor() {
            return primaryColor;
        }
    }

    /**
     * The table holds five styles, and the first two carry the same colour, so style indices 0 and
     * 1 look alike.
     */
    public static final InteractivePetsClockViewColorStyle[] colorStyles = new InteractivePetsClockViewColorStyle[]{
            new InteractivePetsClockViewColorStyle(Color.parseColor("#FFFDE463")),
            new InteractivePetsClockViewColorStyle(Color.parseColor("#FFFDE463")),
            new InteractivePetsClockViewColorStyle(Color.parseColor("#FFC4F550")),
            new InteractivePetsClockViewColorStyle(Color.parseColor("#FFCDCDFF")),
            new InteractivePetsClockViewColorStyle(Color.parseColor("#FFFFBCD9"))
    };

    /**
     * The modulo wraps any non-negative index into the table, e.g. 7 % 5 = 2 picks the third
     * style; a negative index stays negative after % and throws ArrayIndexOutOfBoundsException.
     */
    public static InteractivePetsClockViewColorStyle getClockColorStyleInfo(int defaultStyle){
        return colorStyles[defaultStyle % colorStyles.length];
    }

    /**
     * Any index into these digit arrays must stay below the array's length: 3 here, 10 for both
     * right-hand digits, and 6 for the left minute digit.
     */
    public static final int[] mTimeHourLeftResource = new int[] {
            R.drawable.interactive_pets_hour_left_0,
            R.drawable.interactive_pets_hour_left_1,
            R.drawable.interactive_pets_hour_left_2,
    };

    public static final int[] mTimeHourRightResource = new int[] {
            R.drawable.interactive_pets_hour_right_0,
            R.drawable.interactive_pets_hour_right_1,
            R.drawable.interactive_pets_hour_right_2,
            R.drawable.interactive_pets_hour_right_3,
            R.drawable.interactive_pets_hour_right_4,
            R.drawable.interactive_pets_hour_right_5,
            R.drawable.interactive_pets_hour_right_6,
            R.drawable.interactive_pets_hour_right_7,
            R.drawable.interactive_pets_hour_right_8,
            R.drawable.interactive_pets_hour_right_9,
    };

    public static final int[] mTimeMinuteLeftResource = new int[] {
            R.drawable.interactive_pets_minute_left_0,
            R.drawable.interactive_pets_minute_left_1,
            R.drawable.interactive_pets_minute_left_2,
            R.drawable.interactive_pets_minute_left_3,
            R.drawable.interactive_pets_minute_left_4,
            R.drawable.interactive_pets_minute_left_5
    };

    public static final int[] mTimeMinuteRightResource = new int[] {
            R.drawable.interactive_pets_minute_right_0,
            R.drawable.interactive_pets_minute_right_1,
            R.drawable.interactive_pets_minute_right_2,
            R.drawable.interactive_pets_minute_right_3,
            R.drawable.interactive_pets_minute_right_4,
            R.drawable.interactive_pets_minute_right_5,
            R.drawable.interactive_pets_minute_right_6,
            R.drawable.interactive_pets_minute_right_7,
            R.drawable.interactive_pets_minute_right_8,
            R.drawable.interactive_pets_minute_right_9
    };

    /**
     * Each constant carries the number used to build action keys, and its name field holds the
     * same text as the constant's own name.
     */
    public enum PetsRegion {
        Switch("Switch", 0),
        Top("Top", 1),
        Below("Below", 2);

        public final String name;

        public final int region;

        PetsRegion(String name, int region){
            this.name = name;
            this.region = region;
        }

        // Unknown region values fall back to Switch
        @NonNull
        public static PetsRegion getRegion(int region){
            if (region == 1) {
                return Top;
            }
            if (region == 2) {
                return Below;
            }
            return Switch;
        }
    }

    /**
     * Per-pet constants; getInteractivePetsTypeInfo looks a constant up by its type number.
     */
    public enum InteractivePetsTypeInfo{

        /**
         * The constructor takes its arguments as type, switchCount, topCount, belowCount,
         * chargeRepeatFrame, aodFrameAnimationTypes, which is not the order the fields are
         * declared in below; for BIRD that means switch 3, top 5, below 5.
         */
        BIRD(1,3,5,5,130, new int[]{1,1,1}),

        Sheep(2,3,5,5,129, new int[]{2,2,2}),

        /**
         * Seal has 4 top and 4 below actions, while the other two pets have 5 each.
         */
        Seal(3,3,4,4,105, new int[]{1,2,1});

        final int type;

        InteractivePetsTypeInfo(int type, int switchCount, int topCount, int belowCount, int chargeRepeatFrame, int[] aodFrameAnimationTypes){
            this.type = type;
            this.topCount = topCount;
            this.belowCount = belowCount;
            this.switchCount = switchCount;
            this.chargeRepeatFrame = chargeRepeatFrame;
            this.aodFrameAnimationTypes = aodFrameAnimationTypes;
        }

        public final int topCount;

        public final int belowCount;

        public final int switchCount;

        public final int chargeRepeatFrame;

        /**
         * Each pet has three entries here, the same count as its sequences in
         * mPetsAodStaticAnimationFrameResource.
         */
        public final int[] aodFrameAnimationTypes;

        /**
         * The region number goes through getRegion and then the enum's default toString, so
         * out-of-range numbers still give a key, e.g. Seal with region 5 gives "3Switch".
         */
        public String getHash(int region){

            return type + "" +PetsRegion.getRegion(region);
        }

        public int getType(){
            return type;
        }

        /**
         * Unknown type numbers, including 0 and negatives, resolve to BIRD rather than null.
         */
        public static InteractivePetsTypeInfo getInteractivePetsTypeInfo(int type){
            if (type == 1) {
                return BIRD;
            }
            if (type == 2) {
                return Sheep;
            }
            if (type == 3) {
                return Seal;
            }
            return BIRD;
        }
    }

    /**
     * The table is indexed [pet][sequence][frame], with pets in enum declaration order (bird,
     * sheep, seal) and three sequences each. A repeated name holds a frame for extra steps, so
     * sequence lengths differ: the first bird sequence has 13 entries and the third sheep sequence
     * has 18.
     */
    public static final String [][][] mPetsAodStaticAnimationFrameResource = new String[][][]{
            new String[][]{
                    new String[]{
                            "interactive_pets_bird_ok_animation1.png",
                            "interactive_pets_bird_ok_animation1.png",
                            "interactive_pets_bird_ok_animation1.png",
                            "interactive_pets_bird_ok_animation2.png",
                            "interactive_pets_bird_ok_animation3.png",
                            "interactive_pets_bird_ok_animation4.png",
                            "interactive_pets_bird_ok_animation5.png",
                            "interactive_pets_bird_ok_animation6.png",
                            "interactive_pets_bird_ok_animation6.png",
                            "interactive_pets_bird_ok_animation6.png",
                            "interactive_pets_bird_ok_animation6.png",
                            "interactive_pets_bird_ok_animation6.png",
                            "interactive_pets_bird_ok_animation6.png"
                    },
                    new String[]{
                            "interactive_pets_bird_sit_animation1.png",
                            "interactive_pets_bird_sit_animation1.png",
                            "interactive_pets_bird_sit_animation1.png",
                            "interactive_pets_bird_sit_animation2.png",
                            "interactive_pets_bird_sit_animation3.png",
                            "interactive_pets_bird_sit_animation4.png",
                            "interactive_pets_bird_sit_animation5.png",
                            "interactive_pets_bird_sit_animation6.png",
                            "interactive_pets_bird_sit_animation7.png",
                            "interactive_pets_bird_sit_animation6.png",
                            "interactive_pets_bird_sit_animation6.png",
                    },
                    new String[]{
                            "interactive_pets_bird_ass_animation1.png",
                            "interactive_pets_bird_ass_animation1.png",
                            "interactive_pets_bird_ass_animation2.png",
                            "interactive_pets_bird_ass_animation3.png",
                            "interactive_pets_bird_ass_animation4.png",
                            "interactive_pets_bird_ass_animation5.png",
                            "interactive_pets_bird_ass_animation6.png",
                            "interactive_pets_bird_ass_animation6.png",
                    }},
            new String[][]{
                    new String[]{
                            "interactive_pets_sheep_boast_animation1.png",
                            "interactive_pets_sheep_boast_animation2.png",
                            "interactive_pets_sheep_boast_animation3.png",
                            "interactive_pets_sheep_boast_animation3.png",
                            "interactive_pets_sheep_boast_animation4.png",
                            "interactive_pets_sheep_boast_animation5.png",
                            "interactive_pets_sheep_boast_animation6.png",
                            "interactive_pets_sheep_boast_animation7.png",
                    },
                    new String[]{
                            "interactive_pets_sheep_grass_animation1.png",
                            "interactive_pets_sheep_grass_animation2.png",
                            "interactive_pets_sheep_grass_animation3.png",
                            "interactive_pets_sheep_grass_animation4.png",
                            "interactive_pets_sheep_grass_animation4.png",
                            "interactive_pets_sheep_grass_animation5.png",
                            "interactive_pets_sheep_grass_animation6.png",
                            "interactive_pets_sheep_grass_animation7.png",
                            "interactive_pets_sheep_grass_animation8.png",
                    },
                    new String[]{
                            "interactive_pets_sheep_roll_animation1.png",
                            "interactive_pets_sheep_roll_animation2.png",
                            "interactive_pets_sheep_roll_animation3.png",
                            "interactive_pets_sheep_roll_animation4.png",
                            "interactive_pets_sheep_roll_animation5.png",
                            "interactive_pets_sheep_roll_animation6.png",
                            "interactive_pets_sheep_roll_animation6.png",
                            "interactive_pets_sheep_roll_animation6.png",
                            "interactive_pets_sheep_roll_animation7.png",
                            "interactive_pets_sheep_roll_animation8.png",
                            "interactive_pets_sheep_roll_animation9.png",
                            "interactive_pets_sheep_roll_animation10.png",
                            "interactive_pets_sheep_roll_animation11.png",
                            "interactive_pets_sheep_roll_animation12.png",
                            "interactive_pets_sheep_roll_animation13.png",
                            "interactive_pets_sheep_roll_animation13.png",
                            "interactive_pets_sheep_roll_animation13.png",
                            "interactive_pets_sheep_roll_animation13.png",
                    }},
            new String[][]{
                    new String[]{
                            "interactive_pets_seal_roll_animation1.png",
                            "interactive_pets_seal_roll_animation1.png",
                            "interactive_pets_seal_roll_animation1.png",
                            "interactive_pets_seal_roll_animation2.png",
                            "interactive_pets_seal_roll_animation3.png",
                            "interactive_pets_seal_roll_animation4.png",
                            "interactive_pets_seal_roll_animation5.png",
                            "interactive_pets_seal_roll_animation6.png",
                            "interactive_pets_seal_roll_animation7.png",
                            "interactive_pets_seal_roll_animation8.png",
                            "interactive_pets_seal_roll_animation9.png",
                            "interactive_pets_seal_roll_animation10.png",
                            "interactive_pets_seal_roll_animation10.png",
                    },
                    new String[]{
                            "interactive_pets_seal_shake_animation1.png",
                            "interactive_pets_seal_shake_animation2.png",
                            "interactive_pets_seal_shake_animation3.png",
                            "interactive_pets_seal_shake_animation4.png",
                            "interactive_pets_seal_shake_animation5.png",
                            "interactive_pets_seal_shake_animation6.png",
                            "interactive_pets_seal_shake_animation7.png",
                            "interactive_pets_seal_shake_animation8.png",
                            "interactive_pets_seal_shake_animation9.png",
                            "interactive_pets_seal_shake_animation10.png",
                            "interactive_pets_seal_shake_animation11.png",
                            "interactive_pets_seal_shake_animation12.png",
                    },
                    new String[]{
                            "interactive_pets_seal_lie_animation1.png",
                            "interactive_pets_seal_lie_animation1.png",
                            "interactive_pets_seal_lie_animation1.png",
                            "interactive_pets_seal_lie_animation1.png",
                            "interactive_pets_seal_lie_animation2.png",
                            "interactive_pets_seal_lie_animation3.png",
                            "interactive_pets_seal_lie_animation4.png",
                            "interactive_pets_seal_lie_animation5.png",
                            "interactive_pets_seal_lie_animation6.png",
                            "interactive_pets_seal_lie_animation7.png",
                            "interactive_pets_seal_lie_animation8.png",
                    },
            },
    };

    /**
     * Resolves the directories that hold pet resources on disk. Type 1 maps to fixed system paths,
     * while other known pets are looked up under a per-user download directory, and the newest
     * matching subfolder is cached by pet name.
     */
    public static class InteractivePetsResourceUtil{

        /**
         * This raw map goes from a pet's type number to the name used as its download folder
         * prefix, and an anonymous subclass fills it in its initializer.
         */
        public static final HashMap PET_NAMES = new HashMap() {
            {
                put(1, "Bird");
                put(2, "Sheep");
                put(3, "Seal");
            }
        };

        /**
         * The prefix is computed once when the class loads, from the user id current at that time,
         * and stays unchanged until updateDownDir runs.
         */
        public static String DOWNLOAD_DIR_PREFIX = getDownDir();

        public static String getDownDir(){
            return "/data/system/theme_magic/users/" + TinyClockUserIdUtils.INSTANCE.updateCurrentUserId() + "/wallpaper/tiny_keyguard/.pets_resource_download/";
        }

        public static void updateDownDir(){
            // Cached paths point inside the old prefix, so they are dropped whenever the prefix is
            // recomputed; the null check keeps the call from failing if the public cache field has
            // been set to null.
            DOWNLOAD_DIR_PREFIX = getDownDir();
            if (PetsResourcePathCache != null){
                PetsResourcePathCache.clear();
            }
        }

        /**
         * Clock resources for type 1 come from their own fixed directory, while every other type
         * goes through buildInteractivePetsResourceDir.
         */
        public static String buildInteractivePetsClockResourceDir(int type) {
            if (type == 1) {
                return "/system/media/wallpaper/tiny_clock_resources/";
            }
            return buildInteractivePetsResourceDir(type);
        }

        /**
         * Scans the download directory for subdirectories whose names start with petName and
         * returns the most recently modified one, or null if the directory is missing or nothing
         * matches. Because this is a prefix match, a pet name also matches longer folder names
         * that begin with it. The first match is always taken, and later matches replace it only
         * when strictly newer, so ties keep the earlier one in listing order.
         */
        private static File findLastModifyResourceDir(String petName){
            if (petName==null){
                return null;
            }
            File res = null;
            File file = new File(DOWNLOAD_DIR_PREFIX);
            if (file.exists()&&file.isDirectory()){
                File[] files = file.listFiles();
                long timeStamp = 0;
                if (files!=null){
                    for (File value : files){
                        if (value.isDirectory() && value.getName().startsWith(petName)){
                            long temp = value.lastModified();
                            if (res == null || temp > timeStamp){
                                timeStamp = temp;
                                res = value;
                            }
                        }
                    }
                    // Records the count of all entries, files included, so
                    // buildInteractivePetsResourceDir can notice an added or removed entry; the
                    // count is left unchanged when the directory is missing or cannot be listed.
                    lastDownloadResourceDirCount = files.length;
                }
            }
            return res;
        }

        /**
         * Holds the download directory's entry count at the last successful scan, which is
         * compared with getFilesCount to decide whether a cached path is still current.
         */
        private static int lastDownloadResourceDirCount = 0;
        /**
         * Counts every entry, not just directories, to match what findLastModifyResourceDir
         * records; a missing or unlistable directory counts as 0.
         */
        private static int getFilesCount(File file){
            int filesCount = 0;
            File[] files = file.listFiles();
            if (files!=null){
                filesCount = files.length;
            }
            return filesCount;
        }

        /**
         * Maps a pet name to its resolved resource path; only successful scans are stored, so a
         * pet with no resources is searched for again on every call.
         */
        public static Map PetsResourcePathCache = new HashMap();
        public static String buildInteractivePetsResourceDir(int type) {
            // Type 1 and type numbers with no pet name both get the same fixed system directory
            // and never look at the download area.
            if (type == 1) {
                return "/system/media/wallpaper/wallpaper_group_animal_flip_outer/";
            }
            String petName = (String) PET_NAMES.get(type);
            if (petName == null) {
                Log.d("InteractivePetsResourceUtil", "not find petName" + type);
                return "/system/media/wallpaper/wallpaper_group_animal_flip_outer/";
            } else {
                String petsResourceNativePath = null;
                String value = (String) PetsResourcePathCache.get(petName);
                // A cached path is reused only while it still exists as a directory and the
                // download directory's entry count equals the count from the last scan; a new
                // download changes the count and forces a rescan even if the old path is still
                // there.
                if (value!=null){
                    File file = new File(value);
                    if (file.exists()&&file.isDirectory()&&
                            getFilesCount(new File(DOWNLOAD_DIR_PREFIX)) == lastDownloadResourceDirCount){
                        petsResourceNativePath = value;
                    }
                }
                if (petsResourceNativePath == null){
                    // For example, if Sheep_a was modified at time 100 and Sheep_b at 200 under
                    // the prefix, type 2 resolves to Sheep_b's absolute path followed by the
                    // separator, Sheep and the separator, and that string is cached.
                    File lastModifyDir = findLastModifyResourceDir(petName);
                    // When no folder matches, a path under the prefix built from the pet name is
                    // returned but not cached.
                    if (lastModifyDir == null){
                        Log.e("InteractivePetsResourceUtil", "not find resource path" + petName);
                        petsResourceNativePath = DOWNLOAD_DIR_PREFIX + petName + File.separator + petName + File.separator;
                    }else {
                        petsResourceNativePath = lastModifyDir.getAbsolutePath() + File.separator + petName + File.separator;
                        PetsResourcePathCache.put(petName, petsResourceNativePath);
                    }
                }
                return petsResourceNativePath;
            }
        }
    }
}
