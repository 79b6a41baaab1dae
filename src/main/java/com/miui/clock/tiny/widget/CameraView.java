/*
 * Draws a camera indicator made of an icon over a background, plus a separate two-circle image,
 * all sized from dimension resources multiplied by a scale factor. The constructor inflates the
 * children and applies rotation 0. init then takes a CameraBean and sets type, scale, two-circle
 * style and the icon and background colors, either through blur blend colors or through plain
 * tints. changeRotation repositions and restyles only the two-circle image, and a density change
 * rebuilds the children and replays init with the stored bean.
 */
package com.miui.clock.tiny.widget;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.miui.clock.tiny.R;
import com.miui.clock.tiny.Util;
import com.miui.clock.tiny.model.CameraBean;
import com.miui.clock.tiny.utils.DeviceConfig;
import com.miui.clock.utils.MiuiBlurUtils;

public class CameraView extends FrameLayout {

    private static final String TAG = "TinyMiuiClockView.CameraView";

    /**
     * Holds a Surface rotation constant; only ROTATION_0 and ROTATION_180 change the two-circle
     * gravity and margins.
     */
    private int mRotation;
    private ImageView mCameraIcon;
    private ImageView mCameraBg;
    private ImageView mCameraTwoCircle;

    private Drawable mDrawableCameraTwoCircle;
    /**
     * Captured once in the constructor and never reassigned, so later densities are compared
     * against the construction-time configuration.
     */
    private Configuration currentConfiguration;

    private static final int TINY_KG_EDIT_PAGE_DARK = Color.parseColor("#33000000");
    private static final int TINY_KG_EDIT_PAGE_WHITE = Color.parseColor("#33FFFFFF");

    private static final int DEFAULT_CAMERA_ICON_COLOR_BLACK = Color.parseColor("#000000");
    private static final int DEFAULT_CAMERA_ICON_COLOR_WHITE = Color.parseColor("#ffffff");

    private static final int DEFAULT_CAMERA_BG_COLOR = Color.parseColor("#ffffff");

    private CameraBean mCameraBean;
    private Context mContext;
    /**
     * Scale factor that getDimen applies to every size and margin; 0 is replaced by 1.0.
     */
    private float mRadio = 1.0f;
    /**
     * Type 3 selects the device camera image for the two-circle view; any other value selects the
     * tinted circle shape.
     */
    private int mType = 2;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mRotation = 0;
        mContext = context;

        currentConfiguration = getResources().getConfiguration();

        initView();
    }

    private void initView() {
        removeAllViews();

        // Inflated with attachToRoot false and added explicitly after removeAllViews, so a rebuild
        // replaces the old children instead of stacking a second copy.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_camera_view, this, false);

        mCameraIcon = view.findViewById(R.id.camera_icon);
        mCameraBg = view.findViewById(R.id.camera_bg);
        mCameraTwoCircle = view.findViewById(R.id.camera_two_circle);
        mCameraTwoCircle.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mDrawableCameraTwoCircle =
                ContextCompat.getDrawable(mContext, R.drawable.shape_camera_two_circle);

        addView(view);

        // Applies the current rotation before any bean is set, so the two-circle view already has
        // a size, a position and the shape style for the default type 2.
        changeRotation(mRotation);
    }

    public void init(CameraBean cameraBean) {
        if (cameraBean == null) {
            return;
        }

        mCameraBean = cameraBean;

        // Type and scale are set before the style and rotation steps, so those steps read the
        // bean's type and the scaled dimensions.
        setType(mCameraBean.getType());
        setScaleRadio(cameraBean.getScale());

        setCameraTwoCircleStyle(getType());

        // Rotation 0 is skipped because setScaleRadio and setCameraTwoCircleStyle have just
        // applied the current rotation; any other value passes through changeRotation again.
        changeRotationIfNeed(mRotation);

        Log.d(TAG, cameraBean.toString());

        // Clears blend colors left by an earlier init, so a bean without blur does not keep the
        // previous blurred look.
        MiuiBlurUtils.clearMemberBlendColor(mCameraBg);
        // Blur needs both the bean flag and device support; otherwise plain tints are used.
        if (cameraBean.isCameraIconBgBlur() && DeviceConfig.supportBackgroundBlur(getContext())) {
            int blurRadius = mContext.getResources().getDimensionPixelSize(R.dimen.tiny_camera_blur_radius);
            MiuiBlurUtils.setContainerPassBlur(this, blurRadius);
            boolean isDeepCamera = cameraBean.isDeepCameraWallpaper();
            // A zero icon color means unset: this branch falls back to white, while the plain
            // branch falls back to black.
            mCameraIcon.getDrawable().setTint(mCameraBean.getCameraIconColor() != 0
                    ? mCameraBean.getCameraIconColor() : DEFAULT_CAMERA_ICON_COLOR_WHITE);
            // Three fixed blend-color sets, checked in this order: pets template first, then
            // deep-camera wallpaper, then everything else.
            if (Util.isPetsTemplate(cameraBean.getTemplateId())) {
                MiuiBlurUtils.setCameraBlendColors(mCameraBg, 0x33878787, 19, 0x4DFFFFFF, 3);
            } else if (isDeepCamera) {
                MiuiBlurUtils.setCameraBlendColors(mCameraBg, 0xB2797979, 18, 0x99FFFFFF, 3);
            } else {
                MiuiBlurUtils.setCameraBlendColors(mCameraBg, 0x75737373, 18, 0x8A262626, 3);
            }

        } else {
            if (mCameraBean.getCameraIconColor() != 0) {
                mCameraIcon.getDrawable().setTint(mCameraBean.getCameraIconColor());
            } else {
                mCameraIcon.getDrawable().setTint(DEFAULT_CAMERA_ICON_COLOR_BLACK);
            }

            if (mCameraBean.getCameraIconBgColor() != 0) {
                mCameraBg.getDrawable().setTint(mCameraBean.getCameraIconBgColor());
            } else {
                mCameraBg.getDrawable().setTint(DEFAULT_CAMERA_BG_COLOR);
            }
        }
    }

    public void setScaleRadio(float fScale) {
        mRadio = fScale;
        // Zero is treated as unset and becomes 1.0, so sizes never collapse to 0; any other value,
        // including a negative one, is kept.
        if (mRadio == 0.0f) {
            mRadio = 1.0f;
        }

        initLayoutParams();
    }

    private void updateCameraTwoCircleParams() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mCameraTwoCircle.getLayoutParams();
        // Picks three resource ids by DeviceConfig.isN8; they are resolved to scaled pixels below.
        int height = DeviceConfig.isN8() ? R.dimen.camera_two_circle_margin_n8_top_bottom_0 : R.dimen.camera_two_circle_margin_o8_top_bottom_0;
        int widthRe = DeviceConfig.isN8() ? R.dimen.tiny_camera_two_circle_n8_width : R.dimen.tiny_camera_two_circle_o8_width;
        int heightRe = DeviceConfig.isN8() ? R.dimen.tiny_camera_two_circle_n8_height : R.dimen.tiny_camera_two_circle_o8_height;

        // For any other rotation the gravity and margins stay as they were, and only the width and
        // height are refreshed.
        if (mRotation == Surface.ROTATION_0) {
            layoutParams.gravity = Gravity.TOP | Gravity.START;
            layoutParams.topMargin = (int) getDimen(height);
            layoutParams.setMarginStart((int) getDimen(R.dimen.camera_two_circle_margin_start_0));
        } else if (mRotation == Surface.ROTATION_180) {
            layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
            layoutParams.bottomMargin = (int) getDimen(height);
            layoutParams.setMarginEnd((int) getDimen(R.dimen.camera_two_circle_margin_start_0));
        }
        layoutParams.width = (int) getDimen(widthRe);
        layoutParams.height = (int) getDimen(heightRe);
        mCameraTwoCircle.setLayoutParams(layoutParams);
    }

    private void initLayoutParams() {
        FrameLayout.LayoutParams lpCameraBg =
                (FrameLayout.LayoutParams) mCameraBg.getLayoutParams();
        FrameLayout.LayoutParams lpCameraIcon =
                (FrameLayout.LayoutParams) mCameraIcon.getLayoutParams();

        // Background and icon get identical size and margins, so the icon sits exactly over the
        // background.
        lpCameraBg.bottomMargin = (int) getDimen(R.dimen.camera_margin_bottom);
        lpCameraBg.setMarginStart((int) getDimen(R.dimen.camera_margin_start));
        lpCameraBg.height = (int) getDimen(R.dimen.tiny_camera_icon_bg_size);
        lpCameraBg.width = (int) getDimen(R.dimen.tiny_camera_icon_bg_size);

        lpCameraIcon.bottomMargin = (int) getDimen(R.dimen.camera_margin_bottom);
        lpCameraIcon.setMarginStart((int) getDimen(R.dimen.camera_margin_start));
        lpCameraIcon.height = (int) getDimen(R.dimen.tiny_camera_icon_bg_size);
        lpCameraIcon.width = (int) getDimen(R.dimen.tiny_camera_icon_bg_size);

        // Keeps the two-circle size in step with a new scale.
        updateCameraTwoCircleParams();

        mCameraBg.setLayoutParams(lpCameraBg);
        mCameraIcon.setLayoutParams(lpCameraIcon);
    }

    private int getCurrentRotation() {
        return mRotation;
    }

    private void changeRotationIfNeed(int rotation) {
        if (rotation == 0) {
            return;
        } else {
            changeRotation(rotation);
        }
    }

    public CameraBean getCameraBean() {
        return mCameraBean;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // diff returns a bit mask of the fields that differ; with no stored configuration this is
        // 0 and nothing is rebuilt.
        int diffs = currentConfiguration == null ? 0 : newConfig.diff(currentConfiguration);

        // Rebuild the views when the screen density differs from the initial configuration
        if (currentConfiguration != null
                && (diffs & ActivityInfo.CONFIG_DENSITY) != 0) {
            initView();
            // Replays the stored bean on the new children; if no bean was ever set, init returns
            // at once and the layout's default tints stay.
            init(mCameraBean);
        }
    }

    private int getCarmaResourceID() {
        return DeviceConfig.isN8() ? R.drawable.tiny_image_camera_n8 : R.drawable.tiny_image_camera_o8;
    }

    private void setCameraTwoCircleStyle(int type) {
        if (type == 3) {
            if (mRotation == Surface.ROTATION_180) {
                // Uses the device-specific camera image, turned 180 degrees for ROTATION_180 and 0
                // otherwise; a duration of 0 makes the turn immediate.
                mCameraTwoCircle.setImageDrawable(getResources().getDrawable(getCarmaResourceID()));
                mCameraTwoCircle.animate().rotation(180f).setDuration(0);
            } else {
                mCameraTwoCircle.setImageDrawable(getResources().getDrawable(getCarmaResourceID()));
                mCameraTwoCircle.animate().rotation(0f).setDuration(0);
            }
            return;
        }

        // Without a bean the wallpaper counts as light and gets the dark translucent tint; a dark
        // wallpaper gets the white one.
        boolean isCameraBlockAreaWallpaperDark = (mCameraBean != null) ? mCameraBean.isCameraBlockAreaWallpaperDark() : false;
        // The single shared drawable is recolored in place, and SRC_IN keeps the shape's outline
        // while replacing its color.
        mDrawableCameraTwoCircle.setColorFilter(
                isCameraBlockAreaWallpaperDark ? TINY_KG_EDIT_PAGE_WHITE : TINY_KG_EDIT_PAGE_DARK, PorterDuff.Mode.SRC_IN);
        mCameraTwoCircle.setImageDrawable(mDrawableCameraTwoCircle);
    }

    public void changeRotation(int rotation) {
        // Returns without storing the rotation when the child views do not exist.
        if (mCameraTwoCircle == null) {
            return;
        }

        mRotation = rotation;

        // Background and icon params are not recomputed here; only the two-circle view follows the
        // rotation.
        updateCameraTwoCircleParams();

        setCameraTwoCircleStyle(getType());

        Log.d(TAG, "camera view rotation changed to " + mRotation);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private float getDimen(int id) {
        // Returns pixel size times mRadio, which callers truncate with an int cast: 33 px at 0.8
        // gives 26.4 and is used as 26.
        return mContext.getResources().getDimensionPixelSize(id) * mRadio;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }
}
