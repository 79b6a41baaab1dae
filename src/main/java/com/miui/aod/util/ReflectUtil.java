/*
 * Reflection helpers that call methods and read or write fields by name on an object's runtime
 * class. Failures, including checked reflection exceptions, are rethrown as they are through
 * rethrow. getFieldFromSuperClass is the exception: it logs each missed class and walks up the
 * class chain, returning null when no class has the field.
 */
package com.miui.aod.util;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtil {
    public static Object callObjectMethod2(Object object, Class cls, String methodName,
                                           Class[] argsType, Object... args)
            throws NoSuchMethodException, IllegalAccessException, java.lang.reflect.InvocationTargetException {
        try {
            // getMethod finds public methods on the runtime class, inherited ones included, and
            // setAccessible then allows the call.
            Method method = object.getClass().getMethod(methodName,argsType);
            method.setAccessible(true);
            return method.invoke(object, args);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public static Object callObjectMethod(Object object, String methodName, Class[] argsType, Object... args) {
        try {
            // getDeclaredMethod sees only methods declared on the runtime class itself, and no
            // setAccessible call is made, so a non-public method throws IllegalAccessException,
            // which is rethrown.
            return object.getClass().getDeclaredMethod(methodName,argsType).invoke(object, args);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public static Object callObjectMethod2(Object object, String methodName, Class[] argsType, Object... args) {
        try {
            // Unlike callObjectMethod, this also finds inherited public methods, but it cannot
            // reach non-public ones.
            return object.getClass().getMethod(methodName,argsType).invoke(object, args);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public static Object callStaticObjectMethod(Class cls, Class superClass, String methodName, Class[] argsType, Object... args)
            throws NoSuchMethodException, IllegalAccessException, java.lang.reflect.InvocationTargetException {
        try {
            // Looks the method up on cls itself and invokes it with a null receiver, so the method
            // must be static.
            Method method = cls.getDeclaredMethod(methodName,argsType);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public static void setObjectField(Object object, String fieldName, Object fieldValue) {
        try {
            // Only fields declared on the runtime class are found; a field declared in a
            // superclass throws NoSuchFieldException.
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(object, fieldValue);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public static Object getObjectField(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public static Object getObjectField(Object object, String fieldName, Class cls) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public static Object getFieldFromSuperClass(Object object, String fieldName) {
        // A null object or an empty name returns null without any lookup.
        if (object == null || TextUtils.isEmpty(fieldName)) {
            return null;
        }
        Class clazz = object.getClass();
        // Example: a field declared two classes up fails twice, logging each time, and is read on
        // the third class; once the chain passes Object, null is returned.
        while (true) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                Log.e("ReflectUtil", "error...", e);
                Class superClazz = clazz.getSuperclass();
                if (superClazz == null) {
                    return null;
                } else {
                    clazz = superClazz;
                }
            }
        }
    }

    // Rethrows any throwable unchecked, without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable cause) throws T {
        // T is inferred at each call site, as RuntimeException where nothing checked is declared,
        // and the cast is erased, so the original throwable is thrown unwrapped. The
        // RuntimeException return type lets callers write throw rethrow(e) so the compiler sees
        // every path ending.
        throw (T) cause;
    }
}
