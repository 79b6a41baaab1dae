/*
 * Draws a classic clock with a user signature line under it, using either a read-only text view or
 * a clearable edit field while in edit mode. setClockStyleInfo stores the clock info (cast to the
 * signature type), colors both signature views and decides which one shows the signature.
 * setEditMode and onScreenSizeChange rebuild the ConstraintSet margins, and onScreenSizeChange
 * then restyles the signature text. onFinishInflate must run first, because every later method
 * uses the edit field it looks up there.
 */
package com.miui.clock.classic;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.graphics.ColorUtils;

import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.module.MiuiClassicSignatureClockInfo;
import com.miui.clock.utils.DeviceConfig;
import com.miui.clock.utils.FontUtils;
import com.miui.clock.utils.MutiDeviceDimenAdapter;

import java.util.Map;

import miuix.androidbasewidget.widget.ClearableEditText;

public class ClassicClockSignatureView extends ClassicClockBaseView {
    /**
     * Cleared by the first setClockStyleInfo call so that the initial layout pass runs exactly
     * once, after the clock info and colors are in place.
     */
    private boolean mFirstInit = true;
    private ClearableEditText mSignatureTextInEditor;
    /**
     * Starts at 0, so the first onConfigurationChanged relayouts unless the measured screen width
     * is also 0.
     */
    private int mScreenWidth;
    private TextPaint mStaticLayoutPaint = new TextPaint();

    public ClassicClockSignatureView(Context context) {
        super(context);
    }

    public ClassicClockSignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassicClockSignatureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSignatureTextInEditor = findViewById(R.id.signature_text_edit);
        setLocalePreferredLineHeightForMinimumUsed(mSignatureTextInEditor, false);
        // Styles the edit field as soon as it is found, so it already has its size, typeface and
        // max width before any clock info arrives.
        updateSignatureText();
    }

    @Override
    public void updateSignatureText() {
        super.updateSignatureText();
        // The size comes from getDimensionFloat, which multiplies the resource dimension by the
        // device scale, so the text size follows DeviceConfig.calculateScale.
        mSignatureTextInEditor.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionFloat(R.dimen.classic_signature_text_size));
        mSignatureTextInEditor.setTypeface(FontUtils.getMiSans(380));
        mSignatureTextInEditor.setMaxWidth(getDimen(R.dimen.classic_text_signature_max_width));
    }

    @Override
    public void setClockStyleInfo(ClockStyleInfo clockInfo) {
        super.setClockStyleInfo(clockInfo);
        // The incoming info must be a MiuiClassicSignatureClockInfo; any other ClockStyleInfo
        // subtype throws ClassCastException here.
        mClockStyleInfo = (MiuiClassicSignatureClockInfo) clockInfo;
        mSignatureText.setTextColor(getMagazineColor());
        mSignatureTextInEditor.setTextColor(getMagazineColor());
        if (mFirstInit) {
            mFirstInit = false;
            onScreenSizeChange();
        }

        if (mClockStyleInfo.getClassicLine5() == 0 || isAODType()) {
            mSignatureText.setVisibility(View.GONE);
            mSignatureText.setText("");
        } else {
            String signatureText = mClockStyleInfo.getSignature();
            // An empty or null signature hides only the read-only view; the edit field keeps
            // whatever visibility and text it already had.
            if (TextUtils.isEmpty(signatureText)) {
                mSignatureText.setVisibility(View.GONE);
            } else if (!isEditMode()) {
                mSignatureText.setVisibility(View.VISIBLE);
                // Outside edit mode the stored signature goes to the read-only view, with the same
                // argument 2 that every other check in this class uses.
                checkAndCorrectSignatureText(mSignatureText, signatureText, 2);
            } else {
                mSignatureTextInEditor.setVisibility(View.VISIBLE);
                mSignatureTextInEditor.setText(signatureText);
                checkAndCorrectSignatureText(mSignatureTextInEditor, signatureText, 2);
                // Moves the cursor to the end of the text that was just set, so typing continues
                // after the existing signature.
                mSignatureTextInEditor.setSelection(mSignatureTextInEditor.getText().length());
            }
            // Runs the layout again on every visible-signature path, so the edit-mode and normal
            // margins match the current mode.
            onScreenSizeChange();
            Log.d(TAG, "set signature=[" + signatureText + "]");
        }
        // Runs on every branch, including the hidden and AOD cases.
        updateTime();
    }

    private int getDimenPX(int id) {
        return getDimen(id);
    }

    @Override
    public float getTopMargin() {
        return MutiDeviceDimenAdapter.getMultiDeviceDimen(getContext(), R.dimen.classic_text_area_margin_top_has_face, true);
    }

    @Override
    protected boolean isPlus() {
        return false;
    }

    @Override
    public void updateColor(ClockStyleInfo clockStyleInfo) {
        super.updateColor(clockStyleInfo);
        // Reads the stored clock info, not the argument, so this needs setClockStyleInfo to have
        // run first.
        int color = mClockStyleInfo.getOriginMagazineColor();
        if (color != 0) {
            // Alpha 153 out of 255 is 60% opacity. A color of 0 leaves both signature colors as
            // they were.
            int color2 = ColorUtils.setAlphaComponent(color, 153);
            mSignatureText.setTextColor(color2);
            mSignatureTextInEditor.setTextColor(color2);
        }
    }

    @Override
    protected boolean isAODType() {
        // Returns false until clock info is set, which keeps the null case out of AOD handling.
        return mClockStyleInfo != null && ClockStyleInfo.isAODType(mClockStyleInfo.getDisplayType());
    }

    @Override
    public int getNotificationClockBottom() {
        return 0;
    }

    @Override
    public View getIClockView(ClockViewType type) {
        switch (type) {
            case SIGNATURE_AREA:
                return mSignatureText;
            case SIGNATURE_EDIT_AREA:
                return mSignatureTextInEditor;
            default:
                return super.getIClockView(type);
        }
    }

    @Override
    protected void onLanguageChanged() {
        super.onLanguageChanged();
        // Before any clock info arrives there is nothing to restyle.
        if (mClockStyleInfo == null) {
            return;
        }

        updateSignatureText();
    }

    /**
     * Clones the current constraints so that only the margins and sizes listed below change. The
     * area1 and signature tops depend on edit mode, and the signature container is given the fixed
     * max-width dimension. The method then refreshes the text area and restyles the signature so
     * the text size follows the new scale.
     */
    public void onScreenSizeChange() {
        ConstraintSet set = new ConstraintSet();
        set.clone(this);
        set.setMargin(R.id.text_area, ConstraintSet.TOP,
                MutiDeviceDimenAdapter.getMultiDeviceDimen(getContext(), R.dimen.classic_text_area_margin_top_has_face, true));
        set.setMargin(R.id.text_area, ConstraintSet.START,
                MutiDeviceDimenAdapter.getMultiDeviceDimen(getContext(), R.dimen.classic_text_area_margin_start_end, true));
        set.setMargin(R.id.text_area, ConstraintSet.END,
                MutiDeviceDimenAdapter.getMultiDeviceDimen(getContext(), R.dimen.classic_text_area_margin_start_end, true));
        set.setMargin(R.id.area1, ConstraintSet.TOP, getDimenPX(isEditMode() ? R.dimen.classic_area2_margin_top_edit : R.dimen.classic_area2_margin_top));
        set.setMargin(R.id.signature_text_container, ConstraintSet.TOP,
                getDimenPX(isEditMode() ? R.dimen.classic_signature_area_margin_top_edit : R.dimen.classic_signature_area_margin_top));
        set.setMargin(R.id.signature_text_container, ConstraintSet.START,
                MutiDeviceDimenAdapter.getMultiDeviceDimen(getContext(), R.dimen.classic_text_signature_margin_start_end, true));
        set.setMargin(R.id.signature_text_container, ConstraintSet.END,
                MutiDeviceDimenAdapter.getMultiDeviceDimen(getContext(), R.dimen.classic_text_signature_margin_start_end, true));
        set.constrainWidth(R.id.signature_text_container, getDimenPX(R.dimen.classic_text_signature_max_width));
        set.setMargin(R.id.magazine_info_container, ConstraintSet.START,
                MutiDeviceDimenAdapter.getMultiDeviceDimen(getContext(), R.dimen.classic_text_signature_margin_start_end, true));
        set.setMargin(R.id.magazine_info_container, ConstraintSet.END,
                MutiDeviceDimenAdapter.getMultiDeviceDimen(getContext(), R.dimen.classic_text_signature_margin_start_end, true));
        set.setMargin(R.id.magazine_info_container, ConstraintSet.TOP, getDimenPX(R.dimen.classic_gallery_area_margin_top));
        // This gone margin applies only when the view that the magazine container's top is
        // constrained to is GONE.
        set.setGoneMargin(R.id.magazine_info_container, ConstraintSet.TOP, getDimenPX(R.dimen.classic_signature_area_margin_top));
        set.constrainHeight(R.id.area1, getDimenPX(R.dimen.classic_area_location_height));
        set.constrainHeight(R.id.area2, getDimenPX(R.dimen.classic_area_location_height));
        set.constrainHeight(R.id.area3, getDimenPX(R.dimen.classic_area_location_height));
        set.applyTo(this);

        mTextArea.onScreenSizeChange();

        updateSignatureText();
    }

    @Override
    public void setClockPalette(int seedColor, boolean isDarkMode, Map<String, Integer> themeColorMap, boolean blend) {
        super.setClockPalette(seedColor, isDarkMode, themeColorMap, blend);
        // The hint color is chosen only by isDarkMode; the seed color and theme map do not affect
        // it.
        mSignatureTextInEditor.setHintTextColor(mContext.getResources().getColor(isDarkMode ? R.color.classic_color_black_40 : R.color.classic_color_white_60));
    }

    @Override
    public void setEditMode(boolean editMode) {
        super.setEditMode(editMode);
        // super.setEditMode has already stored the flag, so isEditMode() reports the new value
        // here.
        if (isEditMode()) {
            mSignatureText.setVisibility(View.GONE);
            // Uses mClockStyleInfo without a check, so clock info must be set before edit mode is
            // entered.
            String signature = mClockStyleInfo.getSignature();
            initEditTextView(mSignatureTextInEditor, signature, 2);
            checkAndCorrectSignatureText(mSignatureTextInEditor, signature, 2);
        }

        ConstraintSet set = new ConstraintSet();
        set.clone(this);
        set.setMargin(R.id.area1, ConstraintSet.TOP, getDimenPX(isEditMode() ? R.dimen.classic_area2_margin_top_edit : R.dimen.classic_area2_margin_top));
        set.setMargin(R.id.signature_text_container, ConstraintSet.TOP,
                getDimenPX(editMode ? R.dimen.classic_signature_area_margin_top_edit : R.dimen.classic_signature_area_margin_top));
        set.setMargin(R.id.signature_text_container, ConstraintSet.START,
                MutiDeviceDimenAdapter.getMultiDeviceDimen(getContext(), R.dimen.classic_text_signature_margin_start_end, true));
        set.setMargin(R.id.signature_text_container, ConstraintSet.END,
                MutiDeviceDimenAdapter.getMultiDeviceDimen(getContext(), R.dimen.classic_text_signature_margin_start_end, true));
        set.applyTo(this);

        ViewGroup.LayoutParams lp = mTextArea.getLayoutParams();
        // Edit mode gives the text area a fixed height from the plus dimension; otherwise it wraps
        // its content.
        lp.height = editMode ? getDimen(R.dimen.classic_plus_text_area_height) : LayoutParams.WRAP_CONTENT;
        mTextArea.setLayoutParams(lp);
    }

    @Override
    public boolean isEditMode() {
        return mEditMode;
    }

    @Override
    protected float getDimensionFloat(int id) {
        // For example, a 40px dimension with a scale of 0.9 yields 36px.
        return getResources().getDimension(id) * DeviceConfig.calculateScale(getContext());
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int screenWidth = DeviceConfig.getScreenRect(mContext).width();
        // Relayouts only when the width actually changes, for example on rotation or a fold
        // change, not on every configuration event.
        if (mScreenWidth != screenWidth) {
            mScreenWidth = screenWidth;
            onScreenSizeChange();
        }

        if (mEditMode) {
            // In edit mode the check uses the text as currently typed, not the stored signature,
            // so unsaved edits are kept.
            checkAndCorrectSignatureText(mSignatureTextInEditor, mSignatureTextInEditor.getText().toString(), 2);
        } else if (mClockStyleInfo != null) {
            checkAndCorrectSignatureText(mSignatureText, mClockStyleInfo.getSignature(), 2);
        }
    }
}
