/*
 * Holds two fixed tables filled at class load. One maps image names to drawable ids, and the other
 * lists six alignment choices that each pair a drawable with a gravity value. Name lookups return
 * 0 when the name is absent, and getDrawableIndexByGravity finds a choice's position from its
 * gravity.
 */
package com.miui.aod.resource;

import androidx.collection.ArrayMap;

import com.miui.aod.components.DrawableGravityData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ImagePool {
    /**
     * Public and mutable, so entries added later are visible to both name lookups below.
     */
    public static final Map<String, Integer> sBgMap = new ArrayMap<>();

    static {
        sBgMap.put("paint", 2131231386);
        sBgMap.put("tree", 2131231392);
        sBgMap.put("spirit", 2131231389);
        sBgMap.put("succulent", 2131231390);
        sBgMap.put("cactus", 2131231383);
        sBgMap.put("shadow", 2131231387);
        sBgMap.put("moonlight", 2131231385);
        sBgMap.put("ghost", 2131231384);
        sBgMap.put("spaceman", 2131231388);
        sBgMap.put("imageselector", 2131232415);
    }

    static public Integer getImageRes(String name) {
        // A name that is not in the map, such as "unknown", returns 0.
        return sBgMap.getOrDefault(name, 0);
    }

    /**
     * Reads the same map as getImageRes, so both return the same id for any given name.
     */
    static public Integer getImageThumbnailRes(String name) {
        return sBgMap.getOrDefault(name, 0);
    }

    public static final List<DrawableGravityData> sAlignTypeDrawableData = new ArrayList<>();

    static {
        sAlignTypeDrawableData
                .add(new DrawableGravityData(2131234872, 515,
                        "align1", 2131886127));
        sAlignTypeDrawableData
                .add(new DrawableGravityData(2131234869, 513,
                        "align2", 2131886125));
        sAlignTypeDrawableData
                .add(new DrawableGravityData(2131234875, 517, "align3",
                        2131886129));
        sAlignTypeDrawableData
                .add(new DrawableGravityData(2131234863, 1027,
                        "align4", 2131886126));
        sAlignTypeDrawableData
                .add(new DrawableGravityData(2131234860, 1025,
                        "align5", 2131886124));
        sAlignTypeDrawableData
                .add(
                        new DrawableGravityData(2131234866, 1029, "align6",
                                2131886128));
    }

    /**
     * Linear search that returns the first position whose gravity matches, so 1027 gives 3 and 515
     * gives 0; no match gives -1, which callers must check before using the result as an index.
     */
    public static int getDrawableIndexByGravity(int gravity) {
        for (int i = 0; i < sAlignTypeDrawableData.size(); i++) {
            DrawableGravityData data = sAlignTypeDrawableData.get(i);
            if (data.gravity == gravity) {
                return i;
            }
        }
        return -1;
    }

}
