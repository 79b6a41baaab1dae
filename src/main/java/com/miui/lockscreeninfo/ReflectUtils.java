/*
 * Reaches non-public members by reflection. Every failure becomes a log line and a null or no-op
 * result, so callers never see an exception from here.
 */
package com.miui.lockscreeninfo;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers for framework members that have no public API. Each returns quietly when the
 * member is missing, so callers fall back to the public path.
 */
public class ReflectUtils {

    private static final String TAG = "ReflectUtils";

    /**
     * Calls the named method of clazz on target with the given parameter types and arguments and
     * returns its result when it has the expected type, else null.
     */
    public static Object invokeObject(Class<?> clazz, Object target, String methodName, Class<?> returnType,
                                      Class<?>[] parameterTypes, Object... args) {
        try {
            // getDeclaredMethod looks only in clazz itself, not in its superclasses. Any failure,
            // including one thrown by the invoked method, ends in null.
            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            Object result = method.invoke(target, args);
            // A null returnType accepts any result. A null result with a given returnType also
            // answers null, since isInstance(null) is false.
            return returnType == null || returnType.isInstance(result) ? result : null;
        } catch (Exception e) {
            Log.w(TAG, "invokeObject " + methodName + ": " + e);
            return null;
        }
    }

    /**
     * Sets the named field of target (declared in its class or a superclass) when its type is type.
     */
    public static void setValue(Object target, String fieldName, Class<?> type, Object value) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                // The first field of that name found, walking up from target's class, decides. If
                // its type differs, the search stops without looking further up.
                if (type != null && !field.getType().equals(type)) {
                    return;
                }
                field.setAccessible(true);
                field.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                Log.w(TAG, "setValue " + fieldName + ": " + e);
                return;
            }
        }
    }
}
