/*
 * Declares a package-private ScreenElementFactory subclass with no overrides.
 */
package com.miui.launcher.utils;

import miui.maml.elements.ScreenElementFactory;

public class MamlUtils {

    static class LockscreenElementFactory extends ScreenElementFactory {
    }

}
