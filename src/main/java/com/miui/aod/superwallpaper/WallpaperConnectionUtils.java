/*
 * Binds the live wallpaper's WallpaperService. Once connected, it asks the service to attach an
 * engine to the activity's window as a media overlay for the lock wallpaper, sized to the decor
 * view. The engine arrives later through the MiWallpaperConnection callback, which stores it and
 * applies the last requested visibility, so setEngineVisibility may be called before any engine
 * exists. The decor's window token and size are read when the service connects, so it should
 * already be attached and laid out by then. wallpaperDisconnect destroys the engine and unbinds.
 * WallpaperInfo is read once in the constructor; with no live wallpaper nothing is bound and the
 * title is empty.
 */
package com.miui.aod.superwallpaper;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.RemoteException;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

/**
 * Shows the current live (super) wallpaper behind an activity: binds the wallpaper's service, attaches a
 * preview engine to the activity's window and drives its visibility.
 */
public class WallpaperConnectionUtils {
    private static final String TAG = "WallpaperConnectionUtils";

    private final Activity mActivity;
    private final WallpaperInfo mWallpaperInfo;
    private IWallpaperService mService;
    private IWallpaperEngine mEngine;
    private boolean mBound;
    /**
     * Starts true, so an engine that attaches before any setEngineVisibility call is made visible.
     */
    private boolean mVisible = true;

    private final MiWallpaperConnection mConnection = new MiWallpaperConnection() {
        @Override
        public void attachEngine(IWallpaperEngine engine, int displayId) {
            synchronized (WallpaperConnectionUtils.this) {
                // Stored before applyVisibility runs, so the pending visibility reaches the new
                // engine.
                mEngine = engine;
            }
            applyVisibility();
        }
    };

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Binder proxy for the remote wallpaper service, kept until disconnect.
            mService = IWallpaperService.Stub.asInterface(service);
            View decor = mActivity.getWindow().getDecorView();
            try {
                // Passes this object's connection for the engine callback, the decor's token and
                // current size, an empty Rect, the activity's display id and FLAG_LOCK; true marks
                // it as a preview.
                mService.attach(mConnection, decor.getWindowToken(),
                        WindowManager.LayoutParams.TYPE_APPLICATION_MEDIA_OVERLAY, true,
                        decor.getWidth(), decor.getHeight(), new Rect(), mActivity.getDisplay().getDisplayId(),
                        WallpaperManager.FLAG_LOCK, mWallpaperInfo);
            } catch (RemoteException | RuntimeException e) {
                // A failed attach is only logged: no engine arrives, and visibility calls stay
                // no-ops.
                Log.e(TAG, "attach failed", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // mBound stays true here, so wallpaperDisconnect still unbinds the connection.
            mService = null;
            mEngine = null;
        }
    };

    public WallpaperConnectionUtils(Activity activity) {
        mActivity = activity;
        mWallpaperInfo = WallpaperManager.getInstance(activity).getWallpaperInfo();
    }

    /**
     * The current wallpaper's label, empty when no live wallpaper is set.
     */
    public CharSequence getWallpaperTitle() {
        // WallpaperManager gives null WallpaperInfo when the wallpaper is not a live one.
        if (mWallpaperInfo == null) {
            return "";
        }
        return mWallpaperInfo.loadLabel(mActivity.getPackageManager());
    }

    public void wallpaperConnect() {
        // Repeated calls bind only once, and without a live wallpaper there is nothing to bind.
        if (mBound || mWallpaperInfo == null) {
            return;
        }
        // Targets exactly the wallpaper's component with the WallpaperService action.
        Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE).setComponent(mWallpaperInfo.getComponent());
        try {
            // mBound keeps bindService's result, so a false return leaves wallpaperDisconnect
            // nothing to unbind; BIND_AUTO_CREATE starts the service if needed.
            mBound = mActivity.bindService(intent, mServiceConnection,
                    Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } catch (SecurityException e) {
            // A refused bind leaves mBound false.
            Log.e(TAG, "bind failed", e);
        }
    }

    public void wallpaperDisconnect() {
        IWallpaperEngine engine = mEngine;
        // Cleared before destroy so a later applyVisibility cannot reach an engine being torn
        // down.
        mEngine = null;
        if (engine != null) {
            try {
                engine.destroy();
            } catch (RemoteException e) {
                Log.e(TAG, "destroy failed", e);
            }
        }
        // Unbinding only when bound avoids the IllegalArgumentException unbindService throws for
        // an unregistered connection.
        if (mBound) {
            mBound = false;
            mActivity.unbindService(mServiceConnection);
        }
        mService = null;
    }

    public void setEngineVisibility(boolean visible) {
        // Remembered even with no engine yet, for attachEngine to apply later.
        mVisible = visible;
        applyVisibility();
    }

    private void applyVisibility() {
        // Local copy, so the field changing between the null check and the call cannot cause a
        // null dereference.
        IWallpaperEngine engine = mEngine;
        if (engine != null) {
            try {
                engine.setVisibility(mVisible);
            } catch (RemoteException e) {
                Log.e(TAG, "setVisibility failed", e);
            }
        }
    }
}
