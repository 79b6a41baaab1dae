/*
 * Holds a user-written text ("signature") style: the text, its alignment and orientation, font
 * weight, size, spacing and format, saved and restored through the Gson field names. The gravity
 * field combines Android horizontal gravity bits with a separate orientation bit, 0x200 for
 * vertical and 0x400 for horizontal, and isVertical, getPureGravity, isGravityLeft and
 * isGravityRight decode it. initConfig fills missing text with a default string from resources.
 * Analytics map the exact gravity to an alignment name through an image-pool table, and history
 * records count as the same when their texts match.
 */
package com.miui.aod.category;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.collection.ArrayMap;

import com.google.gson.annotations.SerializedName;
import com.miui.aod.AODApplication;
import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.DrawableGravityData;
import com.miui.aod.components.view.TextStyleSelectView;
import com.miui.aod.components.view.VerticalTextView;
import com.miui.aod.resource.ImagePool;
import com.miui.aod.widget.IAodClock;
import com.miui.aod.widget.SignatureClock;

import java.util.Map;

public class TextStyleCategoryInfo extends CategoryInfo {
    public static final int TEXTSTYLE_RIGHT = Gravity.RIGHT;
    public static final int TEXTSTYLE_LEFT = Gravity.LEFT;
    public static final int TEXTSTYLE_CENTER = Gravity.CENTER_HORIZONTAL;
    public static final int TEXTSTYLE_CENTERVERTICAL_MASK = Gravity.CENTER_VERTICAL;
    public static final int PURE_GRAVITY_MASK = 7;

    //0x200表示纵向,0x400表示横向
    public static final int TEXTSTYLE_VERTICAL = 0x200;
    public static final int TEXTSTYLE_HORIZONTAL = 0x400;

    /**
     * Fixed once when the class loads, at 190 on fold devices and 196 otherwise.
     */
    public static final float MAX_TEXTSIZE = Utils.isFoldDevice() ? 190 : 196;
    public static final float MIN_TEXTSIZE = 15;

    public static final int MIN_FONT_WEIGHT = 150;
    public static final int MAX_FONT_WEIGHT = 700;

    @SerializedName("content")
    private String mContent;
    @SerializedName("showed_content")
    private String mShowedContent;

    /**
     * Defaults to CENTER_HORIZONTAL plus the vertical bit, which is 0x201.
     */
    @SerializedName("gravity")
    private int mGravity = TEXTSTYLE_CENTER | TEXTSTYLE_VERTICAL;

    @SerializedName("font_weight")
    private int mFontWeight = 630;

    @SerializedName("text_size")
    private float mTextSize = 46f;

    @SerializedName("text_format")
    private VerticalTextView.TextFormat mTextFormat;
    /**
     * Starts at Float.MAX_VALUE rather than 0 until a setter or deserialization replaces it.
     */
    @SerializedName("line_spacing")
    private float mLineSpacing = Float.MAX_VALUE;
    @SerializedName("letter_spacing")
    private float mLetterSpacing = 0f;


    public TextStyleCategoryInfo() {
        super("text_style");
    }

    public VerticalTextView.TextFormat getTextFormat() {
        return mTextFormat;
    }

    public void setTextFormat(VerticalTextView.TextFormat textFormat) {
        this.mTextFormat = textFormat;
    }

    public boolean isVertical() {
        return (mGravity & TEXTSTYLE_VERTICAL) != 0;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public String getShowedContent() {
        return mShowedContent;
    }

    public void setShowedContent(String defaultContent) {
        mShowedContent = defaultContent;
    }

    public void setTextSize(float textSize) {
        mTextSize = textSize;
    }

    public int getFontWeight() {
        return mFontWeight;
    }

    public void setFontWeight(int fontWeight) {
        mFontWeight = fontWeight;
    }

    public int getGravity() {
        return mGravity;
    }

    /**
     * Keeps only the horizontal bits and adds CENTER_VERTICAL for horizontal text; 0x205 gives
     * 0x05, while 0x405 gives 0x15.
     */
    public int getPureGravity() {
        return (mGravity & Gravity.HORIZONTAL_GRAVITY_MASK) | (isVertical() ? 0 : Gravity.CENTER_VERTICAL);
    }

    public void setGravity(int gravity) {
        this.mGravity = gravity;
    }

    /**
     * Gravity.LEFT is 0x03 and CENTER_HORIZONTAL 0x01, so the default 0x201 masks to 0x01 and
     * counts as neither left nor right.
     */
    public boolean isGravityLeft() {
        return (mGravity & TEXTSTYLE_LEFT) == TEXTSTYLE_LEFT;
    }

    public boolean isGravityRight() {
        return (mGravity & TEXTSTYLE_RIGHT) == TEXTSTYLE_RIGHT;
    }


    /**
     * When called outside the AOD process, resources come from AODApplication.sInstance instead of
     * the passed context; null or empty text is replaced, while any other text is kept.
     */
    @Override
    public void initConfig(Context ctx) {
        Context appCtx = ctx.getApplicationContext();
        if (!Utils.isAodProcess()) {
            appCtx = AODApplication.sInstance;
        }

        //没有内容时使用默认文案
        if (TextUtils.isEmpty(mContent)) {
            mContent = appCtx.getResources().getString(R.string.aod_category_info_text_item_showed_content);
        }
    }

    /**
     * Falls back to aod_gradient_4 when the base class gives null or an empty name.
     */
    @Override
    public String getColorName() {
        String colorName = super.getColorName();
        if (TextUtils.isEmpty(colorName)) {
            colorName = "aod_gradient_4";
        }
        return colorName;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    @Override
    protected int getDefaultClockBg() {
        return ImagePool.getImageRes(getDefaultClockBgName());
    }

    @Override
    public IAodClock createAodClock(boolean isLocked, int context) {
        return new SignatureClock(isLocked, context);
    }

    @Override
    public int getPreviewTopPaddingResId() {
        return R.dimen.text_format_text_style_view_preview_top_padding;
    }

    @Override
    public String getStyleSelectViewName() {
        return TextStyleSelectView.class.getName();
    }

    @Override
    public boolean needInflateNotification() {
        return false;
    }

    @Override
    public boolean supportLunarTime(Context ctx) {
        return false;
    }

    @Override
    public int getTopMargin(Context ctx) {
        return 0;
    }

    /**
     * Unlike the super wallpaper style, it does not call the base class and only hides the
     * wallpaper preview image when that view exists.
     */
    @Override
    public void setBg(View previewView, int context) {
        View bgView = previewView.findViewById(R.id.super_wallpaper_style_preview);
        if (bgView != null)
            bgView.setVisibility(View.GONE);
    }

    /**
     * The battery uses the clock's colour.
     */
    @Override
    public int getBatteryMask() {
        return getClockColor();
    }

    @Override
    public boolean hasAnimation() {
        return true;
    }

    @Override
    public boolean supportChangeColorAlongTime() {
        return true;
    }

    @Override
    public boolean supportHideClock() {
        return true;
    }

    @Override
    public boolean supportNotificationIcon() {
        return true;
    }

    @Override
    public boolean supportBatteryIcon() {
        return true;
    }

    @Override
    public boolean supportDateAndTime() {
        return true;
    }

    @Override
    public long getStartDelay() {
        return 300;
    }

    public float getLineSpacing() {
        return mLineSpacing;
    }

    public void setLineSpacing(float lineSpacing) {
        mLineSpacing = lineSpacing;
    }

    public float getLetterSpacing() {
        return mLetterSpacing;
    }

    public void setLetterSpacing(float letterSpacing) {
        mLetterSpacing = letterSpacing;
    }

    @IntDef({TEXTSTYLE_RIGHT, TEXTSTYLE_LEFT, TEXTSTYLE_CENTER, TEXTSTYLE_VERTICAL, TEXTSTYLE_HORIZONTAL})
    public @interface IAlignType {
    }

    /**
     * The match is on the full gravity, orientation bit included, and the first table entry wins;
     * with no match style_type is an empty string.
     */
    @Override
    public Map<String, Object> getParameterForAnalytic() {
        Map<String, Object> params = new ArrayMap<>();

        String alignMode = "";
        int currGravity = getGravity();

        for (DrawableGravityData data : ImagePool.sAlignTypeDrawableData) {
            if (data.gravity == currGravity) {
                alignMode = data.mAlignNameForAnalytic;
                break;
            }
        }

        params.put("style_event", "signature");
        params.put("style_name", "signature");
        params.put("style_type", alignMode);

        return params;
    }

    /**
     * Compares only the text, case-sensitively, ignoring gravity, size and spacing; it is false
     * when the other record is of another type or this text is null.
     */
    @Override
    public boolean isSameHistoryRecord(StyleInfo another) {
        boolean same = another instanceof TextStyleCategoryInfo
                && mContent != null
                && mContent.equals(((TextStyleCategoryInfo) another).getContent());

        return same;
    }

    /**
     * Starts true and changes only through setCanShowExtraInfo.
     */
    private boolean mTempShowExtra = true;

    public boolean canShowExtraInfo() {
        return mTempShowExtra;
    }

    public void setCanShowExtraInfo(boolean canShowExtraInfo) {
        mTempShowExtra = canShowExtraInfo;
    }

    /**
     * Returns the inherited mClockBg field as it is, without the base class's handling.
     */
    @Override
    public String getClockBgName() {
        return mClockBg;
    }
}
