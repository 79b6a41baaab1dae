/*
 * Builds fixed catalogues of drawable and color entries once, at class load, and serves them
 * through static lookups. The static block fills the gradient, pure-color, 24-entry gradient,
 * secondary-color and image lists and a label map. It then copies every named entry from five
 * sources into one name-keyed map, which getDrawableDataByName and containsDrawableData read. The
 * other methods return read-only list views, test membership by resource id, map legacy color
 * names to current keys, build per-category thumbnail lists and pick one of the 24 gradients by
 * SunSelector's index.
 */
package com.miui.aod.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.miui.aod.components.DrawableData;
import com.miui.aod.widget.SunSelector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All state is static and is filled by the static initializer, which completes before any method
 * of the class can run.
 */
public final class AodDrawables {

    /**
     * Named gradient entries, reachable from outside only through the read-only view from
     * getGradientDrawables or by name through sDrawableMap.
     */
    private static final List<DrawableData> sGradientDrawableList = new ArrayList<>();
    /**
     * Twenty-four entries built from an id alone. get24GradientDrawableRes uses list position as
     * its index, so this list's order and size set the valid range. They are never passed to
     * fillMap, so no lookup by name can find them.
     */
    public static List<DrawableData> s24GradientDrawableList = new ArrayList<>();
    /**
     * Named pure-color entries; isPureColor scans the live list, while sDrawableMap holds only
     * what was in it when the static block ran.
     */
    public static List<DrawableData> sPureDrawableList = new ArrayList<>();
    private static final List<DrawableData> sImageDrawableList = new ArrayList<>();

    /**
     * Shared name index for all named entries; when two entries have the same name, the one passed
     * to fillMap later replaces the earlier one.
     */
    private static final Map<String, DrawableData> sDrawableMap = new ArrayMap<>();

    /**
     * Label names mapped to drawable ids, kept apart from sDrawableMap.
     */
    public static ArrayMap<String, Integer> sLabelDrawables = new ArrayMap<>();
    /**
     * Public and mutable, but sDrawableMap indexes only the entries present when the static block
     * ran; anything added afterwards cannot be found by name.
     */
    public static ArrayList<DrawableData> sSecondaryDrawableList = new ArrayList<>();
    public static Context context = null;

    /**
     * Returns a view, not a copy: callers cannot add or remove entries through it, but it reflects
     * the backing list.
     */
    static public List<DrawableData> getGradientDrawables() {
        return Collections.unmodifiableList(sGradientDrawableList);
    }

    /**
     * Because sPureDrawableList is itself public, changes made through the field still show up in
     * this read-only view.
     */
    public static List<DrawableData> getPureDrawables() {
        return Collections.unmodifiableList(sPureDrawableList);
    }

    /**
     * Compares the argument with each entry's mResId, so callers must pass the same kind of id the
     * entries hold; any value absent from all 20 entries returns false.
     */
    public static boolean isPureColor(int color) {
        for (DrawableData data : sPureDrawableList) {
            if (data.mResId == color) {
                return true;
            }
        }
        return false;
    }

    static {
        // Entries keep the order in which they are added, which is not numeric: aod_gradient_10
        // and aod_gradient_11 come after aod_gradient_9.
        sGradientDrawableList.add(new DrawableData(2131231750, "aod_gradient_1",
                2131886156));
        sGradientDrawableList.add(new DrawableData(2131231753, "aod_gradient_2",
                2131886159));
        sGradientDrawableList.add(new DrawableData(2131231754, "aod_gradient_3",
                2131886160));
        sGradientDrawableList.add(new DrawableData(2131231755, "aod_gradient_4",
                2131886161));
        sGradientDrawableList.add(new DrawableData(2131231756, "aod_gradient_5",
                2131886162));
        sGradientDrawableList.add(new DrawableData(2131231757, "aod_gradient_5_1",
                2131886163));
        sGradientDrawableList.add(new DrawableData(2131231758, "aod_gradient_6",
                2131886164));
        sGradientDrawableList.add(new DrawableData(2131231759, "aod_gradient_6_1",
                2131886165));
        sGradientDrawableList.add(new DrawableData(2131231760, "aod_gradient_7",
                2131886166));
        sGradientDrawableList.add(new DrawableData(2131231761, "aod_gradient_8",
                2131886167));
        sGradientDrawableList.add(new DrawableData(2131231762, "aod_gradient_9",
                2131886168));
        sGradientDrawableList.add(new DrawableData(2131231751, "aod_gradient_10",
                2131886157));
        sGradientDrawableList.add(new DrawableData(2131231752, "aod_gradient_11",
                2131886158));

        // List position does not follow the name suffix: aod_pure_color_1 comes first, then
        // suffixes 12 to 20, then 2 to 9, and finally 10 and 11.
        sPureDrawableList.add(new DrawableData(2131099683, "aod_pure_color_1",
                2131886185));
        sPureDrawableList.add(new DrawableData(2131099686, "aod_pure_color_12",
                2131886188));
        sPureDrawableList.add(new DrawableData(2131099687, "aod_pure_color_13",
                2131886189));
        sPureDrawableList.add(new DrawableData(2131099688, "aod_pure_color_14",
                2131886190));
        sPureDrawableList.add(new DrawableData(2131099689, "aod_pure_color_15",
                2131886191));
        sPureDrawableList.add(new DrawableData(2131099690, "aod_pure_color_16",
                2131886192));
        sPureDrawableList.add(new DrawableData(2131099691, "aod_pure_color_17",
                2131886193));
        sPureDrawableList.add(new DrawableData(2131099692, "aod_pure_color_18",
                2131886194));
        sPureDrawableList.add(new DrawableData(2131099693, "aod_pure_color_19",
                2131886195));
        sPureDrawableList.add(new DrawableData(2131099695, "aod_pure_color_20",
                2131886197));
        sPureDrawableList.add(new DrawableData(2131099694, "aod_pure_color_2",
                2131886196));
        sPureDrawableList.add(new DrawableData(2131099696, "aod_pure_color_3",
                2131886198));
        sPureDrawableList.add(new DrawableData(2131099697, "aod_pure_color_4",
                2131886199));
        sPureDrawableList.add(new DrawableData(2131099698, "aod_pure_color_5",
                2131886200));
        sPureDrawableList.add(new DrawableData(2131099699, "aod_pure_color_6",
                2131886201));
        sPureDrawableList.add(new DrawableData(2131099700, "aod_pure_color_7",
                2131886202));
        sPureDrawableList.add(new DrawableData(2131099701, "aod_pure_color_8",
                2131886203));
        sPureDrawableList.add(new DrawableData(2131099702, "aod_pure_color_9",
                2131886204));
        sPureDrawableList.add(new DrawableData(2131099684, "aod_pure_color_10",
                2131886186));
        sPureDrawableList.add(new DrawableData(2131099685, "aod_pure_color_11",
                2131886187));

        // Position is the selector index, so reordering these lines changes which drawable each
        // index returns; index 10, for example, is the eleventh line here.
        s24GradientDrawableList.add(new DrawableData(2131231358));
        s24GradientDrawableList.add(new DrawableData(2131231359));
        s24GradientDrawableList.add(new DrawableData(2131231370));
        s24GradientDrawableList.add(new DrawableData(2131231375));
        s24GradientDrawableList.add(new DrawableData(2131231376));
        s24GradientDrawableList.add(new DrawableData(2131231377));
        s24GradientDrawableList.add(new DrawableData(2131231378));
        s24GradientDrawableList.add(new DrawableData(2131231379));
        s24GradientDrawableList.add(new DrawableData(2131231380));
        s24GradientDrawableList.add(new DrawableData(2131231381));
        s24GradientDrawableList.add(new DrawableData(2131231360));
        s24GradientDrawableList.add(new DrawableData(2131231361));
        s24GradientDrawableList.add(new DrawableData(2131231362));
        s24GradientDrawableList.add(new DrawableData(2131231363));
        s24GradientDrawableList.add(new DrawableData(2131231364));
        s24GradientDrawableList.add(new DrawableData(2131231365));
        s24GradientDrawableList.add(new DrawableData(2131231366));
        s24GradientDrawableList.add(new DrawableData(2131231367));
        s24GradientDrawableList.add(new DrawableData(2131231368));
        s24GradientDrawableList.add(new DrawableData(2131231369));
        s24GradientDrawableList.add(new DrawableData(2131231371));
        s24GradientDrawableList.add(new DrawableData(2131231372));
        s24GradientDrawableList.add(new DrawableData(2131231373));
        s24GradientDrawableList.add(new DrawableData(2131231374));

        sSecondaryDrawableList.add(new DrawableData(2131099703,
                "aod_secondary_color_1"));
        sSecondaryDrawableList.add(new DrawableData(2131099714,
                "aod_secondary_color_2"));
        sSecondaryDrawableList.add(new DrawableData(2131099725,
                "aod_secondary_color_3"));
        sSecondaryDrawableList.add(new DrawableData(2131099730,
                "aod_secondary_color_4"));
        sSecondaryDrawableList.add(new DrawableData(2131099731,
                "aod_secondary_color_5"));
        sSecondaryDrawableList.add(new DrawableData(2131099732,
                "aod_secondary_color_6"));
        sSecondaryDrawableList.add(new DrawableData(2131099733,
                "aod_secondary_color_7"));
        sSecondaryDrawableList.add(new DrawableData(2131099734,
                "aod_secondary_color_8"));
        sSecondaryDrawableList.add(new DrawableData(2131099735,
                "aod_secondary_color_9"));
        sSecondaryDrawableList.add(new DrawableData(2131099704,
                "aod_secondary_color_10"));
        sSecondaryDrawableList.add(new DrawableData(2131099705,
                "aod_secondary_color_11"));
        sSecondaryDrawableList.add(new DrawableData(2131099706,
                "aod_secondary_color_12"));
        sSecondaryDrawableList.add(new DrawableData(2131099707,
                "aod_secondary_color_13"));
        sSecondaryDrawableList.add(new DrawableData(2131099708,
                "aod_secondary_color_14"));
        sSecondaryDrawableList.add(new DrawableData(2131099709,
                "aod_secondary_color_15"));
        sSecondaryDrawableList.add(new DrawableData(2131099710,
                "aod_secondary_color_16"));
        sSecondaryDrawableList.add(new DrawableData(2131099711,
                "aod_secondary_color_17"));
        sSecondaryDrawableList.add(new DrawableData(2131099712,
                "aod_secondary_color_18"));
        sSecondaryDrawableList.add(new DrawableData(2131099713,
                "aod_secondary_color_19"));
        sSecondaryDrawableList.add(new DrawableData(2131099715,
                "aod_secondary_color_20"));
        sSecondaryDrawableList.add(new DrawableData(2131099716,
                "aod_secondary_color_21"));
        sSecondaryDrawableList.add(new DrawableData(2131099717,
                "aod_secondary_color_22"));
        sSecondaryDrawableList.add(new DrawableData(2131099718,
                "aod_secondary_color_23"));
        sSecondaryDrawableList.add(new DrawableData(2131099719,
                "aod_secondary_color_24"));
        sSecondaryDrawableList.add(new DrawableData(2131099720,
                "aod_secondary_color_25"));
        sSecondaryDrawableList.add(new DrawableData(2131099721,
                "aod_secondary_color_26"));
        sSecondaryDrawableList.add(new DrawableData(2131099722,
                "aod_secondary_color_27"));
        sSecondaryDrawableList.add(new DrawableData(2131099723,
                "aod_secondary_color_28"));
        sSecondaryDrawableList.add(new DrawableData(2131099724,
                "aod_secondary_color_29"));
        sSecondaryDrawableList.add(new DrawableData(2131099726,
                "aod_secondary_color_30"));
        sSecondaryDrawableList.add(new DrawableData(2131099727,
                "aod_secondary_color_31"));
        sSecondaryDrawableList.add(new DrawableData(2131099728,
                "aod_secondary_color_32"));
        sSecondaryDrawableList.add(new DrawableData(2131099729,
                "aod_secondary_color_33"));

        // Ids come from ImagePool.getImageRes, which runs ImagePool's static setup first; every
        // name here has an entry there, while an absent name would give id 0.
        sImageDrawableList.add(
                new DrawableData(ImagePool.getImageRes("tree"), "tree"));
        sImageDrawableList.add(new DrawableData(ImagePool.getImageRes("spirit"), "spirit"));
        sImageDrawableList.add(new DrawableData(ImagePool.getImageRes("succulent"), "succulent"));
        sImageDrawableList.add(new DrawableData(ImagePool.getImageRes("cactus"), "cactus"));
        sImageDrawableList.add(new DrawableData(ImagePool.getImageRes("ghost"), "ghost"));
        sImageDrawableList.add(new DrawableData(ImagePool.getImageRes("spaceman"), "spaceman"));

        sImageDrawableList.add(new DrawableData(ImagePool.getImageRes("paint"), "paint"));
        sImageDrawableList.add(new DrawableData(ImagePool.getImageRes("shadow"), "shadow"));
        sImageDrawableList.add(new DrawableData(ImagePool.getImageRes("moonlight"), "moonlight"));

        // These ids live only in sLabelDrawables and are not entered into sDrawableMap.
        sLabelDrawables.put("label_single_motion", 2131233478);
        sLabelDrawables.put("label_single_24h", 2131233477);

        // Indexing runs gradients, pure colors, images, secondary colors, then signature
        // thumbnails, so on a name clash the later source wins.
        fillMap(sGradientDrawableList);
        fillMap(sPureDrawableList);
        fillMap(sImageDrawableList);
        fillMap(sSecondaryDrawableList);

        // Signature thumbnails exist only in sDrawableMap. The HashSet does not keep insertion
        // order, which leaves the map unaffected because each entry here has its own distinct
        // name.
        Set<DrawableData> signatureThumbnailList = new HashSet<>();
    signatureThumbnailList.add(new DrawableData(2131234678, "signature_thumbnail_0"));
    signatureThumbnailList.add(new DrawableData(2131234679, "signature_thumbnail_1"));
    signatureThumbnailList.add(new DrawableData(2131234680, "signature_thumbnail_2"));
    signatureThumbnailList.add(new DrawableData(2131234681, "signature_thumbnail_3"));
    signatureThumbnailList.add(new DrawableData(2131234682, "signature_thumbnail_4"));
    signatureThumbnailList.add(new DrawableData(2131234683, "signature_thumbnail_international_0"));
    signatureThumbnailList.add(new DrawableData(2131234684, "signature_thumbnail_international_1"));

    fillMap(signatureThumbnailList);
    }

    /**
     * Returns null for a name that was never indexed, such as the label names or anything from the
     * 24-gradient list.
     */
    public static DrawableData getDrawableDataByName(String name) {
        return sDrawableMap.get(name);
    }

    public static boolean containsDrawableData(String name) {
        return sDrawableMap.containsKey(name);
    }

    /**
     * Keys each entry by mName and overwrites any earlier entry with that name; it takes any
     * Collection, so both the lists and the signature set can be passed.
     */
    private static void fillMap(Collection<DrawableData> list) {
        for (DrawableData drawableData : list) {
            sDrawableMap.put(drawableData.mName, drawableData);
        }
    }

    /**
     * Null, empty and "white" give "aod_pure_color_1", "blue" gives "aod_gradient_1" and "pink"
     * gives "aod_gradient_2". Any other input, including a name already in the current form,
     * returns null, so callers must handle that case.
     */
    public static String translateColorNameFromOldVersion(String oldName) {
        if (TextUtils.isEmpty(oldName) || oldName.equals("white")) {
            return "aod_pure_color_1";
        } else if (oldName.equals("blue")) {
            return "aod_gradient_1";
        } else if (oldName.equals("pink")) {
            return "aod_gradient_2";
        } else {
            return null;
        }
    }

    /**
     * Builds a new list on each call, so callers may change it. "oneline" gives six entries and
     * "paint_vertical" gives three; any other name, including null, gives an empty list. Thumbnail
     * ids come from the same map as getImageRes, so they match sImageDrawableList's ids, though in
     * a different order.
     */
    public static List<DrawableData> getDrawableListByCateName(String name) {
        List<DrawableData> drawableDataList = new ArrayList<>();
        if ("oneline".equals(name)) {
            drawableDataList.add(new DrawableData(ImagePool.getImageThumbnailRes("tree"), "tree"));
            drawableDataList.add(new DrawableData(ImagePool.getImageThumbnailRes("spaceman"),
                    "spaceman"));
            drawableDataList.add(new DrawableData(ImagePool.getImageThumbnailRes("spirit"), "spirit"));
            drawableDataList.add(new DrawableData(ImagePool.getImageThumbnailRes("succulent"),
                    "succulent"));
            drawableDataList.add(new DrawableData(ImagePool.getImageThumbnailRes("cactus"), "cactus"));
            drawableDataList.add(new DrawableData(ImagePool.getImageThumbnailRes("ghost"), "ghost"));
        } else if ("paint_vertical".equals(name)) {
            drawableDataList.add(new DrawableData(ImagePool.getImageThumbnailRes("moonlight"),
                    "moonlight"));
            drawableDataList.add(new DrawableData(ImagePool.getImageThumbnailRes("paint"), "paint"));
            drawableDataList.add(new DrawableData(ImagePool.getImageThumbnailRes("shadow"), "shadow"));
        }
        return drawableDataList;
    }

    /**
     * Goes through the shared DrawableCache at level 1, so callers asking for the same id receive
     * the same cached instance; ids of zero or below give null.
     */
    public static Drawable getDrawableForMask(Context context, int resId) {
        return DrawableCache.getInstance(context).getDrawable(resId);
    }

    /**
     * SunSelector.getDrawableIndex must return a value from 0 to 23; any other value makes get
     * throw IndexOutOfBoundsException.
     */
    public static int get24GradientDrawableRes() {
        return s24GradientDrawableList.get(SunSelector.getDrawableIndex()).mResId;
    }
}
