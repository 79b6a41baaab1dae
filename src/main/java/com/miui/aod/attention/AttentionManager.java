/*
 * Binds, as the current user, to an attention service in a fixed external package and converts its
 * binder through reflection. Each check gets a new callback stub: successes are throttled and
 * posted to the main thread through the wake lock, while failures are forwarded directly. When the
 * service disconnects, its binding dies or it binds null, the connection unbinds, clears the
 * service, rebinds and notifies the registered ConnectionCallback. Callers bind first, keep the
 * stub returned by checkAttention so they can cancel it, and release it to drop its references.
 */
package com.miui.aod.attention;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import com.miui.aod.aidl.IAttentionCallback;
import android.service.attention.IAttentionService;
import android.util.Log;

import com.miui.aod.Utils;
import com.miui.aod.resource.CachedSettings;
import com.miui.aod.util.ReflectUtil;
import com.miui.aod.util.wakelock.WakeLock;
import com.miui.aod.utils.UserHandleUtils;

import java.lang.reflect.InvocationTargetException;

public final class AttentionManager implements IAttentionManager {

    private static final String TAG = AttentionManager.class.getSimpleName();
    private final Context mContext;
    /**
     * Null until onServiceConnected converts the binder and again after doDie, and every remote
     * call checks it first.
     */
    private IAttentionService mAttentionService;
    /**
     * Built on the main looper, so success callbacks run on the main thread.
     */
    private final Handler mHandler;
    private final WakeLock mWakeLock;
    /**
     * Set only by bind(ConnectionCallback); while it is null, reconnects happen without any
     * notification.
     */
    private ConnectionCallback mConnectionCallback;

    public AttentionManager(Context context, WakeLock wakeLock) {
        mContext = context;
        mWakeLock = wakeLock;
        mHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * Each method receives the stub that produced the result, so the receiver can cancel or
     * release that exact check.
     */
    public interface AttentionCallback {
        void onSuccess(IAttentionCallback callBack, int status, long timestampMillis);

        void onFailure(IAttentionCallback callBack, int error);
    }

    public interface ConnectionCallback {
        void onReconnected();
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected: ");
            try {
                // If the reflective call fails, the service stays null, so checks log and return
                // null until a later reconnect succeeds.
                mAttentionService = (IAttentionService) ReflectUtil.callStaticObjectMethod(
                        IAttentionService.Stub.class, IAttentionService.class, "asInterface",
                        new Class[]{IBinder.class}, service);
            } catch (NoSuchMethodException | IllegalAccessException
                     | InvocationTargetException exception) {
                Log.wtf(TAG, "onServiceConnected error: ", exception);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            doDie();
        }

        @Override
        public void onBindingDied(ComponentName name) {
            doDie();
        }

        @Override
        public void onNullBinding(ComponentName name) {
            doDie();
        }

        // Acts only when a service was connected, so a second death event after the service was
        // cleared does nothing. The connection is unbound before it is rebound, and the plain
        // bind() keeps the stored ConnectionCallback.
        void doDie() {
            if (mAttentionService != null) {
                Log.w(TAG, "do die: ", new Throwable());
                unbind();
                mAttentionService = null;
                bind();
                if (mConnectionCallback != null) {
                    mConnectionCallback.onReconnected();
                }
            }
        }
    };

    /**
     * Returns whether bindServiceAsUser accepted the request; false means no connection will
     * arrive.
     */
    public boolean bind(ConnectionCallback connectionCallback) {
        mConnectionCallback = connectionCallback;
        return bind();
    }

    public boolean bind() {
        Log.i(TAG, "bind: ");
        Intent intent = new Intent("android.service.attention.AttentionService");
        intent.setPackage("com.xiaomi.aon");
        return mContext.bindServiceAsUser(intent, mConnection, Context.BIND_AUTO_CREATE,
                UserHandleUtils.getUserHandle(UserHandleUtils.USER_CURRENT));
    }

    public void unbind() {
        Log.i(TAG, "unbind: ");
        mContext.unbindService(mConnection);
    }

    /**
     * Any exception from the remote call falls through to the same log and null return used when
     * no service is bound.
     */
    public IAttentionCallback checkAttention(AttentionCallback callBack, String reason) {
        if (mAttentionService != null) {
            try {
                IAttentionCallback callback = (IAttentionCallback) new IAttentionCallbackStub(
                        mHandler, callBack, mWakeLock);
                ReflectUtil.callObjectMethod2(mAttentionService, "checkAttention",
                        new Class[]{IAttentionCallback.class}, callback);
                // Remembers only the most recent check, which cancelAttentionCheck compares
                // against.
                hashCode = callback.hashCode();
                Log.d(TAG, "AttentionCheck: " + callback.hashCode() + " for reason :" + reason);
                return callback;
            } catch (Exception exception) {
                Log.e(TAG, "checkAttention error: ", exception);
            }
        }

        Log.wtf(TAG, "mAttentionService == null", new Throwable());
        return null;
    }

    private int hashCode;

    /**
     * Does nothing when unbound; remote failures are only logged.
     */
    public void cancelAttentionCheck(IAttentionCallback callBack, String reason) {
        if (mAttentionService != null) {
            try {
                ReflectUtil.callObjectMethod2(mAttentionService, "cancelAttentionCheck",
                        new Class[]{IAttentionCallback.class}, callBack);
                Log.d(TAG,
                        "AttentionCancel: " + callBack.hashCode() + " for reason :" + reason);
                // Cancelling an older check still goes through but is logged as an error, because
                // only the latest hash is kept.
                if (hashCode != callBack.hashCode()) {
                    Log.wtf(TAG, "cancel the ERROR callback", new Throwable());
                }
            } catch (Exception e) {
                Log.w(TAG, "cancelAttentionCheck error: ", e);
            }
        }
    }

    /**
     * Null arguments and callbacks not created here fail the instanceof test and are ignored.
     */
    public void releaseAttentionCheck(IAttentionCallback callBack) {
        if (callBack instanceof IAttentionCallbackStub) {
            ((IAttentionCallbackStub) callBack).release();
        }
    }

    /**
     * The install check is handed to CachedSettings under TAG as a supplier, and it is not
     * consulted at all when the feature flag is off.
     */
    public static boolean supportAttention(Context context) {
        return Utils.SUPPORT_AOD_AON && CachedSettings.getBoolean(TAG,
                () -> checkAONInstalled(context));
    }

    public static boolean checkAONInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.xiaomi.aon", 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "checkAONInstalled: package not found", e);
            return false;
        }
        return true;
    }

    /**
     * The remote side holds this stub, so release clears its handler, wake lock and callback, and
     * any results that arrive later are dropped.
     */
    private static class IAttentionCallbackStub extends com.miui.aod.aidl.IAttentionCallback.Stub {
        private Handler mHandler;
        private WakeLock mWakeLock;
        private AttentionCallback callback;

        IAttentionCallbackStub(Handler handler, AttentionCallback callback, WakeLock wakeLock) {
            this.mHandler = handler;
            this.callback = callback;
            this.mWakeLock = wakeLock;
        }

        /**
         * The value -1 means nothing has been delivered yet; for example, after delivering at
         * 10000 a result at 12000 is dropped and one at 13000 is delivered.
         */
        private long lastTimeStamp = -1;

        @Override
        public void onSuccess(int status, long timestampMillis) {
            Log.d(TAG, "onSuccess: " + timestampMillis);
            // After release the handler and wake lock are null, so the result falls through to the
            // "ignoring" log.
            if (mHandler != null) {
                WakeLock wakeLock = mWakeLock;
                if (wakeLock != null) {
                    // Results closer than 3 seconds to the last delivered one are dropped
                    if (lastTimeStamp == -1 || timestampMillis >= lastTimeStamp + 3000) {
                        // The callback is checked again inside the runnable because release may
                        // run before the posted work executes.
                        mHandler.post(wakeLock.wrapWithLog(() -> {
                            if (callback != null) {
                                callback.onSuccess(this, status, timestampMillis);
                            }
                        }, TAG));
                        // Only delivered results move the window, so dropped results never extend
                        // it.
                        lastTimeStamp = timestampMillis;
                        return;
                    }

                }
            }
            Log.d(TAG, "onSuccess: ignoring ...");
        }

        @Override
        public void onFailure(int error) {
            // Runs on the calling thread without the handler, wake lock or throttle; after release
            // the callback is null and nothing happens.
            if (callback != null) {
                callback.onFailure(this, error);
            }
        }

        public void release() {
            mWakeLock = null;
            callback = null;
            mHandler = null;
        }

    }
}
