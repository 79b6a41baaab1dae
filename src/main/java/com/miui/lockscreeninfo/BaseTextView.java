/*
 * Shows the content of a SignatureInfo in a bottom-centred text view that ellipsizes at the end,
 * taking text size, line spacing and letter spacing from the model plus one-shot adjustment
 * values. init is the entry point. It applies clamped spacing and a capped size, then consumes the
 * model's adjustments by zeroing them. It gives Chinese and English characters their own typeface
 * spans, then calls constraintTextStyle to fit the max line count to the layout height.
 * currentTextSize and currentLineSpace hold the last settings that gave a positive line height,
 * and init restores them when a new model gives a negative one. Layout params must be set before
 * init, because their height is read whenever the line height is positive.
 */
package com.miui.lockscreeninfo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.miui.lockscreeninfo.model.SignatureInfo;
import com.miui.lockscreeninfo.utils.FontUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import miuix.os.Build;

public class BaseTextView extends AppCompatTextView {

    /**
     * When true, setTextColor ignores the requested colour and uses -1, which is opaque white as
     * an ARGB int.
     */
    protected boolean isSuperSaveOpen = false;

    /**
     * Last non-null model passed to init; getInitTextSize reads it, so init must have run with a
     * model first.
     */
    protected SignatureInfo mInfo = null;

    /**
     * Lets init run itself once more on international builds; cleared before that second run so it
     * cannot recurse again.
     */
    private boolean isFirst = true;
    /**
     * Fallback size and line-spacing extra, starting at the scaled textsize_b dimension and 0, and
     * updated only while the line height is positive.
     */
    private float currentTextSize, currentLineSpace;
    private boolean isSystemUI;

    public BaseTextView(@NonNull Context context) {
        this(context, null);
    }

    public BaseTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        VerticalTextViewUtils.setUseBoundsForWidthCompat(this,false);
        currentTextSize = getDimen(R.dimen.textsize_b);
        currentLineSpace = 0;
    }

    public boolean isSystemUI() {
        return isSystemUI;
    }

    public void setIsSystemUI(boolean isSystemUI) {
        this.isSystemUI = isSystemUI;
    }

    /**
     * A null model only sets end-ellipsizing and returns, leaving the previous state and mInfo
     * untouched.
     */
    public void init(SignatureInfo model) {
        setEllipsize(TextUtils.TruncateAt.END);
        if (model == null) {
            Log.d("BaseTextView", "model is null");
            return;
        }
        // Remember the current text size and line spacing before applying the new model
        if (mInfo != null){
            updateCurrentLineInfo();
        }

        mInfo = model;

        final float modelTextSize = model.getTextsize();
        final boolean isQingHe = model.getTemplateFontType() == 0;
        final float lineSpacing = model.getLineSpaceValue();
        final float wordSpacing = model.getLetterSpaceValue();
        // Line spacing extra is the value plus its unit, rounded half-up to two decimals through
        // BigDecimal, so 10.004 + 2.0 gives 12.00; the result is clamped to [-200, 200].
        float finalLineSpace = BigDecimal.valueOf(lineSpacing)
                .add(BigDecimal.valueOf(model.getLineSpaceUnit()))
                .setScale(2, RoundingMode.HALF_UP)
                .floatValue();
        if (finalLineSpace >= 200.0f) {
            finalLineSpace = 200.0f;
        } else if (finalLineSpace <= -200.0f) {
            finalLineSpace = -200.0f;
        }
        // The multiplier is 0.85 for font type 0 and 0.8 otherwise; constraintTextStyle divides by
        // the same value, so the two must match.
        setLineSpacing(finalLineSpace, getLineSpaceMultiply(isQingHe));
        // Letter spacing is in ems and is built the same way but clamped to [-1, 1], so 0.8 + 0.35
        // = 1.15 becomes 1.0.
        float finalWordSpace = BigDecimal.valueOf(wordSpacing)
                .add(BigDecimal.valueOf(model.getLetterSpaceUnit()))
                .setScale(2, RoundingMode.HALF_UP)
                .floatValue();
        if (finalWordSpace >= 1.0f) {
            finalWordSpace = 1.0f;
        } else if (finalWordSpace <= -1.0f) {
            finalWordSpace = -1.0f;
        }
        setLetterSpacing(finalWordSpace);
        // A size of 0 or less falls back to the scaled default before the state offset is added,
        // and the sum is capped by getMaxTextSize.
        final float textsize = BigDecimal.valueOf(modelTextSize <= 0.0f ? getDimen(R.dimen.textsize_b) : modelTextSize)
                .add(BigDecimal.valueOf(model.getTextSizeState()))
                .setScale(2, RoundingMode.HALF_UP)
                .floatValue();
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(textsize, getMaxTextSize()));

        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        final String name;

        // The adjustments are consumed here, so a later init with the same model, including the
        // re-run below, applies only the base values and does not add them twice.
        model.setTextSizeState(0);
        model.setLetterSpaceUnit(0);
        model.setLineSpaceUnit(0);

        // Only font type 0 replaces the bottom padding; other types keep whatever padding the view
        // already has.
        if (model.getTemplateFontType() == 0) {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getDimen(R.dimen.padding_bottom_b));
            name = "miclock-qinghe-75w";
        } else {
            name = "miclock-inter-scaled-medium";
        }

        Typeface typeface;
        // If creating the named family throws, the default normal typeface is used instead.
        try {
            typeface = Typeface.create(name, Typeface.NORMAL);
        } catch (Exception e) {
            typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
        }
        // setTypeface runs before the null fallback below, so that fallback affects only the spans
        // built afterwards.
        Typeface typefaceEng = FontUtils.Companion.getMiSans(430);
        if (Build.IS_INTERNATIONAL_BUILD) {
            setTypeface(typefaceEng);
        }
        if (typefaceEng == null) {
            typefaceEng = Typeface.defaultFromStyle(Typeface.NORMAL);
        }

        // Spans are set per UTF-16 unit: Uyghur, Tibetan and emoji units keep the view typeface.
        // Chinese units get typefaceEng for font type 1 and typeface otherwise, English units
        // always get typeface, and any other unit is left unspanned.
        SpannableString spannableString = new SpannableString(model.getContent());
        char[] chars = model.getContent().toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (VerticalTextViewUtils.isUyghurChar(chars[i])) {
                continue;
            }
            if (VerticalTextViewUtils.isTibetanChar(chars[i])) {
                continue;
            }
            if (VerticalTextViewUtils.isEmojiCharacter(chars[i])) {
                continue;
            }
            if (VerticalTextViewUtils.isChinese(chars[i])) {
                if (model.getTemplateFontType() == 1) {
                    spannableString.setSpan(new TypefaceSpan(typefaceEng), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannableString.setSpan(new TypefaceSpan(typeface), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (VerticalTextViewUtils.isEnglishChar(chars[i])) {
                spannableString.setSpan(new TypefaceSpan(typeface), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(spannableString);

        if (getLineHeight() < 0){ // Invalid line height: fall back to the last valid size and spacing
            setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
            setLineSpacing(currentLineSpace, getLineSpaceMultiply(isQingHe));
        }
        // Records the applied size and spacing only if they produced a positive line height.
        updateCurrentLineInfo();
        // On international builds the first init applies the model a second time, which runs
        // constraintTextStyle once inside the nested call and once again here.
        if (isFirst && mInfo != null && Build.IS_INTERNATIONAL_BUILD){
            isFirst = false;
            init(mInfo);
        }


        constraintTextStyle(mInfo);

    }

    /**
     * Skipping non-positive line heights keeps the fallback values from ever being a broken state.
     */
    private void updateCurrentLineInfo(){
        if (getLineHeight() > 0){
            currentLineSpace = getLineSpacingExtra();
            currentTextSize = getTextSize();
        }
    }

    /**
     * Max lines is how many line heights fit in the layout height minus vertical padding. When
     * more than one fits, a correction diff is first taken off the height. Example with font type
     * 1: line height 80, extra 0, multiplier 0.8 and height factor 1.0 give diff = 80 / 0.8 * 1.0
     * - 80 = 20. For an available height of 260, (260 - 20) / 80 = 3 lines. A result of 0 or less,
     * or a non-positive line height, falls back to model.getLines().
     */
    private void constraintTextStyle(final SignatureInfo model) {
        int defaulLine = model.getLines();
        final ViewGroup.LayoutParams lp = getLayoutParams();
        if (getLineHeight() > 0) {
            final float atMost = (lp.height - getPaddingTop() - getPaddingBottom()) / 1;
            defaulLine = (int) (atMost / getLineHeight());
            if (defaulLine > 1) {
               final boolean isQingHe = model.getTemplateFontType() == 0;
               final float diff = (getLineHeight() - getLineSpacingExtra()) / getLineSpaceMultiply(isQingHe) * getLineHeightMultiply(isQingHe) - getLineHeight();
               defaulLine = (int) (atMost - diff) / getLineHeight();
            }
        }
        setMaxLines(defaulLine > 0 ? defaulLine : model.getLines());
        // Setting the same text again makes the view rebuild its layout under the new line limit.
        final CharSequence text = getText();
        setText(text);
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the translation below from affecting anything drawn after this
        // view.
        canvas.save();
          // Outside global ROMs, shift the text down by the layout's bottom padding
          if (getLayout() != null && !VerticalTextViewUtils.isGlobalRom()){
              canvas.translate(0f, getLayout().getBottomPadding());
          }
          super.onDraw(canvas);

        canvas.restore();
    }

    protected void setSuperSaveOpen(boolean isSuperSaveOpen) {
        this.isSuperSaveOpen = isSuperSaveOpen;
    }

    /**
     * The scaled textsize_max_b dimension; init never applies a larger size than this.
     */
    public int getMaxTextSize() {
        return getDimen(R.dimen.textsize_max_b);
    }

    /**
     * Prefers the application context, then scales the dimension's pixel size by calculateScale
     * and rounds it, so 40 px at a scale of 1.1 gives 44.
     */
    protected int getDimen(@DimenRes int id) {
        Context context = getContext().getApplicationContext() == null ? getContext() : getContext().getApplicationContext();
        float scaleV = VerticalTextViewUtils.calculateScale(context);
        return Math.round(context.getResources().getDimensionPixelSize(id) * scaleV);
    }

    @Override
    public void setTextColor(int color) {
        if (isSuperSaveOpen) {
            super.setTextColor(-1);
        }  else {
            super.setTextColor(color);
        }
    }

    /**
     * Returns the model's base size, or the scaled default when it is 0 or less; the textSizeState
     * offset is not included.
     */
    public float getInitTextSize() {
        if (mInfo.getTextsize() <= 0.0f){
            return getDimen(R.dimen.textsize_b);
        }
        return mInfo.getTextsize();
    }

    /**
     * The ratio is 608/547, about 1.11, for font type 0; for other types 500/547, about 0.91, is
     * raised to the 1.0 floor.
     */
    private float getLineHeightMultiply(boolean isQingHe) {
        float lineHeightMultiply = (isQingHe ? 608.f : 500.f) / 547.f;
        return lineHeightMultiply < 1.0f ? 1.0f : lineHeightMultiply;
    }

    private float getLineSpaceMultiply(boolean isQingHe) {
        return isQingHe ? 0.85f : 0.8f;
    }

}
