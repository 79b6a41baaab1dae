/*
 * Wraps the wallpaper service's remote calls behind one manager per process. init and initSync
 * queue callbacks in sPending under sLock and bind when no connection exists. onServiceConnected
 * builds the shared instance and runs the queued callbacks, and staticDestroy unbinds and resets
 * every static field so the next init starts over. Reads go through info(which), which falls back
 * to an empty Bundle when a call fails. The colour methods cut the preview into named parts and
 * pass each rect to MiuiWallpaperColors and MiuiColorScheme. WallpaperApplierBuilder fills one
 * parameter Bundle that apply sends to the service.
 */
package com.miui.miwallpaper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;

import com.miui.miwallpaper.material.MiuiColorScheme;
import com.miui.miwallpaper.material.utils.MiuiWallpaperColors;
import com.miui.miwallpaper.sensor.SensorParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Client of the live wallpaper's service (IMiuiWallpaperManagerService), found by the action
 * ACTION_WALLPAPER_MANAGER_SERVICE. init binds to it once per process and hands the ready manager
 * to each waiting callback; the manager reads and applies wallpapers per which (bits: 1 home,
 * 2 lock, 4 small-screen home, 8 small-screen lock) and computes the colours of their parts.
 */
public class MiuiWallpaperManager {

    private static final String TAG = "MiuiWallpaperManager";

    public static final String ACTION_WALLPAPER_MANAGER_SERVICE = "com.miui.miwallpaper.action.WALLPAPER_MANAGER_SERVICE";
    /**
     * The four which bits together give 15, which selects every screen at once.
     */
    public static final int MI_WALLPAPER_WHICH_ALL = 1 | 2 | 4 | 8;
    /**
     * This is the longest time initSync blocks a background thread waiting for the connection.
     */
    private static final long INIT_SYNC_TIMEOUT_MS = 3000;

    // Keys of the service's wallpaper info and of the parameters of applyWallpaper.
    public static final String KEY_WHICH = "which";
    public static final String KEY_TYPE = "type";
    public static final String KEY_PATH = "path";
    public static final String KEY_EFFECT_ID = "effect_id";
    public static final String KEY_LOOP = "loop";
    public static final String KEY_REVERSE_PLAYBACK = "support_reverse_playback";
    public static final String KEY_SUPPORT_DARK = "support_dark";
    public static final String KEY_ENABLE_BLUR = "enable_blur";
    public static final String KEY_COMPONENT_USING = "component_using";
    public static final String KEY_DEFAULT_WALLPAPER = "default_wallpaper";
    public static final String KEY_GALLERY_JSON = "gallery_json";
    public static final String KEY_SENSOR_PATH = "sensor_path";
    public static final String KEY_SENSOR_PREVIEW_PATH = "sensor_preview_path";
    public static final String KEY_DEPTH_SUBJECT = "depth_subject";
    public static final String KEY_CLOCK_STYLE_TYPE = "clock_style_type";
    public static final String KEY_CLOCK_TYPE_INFO = "clock_type_info";

    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_SUPER = "super";
    public static final String TYPE_SENSOR = "sensor";
    public static final String TYPE_GALLERY = "gallery";

    /** Told once the manager is connected to the wallpaper service. */
    public interface MiuiWallpaperManagerCallback {
        void onMiuiWallpaperInitialized(MiuiWallpaperManager miuiWallpaperManager);
    }

    /**
     * sLock guards sInstance, sConnection, sContext and sPending; every read and write of them
     * happens inside a synchronized block on it.
     */
    private static final Object sLock = new Object();
    private static MiuiWallpaperManager sInstance;
    /**
     * sConnection is non-null from bind until a bind failure or staticDestroy. It stops init from
     * binding twice, and it identifies the current connection so that calls on a replaced one are
     * ignored.
     */
    private static ServiceConnection sConnection;
    /**
     * sContext holds the context used to bind, kept so that unbindService is called on the same
     * context.
     */
    private static Context sContext;
    /**
     * sPending holds callbacks waiting for the connection, in call order. A callback added twice
     * is called twice. When bind fails or staticDestroy runs, the list is cleared and those
     * callbacks are never called.
     */
    private static final List<MiuiWallpaperManagerCallback> sPending = new ArrayList<>();

    private final Context mContext;
    /**
     * Each call on the remote service can throw RemoteException, which every instance method
     * catches, logs and turns into a default result.
     */
    private final IMiuiWallpaperManagerService mService;

    private MiuiWallpaperManager(Context context, IMiuiWallpaperManagerService service) {
        mContext = context;
        mService = service;
    }

    /** The connected manager of this process, or null before init completes. */
    public static MiuiWallpaperManager getInstance() {
        synchronized (sLock) {
            return sInstance;
        }
    }

    /**
     * Calls callback with the manager: at once when it is connected, else once the service
     * connects. Without a wallpaper service nothing is called.
     */
    public static void init(Context context, MiuiWallpaperManagerCallback callback) {
        MiuiWallpaperManager ready;
        synchronized (sLock) {
            ready = sInstance;
            if (ready == null) {
                sPending.add(callback);
                if (sConnection == null) {
                    // The application context is preferred so the binding is not tied to the
                    // caller's lifetime; the given context is used only when getApplicationContext
                    // returns null.
                    bind(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
        // The callback runs outside the synchronized block, so callback code never runs while
        // holding sLock.
        if (ready != null) {
            callback.onMiuiWallpaperInitialized(ready);
        }
    }

    /**
     * Like init, but off the main thread it waits (up to 3 s) for the connection and calls
     * callback on the calling thread. On the main thread, where the connection is delivered, it
     * works as init.
     */
    public static void initSync(Context context, MiuiWallpaperManagerCallback callback) {
        // The connection is delivered on the main thread, so blocking it on the latch would always
        // wait the full timeout; before connection, the main thread takes the asynchronous path
        // instead. If an instance already exists, execution falls through and returns at once.
        if (getInstance() == null && Looper.myLooper() == Looper.getMainLooper()) {
            init(context, callback);
            return;
        }
        CountDownLatch latch = new CountDownLatch(1);
        // The latch callback is queued like any other. If the connection arrives after the
        // timeout, it still counts down, which is harmless.
        init(context, manager -> latch.countDown());
        try {
            // The await result is ignored, and the getInstance check below decides what happens.
            // If bind fails, the pending list is cleared, the latch never counts down, and the
            // thread waits the full 3 s.
            latch.await(INIT_SYNC_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // The interrupt flag is restored for the caller, and the instance is still checked, so
            // an already connected service is still delivered.
            Thread.currentThread().interrupt();
        }
        MiuiWallpaperManager manager = getInstance();
        if (manager != null) {
            callback.onMiuiWallpaperInitialized(manager);
        } else {
            Log.w(TAG, "initSync: wallpaper service not connected");
        }
    }

    /** Unbinds from the service; the next init binds again. */
    public static void staticDestroy() {
        synchronized (sLock) {
            if (sConnection != null && sContext != null) {
                try {
                    // unbindService throws IllegalArgumentException for a connection the context
                    // does not hold; the exception is logged and the reset goes on.
                    sContext.unbindService(sConnection);
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "staticDestroy: " + e);
                }
            }
            // Clearing sConnection makes any later onServiceConnected on the old connection fail
            // the identity check. Clearing sPending drops callbacks that were still waiting.
            sConnection = null;
            sContext = null;
            sInstance = null;
            sPending.clear();
        }
    }

    private static void bind(Context context) {
        Intent intent = new Intent(ACTION_WALLPAPER_MANAGER_SERVICE);
        // Only init calls bind, and it does so while holding sLock, so the static fields written
        // here are guarded.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            Log.e(TAG, "no wallpaper service answers " + ACTION_WALLPAPER_MANAGER_SERVICE);
            sPending.clear();
            return;
        }
        // When several services answer the action, the first match is bound.
        ResolveInfo info = services.get(0);
        intent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                List<MiuiWallpaperManagerCallback> callbacks;
                MiuiWallpaperManager manager;
                synchronized (sLock) {
                    // A replaced connection or a null binder builds no manager, and queued
                    // callbacks keep waiting.
                    if (sConnection != this || binder == null) {
                        return;
                    }
                    manager = new MiuiWallpaperManager(context, IMiuiWallpaperManagerService.Stub.asInterface(binder));
                    sInstance = manager;
                    // The list is copied and cleared under the lock, then run outside it. Because
                    // sInstance is already set, an init made during delivery is answered directly
                    // instead of being queued.
                    callbacks = new ArrayList<>(sPending);
                    sPending.clear();
                }
                for (MiuiWallpaperManagerCallback callback : callbacks) {
                    callback.onMiuiWallpaperInitialized(manager);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                synchronized (sLock) {
                    if (sConnection == this) {
                        // sConnection is kept, so init does not bind again meanwhile. Android
                        // delivers onServiceConnected again on the same connection when the
                        // service restarts, which builds a fresh manager and runs callbacks queued
                        // during the gap.
                        sInstance = null;
                    }
                }
            }
        };
        // sConnection is set before bindService so the identity check in onServiceConnected
        // matches this connection.
        sConnection = connection;
        sContext = context;
        // If binding fails, the static state goes back to unbound and waiting callbacks are
        // dropped, so a later init tries to bind again.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            Log.e(TAG, "bindService failed: " + intent.getComponent());
            sConnection = null;
            sContext = null;
            sPending.clear();
        }
    }

    public void registerWallpaperChangeListener(IMiuiWallpaperManagerCallback callback, int which) {
        try {
            mService.registerWallpaperChangeListener(callback, which);
        } catch (RemoteException e) {
            Log.e(TAG, "registerWallpaperChangeListener", e);
        }
    }

    public void unRegisterWallpaperChangeListener(IMiuiWallpaperManagerCallback callback) {
        try {
            mService.unregisterWallpaperChangeListener(callback);
        } catch (RemoteException e) {
            Log.e(TAG, "unRegisterWallpaperChangeListener", e);
        }
    }

    private Bundle info(int which) {
        try {
            Bundle info = mService.getWallpaperInfo(which);
            // Falling back to Bundle.EMPTY makes every getter below return its default instead of
            // throwing. Strings and int arrays come back null, booleans false, and getEffectId 0.
            return info != null ? info : Bundle.EMPTY;
        } catch (RemoteException e) {
            Log.e(TAG, "getWallpaperInfo", e);
            return Bundle.EMPTY;
        }
    }

    public String getMiuiWallpaperType(int which) {
        return info(which).getString(KEY_TYPE);
    }

    /** The file of the wallpaper of which; null when type is given and the wallpaper is of another type. */
    public String getMiuiWallpaperPath(String type, int which, boolean darkMode, boolean origin) {
        Bundle info = info(which);
        // For example, asking for type "video" while the service reports "image" returns null. A
        // null type skips the filter.
        if (type != null && !type.equals(info.getString(KEY_TYPE))) {
            return null;
        }
        return info.getString(KEY_PATH);
    }

    public boolean videoLoop(int which) {
        return info(which).getBoolean(KEY_LOOP);
    }

    public boolean supportReversePlayback(int which) {
        return info(which).getBoolean(KEY_REVERSE_PLAYBACK);
    }

    public boolean supportDark(int which) {
        return info(which).getBoolean(KEY_SUPPORT_DARK);
    }

    public boolean blurState(int which) {
        return info(which).getBoolean(KEY_ENABLE_BLUR);
    }

    public boolean isMiuiWallpaperComponentUsing(int which) {
        return info(which).getBoolean(KEY_COMPONENT_USING);
    }

    public boolean isMiuiDefaultWallpaper(int which) {
        return info(which).getBoolean(KEY_DEFAULT_WALLPAPER);
    }

    public int getEffectId(int which) {
        return info(which).getInt(KEY_EFFECT_ID);
    }

    public String getGalleryJson(int which) {
        return info(which).getString(KEY_GALLERY_JSON);
    }

    public String getMiuiWallpaperSensorFilePath(int which) {
        return info(which).getString(KEY_SENSOR_PATH);
    }

    public String getMiuiWallpaperSensorPreviewFilePath(int which) {
        return info(which).getString(KEY_SENSOR_PREVIEW_PATH);
    }

    public String getDefaultVideoDepthSubject(int which) {
        return info(which).getString(KEY_DEPTH_SUBJECT);
    }

    public Bitmap getMiuiWallpaperPreview(int which) {
        try {
            return mService.getWallpaperPreview(which);
        } catch (RemoteException e) {
            Log.e(TAG, "getMiuiWallpaperPreview", e);
            return null;
        }
    }

    /** The preview of which scaled to cover the screen and cropped to it, centred. */
    public Bitmap getFitScreenWallpaperPreview(Context context, int which) {
        Bitmap preview = getMiuiWallpaperPreview(which);
        if (preview == null) {
            return null;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        if (w <= 0 || h <= 0) {
            return preview;
        }
        // The larger ratio makes the preview cover the screen. For a 1000x2000 preview on a
        // 1080x2400 screen, the scale is max(1.08, 1.2) = 1.2, giving 1200x2400, which is cropped
        // at (60, 0) to 1080x2400.
        float scale = Math.max((float) w / preview.getWidth(), (float) h / preview.getHeight());
        // Math.max keeps each scaled side at least the screen size after rounding, so the crop
        // rectangle always lies inside the bitmap.
        Bitmap scaled = Bitmap.createScaledBitmap(preview, Math.max(w, Math.round(preview.getWidth() * scale)),
                Math.max(h, Math.round(preview.getHeight() * scale)), true);
        return Bitmap.createBitmap(scaled, (scaled.getWidth() - w) / 2, (scaled.getHeight() - h) / 2, w, h);
    }

    public List<Bitmap> getVideoDepthScreenshot() {
        try {
            List<Bitmap> list = mService.getVideoDepthScreenshot();
            // This path returns a fresh mutable list when the service gives null or fails; the
            // error path of getCanPreviewEffectList returns an immutable empty list instead.
            return list != null ? list : new ArrayList<>();
        } catch (RemoteException e) {
            Log.e(TAG, "getVideoDepthScreenshot", e);
            return new ArrayList<>();
        }
    }

    public List<String> getCanPreviewEffectList() {
        try {
            List<String> list = mService.getCanPreviewEffectList();
            return list != null ? list : Collections.emptyList();
        } catch (RemoteException e) {
            Log.e(TAG, "getCanPreviewEffectList", e);
            return Collections.emptyList();
        }
    }

    /**
     * For each part of the wallpaper of which under the applied clock template (see
     * PartRectColorUtils), 1 when it is deep (wants light text), else 0; null without a
     * wallpaper. clockStyleType, when given, replaces the applied template.
     */
    public Map<String, Integer> getMiuiLockPartWallpaperIsDeep(int which, boolean isPortrait, String clockStyleType) {
        Bitmap preview = getMiuiWallpaperPreview(which);
        if (preview == null) {
            return null;
        }
        Map<String, Integer> result = new HashMap<>();
        // parts makes a second remote info call to read the clock template, apart from the preview
        // fetch above.
        for (Map.Entry<String, Rect> part : parts(which, preview, isPortrait, clockStyleType).entrySet()) {
            int hints = MiuiWallpaperColors.miuiCalculateDarkHints(preview, false, part.getValue());
            // Keys are the part names returned by MiuiColorScheme.computeParts, each mapped to 1
            // or 0.
            result.put(part.getKey(), MiuiColorScheme.isDeep(hints) ? 1 : 0);
        }
        return result;
    }

    /**
     * The palette (see MiuiColorScheme) of each part of the wallpaper of which, put into result and
     * returned; null without a wallpaper.
     */
    public Map<String, Map<String, Integer>> getMiuiWallpaperPalette(int which, boolean isPortrait,
                                                                      Map<String, Map<String, Integer>> result) {
        Bitmap preview = getMiuiWallpaperPreview(which);
        if (preview == null) {
            return null;
        }
        // A caller's map is filled in place: keys of other parts stay, and parts with the same key
        // are replaced.
        if (result == null) {
            result = new HashMap<>();
        }
        for (Map.Entry<String, Rect> part : parts(which, preview, isPortrait, null).entrySet()) {
            int mainColor = MiuiWallpaperColors.fromBitmap(preview, part.getValue());
            result.put(part.getKey(), MiuiColorScheme.buildPalette(mContext, mainColor));
        }
        return result;
    }

    private Map<String, Rect> parts(int which, Bitmap preview, boolean isPortrait, String clockStyleType) {
        Bundle info = info(which);
        String type = clockStyleType != null ? clockStyleType : info.getString(KEY_CLOCK_STYLE_TYPE);
        int[] typeInfo = info.getIntArray(KEY_CLOCK_TYPE_INFO);
        // Both entries are used only when the array has at least two. For example, {5} gives -1
        // for both, the same as a missing array.
        int clockStyle = typeInfo != null && typeInfo.length > 1 ? typeInfo[0] : -1;
        int alignment = typeInfo != null && typeInfo.length > 1 ? typeInfo[1] : -1;
        // The last argument passes the inverse of isPortrait.
        return MiuiColorScheme.computeParts(mContext, preview, type, clockStyle, alignment, !isPortrait);
    }

    private boolean applyWallpaper(Bundle params) {
        try {
            // Returns false when the remote call fails as well as when the service refuses.
            return mService.applyWallpaper(params);
        } catch (RemoteException e) {
            Log.e(TAG, "applyWallpaper", e);
            return false;
        }
    }

    /**
     * Collects what to apply: the wallpaper (image, video, super wallpaper, sensor or gallery
     * wallpaper), which screens, its effect and the lock screen it goes with; apply hands it to the
     * service.
     */
    public static class WallpaperApplierBuilder {
        private final MiuiWallpaperManager mManager;
        private final Bundle mParams = new Bundle();

        public WallpaperApplierBuilder(MiuiWallpaperManager manager) {
            mManager = manager;
            // Without a call to which, only bit 2 is set, so just the lock screen is targeted.
            mParams.putInt(KEY_WHICH, 2);
        }

        public WallpaperApplierBuilder which(int which) {
            mParams.putInt(KEY_WHICH, which);
            return this;
        }

        /** A Bitmap, a content Uri or a file path. */
        public WallpaperApplierBuilder image(Object wallpaper) {
            // Each type method overwrites KEY_TYPE, but keys written by an earlier type method
            // stay in the Bundle.
            mParams.putString(KEY_TYPE, TYPE_IMAGE);
            putSource(wallpaper);
            return this;
        }

        public WallpaperApplierBuilder video(Object src, String path, boolean loop, int fromGallery) {
            mParams.putString(KEY_TYPE, TYPE_VIDEO);
            putSource(src);
            // When src is a String path and path is non-null, this put replaces the KEY_PATH that
            // putSource wrote.
            if (path != null) {
                mParams.putString(KEY_PATH, path);
            }
            mParams.putBoolean(KEY_LOOP, loop);
            mParams.putInt("from_gallery", fromGallery);
            return this;
        }

        public WallpaperApplierBuilder superWallpaper(ComponentName component, Bitmap desktopPreview,
                                                      Bitmap desktopDarkPreview, Bitmap lockPreview,
                                                      Bitmap lockDarkPreview) {
            mParams.putString(KEY_TYPE, TYPE_SUPER);
            mParams.putParcelable("component", component);
            mParams.putParcelable("desktop_preview", desktopPreview);
            mParams.putParcelable("desktop_dark_preview", desktopDarkPreview);
            mParams.putParcelable("lock_preview", lockPreview);
            mParams.putParcelable("lock_dark_preview", lockDarkPreview);
            return this;
        }

        public WallpaperApplierBuilder sensor(Bitmap bitmap, Bitmap depthBitmap, String imageUri) {
            mParams.putString(KEY_TYPE, TYPE_SENSOR);
            mParams.putParcelable("bitmap", bitmap);
            mParams.putParcelable("depth_bitmap", depthBitmap);
            mParams.putString("uri", imageUri);
            return this;
        }

        public WallpaperApplierBuilder setSensorParams(SensorParams params) {
            // params must be non-null, since its fields are read directly.
            mParams.putString("first_anim_type", params.firstAnimType);
            mParams.putInt("stiffness", params.stiffness);
            mParams.putInt("big_screen_frame_count", params.bigScreenFrameCount);
            mParams.putInt("small_screen_frame_count", params.smallScreenFrameCount);
            mParams.putFloat("factor", params.factor);
            mParams.putInt("duration", params.duration);
            return this;
        }

        /** A gallery (lock-screen magazine) wallpaper read from stream. */
        public WallpaperApplierBuilder gallery(InputStream stream, boolean closeStream, String resourcePath) {
            mParams.putString(KEY_TYPE, TYPE_GALLERY);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[16 * 1024];
                int n;
                // read returns -1 at end of stream, so the loop copies 16 KiB chunks until then.
                // On IOException no "data" key is written, but the gallery type stays set.
                while ((n = stream.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                mParams.putByteArray("data", out.toByteArray());
            } catch (IOException e) {
                Log.e(TAG, "gallery: read failed", e);
            } finally {
                // The stream is closed only when closeStream is true; otherwise the caller still
                // owns it.
                if (closeStream) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                        // nothing left to read
                    }
                }
            }
            // The resource path is stored even after a failed read.
            mParams.putString("resource_path", resourcePath);
            return this;
        }

        public WallpaperApplierBuilder effectId(int effectId) {
            mParams.putInt(KEY_EFFECT_ID, effectId);
            return this;
        }

        public WallpaperApplierBuilder wallpaperFileChanged(boolean changed) {
            mParams.putBoolean("wallpaper_file_changed", changed);
            return this;
        }

        public WallpaperApplierBuilder enableBlur(boolean enableBlur) {
            mParams.putBoolean(KEY_ENABLE_BLUR, enableBlur);
            return this;
        }

        public WallpaperApplierBuilder supportDark(boolean supportDark) {
            mParams.putBoolean(KEY_SUPPORT_DARK, supportDark);
            return this;
        }

        public WallpaperApplierBuilder supportMatting(boolean supportMatting) {
            mParams.putBoolean("support_matting", supportMatting);
            return this;
        }

        public WallpaperApplierBuilder setDoodleStatus(int status) {
            mParams.putInt("doodle_status", status);
            return this;
        }

        public WallpaperApplierBuilder setOriginBitmapWH(int width, int height) {
            mParams.putInt("origin_width", width);
            mParams.putInt("origin_height", height);
            return this;
        }

        public WallpaperApplierBuilder clockStyleType(String clockStyleType) {
            mParams.putString(KEY_CLOCK_STYLE_TYPE, clockStyleType);
            return this;
        }

        /** {clock style, signature alignment}; -1 for an entry not given. */
        public WallpaperApplierBuilder clockTypeInfo(int[] clockTypeInfo) {
            mParams.putIntArray(KEY_CLOCK_TYPE_INFO, clockTypeInfo);
            return this;
        }

        public boolean apply() {
            // A builder on which no type method was called fails here and makes no service call.
            if (!mParams.containsKey(KEY_TYPE)) {
                Log.w(TAG, "apply: no wallpaper given");
                return false;
            }
            // The lock screen info is saved before the service call, so it is stored even when
            // applyWallpaper then returns false. The int array is null when clockTypeInfo was
            // never called.
            com.miui.miwallpaper.material.utils.PartRectColorUtils.saveCurrentLockScreenInfo(
                    mManager.mContext, mParams.getIntArray(KEY_CLOCK_TYPE_INFO));
            return mManager.applyWallpaper(mParams);
        }

        private void putSource(Object source) {
            // A Bitmap goes under "bitmap" and a Uri under "uri"; anything else is stored as a
            // path string, and null stores nothing. sensor writes a String under the same "uri"
            // key, and whichever put comes last wins.
            if (source instanceof Bitmap) {
                mParams.putParcelable("bitmap", (Bitmap) source);
            } else if (source instanceof Uri) {
                mParams.putParcelable("uri", (Uri) source);
            } else if (source != null) {
                mParams.putString(KEY_PATH, source.toString());
            }
        }
    }
}
