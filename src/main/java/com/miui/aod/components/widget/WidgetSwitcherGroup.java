/*
 * Holds one toggle switcher per widget type, each created on demand from a ViewStub.
 * enableByStyleInfo reads a StyleInfo to decide which types to inflate and which to show or hide.
 * update copies the StyleInfo switch states onto the switchers, and setCheckChangeListener passes
 * toggles on to a caller's listener. All of these share mWidgetMap, and the setters silently skip
 * any type not yet in it, so a type only reacts to update or setCheckChangeListener after
 * enableByStyleInfo has inflated it. The step type also controls the extra step description view.
 */
package com.miui.aod.components.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.core.content.res.ResourcesCompat;

import com.miui.aod.R;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.other.step.GoalLiveData;
import com.miui.aod.other.step.StepLiveData;
import com.miui.aod.other.step.StepUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WidgetSwitcherGroup extends LinearLayout {

    /**
     * Source retention means the annotation only serves lint checks on int parameters; the values
     * are not in display order (step is 4, lunar is 5).
     */
    @IntDef({WIDGET_DATE_TIME, WIDGET_BATTERY, WIDGET_NOTIFICATION, WIDGET_LUNAR, WIDGET_STEP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface WidgetType {
    }

    public static final int WIDGET_DATE_TIME = 1;
    public static final int WIDGET_BATTERY = 2;
    public static final int WIDGET_NOTIFICATION = 3;
    public static final int WIDGET_LUNAR = 5;
    public static final int WIDGET_STEP = 4;

    /**
     * Maps each widget type to the id of the ViewStub holding its layout; it is filled once in the
     * static block and read by inflateWidget.
     */
    static SparseIntArray sMap;

    /**
     * Looked up in onFinishInflate, so they are null until this view's own XML has been inflated;
     * enableByStyleInfo, setWidgetVisible and updateStepDescState use them.
     */
    private TextView mStepDesc;
    private TextView mTitle;

    /**
     * Inflated switchers keyed by type; entries are only ever added, so a type that stops being
     * supported stays here and is hidden rather than removed.
     */
    private final SparseArray<WidgetSwitcher> mWidgetMap;

    static {
        sMap = new SparseIntArray();
        sMap.put(WIDGET_DATE_TIME, R.id.view_stub_date_time);
        sMap.put(WIDGET_BATTERY, R.id.view_stub_battery);
        sMap.put(WIDGET_NOTIFICATION, R.id.view_stub_notification);
        sMap.put(WIDGET_LUNAR, R.id.view_stub_date_time_lunar);
        sMap.put(WIDGET_STEP, R.id.view_stub_step);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(@WidgetType int widgetType, boolean isChecked);
    }

    public WidgetSwitcherGroup(Context context) {
        super(context);
        mWidgetMap = new SparseArray<>();
    }

    public WidgetSwitcherGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWidgetMap = new SparseArray<>();
    }

    @Override
    protected void onFinishInflate() {
        // Children such as the step description and title can only be found once the XML children
        // have been attached.
        super.onFinishInflate();
        mStepDesc = findViewById(R.id.step_desc);
        mTitle = findViewById(R.id.title);
    }

    /**
     * Does nothing for a type that has not been inflated yet, so the checked state is not
     * remembered for later.
     */
    public void setCheckedByType(@WidgetType int widgetType, boolean checked) {
        if (mWidgetMap.indexOfKey(widgetType) >= 0) {
            WidgetSwitcher widget = mWidgetMap.get(widgetType);
            widget.setChecked(checked);
        }
    }

    /**
     * The guard makes each stub inflate at most once, which matters because a ViewStub removes
     * itself from its parent when inflated; the cast requires the stub's layout root to be a
     * WidgetSwitcher.
     */
    public void inflateWidget(@WidgetType int widgetType) {
        if (mWidgetMap.indexOfKey(widgetType) < 0) {
            int id = sMap.get(widgetType);
            ViewStub stub = findViewById(id);
            WidgetSwitcher w = (WidgetSwitcher) stub.inflate();
            initWidget(w, widgetType);
            mWidgetMap.put(widgetType, w);
        }
    }

    private void initWidget(WidgetSwitcher switcher, @WidgetType int widgetType) {
        // Both ids stay 0 for a type outside the switch, and the positive-id check below then
        // skips setTitle.
        int titleId = 0;
        int iconId = 0;
        switch (widgetType) {
            case WIDGET_DATE_TIME:
                titleId = R.string.aod_widget_title_date;
                iconId = R.drawable.detail_time_icon;
                break;
            case WIDGET_BATTERY:
                titleId = R.string.aod_widget_title_battery;
                iconId = R.drawable.battery_icon;
                break;
            case WIDGET_NOTIFICATION:
                titleId = R.string.aod_widget_title_notifiaciton;
                iconId = R.drawable.notification_icon;
                break;
            case WIDGET_LUNAR:
                titleId = R.string.aod_widget_title_lunar;
                iconId = R.drawable.lunar_icon;
                break;
            case WIDGET_STEP:
                titleId = R.string.aod_widget_title_step;
                iconId = R.drawable.step_icon;
                break;
            default:
                break;
        }

        if (switcher != null && titleId > 0 && iconId > 0) {
            String title = getResources().getString(titleId);
            Drawable drawable = ResourcesCompat.getDrawable(getResources(),
                    iconId, null);
            switcher.setTitle(title, drawable);
        }
    }

    /**
     * GONE rather than INVISIBLE so hidden switchers take no room in the layout; a type not yet
     * inflated is left untouched.
     */
    private void setWidgetVisible(@WidgetType int widgetType, boolean visible) {
        if (mWidgetMap.indexOfKey(widgetType) >= 0) {
            WidgetSwitcher w = mWidgetMap.get(widgetType);
            w.setVisibility(visible ? View.VISIBLE : View.GONE);

            // The step description is shown only if the step switcher is being shown, a goal value
            // has been posted, and StepUtils.stepActive accepts the current step value.
            if (widgetType == WIDGET_STEP) {
                mStepDesc.setVisibility(visible
                        && GoalLiveData.getInstance().getValue() != null
                        && StepUtils.stepActive(StepLiveData.getInstance().getValue())
                        ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Returns null for a type that has not been inflated.
     */
    public WidgetSwitcher getWidgetSwitcher(@WidgetType int widgetType) {
        return mWidgetMap.get(widgetType);
    }

    public void update(StyleInfo styleInfo) {
        // the check state should be the same as the actual aod state, but the visibility can be decided by supported flag.
        setCheckedByType(WIDGET_DATE_TIME, styleInfo.isDateAndTimeSwitchOn());
        setCheckedByType(WIDGET_BATTERY, styleInfo.isBatterySwitchOn());
        setCheckedByType(WIDGET_NOTIFICATION, styleInfo.isNotificationSwitchOn());
        setCheckedByType(WIDGET_LUNAR, styleInfo.isLunarSwitchOn(getContext()));
        setCheckedByType(WIDGET_STEP, styleInfo.isStepComponentSwitchOn());
    }

    /**
     * For each type, support means inflate once and show, and no support means hide it if it was
     * inflated earlier. The step type additionally needs StepUtils.supportStepComponent. A null
     * StyleInfo changes nothing.
     */
    public void enableByStyleInfo(StyleInfo styleInfo) {
        if(styleInfo == null) return;
        if (styleInfo.supportDateAndTime()) {
            inflateWidget(WIDGET_DATE_TIME);
            setWidgetVisible(WIDGET_DATE_TIME, true);
        } else {
            setWidgetVisible(WIDGET_DATE_TIME, false);
        }

        if (styleInfo.supportBatteryIcon()) {
            inflateWidget(WIDGET_BATTERY);
            setWidgetVisible(WIDGET_BATTERY, true);
        } else {
            setWidgetVisible(WIDGET_BATTERY, false);
        }

        if (styleInfo.supportNotificationIcon()) {
            inflateWidget(WIDGET_NOTIFICATION);
            setWidgetVisible(WIDGET_NOTIFICATION, true);
        } else {
            setWidgetVisible(WIDGET_NOTIFICATION, false);
        }

        if (styleInfo.supportLunarTime(getContext())) {
            inflateWidget(WIDGET_LUNAR);
            setWidgetVisible(WIDGET_LUNAR, true);
        } else {
            setWidgetVisible(WIDGET_LUNAR, false);
        }

        if (StepUtils.supportStepComponent() && styleInfo.supportStepComponent()) {
            inflateWidget(WIDGET_STEP);
            setWidgetVisible(WIDGET_STEP, true);
        } else {
            setWidgetVisible(WIDGET_STEP, false);
        }

        // Counts inflated switchers, not visible ones. For example, if one style inflates battery
        // and a later style supports nothing, battery is hidden but the size is still 1, so the
        // title stays visible.
        mTitle.setVisibility(mWidgetMap.size() > 0 ? VISIBLE : GONE);
    }

    /**
     * Only switchers inflated at the time of the call get a listener, so this must run after
     * enableByStyleInfo; types inflated later stay unwired until it is called again.
     */
    public void setCheckChangeListener(OnCheckedChangeListener listener) {
        int nums = mWidgetMap.size();

        for (int i = 0; i < nums; i++) {
            WidgetSwitcher w = mWidgetMap.valueAt(i);
            // The key and the switcher are captured per iteration so each lambda reports its own
            // type.
            int type = mWidgetMap.keyAt(i);
            w.setOnCheckedChangeListener((buttonView, isChecked) -> {
                w.initContentDescrition();
                if (type == WIDGET_STEP) {
                    updateStepDescState();
                }
                // Posting defers the caller's callback to the switcher's message queue, so it runs
                // after the content description and step description updates above have finished.
                w.post(() -> {
                    listener.onCheckedChanged(type, isChecked);
                });
            });
        }
    }

    /**
     * The description is visible only when the step switcher exists, is checked, is VISIBLE and a
     * goal value exists; otherwise it is GONE. Unlike setWidgetVisible, StepUtils.stepActive is
     * not consulted here.
     */
    public void updateStepDescState() {
        WidgetSwitcher w = getWidgetSwitcher(WidgetSwitcherGroup.WIDGET_STEP);
        if (w != null && w.isChecked()) {
            mStepDesc.setVisibility(w.getVisibility() == View.VISIBLE
                    && GoalLiveData.getInstance().getValue() != null ? View.VISIBLE : View.GONE);
        } else {
            mStepDesc.setVisibility(View.GONE);
        }
    }
}
