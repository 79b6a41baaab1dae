/*
 * Hosts the lock-screen signature text of the magazine clocks. setModel picks and styles the text
 * view for the model's template, and setClockPalette colours it. setBackgroundBlurContainer names
 * the view that carries the clock effect. applyClockEffect joins the model and that container, so
 * the effect follows whichever of the two arrives last. Until setModel has run, the getters answer
 * null or 0.
 */
package com.miui.lockscreeninfo;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.miui.lockscreeninfo.model.ModelFactory;
import com.miui.lockscreeninfo.model.SignatureInfo;

import java.util.Map;

/**
 * The signature area of the magazine clocks. setModel builds the text view the template needs (a
 * SignatureView for magazine A, a BaseTextView for the others) inside a container, styles it from
 * the model and applies the model's clock effect to the background blur container.
 */
public class LockScreenInfoLayout extends FrameLayout {

    /** Blur radius of the blur-mix effect. */
    private static final int BLUR_LEVEL = 60;

    private final FrameLayout mSignatureContainer;
    private BaseTextView mSignatureView;
    private SignatureInfo mInfo;
    private View mBackgroundBlurContainer;

    public LockScreenInfoLayout(Context context) {
        this(context, null);
    }

    public LockScreenInfoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockScreenInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSignatureContainer = new FrameLayout(context);
        // The container is the only direct child. The signature view is swapped inside it, so its
        // place in this layout stays fixed.
        addView(mSignatureContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows info. The text view is made on the first call (and again when the template kind
     * changes) and styled before any layout pass, since a SignatureView restyles itself from the
     * model on every size change.
     */
    public void setModel(SignatureInfo info) {
        if (info == null) {
            return;
        }
        boolean magazineA = ModelFactory.MAGAZINE_A.equals(info.getTemplateId());
        // A new view is made only when the kind must change: a magazine A model on a BaseTextView,
        // or another template on a SignatureView. A view of the right kind is reused and
        // initialised again.
        if (mSignatureView == null || (mSignatureView instanceof SignatureView) != magazineA) {
            if (mSignatureView != null) {
                mSignatureContainer.removeView(mSignatureView);
            }
            mSignatureView = magazineA ? new SignatureView(getContext()) : new BaseTextView(getContext());
            // Added before init, which reads the layout params to fit the line count.
            mSignatureContainer.addView(mSignatureView, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        }
        mSignatureView.init(info);
        mInfo = info;
        // Applied again because the new model may carry a different clock effect.
        applyClockEffect();
    }

    public SignatureInfo getModel() {
        return mInfo;
    }

    /**
     * Colours the signature: with the automatic colour, a dark or light tone of the wallpaper
     * palette (dark text on a light area); otherwise the model's own colour.
     */
    public void setClockPalette(boolean textDark, Map<String, Integer> palette) {
        if (mSignatureView == null || mInfo == null) {
            return;
        }
        int color;
        if (!mInfo.isAutoPrimaryColor()) {
            color = mInfo.getPrimaryColor();
        } else {
            // For example, textDark true reads palette "secondary30". With no palette or no such
            // entry, it falls back to black, or to white for light text.
            Integer tone = palette == null ? null : palette.get(textDark ? "secondary30" : "secondary85");
            color = tone != null ? tone : (textDark ? Color.BLACK : Color.WHITE);
        }
        mSignatureView.setTextColor(color);
    }

    public View getBackgroundBlurContainer() {
        return mBackgroundBlurContainer;
    }

    public void setBackgroundBlurContainer(View container) {
        // The old container loses its effect, with true, before the new one gets it. Passing the
        // same container again skips this clearing; passing null clears the old one and leaves
        // none.
        if (mBackgroundBlurContainer != null && mBackgroundBlurContainer != container) {
            ClockEffectUtils.clearClockEffectsContainer(mBackgroundBlurContainer, mInfo, true);
        }
        mBackgroundBlurContainer = container;
        applyClockEffect();
    }

    private void applyClockEffect() {
        if (mBackgroundBlurContainer == null || mInfo == null) {
            return;
        }
        // Cleared before being set, so each call leaves only the current model's effect on the
        // container. The signature view's own effect is cleared, so the effect shows on the
        // container alone.
        ClockEffectUtils.clearClockEffectsContainer(mBackgroundBlurContainer, mInfo, false);
        ClockEffectUtils.setClockEffectsContainer(mBackgroundBlurContainer, BLUR_LEVEL, mInfo, false);
        if (mSignatureView != null) {
            ClockEffectUtils.clearClockEffectsView(mSignatureView, mInfo, false);
        }
    }

    public View getSignatureContainer() {
        return mSignatureContainer;
    }

    public View getSignatureView() {
        return mSignatureView;
    }

    public float getTextsize() {
        return mSignatureView == null ? 0f : mSignatureView.getTextSize();
    }

    public int getMaxTextSize() {
        return mSignatureView == null ? 0 : mSignatureView.getMaxTextSize();
    }

    public float getInitTextSize() {
        // Unlike the other size getters, this one also answers 0 before a model is set.
        return mSignatureView == null || mInfo == null ? 0f : mSignatureView.getInitTextSize();
    }

    /** The letter spacing in effect: the column spacing of a vertical signature. */
    public float getLetterSpaceValue() {
        if (mSignatureView == null) {
            return 0f;
        }
        // Only a VerticalTextView whose model is in vertical mode reports its CJK spacing; every
        // other view reports its letter spacing.
        if (mSignatureView instanceof VerticalTextView && mInfo != null && mInfo.isVerticalMode()) {
            return ((VerticalTextView) mSignatureView).getCJKVerticalSpacingMultiplier();
        }
        return mSignatureView.getLetterSpacing();
    }

    public float getLineSpaceValue() {
        return mSignatureView == null ? 0f : mSignatureView.getLineSpacingExtra();
    }
}
