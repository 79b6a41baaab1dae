package com.xiaomi.taiyi.sdk.transfer.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.xiaomi.taiyi.sdk.transfer.data.AIRequest;
import com.xiaomi.taiyi.sdk.transfer.data.AIResponse;

/**
 * Binder interface. The descriptor and the transaction codes must match the remote side exactly,
 * or calls are rejected or sent to the wrong method.
 */
public interface IAIManager extends IInterface {

  AIResponse authorize(AIRequest request) throws RemoteException;

  //异步加载
  void loadAsync(AIRequest aiRequest, IAICallback callback);

  AIResponse loadSync(AIRequest request) throws RemoteException;

  class _Parcel {
    /**
     * A leading int marks presence: 0 means null with no body, anything else means the object
     * follows. The writer below must use the same layout.
     */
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
     * Codes depend on position. Reordering these changes which method the remote side runs.
     */
    static final int TRANSACTION_authorize = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_loadAsync = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_loadSync = (IBinder.FIRST_CALL_TRANSACTION + 2);

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    public static IAIManager asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      // A caller in the same process gets the Stub itself and skips marshalling. Any other caller
      // gets a Proxy over the binder.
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
    public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
      // Only user call codes carry the interface token. A parcel whose token is not DESCRIPTOR is
      // rejected here.
      if (i >= FIRST_CALL_TRANSACTION && i <= LAST_CALL_TRANSACTION) {
        parcel.enforceInterface(DESCRIPTOR);
      }
      // Answers descriptor queries without dispatching to any method.
      if (i == INTERFACE_TRANSACTION) {
        parcel2.writeString(DESCRIPTOR);
        return true;
      }
      switch (i) {
        case TRANSACTION_authorize: {
          AIResponse authorize = authorize(IAIManager._Parcel.readTypedObject(parcel, AIRequest.CREATOR));
          // The reply order is no-exception marker, then the flagged object. Proxy reads it back
          // in the same order.
          parcel2.writeNoException();
          // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, marking the object as a return value.
          IAIManager._Parcel.writeTypedObject(parcel2, authorize, 1);
          break;
        }
        case TRANSACTION_loadAsync: {
          // Nothing is written to the reply because the proxy sends this call one-way.
          loadAsync(IAIManager._Parcel.readTypedObject(parcel, AIRequest.CREATOR), IAICallback.Stub.asInterface(parcel.readStrongBinder()));
          break;
        }
        case TRANSACTION_loadSync: {
          AIResponse loadSync = loadSync(IAIManager._Parcel.readTypedObject(parcel, AIRequest.CREATOR));
          parcel2.writeNoException();
          IAIManager._Parcel.writeTypedObject(parcel2, loadSync, 1);
          break;
        }
        default:
          return super.onTransact(i, parcel, parcel2, i2);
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
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
          obtain.writeInterfaceToken(DESCRIPTOR);
          IAIManager._Parcel.writeTypedObject(obtain, request, 0);
          this.mRemote.transact(TRANSACTION_authorize, obtain, obtain2, 0);
          // Rethrows any exception the remote side wrote before the result is read.
          obtain2.readException();
          return IAIManager._Parcel.readTypedObject(obtain2, AIResponse.CREATOR);
        } finally {
          // Both parcels go back to the pool even when transact or unmarshalling throws.
          obtain2.recycle();
          obtain.recycle();
        }
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      @Override
      public void loadAsync(AIRequest request, IAICallback callback) {
        try {
          Parcel obtain = Parcel.obtain();
          try {
            obtain.writeInterfaceToken(DESCRIPTOR);
            IAIManager._Parcel.writeTypedObject(obtain, request, 0);
            obtain.writeStrongInterface(callback);
            // Flag 1 is FLAG_ONEWAY, so this returns without waiting and gets no reply parcel.
            this.mRemote.transact(TRANSACTION_loadAsync, obtain, (Parcel) null, 1);
          } finally {
            obtain.recycle();
          }
        } catch (Throwable throwable) {
          // Lets RemoteException escape unchecked, since this method declares no checked
          // exceptions.
          throw rethrow(throwable);
        }
      }

      @Override
      public AIResponse loadSync(AIRequest request) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
          obtain.writeInterfaceToken(DESCRIPTOR);
          IAIManager._Parcel.writeTypedObject(obtain, request, 0);
          this.mRemote.transact(TRANSACTION_loadSync, obtain, obtain2, 0);
          obtain2.readException();
          return IAIManager._Parcel.readTypedObject(obtain2, AIResponse.CREATOR);
        } finally {
          obtain2.recycle();
          obtain.recycle();
        }
      }

      // Rethrows any throwable, including checked ones, without declaring it
      @SuppressWarnings("unchecked")
      private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked after erasure, so any throwable passes through unchanged.
        throw (T) thrown;
      }
    }
  }

  //空接口防止需要额外实现部分函数
  public static class Default implements IAIManager {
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
   * Sent as the interface token and compared on receipt, so both sides must use this exact string.
   */
  final static String DESCRIPTOR = "com.xiaomi.taiyi.sdk.transfer.core.IAIManager";


}
