/*
 * Connects this manager to the paint plugin binder through the core service and records the
 * outcome in a PaintManagerStatus field. registerPlugin fetches the binder and sets mService only
 * on an OK status. It then picks UNDOWNLOADED, CONNECTED, UNSUPPORTED or UNCONNECTED and calls any
 * listener with 0 whatever the outcome. unregisterPlugin notifies the listener, resets the status
 * to UNCONNECTED and drops the binder.
 */
package com.xiaomi.aicr.paintmanager;

import android.os.Bundle;
import android.os.IBinder;

import com.xiaomi.aicr.IAiCrCoreService;
import com.xiaomi.aicr.common.ManagerBase;
import com.xiaomi.aicr.common.SmartLog;
import com.xiaomi.aicr.constant.Constants;
import com.xiaomi.aicr.paintservice.IPaintService;

public class PaintManager extends ManagerBase {
    private IPaintService mService;
    /**
     * Starts null. It is tested before connected, so once UNDOWNLOADED is set, a later
     * registerPlugin keeps it even if the binder arrives; only unregisterPlugin moves it back to
     * UNCONNECTED.
     */
    private PaintManagerStatus paintManagerStatus;

    @Override
    protected void registerPlugin(IAiCrCoreService aicrService) {
        SmartLog.i("PaintManager:", "registerPlugin");
        try {
            Bundle result = new Bundle();
            IBinder reqSvrFat = aicrService.getPluginBinder(this, super.toString(),
                    "com.xiaomi.aicr.paintservice.IPaintService", "", result);
            if (result.getInt("Status") == Constants.STATUS_DEFINE.OK.ordinal()) {
                mService = IPaintService.Stub.asInterface(reqSvrFat);
            } else if (result.getInt("Status") == Constants.STATUS_DEFINE
                    .DOWNLOADING_FIRST_USE.ordinal()) {
                paintManagerStatus = PaintManagerStatus.UNDOWNLOADED;
                SmartLog.i("PaintManager:", "paintManagerStatus is UNDOWNLOADED!");
                onFirstTimeUse("com.xiaomi.aicr.paintservice.IPaintService");
            }
        } catch (Exception ex) {
            SmartLog.i("PaintManager:", "fail to fetch plugin service " + ex);
        }
        connected = mService != null;
        if (paintManagerStatus == PaintManagerStatus.UNDOWNLOADED){
            SmartLog.i("PaintManager:", "paintManagerStatus is UNDOWNLOADED!!");
        }else if (connected) {
            paintManagerStatus = PaintManagerStatus.CONNECTED;
            SmartLog.i("PaintManager:", "paintManagerStatus is CONNECTED");
        } else if (!connected && !isSupport("com.xiaomi.aicr.paintservice.IPaintService")) {
            paintManagerStatus = PaintManagerStatus.UNSUPPORTED;
            SmartLog.i("PaintManager:", "paintManagerStatus is UNSUPPORTED");
        } else {
            paintManagerStatus = PaintManagerStatus.UNCONNECTED;
            SmartLog.i("PaintManager:", "paintManagerStatus is UNCONNECTED");
        }

        if (mServiceConn != null) {
            // The argument is 0 for all four statuses, so it does not tell the listener which
            // outcome occurred.
            mServiceConn.onServiceConnected(0);
        }
    }
    @Override
    protected void unregisterPlugin() {
        SmartLog.i("PaintManager:", "unregisterPlugin");
        if (mServiceConn!=null){
            mServiceConn.onServiceDisconnected();
        }
        paintManagerStatus=PaintManagerStatus.UNCONNECTED;
        // Cleared after the listener is told, so the next registerPlugin has to fetch a fresh
        // binder.
        mService = null;

    }

    @Override
    protected void downloadSpeed(String pkgName, long loadSize) {

    }

    protected PaintManager() {
        super(null);
    }
}
