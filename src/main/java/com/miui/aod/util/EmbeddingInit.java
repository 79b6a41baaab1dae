/*
 * Registers one Jetpack WindowManager embedding rule so the listed activities always fill the task
 * window instead of sharing a split. The filters cover settings screens and keyguard editor
 * activities in this package, plus three activities in the theme manager package.
 */
package com.miui.aod.util;

import android.content.ComponentName;
import android.content.Context;

import androidx.window.embedding.ActivityFilter;
import androidx.window.embedding.ActivityRule;
import androidx.window.embedding.RuleController;

import java.util.HashSet;

public class EmbeddingInit {
    /**
     * A null action means any intent to that component matches the filter.
     */
    public static void init(Context context) {
        HashSet singleSet = new HashSet();
        ActivityFilter singleFilter1 = new ActivityFilter(new ComponentName(context.getApplicationContext().getPackageName(), "com.miui.aod.settings.AODStyleCategoryActivity"), null);
        singleSet.add(singleFilter1);
        ActivityFilter singleFilter2 = new ActivityFilter(new ComponentName(context.getApplicationContext().getPackageName(), "com.miui.aod.settings.AodStyleCategoriesActivity"), null);
        singleSet.add(singleFilter2);
        ActivityFilter singleFilter3 = new ActivityFilter(new ComponentName(context.getApplicationContext().getPackageName(), "com.miui.aod.settings.AODStyleActivity"), null);
        singleSet.add(singleFilter3);
        ActivityFilter singleFilter4 = new ActivityFilter(new ComponentName(context.getApplicationContext().getPackageName(), "com.miui.aod.settings.AodStyleSelectActivity"), null);
        singleSet.add(singleFilter4);
        ActivityFilter singleFilter5 = new ActivityFilter(new ComponentName(context.getApplicationContext().getPackageName(), "com.miui.aod.settings.HistoryListActivity"), null);
        singleSet.add(singleFilter5);
        ActivityFilter singleFilter6 = new ActivityFilter(new ComponentName(context.getApplicationContext().getPackageName(), "com.miui.aod.settings.NotificationAnimationSelectActivity"), null);
        singleSet.add(singleFilter6);
        ActivityFilter singleFilter7 = new ActivityFilter(new ComponentName(context.getApplicationContext().getPackageName(), "com.miui.aod.settings.AodShowModeSettingActivity"), null);
        singleSet.add(singleFilter7);
        // Components from another package are matched by their exact package and class names.
        ActivityFilter singleFilter9 = new ActivityFilter(new ComponentName("com.android.thememanager", "com.android.thememanager.settings.ThemeAndWallpaperPickerSettingActivity"), null);
        singleSet.add(singleFilter9);
        ActivityFilter singleFilter10 = new ActivityFilter(new ComponentName("com.android.thememanager", "com.android.thememanager.settings.ThemeAndWallpaperSettingDialogActivity"), null);
        singleSet.add(singleFilter10);
        ActivityFilter singleFilter11 = new ActivityFilter(new ComponentName("com.android.thememanager", "com.android.thememanager.settings.WallpaperSettingsPickerActivity"), null);
        singleSet.add(singleFilter11);
        ActivityFilter singleFilter12 = new ActivityFilter(new ComponentName(context.getApplicationContext().getPackageName(), "com.miui.keyguard.editor.EditorActivityForSettings"), null);
        singleSet.add(singleFilter12);
        // Unlike the other filters, this one also requires the intent action
        // miui.keyguard.editor.common.
        ActivityFilter singleFilter13 = new ActivityFilter(new ComponentName(context.getApplicationContext().getPackageName(), "com.miui.keyguard.editor.CommonEditorActivity"),  "miui.keyguard.editor.common");
        singleSet.add(singleFilter13);
        ActivityFilter singleFilter14 = new ActivityFilter(new ComponentName(context.getApplicationContext().getPackageName(), "com.miui.aod.settings.AodWidgetComponentActivity"), null);
        singleSet.add(singleFilter14);
        // The rule covers every filter in the set, and always-expand makes matching activities
        // open full-window even when a split fits.
        ActivityRule singleRule = new ActivityRule.Builder(singleSet).setAlwaysExpand(true).build();
        RuleController.getInstance(context).addRule(singleRule);
    }
}
