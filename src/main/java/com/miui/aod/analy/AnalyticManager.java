/*
 * Collects always-on-display settings, styles and visibility time and reports them as named
 * analytics events with parameter maps through AnalyticsWrapper. A lazily created singleton bound
 * to the application context holds a multi-process MMKV store, an in-memory visible flag and a
 * start timestamp. Public track methods either build their map on the calling thread or post that
 * work to BackgroundThread, and all but the first send of trackAodEvent funnel through the private
 * trackEvent. trackAodEvent sends its own string map and then calls the other state trackers in a
 * fixed order, while private helpers turn Settings.Secure integers and category data into fixed
 * text labels.
 */
package com.miui.aod.analy;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.miui.aod.AODApplication;
import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.category.BigTimeCategoryInfo;
import com.miui.aod.category.CategoryFactory;
import com.miui.aod.category.FlipLinkageClockCategoryInfo;
import com.miui.aod.common.BackgroundThread;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.db.HistoryProviderHelper;
import com.miui.aod.flip.FlipLinkageStyleClockView;
import com.miui.aod.widget.AODSettings;
import com.miui.aod.widget.notification.NotificationStyleManager;
import com.miui.clock.tiny.TinyMiuiClockView;
import com.miui.clock.tiny.model.TinyClockBean;
import com.miui.keyguard.editor.utils.DeviceUtil;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.Map;

public class AnalyticManager {
    private final static String TAG = "AnalyticManager";
    /**
     * Starts true and no shown code changes it, so every trackEvent call also writes the event and
     * its map to the log.
     */
    private static boolean DEBUG = true;
    private static volatile AnalyticManager sInstance;
    private final Context mContext;
    /**
     * Last visibility passed to trackAodVisibility; a call with the same value is ignored, so this
     * flag and mAodVisibleStartTime change together.
     */
    private boolean sAodVisible = false;
    /**
     * -1 means no open visible span; otherwise the wall-clock millis at which the display last
     * became visible.
     */
    private long mAodVisibleStartTime = -1;
    /**
     * Key/value store whose values trackAodVisibleEvent reads as long durations, sums and then
     * clears; multi-process mode lets processes opening the same ID share it.
     */
    private final MMKV mAodVisibleEventSp;
    /**
     * Double-checked locking on the class with a volatile field, so only one instance is built
     * even under concurrent first calls. Only the first caller's context is used; later contexts
     * are ignored. If getApplicationContext returns null, AODApplication.sInstance is used
     * instead.
     */
    public static AnalyticManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = AODApplication.sInstance;
        }
        if (sInstance == null) {
            synchronized (AnalyticManager.class) {
                if (sInstance == null) {
                    sInstance = new AnalyticManager(appContext);
                }
            }
        }
        return sInstance;
    }

    private AnalyticManager(Context context) {
        mContext = context;
        mAodVisibleEventSp = MMKV.mmkvWithID("aod_visible_event", MMKV.MULTI_PROCESS_MODE);
    }

    /**
     * Runs on the calling thread. The setting defaults to 0 when absent, and the extra
     * parameterless aod_mode_on event is sent only when the value is exactly 1.
     */
    public void trackAodEnableState() {
        final int state = Settings.Secure.getInt(mContext.getContentResolver(),
                "doze_always_on", 0);
        Map<String, Object> param = new ArrayMap<>();
        param.put("state_value", state);
        param.put("state_value_user_set", Utils.aodModeStateUserSet(mContext));

        trackEvent("aod_mode", param);
        if (state == 1) {
            trackEvent("aod_mode_on", null);
        }
    }

    /**
     * The setting is read when the posted task runs, not when this method is called, so a later
     * change before the task runs is what gets reported.
     */
    public void trackAodModeStateSwitch() {
        BackgroundThread.post(() -> {
            int aodMode = Settings.Secure.getInt(mContext.getContentResolver(), "doze_always_on", 0);
            Map<String, Object> param = new ArrayMap<>();
            param.put("state_value", aodMode);
            trackEvent("aod_mode_switch", param);
        });
    }

    public void trackNewAodModeStateSwitch() {
        BackgroundThread.post(() -> {
            Map<String, Object> param = new ArrayMap<>();
            param.put("after_set_status", getAodModeString());
            param.put("tip", "348.2.2.1.36509");
            trackEvent("set", param);
        });
    }

    /**
     * aod_on_status is always sent, and the remaining fields only when the display is enabled.
     * Pads report parsed big_time category data and charging state, while other devices report the
     * style label and show mode.
     */
    public void trackNewAodState() {
        Map<String, Object> param = new ArrayMap<>();
        param.put("aod_on_status", getAodModeString());

        if (Utils.isAodEnable(mContext)) {
            if (Utils.isSupportFsAod()) {
                param.put("aod_style_mode", getFullAodStyleString());
                if (Utils.isFsAodSameToLock(mContext)) {
                    param.put("aod_notification_status", getFullAodNotifiStateString());
                }
            }
            param.put("batterysaver_aod_off", getBatterySaverModeString());

            if (DeviceUtil.INSTANCE.isPad()) {
                param.put("charging_aod_off", getChargingAodOff());

                // Parsed once and shared by both helpers below; it may be null, and both helpers
                // handle that.
                BigTimeCategoryInfo categoryInfo = getPadCategoryInfo();
                String[] padAodSettingStateString = getPadAodSettingStateString(categoryInfo);
                param.put("used_aod_style", getPadUsedAodStyleString(categoryInfo));

                // Indices follow the array order built in getPadAodSettingStateString: 0
                // notification, 1 battery, 2 date, 3 lunar.
                param.put("aod_notification_status", padAodSettingStateString[0]);
                param.put("aod_energy_status", padAodSettingStateString[1]);
                param.put("aod_date_status", padAodSettingStateString[2]);
                param.put("lunar_calendar_status", padAodSettingStateString[3]);
            } else {
                param.put("used_aod_style", getUsedAodStyleString());
                param.put("aod_off_time", getAodShowModeString());
            }
        }

        param.put("tip", DeviceUtil.INSTANCE.isPad() ? "348.2.2.1.41260" : "348.2.2.1.36508");
        trackEvent("status", param);
    }

    /**
     * Posted to BackgroundThread. switchKey must be non-null, because a string switch on null
     * throws there. Keys matching the parameter names used in trackNewAodState get a fixed switch
     * label, and any other key falls to the default label.
     */
    public void trackPadAodModeStateSwitch(String switchKey, boolean enable) {
        BackgroundThread.post(() -> {
            Map<String, Object> param = new ArrayMap<>();

            if (enable) {
                param.put("after_set_status", "开");
            } else {
                param.put("after_set_status", "关");
            }

            switch (switchKey) {
                case "aod_on_status":
                    param.put("switch_name", "息屏开关");
                    break;
                case "batterysaver_aod_off":
                    param.put("switch_name", "省电模式开关");
                    break;
                case "charging_aod_off":
                    param.put("switch_name", "充电时始终显示");
                    break;
                case "aod_notification_status":
                    param.put("switch_name", "显示通知");
                    break;
                case "aod_energy_status":
                    param.put("switch_name", "显示电量");
                    break;
                case "aod_date_status":
                    param.put("switch_name", "显示日期");
                    break;
                case "lunar_calendar_status":
                    param.put("switch_name", "显示农历");
                    break;
                default:
                    param.put("switch_name", "未知");
            }
            param.put("tip", "348.2.2.1.41298");

            trackEvent("click", param);
        });
    }

    /**
     * Value 1 gives "开"; any other value, including the default 0 when unset, gives "关".
     */
    private String getAodModeString() {
        int state = Settings.Secure.getInt(mContext.getContentResolver(), "doze_always_on", 0);
        return state == 1 ? "开" : "关";
    }

    private String getFullAodStyleString() {
        int state = Settings.Secure.getInt(mContext.getContentResolver(), "full_screen_aod_on", 0);
        return state == 1 ? "和锁屏一致" : "自定义";
    }

    /**
     * Falls back to the device default from Utils.getDefaultShowStyle when the setting is absent.
     * Case order is irrelevant (3 is listed before 2), and any unlisted value, such as 4, returns
     * an empty string.
     */
    private String getAodShowModeString() {
        int showStyle = Settings.Secure.getInt(mContext.getContentResolver(), "aod_show_style",
                Utils.getDefaultShowStyle(mContext));
        switch (showStyle) {
            case 0:
                return "显示10秒";
            case 1:
                return "定时显示";
            case 3:
                return "智能显示";
            case 2:
                return "始终显示";
            default:
                return "";
        }
    }

    /**
     * When the full-screen display follows the lock screen, that label wins before the category is
     * checked. Otherwise several category names share one label, and an unmatched name returns an
     * empty string. The name must be non-null for the string switch.
     */
    private String getUsedAodStyleString() {
        if (Utils.isFsAodSameToLock(mContext)) {
            return "和锁屏一致";
        }

        String usingCategoryName = Utils.getAodUsingCategoryName(mContext);
        switch (usingCategoryName) {
            case "Linkage", "Flip_Linkage" -> {
                return "联动息屏"; }
            case "image_bg_selector" -> {
                return "相册自定义"; }
            case "oneline" -> {
                return "精选图案"; }
            case "animate_clock_panel" -> {
                return "表盘时钟-波点"; }
            case "clock_panel" -> {
                return "表盘时钟-标准"; }
            case "paint_vertical", "linear_timetext", "smart_cover", "sun" -> {
                return "数字时钟"; }
            case "maml" -> {
                return "三方主题"; }

            case "scope" -> {
                return "万花筒"; }
            case "text_style" -> {
                return "个性签名"; }
            default -> {
                return "";
            }

        }
    }

    /**
     * Defaults to 1, so an unset setting reports "开".
     */
    private String getBatterySaverModeString() {
        int state = Settings.Secure.getInt(mContext.getContentResolver(), "permit_disable_aod_in_power_save_mode", 1);
        return state == 1 ? "开" : "关";
    }

    private String getFullAodNotifiStateString() {
        // Also defaults to 1 when the setting is absent.
        int state = Settings.Secure.getInt(mContext.getContentResolver(), "full_screen_aod_notification", 1);
        return state == 1 ? "开" : "关";
    }

    /**
     * Uses Utils.getShowStyle rather than reading the setting directly; only 2, the value
     * getAodShowModeString labels "始终显示", counts as on.
     */
    private String getChargingAodOff() {
        int showStyle = Utils.getShowStyle(mContext);
        if (showStyle == 2) {
            return "开";
        } else {
            return "关";
        }
    }

    /**
     * Gson returns null for null or empty input, which callers treat as no category; malformed
     * JSON throws from here.
     */
    private BigTimeCategoryInfo getPadCategoryInfo() {
        String bigTimeParam = Utils.getAodUsingCategoryParam(mContext, "big_time");

        return new Gson().fromJson(bigTimeParam, BigTimeCategoryInfo.class);
    }

    private String getPadUsedAodStyleString(BigTimeCategoryInfo categoryInfo) {
        return categoryInfo == null ? "" : categoryInfo.getTitle();
    }

    /**
     * When there is no info or no label, fixed defaults are reported: notification, battery and
     * date on, lunar off.
     */
    private String[] getPadAodSettingStateString(BigTimeCategoryInfo categoryInfo) {
        if (categoryInfo == null || categoryInfo.getLabel() == null) {
            return new String[]{"开", "开", "开", "关"};
        }

        return new String[]{
                categoryInfo.isNotificationSwitchOn()? "开" : "关",
                categoryInfo.isBatterySwitchOn()? "开" : "关",
                categoryInfo.isDateAndTimeSwitchOn()? "开" : "关",
                categoryInfo.isLunarSwitchOn(mContext)? "开" : "关"
        };
    }

    public void trackAodModeUserSetStateSwitch() {
        BackgroundThread.post(() -> {
            int userSet = Utils.aodModeStateUserSet(mContext);
            Map<String, Object> param = new ArrayMap<>();
            param.put("state_value", userSet);
            trackEvent("aod_mode_user_switch", param);
        });
    }

    /**
     * Sends the raw integer under aod_show_mode; trackAodVisibleEvent reuses that event name with
     * a different parameter.
     */
    public void trackAodShowModeState() {
        int showStyle = Settings.Secure.getInt(mContext.getContentResolver(), "aod_show_style",
                Utils.getDefaultShowStyle(mContext));
        Map<String, Object> param = new ArrayMap<>();
        param.put("state_value", showStyle);
        trackEvent("aod_show_mode", param);
    }

    public void trackAodStylePage() {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                trackEvent("aod_style_page", null);
            }
        });
    }

    public void trackAodStyleHistoryPage() {
        BackgroundThread.post(() -> trackEvent("aod_history_page", null));
    }

    /**
     * from is passed through unchanged as page_from.
     */
    public void trackAodSelectStylePage(String from) {
        BackgroundThread.post(() -> {
            Map<String, Object> param = new ArrayMap<>();
            param.put("page_from", from);
            trackEvent("aod_style_select_page", param);
        });
    }

    /**
     * The parameter map is built from styleInfo when the background task runs, so it reflects
     * styleInfo's state at that moment.
     */
    public void trackAodStyleClickAction(StyleInfo styleInfo) {
        BackgroundThread.post(() ->
                trackEvent("aod_style_click_action", createStyleInfoParameters(styleInfo)));
    }

    public void trackAodApplyClickAction() {
        BackgroundThread.post(() ->
                trackEvent("aod_apply_click_action", createStyleInfoParameters()));
    }

    public void trackAodStepToImageCommunityAction() {
        BackgroundThread.post(() ->
                trackEvent("aod_step_to_image_community_action", null));
    }

    /**
     * If the style parameters carry a non-empty style_event, that value is itself sent as an event
     * name with the same map first. history_count_grade is added only afterwards and uses integer
     * division, e.g. 27 entries gives 2. aod_style_active is sent only while the display is
     * enabled.
     */
    public void trackAodStyleState() {
        Map<String, Object> styleInfoParameters = createStyleInfoParameters();
        String event = (String) styleInfoParameters.get("style_event");
        if (!TextUtils.isEmpty(event)) {
            trackEvent(event, styleInfoParameters);
        }
        int count = HistoryProviderHelper.getInstance(mContext).getHistoryCount();
        styleInfoParameters.put("history_count_grade", count / 10);
        trackEvent("aod_style", styleInfoParameters);
        if (Utils.isAodEnable(mContext)) {
            trackEvent("aod_style_active", styleInfoParameters);
        }
    }

    /**
     * A null styleInfo yields an empty map. Base parameters are copied first, so the keys put
     * afterwards, such as style_color, override any same-named base entry. Each flag is added only
     * when the style reports support for it.
     */
    private Map createStyleInfoParameters(StyleInfo styleInfo) {
        Map<String, Object> result = new ArrayMap<>();
        if (styleInfo != null) {
            Map<String, Object> baseParams = styleInfo.getParameterForAnalytic();
            if (baseParams != null && !baseParams.isEmpty()) {
                result.putAll(baseParams);
            }

            result.put("style_color", styleInfo.getColorName());
            if (styleInfo.supportChangeColorAlongTime()) {
                result.put("color_change_with_time_enable", styleInfo.isChangeColorAlongTime());
            }

            if (styleInfo.supportDateAndTime()) {
                result.put("date_time_enable", styleInfo.isDateAndTimeSwitchOn());
            }

            if (styleInfo.supportBatteryIcon()) {
                result.put("battery_enable", styleInfo.isBatterySwitchOn());
            }

            if (styleInfo.supportNotificationIcon()) {
                result.put("notification_enable", styleInfo.isNotificationSwitchOn());
            }
        }

        return result;
    }

    /**
     * Resolves the category currently in use to a StyleInfo via CategoryFactory and delegates.
     */
    private Map createStyleInfoParameters() {
        String categoryName = Utils.getAodUsingCategoryName(mContext);
        StyleInfo styleInfo = CategoryFactory.createStyleInfo(mContext, categoryName);
        return createStyleInfoParameters(styleInfo);
    }

    public void trackNotificationStyleState() {
        String notificationStyleName = NotificationStyleManager.getSelectedStyleName(mContext);
        Map<String, Object> param = new ArrayMap<>();
        param.put("style_name", notificationStyleName);
        trackEvent("aod_notification_style", param);
    }

    /**
     * parameter may be null; it is logged as empty and forwarded unchanged.
     */
    private void trackEvent(String event, Map parameter) {
        if (DEBUG) {
            Log.i(TAG, "trackEvent: " + event + " "
                    + (parameter == null? "": "parameter:" + parameter.toString()));
        }
        AnalyticsWrapper.trackEvent(event, parameter);

    }
    /**
     * Only changes of value matter, so repeated true calls keep the first start time. On becoming
     * hidden, a span is recorded only if a start exists and lies strictly before now, so a clock
     * that moved backwards drops it. The start then resets to -1. Example: true at 1000 and false
     * at 61000 records a 60000 ms span.
     */
    public void trackAodVisibility(boolean aodVisible) {
        if (aodVisible == sAodVisible) {
            return;
        }
        Log.i(TAG, "trackAodVisibility: " + aodVisible);
        sAodVisible = aodVisible;
        if (!aodVisible) {
            if (mAodVisibleStartTime > 0) {
                final long curTime = System.currentTimeMillis();
                if (mAodVisibleStartTime < curTime) {
                    saveAodVisibleEvent(new AodVisibleEvent(mAodVisibleStartTime, curTime));
                }
                mAodVisibleStartTime = -1;
            }
        } else {
            mAodVisibleStartTime = System.currentTimeMillis();
        }
    }

    private void saveAodVisibleEvent(AodVisibleEvent event) {
        Log.i(TAG, "saveAodVisibleEvent: " + event.duration());
    }

    /**
     * If a span is open, the false-then-true pair closes it at now and starts a fresh one. Stored
     * durations are then summed, the store is cleared and whole minutes are reported, e.g. 90000 +
     * 45000 = 135000 ms gives 2. A positive total under one minute reports 0.
     */
    public void trackAodVisibleEvent() {
        if (sAodVisible && (mAodVisibleStartTime > 0)) {
            Log.i(TAG, "trackAodVisibleEvent: sAodVisible startTime:" +
                    mAodVisibleStartTime);
            trackAodVisibility(false);
            trackAodVisibility(true);
        }
        final String[] keys = mAodVisibleEventSp.allKeys();
        // An empty or missing key set ends here without sending any event.
        if (keys == null || keys.length <= 0) {
            return;
        }
        Map<String, Object> param = null;
        long duration = 0;
        try {
            for (String key : keys) {
                duration += mAodVisibleEventSp.decodeLong(key);
            }
            // Clearing after summing means each stored duration is reported once. If decoding
            // throws, the partial sum can still be reported and the store is left uncleared.
            mAodVisibleEventSp.edit().clear().apply();
        } catch (Exception e) {
            Log.e(TAG, "trackAodVisibleEvent: ", e);
        }
        if (duration > 0) {
            param = new ArrayMap<>();
            param.put("visible_duration_min", duration/60000);
        }
        if (param != null) {
            trackEvent("aod_show_mode", param);
        }
    }

    private static class AodVisibleEvent {
        @SerializedName("endTime")
        final long mEndTime;
        @SerializedName("startTime")
        final long mStartTime;
        AodVisibleEvent(long startTime, long endTime) {
            mEndTime = endTime;
            mStartTime = startTime;
        }

        long duration() {
            return mEndTime - mStartTime;
        }
    }

    /**
     * Does nothing unless Utils.supportAod is true. Here the state defaults to -1, so an unset
     * setting is distinguishable from 0. aod_mode_time carries the stored value only when the
     * state is 1, otherwise "-1". The other trackers then run in sequence on this thread.
     */
    public void trackAodEvent() {
        if (Utils.supportAod(mContext)) {
            Log.i(TAG, "trackAodEvent");
            Map<String, String> param = new HashMap<>();
            int aodOpenState = Settings.Secure.getInt(mContext.getContentResolver(),
                    "doze_always_on", -1);
            int aodOpenHour = Settings.Secure.getInt(mContext.getContentResolver(),
                    "aod_mode_time", 1);
            param.put("aod_mode", "" + aodOpenState);
            param.put("aod_mode_time", "" + (aodOpenState == 1 ? aodOpenHour : -1));
            AnalyticsWrapper.trackEvent("aod", param);

            trackAodStyleState();
            trackAodEnableState();
            trackAodShowModeState();
            trackNotificationStyleState();
            trackAodVisibleEvent();

            trackNewAodState();
        }
    }

    /**
     * Reports only when the clock style is FlipLinkageClockCategoryInfo and a view is given. Each
     * lookup step tolerates null, so a missing clock view or bean still sends the event with both
     * labels null.
     */
    public void trackAodShowEvent(View aodView) {
        StyleInfo categoryInfo = AODSettings.getClockStyleInfo(mContext);
        Map<String, Object> param = new ArrayMap<>();
        if (categoryInfo instanceof FlipLinkageClockCategoryInfo && aodView != null) {
            TinyMiuiClockView tinyMiuiClockView;
            View clockView = aodView.findViewById(R.id.style_clock_view);
            FlipLinkageStyleClockView flipStyleClockView = clockView instanceof FlipLinkageStyleClockView
                    ? (FlipLinkageStyleClockView) clockView : null;
            if (flipStyleClockView != null) {
                tinyMiuiClockView = flipStyleClockView.getMiuiClockView();
            } else {
                tinyMiuiClockView = null;
            }

            TinyClockBean clockBean = null;
            if (tinyMiuiClockView != null) {
                clockBean = tinyMiuiClockView.getClockBean();
            }

            String templateId = null;
            if (clockBean != null) {
                templateId = clockBean.getTemplateId();
            }

            // Style stays 0 without a bean, but templateId is then null too, so the pattern label
            // is null regardless.
            int style = 0;
            if (clockBean != null) {
                style = clockBean.getStyle();
            }

            String styleName = getTinyKeyguardTemplateStyle(templateId);
            String stylePattern = getTinyKeyguardTemplateStylePattern(templateId, style);

            param.put("tip", "348.5.3.1.40908");
            param.put("template_style", styleName);
            param.put("template_style_pattern", stylePattern);

            trackEvent("trigger", param);
            Log.d(TAG, "trackAodShowEvent");
        }
    }

    /**
     * Both "pets" and "interactive_pets" map to the same label; a null or unlisted id returns
     * null.
     */
    public String getTinyKeyguardTemplateStyle(String templateId) {
        if (templateId == null) {
            return null;
        }
        switch (templateId) {
            case "ai_pets":
                return "AI萌宠";
            case "interactive_pets":
                return "萌宠";
            case "classic":
                return "经典";
            case "pets":
                return "萌宠";
            case "doodle":
                return "涂鸦";
            case "bubble":
                return "泡泡";
            case "splicing":
                return "拼接";
            default:
                return null;
        }
    }

    /**
     * Each inner switch returns on every path, so control never falls through to the next template
     * case. Example: ("bubble", 3) gives "纯色3D", while ("pets", 0) gives null because pet styles
     * start at 1. Templates without a case here, such as "classic", return null.
     */
    public String getTinyKeyguardTemplateStylePattern(String templateId, int style) {
        if (templateId == null) {
            return null;
        }
        switch (templateId) {
            case "pets":
                switch (style) {
                    case 1:
                        return "德文";
                    case 2:
                        return "水豚";
                    case 3:
                        return "水獭";
                    case 4:
                        return "比熊";
                    case 5:
                        return "暹罗";
                    case 6:
                        return "黑豹";
                    default:
                        return null;
                }
            case "interactive_pets":
                switch (style) {
                    case 1:
                        return "锅盖鸟";
                    case 2:
                        return "黑脸羊";
                    case 3:
                        return "竖琴海豹";
                    default:
                        return null;
                }
            case "doodle":
                switch (style) {
                    case 0:
                        return "橙黑";
                    case 1:
                        return "绿灰";
                    case 2:
                        return "蓝黑";
                    case 3:
                        return "紫黑";
                    case 4:
                        return "橙灰";
                    case 5:
                        return "红黑";
                    case 6:
                        return "绿黑";
                    case 7:
                        return "蓝灰";
                    case 8:
                        return "青黑";
                    default:
                        return null;
                }
            case "bubble":
                switch (style) {
                    case 0:
                    case 1:
                        return "3D";
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        return "纯色3D";
                    default:
                        return null;
                }
            default:
                return null;
        }
    }
}
