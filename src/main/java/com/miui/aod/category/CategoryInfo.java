/*
 * Base category style that only forwards a default style name to StyleInfo.
 */
package com.miui.aod.category;

import com.miui.aod.common.StyleInfo;

public class CategoryInfo extends StyleInfo {

    public CategoryInfo(String defaultStyle) {
        super(defaultStyle);
    }

}
