/*
 * Binder interface for a download service with four calls: registering and unregistering one
 * callback, and starting or pausing a download described by a Bundle. The Proxy side writes the
 * interface token and arguments into a pooled Parcel and sends it one-way, so callers never wait
 * for or read a reply. Stub.onTransact reads the same values in the same order and dispatches on
 * the transaction code, so both sides must agree on the codes and the argument layout.
 */
package com.miui.videodownload;

import android.os.Bundle;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public interface IVideoDownloadService extends IInterface {
  /**
   * Default implementation for IVideoDownloadService.
   */
  public static class Default implements IVideoDownloadService {
    @Override public void registerCallback(IVideoDownloadCallback callback) {
    }
    @Override public void unregisterCallback() {
    }
    @Override public void startDownload(Bundle extras) {
    }
    @Override public void pauseDownload(Bundle extras) {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements IVideoDownloadService {
    /**
     * Cast an IBinder object into an IVideoDownloadService interface,
     * generating a proxy if needed.
     */
    public static IVideoDownloadService asInterface(android.os.IBinder obj) {
      if ((obj==null)) {
        return null;
      }
      // A binder owned by this process yields its local object and skips parceling; any other
      // binder is wrapped in a Proxy.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof IVideoDownloadService))) {
        return (IVideoDownloadService)iin;
      }
      return new Proxy(obj);
    }
    @Override
    public android.os.IBinder asBinder() {
      return this;
    }
    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
      String descriptor = DESCRIPTOR;
      // The token is checked only for user codes; enforceInterface throws if the caller wrote a
      // different descriptor.
      if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(descriptor);
      }
      switch (code) {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_registerCallback:
        {
          IVideoDownloadCallback _arg0;
          // The callback arrives as a raw binder and is turned back into an
          // IVideoDownloadCallback; a null binder gives a null callback.
          _arg0 = com.miui.videodownload.IVideoDownloadCallback.Stub.asInterface(data.readStrongBinder());
          this.registerCallback(_arg0);
          // No reply is written; the Proxy sends every call one-way with a null reply Parcel.
          return true;
        }
        case TRANSACTION_unregisterCallback:
        {
          this.unregisterCallback();
          return true;
        }
        case TRANSACTION_startDownload:
        {
          Bundle _arg0;
          // Mirrors writeTypedObject: a 0 flag gives a null extras Bundle.
          _arg0 = _Parcel.readTypedObject(data, Bundle.CREATOR);
          this.startDownload(_arg0);
          return true;
        }
        case TRANSACTION_pauseDownload:
        {
          Bundle _arg0;
          _arg0 = _Parcel.readTypedObject(data, Bundle.CREATOR);
          this.pauseDownload(_arg0);
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements IVideoDownloadService {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote) {
        mRemote = remote;
      }
      @Override
      public android.os.IBinder asBinder() {
        return mRemote;
      }
      @Override public void registerCallback(IVideoDownloadCallback callback) {
        // Taken from Parcel's pool and returned in the finally block, even when transact throws.
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          // Must come first; the receiving stub checks it with enforceInterface before reading any
          // arguments.
          _data.writeInterfaceToken(DESCRIPTOR);
          // Writes the callback's binder so the service can call back into this process; a null
          // callback writes a null binder.
          _data.writeStrongInterface(callback);
          // FLAG_ONEWAY returns as soon as the transaction is queued, so no reply Parcel is
          // needed.
          mRemote.transact(Stub.TRANSACTION_registerCallback, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        catch (android.os.RemoteException e) {
          // RemoteException is rethrown unwrapped, even though the interface methods declare no
          // checked exceptions.
          throw rethrow(e);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void unregisterCallback() {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        catch (android.os.RemoteException e) {
          throw rethrow(e);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void startDownload(Bundle extras) {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Writes a 1 flag and the Bundle, or a lone 0 when extras is null, matching
          // readTypedObject in the stub.
          _Parcel.writeTypedObject(_data, extras, 0);
          mRemote.transact(Stub.TRANSACTION_startDownload, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        catch (android.os.RemoteException e) {
          throw rethrow(e);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void pauseDownload(Bundle extras) {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _Parcel.writeTypedObject(_data, extras, 0);
          mRemote.transact(Stub.TRANSACTION_pauseDownload, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        catch (android.os.RemoteException e) {
          throw rethrow(e);
        }
        finally {
          _data.recycle();
        }
      }
      /** Rethrows a checked exception without wrapping it. */
      @SuppressWarnings("unchecked")
      private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so a checked exception can leave a method that does
        // not declare it. The RuntimeException return type only lets callers write throw
        // rethrow(e).
        throw (T) thrown;
      }
    }
    /**
     * Offsets 0 to 3 from FIRST_CALL_TRANSACTION in declaration order; sender and receiver must
     * use the same numbers.
     */
    static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_startDownload = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_pauseDownload = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
  }
  public static final String DESCRIPTOR = "com.miui.videodownload.IVideoDownloadService";
  public void registerCallback(IVideoDownloadCallback callback);
  public void unregisterCallback();
  public void startDownload(Bundle extras);
  public void pauseDownload(Bundle extras);
  public static class _Parcel {
    static private <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
      if (parcel.readInt() != 0) {
        return c.createFromParcel(parcel);
      }
      return null;
    }
    /**
     * Example: a non-null Bundle is written as int 1 followed by its contents with the given
     * flags, while null becomes just int 0, four bytes.
     */
    static private <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
      if (value != null) {
        parcel.writeInt(1);
        value.writeToParcel(parcel, parcelableFlags);
      } else {
        parcel.writeInt(0);
      }
    }
  }
}
