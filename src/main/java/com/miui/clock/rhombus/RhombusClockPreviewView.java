/*
 * Builds a fixed-size preview of a clock by inflating a layout into this frame and keeping
 * references to its time views, areas, group and container. Every constructor calls init, so the
 * child views exist as soon as the object does. The setters only store a calendar, a style and a
 * font style for later use. onMeasure ignores the parent's size limits and reports a width and
 * height taken from dimension resources, scaled for the device.
 */
package com.miui.clock.rhombus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;

import com.miui.clock.MiuiTextGlassView;
import com.miui.clock.R;
import com.miui.clock.utils.DeviceConfig;

import miuix.pickerwidget.date.Calendar;

public class RhombusClockPreviewView extends FrameLayout {
    private int mStyle = 71;
    private int mFontStyle = 23;
    private Context mContext;

    private MiuiTextGlassView mTimeView;
    private MiuiTextGlassView mTimeView2;
    private Group mSecondLine;
    private Calendar mCalendar;
    private View mArea1;
    private View mArea2;

    private ViewGroup mClockContainer;

    public RhombusClockPreviewView(@NonNull Context context) {
        super(context);
        init();
    }

    public RhombusClockPreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RhombusClockPreviewView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setCalendar(Calendar calendar) {
        mCalendar = calendar;
    }

    public void setStyle(int style) {
        mStyle = style;
    }

    public void setFontStyle(int fontStyle) {
        mFontStyle = fontStyle;
    }

    /**
     * Inflates with this view as the root, so the layout's children become children of this frame;
     * each findViewById lookup depends on that inflate having run first.
     */
    private void init() {
        mContext = getContext();
        View view = inflate(mContext, R.layout.layout_classic_plus_preview_view, this);
        mTimeView = view.findViewById(R.id.time_view);
        mTimeView2 = view.findViewById(R.id.time_view2);
        mArea1 = view.findViewById(R.id.area1);
        mArea2 = view.findViewById(R.id.area2);
        // The second time view is set to use equal digit widths here, once, before any text
        // reaches it.
        mTimeView2.setSameNumberWidth(true);
        mSecondLine = view.findViewById(R.id.second_line);
        mClockContainer = view.findViewById(R.id.clock_container);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call still runs so the children get measured; the frame's own size is then
        // replaced, whatever specs the parent passed.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(
                getDimen2(R.dimen.miui_classic_plus_clock_small_view_width),
                getDimen2(R.dimen.miui_classic_plus_clock_small_view_height));
    }

    /**
     * Takes the pixel size of the resource, multiplies it by the device scale and truncates: 300
     * px at scale 0.9 gives 270.
     */
    protected int getDimen2(int resId) {
        return (int) (getResources().getDimensionPixelSize(resId) * DeviceConfig.calculateScale(getContext()));
    }
}
