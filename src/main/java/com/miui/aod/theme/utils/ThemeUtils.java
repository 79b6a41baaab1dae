/*
 * Installs themes shipped as zip archives into a private folder and turns them into StyleInfo
 * objects. addNewTheme unzips into a random subfolder of getRootDir, reads aod_description.xml by
 * converting it to JSON with listed paths forced to integers, and deserializes it into the bean
 * class chosen through sThemeMap by theme_type. It then copies preview images for MAML themes and
 * overlays names and i18n maps from an optional meta JSON. For non-temporary themes it also
 * replaces any stored record with the same id. sThemeMap links each theme type to its bean class
 * and category name and serves parsing, category lookup and StyleInfo creation. Other helpers
 * decode images from a theme's drawable folder, open the theme manager app, broadcast changes,
 * delete folders that are not in use and hold one shared cached Bundle.
 */
package com.miui.aod.theme.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.miui.aod.AODApplication;
import com.miui.aod.Utils;
import com.miui.aod.category.CategoryFactory;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.db.ThemeEntity;
import com.miui.aod.db.ThemeProviderHelper;
import com.miui.aod.theme.ThemeInvalidException;
import com.miui.aod.theme.beans.ClockStyleBean;
import com.miui.aod.theme.beans.ImageStyleBean;
import com.miui.aod.theme.beans.MamlThemeBean;
import com.miui.aod.theme.beans.ThemeBean;
import com.miui.aod.theme.beans.WaveClockStyleBean;
import com.miui.aod.util.FileUtils;
import com.miui.aod.util.NetUtils;
import com.miui.aod.util.ZipUtils;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import miui.os.Build;

import miuix.appcompat.app.AppCompatActivity;

import org.greenrobot.greendao.DaoException;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeUtils {
    /**
     * XML-to-JSON conversion forces integer values at these element paths, so the int flag fields
     * of ThemeBean arrive in the JSON as numbers. Paths are rooted at the same element that
     * parseThemeBeanJsonFromXmlString later extracts, so a new int field in the description file
     * needs its path added here.
     */
    public static final List sIntegerPathInXml = new ArrayList();
    private static final String TAG = "ThemeUtils";

    /**
     * Process-wide static that is written and read only through setCachedBundle and
     * getCachedBundle.
     */
    private static Bundle mCachedBundle;

    static {
        sIntegerPathInXml.add("/MIUI_Theme_Values/lunar_calendar_enable");
        sIntegerPathInXml.add("/MIUI_Theme_Values/notification_enable");
        sIntegerPathInXml.add("/MIUI_Theme_Values/battery_enable");
        sIntegerPathInXml.add("/MIUI_Theme_Values/support_lunar_calendar");
        sIntegerPathInXml.add("/MIUI_Theme_Values/support_notification");
        sIntegerPathInXml.add("/MIUI_Theme_Values/support_battery");
        sIntegerPathInXml.add("/MIUI_Theme_Values/duration_expected");
    }

    /**
     * 格式化国际化Map
     */
    private static java.util.Map parseI18nMap(String jsonString, String fieldName) {
        // Returns null rather than an empty map for empty text, a non-object root, a missing or
        // non-object field, no primitive entries, or any parse error, so
        // ThemeBean.resolveLocalized falls back to the plain name. Example:
        // {"titles":{"fallback":"A","zh_CN":"B","x":{}}} with fieldName "titles" yields
        // {fallback=A, zh_CN=B}.
        if (TextUtils.isEmpty(jsonString)) return null;
        try {
            JsonElement root = JsonParser.parseString(jsonString);
            if (!root.isJsonObject()) return null;
            JsonElement fieldElement = root.getAsJsonObject().get(fieldName);
            if (fieldElement == null || !fieldElement.isJsonObject()) return null;
            java.util.Map<String, String> result = new ArrayMap<>();
            for (java.util.Map.Entry<String, JsonElement> entry : fieldElement.getAsJsonObject().entrySet()) {
                // Only primitive values are kept and turned to text by getAsString; nested
                // objects, arrays and JSON null are dropped.
                if (entry.getValue().isJsonPrimitive()) {
                    result.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
            return result.isEmpty() ? null : result;
        } catch (Exception e) {
            Log.e(TAG, "parseI18nMap error: " + fieldName, e);
            return null;
        }
    }

    /**
     * @param type 主题类型
     * @return category
     */
    public static String getCateNameByThemeType(String type) {
        // Unknown types and null entries both yield null; for example, "wave_clock_style" gives
        // "animate_clock_panel".
        if (!sThemeMap.containsKey(type)) {
            return null;
        }
        if (sThemeMap.get(type) == null) {
            return null;
        }
        return (String) ((Pair) sThemeMap.get(type)).second;
    }

    /**
     * Maps each theme_type string to a Pair of the bean class Gson should build and the category
     * name used for StyleInfo. Static initializers run in textual order, so this field exists
     * before the block below fills it. A type missing here makes parseThemeFromJson return null,
     * and addNewTheme then rejects the theme.
     */
    private static final Map sThemeMap = new ArrayMap();

    static {
        sThemeMap.put(
                "static_clock_style",
                new Pair<>(ClockStyleBean.class, "clock_panel"));
        sThemeMap.put(
                "wave_clock_style",
                new Pair<>(WaveClockStyleBean.class, "animate_clock_panel"));
        sThemeMap.put(
                "one_line_style",
                new Pair<>(ImageStyleBean.class, "oneline"));
        sThemeMap.put(
                "paint_vertical_style",
                new Pair<>(ImageStyleBean.class, "paint_vertical"));
        sThemeMap.put(
                "maml_style",
                new Pair<>(MamlThemeBean.class, "maml"));
    }

    /**
     * @param xmlFilePath xml格式主题主题文件
     */
    private static ThemeBean parseTheme(String xmlFilePath) {
        // Paths ending in ".xml", matched case-insensitively, go through XML-to-JSON conversion;
        // any other path is read as JSON text directly. addNewTheme always passes the
        // aod_description.xml path.
        String jsonStr;
        if (!TextUtils.isEmpty(xmlFilePath) && xmlFilePath.toLowerCase().endsWith(".xml")) {
            String xmlStr = FileUtils.parseStringFromFilePath(xmlFilePath);
            jsonStr = parseThemeBeanJsonFromXmlString(xmlStr);
        } else {
            jsonStr = FileUtils.parseStringFromFilePath(xmlFilePath);
        }
        return parseThemeFromJson(jsonStr);
    }

    /**
     * @param jsonStr json字符串
     */
    private static ThemeBean parseThemeFromJson(String jsonStr) {
        // Returns null for empty text, a non-object root, a missing theme_type or a type absent
        // from sThemeMap. Gson deserializes the whole text into the mapped subclass, so subclass
        // keys such as panel_img are filled as well as the base fields.
        ThemeBean themeBean = null;
        if (TextUtils.isEmpty(jsonStr)) {
            Log.i(TAG, String.format("parseTheme: jsonStr empty: %s", jsonStr));
            return null;
        }
        JsonElement themeRoot = JsonParser.parseString(jsonStr);
        if (themeRoot.isJsonObject()) {
            JsonObject themeJsonObject = themeRoot.getAsJsonObject();
            JsonElement themeElement = themeJsonObject.get("theme_type");
            if (themeElement == null) {
                Log.i(TAG, "parseTheme: themeElement empty");
                return null;
            }
            String themType = themeElement.getAsString();
            if (sThemeMap.containsKey(themType)) {
                Pair classPathPair = (Pair) sThemeMap.get(themType);
                Class<? extends ThemeBean> clazz = (Class) classPathPair.first;
                Gson gson = new Gson();
                themeBean = gson.fromJson(jsonStr, clazz);
            } else {
                Log.i(TAG, "parseTheme: unsupport");
            }
        }

        return themeBean;
    }

    /**
     * Builds rootDir/themeDirName/themeFileName, where themeDirName is the random folder assigned
     * by addNewTheme.
     */
    public static String getMamlFilePath(Context context, ThemeBean themeBean, String themeFileName) {
        String rootDir = getRootDir(context);
        return rootDir + File.separator + themeBean.mThemeDirName + File.separator + themeFileName;
    }

    /**
     * Points into the same drawable subfolder that createDrawableDir creates for copied preview
     * images.
     */
    private static String getBitmapPath(Context context, ThemeBean themeBean, String previewName) {
        String rootDir = getRootDir(context);
        return rootDir
                + File.separator
                + themeBean.mThemeDirName
                + File.separator
                + "drawable"
                + File.separator
                + previewName;
    }

    public static Bitmap getBitmap(Context context, ThemeBean themeBean, String previewName) {
        String bitmapPath = getBitmapPath(context, themeBean, previewName);
        return getBitmap(bitmapPath);
    }

    /**
     * Returns null for an empty path or when opening or decoding fails, with any exception logged.
     * inSampleSize 2 halves each side while decoding, so a 1080x2400 file is sampled to 540x1200;
     * inDensity with inScaled then makes the decoder scale from 440 dpi to the target density.
     */
    public static Bitmap getBitmap(String previewPath) {
        if (TextUtils.isEmpty(previewPath)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = 440;
        options.inScaled = true;
        options.inSampleSize = 2;
        Bitmap bitmap = null;
        try (InputStream in = new BufferedInputStream(new FileInputStream(previewPath))) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            Log.e(TAG, "error...", e);
        }
        return bitmap;
    }

    /**
     * 主题文件存放路径, 不需要外部存储权限
     *
     * @param context context
     */
    public static String getRootDir(Context context) {
        // Context.getDir creates the private "themes" directory on first use, so this never points
        // to a missing folder; clearThemeResource checks that it lies under the app's data
        // directory.
        return context.getDir("themes", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /**
     * @param themeZipPath 主题路径
     * @param meta 配置文件路径,可以为外部路径
     */
    @SneakyThrows
    public static StyleInfo addNewTheme(
            Context context,
            String themeZipPath,
            String themeId,
            String meta,
            List previewsAndMainImg,
            boolean temporaryTheme) throws ThemeInvalidException {
        // @SneakyThrows lets checked exceptions from the file helpers escape without being
        // declared, so callers can receive more than ThemeInvalidException.
        File themeZipFile = new File(themeZipPath);

        if (!themeZipFile.exists()) {
            throw new ThemeInvalidException("themeZipFile not exist " + themeZipFile.getName());
        }

        // For permanent themes the stored record with the same id is deleted before unzipping, so
        // a reinstall replaces the record; the old folder is not removed here and stays until
        // clearThemeResource no longer lists it.
        if (!temporaryTheme) {
            try {
                ThemeEntity unique = ThemeProviderHelper.getInstance(context)
                                             .getThemeByIdentity(themeId);
                if (unique != null) {
                    ThemeProviderHelper.getInstance(context)
                            .delete(unique);
                }
            } catch (DaoException e) {
                throw new ThemeInvalidException(
                        "error: query theme id:" + themeId + " " + e.getMessage());
            }
        }

        // Each install gets a fresh random folder; temporary themes get the "temporary_theme_"
        // prefix and are never written to the store.
        String dirName = FileUtils.generateRandomFilename();
        if (temporaryTheme) {
            dirName = "temporary_theme_" + dirName;
        }
        try {
            ZipUtils.unzipFile(themeZipPath, getRootDir(context) + File.separator + dirName);
        } catch (IOException e) {
            Log.e(TAG, "error...", e);
            throw new ThemeInvalidException("unZip failed: " + e.getMessage());
        }
        String absoluteRoot = getRootDir(context) + File.separator + dirName;
        String themeXmlFilePath = absoluteRoot + File.separator + "aod_description.xml";

        if (!new File(themeXmlFilePath).exists()) {
            throw new ThemeInvalidException(
                    "aod_description.xml doesn't exist");
        }
        // parseTheme returns null for an unknown theme_type or unusable text, and that is turned
        // into ThemeInvalidException.
        ThemeBean themeBean = parseTheme(themeXmlFilePath);
        if (themeBean == null) {
            throw new ThemeInvalidException("themeBean == null");
        }
        // The caller's id and the real folder name override any values in the description file,
        // keeping identity comparison and path building consistent with the store.
        themeBean.mIdentity = themeId;
        themeBean.mThemeDirName = dirName;
        // Only MAML themes get previews: paths containing "preview_aod" or "preview_spaod" are
        // copied into drawable/. A path that also contains "small" becomes the thumbnail, and if
        // several match, the last one wins.
        if (themeBean instanceof MamlThemeBean && previewsAndMainImg != null) {
            File drawableDir = createDrawableDir(absoluteRoot);
            for (Object pathObj : previewsAndMainImg) {
                String previewPath = (String) pathObj;
                if (previewPath != null
                        && (previewPath.contains("preview_aod")
                                || previewPath.contains("preview_spaod"))) {
                    Log.i(TAG, "addNewTheme: copyPreviewImage " + previewPath);
                    String previewFileName = copyPreviewImage(context, drawableDir, previewPath);
                    if (previewPath.contains("small")) {
                        ((MamlThemeBean) themeBean).mMamlThumbnail = previewFileName;
                    }
                }
            }
        }

        String metaContent = null;
        // meta may be a content URI or an existing file path; anything else is skipped, and the
        // description file's name and description stay.
        if (!TextUtils.isEmpty(meta) && (Utils.isUri(meta) || new File(meta).exists())) {
            try {
                metaContent = FileUtils.parseStringFromFilePath(context, meta);
                Gson gson = new Gson();
                ThemeMetaBean themeMetaBean =
                        gson.fromJson(metaContent, ThemeMetaBean.class);
                // Titles and descriptions each take zh_CN when it is non-empty and otherwise take
                // fallback, which replaces the XML value even when fallback is null.
                if (themeMetaBean != null) {
                    if (themeMetaBean.getTitles() != null) {
                        if (!TextUtils.isEmpty(themeMetaBean.getTitles().getZh_CN())) {
                            themeBean.mThemeName = themeMetaBean.getTitles().getZh_CN();
                        } else {
                            themeBean.mThemeName = themeMetaBean.getTitles().getFallback();
                        }
                    }
                    if (themeMetaBean.getDescriptions() != null) {
                        if (!TextUtils.isEmpty(themeMetaBean.getDescriptions().getZh_CN())) {
                            themeBean.mThemeDescription =
                                    themeMetaBean.getDescriptions().getZh_CN();
                        } else {
                            themeBean.mThemeDescription =
                                    themeMetaBean.getDescriptions().getFallback();
                        }
                    }
                }
            } catch (JsonSyntaxException e) {
                Log.e(TAG, "error...", e);
            }
        }
        // 解析国际化多语言字段
        if (!TextUtils.isEmpty(metaContent)) {
            themeBean.mI18nThemeName = parseI18nMap(metaContent, "titles");
            themeBean.mI18nThemeDescription = parseI18nMap(metaContent, "descriptions");
        }
        themeBean.mTemporaryTheme = temporaryTheme ? 1 : 0;
        Gson gson = new Gson();
        // Gson serializes the bean's runtime class, so the stored JSON includes subclass fields
        // such as image names and the thumbnail.
        String json = gson.toJson(themeBean);
        // theme_type was already matched against sThemeMap during parsing, so the lookup here
        // finds an entry.
        StyleInfo newStyle = createStyleInfoFromThemeBean(themeBean);
        if (!temporaryTheme)  {
            ThemeEntity themeEntity =
                    new ThemeEntity(
                            null,
                            themeId,
                            themeBean.mThemeType,
                            json,
                            dirName,
                            themeBean.mThemeName,
                            themeBean.mThemeDescription);
            ThemeProviderHelper.getInstance(context).insert(themeEntity);
        }
        return newStyle;
    }

    /**
     * Builds a StyleInfo for the mapped category from an empty "{}" config and attaches the bean;
     * returns null for a type absent from sThemeMap.
     */
    private static StyleInfo createStyleInfoFromThemeBean(ThemeBean themeBean) {
        if (sThemeMap.containsKey(themeBean.mThemeType)) {
            Pair pair = (Pair) sThemeMap.get(themeBean.mThemeType);
            String cateName = (String) pair.second;
            StyleInfo styleInfo =
                    CategoryFactory.createStyleInfo(AODApplication.sInstance, cateName, "{}");
            styleInfo.setThemeBean(themeBean);
            return styleInfo;
        }
        return null;
    }

    /**
     * Returns the content of the root element as a JSON string, or null for empty input or when
     * that element is missing; the error is logged with Log.wtf.
     */
    private static String parseThemeBeanJsonFromXmlString(String xmlStr) {
        if (TextUtils.isEmpty(xmlStr)) {
            Log.i(TAG, String.format("parseTheme: xmlStr empty: %s", xmlStr));
            return null;
        }
        // A leading byte-order mark is removed before the text is handed to the XML parser.
        if (xmlStr.startsWith("\uFEFF")) xmlStr = xmlStr.substring(1);
        XmlToJson.Builder builder = new XmlToJson.Builder(xmlStr);
        for (Object path : sIntegerPathInXml) {
            String integerPath = (String) path;
            builder.forceIntegerForPath(integerPath);
        }
        JSONObject jsonObject = builder.build().toJson();
        if (jsonObject != null) {
            try {
                return jsonObject.getString("MIUI_Theme_Values");
            } catch (JSONException e) {
                Log.wtf(TAG, "parseThemeBeanJsonFromXmlString: ", e);
            }
        }

        return null;
    }

    /**
     * Creates rootDir/drawable when missing; getBitmapPath reads copied previews from this same
     * folder.
     */
    private static File createDrawableDir(String absoluteRootDir) {
        File drawableDir = new File(absoluteRootDir + File.separator + "drawable");
        if (!drawableDir.exists()) drawableDir.mkdirs();
        return drawableDir;
    }

    @SneakyThrows
    private static String copyPreviewImage(Context context, File drawableDir, String previewPath) {
        if (previewPath == null) {
            throw new ThemeInvalidException("previewPath == null");
        }
        if (Utils.isUri(previewPath)) {
            String fileName =
                    previewPath.substring(previewPath.lastIndexOf('/') + 1);
            String previewPathTo = drawableDir.getAbsolutePath() + File.separator + fileName;
            Uri contentUri = Uri.parse(previewPath);
            FileUtils.fileCopyFromUri(context, contentUri, previewPathTo);
            return fileName;
        } else {
            File fileFrom = new File(previewPath);
            String fileName = fileFrom.getName();
            if (!fileFrom.exists()) {
                throw new ThemeInvalidException(previewPath + " not exist");
            }
            String previewPathTo =
                    drawableDir.getAbsolutePath() + File.separator + fileFrom.getName();
            FileUtils.fileCopy(previewPath, previewPathTo);
            return fileName;
        }
    }

    /**
     * On foldable devices it sends an explicit action to the theme manager package, but only when
     * the network is usable; otherwise it shows a toast asking the user to connect. Other devices
     * parse a theme intent URI that opens either the resource-category page or the home page, both
     * on the aod tab. Only URISyntaxException is caught here.
     */
    public static void startThemeHome(AppCompatActivity activity, boolean toResourceCategory) {
        try {
            if (Utils.isFoldDevice()) {
                if (NetUtils.INSTANCE.isNetSystemUsable(activity)) {
                    Intent intent = new Intent();
                    String action = "com.thememanager.action.REQUEST_CTA";
                    intent.setAction(action);
                    intent.setPackage("com.android.thememanager");
                    activity.startActivity(intent);
                } else {
                    Toast.makeText(activity, "当前无网络连接，请连接网络后再次尝试！", Toast.LENGTH_SHORT).show();
                }
            } else {
                String action =
                        toResourceCategory
                                ? ("theme://zhuti.xiaomi.com/mainpage?S.EXTRA_NAV_ID=resourcecategory&S.EXTRA_TAB_ID="
                                        + "aod"
                                        + "&miref=aod_picker")
                                : ("theme://zhuti.xiaomi.com/mainpage?S.EXTRA_NAV_ID=homepage&S.EXTRA_TAB_ID="
                                        + "aod"
                                        + "&miref=aod_picker");
                Intent intent = Intent.parseUri(action, Intent.URI_INTENT_SCHEME);
                activity.startActivity(intent);
            }
        } catch (URISyntaxException e) {
            Log.e(TAG, "error...", e);
        }
    }

    /**
     * First asks the theme provider's getEnterIntent for an Intent, passing "detail" for a theme
     * or null for a subject, and starts it when the result bundle carries one under EXTRA_INTENT.
     * Otherwise it calls enterAODDetail or enterAODSubject on the same provider, and a null result
     * is only logged.
     */
    public static void startThemeDetail(Context context, Bundle bundle, boolean isTheme) {
        ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
        Bundle resultBundle =
                contentResolver.call(
                        Uri.parse("content://com.android.thememanager.settings_onlinewallpaper_provider"),
                        "getEnterIntent",
                        isTheme ? "detail" : null,
                        bundle);
        Intent intent =
                resultBundle != null
                        ? resultBundle.getParcelable(
                                "android.intent.extra.INTENT",
                                Intent.class)
                        : null;
        if (intent != null) {
            context.startActivity(intent);
        } else {
            Log.w(TAG, "fail get Intent. use old method!");
            Bundle result =
                    contentResolver.call(
                            Uri.parse("content://com.android.thememanager.settings_onlinewallpaper_provider"),
                            isTheme
                                    ? "enterAODDetail"
                                    : "enterAODSubject",
                            null,
                            bundle);
            if (result == null) {
                Log.e(TAG, "finally, fail call startThemeDetail. " + isTheme);
            }
        }
    }

    /**
     * False on international builds; otherwise the installed theme manager's version code must be
     * at least 984.
     */
    public static boolean supportAodTheme(Context context) {
        return !Build.IS_INTERNATIONAL_BUILD
                && Utils.getVersionCode(context, "com.android.thememanager")
                        >= 984L;
    }

    /**
     * The broadcast is explicit to the theme manager package. The identity extra is added only
     * when the active category is maml, no super-wallpaper style is in use and the maml StyleInfo
     * carries a bean; otherwise the broadcast has no extras.
     */
    public static void notifyWithBroadcast(Context context) {
        Intent intent = new Intent("com.miui.aod.AOD_CHANGED");
        intent.setPackage("com.android.thememanager");
        if (!Utils.isUsingSuperWallpaperStyle(context)
                && "maml".equals(
                        Utils.getAodUsingCategoryName(context))) {
            StyleInfo styleInfo =
                    CategoryFactory.createStyleInfo(context, "maml");
            if (styleInfo.getThemeBean() != null) {
                intent.putExtra("identity",
                        styleInfo.getThemeBean().mIdentity);
            }
        }
        Log.i(TAG, "notifyWithBroadcast: " + intent);
        context.sendBroadcast(intent);
    }

    /**
     * 清除no ref file
     */
    public static void clearThemeResource(Context context, Set fileSetUsing) {
        String rootDir = getRootDir(context);
        // Before any recursive delete, the root path is checked to lie under the app's data
        // directory; any other path raises a RuntimeException.
        if (!rootDir.startsWith(context.getDataDir().getAbsolutePath())) {
            throw new RuntimeException("ThemeUtils.getRootDir return error path");
        }
        File rootFile = new File(getRootDir(context));
        if (fileSetUsing == null) {
            Log.i(TAG, "clearThemeResource: fileSetUsing == null");
        } else {
            Log.i(
                    TAG,
                    "ClearJob: count to reserve : "
                            + fileSetUsing.size()
                            + " rootDir: "
                            + rootFile.getName());
        }
        File[] listFiles;
        // listFiles returns null for a missing or unreadable root, in which case nothing is
        // deleted.
        if ((listFiles = rootFile.exists() ? rootFile.listFiles() : null) != null) {
            for (File file : listFiles) {
                if (fileSetUsing == null || !fileSetUsing.contains(file.getName())) {
                    FileUtils.deleteFileAll(file);
                }
            }
        }
    }

    public static Bundle getCachedBundle() {
        return mCachedBundle;
    }

    public static void setCachedBundle(Bundle bundle) {
        mCachedBundle = bundle;
    }
}
