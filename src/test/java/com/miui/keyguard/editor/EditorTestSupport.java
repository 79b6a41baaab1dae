package com.miui.keyguard.editor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

/**
 * What the editor's tests share: the editor process's start (the application delegate of
 * ":keyguardeditor" runs EditorApplicationProxy) and view lookups.
 */
final class EditorTestSupport {
    private static boolean started;

    private EditorTestSupport() {
    }

    static Application startEditorProcess() {
        Application app = RuntimeEnvironment.getApplication();
        if (!started) {
            new EditorApplicationProxy(app).onCreate();
            started = true;
        }
        return app;
    }

    static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
