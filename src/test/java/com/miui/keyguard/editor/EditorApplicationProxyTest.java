/*
 * Checks that starting the application in the ":keyguardeditor" process picks the editor's
 * delegate. That delegate publishes the application and a CrossListPreloader through
 * EditorApplicationProxy's companion, then starts a preload of preset templates. The test reads
 * that preload's result the way the browser would: it waits, by reflection, until the preloader
 * has created its hand-over queue, then takes one wrapper from it and expects a single floor of
 * the three classic clock presets. setUp first clears the singletons an earlier test left behind,
 * so the delegate starts from nothing.
 */
package com.miui.keyguard.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.miui.aod.ApplicationDelegate;
import com.miui.aod.KgEditorApplicationDelegate;
import com.miui.keyguard.editor.data.EditorDataTestSupport;
import com.miui.keyguard.editor.homepage.bean.FloorItemBean;
import com.miui.keyguard.editor.homepage.bean.TemplateItemBean;
import com.miui.keyguard.editor.homepage.model.CrossListPreloader;
import com.miui.keyguard.editor.homepage.model.PreloadWrapper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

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
    public void keyguardEditorProcessStartsTheEditorProxyAndPreloads() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // The process name is set before getDelegate is called, because the instanceof check below
        // depends on which delegate that name selects.
        ShadowApplication.setProcessName("com.miui.aod:keyguardeditor");
        ApplicationDelegate delegate = ApplicationDelegate.getDelegate(app);
        assertTrue(delegate instanceof KgEditorApplicationDelegate);

        // The asserts below read the proxy's companion state, which this call fills.
        delegate.onCreateAfterSuper();

        assertSame(app, EditorApplicationProxy.Companion.getApplication());
        assertNotNull(EditorApplicationProxy.Companion.getCrossListPreloader());

        // the preload reads the device's presets (assets/preset_cross_config.json, their wallpapers under
        // product/media/wallpaper) into one floor of preset templates for the browser
        List<FloorItemBean> floors = takePreloadedPresets(EditorApplicationProxy.Companion.getCrossListPreloader());
        assertEquals(1, floors.size());
        List<String> clocks = new ArrayList<>();
        for (TemplateItemBean item : floors.get(0).getItems()) {
            clocks.add(item.getPreset().getBindItemConfig().getTemplateId());
        }
        // The items are compared in floor order, so a change in the presets' order also fails this
        // check.
        assertEquals(List.of("classic", "classic_plus", "classic_max"), clocks);
    }

    /** The preload hands its presets over once, to the browser that asks while it waits. */
    @SuppressWarnings("unchecked")
    private static List<FloorItemBean> takePreloadedPresets(CrossListPreloader preloader) throws Exception {
        // The field stays null until the preload's background work creates its queue, so it is
        // read repeatedly rather than once.
        Field field = CrossListPreloader.class.getDeclaredField("allPresetTemplatesBean");
        field.setAccessible(true);
        SynchronousQueue<Object> queue = null;
        // Up to 400 reads 25 ms apart, about 10 seconds, before the null check below fails the
        // test.
        for (int i = 0; i < 400 && queue == null; i++) {
            queue = (SynchronousQueue<Object>) field.get(preloader);
            Thread.sleep(25);
        }
        assertNotNull("the preload starts reading the presets", queue);
        // A SynchronousQueue stores nothing, so poll succeeds only while the preload is blocked
        // offering its wrapper. The 20 s bound covers reading the presets and their wallpapers.
        PreloadWrapper<?> wrapper = (PreloadWrapper<?>) queue.poll(20, TimeUnit.SECONDS);
        assertNotNull("the preload hands over the presets", wrapper);
        return (List<FloorItemBean>) wrapper.getData();
    }
}
