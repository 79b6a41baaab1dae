/*
 * Runs the always-on display session that SystemUI drives through the doze plugin interface,
 * inside the SystemUI process. onCreate does process-wide setup once, guarded by a static flag,
 * and creates a main-thread handler. setDozeRequester then builds a DozeHost and a DozeService and
 * records whether the doze request succeeded. onDreamingStarted attaches the SystemUI container
 * and runs an init runnable at once or after a delay, and onDreamingStopped cancels or stops it
 * and tears everything down. Actions and focus views from SystemUI go to the doze machine when it
 * exists; some are queued until init or the linkage animation ends.
 */
package com.miui.aod.doze;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.android.systemui.plugins.DozeServicePlugin;
import com.android.systemui.plugins.annotations.Requires;
import com.miui.aod.AODApplication;
import com.miui.aod.AODView;
import com.miui.aod.DozeHost;
import com.miui.aod.Utils;
import com.miui.aod.analy.AnalyticManager;
import com.miui.aod.analy.AnalyticalDataCollectorJobService;
import com.miui.aod.analy.AnalyticsWrapper;
import com.miui.aod.autodensity.AutoDensityControllerImpl;
import com.miui.aod.category.CategoryFactory;
import com.miui.aod.category.FlipLinkageClockCategoryInfoKt;
import com.miui.aod.common.BackgroundThread;
import com.miui.aod.flip.FlipLinkageStyleController;
import com.miui.aod.notification.NotificationController;
import com.miui.aod.resource.CachedSettings;
import com.miui.aod.resource.DrawableCache;
import com.miui.aod.superwallpaper.SuperWallpaperReceiver;
import com.miui.aod.theme.ThemeResourceClearJobService;
import com.miui.aod.util.BatteryController;
import com.miui.aod.util.CategoryPrefs;
import com.miui.aod.utils.ContextUtils;
import com.miui.aod.util.DeviceInfo;
import com.miui.aod.util.MMKVUtils;
import com.miui.aod.util.PluginManagerExt;
import com.miui.aod.util.PowerSaveModeManager;
import com.miui.aod.util.SmartCoverReceiver;
import com.miui.aod.util.WallPaperUtils;
import com.miui.aod.utils.MiuiSettingsUtils;
import com.miui.aod.utils.UserHandleUtils;
import com.miui.aod.widget.AODSettings;
import com.miui.aod.widget.LinkageClockKt;
import com.miui.aod.widget.notification.NotificationStyleManager;
import com.miui.keyguard.editor.utils.DeviceUtil;
import com.tencent.mmkv.MMKV;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The declared interface version must agree with the value getVersion returns.
 */
@Requires(target = DozeServicePlugin.class, version = 1)
public class DozeServicePluginImpl implements DozeServicePlugin {
    /**
     * Static, so the one-time setup in create() runs once per process even if the plugin object is
     * recreated; nothing resets it.
     */
    private static boolean hasInit = false;
    private DozeService mDozeService;
    private Handler mHandler;
    /**
     * Holds the container given to the latest onDreamingStarted; it is not cleared on stop, and
     * the garbage collector may clear it, so readers check get() for null.
     */
    private SoftReference mSysUIContainerRef;
    private Context sysuiContext;
    private Context pluginContext;
    /**
     * An instance field despite its name; non-null from initDozeHostIfNeeded until
     * destroyDozeHostAndServiceIfNeeded.
     */
    private DozeHost sHost;
    /**
     * Set only by onDreamingStarted and cleared by onDreamingStopped; a second start while true is
     * ignored.
     */
    private boolean started;
    /**
     * Holds the result of DozeService.create from setDozeRequester; onDreamingStarted refuses to
     * run without it.
     */
    private boolean dozeRequested = false;
    /**
     * When true, DozeService.assembleMachine is deferred from create to the init runnable.
     */
    private boolean mAssembleMachinePending;
    private RequestDoze mRequestDoze;
    /**
     * Reported by SystemUI through the 0x8000 action; a positive value allows init to wait for the
     * animation-finish event.
     */
    private int pluginManagerVersion = 0;
    /**
     * True only while an init runnable posted for a pre-displayed AOD waits for the 0x10000 finish
     * event, which can run it early.
     */
    private boolean mWaitingDoAodAnimationFinishEvent = false;
    /**
     * While true, onRequestFocusView queues views instead of handing them to the doze machine.
     */
    private boolean mLinkageAnimRunning = false;
    private ArrayList<MiuiFocusNotification2.FocusNotificationWarp> mFocusNotifiPenddingList = new ArrayList<>();
    /**
     * Keyed by flags, so a later action with the same flags replaces the earlier bundle; replayed
     * through onSystemUIAction once init runs.
     */
    private HashMap<Integer, Bundle> mSystemUiActionPendingList = new HashMap<>();
    private Runnable aodInitRunnable;
    /**
     * True while the resource check runs on the background thread; onDreamingStarted uses it to
     * defer init until the check finishes.
     */
    private boolean mCheckResource = false;
    private Runnable updateSuppressAmbientDisplayRunnable;
    /**
     * Runs on BackgroundThread; the finish callback is posted to the main handler so init resumes
     * on the main thread, and the flag is cleared right after posting.
     */
    private Runnable mCheckResourceRunnable = () -> {
        mCheckResource = true;
        Utils.onDozeCreate(sysuiContext);
        Runnable checkFinishCallback = this.mCheckFinishCallback;
        if (checkFinishCallback != null) {
            mHandler.post(checkFinishCallback);
        }
        mCheckResource = false;
    };
    private Runnable mCheckFinishCallback;
    /**
     * Ends the linkage animation window, either 1200 ms after it starts or early from the finish
     * event, and replays every focus view queued meanwhile in arrival order.
     */
    private Runnable mLinkageAnimTimeoutRunnable = () -> {
        mLinkageAnimRunning = false;
        if (mDozeService != null && mDozeService.getDozeMachine() != null
                && !mFocusNotifiPenddingList.isEmpty()) {
            mFocusNotifiPenddingList.forEach(w -> mDozeService.getDozeMachine().onRequestFocusView(w.bits, w.view, w.bundle));
            mFocusNotifiPenddingList.clear();
        }
    };

    /**
     * Captured from the host just before it is destroyed and handed out once by the 0x1000 action,
     * which then clears it; a new host also clears it.
     */
    private Map mAodPosition = null;

    @Override
    public void onCreate(Context sysUIContext, Context pluginContext) {
        // Order matters: the wrapped plugin context must be stored before create() and
        // checkResource use it.
        Log.i("DozeServicePluginImpl", "plugin onCreate: ");
        PluginManagerExt.Companion.checkVersionIfSupport(sysUIContext);
        CachedSettings.cleanCache();
        FlipLinkageStyleController.INSTANCE.reset();
        PluginContextWrapper instance = PluginContextWrapper.getInstance(pluginContext,
                PluginApplication.getInstance(pluginContext));
        ContextUtils.INSTANCE.fixClassLoader(pluginContext);
        this.sysuiContext = sysUIContext;
        this.pluginContext = instance;
        AutoDensityControllerImpl.INSTANCE.onCreate(sysUIContext, instance);
        UserHandleUtils.refresh();
        create();
        checkResource();
    }

    /**
     * If the super-wallpaper AOD style is selected but the current wallpaper does not support
     * ambient mode, falls back to the default AOD.
     */
    private void checkResource() {
        if (Utils.isUsingSuperWallpaperStyle(sysuiContext)) {
            WallPaperUtils.updateWallpaperSupportsAmbientModeState();
            if (!WallPaperUtils.isWallpaperSupportsAmbientMode()) {
                Log.d("DozeServicePluginImpl",
                        "plugin onCreate, not support superWallpaper style but is using superWallpaper style");
                SuperWallpaperReceiver.fallbackDefaultAod(sysuiContext);
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.i("DozeServicePluginImpl", "plugin onDestroy: ");
        // Stops dreaming first so the service gets dreamingStopped before it is destroyed.
        if (started) {
            onDreamingStopped();
        }
        AutoDensityControllerImpl.INSTANCE.onDestroy();
        destroyDozeHostAndServiceIfNeeded();
    }

    @Override
    public void onDreamingStarted(ViewGroup container) {
        if (started) {
            return;
        }
        // A dream without a successful setDozeRequester has no service to start, so it is logged
        // and ignored.
        if (!dozeRequested) {
            Log.wtf("DozeServicePluginImpl", "requested error1) !!!");
            return;
        }
        Log.i("DozeServicePluginImpl", "plugin onDreamingStarted: ");
        started = true;
        mSysUIContainerRef = new SoftReference<>(container);
        // Both flags come from the container's tags: the plain tag for the linkage wallpaper
        // animation, and the tag keyed by the container's own id for full AOD.
        AODSettings.setNeedLinkageWallpaperAnim(container.getTag() != null && (boolean) container.getTag());
        AODSettings.setNeedFullAod(container.getTag(container.getId()) != null
                && (boolean) container.getTag(container.getId()));
        // Example: a pending machine assembly with the linkage animation requested, or an AOD
        // already shown by the host, delays init; with neither, init runs now unless the resource
        // check is still running.
        final boolean delayAodInit =
                (mAssembleMachinePending && AODSettings.needLinkageWallpaperAnim())
                        || DozeHost.preDisplayedAod(sHost);
        if (delayAodInit && AODSettings.needKeepScreenOnAtFirst()) {
            // Argument 0 starts keeping the screen on; onDreamingStopped passes 1 to undo it when
            // init never ran.
            updateTouchModeForKeepScreenOnIfNeeded(0);
        }
        // The runnable may run at once, after a delay, or early from the finish event or the
        // resource-check callback; it returns early if the service was destroyed in between.
        aodInitRunnable = () -> {
            mWaitingDoAodAnimationFinishEvent = false;
            NotificationController.getInstance(sysuiContext).setAodInitDelaying(false);
            if (mDozeService == null) {
                return;
            }
            if (delayAodInit) {
                Trace.beginSection("MiuiAodInit");
            }
            if (mAssembleMachinePending) {
                mDozeService.assembleMachine();
            }
            mDozeService.dreamingStarted(container);
            // Queued focus views are replayed here only for a pre-displayed AOD; otherwise they
            // wait for the linkage timeout or finish event.
            if (DozeHost.preDisplayedAod(sHost)
                    && mDozeService.getDozeMachine() != null
                    && !mFocusNotifiPenddingList.isEmpty()) {
                mFocusNotifiPenddingList.forEach(w -> mDozeService.getDozeMachine().onRequestFocusView(w.bits, w.view, w.bundle));
                mFocusNotifiPenddingList.clear();
            }
            // Now that the machine exists, queued actions go back through onSystemUIAction in map
            // order and reach it.
            if (!mSystemUiActionPendingList.isEmpty()) {
                mSystemUiActionPendingList.forEach(this::onSystemUIAction);
                mSystemUiActionPendingList.clear();
            }
            if (delayAodInit) {
                Trace.endSection();
            }
        };

        if (delayAodInit) {
            // With a known plugin manager and a pre-displayed AOD, the 1200 ms delay is only a
            // fallback for the finish event; otherwise init waits a fixed 800 ms.
            if (pluginManagerVersion > 0 && DozeHost.preDisplayedAod(sHost)) {
                mWaitingDoAodAnimationFinishEvent = true;
                mHandler.postDelayed(aodInitRunnable, 1200);
            } else {
                mHandler.postDelayed(aodInitRunnable, 800);
            }
        } else if (mCheckResource && !AODSettings.needFullAod()) {
            Log.i("DozeServicePluginImpl", "delay init runnable by check resource");
            // If init is still queued, the check finished first, so init runs now; if not, the
            // 1200 ms fallback already ran init with possibly stale resources, so only the clock
            // type is refreshed.
            mCheckFinishCallback = () -> {
                if (mHandler.hasCallbacks(aodInitRunnable)) {
                    mHandler.removeCallbacks(aodInitRunnable);
                    aodInitRunnable.run();
                } else if (sHost != null && started) {
                    sHost.updateClockTypeForChange();
                }
                mCheckFinishCallback = null;
            };
            mHandler.postDelayed(aodInitRunnable, 1200);
        } else {
            aodInitRunnable.run();
        }
    }

    @Override
    public void onDreamingStopped() {
        // Even on an unexpected stop, the host and service are torn down so nothing outlives the
        // session.
        if (!started || !dozeRequested) {
            destroyDozeHostAndServiceIfNeeded();
            Log.wtf("DozeServicePluginImpl", "requested error2) !!!");
            return;
        }
        Log.i("DozeServicePluginImpl", "plugin onDreamingStopped: ");
        mWaitingDoAodAnimationFinishEvent = false;
        started = false;
        mAssembleMachinePending = false;
        mLinkageAnimRunning = false;
        // Cancels the linkage timeout so it cannot replay focus views into a stopped machine.
        if (mHandler.hasCallbacks(mLinkageAnimTimeoutRunnable)) {
            mHandler.removeCallbacks(mLinkageAnimTimeoutRunnable);
        }
        if (mHandler.hasCallbacks(aodInitRunnable)) {
            // The init runnable has not run yet, so cancel it instead of stopping the service.
            mHandler.removeCallbacksAndMessages(null);
            if (AODSettings.needKeepScreenOnAtFirst()) {
                updateTouchModeForKeepScreenOnIfNeeded(1);
            }
        } else {
            if (mDozeService != null) {
                mDozeService.dreamingStopped();
            }
        }
        // Cleared before teardown, so the next dream needs a new setDozeRequester.
        dozeRequested = false;
        destroyDozeHostAndServiceIfNeeded();
    }

    @Override
    public void setDozeRequester(RequestDoze requester) {
        // Actions queued for a previous request must not be replayed into the new service.
        mSystemUiActionPendingList.clear();
        DrawableCache.getInstance(sysuiContext).releaseBitmapCache();
        CachedSettings.cleanCache();
        FlipLinkageStyleController.INSTANCE.reset();
        UserHandleUtils.refresh();
        Log.i("DozeServicePluginImpl", "setDozeRequester: " + requester + ", dozeRequested:"
                + dozeRequested + ", started:" + started);
        // A repeated request while not dreaming replaces the old host and service; while dreaming
        // it is ignored.
        if (dozeRequested) {
            if (started) {
                // while dreaming, keep the current dozeService and dozeHost
                return;
            }
            destroyDozeHostAndServiceIfNeeded();
        }
        mRequestDoze = requester;
        initDozeHostIfNeeded();
        mDozeService = new DozeService(requester, sysuiContext, pluginContext, this);
        sHost.setService(mDozeService);
        SmartCoverReceiver.getReceiver().setDozeService(mDozeService);
        // On Android W and later the resource check runs in the background and flags
        // mCheckResource; earlier versions run it synchronously here.
        if (DeviceUtil.INSTANCE.isGteAndroidW()) {
            mCheckResource = true;
            BackgroundThread.post(mCheckResourceRunnable);
        } else {
            Utils.onDozeCreate(AODApplication.sInstance);
        }
        // Example: in linkage state on a high-end CPU/GPU device with no pre-displayed AOD, this
        // is false and the machine is assembled inside create; on other devices in linkage state
        // it is deferred.
        mAssembleMachinePending = Utils.isLinkageState(AODApplication.sInstance) &&
                !(Utils.isCpuAndGpuHighDevice() && !DozeHost.preDisplayedAod(sHost));
        dozeRequested = mDozeService.create(mAssembleMachinePending);
        mFocusNotifiPenddingList.clear();
    }

    /**
     * Handles action 0x4000: starts the linkage timeout when both flags are set, then acts only
     * when no doze is requested and the last container is still alive. A false flag cancels by
     * clearing the container and tearing down; a true flag with a clock translation creates the
     * host and starts the animation into AOD.
     */
    private boolean dealWithDoAnimationToAodMsg(Bundle bundle) {
        final boolean flag = bundle.getBoolean("flags", false);
        final boolean screenOffNeedLinkageAnim = bundle.getBoolean("screenOffNeedLinkageAnim", false);
        if (flag && screenOffNeedLinkageAnim) {
            mLinkageAnimRunning = true;
            mHandler.postDelayed(mLinkageAnimTimeoutRunnable, 1200);
        }

        if (dozeRequested || mSysUIContainerRef == null || mSysUIContainerRef.get() == null) {
            return false;
        } else {
            if (!flag) {
                mLinkageAnimRunning = false;
                NotificationController.getInstance(sysuiContext).setAodInitDelaying(false);
                ViewGroup viewGroup = (ViewGroup) mSysUIContainerRef.get();
                if (viewGroup != null) {
                    if (viewGroup.getChildAt(0) instanceof AODView) {
                        ((AODView) viewGroup.getChildAt(0)).releaseResourcesIfNeeded();
                    }
                    viewGroup.removeAllViews();
                }
                destroyDozeHostAndServiceIfNeeded();
                return false;
            }
            // Both keys must be present; a true flag without clockTranslation does nothing
            // further.
            if (bundle.containsKey("flags") && bundle.containsKey("clockTranslation")) {
                CachedSettings.cleanCache();
                AODSettings.setNeedFullAod(bundle.getBoolean("screenOffNeedFullAodAnim", false));
                Log.w("DozeServicePluginImpl", "dealWithDoAnimationToAodMsg");
                initDozeHostIfNeeded();
                sHost.updateClockTranslation(bundle);
                sHost.onDoAodAnimation((ViewGroup) mSysUIContainerRef.get(), screenOffNeedLinkageAnim);
                // Marks AOD init as delayed until the init runnable or a cancel clears it.
                NotificationController.getInstance(sysuiContext).setAodInitDelaying(true);
                return true;
            }
        }
        return false;
    }

    private void dealWithDoAnimationToAodFinishMsg() {
        Log.w("DozeServicePluginImpl", "dealWithDoAnimationToAodFinishMsg: ");
        // Runs a waiting init now instead of at the 1200 ms fallback.
        if (mWaitingDoAodAnimationFinishEvent) {
            mWaitingDoAodAnimationFinishEvent = false;
            if (mHandler != null && mHandler.hasCallbacks(aodInitRunnable)) {
                mHandler.removeCallbacks(aodInitRunnable);
                aodInitRunnable.run();
            }
        }
        // Ends the linkage window early: cancels the timeout and replays queued focus views at
        // once.
        if (mLinkageAnimRunning) {
            if (mHandler != null) {
                mHandler.removeCallbacks(mLinkageAnimTimeoutRunnable);
            }
            mLinkageAnimTimeoutRunnable.run();
        }
    }

    @Override
    public Map onSystemUIAction(int flags, Bundle bundle) {
        Log.i("DozeServicePluginImpl", "plugin onSystemUIAction: " + flags);
        if (dealActionBeforeAnimationFinish(flags, bundle)) {
            return null;
        }
        if (mDozeService != null && mDozeService.getDozeMachine() != null) {
            return mDozeService.getDozeMachine().onSystemUIAction(flags, bundle);
        } else if ((flags & 0x8) != 0 || (flags & 0x4) != 0 || (flags & 0x2) != 0) {
            Log.d("DozeServicePluginImpl", "add to pending list");
            mSystemUiActionPendingList.put(flags, bundle);
        } else if ((flags & 0x1000) != 0) {
            Map aodPositionTemp = mAodPosition;
            mAodPosition = null;
            return aodPositionTemp;
        }
        return null;
    }

    /**
     * Returns true when the action is consumed here; the first four kinds work without a host, the
     * rest need one and otherwise fall through to the caller.
     */
    private boolean dealActionBeforeAnimationFinish(int flags, Bundle bundle) {
        if ((flags & 0x4000) != 0) {
            dealWithDoAnimationToAodMsg(bundle);
            return true;
        }
        if ((flags & 0x8000) != 0) {
            pluginManagerVersion = bundle.getInt("version", 0);
            return true;
        }
        if ((flags & 0x10000) != 0) {
            dealWithDoAnimationToAodFinishMsg();
            return true;
        }
        if ((flags & 0x40) != 0 && "gradient_index".equals(bundle.getString("action"))) {
            LinkageClockKt.setGradientIndex(bundle.getInt("state"));
            return true;
        }
        if (sHost == null) {
            return false;
        }
        if ((flags & 0x2000) != 0) {
            sHost.updateClockTranslation(bundle);
            return true;
        }
        if ((flags & 0x20000) != 0) {
            FlipLinkageClockCategoryInfoKt.setClockInfoString(bundle.getString("clockInfo", FlipLinkageClockCategoryInfoKt.getDEFAULT_CLOCK_INFO()));
            return true;
        }
        if ((flags & 0x400) != 0) {
            Map fullImageMap = null;
            // A fullImageMap of the wrong type is logged and passed on as null, so the color
            // update still happens.
            try {
                fullImageMap = (Map) bundle.getSerializable("fullImageMap");
            } catch (ClassCastException e) {
                Log.wtf("DozeServicePluginImpl", "get fullImageMap error: " + e.getMessage());
            }
            sHost.updateClockColor(bundle.getBoolean("flag"),
                    (HashMap) bundle.getSerializable("map"),
                    fullImageMap);
            return true;
        }
        return false;
    }

    /**
     * Returns null with no service. Without a machine or during the linkage animation, the view is
     * queued and replayed by the linkage timeout, the finish event, or init for a pre-displayed
     * AOD.
     */
    @Override
    public Map onRequestFocusView(int bits, View view, Bundle bundle) {
        Log.d("DozeServicePluginImpl", "plugin onRequestFocusView: " + view + ", bits = " + bits);
        if (mDozeService == null) {
            return null;
        }
        if (mDozeService.getDozeMachine() != null && !mLinkageAnimRunning) {
            return mDozeService.getDozeMachine().onRequestFocusView(bits, view, bundle);
        }
        mFocusNotifiPenddingList.add(new MiuiFocusNotification2.FocusNotificationWarp(bits, view, bundle));
        return null;
    }

    public DozeHost getHost() {
        return sHost;
    }

    /**
     * Process-wide setup runs once; the handler is recreated on every call, bound to the main
     * looper.
     */
    private void create() {
        if (!hasInit) {
            AODApplication.initContext(sysuiContext, pluginContext);
            SettingsHolder.getInstance(sysuiContext).settingsInit();
            MMKVUtils.initialize(pluginContext);
            BackgroundThread.post(() -> Utils.updateTouchMode(sysuiContext, true, true));
            BackgroundThread.post(this::migrateToMMKV);
            AnalyticsWrapper.init(pluginContext, false);
            PowerSaveModeManager.getInstance(sysuiContext);
            BatteryController.getInstance(sysuiContext);
            SuperWallpaperReceiver.register(sysuiContext);
            ThemeResourceClearJobService.schedule(pluginContext);
            if (!DeviceUtil.INSTANCE.isGteAndroidW()) {
                AnalyticalDataCollectorJobService.schedule(pluginContext);
            }
            registerBasicObserver(sysuiContext);
            registerInversionObserver(sysuiContext);
            registerMiuiOptimizationObserver(sysuiContext);
            registerSmartCoverService(sysuiContext);
            BackgroundThread.post(() -> AODSettings.resetThreeGestureState(sysuiContext));
            BackgroundThread.post(DeviceInfo::updateDeviceMemInfo);
            hasInit = true;
        }
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Idempotent: a live host is reused. The suppress-display runnable is kept so teardown can
     * cancel it if it has not run yet.
     */
    private void initDozeHostIfNeeded() {
        if (sHost != null) {
            return;
        }
        mAodPosition = null;
        sHost = new DozeHost(pluginContext);
        sHost.create();
        BatteryController.getInstance(sysuiContext).setDozeHost(sHost);
        updateSuppressAmbientDisplayRunnable = () -> {
            if (sHost != null) {
                sHost.updateSuppressAmbientDisplay();
            }
        };
        BackgroundThread.post(updateSuppressAmbientDisplayRunnable);
    }

    /**
     * Safe to call repeatedly, since each step checks for null. The service is destroyed before
     * the host, and the host's AOD top and bottom are saved first so action 0x1000 can still
     * report them afterwards.
     */
    private void destroyDozeHostAndServiceIfNeeded() {
        if (updateSuppressAmbientDisplayRunnable != null) {
            BackgroundThread.removeCallbacks(updateSuppressAmbientDisplayRunnable);
            updateSuppressAmbientDisplayRunnable = null;
        }
        if (mHandler != null && mHandler.hasCallbacks(mCheckFinishCallback)) {
            mHandler.removeCallbacks(mCheckFinishCallback);
        }
        mCheckFinishCallback = null;
        mCheckResource = false;
        if (mDozeService != null) {
            mDozeService.destroy();
            mDozeService = null;
        }
        CategoryFactory.cleanCache();
        if (sHost != null) {
            mAodPosition = sHost.getAodViewTopAndBottom();
            sHost.destroy();
            sHost = null;
        }
    }

    /**
     * Runs on the background thread; the folded state comes from the service when one exists,
     * otherwise from Utils.
     */
    private void updateTouchModeForKeepScreenOnIfNeeded(int isCancel) {
        BackgroundThread.post(() -> {
            final boolean isFolded = mDozeService != null
                    ? mDozeService.isFolded() : Utils.isFolded(AODApplication.sysuiContext);
            Utils.updateTouchModeForKeepScreenOnIfNeeded(isCancel, isFolded);
        });
    }

    @Override
    public int getVersion() {
        return 1;
    }

    /**
     * Each change to the always-on setting updates touch mode, notifies the settings app to
     * refresh its search results, and, except on pads, records analytics.
     */
    private static void registerBasicObserver(final Context context) {
        context.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("doze_always_on"),
                false, new ContentObserver(BackgroundThread.getHandler()){
                    @Override
                    public void onChange(boolean selfChange) {
                        super.onChange(selfChange);
                        Utils.updateTouchMode(context, false, true);
                        sendSettingsQueryChangeBroadCast();
                        if (!DeviceUtil.INSTANCE.isPad()) {
                            AnalyticManager.getInstance(context)
                                    .trackAodModeStateSwitch();
                            AnalyticManager.getInstance(context)
                                    .trackNewAodModeStateSwitch();
                        }
                    }

                    private void sendSettingsQueryChangeBroadCast() {
                        Intent intent = new Intent();
                        intent.setPackage("com.android.settings");
                        intent.setAction("miui.intent.action.SEPARATE_APP_SEARCH_RESULT_UPDATE");
                        context.sendBroadcast(intent);
                    }
        });
        context.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("aod_mode_user_set"),
                false, new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        AnalyticManager.getInstance(context)
                                .trackAodModeUserSetStateSwitch();
                    }
        });
    }

    /**
     * Turning color inversion on saves the current AOD state and disables AOD; turning it off
     * restores the saved state once. Example: AOD on, inversion on, AOD off; inversion off, AOD on
     * again. The saved state lives only in this observer.
     */
    private static void registerInversionObserver(final Context context) {
        context.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("accessibility_display_inversion_enabled"),
                false, new ContentObserver(null) {
                    private boolean mLastAodState;
                    private boolean mRestoreLastAod;
                    @Override
                    public void onChange(boolean selfChange) {
                        if (Utils.isInvertColorsEnable(context)) {
                            mLastAodState = Utils.isAodEnable(context);
                            mRestoreLastAod = true;
                            Utils.setAodEnable(context, false);
                        } else {
                            if (mRestoreLastAod) {
                                mRestoreLastAod = false;
                                Utils.setAodEnable(context, mLastAodState);
                            }
                        }
                    }
        });
    }

    private static void registerMiuiOptimizationObserver(final Context context) {
        ContentObserver observer = new ContentObserver(BackgroundThread.getHandler()) {
            @Override
            public void onChange(boolean selfChange) {
                // A missing setting reads as 1, meaning optimization is not disabled.
                Utils.setMiuiOptimizationDisabled(Settings.Secure.getInt(context.getContentResolver(),
                        "miui_optimization", 1) == 0);
            }
        };
        context.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("miui_optimization"), false, observer);
        // Called once at registration so the flag is correct before any change arrives.
        observer.onChange(false);
    }

    private static void registerSmartCoverService(final Context context) {
        IntentFilter intentFilter = new IntentFilter("miui.intent.action.SMART_COVER");
        // Only senders holding DEVICE_POWER are delivered; flag 2 is Context.RECEIVER_EXPORTED.
        context.registerReceiver(SmartCoverReceiver.getReceiver(), intentFilter,
                "android.permission.DEVICE_POWER", null, 2);
    }

    /**
     * Runs on BackgroundThread. The marker key makes the SharedPreferences import run once; the
     * old files are cleared after copying. The settings backfill after it runs on every call.
     */
    private void migrateToMMKV() {
        MMKV mmkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
        if (mmkv.decodeInt("migrateToMMKV", 0) != 1) {
            SharedPreferences oldPrefs = pluginContext.getSharedPreferences("category",
                    Context.MODE_MULTI_PROCESS);
            MMKV categoryPrefs = MMKV.mmkvWithID("category", MMKV.MULTI_PROCESS_MODE);
            categoryPrefs.importFromSharedPreferences(oldPrefs);
            oldPrefs.edit().clear().apply();

            oldPrefs = pluginContext.getSharedPreferences("aod_visible_event",
                    Context.MODE_MULTI_PROCESS);
            MMKV mAODVisibleEventPrefs =
                    MMKV.mmkvWithID("aod_visible_event", MMKV.MULTI_PROCESS_MODE);
            mAODVisibleEventPrefs.importFromSharedPreferences(oldPrefs);
            oldPrefs.edit().clear().apply();
            mmkv.encode("migrateToMMKV", 1);
        }
        String categoryPackage = CategoryPrefs.getString(pluginContext,"aod_category_name", "");
        // The saved category is written to the secure setting only when the setting is empty and
        // the preference has a value, so a user's existing choice is kept.
        if (TextUtils.isEmpty(MiuiSettingsUtils.Secure.getString(pluginContext.getContentResolver(), "aod_category_name"))
                && !TextUtils.isEmpty(categoryPackage)) {
            Utils.setAodUsingCategoryParam(pluginContext, categoryPackage, CategoryPrefs.getString(pluginContext, categoryPackage, "{}"));
        }
        String defaultValue = CategoryPrefs.getString(pluginContext,"notification_animation_style", "");
        // Same rule for the notification animation style: an existing setting wins over the stored
        // preference.
        if (TextUtils.isEmpty(MiuiSettingsUtils.Secure.getString(
                pluginContext.getContentResolver(), "notification_animation_style"))
                && !TextUtils.isEmpty(defaultValue)) {
            NotificationStyleManager.setSelectedStyleName(pluginContext, defaultValue);
        }
    }
}
