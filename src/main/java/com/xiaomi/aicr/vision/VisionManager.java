/*
 * Connects to the vision plugin through the core service agent and reports the result through the
 * connection callback, mServiceConn. registerPlugin asks the agent for the plugin binder, and only
 * an OK status in the returned Bundle turns that binder into a proxy. A first-use download status
 * calls onFirstTimeUse instead. unregisterPlugin clears the proxy and signals disconnection.
 */
package com.xiaomi.aicr.vision;

import android.os.Bundle;
import android.os.IBinder;

import com.xiaomi.aicr.IAiCrCoreService;
import com.xiaomi.aicr.common.ManagerBase;
import com.xiaomi.aicr.common.SmartLog;
import com.xiaomi.aicr.constant.Constants;
import com.xiaomi.aicr.plugin.IVisionService;

/**
 * VisionManager provide interfaces to access vision functionalities
 */

public class VisionManager extends ManagerBase{

    /**
     * Stays null until registerPlugin sees an OK status, and is set back to null by
     * unregisterPlugin.
     */
    IVisionService mService;

    @Override
    protected void downloadSpeed(String path, long speed) {

    }

    @Override
    protected void registerPlugin(IAiCrCoreService agent) {
        // 获取指定capablity的安装状态
        try {
            Bundle bundle = new Bundle();
            // The agent writes an int "Status" into bundle. This manager passes an empty version
            // string, where the image segment manager passes "5.0".
            IBinder binder = agent.getPluginBinder(
                    this, super.toString(), IVisionService.class.getName(), "", bundle);
            // Bundle.getInt returns 0 for a missing key, so an absent status matches whichever
            // STATUS_DEFINE constant has ordinal 0.
            int serviceStatus = bundle.getInt("Status");
            if (serviceStatus == Constants.STATUS_DEFINE.OK.ordinal()) {
                mService = IVisionService.Stub.asInterface(binder);
            } else if (serviceStatus == Constants.STATUS_DEFINE.DOWNLOADING_FIRST_USE.ordinal()) {
                onFirstTimeUse(IVisionService.class.getName());
            }
        } catch (Exception e) {
            SmartLog.d("VisionManager", "fail to fetch plugin service " + e);
        }
        // Stays false after an exception or any non-OK status, because mService is then still
        // null.
        connected = (mService != null);
        // With no proxy, the callback fires only for an unsupported capability. A plugin that is
        // still downloading gets no callback here.
        if (mServiceConn!= null && connected) {
            mServiceConn.onServiceConnected(Constants.STATUS_DEFINE.OK.ordinal());
        } else if (mServiceConn!= null
                && !connected && !isSupport(IVisionService.class.getName())) {
            mServiceConn.onServiceConnected(Constants.STATUS_DEFINE.UNSUPPORTED_CAPABILITY.ordinal());
        }
    }

    /**
     * Drops the plugin proxy and notifies the connection.
     */
    @Override
    protected void unregisterPlugin() {
        SmartLog.d("VisionManager", "Service 断开连接");
        mService = null;
        if (mServiceConn != null) {
            mServiceConn.onServiceDisconnected();
        }
    }

    protected VisionManager() {
        super(null);
    }

    public interface VisionCallback {

    }
}
