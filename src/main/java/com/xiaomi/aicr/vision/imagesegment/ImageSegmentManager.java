/*
 * Client wrapper for the image segmentation plugin. It gets the plugin proxy from the core service
 * agent, reports connection state through mServiceConn, and forwards model setup and segmentation
 * calls. Each forwarding method first checks mService and returns a default, -1 or null, when no
 * proxy is bound. A caller therefore cannot tell an unbound plugin from a failed remote call
 * except through the log. The shown code enforces no order between the init methods and segment.
 */
package com.xiaomi.aicr.vision.imagesegment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.xiaomi.aicr.IAiCrCoreService;
import com.xiaomi.aicr.common.AiServiceConnection;
import com.xiaomi.aicr.common.ManagerBase;
import com.xiaomi.aicr.common.SmartLog;
import com.xiaomi.aicr.constant.Constants;
import com.xiaomi.aicr.plugin.IImageSegmentService;
import com.xiaomi.aicr.vision.VisionAttribute;

public class ImageSegmentManager extends ManagerBase {

    /**
     * Stays null until registerPlugin receives an OK status, and is set back to null by
     * unregisterPlugin, so every method below checks it first.
     */
    IImageSegmentService mService;

    public ImageSegmentManager(Context context, AiServiceConnection connection) {
        super(context, connection);
    }

    @Override
    protected void registerPlugin(IAiCrCoreService agent) {
        // 获取指定capablity的安装状态
        try {
            Bundle bundle = new Bundle();
            // Asks for plugin version "5.0". The agent writes its verdict into bundle under
            // "Status".
            IBinder binder = agent.getPluginBinder(
                    this, super.toString(), IImageSegmentService.class.getName(), "5.0", bundle);
            // Bundle.getInt returns 0 when "Status" is missing, so that case is compared as
            // ordinal 0.
            int serviceStatus = bundle.getInt("Status");
            if (serviceStatus == Constants.STATUS_DEFINE.OK.ordinal()) {
                mService = IImageSegmentService.Stub.asInterface(binder);
            } else if (serviceStatus == Constants.STATUS_DEFINE.DOWNLOADING_FIRST_USE.ordinal()) {
                onFirstTimeUse(IImageSegmentService.class.getName());
            }
        } catch (Exception e) {
            SmartLog.d("ImageSegmentManager", "fail to fetch plugin service " + e);
        }
        // A thrown exception or a non-OK status leaves mService null, so connected is false.
        connected = (mService != null);
        // With no proxy, a callback is sent only when the capability is unsupported. A first-use
        // download produces no callback here.
        if (mServiceConn!= null && connected) {
            mServiceConn.onServiceConnected(Constants.STATUS_DEFINE.OK.ordinal());
        } else if (mServiceConn!= null
                && !connected && !isSupport(IImageSegmentService.class.getName())) {
            mServiceConn.onServiceConnected(Constants.STATUS_DEFINE.UNSUPPORTED_CAPABILITY.ordinal());
        }
    }

    /**
     * Drops the plugin proxy and notifies the connection.
     */
    @Override
    protected void unregisterPlugin() {
        SmartLog.d("ImageSegmentManager", "Service 断开连接");
        // After this, the init and segment calls return their defaults without contacting the
        // plugin.
        mService = null;
        if (mServiceConn != null) {
            mServiceConn.onServiceDisconnected();
        }
    }

    @Override
    protected void downloadSpeed(String path, long speed) {

    }

    /**
     * brief 初始化文件缓存
     */
    public int initAlgorithmCachePath() {
        // Returns -1 when unbound. This method catches any Exception, not only RemoteException, so
        // runtime failures in the remote call also give -1.
        int status = -1;
        try {
            SmartLog.d("ImageSegmentManager", "initAlgorithmCachePath");
            if (mService != null) {
                status = mService.initAlgorithmCachePath();
            }
        } catch (Exception e) {
            SmartLog.e("ImageSegmentManager", "initAlgorithmCachePath exception: " + e);
        }
        return status;
    }

    /**
     * brief 初始化人体解析模型
     */
    public int initPersonModel() {
        // Returns -1 when no service is bound or on a RemoteException.
        int status = -1;
        SmartLog.d("ImageSegmentManager", "initPersonModel");
        try {
            if (mService != null) {
                status = mService.initPersonModel();
            }
        } catch (RemoteException e) {
            SmartLog.e("ImageSegmentManager", "initPersonModel exception: " + e);
        }
        return status;
    }

    /**
     * brief 初始化天空解析模型
     */
    public int initSkyModel() {
        // Returns -1 when no service is bound or on a RemoteException.
        int status = -1;
        SmartLog.d("ImageSegmentManager", "initSkyModel");
        try {
            if (mService != null) {
                status = mService.initSkyModel();
            }
        } catch (RemoteException e) {
            SmartLog.e("ImageSegmentManager", "initSkyModel exception: " + e);
        }
        return status;
    }

    /**
     * brief entrance of image segment
     */
    public SegmentResult segment(Bitmap bitmap, VisionAttribute attr) {
        // Stays null if no proxy is bound or the remote call throws RemoteException.
        SegmentResult segmentResult = null;
        SmartLog.d("ImageSegmentManager", "segment bitmap");
        // Null inputs throw at once, before any remote call, while a missing service silently
        // returns null.
        if (bitmap == null || attr == null) {
            throw new NullPointerException("bitmap or attr is null");
        }
            try {
                if (mService != null) {
                    segmentResult = mService.segment(bitmap, attr);
                }
            } catch (RemoteException e) {
                SmartLog.e("ImageSegmentManager", "segment exception: " + e);
            }
        return segmentResult;
    }

    public Bitmap depth_segmentMainFunc(Bitmap bitmap) {
        // Returns null when unbound or on RemoteException; a null input throws first.
        Bitmap bitmapSeg = null;
        SmartLog.d("ImageSegmentManager", "depth_segmentMainFunc");
        if (bitmap == null) {
            throw new NullPointerException("bitmap is null");
        }
        try {
            if (mService != null) {
                bitmapSeg = mService.depthSegmentMainFunc(bitmap);
            }
        } catch (RemoteException e) {
            SmartLog.e("ImageSegmentManager", "depth_segment exception: " + e);
        }
        return bitmapSeg;
    }

    public String depth_getSegmentMainFuncVersion(){
        // Stays null when no proxy is bound or the remote call fails.
        String version = null;
        SmartLog.d("ImageSegmentManager", "depth_getSegmentMainFuncVersion");
        try {
            if (mService != null) {
                version = mService.getDepthSegmentMainFuncVersion();
            }
        } catch (RemoteException e) {
            SmartLog.e("ImageSegmentManager", "depth_getSegmentMainFuncVersion exception: " + e);
        }
        return version;
    }
}
