/*
 * Binder callback contract through which a service reports a speed value for a package and hands
 * over a downloader binder. Stub.asInterface converts a received IBinder into this interface.
 * Stub.onTransact decodes incoming calls and dispatches them to the methods of a local subclass.
 * Default ignores both callbacks.
 */
package com.xiaomi.aicr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICoreServiceCallback extends IInterface {
    void speed(String installPackageName, long speed) throws RemoteException;

    void onDownload(IBinder downloaderBinder) throws RemoteException;

    abstract class Stub extends Binder implements ICoreServiceCallback {
        private static final String DESCRIPTOR = "com.xiaomi.aicr.ICoreServiceCallback";
        /**
         * Numbers are fixed per method, onDownload 1 and speed 2, regardless of declaration order.
         * Both processes must use the same values.
         */
        static final int TRANSACTION_speed = 2;
        static final int TRANSACTION_onDownload = 1;

        /**
         * Registers this object under the descriptor. A later asInterface call in the same process
         * then gets it back directly from queryLocalInterface instead of a Proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICoreServiceCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ICoreServiceCallback) {
                return (ICoreServiceCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ICoreServiceCallback {
            private IBinder mRemote;
            Proxy(IBinder remote) { mRemote = remote; }

            @Override
            public IBinder asBinder() { return mRemote; }

            @Override
            public void speed(String installPackageName, long speed) throws RemoteException {

            }

            @Override
            public void onDownload(IBinder downloaderBinder) throws RemoteException {

            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onDownload: {
                    // Only a single strong binder is read. The receiver decides which interface,
                    // if any, to wrap it in.
                    onDownload(data.readStrongBinder());
                    return true;
                }
                case TRANSACTION_speed: {
                    // Java evaluates arguments left to right, so the package name is read before
                    // the long. Senders must write them in that order.
                    speed(data.readString(), data.readLong());
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    class Default implements ICoreServiceCallback {
        @Override
        public void speed(String installPackageName, long speed) throws RemoteException {
        }

        @Override
        public void onDownload(IBinder downloaderBinder) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
