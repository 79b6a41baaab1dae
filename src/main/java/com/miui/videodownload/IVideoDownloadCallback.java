/*
 * Binder callback for download state changes, with one method taking an int state and an optional
 * Bundle. Stub.asInterface hands back the local object when the binder lives in this process and
 * otherwise wraps it in a Proxy. Stub.onTransact checks the interface token, reads the arguments
 * in declaration order and calls onDownloadstatechanged.
 */
package com.miui.videodownload;

import android.os.Bundle;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public interface IVideoDownloadCallback extends IInterface {
  /**
   * Default implementation for IVideoDownloadCallback.
   */
  public static class Default implements IVideoDownloadCallback {
    @Override public void onDownloadstatechanged(int state, Bundle info) {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements IVideoDownloadCallback {
    @SuppressWarnings("this-escape")
    public Stub() {
      // Registers this object under DESCRIPTOR, which lets queryLocalInterface in asInterface
      // return it directly instead of a Proxy.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an IVideoDownloadCallback interface,
     * generating a proxy if needed.
     */
    public static IVideoDownloadCallback asInterface(android.os.IBinder obj) {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof IVideoDownloadCallback))) {
        return (IVideoDownloadCallback)iin;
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
      // Only user-defined codes carry an interface token; system codes such as
      // INTERFACE_TRANSACTION are answered without one.
      if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(descriptor);
      }
      switch (code) {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_onDownloadstatechanged:
        {
          int _arg0;
          _arg0 = data.readInt();
          Bundle _arg1;
          // A leading 0 flag yields a null Bundle, so implementations must accept null info.
          _arg1 = _Parcel.readTypedObject(data, Bundle.CREATOR);
          this.onDownloadstatechanged(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Codes not listed here fall through to Binder's default handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements IVideoDownloadCallback {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote) {
        mRemote = remote;
      }
      @Override
      public android.os.IBinder asBinder() {
        return mRemote;
      }
      @Override public void onDownloadstatechanged(int state, Bundle info) {
      }
    }
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION and must agree between sender and receiver.
     */
    static final int TRANSACTION_onDownloadstatechanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
  }
  public static final String DESCRIPTOR = "com.miui.videodownload.IVideoDownloadCallback";
  public void onDownloadstatechanged(int state, Bundle info);
  public static class _Parcel {
    static private <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
      // Reads the presence flag written before a Parcelable: 0 returns null without touching the
      // Creator, and any other value lets the Creator read the object.
      if (parcel.readInt() != 0) {
        return c.createFromParcel(parcel);
      }
      return null;
    }
  }
}
