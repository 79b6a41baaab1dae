/*
 * Calls a scenario manager reached only through reflection. The private constructor loads the
 * manager class, fetches its singleton and caches each Method, field value and descriptor in one
 * try block. The public methods then invoke those cached handles on the singleton. All paths share
 * mInvokeFailTimes, which only ever grows; once it passes MAX_ATTEMPTS, setScenarioState and
 * notifyScenarioChanged log and return without calling anything. The package-private fields feed
 * ScenarioCallbackBinder, which uses them to unpack incoming callback parcels.
 */
package com.ixvizo;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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

    /**
     * Read by ScenarioCallbackBinder to check each incoming token; stays null if construction
     * fails before it is set.
     */
    String mInterfaceDescriptor;
    /**
     * Invoked with mRimCreator to read a RimParameter from a Parcel without naming its class at
     * compile time.
     */
    Method mParcelReadTypedObject;
    Object mRimCreator;
    /**
     * Failures are tolerated while mInvokeFailTimes is 0 to 3; at 4 the public methods stop
     * calling out.
     */
    private int MAX_ATTEMPTS = 3;
    private Object mIxviZoManagerInstance;

    private static IxviZo sIxviZoInstance;
    private final Map mScenarioCallbackMap = new ConcurrentHashMap();
    private Boolean DEBUG_ENABLE_FLAG = false;
    /**
     * Only ever incremented; nothing in this class resets it.
     */
    private int mInvokeFailTimes = 0;

    public interface ScenarioCallback {
        void onScenarioChanged(long scene, boolean isStart, Bundle data);
    }

    /**
     * Every lookup shares one try block, so the first failure skips all later ones, leaving those
     * handles null and adding one failure. The singleton is fetched only after all four classes
     * load, so any missing class also leaves mIxviZoManagerInstance null.
     */
    private IxviZo() {
        try {
            long startTime = System.nanoTime();
            Class<?> managerClass = Class.forName("miui.ixvizo.IxviZoManager");
            Class[] registerCallbackParams = new Class[2];
            Class[] unregisterCallbackParams = new Class[2];
            Class callbackClass = Class.forName("miui.ixvizo.IIxviZoCallback");
            Class<?> callbackStubClass = Class.forName("miui.ixvizo.IIxviZoCallback$Stub");
            Class[] methodParams = new Class[3];
            Class[] notifyParams = new Class[4];
            Class[] setStateWithParaParams = new Class[4];
            Class rimParameterClass = Class.forName("miui.ixvizo.RimParameter");

            //call by reflect
            mIxviZoManagerInstance = managerClass.getDeclaredMethod("getInstance").invoke(null);
            // The two setScenarioState overloads differ only by parameter list: three types here,
            // and four with a RimParameter last in setStateWithParaParams.
            Class[] setStateParams = new Class[3];
            setStateParams[0] = long.class;
            setStateParams[1] = long.class;
            setStateParams[2] = boolean.class;
            setStateWithParaParams[0] = long.class;
            setStateWithParaParams[1] = long.class;
            setStateWithParaParams[2] = boolean.class;
            setStateWithParaParams[3] = rimParameterClass;
            // setStateParams holds (long, long, boolean).
            mSetScenarioState = managerClass.getDeclaredMethod("setScenarioState", setStateParams);
            notifyParams[0] = long.class;
            notifyParams[1] = long.class;
            notifyParams[2] = boolean.class;
            notifyParams[3] = rimParameterClass;
            // setStateWithParaParams and notifyParams both hold (long, long, boolean, RimParameter).
            mSetScenarioStateWithPara = managerClass.getDeclaredMethod("setScenarioState", setStateWithParaParams);
            mNotifyScenarioChanged = managerClass.getDeclaredMethod("notifyScenarioChanged", notifyParams);
            mGetCurrentScenario = managerClass.getDeclaredMethod("getCurrentScenario");
            mGetScenario = managerClass.getDeclaredMethod("getScenario", new Class[]{long.class});
            // from is static and builds a RimParameter from a Bundle for notifyScenarioChanged.
            mFrom = rimParameterClass.getDeclaredMethod("from", new Class[]{Bundle.class});
            mToBundle = rimParameterClass.getDeclaredMethod("toBundle");
            methodParams[0] = long.class;
            methodParams[1] = int.class;
            methodParams[2] = rimParameterClass;
            registerCallbackParams[0] = long.class;
            registerCallbackParams[1] = callbackClass;
            // methodParams holds (long, int, RimParameter).
            mMethodWithRimParameter = managerClass.getDeclaredMethod("method", methodParams);
            unregisterCallbackParams[0] = long.class;
            unregisterCallbackParams[1] = callbackClass;
            // registerCallbackParams and unregisterCallbackParams hold the same signature: (long, callback interface).
            mRegisterScenarioCallback = managerClass.getDeclaredMethod("registerScenarioCallback", registerCallbackParams);
            mUnregisterScenarioCallback = managerClass.getDeclaredMethod("unregisterScenarioCallback", unregisterCallbackParams);
            mAsInterface = callbackStubClass.getDeclaredMethod("asInterface", new Class[]{IBinder.class});
            mInterfaceDescriptor = callbackClass.getName();
            // CREATOR is static, hence the null receiver; the Creator it holds is later handed to
            // readTypedObject.
            mRimCreator = rimParameterClass.getField("CREATOR").get(null);
            mParcelReadTypedObject = Parcel.class.getMethod("readTypedObject", new Class[]{Parcelable.Creator.class});
            long endTime = System.nanoTime() - startTime;
            String debugTime = "CoreIxviZo init time: " + endTime;
            System.out.println(debugTime);
        } catch (Exception e) {
            String scenInstanceDebug = "CoreIxviZo init reflect fail" + e;
            System.out.println(scenInstanceDebug);
            mInvokeFailTimes++;
        }
    }

    /**
     * Synchronized lazy singleton. A failed construction is still stored, so reflection is never
     * retried and its failure count carries over to later calls.
     */
    public static synchronized IxviZo getInstance() {
        if (sIxviZoInstance == null) {
            sIxviZoInstance = new IxviZo();
        }
        return sIxviZoInstance;
    }
    public void setScenarioState(long scene, long type, boolean state) {
        // With the count at 3 the call still goes ahead; at 4 it returns here.
        if (mInvokeFailTimes > MAX_ATTEMPTS) {
            System.out.println("CoreIxviZo too many mInvokeFailTimes ");
            return;
        }
        // Worked case: if construction threw before the singleton was fetched, the count is
        // already 1. Three calls through this branch raise it to 2, 3 and 4, and from the next
        // call on the guard returns early.
        if (mIxviZoManagerInstance == null) {
            System.out.println("CoreIxviZo ScenInstance is null! ");
            mInvokeFailTimes++;
        } else {
            if (mSetScenarioState != null) {
                try {
                    long startTime = 0;
                    // Timing and logging only run when the flag is true; it starts false and is
                    // not reassigned in this class.
                    if (DEBUG_ENABLE_FLAG == true) {
                        startTime = System.nanoTime();
                    }
                    // The primitives are boxed into the varargs array, and invoke unboxes them for
                    // the (long, long, boolean) signature.
                    this.mSetScenarioState.invoke(this.mIxviZoManagerInstance, scene, type, state);

                    if (DEBUG_ENABLE_FLAG == true) {
                        long endTime = System.nanoTime() - startTime;
                        String setScenStateDebug = "CoreIxviZo setScenarioState " +
                                " scenario: " + scene +
                                " time: " + type +
                                " isStart: " + state +
                                " invoke time: " + endTime;
                        System.out.println(setScenStateDebug);
                    }
                } catch (Exception e) {
                    // Exceptions thrown by the manager method itself arrive wrapped in
                    // InvocationTargetException and count like lookup errors.
                    String setScenStateDebug = "CoreIxviZo setScenarioState reflect fail " + e;
                    System.out.println(setScenStateDebug);
                    mInvokeFailTimes++;
                }
            } else {
                // Reached when the singleton resolved but this method's lookup threw.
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
            // mFrom is looked up after mNotifyScenarioChanged, so the latter can be set while
            // mFrom is null; both are required.
            if (this.mNotifyScenarioChanged != null && this.mFrom != null) {
                try {
                    long startTime = 0;
                    if (DEBUG_ENABLE_FLAG == true) {
                        startTime = System.nanoTime();
                    }
                    // Null receiver because from is static; the Object array passes data as the
                    // single argument, null included.
                    Object rimParameter = this.mFrom.invoke(null, new Object[]{data});
                    this.mNotifyScenarioChanged.invoke(this.mIxviZoManagerInstance, scene, type, state, rimParameter);

                    if (DEBUG_ENABLE_FLAG == true) {
                        long endTIme = System.nanoTime() - startTime;
                        String notifyScenarioChangedDebug = "CoreIxviZo notifyScenarioChanged " +
                                " scenario: " + scene +
                                " time: " + type +
                                " isStart: " + state +
                                " invoke time: " + endTIme;
                        System.out.println(notifyScenarioChangedDebug);
                    }
                } catch (Exception e) {
                    String notifyScenarioChangedDebug = "CoreIxviZo notifyScenarioChanged reflect fail" + e;
                    System.out.println(notifyScenarioChangedDebug);
                    mInvokeFailTimes++;
                }
            } else {
                System.out.println("CoreIxviZo notifyScenarioChanged have method not reflected!");
                mInvokeFailTimes++;
            }
        }
    }
}
