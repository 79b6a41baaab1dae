/*
 * Specialises ManagerBase for the plugin interface IMIotAlgoService. When the core service
 * connects or reports a download, registerPlugin asks it for the plugin binder. It then interprets
 * the returned Status code and reports the outcome to the optional AiServiceConnection callback.
 */
package com.xiaomi.aicr.miot;

import android.os.Bundle;
import android.os.IBinder;

import com.xiaomi.aicr.IAiCrCoreService;
import com.xiaomi.aicr.common.ManagerBase;
import com.xiaomi.aicr.common.SmartLog;
import com.xiaomi.aicr.constant.Constants;
import com.xiaomi.aicr.plugin.IMIotAlgoService;

public class MIotManager extends ManagerBase {
    private IMIotAlgoService mService;

    protected MIotManager() {
        super(null);
    }
    @Override
    protected void downloadSpeed(String capability, long speed) {
    }

    @Override
    protected void registerPlugin(IAiCrCoreService coreService) {
        IBinder binder = null;
        try {
            Bundle fetchInfo = new Bundle();
            // The service writes its result code into fetchInfo under "Status". The binder is used
            // only when that code equals OK's ordinal.
            binder = coreService.getPluginBinder(this, super.toString(), "com.xiaomi.aicr.plugin.IMIotAlgoService", "", fetchInfo);
            int res = fetchInfo.getInt("Status");
            if (res == Constants.STATUS_DEFINE.OK.ordinal()) {
                mService = IMIotAlgoService.Stub.asInterface(binder);
            } else if(res == Constants.STATUS_DEFINE.DOWNLOADING_FIRST_USE.ordinal()) {
                // While the plugin is downloading for first use, mService stays null. A later
                // onDownload call from the service runs this method again.
                onFirstTimeUse("com.xiaomi.aicr.plugin.IMIotAlgoService");
            }
        } catch (Exception e) {
            SmartLog.d("HMindManager", "fail to fetch plugin service " + e);
        }
        // connected reflects only whether a plugin proxy is held.
        connected = mService != null;
        // The callback hears OK when connected, or UNSUPPORTED_CAPABILITY when not connected and
        // isSupport also fails. In any other case, such as downloading, it hears nothing yet.
        if (mServiceConn != null && connected) mServiceConn.onServiceConnected(Constants.STATUS_DEFINE.OK.ordinal());
        else if (mServiceConn != null && !connected && !isSupport("com.xiaomi.aicr.plugin.IMIotAlgoService")) mServiceConn.onServiceConnected(Constants.STATUS_DEFINE.UNSUPPORTED_CAPABILITY.ordinal());
    }

    @Override
    protected void unregisterPlugin() {
        SmartLog.d("HMindManager", "Service 断开连接");
        // Drops the plugin proxy so a stale binder is not used after the core service goes away.
        mService = null;
        if (mServiceConn != null) mServiceConn.onServiceDisconnected();
    }
}
