/*
 * Binder callback contract for reporting a download: integer progress, a completion file path, an
 * integer error code and integer state changes. A service holding this callback calls it across
 * processes. On the receiving side, Stub.onTransact reads the single argument for each transaction
 * code, calls the matching method and writes an empty success reply. Stub registers itself in its
 * constructor, so asInterface in the same process returns the object itself rather than a Proxy.
 * Default ignores every event.
 */
package com.xiaomi.aicr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadCallback extends IInterface {
    void onProgressUpdate(int progress) throws RemoteException;

    void onDownloadComplete(String filePath) throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    void onDownloadStateChanged(int state) throws RemoteException;

    abstract class Stub extends Binder implements IDownloadCallback {
        private static final String DESCRIPTOR = "com.xiaomi.aicr.IDownloadCallback";
        /**
         * Codes 1 to 4 follow declaration order, and any sender must use the same numbers. To add
         * a method without breaking existing senders, append a new code rather than shifting
         * these.
         */
        static final int TRANSACTION_onProgressUpdate = 1;
        static final int TRANSACTION_onDownloadComplete = 2;
        static final int TRANSACTION_onError = 3;
        static final int TRANSACTION_onDownloadStateChanged = 4;

        /**
         * attachInterface makes queryLocalInterface return this object for the descriptor, which
         * is what lets asInterface skip the Proxy in-process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder maps to null. A binder whose local interface is an IDownloadCallback is
         * used directly; anything else is wrapped in a Proxy.
         */
        public static IDownloadCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDownloadCallback) {
                return (IDownloadCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IDownloadCallback {
            private IBinder mRemote;
            Proxy(IBinder remote) { mRemote = remote; }

            @Override
            public IBinder asBinder() { return mRemote; }

            @Override
            public void onProgressUpdate(int progress) throws RemoteException {

            }

            @Override
            public void onDownloadComplete(String filePath) throws RemoteException {

            }

            @Override
            public void onError(int errorCode) throws RemoteException {

            }

            @Override
            public void onDownloadStateChanged(int state) throws RemoteException {

            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                // enforceInterface throws if the token differs, so a parcel built for another
                // interface is refused before any argument is read.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onProgressUpdate: {
                    onProgressUpdate(data.readInt());
                    // writeNoException puts a success marker at the front of the reply. A caller
                    // that reads with readException expects this marker before anything else.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDownloadComplete: {
                    // The path is passed through as read. A sender that wrote a null string
                    // delivers null here.
                    onDownloadComplete(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    onError(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDownloadStateChanged: {
                    onDownloadStateChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes outside 1 to 4 and INTERFACE_TRANSACTION fall through to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

    class Default implements IDownloadCallback {
        @Override
        public void onProgressUpdate(int progress) throws RemoteException {
        }

        @Override
        public void onDownloadComplete(String filePath) throws RemoteException {
        }

        @Override
        public void onError(int errorCode) throws RemoteException {
        }

        @Override
        public void onDownloadStateChanged(int state) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
