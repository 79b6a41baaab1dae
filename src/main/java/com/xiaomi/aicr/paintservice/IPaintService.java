/*
 * Defines a Binder interface for a painting plugin with six calls that return int codes or a
 * Bitmap, plus the stub and proxy that marshal them. A client passes a binder to Stub.asInterface
 * and gets the local object when it is in the same process, or a Proxy otherwise. Each Proxy
 * method writes the interface token and its arguments, transacts, checks for an exception and
 * reads the result. On the serving side, Stub.onTransact reads the same arguments in the same
 * order and writes the result back. Default returns zero or null from every call.
 */
package com.xiaomi.aicr.paintservice;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * 绘画插件实现的接口
 *
 */
public interface IPaintService extends IInterface {

    abstract class Stub extends Binder implements IPaintService {

        /**
         * Returns null for a null binder. queryLocalInterface yields the implementation only when
         * it is registered in this process under DESCRIPTOR, which skips Parcel marshalling;
         * otherwise every call goes through a Proxy.
         */
        public static IPaintService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IPaintService)
                return (IPaintService) iin;
            return new Proxy(obj);
        }


        @Override
        public IBinder asBinder() {
            // The stub is itself the binder, so the object that receives transactions is the one
            // handed out.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Only user transaction codes carry the token; system codes such as
            // INTERFACE_TRANSACTION are answered without it. enforceInterface throws
            // SecurityException when the caller wrote a different descriptor.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers descriptor queries, so a remote caller can learn which interface
                    // this binder serves.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_paintService_check:
                    // _result is declared in this case and reused by the later cases, because all
                    // cases share the switch's scope.
                    int _result = this.paintService_check();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_paintService_init:
                    _result = this.paintService_init();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_paintService_paintWithCallback:
                    // Argument order must match the Proxy: two ints, a string, then the callback
                    // binder. asInterface turns that binder into a callback Proxy, or null if none
                    // was sent.
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    java.lang.String _arg2 = data.readString();
                    com.xiaomi.aicr.paintservice.IPaintStatusCallback _arg3;
                    _arg3 = com.xiaomi.aicr.paintservice.IPaintStatusCallback.Stub.asInterface(data.readStrongBinder());
                    _result = this.paintService_paintWithCallback(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_paintService_getProcess:
                    int _taskId = data.readInt();
                    _result = this.paintService_getProcess(_taskId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_paintService_getBitmap:
                    int _bitmapIndex = data.readInt();
                    Bitmap msg = this.paintService_getBitmap(_bitmapIndex);
                    reply.writeNoException();
                    // Writes 1 and then the bitmap, or only 0 for null; this is the layout the
                    // Proxy's getBitmap reads back.
                    _Parcel.writeTypedObject(reply, msg, 1);
                    return true;
                case TRANSACTION_paintService_release:
                    _result = this.paintService_release();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;

                default: {
                    // Unknown codes go to Binder.onTransact, which handles the remaining system
                    // codes and returns false for anything else.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IPaintService {
            /**
             * The remote binder that every call is sent through; asBinder hands it back.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int paintService_check() {
                // Both parcels come from the pool and are recycled in finally on every path,
                // including when an exception is thrown.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_paintService_check, data, reply, 0);
                    // readException rethrows an exception that the serving side wrote in place of
                    // writeNoException, before any result is read.
                    reply.readException();
                    return reply.readInt();
                } catch (RemoteException e) {
                    // RemoteException, for example from a dead remote process, is wrapped in an
                    // unchecked exception because these interface methods declare no throws
                    // clause.
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int paintService_init() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_paintService_init, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int paintService_paintWithCallback(int textLength, int imageLength, String bertForm,
                    IPaintStatusCallback callback) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(textLength);
                    data.writeInt(imageLength);
                    data.writeString(bertForm);
                    // A null callback is sent as a null binder, and the receiving stub's
                    // asInterface then produces null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_paintService_paintWithCallback, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int paintService_getProcess(int taskId) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(taskId);
                    // Flag 0 makes this a two-way call that blocks until the reply arrives.
                    mRemote.transact(TRANSACTION_paintService_getProcess, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bitmap paintService_getBitmap(int bitmapIndex) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(bitmapIndex);
                    mRemote.transact(TRANSACTION_paintService_getBitmap, data, reply, 0);
                    reply.readException();
                    // a leading 0 marks a null bitmap
                    return reply.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(reply) : null;
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int paintService_release() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_paintService_release, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION. Proxy and onTransact, possibly in
         * different processes, must agree on each value, so renumbering breaks calls between
         * builds that differ.
         */
        static final int TRANSACTION_paintService_check = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_paintService_init = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_paintService_paintWithCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_paintService_getProcess = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_paintService_getBitmap = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_paintService_release = (IBinder.FIRST_CALL_TRANSACTION + 5);

    }

    public int paintService_check();

    public int paintService_init();

    public int paintService_paintWithCallback(int textLength, int imageLength, String bertForm, IPaintStatusCallback callback);

    public int paintService_getProcess(int taskId);

    public Bitmap paintService_getBitmap(int bitmapIndex);
    public int paintService_release();

    /**
     * Written as the interface token by each Proxy call and checked in onTransact, so both sides
     * need the identical string.
     */
    final static java.lang.String DESCRIPTOR = "com.xiaomi.aicr.paintservice.IPaintService";


    /**
     * Returns 0, null, or no binder from each call without any IPC.
     */
    class Default implements IPaintService {
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }

        @Override
        public int paintService_check() {
            return 0;
        }

        @Override
        public int paintService_init() {
            return 0;
        }

        @Override
        public int paintService_paintWithCallback(int textLength, int imageLength, String bertForm,
                IPaintStatusCallback callback) {
            return 0;
        }

        @Override
        public int paintService_getProcess(int taskId) {
            return 0;
        }

        @Override
        public Bitmap paintService_getBitmap(int bitmapIndex) {
            return null;
        }

        @Override
        public int paintService_release() {
            return 0;
        }
    }

    class _Parcel {
        /**
         * Prefixes a presence flag so that the reader can tell a null object apart before parsing;
         * parcelableFlags is passed through to writeToParcel unchanged.
         */
        private static void writeTypedObject(Parcel dest, Parcelable in, int parcelableFlags) {
            if (in != null) {
                dest.writeInt(1);
                in.writeToParcel(dest, parcelableFlags);
            } else {
                dest.writeInt(0);
            }
        }
    }

}
