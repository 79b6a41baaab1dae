/*
 * Receives scenario-change transactions and unpacks a long scene, an int flag and a RimParameter
 * using the reflected handles cached in IxviZo. It passes them on to callback with the
 * RimParameter turned into a Bundle, so both fields must be set before any transaction arrives.
 */
package com.ixvizo;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

class ScenarioCallbackBinder extends Binder {

    IxviZo ixviZo;
    IxviZo.ScenarioCallback callback;

    // 重写onTransact方法，用于处理传入的事务
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        // 尝试处理传入的事务数据
        try {
            // 检查描述符是否有效
            if (ixviZo.mInterfaceDescriptor != null) {
                data.enforceInterface(ixviZo.mInterfaceDescriptor);
            }

            // 读取场景、状态和RimParameter对象的值
            long scene = data.readLong();
            // The flag travels as an int; any nonzero value means start.
            boolean isStart = data.readInt() != 0;

            Object rim = ixviZo.mParcelReadTypedObject.invoke(data, ixviZo.mRimCreator);
            Bundle bundle = (Bundle) ixviZo.mToBundle.invoke(rim);

            callback.onScenarioChanged(scene, isStart, bundle);

        } catch (Throwable th) {
            // 捕获并打印异常信息
            System.out.println("CoreIxviZo onTransact error: " + th);
        }
        return true;
    }
}
