/*
 * Registers one activity embedding rule that makes five activities always expand to fill the whole
 * task window instead of sitting in a split. Three belong to another package's theme and wallpaper
 * settings, and two belong to this app; all five filters go into one set that backs a single rule.
 */
package com.miui.kg.editor;

import android.content.ComponentName;
import android.content.Context;

import androidx.window.embedding.ActivityFilter;
import androidx.window.embedding.ActivityRule;
import androidx.window.embedding.RuleController;

import java.util.HashSet;

public class EmbeddingInit {
    public static void init(Context context) {
        HashSet<ActivityFilter> filters = new HashSet<>();
        ComponentName pickerSetting = new ComponentName("com.android.thememanager",
                "com.android.thememanager.settings.ThemeAndWallpaperPickerSettingActivity");
        // A null intent action lets the filter match this component however it is launched.
        ActivityFilter pickerSettingFilter = new ActivityFilter(pickerSetting, null);
        filters.add(pickerSettingFilter);
        ComponentName settingDialog = new ComponentName("com.android.thememanager",
                "com.android.thememanager.settings.ThemeAndWallpaperSettingDialogActivity");
        ActivityFilter settingDialogFilter = new ActivityFilter(settingDialog, null);
        filters.add(settingDialogFilter);
        ComponentName wallpaperPicker = new ComponentName("com.android.thememanager",
                "com.android.thememanager.settings.WallpaperSettingsPickerActivity");
        ActivityFilter wallpaperPickerFilter = new ActivityFilter(wallpaperPicker, null);
        filters.add(wallpaperPickerFilter);
        // Taking the package from the application context keeps this filter tied to whatever
        // package this app runs under.
        ComponentName editor = new ComponentName(context.getApplicationContext().getPackageName(),
                "com.miui.keyguard.editor.EditorActivityForSettings");
        ActivityFilter editorFilter = new ActivityFilter(editor, null);
        filters.add(editorFilter);
        ComponentName editorActivity = new ComponentName(context.getApplicationContext().getPackageName(),
                "com.miui.keyguard.editor.CommonEditorActivity");
        // This filter matches CommonEditorActivity only when its intent carries this action.
        ActivityFilter editorActivityFilter = new ActivityFilter(editorActivity, "miui.keyguard.editor.common");
        filters.add(editorActivityFilter);
        ActivityRule ruleFullscreen = new ActivityRule.Builder(filters)
                .setAlwaysExpand(true)
                .build();
        // The rule is registered at runtime with the shared RuleController.
        RuleController.getInstance(context).addRule(ruleFullscreen);
    }
}
