/*
 * Drives the always-on-display variant of the pet clock: it positions the pet image, the combined
 * date line and the battery block, and shows the pet either as one static frame or as a one-shot
 * frame animation built from the static frame resource table. onFinishInflate has to run first,
 * because it finds the image and date views and reads the AOD flag once. setClockStyleInfo then
 * places the pet image and refreshes the date text, and toLinkageAodState plays the animation for
 * the current pet and action. The AOD flag also decides the padding and width that initSelf
 * applies.
 */
package com.miui.clock.tiny.pets.interactive;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;
import androidx.constraintlayout.widget.Guideline;

import com.miui.clock.tiny.R;
import com.miui.clock.tiny.Util;
import com.miui.clock.tiny.model.TinyClockInfo;
import com.miui.clock.tiny.model.TinyClockViewType;
import com.miui.clock.tiny.utils.BitmapUtils;
import com.miui.clock.utils.FontUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class InteractivePetsAodClock extends InteractivePetsClockBase {

    private static final String TAG = "InteractivePetsAodClock";

    private ImageView petsImage;
    /**
     * Read once in onFinishInflate. When true, initPetsImage shows a static frame and initSelf
     * drops the left padding and fixes the width.
     */
    private boolean showInAod;
    private TextView date;

    @Override
    public void setBatteryColor(int color) {
        mBatteryView.setBatteryColor(color);
    }

    @Override
    public void setBatteryLevel(int level) {
        mBatteryView.setBatteryLevel(level);
    }

    @Override
    public View getIClockView(TinyClockViewType type) {
        if (type == TinyClockViewType.BATTERY) {
            return this.mBatteryView;
        }
        if (type == TinyClockViewType.IMAGE_CONTAINER) {
            return petsImage;
        }
        return super.getIClockView(type);
    }

    public InteractivePetsAodClock(Context context) {
        super(context);
    }

    public InteractivePetsAodClock(Context context, AttributeSet set) {
        super(context, set);
    }

    public InteractivePetsAodClock(Context context, AttributeSet set, int style) {
        super(context, set, style);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        petsImage = findViewById(R.id.pets_image);
        showInAod = Util.isAOD(getContext());
        date = findViewById(R.id.date);
    }

    @Override
    public void setClockStyleInfo(TinyClockInfo clockStyleInfo) {
        super.setClockStyleInfo(clockStyleInfo);
        initPetsImage();
        updateTime();
    }

    /**
     * Outside AOD the image keeps whatever drawable it already has, and only its position changes.
     * Under AOD the static frame for the current action is set first. The image is then pinned to
     * the parent's top-left corner by its margins.
     */
    private void initPetsImage() {
        if (showInAod) {
            resetFirstFramePetsImage();
        }
        Constraints.LayoutParams layoutParams = new Constraints.LayoutParams(
                getDimen(R.dimen.tiny_aod_interactive_pets_image_width),
                getDimen(R.dimen.tiny_aod_interactive_pets_image_height));
        layoutParams.topToTop = Constraints.LayoutParams.PARENT_ID;
        layoutParams.leftToLeft = Constraints.LayoutParams.PARENT_ID;
        layoutParams.setMargins(getDimen(R.dimen.tiny_aod_interactive_pets_image_margin_left),
                getDimen(R.dimen.tiny_aod_interactive_pets_image_margin_top), 0, 0);
        petsImage.setLayoutParams(layoutParams);
    }

    @Override
    protected void initClockView(int rotation) {
        Guideline guideline = clockView.findViewById(R.id.guideline);
        // Puts the guideline at half of the clock view.
        guideline.setGuidelinePercent(0.5f);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                getDimen(R.dimen.tiny_aod_interactive_pets_clock_width), getDimen(R.dimen.tiny_aod_interactive_pets_clock_height));
        layoutParams.leftToLeft = 0;
        layoutParams.topToTop = 0;
        // The start margin equals the pets width minus the clock width, so the clock block ends
        // flush with the right edge of the pets area. Example: a pets width of 300 px and a clock
        // width of 120 px give a start margin of 180 px.
        layoutParams.setMarginStart(getDimen(R.dimen.tiny_aod_interactive_pets_width) - getDimen(R.dimen.tiny_aod_interactive_pets_clock_width));
        clockView.setLayoutParams(layoutParams);

        // A width of 0 with both left and right constraints makes the date line stretch across the
        // parent's full width.
        Constraints.LayoutParams dateParams = new Constraints.LayoutParams(0, Constraints.LayoutParams.WRAP_CONTENT);
        dateParams.leftToLeft = 0;
        dateParams.rightToRight = 0;
        dateParams.topToTop = 0;
        dateParams.setMargins(0, getDimen(R.dimen.tiny_aod_interactive_pets_date_margin_top), 0, 0);
        date.setLayoutParams(dateParams);
        // This has to follow setLayoutParams on the date, because it rewrites the height of those
        // same params.
        updateDateVisibleByLanguage();
    }

    @Override
    protected void initBatteryView() {
        // Centres the battery block horizontally just below the date line, separated by the gap
        // dimension, and draws it in white.
        Constraints.LayoutParams layoutParams = new Constraints.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.leftToLeft = Constraints.LayoutParams.PARENT_ID;
        layoutParams.rightToRight = Constraints.LayoutParams.PARENT_ID;
        layoutParams.topToBottom = date.getId();
        layoutParams.setMargins(0, getDimen(R.dimen.tiny_aod_interactive_pets_gap), 0, 0);
        mBatteryViewLayout.setLayoutParams(layoutParams);
        mBatteryView.setBatteryColor(Color.WHITE);
    }


    @Override
    public void initSelf(int rotation) {
        // Rotation 0 and every other rotation read different top and left margin resources. Under
        // AOD the left padding is dropped and the width becomes the pets width plus the right
        // padding. Outside AOD the width is left as it is.
        boolean isRotation0 = rotation == 0;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        int marginTopResId;
        int marginLeftResId;
        if (isRotation0) {
            marginTopResId = R.dimen.tiny_aod_interactive_pets_margin_top_0;
            marginLeftResId = R.dimen.tiny_aod_interactive_pets_margin_left_0;
        } else {
            marginTopResId = R.dimen.tiny_aod_interactive_pets_margin_top_180;
            marginLeftResId = R.dimen.tiny_aod_interactive_pets_margin_left_180;
        }
        int padLeft = showInAod ? 0 : getDimen(marginLeftResId);
        int padTop = getDimen(marginTopResId);
        int paddingRight = getDimen(R.dimen.tiny_aod_interactive_pets_padding_right);
        setPadding(padLeft, padTop, paddingRight, 0);
        if (showInAod) {
            layoutParams.width = getDimen(R.dimen.tiny_aod_interactive_pets_width) + getDimen(R.dimen.tiny_aod_interactive_pets_padding_right);
        }
    }

    @Override
    public void toLinkageAodState() {
        // Entering the linked AOD state plays the pet's frame animation once.
        playFrameAnimation();
    }


    /**
     * If the current action has no usable static frame, because its index is out of range or its
     * list is empty, action 0 is tried instead. If that also fails, the image gets a null drawable
     * and is cleared.
     */
    private void resetFirstFramePetsImage() {
        if (mClockInfo == null) {
            return;
        }
        final int typeIndex = mClockInfo.getPetsIndex();
        Drawable firstFrameBitmap = getAodStaticFrameDrawable(typeIndex, mClockInfo.getActionIndex());
        if (firstFrameBitmap == null) {
            firstFrameBitmap = getAodStaticFrameDrawable(typeIndex,  0);
        }

        petsImage.setImageDrawable(firstFrameBitmap);
    }

    /**
     * When the current action produces no frames, the animation is rebuilt for action 0. It is
     * one-shot, so it stops on its final frame rather than looping.
     */
    private void playFrameAnimation() {
        if (mClockInfo == null) {
            Log.d(TAG, "playFrameAnimation mClockInfo is null ");
            return;
        }
        int typeIndex = mClockInfo.getPetsIndex();
        int actionIndex = mClockInfo.getActionIndex();
        AnimationDrawable frameAnimation = createFrameAnimation(typeIndex, actionIndex);
        if (frameAnimation.getNumberOfFrames() == 0) {
            frameAnimation = createFrameAnimation(typeIndex, 0);
        }
        petsImage.setImageDrawable(frameAnimation);
        frameAnimation.setOneShot(true);
        frameAnimation.start();
        Log.d(TAG, "playFrameAnimation" + actionIndex);
    }


    /**
     * Returns the last file in the frame list for the given pet and action. It is loaded from the
     * directory for the 1-based pet number (typeIndex + 1). It returns null for an out-of-range
     * index or an empty list.
     */
    private static Drawable getAodStaticFrameDrawable(int typeIndex, int actionIndex) {
        String[][][] frameResources = InteractivePetsStyle.mPetsAodStaticAnimationFrameResource;
        if (typeIndex < 0 || typeIndex >= frameResources.length || actionIndex < 0 || actionIndex >= frameResources[typeIndex].length) {
            Log.e(TAG, "getAodStaticFrameDrawable Invalid index parameters");
            return null;
        }
        String[] frameResource = frameResources[typeIndex][actionIndex];
        if (frameResource.length == 0) {
            Log.d(TAG, "createFrameAnimation error,  typeIndex: " + typeIndex + " actionIndex: " + actionIndex);
            return null;
        }
        String dir = InteractivePetsStyle.InteractivePetsResourceUtil.buildInteractivePetsClockResourceDir(typeIndex + 1);
        String fileName = frameResource[frameResource.length - 1];
        final Drawable drawableResId = BitmapUtils.INSTANCE.getDrawable(dir + fileName, fileName);
        return drawableResId;
    }


    /**
     * Unlike getAodStaticFrameDrawable, this method does no range check on the indices. An empty
     * frame list returns an animation with no frames, which playFrameAnimation detects through its
     * frame count.
     */
    private static AnimationDrawable createFrameAnimation(int typeIndex, int actionIndex) {
        AnimationDrawable animationDrawable = new AnimationDrawable();

        String[] frameResource = InteractivePetsStyle.mPetsAodStaticAnimationFrameResource[typeIndex][actionIndex];
        if (frameResource.length == 0) {
            Log.d(TAG, "createFrameAnimation error,  typeIndex: " + typeIndex + " actionIndex: " + actionIndex);
            return animationDrawable;
        }
        List<String> frameFileArray = new ArrayList<>(Arrays.asList(frameResource));
        String dir = InteractivePetsStyle.InteractivePetsResourceUtil.buildInteractivePetsClockResourceDir(typeIndex + 1);
        // The reversed list is a separate copy, so reversing it changes neither the forward list
        // nor the shared resource array.
        List<String> reverFrameFileArray = new ArrayList<>(frameFileArray);
        Collections.reverse(reverFrameFileArray);

        final int[] frameAnimationType = InteractivePetsStyle.InteractivePetsTypeInfo.getInteractivePetsTypeInfo(typeIndex + 1).aodFrameAnimationTypes;
        // An action with no entry in aodFrameAnimationTypes is treated as type 2. Any type other
        // than 1 or 2 adds no frames.
        final int animationType = actionIndex < frameAnimationType.length ? frameAnimationType[actionIndex] : 2;
        if (animationType == 1) {
            // 带回的动画,
            addAnimationFrames(dir, animationDrawable, frameFileArray);
            addAnimationFrames(dir, animationDrawable, reverFrameFileArray);
            addAnimationFrames(dir, animationDrawable, frameFileArray);
            addAnimationFrames(dir, animationDrawable, reverFrameFileArray);
            addAnimationFrames(dir, animationDrawable, frameFileArray);
        } else if (animationType == 2) {
            // Integer division caps the total near 75 frames. Example: 10 files give 7 passes and
            // 70 frames. A list of more than 75 files gives 0 passes, which leaves the animation
            // empty.
            int count = 75 / frameFileArray.size();
            for (int i = 0; i < count; i++) {
                addAnimationFrames(dir, animationDrawable, frameFileArray);
            }
        }
        return animationDrawable;
    }

    /**
     * Each frame is loaded from the folder path joined with the file name. Files whose drawable
     * comes back null are skipped.
     */
    private static void addAnimationFrames(String folder, AnimationDrawable animationDrawable, List<String> frameFileArray) {
        for (String file : frameFileArray) {
            final String path = folder + file;
            final Drawable drawerID = BitmapUtils.INSTANCE.getDrawable(path, file);
            if (drawerID != null) {
                // 1000 / 15 is integer division, so each frame lasts 66 ms, about 15 frames per
                // second. Seventy-five frames therefore last about 4.95 s.
                animationDrawable.addFrame(drawerID, 1000 / 15);
            }
        }
    }

    @Override
    public void updateTime() {
        super.updateTime();
        date.setTextColor(Color.WHITE);
        date.setText(getResources().getString(R.string.date_format, clockView.mMonth.getText(), clockView.weekToday.getText()));
    }

    /**
     * For long-date languages, the combined date line is shown and the separate week and month
     * views are GONE. Otherwise the date line is INVISIBLE with a height of 0, so it takes no
     * vertical space. The battery block stays anchored below the date line either way.
     */
    private void updateDateVisibleByLanguage() {
        boolean isLongDateLanguage = FontUtils.isLongDateLanguage(getContext());
        int dateVisibility = isLongDateLanguage ? VISIBLE : INVISIBLE;
        int weekDateVisibility = isLongDateLanguage ? GONE : VISIBLE;
        clockView.weekBottom.setVisibility(weekDateVisibility);
        clockView.mMonth.setVisibility(weekDateVisibility);
        clockView.weekToday.setVisibility(weekDateVisibility);
        date.setVisibility(dateVisibility);
        date.getLayoutParams().height = isLongDateLanguage ? LayoutParams.WRAP_CONTENT : 0;
        // Passing the edited params back through setLayoutParams makes the new height take effect
        // on the next layout.
        date.setLayoutParams(date.getLayoutParams());
    }
}
