/*
 * Draws a health summary made of a "now / target" text line, an optional unit label, a tinted icon
 * and a 24-bar chart. initData must run before anything is drawn. It loads resources, default
 * colors and scaled sizes once, picks the icon and unit by mode, formats the texts, pads the bar
 * data and measures text widths. onMeasure and onDraw then use those results, and onDraw draws
 * nothing while mResources is still unset. In right-to-left layouts, positions are mirrored
 * against the measured width and the bar data is read in reverse.
 */
package com.miui.clock.classic;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.miui.clock.R;
import com.miui.clock.utils.DeviceConfig;

import java.util.ArrayList;
import java.util.List;

public class HealthMsgChartView extends View {
    private Context mContext;
    private Resources mResources;
    private Paint mPaint;
    // drawable

    private Drawable mIcon;

    // number data
    private String mPlaceholderText;

    /**
     * Text drawn first on the top line, either the count as a string or the no-data placeholder.
     */
    private String now;

    /**
     * Target text from format_count_denominator_2, drawn directly after now in minorColor.
     */
    private String denominatorTarget;

    /**
     * Largest value in dataList, used as the full-height reference for the bars; it stays 0 when
     * no value is positive.
     */
    private int max;

    /**
     * Unit label under the count; it is empty for the default mode, and onDraw then skips it.
     */
    private String mIconDesc;

    // format data
    private final List<Integer> dataList = new ArrayList<>();

    // params
    private int iconMarginStart;

    private int iconMarginTop;

    /**
     * Width in pixels the icon is scaled to in onDraw, whatever its intrinsic width is.
     */
    private float iconTargetWidth;


    private int lineMarginStart;

    private int lineMarginTop;

    private int lineRadius;

    /**
     * Gap between neighbouring bars; the 24 bars span lineW * 24 + lineInterval * 23.
     */
    private float lineInterval;

    private float lineW;
    private float lineH;

    private float textMarginStart;

    private float topTextBaseLine;

    private float bottomTextBaseLine;

    private float iconDescMarginStart;


    // calculated size
    private float mNowTextWidth;
    /**
     * Width of now plus denominatorTarget, used for the wrap width and for right-to-left
     * placement.
     */
    private float mTotalTextWidth;

    private float mIconDescWidth;


    // color
    private int mainColor;

    /**
     * Colour of the target text and of the empty bar tracks.
     */
    private int minorColor;

    public HealthMsgChartView(Context context) {
        super(context);
        init(context);
    }

    public HealthMsgChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HealthMsgChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        mPaint = new Paint();
    }

    /**
     * A zero argument keeps the current colour, so callers can change just one colour; the icon is
     * re-tinted only if initData has already loaded it.
     */
    public void initColor(int mainColor, int minorColor) {
        if (mainColor != 0) {
            this.mainColor = mainColor;
        }
        if (minorColor != 0) {
            this.minorColor = minorColor;
        }
        if (mIcon != null) {
            mIcon.setTint(this.mainColor);
        }
        invalidate();
    }

    /**
     * Every size is multiplied by DeviceConfig.calculateScale; this reads mResources, which
     * initData sets before calling it.
     */
    public void readSize() {
        mPaint.setTextSize(getDimen(R.dimen.health_chart_text_size));

        iconMarginStart = getDimen(R.dimen.health_chart_icon_margin_start);
        iconMarginTop = getDimen(R.dimen.health_chart_icon_margin_top);
        iconTargetWidth = getDimen(R.dimen.icon_placeholder_w_h);

        lineMarginTop = getDimen(R.dimen.health_chart_line_margin_top);
        lineMarginStart = getDimen(R.dimen.health_chart_line_margin_start);
        lineRadius = getDimen(R.dimen.health_chart_line_radius);
        textMarginStart = getDimenF(R.dimen.health_chart_text_margin_start);
        topTextBaseLine = getDimenF(R.dimen.health_chart_top_text_base_line);
        bottomTextBaseLine = getDimenF(R.dimen.health_chart_bottom_text_base_line);
        iconDescMarginStart = getDimenF(R.dimen.health_chart_icon_desc_margin_start);
        lineInterval = getDimenF(R.dimen.health_chart_line_interval);
        lineW = getDimenF(R.dimen.health_chart_line_w);
        lineH = getDimenF(R.dimen.health_chart_line_h);
    }

    public void initData(int mode, int now, int target, List<Integer> list) {
        // Runs once, on the first call, so colours set earlier through initColor are not replaced
        // by the defaults.
        if (mResources == null) {
            mResources = mContext.getResources();
            mPlaceholderText = mResources.getString(R.string.no_data_placeholder_string);
            if (mainColor == 0) {
                mainColor = mResources.getColor(R.color.classic_color_white);
            }
            if (minorColor == 0) {
                minorColor = mResources.getColor(R.color.classic_color_white_60);
            }
            readSize();
        }

        // 501: step count, 503: calories, anything else: sport time
        switch (mode) {
            case 501:
                mIconDesc = mResources.getString(R.string.health_chart_step_count_unit);
                mIcon = ContextCompat.getDrawable(mContext, R.drawable.health_icon_step_count_25);
                break;
            case 503:
                mIconDesc = mResources.getString(R.string.health_chart_calories_unit);
                mIcon = ContextCompat.getDrawable(mContext, R.drawable.health_icon_calories_25);
                break;
            default:
                mIconDesc = "";
                mIcon = ContextCompat.getDrawable(mContext, R.drawable.health_icon_sport_time_25);
                break;
        }


        // A negative count means no data, so the placeholder fills both the count and the target
        // slot; for example, now = -1 shows the placeholder twice.
        if (now < 0) {
            this.now = mPlaceholderText;
            denominatorTarget = mResources.getString(R.string.format_count_denominator_2, this.now);
        } else {
            this.now = Integer.toString(now);
            denominatorTarget = mResources.getString(R.string.format_count_denominator_2, Integer.toString(target));
        }

        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        // max is taken before padding, so the zeros added below never change it.
        max = 0;
        for (Integer d : dataList) {
            if (d > max) {
                max = d;
            }
        }
        // Zeros go at the front so the given values stay at the right end; for example, 20 values
        // get 4 zeros and sit at indexes 4 to 23.
        while (dataList.size() < 24) {
            dataList.add(0, 0);
        }
        // Bounds are set to the intrinsic size, and onDraw scales the canvas to reach
        // iconTargetWidth.
        mIcon.setBounds(0, 0, mIcon.getIntrinsicWidth(), mIcon.getIntrinsicHeight());
        mIcon.setTint(mainColor);
        measureTextWidth();

        requestLayout();
        invalidate();
    }

    /**
     * Widths depend on the paint's current text size and typeface.
     */
    public void measureTextWidth() {
        mNowTextWidth = mPaint.measureText(now);
        mTotalTextWidth = mNowTextWidth + mPaint.measureText(denominatorTarget);
        mIconDescWidth = mPaint.measureText(mIconDesc);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w, h;
        // Wrap width is the wider of the top text line and the unit label, each offset by
        // lineMarginStart plus its own margin.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            w = (int) Math.max(lineMarginStart + textMarginStart + mTotalTextWidth, lineMarginStart + iconDescMarginStart + mIconDescWidth);
        } else {
            w = MeasureSpec.getSize(widthMeasureSpec);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // The height falls back to humidity_view_height, scaled the same way as the other
            // sizes.
            h = (int) (getResources().getDimensionPixelSize(R.dimen.humidity_view_height) * DeviceConfig.calculateScale(getContext()));
        } else {
            h = MeasureSpec.getSize(heightMeasureSpec);
        }

        Log.i("HealthMsgChartView", "w = " + w + ", h = " + h);

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mResources == null) {
            return;
        }

        // Local copies let right-to-left mirroring change positions without touching the fields.
        float lineMarginStart = this.lineMarginStart;
        float textMarginStart = this.textMarginStart;
        float iconDescMarginStart = this.iconDescMarginStart;
        float iconMarginStart = this.iconMarginStart;
        boolean rtl = DeviceConfig.isRTL();
        if (rtl) {
            int w = getMeasuredWidth();
            // Mirrors the bar block; for example, w = 300, margin 10, lineW 4 and interval 2 give
            // 300 - (10 + 96 + 46) = 148.
            lineMarginStart = w - (lineMarginStart + lineW * 24 + (lineInterval * 23));
            textMarginStart = w - textMarginStart - mTotalTextWidth;
            iconDescMarginStart = w - iconDescMarginStart - mIconDescWidth;
            iconMarginStart = w - iconMarginStart - mIcon.getIntrinsicWidth();
        }

        // With the placeholder in right-to-left mode, the target text starts at textMarginStart
        // and the count is placed so its right edge ends at textMarginStart + mTotalTextWidth.
        if (rtl && now.contains(mPlaceholderText)) {
            mPaint.setColor(minorColor);
            int length = denominatorTarget.length();
            canvas.drawTextRun(denominatorTarget, 0, length, 0, length, textMarginStart, topTextBaseLine, true, mPaint);
            mPaint.setColor(mainColor);
            length = now.length();
            canvas.drawTextRun(now, 0, length, 0, length, textMarginStart + mTotalTextWidth - mNowTextWidth, topTextBaseLine, rtl, mPaint);
        } else {
            mPaint.setColor(mainColor);
            canvas.drawText(now, textMarginStart, topTextBaseLine, mPaint);
            mPaint.setColor(minorColor);
            canvas.drawText(denominatorTarget, textMarginStart + mNowTextWidth, topTextBaseLine, mPaint);
        }
        // The label uses the paint's last colour, which is minorColor in the normal branch and
        // mainColor in the placeholder right-to-left branch.
        if (!TextUtils.isEmpty(mIconDesc)) {
            canvas.drawText(mIconDesc, iconDescMarginStart, bottomTextBaseLine, mPaint);
        }

        canvas.save();
        canvas.translate(iconMarginStart, iconMarginTop);
        // Uniform scale to reach the target width; for example, target 50 and intrinsic 25 give s
        // = 2.
        float s = iconTargetWidth / mIcon.getIntrinsicWidth();
        canvas.scale(s, s);
        mIcon.draw(canvas);
        canvas.restore();

        mPaint.setColor(minorColor);

        // Each bar first gets a full-height track in minorColor, then a filled part rising from
        // its bottom; in right-to-left mode index 23 - i is read, so the last value lands on the
        // left.
        for (int i = 0; i < 24; i++) {
            mPaint.setColor(minorColor);
            float l = lineMarginStart + (lineInterval + lineW) * i;
            float b = lineMarginTop + lineH;
            canvas.drawRoundRect(l, lineMarginTop, l + lineW, b, lineRadius, lineRadius, mPaint);
            float data;
            if (rtl) {
                data = dataList.get(23 - i);
            } else {
                data = dataList.get(i);
            }
            if (data > 0) {
                mPaint.setColor(mainColor);
                // data is a float, so the ratio keeps its fraction; max 200, data 50 and lineH 40
                // give a fill from b - 10 to b. max is positive here because data > 0 was checked.
                float t = b - (data / max) * lineH;
                canvas.drawRoundRect(l, t, l + lineW, b, lineRadius, lineRadius, mPaint);
            }
        }
    }

    /**
     * The pixel size is scaled and then truncated to an int, so small fractions are lost.
     */
    private int getDimen(int id) {
        return (int)(mResources.getDimensionPixelSize(id) * DeviceConfig.calculateScale(getContext()));
    }

    private float getDimenF(int id) {
        return mResources.getDimension(id) * DeviceConfig.calculateScale(getContext());
    }

    public void setTypeface(Typeface typeface) {
        mPaint.setTypeface(typeface);
    }
}
