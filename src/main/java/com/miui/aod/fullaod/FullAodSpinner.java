/*
 * Spinner that refuses to select position 1 when the device does not support full AOD. In that
 * case it shows a short toast with the reason and leaves the current selection unchanged. Every
 * other position goes straight to the base spinner.
 */
package com.miui.aod.fullaod;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

import com.miui.aod.Utils;

import miuix.appcompat.widget.Spinner;

public class FullAodSpinner extends Spinner {
    public FullAodSpinner(Context context) {
        super(context);
    }

    public FullAodSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position) {
        if (position == 1 && !Utils.isFullAodSupport(getContext())) {
            String toast = FullAodStrategyKt.getToastReason(getContext());
            Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();
        } else {
            super.setSelection(position);
        }
    }
}
