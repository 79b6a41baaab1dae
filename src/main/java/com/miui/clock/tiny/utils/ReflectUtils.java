package com.miui.clock.tiny.utils;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * reflect class/field/method with cached lookups
 */
public class ReflectUtils {

    public static final String TAG = "ReflectUtils";

    /**
     * Lookups are cached only on success, so a failed lookup repeats the reflection on every call.
     */
    private static Map sMethodCache = new HashMap();
    private static Map sFieldCache = new HashMap();

    /**
     * Must stay the same length and order as SIGNATURE_OF_PRIMTIVE_CLASSES, because getSignature
     * pairs them by index. For example, long.class at index 5 maps to "J".
     */
    private static Class[] PRIMITIVE_CLASSES = new Class[]{
            boolean.class, byte.class, char.class, short.class,
            int.class, long.class, float.class, double.class, void.class
    };
    private static String[] SIGNATURE_OF_PRIMTIVE_CLASSES = new String[]{
            "Z", "B", "C", "S", "I", "J", "F", "D", "V"
    };

    /**
     * When true, throwException appends one line per failed field or method lookup to
     * stringBuffer. Nothing in this class clears it.
     */
    public static boolean mCheckThrowException = false;
    public static StringBuffer stringBuffer = new StringBuffer();

    /**
     * Invoke a object with specified return class
     * @param classname classname
     * @param target target
     * @param methodName methodName
     * @param returnclass return class
     * @param paramsTypes parameter's class instance
     * @param params method parameters
     * @return specified object if invoke is successful. Or null if failed.
     */
    public static Object invokeObject(Class classname, Object target, String methodName,
                                    Class returnclass, Class[] paramsTypes, Object... params) {
        // The signature built here only forms the cache key. The lookup itself matches by name and
        // parameter types, so a wrong returnclass still finds the method but caches it under a
        // separate key.
        try {
            if (paramsTypes == null) {
                paramsTypes = new Class[0];
            }
            Method m = getMethod(classname, methodName, getMethodSignature(returnclass, paramsTypes), paramsTypes);
            if (m != null) {
                return m.invoke(target, params);
            }
        } catch (Exception e) {
            Log.e(TAG, "invokeObject", e);
        }
        // Reached after a failed lookup or a thrown exception. A void method or one returning null
        // also yields null from invoke, so the result cannot tell these cases apart.
        return null;
    }

    /**
     * Invoke a object with specified return class, Or return defaultValue if the invocation fails
     * @param classname classname
     * @param target target
     * @param methodName methodName
     * @param returnclass return class
     * @param defaultValue defaultValue
     * @param paramsTypes parameter's class instance
     * @param params method parameters
     * @return specified object if invoke is successful. Or defaultValue if failed.
     */
    public static Object invokeObject(Class classname, Object target, String methodName, Class returnclass,
                                      Object defaultValue, Class[] paramsTypes, Object ... params) {
        try {
            if (paramsTypes == null) {
                paramsTypes = new Class[0];
            }
            Method m = getMethod(classname, methodName, getMethodSignature(returnclass, paramsTypes), paramsTypes);
            if (m != null) {
                return m.invoke(target, params);
            }
        } catch (Exception e) {
            Log.e(TAG, "invokeObject", e);
        }
        // Only failures return defaultValue. A successful call that returns null still returns
        // null.
        return defaultValue;
    }

    /**
     * Get Field from class by fieldName and Signature
     * @param classname classname
     * @param name fieldName
     * @param sig Signature
     * @return Effective Field. Or null if failed
     */
    public static Field getField(Class classname, String name, String sig) {
        // getField finds public fields only, including inherited ones. sig changes only the cache
        // key, not the lookup.
        try {
            String key = generateFieldCacheKey(classname, name, sig);
            Field f = (Field) sFieldCache.get(key);
            if (f == null) {
                f = classname.getField(name);
                f.setAccessible(true);
                sFieldCache.put(key, f);
            }
            return f;
        } catch (Exception e) {
            Log.e(TAG, "getField", e);
            throwException(classname.getName(), name, e);
        }
        return null;
    }

    /**
     * For example, (Foo.class, "x", int.class) caches under a key ending in "/x/I".
     */
    public static Field getField(Class classname, String name, Class clazz) {
        return getField(classname, name, getSignature(clazz));
    }

    /**
     * Set value for a filed by name and value
     * @param target target
     * @param fieldName fieldName
     * @param className className
     * @param value value
     */
    public static void setValue(Object target, String fieldName, Class className, Object value) {
        // Any failure is swallowed: the field stays unchanged and nothing is logged. Failures
        // include a missing or non-public field, a null target, or a value that is not the matching
        // wrapper (an Integer for int.class, and so on).
        try {
            Field f = ReflectUtils.getField(target.getClass(), fieldName, className);
            if (className == int.class) {
                f.set(target, (Integer) value);
            } else if (className == float.class) {
                f.set(target, (Float) value);
            } else if (className == long.class) {
                f.set(target, ((Long) value));
            } else if (className == boolean.class) {
                f.set(target, ((Boolean) value));
            } else if(className == double.class) {
                f.set(target, ((Double) value));
            } else if(className == char.class) {
                f.set(target, ((Character) value));
            } else if(className == byte.class) {
                f.set(target, ((Byte) value));
            } else if(className == short.class) {
                f.set(target, ((Short) value));
            } else {
                f.set(target, className.cast(value));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Get method from class by methodName and Signature
     * @param classname classname
     * @param name methodName
     * @param sig Signature
     * @param parameterTypes parameterTypes
     * @return Effective Method. Or null if failed
     */
    public static Method getMethod(Class classname, String name, String sig, Class... parameterTypes) {
        Method m;
        try {
            String key = generateMethodCacheKey(classname, name, sig);
            m = (Method) sMethodCache.get(key);
            if (m == null) {
                try {
                    // Public methods, including inherited ones, are tried first. Only if that
                    // fails does getDeclaredMethod search the class's own methods of any access,
                    // which excludes superclasses.
                    m = classname.getMethod(name, parameterTypes);
                } catch (Exception e) {
                    // may throw NoSuchMethodException
                    // try to get private method
                    m = classname.getDeclaredMethod(name, parameterTypes);
                    m.setAccessible(true);
                }
                sMethodCache.put(key, m);
            }
            return m;
        } catch (Exception e) {
            Log.d(TAG, "getMethod", e);
            throwException(classname.getName(), name, e);
            return null;
        }
    }

    /**
     * For example, (String.class, "length", "()I") gives "class java.lang.String/length/()I".
     * Field keys use the same format but live in a separate map.
     */
    private static String generateMethodCacheKey(Class clz, String methodName, String sig) {
        StringBuilder key = new StringBuilder();
        key.append(clz.toString()).append("/").append(methodName).append("/").append(sig);
        return key.toString();
    }

    private static String generateFieldCacheKey(Class clz, String fieldName, String sig) {
        StringBuilder key = new StringBuilder();
        key.append(clz.toString()).append("/").append(fieldName).append("/").append(sig);
        return key.toString();
    }

    /**
     * Return a JNI Signature with returnClass and parameterClass.
     *
     * @param ownerClass  return class
     * @param parameterTypes parameter types
     * @return JNI Signature
     */
    public static String getMethodSignature(Class ownerClass, Class... parameterTypes) {
        // ownerClass is the return type. For example, (void.class, int.class, String.class) gives
        // "(ILjava/lang/String;)V". Null parameterTypes give "()" followed by the return
        // descriptor.
        StringBuilder sigBuff = new StringBuilder();
        sigBuff.append('(');
        if (parameterTypes != null) {
            for (Class paramter : parameterTypes) {
                sigBuff.append(getSignature(paramter));
            }
        }
        sigBuff.append(')');
        sigBuff.append(getSignature(ownerClass));
        return sigBuff.toString();
    }

    /**
     * Return a JNI Signature keyword with class.
     *
     * @param clazz class to describe
     * @return JNI Signature keyword
     */
    public static String getSignature(Class clazz) {
        // Primitives match by identity. Anything else goes through its name, e.g. int[].class has
        // the name "[I", which is returned unchanged.
        for (int i = 0; i < PRIMITIVE_CLASSES.length; i++) {
            if (clazz == PRIMITIVE_CLASSES[i]) {
                return SIGNATURE_OF_PRIMTIVE_CLASSES[i];
            }
        }
        return getSignature(clazz.getName());
    }

    /**
     * Return a JNI Signature keyword with className.
     *
     * @param className className
     * @return JNI Signature keyword
     */
    public static String getSignature(String className) {
        // Matches primitive names as Class.getName reports them, e.g. "int" gives "I".
        for (int i = 0; i < PRIMITIVE_CLASSES.length; i++) {
            if (PRIMITIVE_CLASSES[i].getName().equals(className)) {
                return SIGNATURE_OF_PRIMTIVE_CLASSES[i];
            }
        }

        // Array names start with "[" and are kept after the dot swap, e.g. "[Ljava.lang.String;"
        // becomes "[Ljava/lang/String;". Other names are wrapped, e.g. "java.lang.String" becomes
        // "Ljava/lang/String;", and nested names keep their "$".
        String name = className.replace(".", "/");
        return name.startsWith("[") ? name : "L" + name + ";";
    }

    /**
     * This never throws. It only records "className---exceptionName---member" when
     * mCheckThrowException is set.
     */
    public static void throwException(String className, String member, Exception exception) {
        if (mCheckThrowException){
            String exceptionName = exception.getClass().getName();
            stringBuffer.append(className + "---" + exceptionName + "---" + member+"\n");
        }
    }

    /** The value of a field declared by cls (also a private one) on target; null when it can't be read. */
    public static Object getDeclaredFieldValue(Object target, Class<?> cls, String fieldName, Class<?> type) {
        try {
            Field field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);
            Object value = field.get(target);
            return type.isInstance(value) ? value : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w(TAG, "getDeclaredFieldValue " + fieldName, e);
            return null;
        }
    }
}
