package com.miui.keyguard.editor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.miui.aod.ApplicationDelegate;
import com.miui.aod.KgEditorApplicationDelegate;
import com.miui.keyguard.editor.data.EditorDataTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import miuix.app.Application;

@RunWith(RobolectricTestRunner.class)
public class EditorApplicationProxyTest {

    @Before
    public void setUp() throws Exception {
        EditorDataTestSupport.startNewProcess();
    }

    @Test
    public void keyguardEditorProcessStartsTheEditorProxyAndPreloads() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        ShadowApplication.setProcessName("com.miui.aod:keyguardeditor");
        ApplicationDelegate delegate = ApplicationDelegate.getDelegate(app);
        assertTrue(delegate instanceof KgEditorApplicationDelegate);

        delegate.onCreateAfterSuper();

        assertSame(app, EditorApplicationProxy.Companion.getApplication());
        assertNotNull(EditorApplicationProxy.Companion.getCrossListPreloader());
    }
}
