/*
 * Shows a classic-plus clock with a user signature beneath the time area, using a read-only text
 * view for normal display and an editable field while editing. setClockStyleInfo decides the
 * signature's colours, visibility and text from the style info. setEditMode swaps between the two
 * signature views and resizes the text area. After each size change, onScreenSizeChange is posted
 * to reapply constraint margins and widths and to refresh the signature text styling. On style,
 * edit-mode and configuration changes, the visible signature text is passed back through
 * checkAndCorrectSignatureText with the argument 2.
 */
package com.miui.clock.classic;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.graphics.ColorUtils;

import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.module.MiuiClassicPlusSignatureClockInfo;
import com.miui.clock.utils.DeviceConfig;
import com.miui.clock.utils.FontUtils;
import com.miui.clock.utils.MutiDeviceDimenAdapter;

import java.util.Map;

import miuix.androidbasewidget.widget.ClearableEditText;

public class ClassicPlusClockSignatureView extends ClassicClockBaseView {

    /**
     * Created once in init. onScreenSizeChange builds its own local set instead of using this one.
     */
    protected ConstraintSet mConstraintSet;
    /**
     * Found in onFinishInflate and shown only in edit mode. getIClockView returns it for
     * SIGNATURE_EDIT_AREA.
     */
    private ClearableEditText mSignatureTextInEditor;

    private TextPaint mStaticLayoutPaint = new TextPaint();

    private boolean mNeedShowTimeView2;
    /**
     * Screen width captured at inflate; onConfigurationChanged replaces it only when not in edit
     * mode.
     */
    private int mScreenWidth;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mScreenWidth = DeviceConfig.getScreenRect(mContext).width();
        mSignatureTextInEditor = findViewById(R.id.signature_text_edit);
        // Must run after findViewById, since every later signature method here dereferences this
        // field without a null check.
        setLocalePreferredLineHeightForMinimumUsed(mSignatureTextInEditor, false);
        updateSignatureText();
    }

    @Override
    public void updateSignatureText() {
        super.updateSignatureText();
        // The size comes from getDimensionFloat, which scales the resource value by the device
        // factor: for example, a 40px dimension with scale 1.1 becomes 44px.
        mSignatureTextInEditor.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionFloat(R.dimen.classic_signature_text_size));
        mSignatureTextInEditor.setTypeface(FontUtils.getMiSans(380));
        mSignatureTextInEditor.setMaxWidth(this.getDimen(R.dimen.classic_text_signature_max_width));
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mConstraintSet = new ConstraintSet();
    }

    @Override
    public void setClockStyleInfo(ClockStyleInfo info) {
        super.setClockStyleInfo(info);
        // The cast requires callers to pass a MiuiClassicPlusSignatureClockInfo; any other
        // ClockStyleInfo subtype throws ClassCastException here.
        mClockStyleInfo = (MiuiClassicPlusSignatureClockInfo) info;
        mNeedShowTimeView2 = mClockStyleInfo.getClassicLine2() == 72;
        int styleColor = mClockStyleInfo.getOriginMagazineColor();
        // A zero magazine colour means no tint is applied. Otherwise the alpha is set to 153 of
        // 255, which is 60% opacity.
        if (styleColor != 0) {
            int textColor = ColorUtils.setAlphaComponent(styleColor, 153);
            mSignatureText.setTextColor(textColor);
            mSignatureTextInEditor.setTextColor(textColor);
        }
        clearColorEffect(false);
        if (!mEditMode) {
            mSignatureText.setVisibility(View.VISIBLE);
            mSignatureTextInEditor.setVisibility(View.GONE);
            onScreenSizeChange();
        } else {
            mSignatureText.setVisibility(View.GONE);
        }
        // The primary colour set here replaces the magazine tint applied above, so after this
        // method both views use the primary colour until updateColor reapplies the tint.
        mSignatureText.setTextColor(mClockStyleInfo.getPrimaryColor());
        mSignatureTextInEditor.setTextColor(mClockStyleInfo.getPrimaryColor());
        if ((this.mClockStyleInfo.getClassicLine5() == 0) || isAODType()) {
            mSignatureText.setVisibility(View.GONE);
            mSignatureText.setText("");
        } else {
            String signature = this.mClockStyleInfo.getSignature();
            if (TextUtils.isEmpty(signature)) {
                mSignatureText.setVisibility(View.GONE);
            } else if (!isEditMode()) {
                mSignatureText.setVisibility(View.VISIBLE);
                checkAndCorrectSignatureText(mSignatureText, signature, 2);
            } else {
                mSignatureTextInEditor.setText(signature);
                checkAndCorrectSignatureText(mSignatureTextInEditor, signature, 2);
                // Places the cursor after the last character so typing continues at the end of the
                // restored signature.
                mSignatureTextInEditor.setSelection(mSignatureTextInEditor.getText().length());
            }
            Log.d("ClassicPlusClockSignatureView", "set signature=[" + signature + "]");
        }
    }

    @Override
    public void updateColor(ClockStyleInfo info) {
        super.updateColor(info);
        // Guards calls that arrive before setClockStyleInfo has stored any style.
        if (mClockStyleInfo == null) {
            return;
        }
        int styleColor = mClockStyleInfo.getOriginMagazineColor();
        if (styleColor != 0) {
            int textColor = ColorUtils.setAlphaComponent(styleColor, 153);
            mSignatureText.setTextColor(textColor);
            mSignatureTextInEditor.setTextColor(textColor);
        }
    }

    /**
     * Cloning from this layout keeps all existing constraints, so only the margins and sizes set
     * below change. The text area and signature styling are then refreshed after the new
     * constraints are applied.
     */
    private void onScreenSizeChange() {
        ConstraintSet set = new ConstraintSet();
        set.clone(this);
        set.setMargin(R.id.text_area, ConstraintSet.TOP,
                MutiDeviceDimenAdapter.getMultiDeviceDimen(getContext(),
                        R.dimen.classic_plus_text_area_margin_top, false));
        set.setMargin(R.id.area1, ConstraintSet.TOP, getDimen(R.dimen.classic_plus_area1_time1_margin_top));
        set.constrainHeight(R.id.area1, getDimen(R.dimen.classic_plus_area1_time1_height));
        set.setMargin(R.id.signature_text_container, ConstraintSet.TOP,
                getDimen(mNeedShowTimeView2 ? R.dimen.classic_plus_signature_margin_top_two_line : R.dimen.classic_plus_signature_margin_top_single_line));
        set.constrainWidth(R.id.signature_text_container, getDimen(R.dimen.classic_text_signature_max_width));
        set.applyTo(this);
        mTextArea.onScreenSizeChange();
        updateSignatureText();
    }

    @Override
    public boolean isEditMode() {
        return mEditMode;
    }

    @Override
    protected boolean isAODType() {
        return mClockStyleInfo != null && ClockStyleInfo.isAODType(mClockStyleInfo.getDisplayType());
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
    protected boolean isPlus() {
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posting defers the constraint update until after the current layout pass, rather than
        // changing layout params while the size change is still being handled.
        this.post(() -> onScreenSizeChange());
    }

    public ClassicPlusClockSignatureView(Context context) {
        super(context);
    }

    public ClassicPlusClockSignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassicPlusClockSignatureView(Context context, AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setClockPalette(int primaryColor, boolean isDarkerWallpaper, Map<String, Integer> clockColorMap, boolean isEditing) {
        super.setClockPalette(primaryColor, isDarkerWallpaper, clockColorMap, isEditing);
        // Darker wallpapers get the 40% black hint colour; others get the 60% white one.
        mSignatureTextInEditor.setHintTextColor(mContext.getResources().getColor(
                isDarkerWallpaper ? R.color.classic_color_black_40 : R.color.classic_color_white_60));
    }

    @Override
    public float getTopMargin() {
        return getDimen(R.dimen.classic_plus_text_area_margin_top);
    }

    @Override
    public void setEditMode(boolean editMode) {
        super.setEditMode(editMode);
        // This branch reads mClockStyleInfo without a null check, so setClockStyleInfo must run
        // before edit mode is entered.
        if (isEditMode()) {
            mSignatureText.setVisibility(View.GONE);
            String signature = mClockStyleInfo.getSignature();
            initEditTextView(mSignatureTextInEditor, signature, 2);
            checkAndCorrectSignatureText(mSignatureTextInEditor, signature, 2);
        } else if (mClockStyleInfo != null && mClockStyleInfo.getClassicLine5() != 0 && !isAODType()
                && !TextUtils.isEmpty(mClockStyleInfo.getSignature())) {
            mSignatureText.setVisibility(View.VISIBLE);
            checkAndCorrectSignatureText(mSignatureText, mClockStyleInfo.getSignature(), 2);
        }
        // In edit mode the text area gets a fixed height from resources; otherwise it wraps its
        // content.
        ViewGroup.LayoutParams lp = mTextArea.getLayoutParams();
        lp.height = editMode ? getDimen(R.dimen.classic_plus_text_area_height)
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        mTextArea.setLayoutParams(lp);
    }

    @Override
    public int getGalleryGravity() {
        return Gravity.CENTER_HORIZONTAL;
    }

    @Override
    public ClockStyleInfo getClockStyleInfo() {
        return mClockStyleInfo;
    }

    @Override
    public int getNotificationClockBottom() {
        // This view reports no notification clock bottom offset.
        return 0;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int screenWidth = DeviceConfig.getScreenRect(mContext).width();
        // The width is stored only outside edit mode, so a width change seen while editing is not
        // kept unless a later configuration change repeats it.
        if (mScreenWidth != screenWidth && !mEditMode) {
            mScreenWidth = screenWidth;
        }
        // While editing, the field's current, possibly unsaved, text is re-checked; otherwise the
        // stored signature is, provided a style has been set.
        if (mEditMode) {
            checkAndCorrectSignatureText(mSignatureTextInEditor,
                    mSignatureTextInEditor.getText().toString(), 2);
        } else if (mClockStyleInfo != null) {
            checkAndCorrectSignatureText(mSignatureText,
                    this.mClockStyleInfo.getSignature(), 2);
        }
    }

    @Override
    protected void onLanguageChanged() {
        super.onLanguageChanged();
        // Skips the refresh until a style has been set by setClockStyleInfo.
        if (mClockStyleInfo == null) {
            return;
        }
        updateSignatureText();
    }

    @Override
    protected float getDimensionFloat(int resId) {
        // Multiplies the raw resource dimension by DeviceConfig's scale for this context, so every
        // size fetched through here follows the device scale.
        return getResources().getDimension(resId) * DeviceConfig.calculateScale(getContext());
    }

}
