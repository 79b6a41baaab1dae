/*
 * Drives an image-selector clock. It binds to an ImageSelectorShowerView, keeps the latest style,
 * and refreshes the time, date, lunar and second-zone text. bindView must succeed before update,
 * updateTime and setClockMask, which use the bound view without checks. updateTime also reads the
 * style stored by update. For the large size, when image sharing is available, binding inflates a
 * watermark link that opens the image community. The small size skips time text and masks.
 */
package com.miui.aod.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewStub;

import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.category.CategoryConstants;
import com.miui.aod.category.ImageSelectorCategoryInfo;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.view.IPreAodView;
import com.miui.aod.components.view.ImageSelectorShowerView;
import com.miui.aod.icu.ICUManager;
import com.miui.aod.resource.AodDrawables;
import com.miui.keyguard.editor.utils.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import miuix.pickerwidget.date.Calendar;

public class ImageSelectorClock implements IAodClock, IPreAodView {

    /**
     * Reused across calls and refreshed to the current instant by Utils.refreshCalendar.
     */
    protected Calendar mCal;
    private final int mSize;
    private final boolean mIsDual;
    private Calendar mCalDual;
    private TimeZone mTimeZone;
    /**
     * The zone for the dual line; null means the device default.
     */
    private TimeZone mTimeZone2;

    private ImageSelectorShowerView mImageSelectorShowerView;
    private ImageSelectorCategoryInfo mStyleInfo;


    public ImageSelectorClock(int size, boolean isDual) {
        this.mSize = size;
        this.mIsDual = isDual;
    }

    @Override
    public void bindView(View container) {
        View view = container.findViewById(R.id.image_selector_shower_view);
        // If the id is missing or has the wrong type, the bound view stays unset.
        if (!(view instanceof ImageSelectorShowerView)) {
            return;
        }
        mImageSelectorShowerView = (ImageSelectorShowerView) view;

        if (mSize == CategoryConstants.LARGE && Utils.isImageShareAvailable(view.getContext())) {
            // The stub is searched from the root view because it sits outside the container. A
            // ViewStub leaves the hierarchy once inflated, so a later bind finds null and does not
            // inflate twice.
            ViewStub stub = container.getRootView().findViewById(R.id.watermark_stub);
            if (stub != null) {
                MessageArrowView messageArrowView = (MessageArrowView) stub.inflate();
                messageArrowView.setContentDes(messageArrowView.getContext().getResources().getString(2131887419));
                messageArrowView.setMarginArrowLeft(0);
                ViewUtil.setMarginTop(messageArrowView, view.getContext().getResources().getDimensionPixelSize(2131165383));
                // MessageArrowView forwards this listener to its arrow too, so both open the
                // community page.
                messageArrowView.setOnClickListener(view1 -> Utils.stepToImageCommunity(view.getContext()));
            }
        }
    }

    @Override
    public void update(StyleInfo style, int previewPosition) {
        // Other style types are ignored, and the previously stored style is kept.
        if (!(style instanceof ImageSelectorCategoryInfo)) {
            return;
        }
        mStyleInfo = (ImageSelectorCategoryInfo) style;
        mImageSelectorShowerView.update(style, previewPosition);
    }

    @Override
    public void updateTime(boolean is24) {

        // Size SMALL never gets time text.
        if (mSize == CategoryConstants.SMALL) {
            // ignore small view
            return;
        }

        Context context = mImageSelectorShowerView.getContext();

        // The main clock always follows the device default zone.
        TimeZone tz = TimeZone.getDefault();
        long now = System.currentTimeMillis();

        mCal = Utils.refreshCalendar(mCal, tz, now);

        String fmtHour = Utils.getHourMinformat(context);
        SimpleDateFormat hourFormatter = new SimpleDateFormat(fmtHour);
        hourFormatter.setTimeZone(tz);

        // In 12-hour mode, hours above 12 fold down and 0 shows as 12; for example, 15 becomes 3.
        int hour = mCal.get(Calendar.HOUR);
        boolean drawlunar = false;

        if (!is24 && hour > 12) {
            hour -= 12;
        }

        if (!is24 && hour == 0) {
            hour = 12;
        }
        // Accumulates the rounded-up width of the clock text, the date text and the date's left
        // padding. For example, 120.3 + 200.1 + 8 gives 121 + 201 + 8 = 330, which becomes the
        // view's minimum width.
        int textWidth = 0;

        if (mImageSelectorShowerView.mClockHorizontal != null) {
            String clockText = String.format("%d:%02d", hour, mCal.get(Calendar.MINUTE));
            mImageSelectorShowerView.mClockHorizontal.setText(clockText);
            Paint tp = mImageSelectorShowerView.mClockHorizontal.getPaint();
            textWidth += (int) Math.ceil(tp.measureText(clockText));
        }

        // drawlunar is still false here, so this is the plain date pattern.
        final String pattern = AODSettings.getDateFormat(context, is24, drawlunar);
        final String dateStr = mCal.format(context, pattern);

        final TextPaint paint = mImageSelectorShowerView.mDateView.getPaint();
        textWidth += (int) Math.ceil(paint.measureText(dateStr));
        textWidth += mImageSelectorShowerView.mDateView.getPaddingLeft();
        mImageSelectorShowerView.setMinimumWidth(textWidth);

        mImageSelectorShowerView.mDateView.setText(dateStr);

        if (mImageSelectorShowerView.mDateLunar != null) {

            // The lunar text is set whenever the switch is on. It is visible only when the
            // extra-info style is nonzero.
            if (mStyleInfo.isLunarSwitchOn(context)) {
                int visibility = mStyleInfo.getExtraInfoShowStyle() == 0 ? View.GONE : View.VISIBLE;
                mImageSelectorShowerView.mDateLunar.setVisibility(visibility);
                drawlunar = true;
                String patternLunar = AODSettings.getDateFormat(context, is24, drawlunar);
                String dateStrLunar = mCal.format(context, patternLunar);
                mImageSelectorShowerView.mDateLunar.setText(dateStrLunar);
            } else {
                mImageSelectorShowerView.mDateLunar.setVisibility(View.GONE);
            }
        }
        // The dual container uses the same extra-info visibility rule as the lunar line.
        if (mIsDual) {
            int visibility = mStyleInfo.getExtraInfoShowStyle() == 0 ? View.GONE : View.VISIBLE;
            mImageSelectorShowerView.mDateDualContainer.setVisibility(visibility);

            TimeZone tz2 = mTimeZone2;
            if (tz2 == null) {
                tz2 = TimeZone.getDefault();
            }
            // Fills the second city label from the second zone.
            ICUManager.INSTANCE.loadCity(mImageSelectorShowerView.mCity2, context, tz2);
            mCalDual = Utils.refreshCalendar(mCalDual, tz2, now);
            String fmt = context.getResources().getString(is24 ? 2131886148 : 2131886149);
            // Four format strings are chosen by is24 and by whether both calendars fall on the
            // same date.
            if (AODSettings.isSameDate(mCal, mCalDual)) {
                fmt = context.getResources().getString(is24 ? 2131886150 : 2131886151);
            }
            mImageSelectorShowerView.mDateDual.setText(mCalDual.format(context, fmt));

        } else {
            mImageSelectorShowerView.mDateDualContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTimeZone(TimeZone tz) {
        mTimeZone = tz;
    }

    @Override
    public void setTimeZone2(TimeZone tz) {
        mTimeZone2 = tz;
    }

    @Override
    public int getLayoutResource(StyleInfo info) {
        return 2131624068;
    }

    @Override
    public void setClockMask(int alpha, int shadeState) {
        // ignore for small view
        if (mSize == CategoryConstants.SMALL) {
            return;
        }
        // A shadeState of zero or below leaves the current overlay unchanged.
        if (shadeState > 0) {
            mImageSelectorShowerView.mGradientLayout.setGradientOverlayDrawable(AodDrawables.getDrawableForMask(mImageSelectorShowerView.getContext(), shadeState));
        }
    }

    public ImageSelectorShowerView getView() {
        return mImageSelectorShowerView;
    }

}
