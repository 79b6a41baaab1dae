/*
 * Serializes any object to a JSON string through one shared Gson instance, which the nested holder
 * class creates lazily on first use.
 */
package com.miui.aod.util;

import com.google.gson.Gson;

public class GsonUtils {
    public static String toJson(Object obj) {
        return GsonHolder.mGson.toJson(obj);
    }

    private static final class GsonHolder {
        private static final Gson mGson = new Gson();

        private GsonHolder() {
        }
    }
}
