/*
 * A binder interface with one one-way method. Stub receives the transactions in the app that
 * registered the callback, and Proxy writes them from the sending side. The parcel holds the
 * interface token, then a presence flag (1 or 0), then the response if there is one; Proxy writes
 * and onTransact reads in that order.
 */
package com.xiaomi.taiyi.sdk.transfer.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.taiyi.sdk.transfer.data.AIResponse;

/**
 * Binder callback through which the AI service hands responses of an asynchronous or ongoing
 * request back. One-way: the service does not wait for it.
 */
public interface IAICallback extends IInterface {

    void onResponse(AIResponse response);

    abstract class Stub extends Binder implements IAICallback {
        static final String DESCRIPTOR = "com.xiaomi.taiyi.sdk.transfer.core.IAICallback";
        static final int TRANSACTION_onResponse = FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAICallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the local Stub is returned, so calls skip parceling.
            if (iin instanceof IAICallback) {
                return (IAICallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query, which checks which interface a binder
            // implements.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onResponse) {
                // Throws SecurityException when the token differs, so a transaction meant for
                // another interface is refused.
                data.enforceInterface(DESCRIPTOR);
                // A flag of 0 means the sender passed null.
                onResponse(data.readInt() != 0 ? AIResponse.CREATOR.createFromParcel(data) : null);
                return true;
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAICallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResponse(AIResponse response) {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (response != null) {
                        data.writeInt(1);
                        response.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // With FLAG_ONEWAY and no reply parcel, transact returns once the call is
                    // queued and does not wait for the receiver.
                    mRemote.transact(TRANSACTION_onResponse, data, null, FLAG_ONEWAY);
                } catch (RemoteException e) {
                    // onResponse declares no checked exception, so the RemoteException leaves as a
                    // RuntimeException.
                    throw e.rethrowFromSystemServer();
                } finally {
                    // The pooled parcel is returned on every path.
                    data.recycle();
                }
            }
        }
    }
}
