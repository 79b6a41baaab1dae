/*
 * Starts EditorActivityForSettings with cross_position 0, waits until the main fragment's cross
 * pager has an adapter, and checks that it lists floors and that floor 0 is selected.
 */
package com.miui.keyguard.editor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.miui.keyguard.editor.homepage.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The settings' template browser opens on the floor that the caller names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityForSettingsTest {

    @Test
    public void opensTheBrowserOnTheRequestedFloor() {
        EditorTestSupport.startNewEditorProcess();
        Intent intent = new Intent();
        // The floor asked for, compared with getSelectedFloorPosition at the end.
        intent.putExtra("cross_position", 0);
        EditorActivityForSettings activity =
                Robolectric.buildActivity(EditorActivityForSettings.class, intent).setup().get();
        EditorTestSupport.idle();
        MainFragment main = (MainFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Keyguard-Editor-MainFragment");
        assertNotNull(main);
        // The wait's result is not asserted; if it runs out, getAdapter() returns null and the
        // next line throws NullPointerException.
        EditorTestSupport.idleUntil(() -> main.getViewPaper().getViewPager2().getAdapter() != null);
        assertTrue(main.getViewPaper().getViewPager2().getAdapter().getItemCount() > 0);
        org.junit.Assert.assertEquals(0, main.getViewPaper().getSelectedFloorPosition());
    }
}
