/*
 * Binder plumbing for six calls. Stub.asInterface returns either the local object or a Proxy. The
 * Proxy writes each call into a Parcel and transacts it. On the service side, Stub.onTransact
 * reads the Parcel, calls the implementation and writes the reply. Both sides must agree on the
 * transaction codes, the interface token and the marker-int encoding of writeOptional, or a call
 * fails or misreads its data.
 */
package com.xiaomi.aicr.plugin;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.aicr.vision.VisionAttribute;
import com.xiaomi.aicr.vision.imagesegment.SegmentResult;

/**
 * Binder interface of the AI service's image segmentation plugin: it loads its models, cuts the
 * subject (person, sky) out of a bitmap and makes a depth map. Each call reports a remote failure.
 */
public interface IImageSegmentService extends IInterface {

    int initAlgorithmCachePath() throws RemoteException;

    int initPersonModel() throws RemoteException;

    int initSkyModel() throws RemoteException;

    SegmentResult segment(Bitmap bitmap, VisionAttribute attr) throws RemoteException;

    Bitmap depthSegmentMainFunc(Bitmap bitmap) throws RemoteException;

    String getDepthSegmentMainFuncVersion() throws RemoteException;

    abstract class Stub extends Binder implements IImageSegmentService {
        /**
         * The proxy writes this token in every request and onTransact checks it, so both ends must
         * use the same string.
         */
        private static final String DESCRIPTOR = "com.xiaomi.aicr.plugin.IImageSegmentService";
        /**
         * The codes come from declaration order; a peer that numbers the calls differently would
         * run the wrong method.
         */
        static final int TRANSACTION_initAlgorithmCachePath = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_initPersonModel = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_initSkyModel = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_segment = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_depthSegmentMainFunc = FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getDepthSegmentMainFuncVersion = FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            // Registers this object under the descriptor, so asInterface in the same process gets
            // it back directly and skips marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, a binder from this process gives the Stub itself, and any
         * other binder gets a Proxy that transacts.
         */
        public static IImageSegmentService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IImageSegmentService) {
                return (IImageSegmentService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only call codes carry the token; INTERFACE_TRANSACTION and other system codes are
            // sent without one, so checking it there would reject them.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_initAlgorithmCachePath:
                    // The reply starts with the no-exception header that the proxy's readException
                    // consumes, and the int result follows.
                    reply.writeNoException();
                    reply.writeInt(initAlgorithmCachePath());
                    return true;
                case TRANSACTION_initPersonModel:
                    reply.writeNoException();
                    reply.writeInt(initPersonModel());
                    return true;
                case TRANSACTION_initSkyModel:
                    reply.writeNoException();
                    reply.writeInt(initSkyModel());
                    return true;
                case TRANSACTION_segment: {
                    // Each Parcelable argument comes after a marker int: non-zero means the object
                    // follows, and 0 means null. This mirrors writeOptional on the proxy side.
                    Bitmap bitmap = data.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(data) : null;
                    VisionAttribute attr = data.readInt() != 0 ? VisionAttribute.CREATOR.createFromParcel(data) : null;
                    SegmentResult result = segment(bitmap, attr);
                    reply.writeNoException();
                    // A null result goes out as a lone 0, which the proxy reads back as null.
                    writeOptional(reply, result);
                    return true;
                }
                case TRANSACTION_depthSegmentMainFunc: {
                    Bitmap bitmap = data.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(data) : null;
                    Bitmap result = depthSegmentMainFunc(bitmap);
                    reply.writeNoException();
                    writeOptional(reply, result);
                    return true;
                }
                case TRANSACTION_getDepthSegmentMainFuncVersion:
                    reply.writeNoException();
                    reply.writeString(getDepthSegmentMainFuncVersion());
                    return true;
            }
            // Any other code is left to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        /** A 1 marker followed by the object, or a lone 0 for null. */
        static void writeOptional(Parcel parcel, android.os.Parcelable value) {
            // For example, a bitmap is written as 1 followed by its parcel data, and a null bitmap
            // as a single 0; flags of 0 mark it as an ordinary argument.
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, 0);
            } else {
                parcel.writeInt(0);
            }
        }

        private static class Proxy implements IImageSegmentService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Transacts and returns the reply with its exception header already read. The request
             * is recycled in every case, but the reply only on failure, so after a success the
             * caller owns the reply and must recycle it.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows an exception that the service side wrote into the reply.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private Parcel request() {
                Parcel data = Parcel.obtain();
                // Every request starts with the token that onTransact checks through
                // enforceInterface.
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Serves the three init calls, which send no arguments and get one int back.
             */
            private int callInt(int code) throws RemoteException {
                Parcel reply = call(code, request());
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int initAlgorithmCachePath() throws RemoteException {
                return callInt(TRANSACTION_initAlgorithmCachePath);
            }

            @Override
            public int initPersonModel() throws RemoteException {
                return callInt(TRANSACTION_initPersonModel);
            }

            @Override
            public int initSkyModel() throws RemoteException {
                return callInt(TRANSACTION_initSkyModel);
            }

            @Override
            public SegmentResult segment(Bitmap bitmap, VisionAttribute attr) throws RemoteException {
                Parcel data = request();
                // The arguments are written in the order onTransact reads them: the bitmap first,
                // then attr.
                writeOptional(data, bitmap);
                writeOptional(data, attr);
                Parcel reply = call(TRANSACTION_segment, data);
                try {
                    // Reads the marker int that writeOptional wrote on the service side: 0 gives
                    // null, anything else a parsed result.
                    return reply.readInt() != 0 ? SegmentResult.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public Bitmap depthSegmentMainFunc(Bitmap bitmap) throws RemoteException {
                Parcel data = request();
                writeOptional(data, bitmap);
                Parcel reply = call(TRANSACTION_depthSegmentMainFunc, data);
                try {
                    return reply.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getDepthSegmentMainFuncVersion() throws RemoteException {
                Parcel reply = call(TRANSACTION_getDepthSegmentMainFuncVersion, request());
                try {
                    // Gives null when the service wrote a null string.
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
