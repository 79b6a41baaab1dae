/*
 * Unpacks a zip archive into a folder and packs a folder's children into an archive. unzipFile
 * streams the entries in order into files under the destination, checking each path before
 * anything is written. zipFileFlat walks the folder through addEntry, which recurses into
 * subfolders, writing folder entries with a trailing slash and file entries with their bytes.
 * unzipFile throws on failure, while zipFileFlat logs the failure and returns false.
 */
package com.miui.aod.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips a folder's contents and unpacks such archives (themes, backups).
 */
public class ZipUtils {

    /**
     * Unpacks every entry below destDir; an entry that would land outside it is refused.
     */
    public static void unzipFile(String zipPath, String destDir) throws IOException {
        File root = new File(destDir);
        root.mkdirs();
        // The trailing separator makes the prefix test exact. With destDir /data/t, rootPath is
        // /data/t/, so an entry resolving to /data/theme/a is refused instead of matching the
        // shared text /data/t.
        String rootPath = root.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(root, entry.getName());
                // Canonical paths resolve .. and symbolic links. For example, the entry ../x
                // resolves above root and is refused before anything is written.
                if (!target.getCanonicalPath().startsWith(rootPath)) {
                    throw new IOException("zip entry outside the target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A file entry may come before any entry for its folder, so the folder is made
                // here.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int n;
                    // The read covers only the current entry and returns -1 at its end.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    /**
     * Writes the contents of srcDir (not the folder itself) into zipFile, paths relative to srcDir.
     */
    public static boolean zipFileFlat(File srcDir, File zipFile) {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            File[] children = srcDir.listFiles();
            // A missing or unlistable srcDir gives an empty archive and still returns true.
            if (children != null) {
                for (File child : children) {
                    addEntry(out, child, child.getName());
                }
            }
            return true;
        } catch (IOException e) {
            android.util.Log.e("ZipUtils", "zipFileFlat " + srcDir, e);
            return false;
        }
    }

    private static void addEntry(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addEntry(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        out.closeEntry();
    }
}
