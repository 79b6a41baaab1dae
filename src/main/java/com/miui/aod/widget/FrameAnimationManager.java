/*
 * Builds FrameAnimationInfo descriptors that describe an animated clock panel: an ordered frame
 * list, a background, hour, minute and dot images, and a frame rate. A static initializer fills a
 * name-keyed map with four built-in descriptors backed by int tables.
 * createFrameAnimationInfoFromStyleInfo picks a source: a theme bean on an
 * AnimateClockPanelCategoryInfo leads to a descriptor built from image files in the theme
 * directory, otherwise the panel name is looked up in the built-in map. The map is written only
 * during class initialization and afterwards only read.
 */
package com.miui.aod.widget;

import android.content.Context;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.miui.aod.category.AnimateClockPanelCategoryInfo;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.theme.beans.WaveClockStyleBean;
import com.miui.aod.theme.utils.ThemeUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

public class FrameAnimationManager {
    public static final int[] CLOCK_PANEL_ANIMATION_FIRST_ARRAYS;
    public static final int[] CLOCK_PANEL_ANIMATION_SECOND_ARRAYS;
    public static final int[] CLOCK_PANEL_ANIMATION_THIRD_ARRAYS;
    public static final int[] CLOCK_PANEL_ANIMATION_FORTH_ARRAYS;
    /**
     * Maps panel names such as "clock_panel_first" to FrameAnimationInfo; it is a raw Map, so
     * lookups cast their result back to FrameAnimationInfo.
     */
    private static final Map sFrameInfoMap;
    /**
     * Holds one of two exclusive forms: the int form sets the mResId fields and leaves every path
     * field null, while the file form sets the path fields and puts -1 (or null for the array) in
     * every mResId field.
     */
    public static class FrameAnimationInfo {
        public final int mResIdBg;
        public final int[] mResIdArrays;
        public final int mResIdHour;
        public final int mResIdMin;
        public final int mResIdDot;
        /**
         * Frames per second for playback; the built-in descriptors use 30 or 60, and the file form
         * always uses 30.
         */
        public final int mFps;

        /**
         * Absolute frame file paths in playback order, null in the int form.
         */
        public final String[] mResFilePathArrays;
        public final String mResFilePathBg;
        private final String mResFileNameHour;
        private final String mResFileNameMin;
        /**
         * Base directory for resolving the hand and dot file names; being non-null is what marks
         * the file form.
         */
        public final String mResDirPath;
        private final String mResFileNameDot;

        /**
         * Callers use this to choose between reading the mResId fields and the file paths, since
         * only one set is filled.
         */
        public boolean resourceFromFile() {
            return mResDirPath != null;
        }

        /**
         * Private, so int-form descriptors come only from the static table below.
         */
        private FrameAnimationInfo(int[] resIdArrays, int resIdBg,
                                   int fps, int resIdHour, int resIdMin, int resIdDot) {
            mFps = fps;
            mResIdArrays = resIdArrays;
            mResIdBg = resIdBg;
            mResIdHour = resIdHour;
            mResIdMin = resIdMin;
            mResIdDot = resIdDot;

            mResFilePathArrays = null;
            mResFilePathBg = null;
            mResFileNameHour = null;
            mResFileNameMin = null;
            mResDirPath = null;
            mResFileNameDot = null;
        }

        /**
         * File-form constructor; the hand and dot arguments are bare file names that the getters
         * later join onto resDirPath.
         */
        public FrameAnimationInfo(String[] resFilePathArrays, String resDirPath,
                                  String resFilePathBg, String resFileNameHour,
                                  String resFileNameMin, String resFileNameDot) {
            mResIdArrays = null;
            mResIdBg = -1;
            mResIdHour = -1;
            mResIdMin = -1;
            mResIdDot = -1;

            // Theme-supplied frames get no rate of their own, so they play at a fixed 30 fps.
            mFps = 30;
            mResFilePathArrays = resFilePathArrays;
            mResFilePathBg = resFilePathBg;
            mResFileNameHour = resFileNameHour;
            mResFileNameMin = resFileNameMin;
            mResFileNameDot = resFileNameDot;
            mResDirPath = resDirPath;
        }
        /**
         * Joins the directory and file name with the platform separator, e.g. directory
         * /r/t/drawable and name hour.png give /r/t/drawable/hour.png; the minute and dot getters
         * below work the same way.
         */
        public String getResFileNameHour() {
            return mResDirPath + File.separator + mResFileNameHour;
        }

        public String getResFileNameMin() {
            return mResDirPath + File.separator + mResFileNameMin;
        }

        public String getResFileNameDot() {
            return mResDirPath + File.separator + mResFileNameDot;
        }
    }

    static {
        // Frame order is the order of the array elements as written, not the numeric order of the
        // values.
        CLOCK_PANEL_ANIMATION_FIRST_ARRAYS = new int[]{ 2131231401, 2131231412,
                2131231423, 2131231434, 2131231445,
                2131231456, 2131231459, 2131231460,
                2131231461, 2131231402, 2131231403,
                2131231404, 2131231405, 2131231406,
                2131231407, 2131231408, 2131231409,
                2131231410, 2131231411, 2131231413,
                2131231414, 2131231415, 2131231416,
                2131231417, 2131231418, 2131231419,
                2131231420, 2131231421, 2131231422,
                2131231424, 2131231425, 2131231426,
                2131231427, 2131231428, 2131231429,
                2131231430, 2131231431, 2131231432,
                2131231433, 2131231435, 2131231436,
                2131231437, 2131231438, 2131231439,
                2131231440, 2131231441, 2131231442,
                2131231443, 2131231444, 2131231446,
                2131231447, 2131231448, 2131231449,
                2131231450, 2131231451, 2131231452,
                2131231453, 2131231454, 2131231455,
                2131231457};
        CLOCK_PANEL_ANIMATION_SECOND_ARRAYS = new int[]{ 2131231584, 2131231595,
                2131231606, 2131231617, 2131231628,
                2131231639, 2131231642, 2131231643,
                2131231644, 2131231585, 2131231586,
                2131231587, 2131231588, 2131231589,
                2131231590, 2131231591, 2131231592,
                2131231593, 2131231594, 2131231596,
                2131231597, 2131231598, 2131231599,
                2131231600, 2131231601, 2131231602,
                2131231603, 2131231604, 2131231605,
                2131231607, 2131231608, 2131231609,
                2131231610, 2131231611, 2131231612,
                2131231613, 2131231614, 2131231615,
                2131231616, 2131231618, 2131231619,
                2131231620, 2131231621, 2131231622,
                2131231623, 2131231624, 2131231625,
                2131231626, 2131231627, 2131231629,
                2131231630, 2131231631, 2131231632,
                2131231633, 2131231634, 2131231635,
                2131231636, 2131231637, 2131231638,
                2131231640};

        CLOCK_PANEL_ANIMATION_THIRD_ARRAYS = new int[]{ 2131231646, 2131231657,
                2131231668, 2131231679, 2131231690,
                2131231701, 2131231704, 2131231705,
                2131231706, 2131231647, 2131231648,
                2131231649, 2131231650, 2131231651,
                2131231652, 2131231653, 2131231654,
                2131231655, 2131231656, 2131231658,
                2131231659, 2131231660, 2131231661,
                2131231662, 2131231663, 2131231664,
                2131231665, 2131231666, 2131231667,
                2131231669, 2131231670, 2131231671,
                2131231672, 2131231673, 2131231674,
                2131231675, 2131231676, 2131231677,
                2131231678, 2131231680, 2131231681,
                2131231682, 2131231683, 2131231684,
                2131231685, 2131231686, 2131231687,
                2131231688, 2131231689, 2131231691,
                2131231692, 2131231693, 2131231694,
                2131231695, 2131231696, 2131231697,
                2131231698, 2131231699, 2131231700,
                2131231702, 2131231703};

        // This table is longer than the other three and is paired with 60 fps in the map below.
        CLOCK_PANEL_ANIMATION_FORTH_ARRAYS = new int[]{
                2131231463, 2131231495, 2131231506,
                2131231517, 2131231528, 2131231539,
                2131231550, 2131231561, 2131231572,
                2131231464, 2131231475, 2131231486,
                2131231488, 2131231489, 2131231490,
                2131231491, 2131231492, 2131231493,
                2131231494, 2131231496, 2131231497,
                2131231498, 2131231499, 2131231500,
                2131231501, 2131231502, 2131231503,
                2131231504, 2131231505, 2131231507,
                2131231508, 2131231509, 2131231510,
                2131231511, 2131231512, 2131231513,
                2131231514, 2131231515, 2131231516,
                2131231518, 2131231519, 2131231520,
                2131231521, 2131231522, 2131231523,
                2131231524, 2131231525, 2131231526,
                2131231527, 2131231529, 2131231530,
                2131231531, 2131231532, 2131231533,
                2131231534, 2131231535, 2131231536,
                2131231537, 2131231538, 2131231540,
                2131231541, 2131231542, 2131231543,
                2131231544, 2131231545, 2131231546,
                2131231547, 2131231548, 2131231549,
                2131231551, 2131231552, 2131231553,
                2131231554, 2131231555, 2131231556,
                2131231557, 2131231558, 2131231559,
                2131231560, 2131231562, 2131231563,
                2131231564, 2131231565, 2131231566,
                2131231567, 2131231568, 2131231569,
                2131231570, 2131231571, 2131231573,
                2131231574, 2131231575, 2131231576,
                2131231577, 2131231578, 2131231579,
                2131231580, 2131231581, 2131231582,
                2131231465, 2131231466, 2131231467,
                2131231468, 2131231469, 2131231470,
                2131231471, 2131231472, 2131231473,
                2131231474, 2131231476, 2131231478,
                2131231479, 2131231480, 2131231481,
                2131231482, 2131231483, 2131231484,
                2131231485, 2131231487
        };
        // ArrayMap keeps these four entries compactly, and the map is never modified after this
        // block.
        sFrameInfoMap = new ArrayMap<>();
        sFrameInfoMap.put(
                "clock_panel_first",
                new FrameAnimationInfo(
                        CLOCK_PANEL_ANIMATION_FIRST_ARRAYS,
                        2131231462,
                        30, 2131231900, 2131231905,
                        2131231894));
        sFrameInfoMap.put(
                "clock_panel_second",
                new FrameAnimationInfo(
                        CLOCK_PANEL_ANIMATION_SECOND_ARRAYS,
                        2131231645,
                        30, 2131231902, 2131231907,
                        2131231896));
        sFrameInfoMap.put(
                "clock_panel_third",
                new FrameAnimationInfo(
                        CLOCK_PANEL_ANIMATION_THIRD_ARRAYS,
                        2131231707,
                        30, 2131231903, 2131231908,
                        2131231897));
        // The only entry at 60 fps; the other three use 30.
        sFrameInfoMap.put(
                "clock_panel_forth",
                new FrameAnimationInfo(
                        CLOCK_PANEL_ANIMATION_FORTH_ARRAYS,
                        2131231583,
                        60, 2131231901, 2131231906,
                        2131231895));
    }

    /**
     * Returns null for any StyleInfo that is not an AnimateClockPanelCategoryInfo, including a
     * null styleInfo, because instanceof is false for null.
     */
    public static FrameAnimationInfo createFrameAnimationInfoFromStyleInfo(Context context, StyleInfo styleInfo) {
        if (styleInfo instanceof AnimateClockPanelCategoryInfo) {
            AnimateClockPanelCategoryInfo info = (AnimateClockPanelCategoryInfo)styleInfo;
            // A theme bean takes precedence over the panel name, so a themed style never consults
            // the built-in map.
            if (info.getThemeBean() != null) {
                return createFrameAnimationInfoFromThemeBean(context, info.getThemeBean());
            }
            // Any name other than the four keys above makes get return null, and so does this
            // method.
            String panelType = info.getPanelORDefault();
            return (FrameAnimationInfo) sFrameInfoMap.get(panelType);
        }
        return null;
    }

    /**
     * Returns null when the frame directory is missing, is not a directory, cannot be listed, is
     * empty, or when building the descriptor throws; callers must handle null.
     */
    public static FrameAnimationInfo createFrameAnimationInfoFromThemeBean(Context context, WaveClockStyleBean bean) {
        // Frames live in a subdirectory of the theme's drawable directory, e.g.
        // root/themeA/drawable/panel_frames for directory name themeA and array dir panel_frames.
        final String dirPath = ThemeUtils.getRootDir(context) + File.separator + bean.mThemeDirName + File.separator + "drawable" + File.separator + bean.mPanelImageArraysDir;
        File dir = new File(dirPath);
        if (!dir.exists() || !dir.isDirectory()) {
            return null;
        }
        File[] files = dir.listFiles();
        // listFiles returns null when the directory cannot be read, so both null and zero entries
        // end here before the last-element access below.
        if (files == null || files.length == 0) {
            return null;
        }
        try {
            // Frames are ordered by file name; the last frame also serves as the background.
            Object[] array = Arrays.stream(files).sorted(Comparator.comparing(File::getName)).map(File::getAbsolutePath).toArray();
            // toArray without a generator yields Object[], so the paths are copied into a String[]
            // of the same length; every element is a String from getAbsolutePath, so the copy
            // stores without error.
            String[] fileArray = new String[array.length];
            System.arraycopy(array, 0, fileArray, 0, array.length);
            // The descriptor's directory is the drawable directory, not the frame subdirectory, so
            // the hand and dot names from the bean resolve beside the frame folder; the sort is
            // plain String order, so 1.png, 10.png, 2.png play in that order and 2.png becomes the
            // background.
            return new FrameAnimationInfo(fileArray, ThemeUtils.getRootDir(context) + File.separator + bean.mThemeDirName + File.separator + "drawable", fileArray[fileArray.length - 1], bean.mHourHandImg, bean.mMinHandImg, bean.mPanelCenterImg);
        } catch (Exception e) {
            // Any failure during sorting or construction is logged with its stack trace and turned
            // into a null result instead of propagating.
            Log.e("FrameAnimationManager", "error...", e);
            return null;
        }
    }
}
