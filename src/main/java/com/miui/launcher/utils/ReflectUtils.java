/*
 * Holds static name-keyed caches for reflected methods and fields; the private constructor blocks
 * instantiation.
 */
package com.miui.launcher.utils;

import java.util.Map;

import miui.reflect.Field;
import miui.reflect.Method;

public class ReflectUtils {

    private static Map<String, Method> sMethodCache = CollectionUtils.newHashMap();
    private static Map<String, Field> sFieldCache = CollectionUtils.newHashMap();

    private ReflectUtils() {
    }
}
