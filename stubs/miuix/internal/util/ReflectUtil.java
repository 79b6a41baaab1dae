// Stand-in for the outside UI framework's miuix.internal.util.ReflectUtil: calls a static method by reflection, giving
// null when it can't be called.
package miuix.internal.util;

import android.util.Log;

import java.lang.reflect.Method;

public class ReflectUtil {

    public static Object callStaticObjectMethod(Class<?> clazz, Class<?> returnType, String name,
            Class<?>[] parameterTypes, Object... args) {
        try {
            Method method = clazz.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            Object result = method.invoke(null, args);
            return returnType == null || returnType.isInstance(result) ? result : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w("ReflectUtil", "can't call " + clazz.getName() + "." + name, e);
            return null;
        }
    }
}
