package com.miui.clock.classic;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintSet;

import com.miui.clock.MiuiClockController;
import com.miui.clock.MiuiGalleryBaseClock;
import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.module.MiuiClassicClockInfo;
import com.miui.clock.module.MiuiClassicClockInfoBase;
import com.miui.clock.utils.FontUtils;

import java.util.Map;

import miuix.androidbasewidget.widget.ClearableEditText;

/**
 * Base of the classic clocks. It holds the text area (line 1: date, weather or health), the
 * signature (line 5) and, where the layout has them, the content areas area1 to area3 (lines 2 to
 * 4). Subclasses lay out their own time views; the base keeps the calendar, the style info and
 * the shared colours current.
 */
public class ClassicClockBaseView extends MiuiGalleryBaseClock implements MiuiClockController.IClockView {
    protected static final String TAG = "ClassicClockView";

    /**
     * Set only by setClockStyleInfo and null before it; updateColor's type check and isAODType
     * both tolerate null.
     */
    protected MiuiClassicClockInfoBase mClockStyleInfo;
    protected ClassicTextAreaView mTextArea;
    protected TextView mSignatureText;
    protected boolean mEditMode;
    /**
     * Stored for subclasses; nothing in this class reads it.
     */
    protected int mCurrentUserId;
    /** Content areas for lines 2, 3 and 4; an entry is null where the layout has none. */
    protected final ClassicContentAreaView[] mContentAreas = new ClassicContentAreaView[3];

    public ClassicClockBaseView(Context context) {
        super(context);
    }

    public ClassicClockBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassicClockBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTextArea = findViewById(R.id.text_area);
        if (mTextArea != null) {
            // Passes this clock's own mCalendar reference, so the text area and the clock work on
            // the same calendar object.
            mTextArea.setCalendar(mCalendar);
        }
        mSignatureText = findViewById(R.id.signature_text);
        View[] areas = {findViewById(R.id.area1), findViewById(R.id.area2), findViewById(R.id.area3)};
        for (int i = 0; i < areas.length; i++) {
            // A missing id gives null, which fails instanceof, so that slot stays null and every
            // loop below skips it.
            if (areas[i] instanceof ClassicContentAreaView) {
                mContentAreas[i] = (ClassicContentAreaView) areas[i];
                mContentAreas[i].setCalendar(mCalendar);
            }
        }
    }

    @Override
    public void setClockStyleInfo(ClockStyleInfo info) {
        super.setClockStyleInfo(info);
        // The cast throws ClassCastException for a non-classic info, and by then the super call
        // has already run.
        mClockStyleInfo = (MiuiClassicClockInfoBase) info;
        if (mTextArea != null) {
            mTextArea.initData(mClockStyleInfo.getClassicPlusSecondaryColor(), mClockStyleInfo.getClassicLine1());
        }
        initContentAreas();
        updateColor(mClockStyleInfo);
    }

    private void initContentAreas() {
        // Entry i lines up with mContentAreas[i]; a line id of 0 means that line is empty.
        int[] lines = {mClockStyleInfo.getClassicLine2(), mClockStyleInfo.getClassicLine3(), mClockStyleInfo.getClassicLine4()};
        boolean hasNumberHourMin = false;
        for (int line : lines) {
            // This is worked out over all three lines before any area is set up, so every area
            // learns whether any line holds one of these ids, not only its own line.
            hasNumberHourMin |= line == 300 || line == 302 || line == 303;
        }
        MiuiClassicClockInfo contentInfo = toContentInfo(mClockStyleInfo);
        for (int i = 0; i < mContentAreas.length; i++) {
            if (mContentAreas[i] == null) {
                continue;
            }
            // Empty lines use GONE, so they take no space, and updateTime and updateColor skip
            // them because both check for VISIBLE.
            mContentAreas[i].setVisibility(lines[i] == 0 ? View.GONE : View.VISIBLE);
            if (lines[i] != 0) {
                // A hidden area keeps whatever data it had before and is not re-initialised.
                mContentAreas[i].initData(contentInfo, lines[i], hasNumberHourMin);
            }
        }
    }

    /** The content areas read a MiuiClassicClockInfo; other classic infos are copied into one. */
    private static MiuiClassicClockInfo toContentInfo(MiuiClassicClockInfoBase info) {
        // The same object is returned; no copy is made in this case.
        if (info instanceof MiuiClassicClockInfo) {
            return (MiuiClassicClockInfo) info;
        }
        // Only template id, colours, auto flag, style, weight and diffusion are carried over;
        // every other field keeps what a new MiuiClassicClockInfo holds.
        MiuiClassicClockInfo copy = new MiuiClassicClockInfo();
        copy.setTemplateId(info.getTemplateId());
        copy.setPrimaryColor(info.getPrimaryColor());
        // The copy's secondary colour is the plus secondary colour, so the content areas and the
        // text area start from the same secondary.
        copy.setSecondaryColor(info.getClassicPlusSecondaryColor());
        copy.setAutoSecondaryColor(info.isAutoSecondaryColor());
        copy.setStyle(info.getStyle());
        copy.setClockWeight(info.getClockWeight());
        copy.setEnableDiffusion(info.isEnableDiffusion());
        return copy;
    }

    @Override
    public ClockStyleInfo getClockStyleInfo() {
        return mClockStyleInfo;
    }

    @Override
    public void updateTime() {
        super.updateTime();
        if (mTextArea != null) {
            // The text area rebuilds only date styles here; weather and health text waits for new
            // data.
            mTextArea.updateTime();
        }
        for (ClassicContentAreaView area : mContentAreas) {
            if (area != null && area.getVisibility() == View.VISIBLE) {
                // Hidden areas are not updated, so an area shown later keeps its old time until
                // the next call.
                area.updateTime(m24HourFormat);
            }
        }
    }

    @Override
    public void updateColor() {
        // Before setClockStyleInfo this passes null, and updateColor returns without changes.
        updateColor(mClockStyleInfo);
    }

    /** Colours the text area, content areas and signature from the style info's colours. */
    public void updateColor(ClockStyleInfo clockStyleInfo) {
        // This also covers null.
        if (!(clockStyleInfo instanceof MiuiClassicClockInfoBase)) {
            return;
        }
        MiuiClassicClockInfoBase info = (MiuiClassicClockInfoBase) clockStyleInfo;
        int secondary = info.getClassicPlusSecondaryColor();
        if (mTextArea != null) {
            mTextArea.setTextColor(secondary);
        }
        for (ClassicContentAreaView area : mContentAreas) {
            if (area != null && area.getVisibility() == View.VISIBLE) {
                area.updateColor(info.getPrimaryColor());
            }
        }
        if (mSignatureText != null) {
            mSignatureText.setTextColor(info.getPrimaryColor());
        }
    }

    @Override
    public void setClockPalette(int choosePaletteType, boolean textDark, Map<String, Integer> palette, boolean wallpaperSupportDepth) {
        super.setClockPalette(choosePaletteType, textDark, palette, wallpaperSupportDepth);
        // Colours are reapplied after the base handles the palette, so the views pick up whatever
        // the style info's colour getters return now.
        updateColor(mClockStyleInfo);
    }

    @Override
    public void clearColorEffect(boolean clearAll) {
        // clearAll is ignored; only the pass blur is cleared in either case.
        clearPassBlur();
    }

    @Override
    public View getIClockView(ClockViewType type) {
        switch (type) {
            case TEXT_AREA:
                return mTextArea;
            case SIGNATURE_AREA:
                return mSignatureText;
            case TIME_AREA:
                return mContentAreas[0];
            case CONTENT_AREA1:
                return mContentAreas[1];
            case CONTENT_AREA2:
                return mContentAreas[2];
            default:
                return super.getIClockView(type);
        }
    }

    @Override
    public int getNotificationClockBottom() {
        // Never below 0; before the first layout the height, and so this value, is 0.
        return Math.max(getHeight(), 0);
    }

    @Override
    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    @Override
    public void setCurrentUserId(int userId) {
        mCurrentUserId = userId;
    }

    protected boolean isAODType() {
        // False until a style info is set.
        return mClockStyleInfo != null && ClockStyleInfo.isAODType(mClockStyleInfo.getDisplayType());
    }

    /** The classic plus templates; the plain classic ones are not. */
    protected boolean isPlus() {
        // Always false here; only an override changes it.
        return false;
    }

    protected float getDimensionFloat(int id) {
        // The resource dimension in pixels, kept as a float with no rounding.
        return getResources().getDimension(id);
    }

    protected void setMarginTop(int viewId, int marginTop) {
        // Clones the current constraints, changes one top margin and applies the set back, so all
        // other constraints stay as they were. viewId must be a child of this layout.
        ConstraintSet set = new ConstraintSet();
        set.clone(this);
        set.setMargin(viewId, ConstraintSet.TOP, marginTop);
        set.applyTo(this);
    }

    /** Size and font of the signature; subclasses add their editor field. */
    public void updateSignatureText() {
        if (mSignatureText == null) {
            return;
        }
        // The size is in raw pixels with no extra scale applied here.
        mSignatureText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionFloat(R.dimen.classic_signature_text_size));
        mSignatureText.setTypeface(FontUtils.getMiSans(380));
        // checkAndCorrectSignatureText measures against this maximum width, so this call should
        // come before it.
        mSignatureText.setMaxWidth(getDimen(R.dimen.classic_text_signature_max_width));
    }

    /**
     * Shows the signature, cut to the longest start that fits in maxLines lines of the view's
     * maximum width.
     */
    protected void checkAndCorrectSignatureText(TextView view, String signature, int maxLines) {
        if (view == null) {
            return;
        }
        String text = signature == null ? "" : signature;
        // An unset maximum width (0 or Integer.MAX_VALUE) falls back to the dimension, so fitting
        // always has a real width to measure against.
        int width = view.getMaxWidth() > 0 && view.getMaxWidth() < Integer.MAX_VALUE
                ? view.getMaxWidth() : getDimen(R.dimen.classic_text_signature_max_width);
        if (width > 0 && !TextUtils.isEmpty(text)) {
            // Measuring uses a copy, so the view's own paint is not changed.
            TextPaint paint = new TextPaint(view.getPaint());
            int end = text.length();
            // Removes one character at a time from the end and lays out the rest each time. With
            // maxLines 2 and text that wraps to 3 lines, it stops at the first prefix that wraps
            // to 2 lines, which may cut a word. If no prefix fits, end reaches 0 and the text
            // becomes empty.
            while (end > 0 && lineCount(text.substring(0, end), paint, width) > maxLines) {
                end--;
            }
            text = text.substring(0, end);
        }
        // setText is skipped when the text is unchanged, so nothing is laid out again for no
        // reason.
        if (!text.contentEquals(view.getText())) {
            view.setText(text);
        }
    }

    private static int lineCount(String text, TextPaint paint, int width) {
        // Wraps the text at the given width with the given paint and returns how many lines
        // result.
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).build().getLineCount();
    }

    /** Prepares the signature editor: its text, at most maxLines lines, cursor at the end. */
    protected void initEditTextView(ClearableEditText editText, String signature, int maxLines) {
        if (editText == null) {
            return;
        }
        editText.setMaxLines(maxLines);
        // Null becomes empty, so the selection below is placed at 0.
        editText.setText(signature == null ? "" : signature);
        // Puts the cursor after the last character, so typing adds to the end.
        editText.setSelection(editText.getText().length());
    }

    /** On Android 15 and later, keeps the locale's preferred line height as the minimum. */
    public static void setLocalePreferredLineHeightForMinimumUsed(TextView view, boolean used) {
        // The version check keeps older platforms from calling a method they lack; null views are
        // ignored.
        if (view != null && Build.VERSION.SDK_INT >= 35) {
            view.setLocalePreferredLineHeightForMinimumUsed(used);
        }
    }
}
