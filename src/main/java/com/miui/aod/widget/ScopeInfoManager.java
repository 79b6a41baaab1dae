/*
 * Maps eight style names, scope_a to scope_h, to the ScopeInfo that holds each style's image,
 * thumbnail and point-list resource ids. It also lists those styles as thumbnail entries for
 * selection.
 */
package com.miui.aod.widget;

import androidx.collection.ArrayMap;

import com.miui.aod.components.DrawableData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ScopeInfoManager  {
    /**
     * Filled once in the static block below and only read afterwards.
     */
    private static final Map sFrameInfoMap = new ArrayMap<>();

    static {
        sFrameInfoMap.put("scope_a", new ScopeInfo(2131234646,
                2131234647, 2131887326));
        sFrameInfoMap.put("scope_b", new ScopeInfo(2131234648,
                2131234649, 2131887327));
        sFrameInfoMap.put("scope_c", new ScopeInfo(2131234650,
                2131234651, 2131887328));
        sFrameInfoMap.put("scope_d", new ScopeInfo(2131234652,
                2131234653, 2131887329));
        sFrameInfoMap.put("scope_e", new ScopeInfo(2131234654,
                2131234655, 2131887331));
        sFrameInfoMap.put("scope_f", new ScopeInfo(2131234656,
                2131234657, 2131887332));
        sFrameInfoMap.put("scope_g", new ScopeInfo(2131234658,
                2131234659, 2131887333));
        sFrameInfoMap.put("scope_h", new ScopeInfo(2131234660,
                2131234661, 2131887334));
    }

    /**
     * Returns null for a name that is not in the map.
     */
    public static ScopeInfo getFrameAnimationInfoByStyleName(String styleName) {
        return (ScopeInfo) sFrameInfoMap.get(styleName);
    }

    /**
     * Builds a new list on each call, in order scope_a to scope_h. Each entry pairs the thumbnail
     * id that the style's ScopeInfo also holds with the style name.
     */
    public static List getDrawableListByCateName(String cateName) {
        List list = new ArrayList();
        list.add(new DrawableData(2131234647, "scope_a"));
        list.add(new DrawableData(2131234649, "scope_b"));
        list.add(new DrawableData(2131234651, "scope_c"));
        list.add(new DrawableData(2131234653, "scope_d"));
        list.add(new DrawableData(2131234655, "scope_e"));
        list.add(new DrawableData(2131234657, "scope_f"));
        list.add(new DrawableData(2131234659, "scope_g"));
        list.add(new DrawableData(2131234661, "scope_h"));
        return list;
    }
}
