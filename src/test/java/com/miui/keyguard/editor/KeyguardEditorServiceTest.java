/*
 * Drives KeyguardEditorService through its AIDL interface as the keyguard would. A callback is
 * registered, commands sent by EditorServiceManager are checked to arrive there, and commands sent
 * to the service are checked to move the manager's state. Outgoing commands reach the callback at
 * once, while incoming ones take effect only after the main looper is idled. Unregistering the
 * callback ends delivery.
 */
package com.miui.keyguard.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.miui.keyguard.editor.data.bean.ClockInfo;
import com.miui.keyguard.editor.data.bean.TemplateConfig;
import com.miui.keyguardeditor.IMiuiKeyguardEditorCallback;
import com.miui.keyguardeditor.IMiuiKeyguardEditorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyguardEditorServiceTest {

    @Test
    public void boundClientSendsCommandsAndReceivesTheEditorCommands() throws Exception {
        KeyguardEditorService service = Robolectric.buildService(KeyguardEditorService.class).create().get();
        // The binder is local, so asInterface gives the stub itself; callback calls are
        // synchronous and the lists can be checked right after each send.
        IMiuiKeyguardEditorService editor = IMiuiKeyguardEditorService.Stub.asInterface(service.onBind(new Intent()));
        List<String> received = new ArrayList<>();
        List<Bundle> bundles = new ArrayList<>();
        editor.registerCallback(new IMiuiKeyguardEditorCallback.Stub() {
            @Override
            public void sendCommand(String command, Bundle bundle) {
                received.add(command);
                bundles.add(bundle);
            }
        });
        // The same singleton whose state the service's incoming commands change below.
        EditorServiceManager manager = EditorServiceManager.Companion.getInstance();

        // The editor's commands reach the registered keyguard callback
        manager.sendEditorReadyCommand();
        assertEquals(EditorServiceManager.EditorState.READY, manager.getCurrentState());
        TemplateConfig template = new TemplateConfig(3, new ClockInfo(), null, null, null, null, null,
                "classic", null, 0, 0);
        assertTrue(manager.sendTemplateData(template));
        assertEquals("action_editor_ready", received.get(0));
        assertEquals("action_send_template_data", received.get(1));
        // The template is sent as JSON under templateData; only its templateName field is checked.
        assertTrue(bundles.get(1).getString("templateData").contains("\"templateName\":\"classic\""));

        // The keyguard's commands change the editor's state on the main thread
        editor.sendCommand("action_keyguard_unlocked", new Bundle());
        // Reading the state before this idle would still give READY, because the command's
        // handling waits on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EditorServiceManager.EditorState.SHOWING, manager.getCurrentState());
        Bundle start = new Bundle();
        // With isUnlock false the transformer animation leads to SHOWBOUNCER.
        start.putBoolean("isUnlock", false);
        editor.sendCommand("action_start_transformer_animation", start);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EditorServiceManager.EditorState.SHOWBOUNCER, manager.getCurrentState());
        editor.sendCommand("action_exit_without_unlock", new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EditorServiceManager.EditorState.EXITING, manager.getCurrentState());

        // Without a callback nothing more is delivered
        editor.unregisterCallback();
        manager.sendEditorReadyCommand();
        // Still only the two commands from before, ready and template data; the second ready
        // command was not delivered.
        assertEquals(2, received.size());
    }
}
