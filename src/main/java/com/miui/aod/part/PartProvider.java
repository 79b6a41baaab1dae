/*
 * Exposes this app's data to other processes through a content provider. call handles three string
 * commands: "provideFile" decodes an image file into a bitmap with Glide, and "getString" and
 * "putString" read and write CategoryPrefs values. openFile serves either a theme folder, zipped
 * on the fly into the cache directory, or a raw selected image file, both opened read-only. The
 * query, insert, update, delete and type methods do nothing and return null or 0.
 */
package com.miui.aod.part;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.miui.aod.theme.utils.ThemeUtils;
import com.miui.aod.util.CategoryPrefs;
import com.miui.aod.util.MMKVUtils;
import com.miui.keyguard.editor.utils.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.ExecutionException;

import lombok.SneakyThrows;

public class PartProvider extends ContentProvider {

    public static Uri URI_PART = Uri.parse("content://aod.part/part");
    private static final UriMatcher mMatcher = new UriMatcher(-1);

    static {
        mMatcher.addURI("aod.part", "part", 1);
    }

    public interface id {
    }

    @Override
    public boolean onCreate() {
        // Nothing is prepared here; MMKV is initialized at the start of each call instead.
        return true;
    }

    @Override
    public Bundle call(@NonNull final String method, @Nullable String arg, @Nullable Bundle extras) {
        final Bundle bundle = new Bundle();
        Log.d("PartProvider", "call start: " + method);
        // Runs before any prefs access in the branches below, on every call.
        MMKVUtils.initialize(getContext().getApplicationContext());
        Bitmap bitmap = null;
        if (method.equals("provideFile") && arg != null) {
            final File file = new File(arg);
            try {
                // submit().get() blocks the calling binder thread until Glide finishes; on failure
                // bitmap stays null and a null parcelable is still put into the bundle.
                bitmap = Glide.with(getContext()).asBitmap().load(file).submit().get();
            } catch (ExecutionException | InterruptedException e) {
                Log.wtf("PartProvider", "create bitmap error");
            }
            // Reported separately from decoding, so a caller can tell a missing file from a file
            // that failed to decode.
            bundle.putBoolean("fileExist", file.exists());
            bundle.putParcelable("bitmap", bitmap);
            bundle.putSerializable("provideFile", file);
        } else if (method.equals("getString") && arg != null) {
            bundle.putString("getString", CategoryPrefs.getString(getContext(), arg, null));
        } else if (method.equals("putString") && extras != null) {
            final String key = extras.getString("key");
            // A missing value is stored as an empty string; a missing key skips the write
            // entirely.
            final String value = extras.getString("value", "");

            if (key != null) {
                CategoryPrefs.putString(getContext(), key, value);
            }
        }


        Log.d("PartProvider", "call end: " + method);
        // Unknown methods, or known ones with a null argument, return an empty bundle.
        return bundle;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull final Uri uri, @Nullable final String[] projection, @Nullable final String selection, @Nullable final String[] selectionArgs, @Nullable final String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull final Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull final Uri uri, @Nullable final ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull final Uri uri, @Nullable final String selection, @Nullable final String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull final Uri uri, @Nullable final ContentValues values, @Nullable final String selection, @Nullable final String[] selectionArgs) {
        return 0;
    }

    @SneakyThrows
    @Override
    public ParcelFileDescriptor openFile(@NonNull final Uri uri, @NonNull final String mode) {

        Log.d("PartProvider", "openFile " + uri + " " + mode);

        if (uri.getPath() != null && uri.getPath().startsWith("/themes")) {
            try {
                // The last path segment names a folder under the theme root, so a uri path of
                // "/themes/abc" zips rootDir/abc into cache/themes.
                final File file = new File(ThemeUtils.getRootDir(getContext()) + "/" + uri.getLastPathSegment());
                final File targetFile = new File(getContext().getCacheDir().getAbsolutePath() + "/themes");

                if (targetFile.exists()) {
                    // The previous archive is deleted first, so a stale zip is not served when the
                    // source folder no longer exists.
                    targetFile.delete();
                }

                if (file.exists()) {
                    FileUtil.zipFolder(file, targetFile);
                }

                if (targetFile.exists()) {
                    return ParcelFileDescriptor.open(targetFile, ParcelFileDescriptor.MODE_READ_ONLY);
                }
            } catch (final Exception e) {
                // Errors are only logged, and control falls through to the base implementation.
                Log.i("PartProvider", "openFile error: " + e.getMessage());
            }

        } else if (uri.getPath() != null && uri.getPath().startsWith("/select_image/")) {
            // substring(13) removes "/select_image" but keeps the following slash, so
            // "/select_image/data/a.png" becomes the absolute path "/data/a.png".
            final File file = new File(uri.getPath().substring(13));
            if (!file.exists()) {
                throw new FileNotFoundException("File not found");
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        // The base ContentProvider implementation throws FileNotFoundException, so unmatched paths
        // and failed theme zips reach the caller as that error.
        return super.openFile(uri, mode);
    }
}
