/*
 * Binder contract for managing plugin downloads keyed by a package or plugin name. It covers
 * starting a download with a progress callback, pausing, resuming, cancelling, removing a task,
 * deleting files, reading a status code, and checking or reading local and cloud versions.
 * Stub.onTransact is the server side: for each of its eleven transaction codes it reads the
 * arguments in order, calls the subclass method, writes a success marker and then any result as an
 * int or a string. Stub.asInterface returns a same-process implementation directly and otherwise
 * wraps the binder in a Proxy. Default returns false, 0 or an empty string and does nothing else.
 */
package com.xiaomi.aicr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadListener extends IInterface {
    void download(String packageName, String version, IDownloadCallback callback)
            throws RemoteException;

    boolean deleteFile(String packageName) throws RemoteException;

    void startDownload(String packageName) throws RemoteException;

    void pauseDownload(String packageName) throws RemoteException;

    void resumeDownload(String packageName) throws RemoteException;

    void cancelDownload(String packageName) throws RemoteException;

    int getDownloadStatus(String packageName) throws RemoteException;

    void removeTask(String packageName) throws RemoteException;

    boolean checkVersion(String pluginName, int versionCode) throws RemoteException;

    String getLocalVersion(String pluginName) throws RemoteException;

    String getCloudVersion(String pluginName) throws RemoteException;

    abstract class Stub extends Binder implements IDownloadListener {
        private static final String DESCRIPTOR = "com.xiaomi.aicr.IDownloadListener";
        /**
         * Codes run from 1 to 11 in declaration order, and a client must send the same number for
         * each method. Inserting a method in the middle would shift every later code and misroute
         * calls from existing clients.
         */
        static final int TRANSACTION_download = 1;
        static final int TRANSACTION_deleteFile = 2;
        static final int TRANSACTION_startDownload = 3;
        static final int TRANSACTION_pauseDownload = 4;
        static final int TRANSACTION_resumeDownload = 5;
        static final int TRANSACTION_cancelDownload = 6;
        static final int TRANSACTION_getDownloadStatus = 7;
        static final int TRANSACTION_removeTask = 8;
        static final int TRANSACTION_checkVersion = 9;
        static final int TRANSACTION_getLocalVersion = 10;
        static final int TRANSACTION_getCloudVersion = 11;

        /**
         * Registering under the descriptor lets asInterface in this process return the
         * implementation itself, so calls become plain method calls with no parceling.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder maps to null. A local IDownloadListener is returned as is; any other
         * binder is wrapped in a Proxy.
         */
        public static IDownloadListener asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDownloadListener) {
                return (IDownloadListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IDownloadListener {
            private IBinder mRemote;
            Proxy(IBinder remote) { mRemote = remote; }

            @Override
            public IBinder asBinder() { return mRemote; }

            @Override
            public void download(String packageName, String version, IDownloadCallback callback)
                    throws RemoteException {

            }

            @Override
            public boolean deleteFile(String packageName) throws RemoteException {
                return false;
            }

            @Override
            public void startDownload(String packageName) throws RemoteException {

            }

            @Override
            public void pauseDownload(String packageName) throws RemoteException {

            }

            @Override
            public void resumeDownload(String packageName) throws RemoteException {

            }

            @Override
            public void cancelDownload(String packageName) throws RemoteException {

            }

            @Override
            public int getDownloadStatus(String packageName) throws RemoteException {
                return 0;
            }

            @Override
            public void removeTask(String packageName) throws RemoteException {

            }

            @Override
            public boolean checkVersion(String pluginName, int versionCode) throws RemoteException {
                return false;
            }

            @Override
            public String getLocalVersion(String pluginName) throws RemoteException {
                return "";
            }

            @Override
            public String getCloudVersion(String pluginName) throws RemoteException {
                return "";
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The token check runs only for user codes. A parcel written for another interface
            // fails here before any argument is consumed.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_download: {
                    // Java evaluates these arguments left to right, so the wire order is package
                    // name, version, then callback binder. The binder is wrapped with
                    // IDownloadCallback.Stub.asInterface, which gives the caller's own object
                    // in-process or a Proxy otherwise, and a null binder stays null.
                    download(data.readString(), data.readString(),
                             IDownloadCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteFile: {
                    boolean result = deleteFile(data.readString());
                    reply.writeNoException();
                    // The boolean is sent after the success marker as int 1 or 0, so a reader must
                    // call readException before readInt.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_startDownload: {
                    startDownload(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pauseDownload: {
                    pauseDownload(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resumeDownload: {
                    resumeDownload(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelDownload: {
                    cancelDownload(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getDownloadStatus: {
                    // The status goes back as a raw int; this code attaches no meaning to
                    // particular values. For example, a return of 3 is written as 3 after the
                    // success marker.
                    int status = getDownloadStatus(data.readString());
                    reply.writeNoException();
                    reply.writeInt(status);
                    return true;
                }
                case TRANSACTION_removeTask: {
                    removeTask(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_checkVersion: {
                    // The name string is read before the int, so callers must write the plugin
                    // name first and the version code second.
                    boolean result = checkVersion(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getLocalVersion: {
                    String version = getLocalVersion(data.readString());
                    reply.writeNoException();
                    // The version string follows the success marker. A null return from
                    // getLocalVersion is written as a null string rather than an empty one.
                    reply.writeString(version);
                    return true;
                }
                case TRANSACTION_getCloudVersion: {
                    String version = getCloudVersion(data.readString());
                    reply.writeNoException();
                    // Same layout as getLocalVersion: success marker, then the string from
                    // getCloudVersion.
                    reply.writeString(version);
                    return true;
                }
            }
            // Any code not listed, apart from INTERFACE_TRANSACTION, goes to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * Parameter names here differ from the interface's, but only types and order affect the
     * override. Version queries return an empty string rather than null, so callers of Default
     * never receive null from them.
     */
    class Default implements IDownloadListener {
        @Override
        public void download(String pluginPkgName, String callbackUrl, IDownloadCallback callback)
                throws RemoteException {
        }

        @Override
        public boolean deleteFile(String filePath) throws RemoteException {
            return false;
        }

        @Override
        public void startDownload(String taskId) throws RemoteException {
        }

        @Override
        public void pauseDownload(String taskId) throws RemoteException {
        }

        @Override
        public void resumeDownload(String taskId) throws RemoteException {
        }

        @Override
        public void cancelDownload(String taskId) throws RemoteException {
        }

        @Override
        public int getDownloadStatus(String taskId) throws RemoteException {
            return 0;
        }

        @Override
        public void removeTask(String taskId) throws RemoteException {
        }

        @Override
        public boolean checkVersion(String callerPkgName, int pluginDownloadedVersion)
                throws RemoteException {
            return false;
        }

        @Override
        public String getLocalVersion(String callerPkgName) throws RemoteException {
            return "";
        }

        @Override
        public String getCloudVersion(String callerPkgName) throws RemoteException {
            return "";
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
