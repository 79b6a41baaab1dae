/*
 * Defines a Binder IPC contract through which a client asks a remote service for a plugin's
 * binder, releases a plugin connection, and asks whether a plugin is supported. A caller turns a
 * raw IBinder into this interface with Stub.asInterface. That returns the local object when
 * queryLocalInterface finds one, and otherwise a Proxy that writes the arguments into a Parcel,
 * sends them under a numbered transaction and reads the reply. On the serving side,
 * Stub.onTransact checks the interface token, reads the same fields in the same order, calls the
 * implementing method and writes the result. Default answers with null binders and false.
 */
package com.xiaomi.aicr;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IAiCrCoreService extends IInterface {
    IBinder getPluginBinder(ICoreServiceCallback callback, String callerPkgName,
                             String pluginPkgName, String pluginClzName, Bundle bundle)
            throws RemoteException;

    void releaseConnect(String pluginName) throws RemoteException;

    boolean isSupport(String pluginName) throws RemoteException;

    abstract class Stub extends Binder implements IAiCrCoreService {
        /**
         * Every Proxy call writes this string as the interface token, and onTransact checks it.
         * Both sides must use the identical string, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.xiaomi.aicr.IAiCrCoreService";
        /**
         * These codes identify each method across processes. Proxy and onTransact must agree on
         * every number, so renumbering breaks clients that were built with the old values.
         */
        static final int TRANSACTION_getPluginBinder = 1;
        static final int TRANSACTION_releaseConnect = 2;
        static final int TRANSACTION_isSupport = 3;

        /**
         * Returns null for a null binder. It returns the same-process implementation when
         * queryLocalInterface finds one, so no parceling happens. Otherwise it wraps the binder in
         * a Proxy.
         */
        public static IAiCrCoreService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IAiCrCoreService) {
                return (IAiCrCoreService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user-defined codes carry the interface token. System codes such as
            // INTERFACE_TRANSACTION arrive without it, so the check is skipped for them.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getPluginBinder: {
                    // Arguments are read in exactly the order that Proxy.getPluginBinder writes
                    // them: callback binder, caller package, plugin package, then the fourth
                    // string.
                    ICoreServiceCallback cb = ICoreServiceCallback.Stub.asInterface(data.readStrongBinder());
                    String caller = data.readString();
                    String plugin = data.readString();
                    String clz = data.readString();
                    // The Bundle is an output parameter. It starts empty, the implementation may
                    // fill it, and it is sent back after the result binder.
                    Bundle bundle = new Bundle();
                    IBinder result = getPluginBinder(cb, caller, plugin, clz, bundle);
                    reply.writeNoException();
                    reply.writeStrongBinder(result);
                    // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE. The leading int written
                    // by writeTypedObject tells the proxy whether a Bundle follows.
                    _Parcel.writeTypedObject(reply, bundle, 1);
                    return true;
                }
                case TRANSACTION_releaseConnect: {
                    releaseConnect(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isSupport: {
                    boolean result = isSupport(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
            }
            // Codes not matched here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAiCrCoreService {
            private IBinder mRemote;
            Proxy(IBinder remote) { mRemote = remote; }

            @Override
            public IBinder asBinder() { return mRemote; }

            @Override
            public IBinder getPluginBinder(ICoreServiceCallback callback, String callerPkgName,
                                           String pluginPkgName, String version, Bundle bundle)
                    throws RemoteException {
                // Parcels come from a pool. They are recycled in the finally block so they return
                // to the pool even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IBinder ret;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongInterface(callback);
                    data.writeString(callerPkgName);
                    data.writeString(pluginPkgName);
                    data.writeString(version);
                    // Flag 0 makes a synchronous call: this thread blocks until the remote
                    // onTransact has written the reply.
                    mRemote.transact(TRANSACTION_getPluginBinder, data, reply, 0);
                    // Rethrows, in this process, an exception that the remote side recorded in the
                    // reply in place of writeNoException. This must come before any result is
                    // read.
                    reply.readException();
                    ret = reply.readStrongBinder();
                    // Mirrors _Parcel.writeTypedObject. A nonzero marker means the server wrote a
                    // Bundle, and its contents are read into the caller's bundle. The caller's
                    // bundle must therefore be non-null whenever the marker is set.
                    if (reply.readInt() != 0) bundle.readFromParcel(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }

            @Override
            public void releaseConnect(String pluginName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pluginName);
                    mRemote.transact(TRANSACTION_releaseConnect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isSupport(String pluginName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pluginName);
                    mRemote.transact(TRANSACTION_isSupport, data, reply, 0);
                    reply.readException();
                    // Booleans travel as ints, 1 for true and 0 for false, matching the
                    // writeInt(result ? 1 : 0) in onTransact.
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }

    /**
     * Writes a nullable Parcelable behind a presence marker. A present value is written as 1
     * followed by the object's own fields; null is written as a single 0.
     */
    class _Parcel {
        private static void writeTypedObject(Parcel parcel, Parcelable value,
                                             int parcelableFlags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }
    }

    /**
     * A no-op implementation returning null or false. It serves where a non-null IAiCrCoreService
     * is needed but no remote service is in use.
     */
    class Default implements IAiCrCoreService {
        @Override
        public IBinder asBinder() { return null; }

        @Override
        public IBinder getPluginBinder(ICoreServiceCallback cb, String caller, String plugin,
                                       String version, Bundle bundle) {
            return null;
        }

        @Override
        public void releaseConnect(String pluginName) throws RemoteException {
        }

        @Override
        public boolean isSupport(String pluginName) throws RemoteException {
            return false;
        }
    }
}
