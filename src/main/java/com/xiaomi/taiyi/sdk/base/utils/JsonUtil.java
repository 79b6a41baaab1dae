/*
 * Turns JSON text into objects and objects into JSON text with one shared Gson instance, which is
 * thread-safe, so no call needs a lock.
 */
package com.xiaomi.taiyi.sdk.base.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/** JSON of the AI SDK's data classes, through Gson. */
public final class JsonUtil {
    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    /** The object of type type that json holds; null when json is not such an object. */
    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            SdkLog.e("JsonUtil", "fromJson failed: " + e);
            return null;
        }
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
