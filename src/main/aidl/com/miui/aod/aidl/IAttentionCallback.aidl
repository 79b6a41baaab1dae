// The attention service's result callback (the system's attention check), as the display's AttentionManager
// receives it: the check's status with its time, or an error code.
package com.miui.aod.aidl;

oneway interface IAttentionCallback {
    void onSuccess(int result, long timestamp);
    void onFailure(int error);
}
