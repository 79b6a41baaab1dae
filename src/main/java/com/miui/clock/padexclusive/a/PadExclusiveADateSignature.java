/*
 * Shows a pad clock layout that adds a full weekday date line and three signature text lines to
 * the base clock. After inflation, the views are looked up and sized. setClockStyleInfo stores the
 * style info, resets effects and applies typefaces and the signature text. updateTime reformats
 * the date and reapplies sizes. Palette changes reach updateClockBlendColor, which routes blur and
 * effects to the date and the first and third lines. mClockInfo is shared by most methods, and
 * several read it without a null check, so setClockStyleInfo must run before palette or color
 * updates.
 */
package com.miui.clock.padexclusive.a;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.clock.MiuiClockController;
import com.miui.clock.R;
import com.miui.clock.module.ClockStyleInfo;
import com.miui.clock.module.ClockViewType;
import com.miui.clock.padexclusive.a.clockinfo.PadExclusiveABaseInfo;
import com.miui.clock.padexclusive.a.clockinfo.PadExclusiveASignatureClockInfo;
import com.miui.clock.utils.ClockEffectUtils;
import com.miui.clock.utils.DeviceConfig;
import com.miui.clock.utils.MiuiBlurUtils;

import java.util.Map;

public class PadExclusiveADateSignature extends PadExclusiveABase implements MiuiClockController.IClockView {
   public static String TAG = "PadExclusiveADateSignature";
   /**
    * Holds the style info passed to setClockStyleInfo and is null before that call.
    * clearColorEffect and updateClockBlendColor skip their work while it is null.
    */
   protected PadExclusiveASignatureClockInfo mClockInfo;
   TextView mDateView;
   TextView mSignatureLine1;
   TextView mSignatureLine2;
   TextView mSignatureLine3;
   ViewGroup mSignatureTextContainer;

   public PadExclusiveADateSignature(Context context) {
      super(context);
   }

   public PadExclusiveADateSignature(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   /**
    * This is protected, so a subclass can change how nearly every size in updateViewsLayoutParams
    * is resolved. The magazine margin is the exception, because it calls getDimen directly.
    */
   protected int getDimenPX(int resId) {
      return this.getDimen(resId);
   }

   /**
    * Maps each view type this layout owns to its child view, and hands any other type to the base
    * class.
    */
   public View getIClockView(ClockViewType type) {
      switch (type) {
      case FULL_DATE:
         return this.mDateView;
      case SIGNATURE_AREA:
         return this.mSignatureTextContainer;
      case TEXT_AREA:
         return this.mSignatureLine1;
      case TEXT_AREA2:
         return this.mSignatureLine2;
      case TEXT_AREA3:
         return this.mSignatureLine3;
      default:
         return super.getIClockView(type);
      }
   }

   protected void onConfigurationChanged(Configuration configuration) {
      super.onConfigurationChanged(configuration);
   }

   /**
    * The child views must be looked up before updateViewsLayoutParams runs, because it
    * dereferences every one of them.
    */
   protected void onFinishInflate() {
      super.onFinishInflate();
      this.mSignatureLine1 = (TextView)this.findViewById(R.id.signature_text_line1);
      this.mSignatureLine2 = (TextView)this.findViewById(R.id.signature_text_line2);
      this.mSignatureLine3 = (TextView)this.findViewById(R.id.signature_text_line3);
      this.mSignatureTextContainer = (ViewGroup)this.findViewById(R.id.signature_text_container);
      this.mDateView = (TextView)this.findViewById(R.id.date);
      this.updateViewsLayoutParams();
   }

   public void setClockPalette(int color, boolean textDark, Map<String, Integer> palette, boolean animate) {
      super.setClockPalette(color, textDark, palette, animate);
      // Reapplies blend colors from the stored info after the base palette update, which requires
      // mClockInfo to be set.
      this.updateClockBlendColor(this.mClockInfo.getBlendColor(), this.mClockInfo.getSecondaryBlendColor());
   }

   public void setClockStyleInfo(ClockStyleInfo info) {
      super.setClockStyleInfo(info);
      this.mClockInfo = (PadExclusiveASignatureClockInfo)info;
      // Clears effects left by the previous style before the new typefaces and text are applied.
      this.clearColorEffect(false);
      this.setTextTypeFace(this.mDateView, 3);
      // The first signature line gets a different typeface index from the date and lines two and
      // three.
      this.setTextTypeFace(this.mSignatureLine1, 2);
      this.setTextTypeFace(this.mSignatureLine2, 3);
      this.setTextTypeFace(this.mSignatureLine3, 3);
      this.mSignatureLine1.setText(this.mClockInfo.getSignatureLine1());
      this.mSignatureLine2.setText(this.mClockInfo.getSignatureLine2());
      this.mSignatureLine3.setText(this.mClockInfo.getSignatureLine3());
   }

   public void updateClockBlendColor(int blendColor, int secondaryBlendColor, int tertiaryColor, int quaternaryColor) {
      super.updateClockBlendColor(blendColor, secondaryBlendColor, tertiaryColor, quaternaryColor);
      // With high text contrast enabled, nothing beyond the base class update is done.
      if (!DeviceConfig.isHighTextContrastEnabled(this.mContext)) {
         ClockStyleInfo clockInfo = this.mClockInfo;
         if (clockInfo != null) {
            // Advanced glow/gradual effects handle their own rendering
            if (ClockEffectUtils.isGlowType(clockInfo.getClockEffect()) && DeviceConfig.supportAdvanceVisualEffect(this.mContext) || ClockEffectUtils.isGradualType(this.mClockInfo.getClockEffect()) && DeviceConfig.supportAdvanceVisualEffect(this.mContext)) {
               // Returning here leaves both the blur container and the per-view effects untouched.
               return;
            }

            // With no background blur container, blendColor is reused to hold the blur radius, and
            // the effect is applied to this whole clock container.
            if (this.mBackgroundBlurContainer == null) {
               Log.w(TAG, "not blend background view container");
               blendColor = this.getDimen(R.dimen.miui_pad_exclusive_a_clock_blur_radius);
               ClockEffectUtils.setClockEffectsContainer(this, blendColor, this.mClockInfo, ClockStyleInfo.isAODType(this.mClockInfo.getDisplayType()), ClockStyleInfo.isFullAODType(this.mClockInfo.getDisplayType()));
            } else {
               // Otherwise, pass-through blur on this view is cleared, and the date and the first
               // and third lines are pointed at the background container. Line two gets neither
               // this nor the per-view effects below.
               MiuiBlurUtils.clearContainerPassBlur(this);
               MiuiBlurUtils.chooseBackgroundBlurContainer(this.mDateView, this.mBackgroundBlurContainer);
               MiuiBlurUtils.chooseBackgroundBlurContainer(this.mSignatureLine1, this.mBackgroundBlurContainer);
               MiuiBlurUtils.chooseBackgroundBlurContainer(this.mSignatureLine3, this.mBackgroundBlurContainer);
            }

            // blendColor is reused again, now holding the text-dark alpha derived from mTextDark.
            // It is passed as the last argument to each setClockEffectsView call.
            boolean isTextDark = this.updateTextDark(this.mTextDark);
            blendColor = this.getTextDarkAlpha(this.mTextDark);
            TextView view = this.mDateView;
            PadExclusiveABaseInfo baseInfo = this.mClockInfo;
            int plainBlendColor = baseInfo.getPlainBlendColor();
            int plainColor = this.mClockInfo.getPlainColor();
            boolean isAod = ClockStyleInfo.isAODType(this.mClockInfo.getDisplayType());
            boolean isFullAod = ClockStyleInfo.isFullAODType(this.mClockInfo.getDisplayType());
            // The three calls share the same info, colors, AOD flags and alpha, and differ only in
            // the target view.
            ClockEffectUtils.setClockEffectsView(view, baseInfo, isTextDark, plainBlendColor, plainColor, 0, isAod, isFullAod, blendColor);
            view = this.mSignatureLine1;
            baseInfo = this.mClockInfo;
            plainBlendColor = baseInfo.getPlainBlendColor();
            plainColor = this.mClockInfo.getPlainColor();
            isAod = ClockStyleInfo.isAODType(this.mClockInfo.getDisplayType());
            isFullAod = ClockStyleInfo.isFullAODType(this.mClockInfo.getDisplayType());
            ClockEffectUtils.setClockEffectsView(view, baseInfo, isTextDark, plainBlendColor, plainColor, 0, isAod, isFullAod, blendColor);
            view = this.mSignatureLine3;
            baseInfo = this.mClockInfo;
            plainBlendColor = baseInfo.getPlainBlendColor();
            plainColor = this.mClockInfo.getPlainColor();
            isAod = ClockStyleInfo.isAODType(this.mClockInfo.getDisplayType());
            isFullAod = ClockStyleInfo.isFullAODType(this.mClockInfo.getDisplayType());
            ClockEffectUtils.setClockEffectsView(view, baseInfo, isTextDark, plainBlendColor, plainColor, 0, isAod, isFullAod, blendColor);
         }
      }
   }

   public void updateColor() {
      super.updateColor();
      // Only the second signature line takes the secondary color, while the date and the other two
      // lines use the plain color.
      this.mSignatureLine1.setTextColor(this.mClockInfo.getPlainColor());
      this.mSignatureLine3.setTextColor(this.mClockInfo.getPlainColor());
      this.mSignatureLine2.setTextColor(this.mClockInfo.getSecondaryColor());
      this.mDateView.setTextColor(this.mClockInfo.getPlainColor());
   }

   public void updateTime() {
      super.updateTime();
      TextView dateView = this.mDateView;
      Context context = this.mContext;
      // The date pattern comes from a string resource and is formatted against mCalendar. Layout
      // is then reapplied on every time update.
      String format = this.getResources().getString(R.string.miui_clock_pad_exclusive_format_week_full_date);
      dateView.setText(this.mCalendar.format(context, format));
      this.updateViewsLayoutParams();
   }

   protected void updateViewsLayoutParams() {
      super.updateViewsLayoutParams();
      // Orientation only affects the shared end margin. All other sizes come straight from
      // dimension resources.
      boolean orientation90 = this.isOrientation90();
      int size = this.getDimenPX(R.dimen.miui_pad_exclusive_a_full_date_size);
      this.mDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)size);
      size = this.getDimenPX(R.dimen.miui_pad_exclusive_a_signature1_size);
      this.mSignatureLine1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)size);
      size = this.getDimenPX(R.dimen.miui_pad_exclusive_a_signature2_size);
      this.mSignatureLine2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)size);
      size = this.getDimenPX(R.dimen.miui_pad_exclusive_a_signature3_size);
      this.mSignatureLine3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)size);
      int signatureMarginBottomRes = R.dimen.miui_pad_exclusive_a_signature_margin_bottom;
      int fullDateMarginBottomRes = R.dimen.miui_pad_exclusive_a_full_date_margin_bottom;
      int dimenRes = R.dimen.miui_pad_exclusive_a_signature_margin_end;
      // size temporarily holds the margin-start resource id, not a pixel value. It is resolved
      // when the container's layout params are set.
      size = R.dimen.miui_pad_exclusive_a_signature_margin_start;
      int marginEnd;
      // When the screen is rotated 90 degrees, the end margin is computed from the pad design
      // width instead of the plain dimension.
      if (orientation90) {
         marginEnd = this.getDimPXByPadDesignWidth(dimenRes);
      } else {
         marginEnd = this.getDimenPX(dimenRes);
      }

      // These casts require the container, the date view and the magazine group to sit in a
      // ConstraintLayout. Lines two and three must sit in a LinearLayout.
      ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)this.mSignatureTextContainer.getLayoutParams();
      layoutParams.setMarginStart(this.getDimenPX(size));
      layoutParams.bottomMargin = this.getDimenPX(signatureMarginBottomRes);
      // dimenRes now holds the signature width resource. It sets the container width here and is
      // reused below as the max width of lines one and two.
      dimenRes = R.dimen.miui_pad_exclusive_a_signature_width;
      layoutParams.width = this.getDimenPX(dimenRes);
      // The same marginEnd is applied to the container, the date and the magazine group, so their
      // end edges stay aligned.
      layoutParams.setMarginEnd(marginEnd);
      this.mSignatureTextContainer.setLayoutParams(layoutParams);
      layoutParams = (ConstraintLayout.LayoutParams)this.mDateView.getLayoutParams();
      layoutParams.bottomMargin = this.getDimenPX(fullDateMarginBottomRes);
      layoutParams.setMarginEnd(marginEnd);
      this.mDateView.setLayoutParams(layoutParams);
      // This margin uses getDimen rather than getDimenPX, so overriding getDimenPX does not change
      // it.
      layoutParams = (ConstraintLayout.LayoutParams)this.mMagazineGroup.getLayoutParams();
      layoutParams.bottomMargin = this.getDimen(R.dimen.miui_pad_exclusive_a_magazine_info_margin_bottom);
      layoutParams.setMarginEnd(marginEnd);
      this.mMagazineGroup.setLayoutParams(layoutParams);
      LinearLayout.LayoutParams lineLayoutParams = (LinearLayout.LayoutParams)this.mSignatureLine2.getLayoutParams();
      lineLayoutParams.bottomMargin = this.getDimenPX(R.dimen.miui_pad_exclusive_a_signature2_bottom);
      this.mSignatureLine2.setLayoutParams(lineLayoutParams);
      lineLayoutParams = (LinearLayout.LayoutParams)this.mSignatureLine3.getLayoutParams();
      lineLayoutParams.bottomMargin = this.getDimenPX(R.dimen.miui_pad_exclusive_a_signature3_bottom);
      this.mSignatureLine3.setLayoutParams(lineLayoutParams);
      // Lines one and two are capped at the container width, while line three has its own narrower
      // or wider cap from a separate resource.
      size = this.getDimenPX(dimenRes);
      this.mSignatureLine1.setMaxWidth(size);
      this.mSignatureLine2.setMaxWidth(size);
      size = this.getDimenPX(R.dimen.miui_pad_exclusive_a_signature3_width);
      this.mSignatureLine3.setMaxWidth(size);
   }

   /**
    * Mirrors updateClockBlendColor by clearing the container and the same three views. It does
    * nothing extra while mClockInfo is null, and forceClear is passed through unchanged.
    */
   public void clearColorEffect(boolean forceClear) {
      super.clearColorEffect(forceClear);
      if (this.mClockInfo != null) {
         ClockEffectUtils.clearClockEffectsContainer(this, this.mClockInfo, forceClear);
         ClockEffectUtils.clearClockEffectsView(this.mDateView, this.mClockInfo, forceClear);
         ClockEffectUtils.clearClockEffectsView(this.mSignatureLine1, this.mClockInfo, forceClear);
         ClockEffectUtils.clearClockEffectsView(this.mSignatureLine3, this.mClockInfo, forceClear);
      }
   }
}
