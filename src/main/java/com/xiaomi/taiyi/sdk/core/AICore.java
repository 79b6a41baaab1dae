/*
 * Binds to the first service the package manager lists for ACTION_AI_SERVICE and turns authorize
 * and loadSync into blocking binder calls on it. bind starts the connection, onServiceConnected
 * stores the manager and wakes threads waiting in awaitManager, and onServiceDisconnected clears
 * the state so the next call binds again. Shared state changes under the object's lock. Every
 * failure returns a response with both codes set to ERROR_NO_SERVICE, never null.
 */
package com.xiaomi.taiyi.sdk.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.xiaomi.taiyi.sdk.base.utils.SdkLog;
import com.xiaomi.taiyi.sdk.transfer.core.IAIManager;
import com.xiaomi.taiyi.sdk.transfer.data.AIRequest;
import com.xiaomi.taiyi.sdk.transfer.data.AIResponse;

import java.util.List;

/**
 * The process's connection to the AI service (IAIManager), found by the action
 * ACTION_AI_SERVICE; made once by CoreSingleton. Calls wait, off the main thread, for the
 * connection up to CONNECT_TIMEOUT_MS.
 */
public class AICore implements ServiceConnection {
    private static final String TAG = "AICore";
    public static final String ACTION_AI_SERVICE = "com.xiaomi.taiyi.action.AI_SERVICE";
    private static final long CONNECT_TIMEOUT_MS = 3000;

    private final Context mContext;
    private volatile IAIManager mManager;
    private boolean mBinding;

    public AICore(Context context) {
        // Keeps the application context when there is one, so the process-wide core does not keep
        // an activity alive.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private synchronized void bind() {
        // Returns while a binding is under way or the manager is set, so one connection serves all
        // calls.
        if (mBinding || mManager != null) {
            return;
        }
        Intent intent = new Intent(ACTION_AI_SERVICE);
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(intent, 0);
        // With no service for the action, mBinding stays false and awaitManager returns null
        // without waiting.
        if (services == null || services.isEmpty()) {
            SdkLog.w(TAG, "no AI service answers " + ACTION_AI_SERVICE);
            return;
        }
        ResolveInfo info = services.get(0);
        // The intent needs an explicit component because the platform's bindService rejects
        // implicit service intents.
        intent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
        // A false result leaves mBinding false, so the next call tries to bind again.
        mBinding = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    /** The service, connecting first if needed; null when it can't be had. */
    IAIManager awaitManager() {
        bind();
        // On the main thread it does not wait, because onServiceConnected is delivered on that
        // thread and could not run in the meantime; the first main-thread call can therefore get
        // null.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            long end = System.currentTimeMillis() + CONNECT_TIMEOUT_MS;
            synchronized (this) {
                // The loop recheck guards against spurious wakeups and stops once connected, once
                // the binding drops, or at the deadline; for example, a connection after 200 ms
                // wakes it then, and with none it ends after 3000 ms.
                while (mManager == null && mBinding && System.currentTimeMillis() < end) {
                    try {
                        // At least 1 ms, because wait(0) would wait with no limit.
                        wait(Math.max(1, end - System.currentTimeMillis()));
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag for the caller and returns whatever manager
                        // is set.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        }
        return mManager;
    }

    public AIResponse authorize(AIRequest request) {
        IAIManager manager = awaitManager();
        if (manager == null) {
            return new AIResponse(AIResponse.ERROR_NO_SERVICE, AIResponse.ERROR_NO_SERVICE);
        }
        try {
            AIResponse response = manager.authorize(request);
            // A null reply from the service is treated the same as no service.
            return response != null ? response : new AIResponse(AIResponse.ERROR_NO_SERVICE, AIResponse.ERROR_NO_SERVICE);
        } catch (RemoteException e) {
            SdkLog.e(TAG, "authorize", e);
            return new AIResponse(AIResponse.ERROR_NO_SERVICE, AIResponse.ERROR_NO_SERVICE);
        }
    }

    public AIResponse loadSync(AIRequest request) {
        IAIManager manager = awaitManager();
        if (manager == null) {
            return new AIResponse(AIResponse.ERROR_NO_SERVICE, AIResponse.ERROR_NO_SERVICE);
        }
        try {
            AIResponse response = manager.loadSync(request);
            return response != null ? response : new AIResponse(AIResponse.ERROR_NO_SERVICE, AIResponse.ERROR_NO_SERVICE);
        } catch (RemoteException e) {
            SdkLog.e(TAG, "loadSync", e);
            return new AIResponse(AIResponse.ERROR_NO_SERVICE, AIResponse.ERROR_NO_SERVICE);
        }
    }

    /**
     * Synchronized because notifyAll needs the lock; it wakes every thread waiting in
     * awaitManager.
     */
    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder service) {
        mManager = IAIManager.Stub.asInterface(service);
        notifyAll();
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        // Clearing both fields lets bind start a new binding on the next call.
        mManager = null;
        mBinding = false;
        notifyAll();
    }
}
