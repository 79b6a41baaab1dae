/*
 * Turns a category key plus its stored JSON parameters into a StyleInfo subclass for the AOD clock
 * categories. Static tables, filled once when the class loads, map keys to classes, title
 * resources and prebuilt preset instances. createStyleInfo swaps an unknown key for the default
 * category and deserializes that category's parameters with a Gson whose subtypes are keyed on
 * "name". Outside the AOD process the result goes into a small LRU cache, which cleanCache
 * empties. Device state can then replace the result with a smart cover or flip-linkage style.
 */
package com.miui.aod.category;

import android.content.Context;
import android.util.Pair;

import androidx.collection.ArrayMap;
import androidx.collection.LruCache;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.flip.FlipLinkageStyleController;
import com.miui.aod.util.RuntimeTypeAdapterFactory;
import com.miui.aod.widget.AODSettings;

import java.util.Map;

import miuix.os.DeviceHelper;

public class CategoryFactory {

    /**
     * Preset name to a prebuilt instance. It is read only through getPresetStyleInfo, so every
     * caller asking for a name gets the same object.
     */
    private static final Map<String, StyleInfo> sPresetStyles = new ArrayMap<>();

    /**
     * Three layout keys mapped to LinearTimeCategoryInfo instances whose JSON sets the vertical or
     * left-gravity flag; "horizontal" is parsed from an empty object.
     */
    public static final ArrayMap<String, StyleInfo> sScrappedCateConverter = new ArrayMap<>();
    /**
     * Category key to its StyleInfo subclass. The 15 keys are case-sensitive ("Linkage") and
     * include maml and blank_super_wallpaper, which sClockCategory lacks, so getCategoriesGson
     * registers neither as a subtype.
     */
    public static final Map<String, Class<?>> sCategoryMap = new ArrayMap<>();
    /**
     * Category key to a pair of title string resource and an integer running 0 to 6 in insertion
     * order.
     */
    public static final ArrayMap<String, Pair<Integer, Integer>> sCategoryNameMap = new ArrayMap<>();

    static {
        sCategoryNameMap.put("my_aod_style", new Pair<>(R.string.category_my_aod_style, 0));
        sCategoryNameMap.put("signature", new Pair<>(R.string.category_signature, 1));
        sCategoryNameMap.put("panel_clock", new Pair<>(R.string.category_panel_clock, 2));
        sCategoryNameMap.put("kaleidoscope", new Pair<>(R.string.category_kaleidoscope, 3));
        sCategoryNameMap.put("digital_time", new Pair<>(R.string.category_digital_time, 4));
        sCategoryNameMap.put("chosen_picture", new Pair<>(R.string.category_chosen_picture, 5));
        sCategoryNameMap.put("theme", new Pair<>(R.string.category_theme, 6));

        Gson gson = new Gson();
        sPresetStyles.put("white_horizontal", gson.fromJson("{\"color\":\"white\"}", LinearTimeCategoryInfo.class));
        sPresetStyles.put("pink_horizontal", gson.fromJson("{\"color\":\"pink\"}", LinearTimeCategoryInfo.class));
        sPresetStyles.put("blue_horizontal", gson.fromJson("{\"color\":\"blue\"}", LinearTimeCategoryInfo.class));
        sPresetStyles.put("paint_horizontal", gson.fromJson("{\"bg\":\"paint\"}", PaintVerticalCategoryInfo.class));
        sPresetStyles.put("white_vertical", gson.fromJson("{\"color\":\"white\",\"is_vertical\":true}", LinearTimeCategoryInfo.class));
        sPresetStyles.put("pink_vertical", gson.fromJson("{\"color\":\"pink\",\"is_vertical\":true}", LinearTimeCategoryInfo.class));
        sPresetStyles.put("blue_vertical", gson.fromJson("{\"color\":\"blue\",\"is_vertical\":true}", LinearTimeCategoryInfo.class));
        sPresetStyles.put("paint_vertical", gson.fromJson("{\"bg\":\"paint\"}", PaintVerticalCategoryInfo.class));
        sPresetStyles.put("shadow_vertical", gson.fromJson("{\"bg\":\"shadow\"}", PaintVerticalCategoryInfo.class));
        sPresetStyles.put("moonlight_vertical", gson.fromJson("{\"bg\":\"moonlight\"}", PaintVerticalCategoryInfo.class));
        sPresetStyles.put("tree_oneline", gson.fromJson("{\"bg\":\"tree\"}", OnelineCategoryInfo.class));
        sPresetStyles.put("spirit_oneline", gson.fromJson("{\"bg\":\"spirit\"}", OnelineCategoryInfo.class));
        sPresetStyles.put("succulent_oneline", gson.fromJson("{\"bg\":\"succulent\"}", OnelineCategoryInfo.class));
        sPresetStyles.put("cactus_oneline", gson.fromJson("{\"bg\":\"cactus\"}", OnelineCategoryInfo.class));
        sPresetStyles.put("ghost_oneline", gson.fromJson("{\"bg\":\"ghost\"}", OnelineCategoryInfo.class));
        sPresetStyles.put("spaceman_oneline", gson.fromJson("{\"bg\":\"spaceman\"}", OnelineCategoryInfo.class));
        sPresetStyles.put("sun", gson.fromJson("{}", SunCategoryInfo.class));
        sPresetStyles.put("white_horizontal_left", gson.fromJson("{\"is_left_gravity\":true}", LinearTimeCategoryInfo.class));
        sPresetStyles.put("clock_panel", gson.fromJson("{}", ClockPanelCategoryInfo.class));
        sPresetStyles.put("clock_panel_first", gson.fromJson("{\"panel\":\"clock_panel_first\",\"color\":\"light_purple\"}", AnimateClockPanelCategoryInfo.class));
        sPresetStyles.put("clock_panel_second", gson.fromJson("{\"panel\":\"clock_panel_second\",\"color\":\"light_blue\"}", AnimateClockPanelCategoryInfo.class));
        sPresetStyles.put("clock_panel_third", gson.fromJson("{\"panel\":\"clock_panel_third\",\"color\":\"light_orange\"}", AnimateClockPanelCategoryInfo.class));

        sScrappedCateConverter.put("horizontal", gson.fromJson("{}", LinearTimeCategoryInfo.class));
        sScrappedCateConverter.put("vertical", gson.fromJson("{\"is_vertical\":true}", LinearTimeCategoryInfo.class));
        sScrappedCateConverter.put("horizontal_left", gson.fromJson("{\"is_left_gravity\":true}", LinearTimeCategoryInfo.class));

        sCategoryMap.put("linear_timetext", LinearTimeCategoryInfo.class);
        sCategoryMap.put("paint_vertical", PaintVerticalCategoryInfo.class);
        sCategoryMap.put("oneline", OnelineCategoryInfo.class);
        sCategoryMap.put("scope", ScopeCategoryInfo.class);
        sCategoryMap.put("clock_panel", ClockPanelCategoryInfo.class);
        sCategoryMap.put("animate_clock_panel", AnimateClockPanelCategoryInfo.class);
        sCategoryMap.put("sun", SunCategoryInfo.class);
        sCategoryMap.put("text_style", TextStyleCategoryInfo.class);
        sCategoryMap.put("image_bg_selector", ImageSelectorCategoryInfo.class);
        sCategoryMap.put("maml", MamlCategoryInfo.class);
        sCategoryMap.put("smart_cover", SmartCoverStyleInfo.class);
        sCategoryMap.put("super_wallpaper", SuperWallpaperCategoryInfo.class);
        sCategoryMap.put("blank_super_wallpaper", BlankSuperWallpaperCategoryInfo.class);
        sCategoryMap.put("Linkage", LinkageClockCategoryInfo.class);
        sCategoryMap.put("big_time", BigTimeCategoryInfo.class);
    }

    /**
     * Ordered list of 13 categories, exposed by index and registered as Gson subtypes in this
     * order. Each entry must also be a key of sCategoryMap so that registration has a class.
     */
    private static String[] sClockCategory = new String[] {
            "animate_clock_panel",
            "clock_panel",
            "oneline",
            "sun",
            "scope",
            "paint_vertical",
            "text_style",
            "linear_timetext",
            "image_bg_selector",
            "smart_cover",
            "super_wallpaper",
            "Linkage",
            "big_time",
    };

    private CategoryFactory() {
    }

    /**
     * Valid indices are 0 to getAodCategoryCount() - 1, that is 0 to 12; anything else throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getAodCategoryName(int index) {
        return sClockCategory[index];
    }

    public static int getAodCategoryCount() {
        return sClockCategory.length;
    }

    // store the categories for main process
    private static final LruCache<String, StyleInfo> infoCache = new LruCache<>(5);

    /**
     * The cache holds at most five entries, keyed by category name alone, so a sixth category
     * evicts the least recently used one. Emptying it makes the next non-AOD createStyleInfo call
     * re-read the parameters and rebuild.
     */
    public static void cleanCache() {
        infoCache.evictAll();
    }

    /**
     * The fallback happens before the parameter lookup, so the loaded parameters always belong to
     * the category actually built.
     */
    public static StyleInfo createStyleInfo(Context context, String category) {
        if (!sCategoryMap.containsKey(category)) {
            category = CategoryConstants.getDefaultCategoryName(context);
        }
        Gson categoriesGson = getCategoriesGson();
        String param = Utils.getAodUsingCategoryParam(context, category);
        // Only a stored value of exactly the two characters {} gets the built-in name and position
        // values; "{ }" or any other text is parsed as stored.
        if ("super_wallpaper".equals(category) && "{}".equals(param)) {
            param = "{\n" +
                        "  \"name\":\"super_wallpaper\",\n" +
                        "  \"clock_position_x\":0.34,\n" +
                        "  \"clock_position_y\":0.12,\n" +
                        "  \"dual_clock_position_x_anchor_right\":0.65,\n" +
                        "  \"dual_clock_position_y\":0.6\n" +
                        "}";
        }
        StyleInfo info;
        // The AOD process parses and runs initConfig on every call and caches nothing. Elsewhere
        // this happens only on a cache miss, and the same mutable instance is handed to every
        // caller.
        if (Utils.isAodProcess()) {
            info = (StyleInfo) categoriesGson.fromJson(param, sCategoryMap.get(category));
            info.initConfig(context);
        } else {
            info = infoCache.get(category);
            if (info == null) {
                info = (StyleInfo) categoriesGson.fromJson(param, sCategoryMap.get(category));
                info.initConfig(context);
                infoCache.put(category, info);
            }
        }
        // 单独处理智慧封面
        if (!(info instanceof SmartCoverStyleInfo) && AODSettings.isSmartCoverClose() && AODSettings.isSupportSmartCoverAodStyle()) {
            SmartCoverStyleInfo smartCoverStyleInfo = new SmartCoverStyleInfo();
            smartCoverStyleInfo.switchOnDateAndTime(info.isDateAndTimeSwitchOn());
            smartCoverStyleInfo.switchOnNotificationIcon(info.isNotificationSwitchOn());
            smartCoverStyleInfo.switchOnBatteryIcon(info.isBatterySwitchOn());
            smartCoverStyleInfo.setColorName(info.getColorName());
            smartCoverStyleInfo.setChangeColorAlongTime(info.isChangeColorAlongTime());
            info = smartCoverStyleInfo;
        } else if (FlipLinkageStyleController.INSTANCE.isUsingFlip(context)
                && !Utils.isAodProcess()
                && FlipLinkageStyleController.INSTANCE.isFlipped()
                && DeviceHelper.isTinyScreen(context)) {
            // Reached only outside the AOD process, with flip linkage in use, the device flipped
            // and a tiny screen. It returns a fixed style with only notifications on, ignoring the
            // resolved settings.
            FlipLinkageClockCategoryInfo flipInfo = new FlipLinkageClockCategoryInfo();
            flipInfo.switchOnDateAndTime(false);
            flipInfo.switchOnNotificationIcon(true);
            flipInfo.switchOnBatteryIcon(false);
            flipInfo.setLunarSwitchOn(false);
            info = flipInfo;
        }

        return info;
    }

    /**
     * For callers that already hold the JSON. An unknown category also resets param to {}, because
     * the given JSON belongs to another category. This overload uses a plain Gson, runs no
     * initConfig and makes no smart cover or flip replacement. The cache key ignores param, so an
     * entry already cached for the category wins over the JSON passed in.
     */
    public static StyleInfo createStyleInfo(Context context, String category, String param) {
        if (!sCategoryMap.containsKey(category)) {
            category = CategoryConstants.getDefaultCategoryName(context);
            param = "{}";
        }
        StyleInfo info;
        if (Utils.isAodProcess()) {
            info = (StyleInfo) new Gson().fromJson(param, sCategoryMap.get(category));
        } else {
            info = infoCache.get(category);
            if (info == null) {
                info = (StyleInfo) new Gson().fromJson(param, sCategoryMap.get(category));
                infoCache.put(category, info);
            }
        }
        return info;
    }

    /**
     * Returns the shared preset instance, or null for a name that is not a preset key.
     */
    public static StyleInfo getPresetStyleInfo(String name) {
        return sPresetStyles.get(name);
    }

    /**
     * A new Gson on every call. The JSON field "name" selects the subtype registered under that
     * category key, so "name":"clock_panel" maps to ClockPanelCategoryInfo. The cast is unchecked
     * because sCategoryMap stores Class<?>.
     */
    @SuppressWarnings("unchecked")
    public static Gson getCategoriesGson() {
        RuntimeTypeAdapterFactory<StyleInfo> subtypeAdapterFactory = RuntimeTypeAdapterFactory.of(StyleInfo.class, "name");
        for (String category : sClockCategory) {
            subtypeAdapterFactory.registerSubtype((Class<? extends StyleInfo>) sCategoryMap.get(category), category);
        }
        return new GsonBuilder()
                .registerTypeAdapterFactory(subtypeAdapterFactory)
                .create();
    }
}
