/*
 * Holds a notification icon that shows a music drawable when setV gets true and a date drawable
 * when it gets false. At inflate it pads the notification container and dims it.
 */
package com.miui.aod.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.miui.aod.R;
import com.miui.aod.Utils;

public class SignatureTimeAndNotificationView extends RotateHorizontalLinearLayout {
    private ImageView mNotificationView;

    public SignatureTimeAndNotificationView(Context context) {
        super(context);
    }

    public SignatureTimeAndNotificationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mNotificationView = findViewById(R.id.notificationIcon);
        View notificationAppName = findViewById(R.id.notification_container);
        // Pads 5dp on the left and 2dp on the top with no right or bottom padding, then sets 60%
        // alpha.
        notificationAppName.setPadding(Utils.dp2Px(5), Utils.dp2Px(2), 0, 0);
        notificationAppName.setAlpha(0.6f);
    }

    @Override
    public void setV(boolean v) {
        super.setV(v);
        if (v) {
            // mNotificationView is looked up in onFinishInflate, so setV depends on inflation
            // having finished.
            mNotificationView.setImageResource(R.drawable.ic_music);
        } else {
            mNotificationView.setImageResource(R.drawable.ic_date);
        }
    }
}
