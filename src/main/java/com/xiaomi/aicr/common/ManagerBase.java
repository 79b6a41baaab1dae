/*
 * Binds an app-side manager to the core service and hands the resulting proxy to a subclass, which
 * fetches its own plugin. The constructor starts and binds the service at once. onServiceConnected
 * records this instance's key in a process-wide set and calls registerPlugin. onDownload calls
 * registerPlugin again, and onServiceDisconnected clears the proxy and calls unregisterPlugin.
 * releaseConnect uses the shared set to tell the service about the release at most once per key,
 * then unbinds.
 */
package com.xiaomi.aicr.common;

import android.app.ForegroundServiceStartNotAllowedException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.xiaomi.aicr.IAiCrCoreService;
import com.xiaomi.aicr.ICoreServiceCallback;

import java.util.HashSet;

public abstract class ManagerBase extends ICoreServiceCallback.Stub implements ServiceConnection {
    private Context mContext;
    protected AiServiceConnection mServiceConn;
    protected IAiCrCoreService mCoreService;
    private static final Object token = new Object();
    /**
     * Only the service callbacks and subclasses write this flag. This class clears it on
     * disconnect, and a subclass sets it once its plugin is fetched.
     */
    protected volatile boolean connected = false;
    /**
     * Shared by every manager in the process. It holds each connected instance's toString key, so
     * the service is told of each release once.
     */
    private static HashSet connectedService = new HashSet();

    public ManagerBase(Context context) {
        SmartLog.d("ManagerBase", "ManagerBase, create manager: " + this);
        this.mContext = context;
        connectCoreService();
    }

    /**
     * Returns false if the core package is not installed, if no proxy has arrived yet, or if the
     * remote call fails; only a live service can answer true.
     */
    protected boolean isSupport(String capability) {
        PackageManager pm = mContext.getPackageManager();
        try {
            pm.getPackageInfo("com.xiaomi.aicr", 0);
            IAiCrCoreService service = mCoreService;
            return service != null && service.isSupport(capability);
        } catch (PackageManager.NameNotFoundException | RemoteException e) {
            SmartLog.i("ManagerBase", "isSupport: false!!!");
            return false;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Polls every 40 ms until connected or the timeout passes. For example, timeout 1000 allows
     * about 25 checks. On the main thread it returns false at once, since blocking there would
     * stall the thread that delivers the bind callback. An interrupt is logged and polling
     * continues.
     */
    public boolean waitForConnection(long timeout) {
        long current = System.currentTimeMillis();
        SmartLog.d("ManagerBase", "current " + current);
        if (Looper.getMainLooper().isCurrentThread()) {
            SmartLog.d("ManagerBase", "waitForConnection can't be called in main thread!");
            return false;
        }
        while(System.currentTimeMillis() <= current + timeout) {
            if (connected) return true;
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return connected;
    }

    /**
     * @param context context used to reach the core service
     * @param service callback
     */
    public ManagerBase(Context context, AiServiceConnection service) {
        this(context);
        mServiceConn = service;
    }

    /**
     * Starts the service as a foreground service, then binds with this object as the connection.
     * The bind_type extra carries this instance's toString key, the same key later passed to
     * releaseConnect. Both failures are logged, not thrown.
     */
    public void connectCoreService() {

        Intent intentBind = new Intent();
        intentBind.setComponent(new ComponentName("com.xiaomi.aicr", "com.xiaomi.aicr.access.AiCrCoreService"));
        intentBind.putExtra("bind_type", toString());

        try {
            mContext.startForegroundService(intentBind);
        } catch (SecurityException | ForegroundServiceStartNotAllowedException e) {
            SmartLog.e("ManagerBase", "start service failed", e);
        }

        try {
            mContext.bindService(intentBind, this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            SmartLog.e("ManagerBase", "bind service failed", e);
        }

    }

    protected void onFirstTimeUse(String capability) {
        SmartLog.d("ManagerBase", "use " + capability + " first time, downloading...");
    }

    /**
     * The key is removed before the remote call, so a failing or repeated release does not notify
     * the service twice.
     */
    public void releaseConnect() {
        if (connectedService.contains(toString())) {
            SmartLog.d("ManagerBase", "release connected service:"+toString());
            connectedService.remove(toString());
            try {
                mCoreService.releaseConnect(toString());
            } catch (Exception e) {
                SmartLog.d("ManagerBase", "fail to release connect :"+toString());
            }
        }

        // Each manager binds with itself as the connection, so each unbinds its own, even while
        // other managers stay connected.
        SmartLog.d("ManagerBase", "unbind"+toString());
        try {
            mContext.unbindService(this);
        } catch (Exception e) {
            SmartLog.e("ManagerBase", "unbind error", e);
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

        mCoreService = IAiCrCoreService.Stub.asInterface(iBinder);

        // The key is recorded before registerPlugin so that a release issued afterwards is
        // forwarded to the service.
        connectedService.add(toString());
        SmartLog.d("ManagerBase", "onServiceConnected, current: " + toString());

        registerPlugin(mCoreService);

    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        SmartLog.d("ManagerBase", "onServiceDisconnected, current: " + toString());
        mCoreService = null;
        connected = false;
        unregisterPlugin();

    }

    @Override
    public String toString() {
        // token is static, so the prefix is identical for every manager in the process. The
        // superclass's toString supplies the per-instance part.
        return token.toString()+"/"+super.toString();
    }

    @Override
    public void onDownload(IBinder iBinder) {
        SmartLog.d("ManagerBase", "onDownload" + iBinder.toString());
        // The proxy is read into a local once, so a concurrent disconnect cannot null it between
        // the check and the call.
        IAiCrCoreService service = mCoreService;
        if (service != null)
            registerPlugin(service);
    }

    @Override
    public void speed(String capability, long speed) {
        downloadSpeed(capability, speed);
    }

    protected abstract void downloadSpeed(String capability, long speed);

    protected abstract void registerPlugin(IAiCrCoreService coreService);

    protected abstract void unregisterPlugin();
}
