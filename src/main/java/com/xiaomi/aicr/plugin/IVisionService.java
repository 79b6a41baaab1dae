/*
 * Binder plumbing for a method-less interface: Stub binds itself to its descriptor, and
 * asInterface yields null, the local Stub, or a Proxy around a remote binder, in that order of
 * checks.
 */
package com.xiaomi.aicr.plugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface of the AI service's vision (object and text recognition) plugin, as the manager fetches it from the core
 * service. The manager only holds it; it calls none of its methods.
 */
public interface IVisionService extends IInterface {

    abstract class Stub extends Binder implements IVisionService {
        /**
         * The descriptor used both for attaching the Stub and for the in-process lookup in
         * asInterface; it must match on both ends.
         */
        private static final String DESCRIPTOR = "com.xiaomi.aicr.plugin.IVisionService";

        public Stub() {
            // Registers the Stub with its own binder, so a lookup within the process finds this
            // object.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when it lives in this process, otherwise
         * a Proxy.
         */
        public static IVisionService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IVisionService) {
                return (IVisionService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IVisionService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder; the Proxy sends no transactions of its own.
                return mRemote;
            }
        }
    }
}
