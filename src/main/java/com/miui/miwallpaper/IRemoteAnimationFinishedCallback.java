/*
 * Binder interface with one call, onAnimationFinished. It lets one process tell another that an
 * animation has ended. Stub.asInterface gives callers either the local object or a Proxy. The
 * Proxy writes the interface token and sends transaction code 1. Stub.onTransact checks that token
 * and runs onAnimationFinished on the receiving side. Default is an implementation whose methods
 * do nothing.
 */
package com.miui.miwallpaper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteAnimationFinishedCallback extends IInterface {

    void onAnimationFinished();

    public static abstract class Stub extends Binder implements IRemoteAnimationFinishedCallback {

        private static class Proxy implements IRemoteAnimationFinishedCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onAnimationFinished() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.miui.miwallpaper.IRemoteAnimationFinishedCallback");
                    // Flags 0 makes this a synchronous call that blocks until the other side
                    // returns. Code 1 must match the branch in onTransact. Nothing is read from
                    // the reply, and both parcels are recycled in finally.
                    mRemote.transact(1, data, reply, 0);
                } catch (RemoteException e) {
                    throw rethrow(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * A binder living in the same process returns its own implementation directly, so calls
         * skip parceling. A remote binder is wrapped in a Proxy, and null input yields null.
         */
        public static IRemoteAnimationFinishedCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.miui.miwallpaper.IRemoteAnimationFinishedCallback");
            if (localInterface instanceof IRemoteAnimationFinishedCallback) {
                return (IRemoteAnimationFinishedCallback) localInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            try {
                // Codes 1 to 16777215 are the user call range, from FIRST_CALL_TRANSACTION to
                // LAST_CALL_TRANSACTION. For those codes, enforceInterface throws if the token the
                // caller wrote differs from this descriptor.
                if (code >= 1 && code <= 16777215) {
                    data.enforceInterface("com.miui.miwallpaper.IRemoteAnimationFinishedCallback");
                }
                // This code equals IBinder.INTERFACE_TRANSACTION, and the reply is the descriptor
                // string.
                if (code == 1598968902) {
                    reply.writeString("com.miui.miwallpaper.IRemoteAnimationFinishedCallback");
                    return true;
                } else if (code == 1) {
                    onAnimationFinished();
                    return true;
                } else {
                    return super.onTransact(code, data, reply, flags);
                }
            } catch (Throwable thrown) {
                // Any Throwable, including a RemoteException from the superclass, leaves unchanged
                // even though onTransact declares no checked exception.
                throw rethrow(thrown);
            }
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * No-op implementation whose asBinder returns null, so it has no binder to send across
     * processes.
     */
    class Default implements IRemoteAnimationFinishedCallback {
        @Override
        public void onAnimationFinished() {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
