/*
 * Defines a Binder callback with two notifications, finished and failed with a byte code, and the
 * stub and proxy that carry them between processes. A holder of the Proxy writes the interface
 * token and, for a failure, the byte, then blocks for the reply. The receiving Stub.onTransact
 * checks the token, reads the byte and calls the local implementation. Default ignores both calls.
 */
package com.xiaomi.aicr.paintservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPaintStatusCallback extends IInterface {

    void onPaintFinished();

    /**
     * The annotation adds no check here; any byte value passes through writeByte and readByte as
     * given.
     */
    void onPaintFailed(@PaintErrorCode byte code);


    abstract class Stub extends Binder implements IPaintStatusCallback {

        /**
         * Returns null for a null binder, the local object when it lives in this process under
         * DESCRIPTOR, and otherwise a Proxy that transacts for every call.
         */
        public static IPaintStatusCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IPaintStatusCallback)
                return (IPaintStatusCallback) iin;
            return new Proxy(obj);
        }
        @Override
        public IBinder asBinder() {
            return this;
        }
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            String descriptor = DESCRIPTOR;
            // Rejects a user-code caller whose token differs from DESCRIPTOR before anything is
            // dispatched.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onPaintFinished:
                    this.onPaintFinished();
                    // Both notifications reply with only an exception header, which the Proxy
                    // consumes through readException.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPaintFailed:
                    // Reads the single byte the Proxy writes after the token; the two sides must
                    // stay in step on this order.
                    byte _arg0 = data.readByte();
                    this.onPaintFailed(_arg0);
                    reply.writeNoException();
                    return true;
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IPaintStatusCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onPaintFinished() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes the notification wait for the receiver's reply rather than
                    // return at once.
                    mRemote.transact(TRANSACTION_onPaintFinished, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    // RemoteException is rethrown unchecked because onPaintFinished and
                    // onPaintFailed declare no checked exceptions.
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPaintFailed(byte code) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByte(code);
                    mRemote.transact(TRANSACTION_onPaintFailed, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Both processes must use the same codes: onPaintFinished is the first user code and
         * onPaintFailed the second.
         */
        static final int TRANSACTION_onPaintFinished = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onPaintFailed = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    final static java.lang.String DESCRIPTOR = "com.xiaomi.aicr.paintservice.IPaintStatusCallback";

    /**
     * Returns no binder and ignores both notifications.
     */
    class Default implements IPaintStatusCallback {
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }

        @Override
        public void onPaintFinished() {
        }

        @Override
        public void onPaintFailed(byte code) {
        }
    }
}
