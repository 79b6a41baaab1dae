/*
 * Static file and stream helpers with no shared mutable state; the only field computed at run time
 * is a feature flag fixed when the class loads. Copies run along several paths: copyPresetVideo
 * sends content URIs through fileCopyFromUri and copy, and local paths through fileCopy. fastCopy
 * falls back to copyFile, which hands the bytes to FileUtils.copyFile. Other helpers write strings
 * to files or descriptors, create and recursively delete directories, zip a folder tree, unzip
 * with a path check, and compute MD5 hex strings. Most methods log failures and return false, null
 * or an empty string; copyPresetVideo, copy and unzip throw instead.
 */
package com.miui.keyguard.editor.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import miuix.core.util.FileUtils;
import miuix.core.util.IOUtils;

public class FileUtil {

    /**
     * Lookup table indexed by a value from 0 to 15, giving one lowercase hex digit per half byte.
     */
    private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5", "6", "7",
            "8", "9", "a", "b", "c", "d", "e", "f" };

    private static final String TAG = "FileUtil";

    /**
     * Evaluated once at class load: true only when the marker file exists and
     * CommonUtils.INSTANCE.isRuRegion() returns false. Later changes to either are not seen by
     * isSupportVideoDepth.
     */
    private static final Boolean SUPPORT_DEPTH_VIDEO_FLAG = new File("product/media/wallpaper/sysui_editor_wallpaper_group/enable_video_depth").exists() && !CommonUtils.INSTANCE.isRuRegion();

    /**
     * copy the file from the src path to the dest path using FileChannel
     */
    public static void fileCopy(String srcPath, String destPath) {
        // try-with-resources closes both channels and both streams in reverse order, even when the
        // transfer fails.
        try (FileInputStream srcStream = new FileInputStream(srcPath);
             FileChannel srcChannel = srcStream.getChannel();
             FileOutputStream destStream = new FileOutputStream(destPath);
             FileChannel destChannel = destStream.getChannel()){
            // Transfers the whole source size starting at position 0. Failures are only logged, so
            // the method returns normally either way.
            destChannel.transferFrom(srcChannel, 0, srcChannel.size());
        } catch (Exception e) {
            Log.wtf(TAG, "error occur while copy", e);
        }
    }

    /**
     * create the video download dir under the given dir
     *
     * @param context context
     * @param newDir  the parent dir
     * @return file created
     */
    public static File createDrawableDir(Context context, String newDir) {
        // The directory is always named ".videodownload" under newDir. An existing one is returned
        // as is, and the mkdirs result is not checked, so the returned File may not exist.
        File file = new File(newDir + File.separator + ".videodownload");
        if (!file.exists()) {
            context.getExternalCacheDir();
            file.mkdirs();
        }
        return file;
    }

    /**
     * is this device support depth video flag
     *
     * @return is depth video supported
     */
    public static boolean isSupportVideoDepth() {
        return SUPPORT_DEPTH_VIDEO_FLAG;
    }

    public static boolean isUri(String previewPath) {
        return previewPath != null && previewPath.startsWith("content://");
    }

    /**
     * copy the preset video into the dest dir
     *
     * @param context context
     * @param dir     the dest dir
     * @param previewPath the video path or content uri
     * @return the name of the copied file
     * @throws Exception throw exception
     */
    public static String copyPresetVideo(Context context, File dir, String previewPath) throws Exception {
        String result = "";
        Log.d(TAG, "copyPresetVideo previewPath 0000:" + previewPath + " dir = " + dir.getAbsolutePath());
        // A null or empty path is rejected with an exception before anything is copied.
        if (TextUtils.isEmpty(previewPath)) {
            throw new Exception("previewPath == null");
        }
        Log.d(TAG, "copyPresetVideo previewPath 1111:" + previewPath);
        if (isUri(previewPath)) {
            result = previewPath.substring(previewPath.lastIndexOf('/') + 1);
            String destPath = dir.getAbsolutePath() + File.separator + result;
            // fileCopyFromUri logs and swallows its own failures, so this branch returns the name
            // even when nothing was copied.
            fileCopyFromUri(context, Uri.parse(previewPath), destPath);
            Log.d(TAG, "copyPresetVideo 4444 result :" + result + " videoPath = " + destPath);
            return result;
        }
        File file = new File(previewPath);
        // The name is taken before the existence check, but a missing source still ends in an
        // exception and no copy.
        result = file.getName();
        if (!file.exists()) {
            throw new Exception(previewPath + " not exist");
        }

        String destPath = dir.getAbsolutePath() + File.separator + file.getName();
        // An existing file with the same name in dir is overwritten.
        fileCopy(previewPath, destPath);
        // Only the bare file name is returned; callers join it with dir themselves.
        return result;
    }

    public static boolean writeStringToFd(ParcelFileDescriptor pfd, String src) {
        try {
            FileOutputStream out = new FileOutputStream(pfd.getFileDescriptor());
            // String.getBytes() uses the platform default charset, so non-ASCII text is encoded
            // that way.
            out.write(src.getBytes());
            out.close();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "writeStringToFd: " + e);
            return false;
        }
    }

    public static boolean writeStringToFile(String desPath, String src) {
        try {
            File file = new File(desPath);
            File parentFile = file.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                // Parent directories are created first so that opening the descriptor does not
                // fail on a missing folder.
                parentFile.mkdirs();
            }
            // MODE_TRUNCATE discards any older content, so a shorter string leaves no tail behind.
            // The descriptor is closed by try-with-resources once writeStringToFd returns.
            try (ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE
                    | ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_TRUNCATE)){
                return writeStringToFd(pfd, src);
            }
        } catch (Exception e) {
            Log.e(TAG, "writeStringToFile: " + e);
            return false;
        }
    }

    public static void writeFdToFile(ParcelFileDescriptor pfd, String desPath) {
        InputStream in = null;
        FileOutputStream fos = null;
        try {
            File desFile = new File(desPath);
            // makeFileExists(File) creates the parent directories; the FileOutputStream below
            // truncates the file if it already existed.
            FileUtil.makeFileExists(desFile);
            in = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
            fos = new FileOutputStream(desFile);

            int len = 0;
            byte[] buff = new byte[1024];
            // Copies in 1 KB chunks until end of stream. Errors are only logged and there is no
            // return value, so a partial file can remain.
            while ((len = in.read(buff)) != -1) {
                fos.write(buff, 0, len);
            }
        } catch (Exception e) {
            Log.e(TAG, "writeFdToFile: " + e);
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * mkdirs
     *
     * @param path path
     * @param mode file mode
     * @param uid  user id
     * @param gid  groups id
     * @return is mkdirs success
     */
    public static boolean mkdirs(File path, int mode, int uid, int gid) {
        // Parents are created first through recursion with the same mode and owner. For example,
        // if /a exists and /a/b/c is requested, /a/b is made and set up, then /a/b/c. An existing
        // path that is not a directory gives false.
        boolean success = false;
        if (path == null) {
            return false;
        } else if (path.exists()) {
            return path.isDirectory();
        } else if (!mkdirs(path.getParentFile(), mode, uid, gid)) {
            return false;
        }

        try {
            success = path.mkdir();
            // The exact mode and owner are applied after creation. chmod or chown errors are
            // logged, and the result still reflects only the mkdir call.
            Os.chmod(path.getPath(), mode);
            Os.chown(path.getPath(), uid, gid);
        } catch (Exception e) {
            Log.e("FileUtils", "mkdirs failed. ", e);
        }
        return success;
    }

    /**
     * copy file from src path to dest path
     *
     * @param srcPath  the src file path
     * @param destPath the dest file path
     * @return is file copy success
     */
    public static boolean copyFile(String srcPath, String destPath) {
        File destFile = new File(destPath);
        // An empty destination is created, together with its parent directories, before
        // delegating. The result is whatever FileUtils.copyFile returns.
        makeFileExists(destFile);
        return FileUtils.copyFile(new File(srcPath), destFile);
    }

    /**
     * fast copy the file using FileChannel
     *
     * @param srcPath      the src file path
     * @param destFilePath the dest file path
     * @param need2doSync  is sync on the copy
     * @return is file copy success
     */
    public static boolean fastCopy(String srcPath, String destFilePath, boolean need2doSync) {
        // Rejects empty paths, a missing source, and a destination string equal to the source.
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(destFilePath) ||
                !isFileExist(srcPath) || TextUtils.equals(srcPath, destFilePath)) {
            Log.i(TAG, "fastCopy: error " + srcPath + "," + destFilePath);
            return false;
        }
        // The destination is deleted and then recreated empty, with parent directories, before the
        // channel copy writes into it.
        delete(destFilePath);
        makeFileExists(destFilePath);
        try (FileInputStream inputStream = new FileInputStream(srcPath);
             FileOutputStream outputStream = new FileOutputStream(destFilePath)) {
            FileChannel in = inputStream.getChannel();
            FileChannel out = outputStream.getChannel();
            // The whole copy is a single transferTo call; the log compares the count it returns
            // with the source size.
            long nTransferBytes = in.transferTo(0, in.size(), out);
            if (need2doSync) {
                // With need2doSync, the written data is forced to storage before the method
                // returns.
                outputStream.getFD().sync();
            }
            Log.i(TAG, "fastCopy: " + nTransferBytes + "," + in.size());
            // Falls back to the stream copy when the destination vanished or nothing was
            // transferred. For example, an empty source has size 0, so nTransferBytes is 0 and
            // copyFile runs.
            if (!isFileExist(destFilePath) || nTransferBytes <= 0) {
                return copyFile(srcPath, destFilePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during the channel copy also falls back, and the result becomes
            // copyFile's.
            return copyFile(srcPath, destFilePath);
        }
        return true;
    }

    /**
     * copy external file
     *
     * @param origUri the orig uri
     * @param destFile the dest file path
     * @return is copy success
     */
    public static boolean copyExternalFile(Context context, Uri origUri, File destFile) {
        // A null URI gives false without touching the resolver.
        if (origUri == null) {
            return false;
        }
        InputStream in = null;
        BufferedOutputStream outputStream = null;
        // Opened read-only through the ContentResolver. try-with-resources closes the descriptor
        // when the block exits, before finally closes the wrapping streams.
        try (ParcelFileDescriptor pfd = context.getContentResolver()
                .openFileDescriptor(origUri, "r")){
            in = new BufferedInputStream(new FileInputStream(pfd.getFileDescriptor()));
            // Parent directories are not created here, and an existing destFile is truncated.
            outputStream = new BufferedOutputStream(new FileOutputStream(destFile));

            int len = 0;
            byte[] buff = new byte[1024];
            while ((len = in.read(buff)) != -1) {
                outputStream.write(buff, 0, len);
            }
            // The buffered output is written out in full only when it is closed in finally.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(outputStream);
        }
        return false;
    }

    /**
     * read the file from assets
     *
     * @param context  context
     * @param filePath the file path
     * @return the string content of the file
     */
    public static String readFileFromAssets(Context context, String filePath) {
        Resources resources = context.getResources();
        // Both the asset stream and the reader are closed by try-with-resources, and
        // readFileFromReader also closes the reader.
        try (InputStream in = resources.getAssets().open(filePath);
             InputStreamReader inputStreamReader = new InputStreamReader(in)){
            return readFileFromReader(inputStreamReader);
        } catch (IOException e) {
            Log.e(TAG, "readFileFromAssets: ", e);
        }
        // An empty string is returned on IOException, which looks the same as an empty asset.
        return "";
    }

    /**
     * is file a gif
     *
     * @param resPath file path
     * @return is gif
     */
    public static boolean isGifImage(String resPath) {
        // The suffix check ignores case, e.g. "A.GIF" matches. A null path throws
        // NullPointerException.
        return resPath.toLowerCase().endsWith(".gif");
    }

    /**
     * copy the file from uri to the dest file path
     *
     * @param context  context
     * @param uri  file src path
     * @param destPath file dest path
     */
    public static void fileCopyFromUri(Context context, Uri uri, String destPath) {
        Log.d(TAG, "copyPresetVideo fileCopyFromUri 2222 srcPath  " + uri + " destPath = " + destPath);
        // The start time is used only for the duration log line.
        long startTimeMillis = System.currentTimeMillis();
        try (InputStream in = context.getContentResolver()
                .openInputStream(uri);
             FileOutputStream out = new FileOutputStream(destPath)){
            // copy closes both streams itself; try-with-resources then closes them a second time.
            copy(in, out);
            long endTimeMillis = System.currentTimeMillis();
            Log.d(TAG, "copyPresetVideo fileCopyFromUri 3333 end timediff =   " + (endTimeMillis - startTimeMillis));
        } catch (Exception e) {
            // Failures are logged but not rethrown, so a partial destination file can remain.
            Log.wtf(TAG, "error occur while copy", e);
        }
    }

    /**
     * copy data from the src input stream to the dest output stream
     *
     * @param src  src In Stream
     * @param dest dest Out Stream
     * @throws IOException exceptions
     */
    public static void copy(InputStream src, OutputStream dest) throws IOException {
        // A buffer of 512 KiB (524288 bytes), the same size as the buffered wrappers created
        // below.
        int capacity = 512 * 1024;
        byte[] buff = new byte[capacity];
        InputStream inBS = makeInputBuffered(src);
        OutputStream outBS = makeOutputBuffered(dest);
        try {
            int len;
            while ((len = inBS.read(buff)) != -1) {
                outBS.write(buff, 0, len);
                // Flushing after every chunk pushes each chunk through the wrapper to dest before
                // the next read.
                outBS.flush();
            }
        } finally {
            // Both streams are closed even on error, and closing a wrapper also closes the
            // caller's stream inside it.
            closeStream(inBS);
            closeStream(outBS);
        }
    }

    /**
     * close stream
     *
     * @param stream stream
     */
    public static void closeStream(Closeable stream) {
        // A null stream is ignored, and close errors are logged rather than thrown.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException wtf) {
                Log.wtf(TAG, "close error", wtf);
            }
        }
    }

    public static OutputStream makeOutputBuffered(OutputStream output) {
        // A stream that is already buffered is returned unchanged, so it is not wrapped twice.
        if (output instanceof BufferedOutputStream) {
            return output;
        }
        return new BufferedOutputStream(output, 512 * 1024);
    }

    public static InputStream makeInputBuffered(InputStream inputStream) {
        // As with output, a BufferedInputStream is returned as is, and any other stream gets a 512
        // KiB buffer.
        if (inputStream instanceof BufferedInputStream) {
            return inputStream;
        }
        return new BufferedInputStream(inputStream, 512 * 1024);
    }

    /**
     * read the file content from file reader
     *
     * @param reader file reader
     * @return file content
     */
    public static String readFileFromReader(Reader reader) {
        StringBuilder sb = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(reader);
            String value = null;
            while ((value = bufferedReader.readLine()) != null) {
                // Lines are appended without separators, so input "a\nb\n" gives "ab".
                sb.append(value);
            }
        } catch (IOException e) {
            Log.e(TAG, "readFileFromReader: ", e);
        } finally {
            // Both the reader and its wrapper are closed. After an IOException, the text read so
            // far is returned.
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(bufferedReader);
        }
        return sb.toString();
    }

    /**
     * is file exist
     * @param mPath the file path
     * @return is exist
     */
    public static boolean isFileExist(String mPath) {
        // Empty or null paths count as missing.
        if (TextUtils.isEmpty(mPath)) {
            return false;
        }
        File file = new File(mPath);
        try {
            return file.exists();
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * save the string content to the file path
     *
     * @param path file path
     * @param content content string
     * @return is save success
     */
    public static boolean saveFile(String path, String content) {

        // Returns false when external storage is not mounted. Write errors below are logged
        // and the method returns false.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }

        FileOutputStream outputStream = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                // A path with no parent makes new File(null) throw a NullPointerException, which
                // is caught and gives false.
                File parentFolder = new File(file.getParent());
                parentFolder.mkdirs();
                file.createNewFile();
            }

            // FileOutputStream truncates an existing file, so the content replaces whatever was
            // there.
            outputStream = new FileOutputStream(file);
            outputStream.write(content.getBytes());
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException", e);
                }
            }
        }
        return true;
    }

    /**
     * delete file
     * @param path file path
     */
    public static void delete(String path) {
        File file = new File(path);
        // Directories and missing paths are left alone, and the result of delete is not reported.
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * delete folder
     *
     * @param filePath folder path
     * @return is deleted
     */
    public static boolean deleteFolder(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            Log.w(TAG, "deleteFolder: filePath is empty !");
            return false;
        }
        String separator = File.separator;
        // A separator is appended, e.g. "/x/y" becomes "/x/y/", and File then normalizes it away.
        if (!filePath.endsWith(separator)) {
            filePath = filePath + separator;
        }
        try {
            final File file = new File(filePath);
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                // A directory that cannot be listed returns false and is not deleted.
                if (files == null) {
                    Log.w(TAG, "deleteFolder: files=" + (files == null ? "null" : Arrays.toString(files)));
                    return false;
                }
                // Files are removed through delete and subdirectories by recursion. The results of
                // both are ignored, so a failure shows up only in the final delete.
                for (File f : files) {
                    if (f != null) {
                        String path = f.getAbsolutePath();
                        if (f.isFile()) {
                            delete(path);
                        } else {
                            deleteFolder(path);
                        }
                    }
                }
                // Deleting a directory succeeds only when it is empty, so any child left behind
                // makes this return false.
                return file.delete();
            } else {
                // A missing path or a regular file gives false and nothing is deleted.
                Log.w(TAG, "deleteFolder: file " + file.getAbsolutePath() + " not exist !");
            }
        } catch (Exception e) {
            Log.e(TAG, "deleteFolder: " + e);
        }
        return false;
    }

    /**
     * make sure file exists
     *
     * @param file file path
     */
    public static void makeFileExists(File file) {
        try {
            // An existing file is left as is, not truncated. A path with no parent throws inside
            // the try, and the error is logged.
            if (!file.exists()) {
                File parentFile = new File(file.getParent());
                parentFile.mkdirs();
                file.createNewFile();
            }
        } catch (Exception e) {
            Log.e(TAG, "makeParentDirExists: " + e);
        }
    }

    /**
     * make sure file exists
     *
     * @param path file path
     * @return is file exists
     */
    public static boolean makeFileExists(String path) {
        // Unlike the File overload, this one deletes any existing file first, so it always leaves
        // an empty file.
        if (path == null) {
            return false;
        }
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            File parent = file.getParentFile();
            if (null != parent){
                parent.mkdirs();
            }
            // Returns true only when a new file was created, and false if the old file could not
            // be deleted and is still there.
            return file.createNewFile();
        } catch (IOException ex) {
            Log.e(TAG, "makeFileExists: ", ex);
        }
        return false;
    }

    /**
     * make sure the dir exists
     *
     * @param path dir path
     * @return is file exists
     */
    public static boolean makeDirExists(String path) {
        if (path == null) {
            return false;
        }
        File goalDir = new File(path);
        // mkdirs returns false when the directory already exists, so false does not mean the
        // directory is missing.
        return goalDir.mkdirs();
    }

    /**
     * close the Closeable instances
     *
     * @param items Closeable items
     * @return is closed success
     */
    public static boolean close(Closeable... items) {
        // A null or empty argument list gives false.
        if (items == null || items.length == 0) {
            return false;
        }
        boolean closeSuccess = true;
        // Every item gets a close attempt even after an earlier one fails. A null item throws
        // inside the loop; the exception is caught and the result becomes false.
        for (Closeable item : items) {
            try {
                item.close();
            } catch (Exception e) {
                e.printStackTrace();
                closeSuccess = false;
            }
        }
        return closeSuccess;
    }

    /**
     * zip folder
     *
     * @param folder src folder
     * @param zipFile dest folder
     */
    public static void zipFolder(File folder, File zipFile) {
        FileOutputStream fos = null;
        ZipOutputStream zipos = null;
        try {
            Log.w(TAG, "zipFolder begin");
            fos = new FileOutputStream(zipFile);
            zipos = new ZipOutputStream(fos);
            // The prefix is empty, so entries start with the folder's own name. For example,
            // folder "theme" holding "a.txt" and "sub/b.png" gives the entries "theme/a.txt" and
            // "theme/sub/b.png".
            addFolderToZip("", folder, zipos);
            zipos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The zip stream is closed first so the archive is finished, then the file stream. If
            // opening the file failed, both are null and close just returns false.
            close(zipos, fos);
            Log.w(TAG, "zipFolder: end");
        }
    }

    /**
     * add folder fo zip
     *
     * @param path folder path
     * @param folder  folder
     * @param zipOut zip output stream
     * @throws IOException exceptions
     */
    private static void addFolderToZip(String path, File folder, ZipOutputStream zipOut) throws IOException {
        // Directory names get a trailing "/" and serve as the prefix for their children's entry
        // names.
        String fullName = path + folder.getName() + (folder.isDirectory() ? "/" : "");
        if (!folder.isDirectory()) {

            // A regular file becomes one entry, written in 1 KB chunks. The next putNextEntry call
            // closes this entry.
            byte[] buffer = new byte[1024];
            FileInputStream in = new FileInputStream(folder);
            ZipEntry zipEntry = new ZipEntry(fullName);
            zipOut.putNextEntry(zipEntry);
            int len;
            while ((len = in.read(buffer)) != -1) {
                zipOut.write(buffer, 0, len);
            }
            in.close();
            return;
        }

        // Directories get no entry of their own, so empty directories do not appear in the
        // archive.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                addFolderToZip(fullName, file, zipOut);
            }
            return;
        }
        // A directory that cannot be listed is skipped, and the rest of the zip continues.
        Log.i(TAG, "addFolderToZip: files is null");
    }

    /**
     * unzip
     *
     * @param srcFile zip src file
     * @param targetFolder dest folder
     * @param targetEntries the target entries in the zip
     * @throws IOException exceptions
     */
    public static void unzip(File srcFile, File targetFolder, List targetEntries) throws IOException {
        // A null source returns quietly without creating anything.
        if (srcFile == null){
            return;
        }

        Log.i(TAG, "unzip: zip file is " + srcFile.getName() + "targetEntries is " + targetEntries);

        FileInputStream fileInputStream = new FileInputStream(srcFile);
        ZipInputStream zipInputStream = new ZipInputStream(fileInputStream);
        byte[] buff = new byte[1024];
        ZipEntry entry;
        while ((entry = zipInputStream.getNextEntry()) != null) {
            String name = entry.getName();
            // A null list extracts every entry. Otherwise only exact name matches are kept, e.g.
            // "config.json" matches but "sub/config.json" does not.
            if (targetEntries != null && !targetEntries.contains(name)) {
                Log.i(TAG, "unzip: target file is " + name);
                continue;
            }

            Log.i(TAG, "unzip: not target file is " + name);
            // Each name is resolved against targetFolder and checked. A name such as "../x" ends
            // up outside, closes the stream and throws, and entries already extracted stay on
            // disk.
            File targetFile = new File(targetFolder, name);
            if (!isInsideFolder(targetFolder, targetFile)) {
                zipInputStream.close();
                throw new IOException("unzip: entry is outside of the target folder: " + name);
            }
            // Directory entries are created directly. For file entries, makeFileExists creates any
            // missing parent directories.
            if (entry.isDirectory()) {
                targetFile.mkdirs();
                continue;
            }
            FileUtil.makeFileExists(targetFile);

            FileOutputStream out = new FileOutputStream(targetFile);
            int len;
            // read returns -1 at the end of the current entry, not at the end of the archive, so
            // each loop copies exactly one entry.
            while ((len = zipInputStream.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
            out.flush();
            out.close();
        }
        zipInputStream.close();
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        // Canonical paths resolve ".." and symbolic links before the comparison.
        String folderPath = folder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (filePath.equals(folderPath)) {
            return true;
        }
        // The separator is added to the prefix so that folder "/data/t" accepts "/data/t/f" but
        // not "/data/tx/f". The folder itself counts as inside.
        String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
        return filePath.startsWith(prefix);
    }

    /**
     * change file mod
     *
     * @param path file path
     * @param mode file mode
     * @return result
     */
    public static int chmod(String path, int mode) {
        Log.i(TAG, "chmod path = " + path + ", mode = " + mode);
        // A null or empty path gives -1 without touching the file system.
        if (TextUtils.isEmpty(path)||path.length() < 1) {
            return -1;
        }
        return chmod(new File(path), mode);
    }

    /**
     * change file mod
     *
     * @param file file path
     * @param mode file mode
     * @return -1 if the file does not exist, else 0
     */
    private static int chmod(File file, int mode) {
        if (!file.exists()) {
            return -1;
        }
        try {
            // A failed chmod is only logged, and 0 is still returned.
            Os.chmod(file.getPath(), mode);
        } catch (ErrnoException e) {
            Log.e(TAG, "chmod fail: mode = " + mode, e);
        }
        return 0;
    }

    /**
     * check the file suffix
     *
     * @param context context
     * @param uri file
     * @return the suffix
     */
    public static String resolveFileSuffix(Context context, Uri uri) {
        try {
            // The URI path is preferred. When it is empty, the MIME type is used instead, e.g.
            // "video/mp4" gives "mp4".
            String path = uri.getPath();
            if (TextUtils.isEmpty(path)) {
                path = context.getContentResolver().getType(uri);
            }

            // null is returned when neither a path nor a type is available, or on any exception.
            if (path != null) {
                return resolveFileSuffix(path);
            }
        } catch (Exception e) {
            Log.e(TAG, "resolveFileSuffix e:" + e.getMessage());
        }
        return null;
    }

    /**
     * get the child dirs
     *
     * @param path dir path
     * @return sub dir set
     */
    public static Set<String> getChildDirs(String path) {
        File targetFile = new File(path);
        // Returns null, not an empty set, for a missing, unreadable or non-directory path, so
        // callers must handle both.
        if (!targetFile.exists()) {
            Log.e(TAG, "not exit:" + path);
            return null;
        }

        if (!targetFile.canRead()) {
            Log.e(TAG, "inaccessible path:" + path);
            return null;
        }

        if (!targetFile.isDirectory()) {
            Log.e(TAG, "not folder:" + path);
            return null;
        }
        // Only names of direct subdirectories are collected; there are no files and no recursion.
        // If listFiles returns null, the set comes back empty.
        File[] files = targetFile.listFiles();
        Set set = new HashSet();
        if (null != files) {
            for (File file : files) {
                if (file.isDirectory()) {
                    set.add(file.getName());
                }
            }
        } else {
            Log.d(TAG, "empty folder:" + path);
        }
        return set;
    }


    public static String resolveFileSuffix(String path) {
        String suffix = "";
        try{
            if (null != path) {
                // Gives the last '/'-separated segment, not an extension. For example, "/a/b.mp4"
                // gives "b.mp4", "b.mp4" alone has one segment and gives "", and "/a/" gives "a"
                // because split drops trailing empty strings.
                String[] pathArray = path.split("/");
                if (pathArray.length > 1) {
                    suffix = pathArray[pathArray.length - 1];
                }
            }
            return suffix;
        } catch (Exception e){
            Log.e(TAG, "resolveFileSuffix e:" + e.getMessage());
            return null;
        }

    }

    public static String getFileExtension(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        // For example, "clip.mp4" has its dot at 4 and gives "mp4". "clip." ends with the dot and
        // "clip" has none; both give null.
        int dotIndex = filePath.lastIndexOf('.');
        if (dotIndex == -1 || dotIndex >= (filePath.length() - 1)) {
            return null;
        }

        return filePath.substring(dotIndex + 1);
    }

    private static String byteToHexString(byte ib) {
        int i = ib;
        // Maps the signed byte to 0–255, then splits it into high and low half bytes. For example,
        // -1 becomes 255, giving 15 and 15, so "ff"; 10 gives 0 and 10, so "0a".
        if (i < 0) {
            i += 256;
        }
        int d = i / 16;
        int m = i % 16;
        return HEX_DIGITS[d] + HEX_DIGITS[m];
    }

    private static String byteArrayToString(byte[] b) {
        StringBuffer resultSb = new StringBuffer();
        // Two characters per byte, so a 16-byte MD5 digest becomes 32 hex characters with leading
        // zeros kept.
        for (int i = 0; i < b.length; i++) {
            resultSb.append(byteToHexString(b[i]));
        }
        return resultSb.toString();
    }

    public static final String encodeMD5(String srcStr) {
        // A null or empty input gives null instead of the hash of an empty string.
        if (TextUtils.isEmpty(srcStr)) {
            return null;
        }
        MessageDigest instance;
        try {
            instance = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        // Uses the default charset bytes, so for non-ASCII input the hash depends on that charset.
        instance.update(srcStr.getBytes());
        return byteArrayToString(instance.digest());
    }

    /**
     * get a file's md5 information
     *
     * @param file file to get md5
     * @return file's md5
     */
    public static String calculateMD5(File file) {
        FileInputStream lFileInputStream = null;
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            lFileInputStream = new FileInputStream(file);
            // The file is fed to the digest in 8 KB chunks until end of stream.
            byte[] byteArray = new byte[8192];
            int bytesRead = 0;
            while (true) {
                if (-1 == (bytesRead = lFileInputStream.read(byteArray))) {
                    break;
                }
                digester.update(byteArray, 0, bytesRead);
            }
            byte[] digest = digester.digest();
            // Signum 1 makes the digest read as unsigned. toString(16) drops leading zeros, and
            // the loop puts them back, e.g. a digest starting with 0x0f gives 31 digits and gets
            // one "0" in front.
            BigInteger bigInt = new BigInteger(1, digest);
            StringBuilder s = new StringBuilder(bigInt.toString(16));
            while (s.length() < 32) {
                s.insert(0, "0");
            }
            return s.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            Log.e(TAG, "calculateMD5 e:" + e.getMessage());
        } finally {
            IOUtils.closeQuietly(lFileInputStream);
        }
        // null is returned when reading fails or MD5 is unavailable.
        return null;
    }

    public static boolean copyFolder(File src, File target) {
        try {
            if (src.isFile()) {
                // The target's parent is created first. A target with no parent throws, which is
                // caught and gives false.
                target.getParentFile().mkdirs();
                if (!copyFile(src.getPath(), target.getPath())) {
                    Log.e(TAG, "copyFile fail. src: " + src.getAbsolutePath() + " target: " + target.getAbsolutePath());
                    return false;
                }
                // The copy also counts as failed when the target is not there afterwards, even if
                // copyFile reported success.
                if (!target.exists()) {
                    Log.e(TAG, "target does not exists after copyFile: " + target.getAbsolutePath());
                    return false;
                }
            } else if (src.isDirectory()) {
                // An existing target directory is reused, and the copied content is merged into
                // it.
                if (!target.exists()) {
                    if (!target.mkdirs()) {
                        Log.e(TAG, "targetFolder mkdirs fail: " + target.getAbsolutePath());
                        return false;
                    }
                    if (!target.exists()) {
                        Log.e(TAG, "target does not exists after mkdirs: " + target.getAbsolutePath());
                        return false;
                    }
                }
                final File[] files = src.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // Each child goes to the entry of the same name under target. The first
                        // failure stops the walk and leaves a partial copy.
                        if (!copyFolder(file, new File(target, file.getName()))) {
                            Log.e(TAG, "copyFolder fail. src: " + file.getAbsolutePath());
                            return false;
                        }
                    }
                } else {
                    // A source directory that cannot be listed is logged but still counts as
                    // success.
                    Log.e(TAG, "copying folder is empty: " + src.getAbsolutePath());
                }
            } else {
                // A source that is neither file nor directory, such as a missing path, gives
                // false.
                Log.e(TAG, "source is not a file or directory: " + src.getAbsolutePath());
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "copyFolder throw exception : " + e);
            return false;
        }
        return true;
    }
}
