/*
 * Describes a custom-picture always-on-display style. It holds the picked image path, an optional
 * cropped copy, where clock info sits relative to the image, an inversion flag and a saved
 * transform matrix, all serialized under the Gson names shown. The matrix is saved together with
 * the window size and the container location at save time, so getMatrixFromValues can shift its
 * translation when either of them changes. Before showing, isValidForShow on newer platforms
 * copies the chosen image into the SystemUI cache through copyImageToSystemUI and checks that
 * copy; older platforms check the cropped file, then the original. Static helpers copy history
 * images into a hidden album folder.
 */
package com.miui.aod.category;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.google.gson.annotations.SerializedName;
import com.miui.aod.AODApplication;
import com.miui.aod.R;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.view.ImageSelectorStyleSelectView;
import com.miui.aod.part.PartProvider;
import com.miui.aod.theme.beans.CustomImageStyleBean;
import com.miui.aod.theme.beans.ThemeBean;
import com.miui.aod.util.FileUtils;
import com.miui.aod.util.WindowUtils;
import com.miui.aod.utils.ContentProviderUtils;
import com.miui.aod.utils.UserHandleUtils;
import com.miui.aod.widget.IAodClock;
import com.miui.aod.widget.ImageSelectorClock;
import com.miui.keyguard.editor.utils.DeviceUtil;
import com.miui.keyguard.editor.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ImageSelectorCategoryInfo extends CategoryInfo {
    private static final String TAG = "ImageSelectorCategoryInfo";
    public static final int SHOW_STYLE_NONE = 0;
    public static final int SHOW_STYLE_ABOVEIMAGE = 1;
    public static final int SHOW_STYLE_BELOWIMAGE = 2;
    /**
     * Appended to the app files directory by getImageCacheDir, giving <filesDir>/aod_cache.
     */
    public static final String CACHE_FILE = "/aod_cache";
    /**
     * Hidden .aod_cache folder under the external DCIM/Camera directory; copyImageToAlbum writes
     * copies here under random names.
     */
    public static final String ALBUM_PATH = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera" + File.separator + ".aod_cache";

    /**
     * Path of the picture the user picked; null or empty makes isValidForShow return false and
     * makes copyImageToSystemUI do nothing.
     */
    @Nullable
    @SerializedName("pic_uri")
    private String mUriString;

    /**
     * Path of a cropped version; used for display instead of mUriString unless the original is a
     * GIF.
     */
    @SerializedName("cropped_pic_uri")
    private String mCroppedUriString;

    /**
     * One of the SHOW_STYLE_* values; defaults to showing clock info below the image.
     */
    @SerializedName("show_style")
    private int mExtraInfoShowStyle = SHOW_STYLE_BELOWIMAGE;

    @SerializedName("theme_style_info")
    private CustomImageStyleBean mThemeStyleBean;

    /**
     * Window size when the matrix was saved; null whenever setMatrixValues was given null.
     */
    @Nullable
    @SerializedName("set_window_size")
    private Point mSetWindowSize;

    /**
     * Content container location (x, y) when the matrix was saved; the translation stored in
     * mMatrixValues is measured against it.
     */
    @Nullable
    @SerializedName("content_container_location")
    private int[] mContentContainerLocation;

    @SerializedName("is_invert")
    private boolean isInvert;

    public ImageSelectorCategoryInfo() {
        super("image_bg_selector");
    }

    /**
     * Nine values in Android Matrix order; indexes 2 and 5 are the X and Y translation.
     */
    @SerializedName("change_matrix")
    private float[] mMatrixValues;

    /**
     * Returns the identity matrix when nothing is saved. Otherwise it edits a copy, so the stored
     * values stay tied to their recorded window size and location. Only the translation is
     * remapped; scale and skew are kept as saved.
     */
    public Matrix getMatrixFromValues(@NonNull Context context, @Nullable int[] location) {
        Matrix matrix = new Matrix();
        if (mMatrixValues != null) {
            float[] matrixValues = Arrays.copyOf(mMatrixValues, mMatrixValues.length);
            Point windowSize = WindowUtils.INSTANCE.getWindowSize(context);
            // The remap needs all three of saved size, saved location and current location, and
            // runs only if the window size or the location has changed.
            if (mSetWindowSize != null
                    && mContentContainerLocation != null
                    && location != null
                    && (!WindowUtils.INSTANCE.windowEquals(mSetWindowSize, windowSize)
                    || !Arrays.equals(mContentContainerLocation, location))) {
                PointF pointF = WindowUtils.INSTANCE.scale(mSetWindowSize, windowSize);

                // Example: saved translate X 120 with saved container X 20 gives dx 100; with a
                // new container X of 40 and a scale factor of 0.5, the new translate X is 40 + 100
                // × 0.5 = 90.
                float dx = matrixValues[2] - mContentContainerLocation[0];
                float dy = matrixValues[5] - mContentContainerLocation[1];
                matrixValues[2] = location[0] + dx * pointF.x;
                matrixValues[5] = location[1] + dy * pointF.y;
            }
            matrix.setValues(matrixValues);
        }
        return matrix;
    }

    /**
     * Null clears the matrix and both pieces of recorded context together, so getMatrixFromValues
     * never mixes values from different saves; otherwise the current window size is recorded with
     * the given location.
     */
    public void setMatrixValues(@Nullable float[] matrixValues, @NonNull Context context, @Nullable int[] location) {
        if (matrixValues == null) {
            mMatrixValues = null;
            mSetWindowSize = null;
            mContentContainerLocation = null;
            return;
        }
        mSetWindowSize = WindowUtils.INSTANCE.getWindowSize(context);
        mContentContainerLocation = location;
        mMatrixValues = matrixValues;
    }

    public String getCroppedUriString() {
        return mCroppedUriString;
    }

    public void setCroppedUriString(String croppedUriString) {
        this.mCroppedUriString = croppedUriString;
    }

    @Override
    public IAodClock createAodClock(boolean isPreview, int screenType) {
        // Screen types SMALL and THUMBNAIL always get a non-preview clock
        if (screenType != CategoryConstants.SMALL && screenType != CategoryConstants.THUMBNAIL) {
            return new ImageSelectorClock(screenType, isPreview);
        }
        return new ImageSelectorClock(screenType, false);
    }

    @Override
    public boolean isValidForShow(Context context) {
        // On newer platforms the image is first copied into the SystemUI cache, and validity means
        // that copy exists under this context's cache directory.
        if (DeviceUtil.INSTANCE.isGteAndroidW()) {
            if (!TextUtils.isEmpty(mUriString)) {
                copyImageToSystemUI(context);

                String selectPath = mUriString;
                // GIFs always use the original path; other images use the cropped path when one is
                // set.
                if (!FileUtil.isGifImage(selectPath) && !TextUtils.isEmpty(mCroppedUriString)) {
                    selectPath = mCroppedUriString;
                }
                // Takes the file name after the last separator, e.g. /a/b/img.jpg gives img.jpg; a
                // path ending in a separator has no name and is treated as invalid.
                int index = selectPath.lastIndexOf(File.separator) + 1;
                if (index >= selectPath.length()) {
                    return false;
                }

                selectPath = selectPath.substring(index);
                return new File(context.getCacheDir().getAbsolutePath() + "/select_image/" + selectPath).exists();
            }
        } else {
            // Older platforms: an existing cropped file wins; otherwise the result depends only on
            // the original file existing, and with no original it is false.
            boolean isValid = true;
            if (!TextUtils.isEmpty(mCroppedUriString)) {
                isValid = isFileExist(context, mCroppedUriString);
                if (isValid) {
                    return true;
                }
            }
            if (!TextUtils.isEmpty(mUriString)) {
                return isFileExist(context, mUriString);
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * Any exception or a missing bundle is treated as the file not existing.
     */
    private boolean isFileExist(Context context, String path) {
        boolean isExist = false;
        // The system user checks the file directly, other users ask the part provider
        if (UserHandleUtils.USER_CURRENT == 0) {
            isExist = FileUtil.isFileExist(path);
        } else {
            try {
                // Asks the part provider for the current user, calling method provideFile with the
                // path as argument, and reads its fileExist flag.
                Bundle bundle = context.getContentResolver().call(ContentProviderUtils.maybeAddUserId(PartProvider.URI_PART, UserHandleUtils.USER_CURRENT), "provideFile", path, null);
                if (bundle != null && bundle.getBoolean("fileExist", false)) {
                    isExist = true;
                }
            } catch (Exception ignored) {
            }
        }
        return isExist;
    }

    @Override
    public void setThemeBean(ThemeBean bean) {
        mThemeStyleBean = (CustomImageStyleBean) bean;
    }

    @Override
    public CustomImageStyleBean getThemeBean() {
        return this.mThemeStyleBean;
    }

    @Override
    public boolean needInflateNotification() {
        return false;
    }

    @Override
    public int getPreviewTopPaddingResId() {
        return R.dimen.category_preview_default_top_margin;
    }

    @Override
    public boolean supportStepComponent() {
        return true;
    }

    /**
     * Two records match only by original image path; a null path never matches, and differences in
     * crop or matrix are ignored.
     */
    @Override
    public boolean isSameHistoryRecord(StyleInfo another) {
        return (another instanceof ImageSelectorCategoryInfo)
                && mUriString != null
                && mUriString.equals(((ImageSelectorCategoryInfo) another).getUriString());
    }

    @Override
    public void onDeleteHistoryRecord(Context context) {
        super.onDeleteHistoryRecord(context);

        // A cropped path ending in cropped_image_select.jpg is kept; any other cropped file is
        // deleted, and failures are only logged.
        if (mCroppedUriString != null) {
            try {
                if (!mCroppedUriString.endsWith("cropped_image_select.jpg")) {
                    FileUtils.deleteFileAll(new File(mCroppedUriString));
                }
            } catch (Exception e) {
                Log.e(TAG, "error...", e);
            }
        }
    }

    @Override
    public String getStyleSelectViewName() {
        return ImageSelectorStyleSelectView.class.getName();
    }

    /**
     * Builds a style with only the picture path set; every other field keeps its default.
     */
    public static StyleInfo createStyleInfo(String uri) {
        ImageSelectorCategoryInfo imageSelectorCategoryInfo = new ImageSelectorCategoryInfo();
        imageSelectorCategoryInfo.setUriString(uri);
        return imageSelectorCategoryInfo;
    }

    public int getExtraInfoShowStyle() {
        return mExtraInfoShowStyle;
    }

    public void setExtraInfoShowStyle(int style) {
        mExtraInfoShowStyle = style;
    }

    public String getUriString() {
        return mUriString;
    }

    public void setUriString(@Nullable String uriString) {
        mUriString = uriString;
    }

    @Override
    public int getTopMargin(Context context) {
        return 0;
    }

    @Override
    public int getTopMarginPreview(Context context) {
        return 0;
    }

    @Override
    public int getTitleResId() {
        return R.string.clock_category_custom_insert_window_title;
    }

    /**
     * Does nothing if the target file already exists in the SystemUI cache select_image folder.
     * Otherwise it empties that folder first, so it ends up holding this one image, then copies
     * from the aod.part provider for the current user. Errors are logged and swallowed.
     */
    public void copyImageToSystemUI(Context context) {
        try {
            if (TextUtils.isEmpty(mUriString)) {
                return;
            }
            String selectPath = mUriString;
            if (!FileUtil.isGifImage(selectPath) && !TextUtils.isEmpty(mCroppedUriString)) {
                selectPath = mCroppedUriString;
            }
            int index = selectPath.lastIndexOf(File.separator) + 1;
            if (index >= selectPath.length()) {
                return;
            }
            String fileName = selectPath.substring(index);
            String savePath = AODApplication.sysuiContext.getCacheDir().getAbsolutePath() + "/select_image/" + fileName;
            if (!new File(savePath).exists()) {
                File folder = new File(AODApplication.sysuiContext.getCacheDir().getAbsolutePath() + "/select_image/");
                folder.mkdirs();
                if (folder.listFiles() != null) {
                    for (File toDelFile : Objects.requireNonNull(folder.listFiles())) {
                        toDelFile.delete();
                    }
                }
                FileUtil.fileCopyFromUri(AODApplication.sysuiContext, ContentProviderUtils.maybeAddUserId(Uri.parse("content://aod.part/select_image/" + selectPath), UserHandleUtils.USER_CURRENT), savePath);
            }
        } catch (Exception e) {
            Log.i(TAG, "copy image error: " + e.getMessage());
        }
    }

    /**
     * Returns null for other style types or when the picked file is missing; otherwise copies the
     * original, not the cropped, image into ALBUM_PATH under a random name and returns the new
     * path.
     */
    private static String copyImageToAlbum(StyleInfo styleInfo) {
        if (!(styleInfo instanceof ImageSelectorCategoryInfo)) {
            return null;
        }
        ImageSelectorCategoryInfo info = (ImageSelectorCategoryInfo) styleInfo;
        String path = info.getUriString();
        if (!new File(path).exists()) {
            return null;
        }
        File folder = new File(ALBUM_PATH);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String filePath = ALBUM_PATH + File.separator + FileUtils.generateRandomFilename();
        FileUtils.fileCopy(path, filePath);
        return filePath;
    }

    /**
     * Entries that yield no copy are skipped, so the result can be shorter than the input; null or
     * empty input gives an immutable empty list.
     */
    public static List<String> fillImageUri(List<StyleInfo> list) {
        if (list == null || list.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> result = new ArrayList<>(list.size());
        for (StyleInfo info : list) {
            String uri = copyImageToAlbum(info);
            if (uri != null) {
                result.add(uri);
            }
        }
        return result;
    }

    public static String getImageCacheDir(Context context) {
        return context.getFilesDir() + CACHE_FILE;
    }

    public boolean isInvert() {
        return isInvert;
    }

    public void setInvert(boolean invert) {
        this.isInvert = invert;
    }

    /**
     * Reports custom_image as both event and name, with the lower-cased show style as type.
     */
    @Override
    public Map<String, Object> getParameterForAnalytic() {
        Map<String, Object> jsonParam = new ArrayMap<>();
        String subStyle = getStyleNameForAnalytic();
        String style = "custom_image";
        jsonParam.put("style_type", subStyle);
        jsonParam.put("style_event", style);
        jsonParam.put("style_name", style);

        return jsonParam;
    }

    /**
     * Unknown values fall back to the below-image name; e.g. 1 gives show_style_aboveimage and 7
     * gives show_style_belowimage.
     */
    public String getStyleNameForAnalytic() {
        String styleName;
        switch (mExtraInfoShowStyle) {
            case SHOW_STYLE_NONE:
                styleName = "SHOW_STYLE_NONE";
                break;
            case SHOW_STYLE_ABOVEIMAGE:
                styleName = "SHOW_STYLE_ABOVEIMAGE";
                break;
            case SHOW_STYLE_BELOWIMAGE:
            default:
                styleName = "SHOW_STYLE_BELOWIMAGE";
        }

        return styleName.toLowerCase();
    }
}
