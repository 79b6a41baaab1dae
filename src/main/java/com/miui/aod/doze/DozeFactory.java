/*
 * Builds the doze state machine for a DozeService by wrapping the service in a chain of adapters
 * and handing the machine a fixed array of parts. All parts share one main-looper handler, one
 * delayed wake lock, one alarm manager and the outermost adapter, so their handler work runs on
 * the main thread. The style controller and the pauser are built before the array because other
 * parts also take them. The lifecycle owner is initialised last, after it is attached as a part.
 */
package com.miui.aod.doze;

import android.app.AlarmManager;
import android.content.Context;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import com.miui.aod.DozeLifecycleOwner;
import com.miui.aod.Utils;
import com.miui.aod.common.AsyncSensorManager;
import com.miui.aod.util.LooperExecutor;
import com.miui.aod.util.wakelock.DelayedWakeLock;
import com.miui.aod.util.wakelock.WakeLock;

import java.util.concurrent.Executor;

public final class DozeFactory {
    /**
     * Cached on the first call from whichever context is passed, then reused by every later
     * assembly.
     */
    private static SensorManager sSensorManager;

    private static SensorManager getSensorManager(Context context) {
        if (sSensorManager == null) {
            sSensorManager = context.getSystemService(SensorManager.class);
        }
        return sSensorManager;
    }

    public static DozeMachine assembleMachine(DozeService service, Context context) {
        SensorManager sensorManager = getSensorManager(context);
        AsyncSensorManager asyncSensorManager = AsyncSensorManager.getInstance(sensorManager);
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        // One executor on the main looper; its handler is reused by the wake lock and most parts
        // below.
        LooperExecutor looperExecutor = new LooperExecutor(Looper.getMainLooper());
        Handler handler = looperExecutor.getHandler();

        DelayedWakeLock wakeLock =
                new DelayedWakeLock(handler, WakeLock.wrap(context, "Doze"));
        Executor uiBgExecutor = Utils.provideUiBackgroundExecutor();
        DozeMachine.Service wrappedService =
                MiuiGxzwDozeStatePreventingAdapter.wrapIfNeeded(service, context, uiBgExecutor);
        // Each adapter wraps whatever the previous step returned, so the final chain from outside
        // in is full AOD, brightness timeout, anim, gxzw, then the service.
        wrappedService =
                MiuiAnimDozeStatePreventingAdapter.wrapIfNeeded(wrappedService, context, uiBgExecutor);
        MiuiDozeBrightnessTimeoutAdapter
                miuiDozeBrightnessTimeoutAdapter =
                new MiuiDozeBrightnessTimeoutAdapter(context, wrappedService, handler, uiBgExecutor,
                        alarmManager);

        MiuiFullAodAdapter miuiFullAodAdapter = new MiuiFullAodAdapter(miuiDozeBrightnessTimeoutAdapter,
                uiBgExecutor);

        DozeLifecycleOwner dozeLifecycleOwner = DozeLifecycleOwner.getInstance();

        // The machine must exist before the style controller, pauser and parts, which all take it;
        // parts are attached afterwards with setParts.
        final DozeMachine
                dozeMachine =
                new DozeMachine(miuiFullAodAdapter, wakeLock, context);

        final MiuiShowStyleController
                miuiShowStyleController =
                new MiuiShowStyleController(context, handler, dozeMachine, alarmManager,
                        miuiFullAodAdapter, wakeLock);

        final DozePauser
                dozePauser =
                new DozePauser(handler, dozeMachine, alarmManager);

        // The pauser and style controller placed here are the same instances given to the
        // brightness controller and DozeTriggers, so those parts share their state.
        dozeMachine.setParts(new DozeMachine.Part[]{
                new MiuiAodService(context, miuiFullAodAdapter),
                dozePauser,
                new DozeTriggers(context, dozeMachine, looperExecutor, true, miuiFullAodAdapter,
                        miuiShowStyleController),
                new DozeWallpaperState(context),
                new DozeUi(context, alarmManager, dozeMachine, handler, miuiFullAodAdapter),
                new MiuiFocusNotification2(context),
                new DozeScreenState(context, miuiFullAodAdapter, alarmManager, handler, wakeLock),
                new MiuiDozeScreenBrightnessController(handler, dozeMachine, alarmManager,
                        miuiFullAodAdapter, dozePauser, asyncSensorManager, context),
                miuiShowStyleController,
                new MiuiBgController(context, handler, alarmManager, miuiFullAodAdapter),
                WakeupForPickupController.getInstance(context),
                dozeLifecycleOwner});
        // Runs only after the lifecycle owner has been attached to the machine as a part.
        dozeLifecycleOwner.initState();
        return dozeMachine;
    }

}
