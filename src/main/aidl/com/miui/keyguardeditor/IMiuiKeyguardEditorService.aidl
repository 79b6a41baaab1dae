// The editor's service that the keyguard binds: it registers its callback and sends commands.
package com.miui.keyguardeditor;

import android.os.Bundle;

import com.miui.keyguardeditor.IMiuiKeyguardEditorCallback;

interface IMiuiKeyguardEditorService {
    void registerCallback(IMiuiKeyguardEditorCallback callback);
    void unregisterCallback();
    void sendCommand(String action, in Bundle bundle);
}
