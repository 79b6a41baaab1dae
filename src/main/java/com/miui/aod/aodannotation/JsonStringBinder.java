/*
 * Finds the binding class by adding `_JsonBinding` to the target's runtime class name, loads it
 * with the target's class loader, and builds it with the target as its only argument.
 */
package com.miui.aod.aodannotation;

import android.util.Log;

/**
 * Fills a target's JSON string fields through its generated {@code <Target>_JsonBinding} class, which sets
 * them in its constructor. A target without such a class is left as it is.
 */
public final class JsonStringBinder {
    private static final String TAG = "JsonStringBinder";

    private JsonStringBinder() {
    }

    public static void bind(Object target) {
        Class<?> clazz = target.getClass();
        try {
            // A subclass is looked up under its own name, so a superclass binding is not tried.
            Class<?> binding = Class.forName(clazz.getName() + "_JsonBinding", true, clazz.getClassLoader());
            binding.getConstructor(clazz).newInstance(target);
        } catch (ClassNotFoundException e) {
            // A missing binding is only logged at debug level and is not an error.
            Log.d(TAG, "no binding for " + clazz.getName());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("binding " + clazz.getName() + " failed", e);
        }
    }
}
