/*
 * Holds one group read from JSON. There are no setters or constructor, so every field keeps its
 * null default unless filled by reflection. A key missing from the data leaves its getter
 * returning null, the products list included.
 */
package com.miui.aod.theme.beans;

import java.util.List;

/**
 * One online AOD group as the theme manager's provider lists it in "json_list": a titled group of
 * products, each opened in the theme manager by its uuid.
 */
public class OnLineAodBean {
    private String title;
    private String subjectUuid;
    private String trackId;
    private List<ProductsBean> products;

    public String getTitle() {
        return title;
    }

    public String getSubjectUuid() {
        return subjectUuid;
    }

    public String getTrackId() {
        return trackId;
    }

    public List<ProductsBean> getProducts() {
        return products;
    }

    /**
     * One product in a group: its display name, its image URL and the uuid the theme manager opens
     * it by.
     */
    public static class ProductsBean {
        private String name;
        private String imageUrl;
        private String productUuid;

        public String getName() {
            return name;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getProductUuid() {
            return productUuid;
        }
    }
}
