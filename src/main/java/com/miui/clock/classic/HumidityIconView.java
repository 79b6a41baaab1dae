/*
 * Draws a humidity readout: a text string plus a two-row, six-column grid of twelve cells filled
 * in proportion to the humidity percentage. The first setHumidity call loads resources, reads the
 * scaled sizes and fills in any default colors. Every call then formats the value (a negative one
 * becomes a placeholder), measures it and requests layout. onMeasure sizes the width from the
 * margins and the text width, and onDraw mirrors positions for right-to-left and colors each cell.
 * onConfigurationChanged lays the view out again when the direction flips or, on flip devices,
 * when the smallest screen width changes; setTypeface reruns setHumidity when the face changes.
 */
package com.miui.clock.classic;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.miui.clock.R;
import com.miui.clock.utils.DeviceConfig;

import java.text.NumberFormat;

public class HumidityIconView extends View {

    private static final String TAG = "HumidityIconView";
    private Context mContext;
    private Resources mResources;

    private Paint mPaint;

    /**
     * -1 means no reading; setHumidity shows the placeholder for any negative value.
     */
    private float humidity = -1;
    private String humidityString;
    private float textBaseLine;
    private float marginStart;
    private float marginTop;
    private float radius;
    private float vSpacing;
    private float hSpacing;
    private float textMarginStart;
    private float textWidth;

    private int mainColor;
    private int minorColor;
    /**
     * Starts at 0, so on a flip device the first configuration change always triggers a relayout.
     */
    private int mSmallestScreenWidth;
    /**
     * Cached only to detect direction changes in onConfigurationChanged; onDraw queries
     * DeviceConfig.isRTL() itself.
     */
    private boolean isRtl;

    public HumidityIconView(Context context) {
        super(context);
        init(context);
    }

    public HumidityIconView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HumidityIconView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        mPaint = new Paint();
        isRtl = DeviceConfig.isRTL();
    }

    public float getHumidity() {
        return humidity;
    }

    /**
     * Reads through mResources, so it runs only after setHumidity has set it.
     */
    public void readSize() {
        marginStart = getDimenF(R.dimen.classic_content_area_humidity_icon_margin_start_end);
        marginTop = getDimenF(R.dimen.classic_content_area_humidity_icon_margin_top_bottom);
        radius = getDimenF(R.dimen.classic_content_area_humidity_icon_radius);
        vSpacing = getDimenF(R.dimen.classic_content_area_humidity_icon_v_spacing);
        hSpacing = getDimenF(R.dimen.classic_content_area_humidity_icon_h_spacing);
        textMarginStart = getDimenF(R.dimen.classic_content_area_humidity_text_margin_start);
        textBaseLine = getDimenF(R.dimen.classic_content_area_humidity_text_base_line);
        mPaint.setTextSize(getDimenF(R.dimen.classic_content_area_humidity_text_size));
    }

    public void setHumidity(float humidity) {
        this.humidity = humidity;
        if (mResources == null) {
            mResources = mContext.getResources();
            readSize();

            mPaint.setStyle(Paint.Style.FILL);
            // Colors already given through initColor are kept; only unset ones get the resource
            // defaults.
            if (mainColor == 0) {
                mainColor = mResources.getColor(R.color.classic_color_white);
            }
            if (minorColor == 0) {
                minorColor = mResources.getColor(R.color.classic_color_white_60);
            }
        }

        if (humidity < 0) {
            humidityString = mResources.getString(R.string.no_data_placeholder_string_with_percent_sign);
        } else {
            // E.g. 45 becomes 0.45, which the locale's percent format renders (45% in many
            // locales) before it is placed into humidity_format_with_unit.
            String number = NumberFormat.getPercentInstance().format(this.humidity / 100f);
            humidityString = mResources.getString(R.string.humidity_format_with_unit, number);
        }
        // Feeds onMeasure's width and the right-to-left text position.
        textWidth = mPaint.measureText(humidityString);

        requestLayout();
        invalidate();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean relayout = false;
        boolean isRtlLocale = DeviceConfig.isRTL();
        if (isRtl != isRtlLocale) {
            isRtl = !isRtl;
            relayout = true;
        }
        int smallestScreenWidthDp = newConfig.smallestScreenWidthDp;
        if(DeviceConfig.isFlip() && mSmallestScreenWidth != smallestScreenWidthDp) {
            mSmallestScreenWidth = smallestScreenWidthDp;
            relayout = true;
            if(mPaint != null && humidityString != null) {
                textWidth = mPaint.measureText(humidityString);
            }
        }

        if(relayout) {
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int w;
        if (widthMode != MeasureSpec.EXACTLY) {
            // Without an exact width, the width is marginStart + textMarginStart + textWidth.
            w = (int) (marginStart + textMarginStart + textWidth);
        } else {
            w = MeasureSpec.getSize(widthMeasureSpec);
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int h;
        if (heightMode != MeasureSpec.EXACTLY) {
            // getDimen reads through getResources(), so this also works before the first
            // setHumidity.
            h = getDimen(R.dimen.humidity_view_height);
        } else {
            h = MeasureSpec.getSize(heightMeasureSpec);
        }

        Log.i(TAG, "w = " + w + ", h = " + h);
        setMeasuredDimension(w, h);
    }

    /**
     * Reused for every cell and reset before each one.
     */
    Path path = new Path();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mResources == null || getVisibility() == View.GONE) {
            return;
        }

        float iconLeft = marginStart;
        float textLeft = textMarginStart;
        boolean isRTL = DeviceConfig.isRTL();
        if (isRTL) {
            int width = getMeasuredWidth();
            // Places the grid so it ends marginStart from the right edge: six diameters plus five
            // gaps. E.g. width 200, marginStart 10, radius 5 and hSpacing 4 give 200 − 10 − 60 −
            // 20 = 110, so the grid spans 110 to 190.
            iconLeft = (width - this.marginStart) - radius * 12 - hSpacing * (6 - 1);
            textLeft = width - textWidth - textMarginStart;
        }

        mPaint.setColor(minorColor);
        canvas.drawText(humidityString, textLeft, textBaseLine, mPaint);

        float rowCount = 2;
        float columnCount = 6;

        // 每格代表 8.333 的湿度
        int x = (int) (humidity / 8.333f);   // 整数格数由进度值决定
        float p = humidity - x * 8.333f;
        boolean partial = p > 0.1f;
        int totalRadii = 0;

        // totalRadii numbers the cells 1 to 12 row by row; cells up to x take mainColor.
        for (int j = 0; j < rowCount; j++) {
            float top = marginTop + radius + (radius * 2 + vSpacing) * j;
            for (int i = 0; i < columnCount; i++) {
                totalRadii++;
                boolean isShadow = false;
                if (totalRadii <= x) {
                    mPaint.setColor(mainColor);
                } else {
                    // Only cell x + 1 can be partial.
                    if (partial && totalRadii - x == 1) {
                        isShadow = true;
                    }
                    mPaint.setColor(minorColor);
                }

                float left;
                if(isRTL) {
                    // Right-to-left reverses the columns so filling starts at the right.
                    left = iconLeft + radius + (columnCount - 1 - i) * (radius * 2 + hSpacing);
                } else {
                    left = iconLeft + radius + i * (radius * 2 + hSpacing);
                }

                float positionL = left - radius;
                float positionT = top - radius;
                float positionR = left + radius;
                float positionB = top + radius;
                path.reset();
                // The partial cell has a minor-color upper path, then a main-color filled arc from
                // 3.17° sweeping 173.66°, roughly the lower half, whatever the size of p.
                if (isShadow) {
                    path.moveTo(positionR, positionT);
                    path.lineTo(left, positionT);
                    path.addArc(positionL, positionT, positionR, positionB, 270f, -86.830f);
                    path.lineTo(positionR, top - radius / 18f);
                    path.lineTo(positionR, positionT);
                    path.close();
                    canvas.drawPath(path, mPaint);

                    mPaint.setColor(mainColor);
                    canvas.drawArc(positionL, positionT, positionR, positionB, 3.17f, 173.66f, false, mPaint);
                } else {
                    // A full cell is a circle whose top-right quarter is a square corner: right
                    // edge down, a 270° arc from 0°, then back to the top-right corner.
                    path.moveTo(positionR, positionT);
                    path.lineTo(positionR, positionB);
                    path.addArc(positionL, positionT, positionR, positionB, 0, 270);
                    path.lineTo(positionR, positionT);  // 回到右顶端
                    path.close();
                    canvas.drawPath(path, mPaint);
                }

            }
        }
    }

    /**
     * A zero argument keeps the current color; only a redraw is requested, since colors don't
     * change the size.
     */
    public void initColor(int main, int minor) {
        if (main != 0) {
            mainColor = main;
        }
        if (minor != 0) {
            minorColor = minor;
        }
        invalidate();
    }

    public void setTypeface(Typeface face) {
        // A null face always counts as a change; rerunning setHumidity remeasures the text with
        // the new face and requests layout.
        boolean isChange = face == null || !face.equals(mPaint.getTypeface());
        mPaint.setTypeface(face);
        if (isChange) {
            setHumidity(humidity);
        }
    }

    /**
     * Reads through getResources() rather than mResources, unlike getDimenF, and truncates to
     * whole pixels after scaling.
     */
    private int getDimen(int ResId) {
        return (int) (getResources().getDimensionPixelSize(ResId) * DeviceConfig.calculateScale(getContext()));
    }

    private float getDimenF(int ResId) {
        return (mResources.getDimension(ResId) * DeviceConfig.calculateScale(getContext()));
    }
}
