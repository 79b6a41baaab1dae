/*
 * Provides a HashMap factory with inferred type arguments and a bare ArrayList subclass.
 */
package com.miui.launcher.utils;

import java.util.ArrayList;
import java.util.HashMap;

public class CollectionUtils {
    public static <T, K> HashMap<T, K> newHashMap() {
        return new HashMap();
    }

    public static class EmptyArrayList<E> extends ArrayList<E> {
    }
}
