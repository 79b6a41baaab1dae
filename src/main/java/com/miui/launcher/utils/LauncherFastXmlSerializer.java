/*
 * Holds a private FastXmlSerializer instance and exposes no methods.
 */
package com.miui.launcher.utils;

import com.android.internal.util.FastXmlSerializer;

public class LauncherFastXmlSerializer {
    private FastXmlSerializer mInstance = new FastXmlSerializer();

}
