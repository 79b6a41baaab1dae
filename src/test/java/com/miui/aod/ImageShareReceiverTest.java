/*
 * Writes a three-byte image into the album directory, shares it through Utils.stepToImageShare,
 * and reads back the chooser intent that Robolectric recorded. It then registers the share
 * receiver, sends the delete action and runs the main looper, so the broadcast is delivered before
 * the files are checked.
 */
package com.miui.aod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.miui.aod.category.ImageSelectorCategoryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Sharing from "My styles": the album copy goes out through the file provider, and the shared-image cache goes when
 * the delete broadcast arrives (registered as HistoryListActivity does).
 */
@RunWith(RobolectricTestRunner.class)
public class ImageShareReceiverTest {

    @Test
    public void sharedCopyGoesOutAndTheDeleteBroadcastClearsTheAlbumCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        com.miui.aod.settings.StyleDataTest.forgetFileProviderRoots();
        File album = new File(ImageSelectorCategoryInfo.ALBUM_PATH);
        // Passes whether mkdirs makes the directory now or it already exists.
        assertTrue(album.mkdirs() || album.isDirectory());
        File image = new File(album, "shared.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[] {1, 2, 3});
        }

        // Shared as "My styles" shares it: through the file provider, then the receiver deletes the copies.
        Utils.stepToImageShare(context, new java.util.ArrayList<>(java.util.List.of(image.getPath())));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chooser wraps the send intent in EXTRA_INTENT, and that intent's EXTRA_STREAM list
        // holds the shared URIs.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        android.net.Uri shared = send.<android.net.Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        // The authority shows the file went out through the provider, not as a file path.
        assertEquals("com.miui.aod.fileprovider", shared.getAuthority());
        ImageShareReceiver.registerImageShareReceiver(context);
        context.sendBroadcast(new Intent("com.miui.aod.DELETE_IMAGE_SHARE"));
        // Robolectric queues the broadcast on the main looper, and idle delivers it.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(image.exists());
        // The receiver removes the album directory too, not just the copy.
        assertFalse(album.exists());
    }
}
