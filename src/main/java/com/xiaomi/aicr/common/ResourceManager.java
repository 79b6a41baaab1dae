/*
 * Binds to a service exposing the download-listener interface, keeps the proxy and a connected
 * flag, and records this instance's key in a shared set when connected.
 */
package com.xiaomi.aicr.common;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.xiaomi.aicr.IDownloadListener;

import java.util.HashSet;

public class ResourceManager implements ServiceConnection {
    private static final Object token = new Object();
    protected volatile boolean connected;
    protected IDownloadListener mCoreService;
    private static HashSet connectedService = new HashSet();

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        mCoreService = IDownloadListener.Stub.asInterface(iBinder);
        // The flag follows whether asInterface produced a proxy rather than being set to true
        // unconditionally.
        connected = mCoreService != null;
        SmartLog.d("ResourceManager", "mCoreService: " + connected);
        connectedService.add(toString());
        SmartLog.d("ResourceManager", "onServiceConnected, current: " + toString());
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        SmartLog.d("ResourceManager", "onServiceDisconnected, current: " + toString());
        mCoreService = null;
        connected = false;
    }

    @Override
    public String toString() {
        // Uses the same static-token prefix format as ManagerBase, so keys differ only in the
        // superclass's toString part.
        return token.toString()+"/"+super.toString();
    }

}
