/*
 * Fills a MyStyleAdapter's mCateListJson field with one fixed JSON object as soon as this binding
 * is constructed.
 */
package com.miui.aod.history;

import com.miui.aod.aodannotation.annotations.KeepNotProguard;

@KeepNotProguard
public class MyStyleAdapter_JsonBinding {
    /**
     * The assignment is the constructor's only effect, so any earlier value in the field is
     * replaced, and a null container throws NullPointerException.
     */
    public MyStyleAdapter_JsonBinding(MyStyleAdapter container) {
        // The text is a single object whose real_styleinfo member nests a second object.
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
