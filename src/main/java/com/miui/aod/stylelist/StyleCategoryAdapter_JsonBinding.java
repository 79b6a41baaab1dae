/*
 * Writes the same fixed JSON text as the history binding into a StyleCategoryAdapter's
 * mCateListJson field when constructed.
 */
package com.miui.aod.stylelist;

import com.miui.aod.aodannotation.annotations.KeepNotProguard;

@KeepNotProguard
public class StyleCategoryAdapter_JsonBinding {
    /**
     * The field is assigned directly, so it must be visible from this package; a null container
     * throws NullPointerException.
     */
    public StyleCategoryAdapter_JsonBinding(StyleCategoryAdapter container) {
        // Both levels carry name, is_change_color_alongtime and bg_cluster; only the outer has bg
        // and only the inner has show_style.
        container.mCateListJson =
            "{"
                + "  \"name\": \"oneline\","
                + "  \"is_change_color_alongtime\": false,"
                + "  \"bg\": \"imageselector\","
                + "  \"bg_cluster\": ["
                + "    -1"
                + "  ],"
                + "  \"real_styleinfo\": {"
                + "    \"name\": \"image_bg_selector\","
                + "    \"is_change_color_alongtime\": false,"
                + "    \"bg_cluster\": ["
                + "      -1"
                + "    ],"
                + "    \"show_style\": 2"
                + "  }"
                + "}";
    }
}
