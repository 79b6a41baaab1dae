/*
 * Singleton, created eagerly behind a private constructor, whose reflection handles, thread id and
 * disabled flag start empty and are not set by the code here.
 */
package com.miui.keyguard.editor.utils;

import java.lang.reflect.Method;

public class BoostHelper {
    private static final BoostHelper sInjector = new BoostHelper();
    private Class<?> mProcessManagerClass = null;
    private Method mSchedThreadsMethod = null;
    private Method mSchedThreadsMethodLegacy = null;
    private int mRenderThreadTid = 0;
    private boolean mIsSchedThreadDisabled = false;

    private BoostHelper() {
    }
}
