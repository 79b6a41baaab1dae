/*
 * Describes a MAML theme clock style whose behaviour is driven by the attached MamlThemeBean.
 * Support for lunar, notification and battery features requires the bean to declare it with the
 * value 1. Each switch getter reads the bean when one is present and otherwise falls back to the
 * inherited setting, while the switch setters write both. isValidForShow checks that the theme's
 * content file exists; on newer platforms outside the AOD process, it first unpacks the theme into
 * the SystemUI context through copyMamlInfoToSystemUI.
 */
package com.miui.aod.category;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.collection.ArrayMap;

import com.google.gson.annotations.SerializedName;
import com.miui.aod.AODApplication;
import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.components.view.DescriptionStyleSelectView;
import com.miui.aod.theme.beans.MamlThemeBean;
import com.miui.aod.theme.beans.ThemeBean;
import com.miui.aod.theme.utils.ThemeUtils;
import com.miui.aod.widget.IAodClock;
import com.miui.aod.widget.MamlClock;
import com.miui.keyguard.editor.utils.DeviceUtil;
import com.miui.keyguard.editor.utils.FileUtil;

import java.io.File;
import java.util.Map;

public class MamlCategoryInfo extends CategoryInfo {
    /**
     * Theme data; null makes isValidForShow false and makes the switch getters use inherited
     * values.
     */
    @SerializedName("theme_style_info")
    private MamlThemeBean mThemeStyleBean;

    public MamlCategoryInfo() {
        super("maml");
    }

    @Override
    public IAodClock createAodClock(boolean isPreview, int screenType) {
        // isPreview is ignored; the clock depends only on the screen type.
        return new MamlClock(screenType);
    }

    @Override
    public void setThemeBean(ThemeBean bean) {
        mThemeStyleBean = (MamlThemeBean) bean;
    }

    @Override
    public MamlThemeBean getThemeBean() {
        return mThemeStyleBean;
    }

    /**
     * Lunar time needs the theme to declare support with 1 and the inherited check to pass as
     * well.
     */
    @Override
    public boolean supportLunarTime(Context context) {
        return getThemeBean() != null && getThemeBean().mSupportLunarCalendar == 1 && super.supportLunarTime(context);
    }

    @Override
    public boolean supportDateAndTime() {
        return false;
    }

    @Override
    public boolean supportNotificationIcon() {
        return getThemeBean() != null && getThemeBean().mSupportNotification == 1;
    }

    @Override
    public boolean supportBatteryIcon() {
        return getThemeBean() != null && getThemeBean().mSupportBattery == 1;
    }

    @Override
    public boolean isBatterySwitchOn() {
        if (mThemeStyleBean == null) {
            return super.isBatterySwitchOn();
        } else {
            return mThemeStyleBean.mBatteryEnable == 1;
        }
    }

    @Override
    public boolean isNotificationSwitchOn() {
        if (mThemeStyleBean == null) {
            return super.isNotificationSwitchOn();
        } else {
            return mThemeStyleBean.mNotificationEnable == 1;
        }
    }

    @Override
    public boolean isLunarSwitchOn(Context context) {
        if (mThemeStyleBean == null) {
            return super.isLunarSwitchOn(context);
        } else {
            return mThemeStyleBean.mLunarCalendarEnable == 1;
        }
    }

    /**
     * Writes the inherited state first, then mirrors it into the bean as 1 or 0, so
     * isBatterySwitchOn, which prefers the bean, reads the new value.
     */
    @Override
    public void switchOnBatteryIcon(boolean isOn) {
        super.switchOnBatteryIcon(isOn);
        if (mThemeStyleBean != null) {
            mThemeStyleBean.mBatteryEnable = (isOn ? 1 : 0);
        }
    }

    @Override
    public void switchOnNotificationIcon(boolean isOn) {
        super.switchOnNotificationIcon(isOn);
        if (mThemeStyleBean != null) {
            mThemeStyleBean.mNotificationEnable = (isOn ? 1 : 0);
        }
    }

    @Override
    public void setLunarSwitchOn(boolean isOn) {
        super.setLunarSwitchOn(isOn);
        if (mThemeStyleBean != null) {
            mThemeStyleBean.mLunarCalendarEnable = isOn ? 1 : 0;
        }
    }

    @Override
    public boolean supportChangeColorAlongTime() {
        return false;
    }

    @Override
    public void setBg(View moveLayout, int color) {
        View left_bottom = moveLayout.findViewById(R.id.left_bottom_bg_color_view);
        if (left_bottom != null) {
            left_bottom.setVisibility(View.GONE);
        }
    }
    @Override
    public int getTitleResId() {
        return R.string.clock_category_maml_name;
    }

    /**
     * Uses the theme's localized name when a theme is attached, else the generic MAML title.
     */
    @Override
    public String getFullTitle() {
        if (mThemeStyleBean != null) {
            return mThemeStyleBean.getLocalizedThemeName();
        }
        return AODApplication.sInstance.getResources().getString(R.string.clock_category_maml_title);
    }

    @Override
    public int getPreviewTopPaddingResId() {
        return R.dimen.maml_preview_top_margin;
    }

    @Override
    public String getStyleSelectViewName() {
        return DescriptionStyleSelectView.class.getName();
    }

    @Override
    public Map<String, Object> getParameterForAnalytic() {
        Map<String, Object> jsonParam = new ArrayMap<>();
        String style = "maml";
        jsonParam.put("style_name", style);
        jsonParam.put("style_event", style);
        return jsonParam;
    }

    /**
     * The content file path is resolved from the bean. A missing file on newer platforms outside
     * the AOD process triggers a copy, and existence is checked again afterwards, so a failed copy
     * gives false.
     */
    @Override
    public boolean isValidForShow(Context context) {
        if (mThemeStyleBean != null) {
            String validPath = ThemeUtils.getMamlFilePath(context, mThemeStyleBean, "content");
            if (DeviceUtil.INSTANCE.isGteAndroidW() && !Utils.isAodProcess() && !FileUtil.isFileExist(validPath)) {
                copyMamlInfoToSystemUI(mThemeStyleBean);
            }
            return FileUtil.isFileExist(validPath);
        }
        return false;
    }

    @Override
    public boolean needInflateNotification() {
        return false;
    }

    @Override
    public boolean supportSuperWallpaperMode() {
        return true;
    }

    @Override
    public boolean supportHideClock() {
        return false;
    }

    /**
     * Copies the theme from the aod.part provider into a temporary file under the SystemUI cache,
     * then deletes the theme root directory so no old theme remains. It then unzips the temporary
     * file into that directory and deletes the temporary file. Any failure is only logged and
     * leaves whatever state had been reached.
     */
    private void copyMamlInfoToSystemUI(MamlThemeBean mamlThemeBean) {
        try {
            Log.i("MamlViewContainer", "copy maml info: " + mamlThemeBean.mThemeDirName);
            String tempPath = AODApplication.sysuiContext.getCacheDir().getAbsolutePath() + "/themes";
            FileUtil.fileCopyFromUri(AODApplication.sysuiContext, Uri.parse("content://aod.part/themes" + File.separator + mamlThemeBean.mThemeDirName), tempPath);
            FileUtil.deleteFolder(ThemeUtils.getRootDir(AODApplication.sysuiContext));
            File copiedFoler = new File(ThemeUtils.getRootDir(AODApplication.sysuiContext));
            File parentFile = new File(tempPath);
            FileUtil.unzip(parentFile, copiedFoler, null);
            parentFile.delete();
            Log.i("MamlViewContainer", "copy maml info success");
        } catch (Exception e) {
            Log.i("MamlViewContainer", "copy maml info error: " + e.getMessage());
        }
    }
}
