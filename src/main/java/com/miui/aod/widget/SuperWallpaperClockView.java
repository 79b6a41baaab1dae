/*
 * Lays out the super wallpaper clock: a main container with city, time, date, lunar date and
 * battery, and a second container for another time zone. bindView must run first because setSize
 * and updateClockPositionByTime work on the child views it caches. After each layout the view
 * works out a vertical band from fixed fractions of the real screen height. It posts a
 * LayoutChangeEvent on the default EventBus whenever the band's pixel bounds change, and
 * getTopAndBottom returns the same band on demand.
 */
package com.miui.aod.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.aod.AODApplication;
import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.util.DeviceInfo;
import com.miui.aod.widget.notification.NotificationContainer;

import org.greenrobot.eventbus.EventBus;

public class SuperWallpaperClockView extends FrameLayout {
    private View mIcons;
    private TextView mClockTime;
    private TextView mClockTime2;
    private TextView mDateLunar;
    private TextView mClockCity;
    private TextView mClockCity2;
    private View mBattery;
    /**
     * Cached band, with x holding the top pixel row and y the bottom one.
     */
    private Point mTopAndBottom;

    /**
     * The -1 values never match a computed bound, so the first layout always posts an event unless
     * getTopAndBottom already filled them.
     */
    private int mTopMin = -1;
    private int mBottomMax = -1;

    /**
     * The two rates add up to 1, so the band sits evenly around the middle: a 2400 px screen gives
     * top 512 and bottom 1887 after truncation.
     */
    private final float TOP_THRESHOLD_RATE = 0.21367522f;
    private final float BOTTOM_THRESHOLD_RATE = 0.7863248f;
    private boolean debug = false;

    private View mClockContainer;
    private View mClock2Container;
    private TextView mClockDate;

    /**
     * Top edge, as a fraction of height, of a band whose height equals a dimension resource and
     * which is centred on the screen; the bottom edge mirrors it.
     */
    public final float sRangeTopRate;

    public final float sRangeBottomRate;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SuperWallpaperClockView(Context context) {
        this(context, null);
    }

    public SuperWallpaperClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The float cast keeps the division fractional: a 1000 px dimension on a 2400 px screen
        // gives (1 - 0.4167) / 2 = 0.2917, and the bottom rate becomes 0.7083.
        sRangeTopRate = (1.0f - (float) AODApplication.sInstance.getResources().getDimensionPixelOffset(2131169084)
                / DeviceInfo.getRealSize().y) / 2.0f;
        sRangeBottomRate = 1 - sRangeTopRate;
    }

    public void setSize(int size) {
        Resources res = getResources();

        float timeSize = res.getDimensionPixelSize(2131169200);
        float dateSize = res.getDimensionPixelSize(2131169199);

        if (size == 2) {
            // Size 2 scales relative to a 1080 px width: a small view 540 px wide halves a 200 px
            // time size to 100 px.
            float scale = Utils.getSmallViewWidth(getContext()) / 1080f;

            timeSize = timeSize * scale;
            dateSize = dateSize * scale;
        }

        mClockTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeSize);
        mClockTime2.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeSize);
        mClockDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateSize);
        mDateLunar.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateSize);
        mClockCity.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateSize);
        mClockCity2.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateSize);
    }

    public void bindView() {
        mClockContainer = findViewById(R.id.clock_container);
        mClock2Container = findViewById(R.id.clock2_container);
        mClockCity = mClockContainer.findViewById(R.id.clock_city);
        mClockCity2 = mClock2Container.findViewById(R.id.clock2_city);
        mClockTime = mClockContainer.findViewById(R.id.time);
        mClockTime2 = mClock2Container.findViewById(R.id.time2);
        mClockDate = mClockContainer.findViewById(R.id.date);
        mDateLunar = mClockContainer.findViewById(R.id.date_lunar);

        mBattery = findViewById(R.id.battery_status);

        mIcons = findViewById(R.id.sysicons);
        // A notification icon row, when present, is centred horizontally.
        if (mIcons != null) {
            if (mIcons instanceof NotificationContainer) {
                ((NotificationContainer) mIcons).setGravity(Gravity.CENTER_HORIZONTAL);
            }
        }
    }

    public void updateClockPositionByTime(boolean isAfternoon) {
        if (isAfternoon) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mClockContainer.getLayoutParams();
            // The inset moves to the side the clock now hugs. With left 48 and right 0, afternoon
            // gives right 48 and left 0, and calling again keeps 48 because right is no longer 0.
            lp.rightMargin = (lp.rightMargin == 0) ? lp.leftMargin : lp.rightMargin;
            lp.leftMargin = 0;
            lp.gravity = Gravity.RIGHT;
            changeAnchor(mClockCity, Gravity.RIGHT);
            changeAnchor(mClockTime, Gravity.RIGHT);
            changeAnchor(mClockDate, Gravity.RIGHT);
            changeAnchor(mDateLunar, Gravity.RIGHT);
            changeAnchor(mBattery, Gravity.RIGHT);

            // The second clock is mirrored to the opposite side so the two containers do not share
            // an edge.
            FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) mClock2Container.getLayoutParams();
            lp2.leftMargin = (lp2.leftMargin == 0) ? lp2.rightMargin : lp2.leftMargin;
            lp2.rightMargin = 0;
            lp2.gravity = Gravity.LEFT;
            changeAnchor(mClockCity2, Gravity.LEFT);
            changeAnchor(mClockTime2, Gravity.LEFT);
        } else {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mClockContainer.getLayoutParams();
            lp.leftMargin = (lp.leftMargin == 0) ? lp.rightMargin : lp.leftMargin;
            lp.rightMargin = 0;
            lp.gravity = Gravity.LEFT;
            changeAnchor(mClockCity, Gravity.LEFT);
            changeAnchor(mClockTime, Gravity.LEFT);
            changeAnchor(mClockDate, Gravity.LEFT);
            changeAnchor(mDateLunar, Gravity.LEFT);
            changeAnchor(mBattery, Gravity.LEFT);

            FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) mClock2Container.getLayoutParams();
            lp2.rightMargin = (lp2.rightMargin == 0) ? lp2.leftMargin : lp2.rightMargin;
            lp2.leftMargin = 0;
            lp2.gravity = Gravity.RIGHT;
            changeAnchor(mClockCity2, Gravity.RIGHT);
            changeAnchor(mClockTime2, Gravity.RIGHT);
        }
    }

    private static void changeAnchor(View view, int gravity) {
        // Every view passed here must sit in a LinearLayout. The layout gravity moves the view in
        // its row, and for text views the text gravity aligns the text within the view.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        lp.gravity = gravity;
        if (view instanceof TextView) {
            ((TextView) view).setGravity(gravity);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The band is checked after the children are laid out, on every pass, but only real
        // changes post an event.
        notifyChildLayoutChangeIfNeeded();
    }

    public Point getTopAndBottom() {
        // Computed lazily from the screen height and kept until a layout pass finds different
        // bounds.
        if (mTopAndBottom == null) {
            int screenHeight = DeviceInfo.getRealSize().y;
            mTopMin = (int) (TOP_THRESHOLD_RATE * screenHeight);
            mBottomMax = (int) (BOTTOM_THRESHOLD_RATE * screenHeight);
            mTopAndBottom = new Point(mTopMin, mBottomMax);
        }
        return mTopAndBottom;
    }

    private void notifyChildLayoutChangeIfNeeded() {
        int screenHeight = DeviceInfo.getRealSize().y;
        int top = (int) (TOP_THRESHOLD_RATE * screenHeight);
        int bottom = (int) (screenHeight * BOTTOM_THRESHOLD_RATE);
        // Equal bounds return early, so repeated layouts on the same screen post nothing.
        if (top == mTopMin && bottom == mBottomMax) {
            return;
        }
        mTopMin = top;
        mBottomMax = bottom;
        mTopAndBottom = new Point(mTopMin, mBottomMax);
        // Subscribers receive the new top and bottom in pixels; the cached Point is replaced first
        // so getTopAndBottom already agrees with the event.
        EventBus.getDefault().post(new LayoutChangeEvent(top, bottom));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // With debug on, a translucent red rect marks the threshold band and a green one marks the
        // sRange band, drawn under the children.
        if (debug) {
            mPaint.setColor(Color.parseColor("#34ff0000"));
            canvas.drawRect(0, mTopAndBottom.x, canvas.getWidth(), mTopAndBottom.y, mPaint);
            mPaint.setColor(Color.parseColor("#3400ff00"));
            canvas.drawRect(0, sRangeTopRate * canvas.getHeight(), canvas.getWidth(), sRangeBottomRate * canvas.getHeight(), mPaint);
        }

        super.dispatchDraw(canvas);
    }

    /**
     * Immutable carrier for the band's top and bottom pixel rows; only this view creates it.
     */
    public static class LayoutChangeEvent {
        public final int mTop;
        public final int mBottom;

        LayoutChangeEvent(int top, int bottom) {
            mTop = top;
            mBottom = bottom;
        }
    }
}
