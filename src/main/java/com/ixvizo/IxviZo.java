package com.ixvizo;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide singleton that reaches the framework scenario manager only through reflection.
 * Every public call stops doing work once the failure count passes MAX_ATTEMPTS.
 */
public class IxviZo {
    /**
     * using class.forname->cache method & field->invoke;
     */
    private Method mSetScenarioState;
    private Method mSetScenarioStateWithPara;
    private Method mNotifyScenarioChanged;
    private Method mGetCurrentScenario;
    private Method mGetScenario;
    private Method mFrom;
    Method mToBundle;
    private Method mMethodWithRimParameter;
    private Method mRegisterScenarioCallback;
    private Method mUnregisterScenarioCallback;
    private Method mAsInterface;

    String mInterfaceDescriptor;
    Method mParcelReadTypedObject;
    Object mRimCreator;
    /**
     * The check is "greater than", so four failures are allowed. After the fourth, count 4 > 3 and
     * later calls return at once. Nothing in this class resets the count.
     */
    private int MAX_ATTEMPTS = 3;
    private Object mIxviZoManagerInstance;

    private static IxviZo sIxviZoInstance;
    /**
     * ConcurrentHashMap rejects null keys and values.
     */
    private final Map mScenarioCallbackMap = new ConcurrentHashMap();
    /**
     * This is a boxed Boolean; "== true" unboxes it.
     */
    private Boolean DEBUG_ENABLE_FLAG = false;
    private int mInvokeFailTimes = 0;

    public interface ScenarioCallback {
        void onScenarioChanged(long scene, boolean isStart, Bundle data);
    }

    private IxviZo() {
        // Lookups run in order. A failure leaves that field and every later one null, and counts
        // as one failure.
        try {
            long startTime = System.nanoTime();
            Class<?> clazz = Class.forName("miui.ixvizo.IxviZoManager");
            Class[] arr = new Class[2];
            Class[] arr2 = new Class[2];
            Class clazz1 = Class.forName("miui.ixvizo.IIxviZoCallback");
            Class<?> clazz2 = Class.forName("miui.ixvizo.IIxviZoCallback$Stub");
            Class[] arr3 = new Class[3];
            Class[] arr4 = new Class[4];
            Class[] arr5 = new Class[4];
            Class clazz3 = Class.forName("miui.ixvizo.RimParameter");

            //call by reflect
            mIxviZoManagerInstance = clazz.getDeclaredMethod("getInstance").invoke(null);
            Class[] arr6 = new Class[3];
            arr6[0] = long.class;
            arr6[1] = long.class;
            arr6[2] = boolean.class;
            arr5[0] = long.class;
            arr5[1] = long.class;
            arr5[2] = boolean.class;
            arr5[3] = clazz3;
            // arr6 holds (long, long, boolean).
            mSetScenarioState = clazz.getDeclaredMethod("setScenarioState", arr6);
            arr4[0] = long.class;
            arr4[1] = long.class;
            arr4[2] = boolean.class;
            arr4[3] = clazz3;
            // arr5 and arr4 both hold (long, long, boolean, RimParameter).
            mSetScenarioStateWithPara = clazz.getDeclaredMethod("setScenarioState", arr5);
            mNotifyScenarioChanged = clazz.getDeclaredMethod("notifyScenarioChanged", arr4);
            mGetCurrentScenario = clazz.getDeclaredMethod("getCurrentScenario");
            mGetScenario = clazz.getDeclaredMethod("getScenario", new Class[]{long.class});
            mFrom = clazz3.getDeclaredMethod("from", new Class[]{Bundle.class});
            mToBundle = clazz3.getDeclaredMethod("toBundle");
            arr3[0] = long.class;
            arr3[1] = int.class;
            arr3[2] = clazz3;
            arr[0] = long.class;
            arr[1] = clazz1;
            // arr3 holds (long, int, RimParameter).
            mMethodWithRimParameter = clazz.getDeclaredMethod("method", arr3);
            arr2[0] = long.class;
            arr2[1] = clazz1;
            // arr and arr2 hold the same signature: (long, callback interface).
            mRegisterScenarioCallback = clazz.getDeclaredMethod("registerScenarioCallback", arr);
            mUnregisterScenarioCallback = clazz.getDeclaredMethod("unregisterScenarioCallback", arr2);
            mAsInterface = clazz2.getDeclaredMethod("asInterface", new Class[]{IBinder.class});
            // ScenarioCallbackBinder checks incoming transactions against this name.
            mInterfaceDescriptor = clazz1.getName();
            // CREATOR is a static field, so it is read with a null receiver.
            mRimCreator = clazz3.getField("CREATOR").get(null);
            // getMethod is used here because readTypedObject is a public method of Parcel.
            mParcelReadTypedObject = Parcel.class.getMethod("readTypedObject", new Class[]{Parcelable.Creator.class});
            long endTime = System.nanoTime() - startTime;
            String debugTime = "CoreIxviZo init time: " + endTime;
            System.out.println(debugTime);
        } catch (Exception e) {
            String mScenInstanceDebug = "CoreIxviZo init reflect fail" + e;
            System.out.println(mScenInstanceDebug);
            mInvokeFailTimes++;
        }
    }

    /**
     * Synchronized so only one instance is ever built. A failed construction is kept, not retried,
     * so its failure count persists.
     */
    public static synchronized IxviZo getInstance() {
        if (sIxviZoInstance == null) {
            sIxviZoInstance = new IxviZo();
        }
        return sIxviZoInstance;
    }
    public void setScenarioState(long scene, long type, boolean state) {
        if (mInvokeFailTimes > MAX_ATTEMPTS) {
            System.out.println("CoreIxviZo too many mInvokeFailTimes ");
            return;
        }
        // Each call made without a manager instance adds one failure, so this path shuts itself
        // off after four calls.
        if (mIxviZoManagerInstance == null) {
            System.out.println("CoreIxviZo ScenInstance is null! ");
            mInvokeFailTimes++;
        } else {
            if (mSetScenarioState != null) {
                try {
                    long startTime = 0;
                    if (DEBUG_ENABLE_FLAG == true) {
                        startTime = System.nanoTime();
                    }
                    Method method = this.mSetScenarioState;
                    Object object = this.mIxviZoManagerInstance;
                    // The primitives are autoboxed into the varargs array that invoke expects.
                    method.invoke(object, scene, type, state);

                    if (DEBUG_ENABLE_FLAG == true) {
                        long endTime = System.nanoTime() - startTime;
                        String mSetScenStateDebug = "CoreIxviZo setScenarioState " +
                                " scenario: " + scene +
                                " time: " + type +
                                " isStart: " + state +
                                " invoke time: " + endTime;
                        System.out.println(mSetScenStateDebug);
                    }
                } catch (Exception e) {
                    String mSetScenStateDebug = "CoreIxviZo setScenarioState reflect fail " + e;
                    System.out.println(mSetScenStateDebug);
                    mInvokeFailTimes++;
                }
            } else {
                System.out.println("CoreIxviZo setScenarioState have method not reflected!");
                mInvokeFailTimes++;
            }
        }
    }
    public void notifyScenarioChanged(long scene, long type, boolean state, Bundle data) {
        if (mInvokeFailTimes > MAX_ATTEMPTS) {
            System.out.println("CoreIxviZo too many mInvokeFailTimes ");
            return;
        }
        if (this.mIxviZoManagerInstance == null) {
            System.out.println("CoreIxviZo ScenInstance is null! ");
            mInvokeFailTimes++;
        } else {
            // Both lookups are needed, because the Bundle must first become a RimParameter.
            if (this.mNotifyScenarioChanged != null && this.mFrom != null) {
                try {
                    long startTime = 0;
                    if (DEBUG_ENABLE_FLAG == true) {
                        startTime = System.nanoTime();
                    }
                    Method method = this.mNotifyScenarioChanged;
                    Object object = this.mIxviZoManagerInstance;
                    // from is static. The conversion runs inside the try, so a failure here also
                    // counts toward the limit.
                    Object obj = this.mFrom.invoke(null, new Object[]{data});
                    method.invoke(object, scene, type, state, obj);

                    if (DEBUG_ENABLE_FLAG == true) {
                        long endTIme = System.nanoTime() - startTime;
                        String mNotifyScenarioChangedDebug = "CoreIxviZo notifyScenarioChanged " +
                                " scenario: " + scene +
                                " time: " + type +
                                " isStart: " + state +
                                " invoke time: " + endTIme;
                        System.out.println(mNotifyScenarioChangedDebug);
                    }
                } catch (Exception e) {
                    String mNotifyScenarioChangedDebug = "CoreIxviZo notifyScenarioChanged reflect fail" + e;
                    System.out.println(mNotifyScenarioChangedDebug);
                    mInvokeFailTimes++;
                }
            } else {
                System.out.println("CoreIxviZo notifyScenarioChanged have method not reflected!");
                mInvokeFailTimes++;
            }
        }
    }
}
