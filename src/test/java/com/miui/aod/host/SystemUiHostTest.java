package com.miui.aod.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.miui.aod.AODView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/**
 * The start command of the always-on display: the system UI stand-in loads the plug-in, starts the
 * dream, passes a few actions, writes a PNG of what the container shows and stops the dream.
 * Run with: mvn -B -o -q -pl build/app -am test -DtestInclude='com/miui/aod/host/**'
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemUiHostTest {

    @Test
    public void pluginShowsTheDisplayAndWritesPng() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Context sysui = app.createPackageContext("com.android.systemui", 0);
        SystemUiHost host = new SystemUiHost(sysui, app, System.out);

        host.startDreaming();
        // The plug-in inflated the display view into the system UI's container.
        AODView aodView = findAodView(host.container);
        assertNotNull(aodView);
        assertEquals(View.VISIBLE, aodView.getVisibility());

        // AOD state on: the machine leaves INITIALIZED and asks the host to show the doze.
        Bundle on = new Bundle();
        on.putBoolean("flag", true);
        assertNull(host.action(0x2, on));
        assertTrue(host.requests.toString(), host.requests.contains("onRequestShowDoze"));

        // View top/bottom: the returned map carries the display's bounds.
        Map topAndBottom = host.action(0x1000, new Bundle());
        assertNotNull(topAndBottom);

        Bitmap bitmap = host.draw(1080, 2400);
        File png = new File("target/aod-host.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + png.getAbsolutePath());
        assertTrue(png.length() > 0);

        host.stopDreaming();
        assertTrue(host.container.getChildCount() == 0 || aodView.getParent() == null
                || aodView.getVisibility() != View.VISIBLE);
    }

    private static AODView findAodView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AODView) {
                return (AODView) child;
            }
            if (child instanceof ViewGroup) {
                AODView found = findAodView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
