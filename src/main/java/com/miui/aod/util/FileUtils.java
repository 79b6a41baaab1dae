/*
 * Copies files and content URIs to paths, reads whole files or URIs as UTF-8 text, and deletes
 * folder trees. Both copy routes end in writeTo, which makes the target's folder and streams the
 * bytes in 8 KB chunks. Both text readers end in readString. Failures are logged and turned into
 * false or null, never thrown, so callers must test the result. The public methods close their
 * streams with try-with-resources, while writeTo and readString never close the stream they are
 * handed.
 */
package com.miui.aod.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * File helpers of the display and its settings: copying, reading text, recursive deletes.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Deletes a file, or a folder with everything below it. Returns false when something stays.
     */
    public static boolean deleteFileAll(File file) {
        // A null or missing file counts as deleted, so deleting the same path twice still returns
        // true.
        if (file == null || !file.exists()) {
            return true;
        }
        boolean ok = true;
        // listFiles gives null for a plain file or an unreadable folder; in that case only the
        // entry itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Every child is tried even after one fails, and &= keeps the failure. Children go
                // first because a folder deletes only once it is empty.
                ok &= deleteFileAll(child);
            }
        }
        return file.delete() && ok;
    }

    /**
     * A name no earlier call has given, used for copied images and unpacked theme folders.
     */
    public static String generateRandomFilename() {
        // The 36-character UUID text loses its four dashes, which leaves 32 hex characters usable
        // as a file or folder name.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static boolean fileCopy(String from, String to) {
        return copy(new File(from), new File(to));
    }

    /**
     * Copies a file; the target's folder is made when missing and an existing target is replaced.
     */
    public static boolean copy(File from, File to) {
        try (InputStream in = new FileInputStream(from)) {
            return writeTo(in, to);
        } catch (IOException e) {
            Log.e(TAG, "copy " + from + " -> " + to, e);
            return false;
        }
    }

    public static boolean fileCopyFromUri(Context context, Uri uri, String to) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // A null stream from the resolver counts as a failed copy. SecurityException is caught
            // as well, because the resolver throws it when the URI can't be opened for this app.
            return in != null && writeTo(in, new File(to));
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "fileCopyFromUri " + uri + " -> " + to, e);
            return false;
        }
    }

    private static boolean writeTo(InputStream in, File to) throws IOException {
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs isn't checked; if the folder is still missing, the
            // FileOutputStream below throws and the caller reports false.
            parent.mkdirs();
        }
        // FileOutputStream truncates an existing target, so a shorter source leaves none of the
        // old bytes behind.
        try (OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return true;
    }

    /**
     * The whole file as UTF-8 text, or null when it can't be read.
     */
    public static String parseStringFromFilePath(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readString(in);
        } catch (IOException e) {
            Log.e(TAG, "parseStringFromFilePath " + path, e);
            return null;
        }
    }

    /**
     * Like {@link #parseStringFromFilePath(String)}, and a content or file URI is read through the resolver.
     */
    public static String parseStringFromFilePath(Context context, String pathOrUri) {
        if (pathOrUri != null && pathOrUri.contains("://")) {
            try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(pathOrUri))) {
                return in == null ? null : readString(in);
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "parseStringFromFilePath " + pathOrUri, e);
                return null;
            }
        }
        return parseStringFromFilePath(pathOrUri);
    }

    private static String readString(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        // The bytes are decoded once, as a whole, so a multi-byte UTF-8 character split across two
        // 8 KB reads still decodes correctly.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * A null argument is ignored, and an IOException from close is logged, not thrown.
     */
    public static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(TAG, "closeStream", e);
            }
        }
    }
}
