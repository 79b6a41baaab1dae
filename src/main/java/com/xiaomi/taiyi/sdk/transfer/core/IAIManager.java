/*
 * Defines a Binder IPC interface with three calls, authorize, loadAsync and loadSync, each sending
 * an AIRequest parcelable. Stub is the service side: onTransact checks the interface token, reads
 * the arguments for each transaction code, calls the implementation and writes the reply. Proxy is
 * the client side: it writes the same arguments into a Parcel and calls transact on the remote
 * binder. asInterface chooses between a same-process object and a Proxy. Both sides rely on
 * DESCRIPTOR, the transaction codes and the flag-then-object layout in _Parcel, so any change must
 * be made on both sides; Default returns null or does nothing.
 */
package com.xiaomi.taiyi.sdk.transfer.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.xiaomi.taiyi.sdk.transfer.data.AIRequest;
import com.xiaomi.taiyi.sdk.transfer.data.AIResponse;

public interface IAIManager extends IInterface {

  /**
   * Blocks until the service replies; the result is null if the service returned no object.
   */
  AIResponse authorize(AIRequest request) throws RemoteException;

  //异步加载
  void loadAsync(AIRequest aiRequest, IAICallback callback);

  AIResponse loadSync(AIRequest request) throws RemoteException;

  /**
   * A nullable parcelable is written as the int 1 followed by its fields, or as 0 alone for null;
   * readTypedObject reads the flag and mirrors this, so both sides must use these helpers.
   */
  class _Parcel {
    private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
      if (parcel.readInt() != 0) {
        return c.createFromParcel(parcel);
      } else {
        return null;
      }
    }

    private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T val, int parcelableFlags) {
      if (val != null) {
        parcel.writeInt(1);
        val.writeToParcel(parcel, parcelableFlags);
      } else {
        parcel.writeInt(0);
      }
    }
  }

  public static abstract class Stub extends Binder implements IAIManager {
    /**
     * Each code is an offset from FIRST_CALL_TRANSACTION, and Proxy and Stub must agree on it, so
     * reordering these changes the wire protocol.
     */
    static final int TRANSACTION_authorize = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_loadAsync = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_loadSync = (IBinder.FIRST_CALL_TRANSACTION + 2);

    public Stub() {
      // Registers this object under DESCRIPTOR so that queryLocalInterface in the same process
      // returns it directly.
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null; a binder whose local interface is an IAIManager is returned as is,
     * with no parceling; any other binder is wrapped in a Proxy.
     */
    public static IAIManager asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
      if (iInterface == null || !(iInterface instanceof IAIManager)) {
        return new IAIManager.Stub.Proxy(obj);
      }
      return (IAIManager) iInterface;
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // For user transaction codes, the token from writeInterfaceToken must match DESCRIPTOR, so
      // parcels meant for another interface are rejected.
      if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
        data.enforceInterface(DESCRIPTOR);
      }
      // INTERFACE_TRANSACTION is the system query for the interface name, answered with the
      // descriptor alone.
      if (code == INTERFACE_TRANSACTION) {
        reply.writeString(DESCRIPTOR);
        return true;
      }
      switch (code) {
        case TRANSACTION_authorize: {
          AIResponse authorize = authorize(IAIManager._Parcel.readTypedObject(data, AIRequest.CREATOR));
          reply.writeNoException();
          // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value.
          IAIManager._Parcel.writeTypedObject(reply, authorize, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          break;
        }
        case TRANSACTION_loadAsync: {
          // The call is one-way, so no reply is written; the callback binder is turned into an
          // IAICallback through its own Stub.
          loadAsync(IAIManager._Parcel.readTypedObject(data, AIRequest.CREATOR), IAICallback.Stub.asInterface(data.readStrongBinder()));
          break;
        }
        case TRANSACTION_loadSync: {
          AIResponse loadSync = loadSync(IAIManager._Parcel.readTypedObject(data, AIRequest.CREATOR));
          reply.writeNoException();
          IAIManager._Parcel.writeTypedObject(reply, loadSync, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          break;
        }
        default:
          // Unknown codes go to Binder's default handling.
          return super.onTransact(code, data, reply, flags);
      }
      return true;
    }

    public static class Proxy implements IAIManager {
      private IBinder mRemote;

      public Proxy(IBinder iBinder) {
        mRemote = iBinder;
      }

      @Override
      public IBinder asBinder() {
        return mRemote;
      }

      @Override
      public AIResponse authorize(AIRequest request) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          IAIManager._Parcel.writeTypedObject(data, request, 0);
          this.mRemote.transact(TRANSACTION_authorize, data, reply, 0);
          // If the service wrote an exception instead of calling writeNoException, readException
          // throws it here, before the result is read.
          reply.readException();
          return IAIManager._Parcel.readTypedObject(reply, AIResponse.CREATOR);
        } finally {
          // finally returns both parcels to the pool even when transact or readException throws.
          reply.recycle();
          data.recycle();
        }
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      @Override
      public void loadAsync(AIRequest request, IAICallback callback) {
        try {
          Parcel data = Parcel.obtain();
          try {
            data.writeInterfaceToken(DESCRIPTOR);
            IAIManager._Parcel.writeTypedObject(data, request, 0);
            data.writeStrongInterface(callback);
            // FLAG_ONEWAY returns without waiting and gets no reply parcel.
            this.mRemote.transact(TRANSACTION_loadAsync, data, null, IBinder.FLAG_ONEWAY);
          } finally {
            data.recycle();
          }
        } catch (Throwable throwable) {
          throw rethrow(throwable);
        }
      }

      @Override
      public AIResponse loadSync(AIRequest request) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          IAIManager._Parcel.writeTypedObject(data, request, 0);
          this.mRemote.transact(TRANSACTION_loadSync, data, reply, 0);
          reply.readException();
          return IAIManager._Parcel.readTypedObject(reply, AIResponse.CREATOR);
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      // Rethrows any throwable, including checked ones, without declaring it
      @SuppressWarnings("unchecked")
      private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so the original throwable escapes as is; the
        // RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
      }
    }
  }

  //空接口防止需要额外实现部分函数
  public static class Default implements IAIManager {
    /**
     * A binder-less Default answers every call with null or no action.
     */
    @Override
    public IBinder asBinder() {
      return null;
    }

    @Override
    public AIResponse authorize(AIRequest request) {
      return null;
    }

    @Override
    public void loadAsync(AIRequest aiRequest, IAICallback callback) {

    }

    @Override
    public AIResponse loadSync(AIRequest request) {
      return null;
    }

  }


  /**
   * Proxy writes this token and Stub checks it, so both processes must be built with the same
   * string.
   */
  final static String DESCRIPTOR = "com.xiaomi.taiyi.sdk.transfer.core.IAIManager";


}
