/*
 * A plain view whose baseline is its measured bottom edge.
 */
package com.miui.clock.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class BaseLineSpaceView extends View {
   public BaseLineSpaceView(Context context) {
      super(context);
   }

   public BaseLineSpaceView(Context context, @Nullable AttributeSet attrs) {
      super(context, attrs);
   }

   public BaseLineSpaceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }

   /**
    * Baseline-aligned parents line this view's bottom up with the text baselines of its siblings;
    * before measuring, the height is 0.
    */
   @Override
   public int getBaseline() {
      return getMeasuredHeight();
   }
}
