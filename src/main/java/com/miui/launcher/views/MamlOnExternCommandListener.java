/*
 * Holds a private ScreenElementRoot.OnExternCommandListener that overrides nothing and is never
 * exposed.
 */
package com.miui.launcher.views;

import miui.maml.ScreenElementRoot;

public class MamlOnExternCommandListener {
    private ScreenElementRoot.OnExternCommandListener mListenerDelegate = new ScreenElementRoot.OnExternCommandListener() {
    };
}
