/*
 * Connects this manager to a plugin binder obtained from the core service and reports the outcome
 * to the registered connection listener. registerPlugin asks the core service for the binder and
 * wraps it when the returned Bundle status is OK. It starts first-use handling when the status
 * reports a download, then notifies mServiceConn with OK or unsupported. unregisterPlugin only
 * forwards a disconnect to the listener.
 */
package com.xiaomi.aicr.nlp;

import android.os.Bundle;
import android.os.IBinder;

import com.xiaomi.aicr.IAiCrCoreService;
import com.xiaomi.aicr.common.ManagerBase;
import com.xiaomi.aicr.common.SmartLog;
import com.xiaomi.aicr.constant.Constants;
import com.xiaomi.aicr.plugin.INerService;

public class NLPManager extends ManagerBase {

    private INerService mService;

    @Override
    protected void registerPlugin(IAiCrCoreService aicrService) {
        // Cleared first so that a failed or non-OK lookup cannot leave a binder from an earlier
        // registration in place.
        mService = null;
        try {
            // getPluginBinder fills this Bundle; its "Status" int is compared against
            // STATUS_DEFINE ordinals.
            Bundle result = new Bundle();
            IBinder reqSvrFat = aicrService.getPluginBinder(this, super.toString(),
                    "com.xiaomi.aicr.plugin.INerService", "", result);
            if (result.getInt("Status") == Constants.STATUS_DEFINE.OK.ordinal()) {
                mService = INerService.Stub.asInterface(reqSvrFat);
            } else if (result.getInt("Status")
                    == Constants.STATUS_DEFINE.DOWNLOADING_FIRST_USE.ordinal()) {
                onFirstTimeUse("com.xiaomi.aicr.plugin.INerService");
            }
        } catch (Exception ex) {
            SmartLog.d("NLPManager", "fail to fetch plugin service " + ex);
        }
        // connected follows mService, which this method sets only when the status is OK. A
        // first-use download or a thrown call leaves it null.
        connected = mService != null;
        if (mServiceConn != null && connected) {
            mServiceConn.onServiceConnected(Constants.STATUS_DEFINE.OK.ordinal());
        } else {
            // A plugin that is not connected but is supported, such as one still downloading, gets
            // no callback from this method.
            if (mServiceConn != null && !connected
                    && !isSupport("com.xiaomi.aicr.plugin.INerService")) {
                mServiceConn.onServiceConnected(
                        Constants.STATUS_DEFINE.UNSUPPORTED_CAPABILITY.ordinal());
            }
        }
    }

    @Override
    protected void unregisterPlugin() {
        SmartLog.d("NLPManager", "Service 断开连接");
        if (mServiceConn != null) {
            mServiceConn.onServiceDisconnected();
        }
    }

    @Override
    protected void downloadSpeed(String capability, long speed) {

    }

    /**
     * Protected, so instances are created only within this package or by subclasses.
     */
    protected NLPManager() {
        super(null);
    }
}
