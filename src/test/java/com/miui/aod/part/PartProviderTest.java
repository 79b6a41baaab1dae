/*
 * Drives PartProvider only through a ContentResolver, the same way an outside caller reaches it.
 * One path stores a string with the "putString" call and reads it back with "getString". The other
 * path opens a file through a select_image URI that carries the file's absolute path. setUp
 * registers the provider again before every test, so each test finds the "aod.part" authority
 * bound.
 */
package com.miui.aod.part;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * aod.part as another process reaches it: putString then getString through the provider, and
 * openFile of a selected image.
 */
@RunWith(RobolectricTestRunner.class)
public class PartProviderTest {
    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() throws Exception {
        // aod.part answers in the app's own process, com.miui.aod, the one the tests run as.
        mContext = RuntimeEnvironment.getApplication();
        // Must run before the resolver is used. Without it, calls to "aod.part" find no provider.
        Robolectric.setupContentProvider(PartProvider.class, "aod.part");
        mResolver = mContext.getContentResolver();
    }

    @Test
    public void putStringThenGetString() {
        Bundle extras = new Bundle();
        extras.putString("key", "aod_category_name");
        extras.putString("value", "sun");
        // The key and value travel in the extras Bundle. The reply is ignored, since only the
        // stored value matters.
        mResolver.call(PartProvider.URI_PART, "putString", null, extras);

        // For reads, the key goes in the arg string instead of the extras. The answer comes back
        // under a Bundle key named after the method, "getString".
        Bundle reply = mResolver.call(PartProvider.URI_PART, "getString", "aod_category_name", null);
        assertEquals("sun", reply.getString("getString"));
        // A key never written still gets a reply Bundle; only the value inside it is null.
        assertNull(mResolver.call(PartProvider.URI_PART, "getString", "never_set", null).getString("getString"));
    }

    @Test
    public void openFileOfSelectedImage() throws Exception {
        File image = new File(mContext.getCacheDir(), "picked.png");
        byte[] bytes = {1, 2, 3, 4};
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(bytes);
        }
        // The absolute path is appended right after "select_image/". For "/data/.../picked.png"
        // this gives a doubled slash, and the provider is expected to read the file path back from
        // that URI.
        Uri uri = Uri.parse("content://aod.part/select_image/" + image.getAbsolutePath());
        ParcelFileDescriptor pfd = mResolver.openFileDescriptor(uri, "r");
        // Closing the stream closes the descriptor (ParcelFileDescriptor.close needs java.io opened to Robolectric).
        try (FileInputStream in = new FileInputStream(pfd.getFileDescriptor())) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test(expected = FileNotFoundException.class)
    public void openFileOfMissingImageFails() throws Exception {
        // The same URI shape as the previous test, but the path points at no file. The provider
        // must report it as FileNotFoundException, not return a descriptor.
        mResolver.openFileDescriptor(Uri.parse("content://aod.part/select_image//no/such/file.png"), "r");
    }
}
