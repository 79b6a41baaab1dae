/*
 * Hosts a MAML theme clock in a MamlViewContainer. bindView finds the container, makes it square,
 * and scales it down for small sizes. update loads the theme content and starts it for positions 1
 * and 3, and only sets a thumbnail background for the others. The last style and position are
 * remembered so that reload can rebind and replay them after releaseDrawable has hidden the
 * container. updateTime forwards straight to the container.
 */
package com.miui.aod.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.miui.aod.AODApplication;
import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.theme.MamlViewContainer;
import com.miui.aod.theme.beans.MamlThemeBean;
import com.miui.aod.theme.utils.ThemeUtils;
import com.miui.aod.util.DeviceInfo;
import com.miui.aod.util.WindowUtils;
import com.miui.getalpha.GetAlpha;
import com.miui.keyguard.editor.utils.DeviceUtil;

public class MamlClock implements IAodClock {

    /**
     * Chooses touch and scaling in bindBaseView; only the values 1, 2, 4 and 6 have effects there.
     */
    private final int mSize;
    private MamlViewContainer mMamlViewContainer;
    /**
     * The last style accepted by update, replayed by reload and checked by scaleForSmallView for
     * notification styles.
     */
    private StyleInfo mLastStyleInfo;
    private int mLastSize;

    public MamlClock(int size) {
        this.mSize = size;
    }

    @Override
    public void bindView(View container) {
        mMamlViewContainer = container.findViewById(R.id.aod_maml_container);
        if (mMamlViewContainer == null) {
            return;
        }
        // The callback is registered only here; reBindView reuses it.
        mMamlViewContainer.setCallback(this);
        bindBaseView();
    }

    /**
     * Does nothing until bindView has found a container.
     */
    public void reBindView() {
        if (mMamlViewContainer == null) {
            return;
        }
        bindBaseView();
    }

    private void bindBaseView() {
        // Non-fold devices use a square as wide as the real display. On fold devices the width
        // comes from a dimension. MATCH_PARENT becomes the window width in the AOD process or the
        // display width otherwise. WRAP_CONTENT waits for layout, and any fixed width makes the
        // height equal to the width.
        ViewGroup.LayoutParams layoutParams = mMamlViewContainer.getLayoutParams();
        if (Utils.isFoldDevice()) {
            layoutParams.width = mMamlViewContainer.getContext().getResources().getDimensionPixelOffset(2131167132);
            if (layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                if (Utils.isAodProcess()&& mMamlViewContainer.getContext() != null) {
                    layoutParams.height = layoutParams.width = WindowUtils.INSTANCE.getWindowSize(mMamlViewContainer.getContext()).x;
                } else {
                    layoutParams.height = layoutParams.width = DeviceInfo.getRealSize().x;}
            } else if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // Posted because the measured width is known only after a layout pass;
                // requestLayout then applies the new height.
                mMamlViewContainer.post(() -> {
                    mMamlViewContainer.getLayoutParams().height = mMamlViewContainer.getMeasuredWidth();
                    mMamlViewContainer.requestLayout();
                    mMamlViewContainer.invalidate();
                });
            } else {
                layoutParams.height = layoutParams.width;
            }
        } else {
            layoutParams.height = layoutParams.width = DeviceInfo.getRealSize().x;
        }
        mMamlViewContainer.setLayoutParams(layoutParams);

        // Every listed size disables touch dispatch. Sizes 2 and 4 scale without right alignment
        // and 6 scales with it; other sizes are left unscaled.
        switch (mSize) {
            case 1:
                mMamlViewContainer.setForceDisableTouchDispatch(true);
                break;
            case 2:
            case 4:
                mMamlViewContainer.setForceDisableTouchDispatch(true);
                scaleForSmallView(false);
                break;
            case 6:
                mMamlViewContainer.setForceDisableTouchDispatch(true);
                scaleForSmallView(true);
                break;
        }
    }

    @Override
    public void updateTime(boolean is24) {
        mMamlViewContainer.handleUpdateTime(is24);
    }

    /**
     * Scales uniformly by the width ratio, then shifts the view around its default centre pivot.
     * For example, width 1080 and target 360 give scale 1/3 and a shift of -360, moving the scaled
     * span from 360–720 to 0–360. In RTL, a non-right-aligned view flips the shift to positive.
     */
    private void scaleForSmallView(boolean alignRight) {
        int width = mMamlViewContainer.getLayoutParams().width;
        int height = mMamlViewContainer.getLayoutParams().height;
        // use Small_view specification as target.
        int targetW = Utils.getSmallViewWidth(mMamlViewContainer.getContext());
        int targetH = Utils.getSmallViewHeight(mMamlViewContainer.getContext());
        // Horizontal scale
        float scaleX = 1.0f * targetW / width;
        mMamlViewContainer.setScaleX(scaleX);
        // Vertical scale
        float scaleY = scaleX;
        mMamlViewContainer.setScaleY(scaleY);

        // RTL/alignRight needs to change translateX direction.
        float translateX = (targetW - width) / 2f;
        // Notification styles get no horizontal shift. update stores the style before calling
        // here, so the check sees the current style.
        if (mLastStyleInfo != null && mLastStyleInfo.isForAodNotification()) {
            mMamlViewContainer.setTranslationX(0);
        } else {
            mMamlViewContainer.setTranslationX(Utils.isLayoutRtl() && !alignRight ?
                    -translateX : translateX);
        }

        // Vertical translate
        float translateY = (targetH - height) / 2f;
        mMamlViewContainer.setTranslationY(translateY);
    }

    @Override
    public void update(StyleInfo style, int previewPosition) {
        // A null style covers reload before any update.
        if (mMamlViewContainer == null || style == null) {
            return;
        }
        if (!(style.getThemeBean() instanceof MamlThemeBean)) {
            return;
        }
        mLastStyleInfo = style;
        // Stored before the switch so that reload can replay this exact call.
        mLastSize = previewPosition;

        // Notification styles are always scaled without right alignment, whatever mSize is.
        if (style.isForAodNotification()) {
            scaleForSmallView(false);
        }

        MamlThemeBean mamlThemeBean = (MamlThemeBean) style.getThemeBean();
        mMamlViewContainer.setContentDescription(mamlThemeBean.getLocalizedThemeName());
        Context context = AODApplication.sInstance;
        // Positions 1 and 3 load live content, and only 3 turns preview mode off. On 3, grayscale
        // devices take their alpha from the thumbnail. The animation starts 800ms late unless the
        // screen is kept on at first.
        switch (previewPosition) {
            case 1:
            case 3:

                if (previewPosition == 3 && mamlThemeBean.mMamlThumbnail != null && Utils.isNeedToGrayScale()) {
                    Bitmap bitmap = ThemeUtils.getBitmap(context, mamlThemeBean, mamlThemeBean.mMamlThumbnail);
                    if (bitmap != null) {
                        mMamlViewContainer.setAlpha(GetAlpha.GetAlphaFromBitmap(bitmap));
                    }
                }

                String resPath = ThemeUtils.getMamlFilePath(mMamlViewContainer.getContext(), (MamlThemeBean) style.getThemeBean(), "content");
                // On Android W or newer, outside the AOD process, the content path is resolved
                // through the SystemUI context instead.
                if (DeviceUtil.INSTANCE.isGteAndroidW() && !Utils.isAodProcess()) {
                    resPath = ThemeUtils.getMamlFilePath(AODApplication.sysuiContext, (MamlThemeBean) style.getThemeBean(), "content");
                }
                mMamlViewContainer.setLocalResourcePath(context,
                        resPath,
                        mamlThemeBean.mDurationExpected);
                mMamlViewContainer.setBatteryEnable(style.isBatterySwitchOn());
                mMamlViewContainer.setLunarCalenderEnable(style.isLunarSwitchOn(mMamlViewContainer.getContext()));
                mMamlViewContainer.setNotificationEnable(style.isNotificationSwitchOn());
                mMamlViewContainer.setPreviewMode(previewPosition != 3);
                if (previewPosition != 3 || AODSettings.needKeepScreenOnAtFirst()) {
                    mMamlViewContainer.startAnimation();
                } else {
                    mMamlViewContainer.postDelayed(() -> mMamlViewContainer.startAnimation(), 800);
                }
                break;
            case 2:
            case 4:
            case 5:
            case 6:
                // Positions 2, 4, 5 and 6 show only the thumbnail as a background; other positions
                // do nothing.
                if (mamlThemeBean.mMamlThumbnail != null) {
                    mMamlViewContainer.setBg(ThemeUtils.getBitmap(context, mamlThemeBean, mamlThemeBean.mMamlThumbnail));
                }
                break;
        }
    }

    @Override
    public int getLayoutResource(StyleInfo style) {
        return 2131623992;
    }

    /**
     * Rebinds first to restore size and scaling, replays the last update, then shows the container
     * that releaseDrawable hid.
     */
    public void reload() {
        reBindView();
        update(mLastStyleInfo, mLastSize);
        mMamlViewContainer.setVisibility(View.VISIBLE);
        Log.i("MamlViewContainer", "reload: VISIBLE");
    }

    @Override
    public void releaseDrawable() {
        // Only hides the container; reload makes it visible again.
        mMamlViewContainer.setVisibility(View.INVISIBLE);
        Log.i("MamlViewContainer", "releaseDrawable: INVISIBLE");
    }
}
