// The keyguard's side of the editor link: the editor sends its commands (action_editor_ready,
// action_send_template_data, action_request_exit_editor, ...) through it.
package com.miui.keyguardeditor;

import android.os.Bundle;

interface IMiuiKeyguardEditorCallback {
    void sendCommand(String command, in Bundle bundle);
}
