package com.miui.performance.reflect;

import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

public class VMDebug {
  /**
   * Static helpers only; no instances are made.
   */
  private VMDebug() {}
  /**
   * This method counts all the live instances of the Class that are reachable from the GC root.
   */
  public static long countInstancesOfClass(String className) {
      try {
          // A class that cannot be loaded is logged and counted as 0.
          return countInstancesOfClass(Class.forName(className));
      } catch (Exception e) {
          Log.e("VMDebug", "countInstancesOfClass", e);
      }
      return 0;
  }
  /**
   * This method counts all the live instances of the Class that are reachable from the GC root.
   */
  public static long countInstancesOfClass(Class clazz) {
        return countInstancesOfClass(clazz, true);
  }
  /**
   * This method counts all the live instances of the Class.
   */
  public static long countInstancesOfClass(Class clazz, boolean requireReachable) {
    try {
      // Reached by reflection because dalvik.system.VMDebug is not part of the public SDK.
      Class c = Class.forName("dalvik.system.VMDebug");
      Method method = c.getDeclaredMethod("countInstancesOfClass", Class.class, boolean.class);
      // Unboxes the Long result. Any lookup or invocation failure returns 0, the same as no live
      // instances.
      return (long) method.invoke(null, clazz, requireReachable);
    } catch (Exception e) {
        Log.e("VMDebug", "countInstancesOfClass", e);
    }
    return 0;
  }
  /**
  * This method returns an array of all the live heap objects that are instances of the given
  * classes; an empty array if the lookup fails.
  */
  public static Object[][]
  getInstancesOfClasses(Class[] classes, boolean requireReachable) {
    try {
        Class c = Class.forName("dalvik.system.VMDebug");
        Method method = c.getDeclaredMethod("getInstancesOfClasses", Class[].class, boolean.class);
        return (Object[][]) method.invoke(null, classes, requireReachable);
    } catch (Exception e) {
        Log.e("VMDebug", "getInstancesOfClasses", e);
    }
    // Yields Object[0][0], an empty outer array that callers can iterate without a null check.
    return (Object[][]) Array.newInstance(Object.class, 0, 0);
  }
}
