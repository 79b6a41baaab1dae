/*
 * Keeps one lazily created, process-wide configuration object, whose isInitCross flag starts true.
 */
package com.miui.keyguard.editor.utils;

public class KeyguardEditorConfig {
    private static volatile KeyguardEditorConfig instance;
    private boolean isInitCross = true;

    /**
     * Double-checked locking: the volatile field lets threads that skip the lock see only a fully
     * built instance.
     */
    public static KeyguardEditorConfig getInstance() {
        if (instance == null) {
            synchronized (KeyguardEditorConfig.class) {
                if (instance == null) {
                    instance = new KeyguardEditorConfig();
                }
            }
        }
        return instance;
    }

    public boolean isInitCross() {
        return this.isInitCross;
    }
}
