/*
 * Turns a wallpaper template type string into a set of screen rectangles that PartRectColorUtils
 * stores. Each rectangle comes from design coordinates given in bitmap pixels, scaled to the
 * displayed size. fromType resolves the string through a map built once in the static block and
 * falls back to CLASSIC; the caller then invokes computeImageRect on the result. Every constant
 * except DOODLE first runs the base computeImageRect for the status bar, icon and fingerprint, and
 * full-image rectangles, then adds its own clock rectangle, and some also add a script or capsule
 * rectangle. Constants whose design varies by device or orientation override getDesignParams,
 * which the shared centering helper consults; the base version returns null.
 */
package com.miui.miwallpaper.material.utils.clockdesign;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.miui.miwallpaper.material.utils.PartRectColorUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public enum RectCalculable {
    CLASSIC("classic") {
        @Override
        public void computeImageRect(boolean isLandscape, int screenDisplayId, Context context, String wType, int[] clockTypeInfo, float totalWidth, float totalHeight, float bottomPadding, float heightPadding, float bitmapWidth, float bitmapHeight) {
            super.computeImageRect(isLandscape, screenDisplayId, context, wType, clockTypeInfo, totalWidth, totalHeight, bottomPadding, heightPadding, bitmapWidth, bitmapHeight);

            // Truncated to whole pixels before use. Design y values scale by currentHeight /
            // bitmapHeight, so with totalHeight 2600, heightPadding 200 and bitmapHeight 2400 the
            // factor is exactly 1.
            float currentHeight = (int) (totalHeight - heightPadding);

            int rectTop = (int) (ClockDesignInfo.CLASSIC_CLOCK_DESIGN.top * currentHeight / bitmapHeight);
            int rectBottom = (int) (ClockDesignInfo.CLASSIC_CLOCK_DESIGN.bottom * currentHeight / bitmapHeight);
            // Width scales by the horizontal ratio, and the rect starts at x 0, so the clock area
            // is left-aligned unless the padding branch below replaces it.
            int rectWidth = (int) (ClockDesignInfo.CLASSIC_CLOCK_DESIGN.width * (totalWidth - bottomPadding) / bitmapWidth);

            Rect rect = new Rect(0, rectTop, rectWidth, rectBottom);
            // Padding under 1 pixel counts as none. With no horizontal padding but some vertical
            // padding, the rect moves down by half of heightPadding; for example, heightPadding
            // 200 shifts top and bottom by 100.
            if (bottomPadding < 1) {
                if (heightPadding > 1) {
                    int distance = (int) (heightPadding / 2);
                    rect.set(0, rectTop + distance, rectWidth, rectBottom + distance);
                }
            } else {
                // With horizontal padding, the rect instead spans the whole width minus half the
                // padding on each side, and rectWidth is dropped. For example, totalWidth 1200 and
                // bottomPadding 120 give left 60 and right 1140. No vertical shift is applied in
                // this branch.
                int distance = (int) (bottomPadding / 2);
                rect.set(distance, rectTop, (int) (totalWidth - distance), rectBottom);
            }
            PartRectColorUtils.setClockStyleRect(isLandscape, rect);
        }
    },
    CLASSIC_PLUS("classic_plus") {
        @Override
        public void computeImageRect(boolean isLandscape, int screenDisplayId, Context context, String wType, int[] clockTypeInfo, float totalWidth, float totalHeight, float verticalBottomPadding, float heightPadding, float bitmapWidth, float bitmapHeight) {
            super.computeImageRect(isLandscape, screenDisplayId, context, wType, clockTypeInfo, totalWidth, totalHeight, verticalBottomPadding, heightPadding, bitmapWidth, bitmapHeight);
            float currentHeight = (int) (totalHeight - heightPadding);

            int rectTop = (int) (ClockDesignInfo.CLASSIC_PLUS_DESIGN.top * currentHeight / bitmapHeight);
            int rectBottom = (int) (ClockDesignInfo.CLASSIC_PLUS_DESIGN.bottom * currentHeight / bitmapHeight);
            // Truncated to int, then kept as float for the centering below.
            float rectWidth = (int) (ClockDesignInfo.CLASSIC_PLUS_DESIGN.width * (totalWidth - verticalBottomPadding) / bitmapWidth);
            // The cast binds before the division, so the difference is truncated and then halved
            // with integer division. For example, totalWidth 1080 and rectWidth 601 give left 239
            // and right 840.
            int rectLeft = (int) (totalWidth - rectWidth) / 2;
            int rectRight = (int) (totalWidth + rectWidth) / 2;
            Rect rect = new Rect(rectLeft, rectTop, rectRight, rectBottom);
            // Only the vertical shift applies here. Horizontal padding gets no correction because
            // the rect is already centred on totalWidth.
            if (verticalBottomPadding < 1 && heightPadding > 1) {
                int distance = (int) (heightPadding / 2);
                rect.set(rectLeft, rectTop + distance, rectRight, rectBottom + distance);
            }
            PartRectColorUtils.setClockStyleRect(isLandscape, rect);
        }
    },
    CLASSIC_MAX("classic_max") {
        @Override
        public void computeImageRect(boolean isLandscape, int screenDisplayId, Context context, String wType, int[] clockTypeInfo, float totalWidth, float totalHeight, float bottomPadding, float heightPadding, float bitmapWidth, float bitmapHeight) {
            super.computeImageRect(isLandscape, screenDisplayId, context, wType, clockTypeInfo, totalWidth, totalHeight, bottomPadding, heightPadding, bitmapWidth, bitmapHeight);

            // The last two arguments are the area left after removing both paddings. The centering
            // helper adds the half-heightPadding shift itself.
            int[] clockRect = computeClassicMaxClockPosition(isLandscape, screenDisplayId, totalWidth, bitmapWidth, bitmapHeight, bottomPadding, heightPadding,
                    totalWidth - bottomPadding, totalHeight - heightPadding);
            PartRectColorUtils.setClockStyleRect(isLandscape, new Rect(clockRect[0], clockRect[1], clockRect[2], clockRect[3]));
        }

        @Override
        public ClockDesignInfo.ClockDesign getDesignParams(int screenDisplayId, boolean isLandscape, int clockType){
            switch (screenDisplayId) {
                case 2:
                    return isLandscape ? ClockDesignInfo.CLASSIC_MAX_CLOCK_DESIGN_FOLD_LANSCAPE : ClockDesignInfo.CLASSIC_MAX_CLOCK_DESIGN_FOLD;
                case 4:
                    return isLandscape ? ClockDesignInfo.CLASSIC_MAX_CLOCK_DESIGN_PAD_LANSCAPE : ClockDesignInfo.CLASSIC_MAX_CLOCK_DESIGN_PAD;
                default:
                    return ClockDesignInfo.CLASSIC_MAX_CLOCK_DESIGN;
            }
        }
    },
    EASTERN_C("eastern_c") {
        @Override
        public void computeImageRect(boolean isLandscape, int screenDisplayId, Context context, String wType, int[] clockTypeInfo, float totalWidth, float totalHeight, float bottomPadding, float heightPadding, float bitmapWidth, float bitmapHeight) {
            super.computeImageRect(isLandscape, screenDisplayId, context, wType, clockTypeInfo, totalWidth, totalHeight, bottomPadding, heightPadding, bitmapWidth, bitmapHeight);
            // The shared helper resolves wType again through fromType to pick the design, so the
            // design comes from whichever constant wType names, not necessarily this one.
            computeEasternImageRect(isLandscape, screenDisplayId, clockTypeInfo, wType, totalWidth, totalHeight, bottomPadding, heightPadding, bitmapWidth, bitmapHeight);
        }

        @Override
        public ClockDesignInfo.ClockDesign getDesignParams(int screenDisplayId, boolean isLandscape, int clockType) {
            Log.d(TAG, "EASTERN_C getDesignParams: style" + clockType);
            boolean isNoteStyle = clockType == 1;
            if (isNoteStyle) {
                switch (screenDisplayId) {
                    case 2:
                        return isLandscape ? ClockDesignInfo.EASTERN_C_CLOCK_DESIGN_FOLD_LANDSCAPE : ClockDesignInfo.EASTERN_C_CLOCK_DESIGN_FOLD;
                    case 4:
                        return isLandscape ? ClockDesignInfo.EASTERN_C_CLOCK_DESIGN_PAD_LANDSCAPE : ClockDesignInfo.EASTERN_C_CLOCK_DESIGN_PAD;
                    default:
                        return ClockDesignInfo.EASTERN_C_CLOCK_DESIGN;
                }
            }
            switch (screenDisplayId) {
                case 2:
                    return isLandscape ? ClockDesignInfo.EASTERN_C_CLOCK_DESIGN2_FOLD_LANDSCAPE : ClockDesignInfo.EASTERN_C_CLOCK_DESIGN2_FOLD;
                case 4:
                    return isLandscape ? ClockDesignInfo.EASTERN_C_CLOCK_DESIGN2_PAD_LANDSCAPE : ClockDesignInfo.EASTERN_C_CLOCK_DESIGN2_PAD;
                default:
                    return ClockDesignInfo.EASTERN_C_CLOCK_DESIGN2;
            }
        }
    },
    EASTERN_B("eastern_b") {
        @Override
        public void computeImageRect(boolean isLandscape, int screenDisplayId, Context context, String wType, int[] clockTypeInfo, float totalWidth, float totalHeight, float bottomPadding, float heightPadding, float bitmapWidth, float bitmapHeight) {
            super.computeImageRect(isLandscape, screenDisplayId, context, wType, clockTypeInfo, totalWidth, totalHeight, bottomPadding, heightPadding, bitmapWidth, bitmapHeight);
            computeEasternImageRect(isLandscape, screenDisplayId, clockTypeInfo, wType, totalWidth, totalHeight, bottomPadding, heightPadding, bitmapWidth, bitmapHeight);
        }

        @Override
        public ClockDesignInfo.ClockDesign getDesignParams(int screenDisplayId, boolean isLandscape, int clockType) {
            // Same id mapping as CLASSIC_MAX; clockType has no effect for this style.
            switch (screenDisplayId) {
                case 2:
                    return isLandscape ? ClockDesignInfo.EASTERN_B_CLOCK_DESIGN_FOLD_LANDSCAPE : ClockDesignInfo.EASTERN_B_CLOCK_DESIGN_FOLD;
                case 4:
                    return isLandscape ? ClockDesignInfo.EASTERN_B_CLOCK_DESIGN_PAD_LANDSCAPE : ClockDesignInfo.EASTERN_B_CLOCK_DESIGN_PAD;
                default:
                    return ClockDesignInfo.EASTERN_B_CLOCK_DESIGN;
            }
        }
    },
    EASTERN_A("eastern_a") {
        @Override
        public void computeImageRect(boolean isLandscape, int screenDisplayId, Context context, String wType, int[] clockTypeInfo, float totalWidth, float totalHeight, float bottomPadding, float heightPadding, float bitmapWidth, float bitmapHeight) {
            super.computeImageRect(isLandscape, screenDisplayId, context, wType, clockTypeInfo, totalWidth, totalHeight, bottomPadding, heightPadding, bitmapWidth, bitmapHeight);
            computeEasternImageRect(isLandscape, screenDisplayId, clockTypeInfo, wType, totalWidth, totalHeight, bottomPadding, heightPadding, bitmapWidth, bitmapHeight);
        }

        @Override
        public ClockDesignInfo.ClockDesign getDesignParams(int screenDisplayId, boolean isLandscape, int clockType) {
            switch (screenDisplayId) {
                case 2:
                    return isLandscape ? ClockDesignInfo.EASTERN_A_CLOCK_DESIGN_FOLD_LANDSCAPE : ClockDesignInfo.EASTERN_A_CLOCK_DESIGN_FOLD;
                case 4:
                    return isLandscape ? ClockDesignInfo.EASTERN_A_CLOCK_DESIGN_PAD_LANDSCAPE : ClockDesignInfo.EASTERN_A_CLOCK_DESIGN_PAD;
                default:
                    return ClockDesignInfo.EASTERN_A_CLOCK_DESIGN;
            }
        }
    },
    PAD_EXCLUSIVE_A("pad_exclusive_a") {
        @Override
        public void computeImageRect(boolean isLandscape, int screenDisplayId, Context context, String wType, int[] clockTypeInfo, float totalWidth, float totalHeight, float bottomPadding, float heightPadding, float bitmapWidth, float bitmapHeight) {
            super.computeImageRect(isLandscape, screenDisplayId, context, wType, clockTypeInfo, totalWidth, totalHeight, bottomPadding, heightPadding, bitmapWidth, bitmapHeight);
            // The clock area comes from the common computation in PartRectColorUtils rather than
            // from a style-specific design.
            PartRectColorUtils.computeCommonClockStyleRect(isLandscape, totalWidth, totalHeight, bottomPadding, heightPadding, bitmapWidth, bitmapHeight);
        }
    },
    PAD_EXCLUSIVE_B("pad_exclusive_b") {
        @Override
        public void computeImageRect(boolean isLandscape, int screenDisplayId, Context context, String wType, int[] clockTypeInfo, float totalWidth, float totalHeight, float bottomPadding, float heightPadding, float bitmapWidth, float bitmapHeight) {
            super.computeImageRect(isLandscape, screenDisplayId, context, wType, clockTypeInfo, totalWidth, totalHeight, bottomPadding, heightPadding, bitmapWidth, bitmapHeight);
            PartRectColorUtils.computeCommonClockStyleRect(isLandscape, totalWidth, totalHeight, bottomPadding, heightPadding, bitmapWidth, bitmapHeight);
        }
    },
    PAD_EXCLUSIVE_C("pad_exclusive_c") {
        @Override
        public void computeImageRect(boolean isLandscape, int screenDisplayId, Context context, String wType, int[] clockTypeInfo, float totalWidth, float totalHeight, float bottomPadding, float heightPadding, float bitmapWidth, float bitmapHeight) {
            super.computeImageRect(isLandscape, screenDisplayId, context, wType, clockTypeInfo, totalWidth, totalHeight, bottomPadding, heightPadding, bitmapWidth, bitmapHeight);
            PartRectColorUtils.computeCommonClockStyleRect(isLandscape, totalWidth, totalHeight, bottomPadding, heightPadding, bitmapWidth, bitmapHeight);
        }
    },
    OVERSIZE_A("oversize_a") {
        @Override
        public void computeImageRect(boolean isLandscape, int screenDisplayId, Context context, String wType, int[] clockTypeInfo, float totalWidth, float totalHeight, float bottomPadding, float heightPadding, float bitmapWidth, float bitmapHeight) {
            super.computeImageRect(isLandscape, screenDisplayId, context, wType, clockTypeInfo, totalWidth, totalHeight, bottomPadding, heightPadding, bitmapWidth, bitmapHeight);
            // The padded size is cast to int before scaling, so fractional padding is dropped
            // first, unlike the styles that scale the float difference.
            int capsuleWidth = (int) (ClockDesignInfo.OVERSIZE_A_CAPSULE_DESIGN.width * (int) (totalWidth - bottomPadding) / bitmapWidth);
            int capsuleHeight = (int) (ClockDesignInfo.OVERSIZE_A_CAPSULE_DESIGN.height * (int) (totalHeight - heightPadding) / bitmapHeight);
            // The capsule sits in the top-right corner of the full width, with its right edge at
            // totalWidth and its top at 0. capsuleWidth 200 on a 1080-wide area gives left 880. No
            // padding shift is applied.
            PartRectColorUtils.setOversizeCapsuleRect(isLandscape, new Rect((int) (totalWidth - capsuleWidth), 0, (int) totalWidth, (int) capsuleHeight));
            PartRectColorUtils.computeCommonClockStyleRect(isLandscape, totalWidth, totalHeight, bottomPadding, heightPadding, bitmapWidth, bitmapHeight);
        }
    },
    OVERSIZE_B("oversize_b") {
        @Override
        public void computeImageRect(boolean isLandscape, int screenDisplayId, Context context, String wType, int[] clockTypeInfo, float totalWidth, float totalHeight, float bottomPadding, float heightPadding, float bitmapWidth, float bitmapHeight) {
            super.computeImageRect(isLandscape, screenDisplayId, context, wType, clockTypeInfo, totalWidth, totalHeight, bottomPadding, heightPadding, bitmapWidth, bitmapHeight);
            PartRectColorUtils.computeCommonClockStyleRect(isLandscape, totalWidth, totalHeight, bottomPadding, heightPadding, bitmapWidth, bitmapHeight);
        }
    },
    RHOMBUS("rhombus") {
        @Override
        public void computeImageRect(boolean isLandscape, int screenDisplayId, Context context, String wType, int[] clockTypeInfo, float totalWidth, float totalHeight, float bottomPadding, float heightPadding, float bitmapWidth, float bitmapHeight) {
            super.computeImageRect(isLandscape, screenDisplayId, context, wType, clockTypeInfo, totalWidth, totalHeight, bottomPadding, heightPadding, bitmapWidth, bitmapHeight);
            // Sizes scale from the padded area, but the rect is centred on the full totalWidth and
            // totalHeight, so no separate padding shift step follows.
            int rectWidth = (int) (ClockDesignInfo.RHOMBUS_CLOCK_DESIGN.width * (totalWidth - bottomPadding) / bitmapWidth);
            int rectHeight = (int) (ClockDesignInfo.RHOMBUS_CLOCK_DESIGN.height * (totalHeight - heightPadding) / bitmapHeight);
            // Integer halving after the cast: totalHeight 2400 with rectHeight 801 gives top 799
            // and bottom 1600.
            int rectTop = (int) (totalHeight - rectHeight) / 2;
            int rectBottom = (int) (totalHeight + rectHeight) / 2;
            int rectLeft = (int) (totalWidth - rectWidth) / 2;
            int rectRight = (int) (totalWidth + rectWidth) / 2;
            PartRectColorUtils.setClockStyleRect(isLandscape, new Rect(rectLeft, rectTop, rectRight, rectBottom));
        }
    },
    MAGAZINE_A("magazine_a") {
        @Override
        public void computeImageRect(boolean isLandscape, int screenDisplayId, Context context, String wType, int[] clockTypeInfo, float totalWidth, float totalHeight, float bottomPadding, float heightPadding, float bitmapWidth, float bitmapHeight) {
            super.computeImageRect(isLandscape, screenDisplayId, context, wType, clockTypeInfo, totalWidth, totalHeight, bottomPadding, heightPadding, bitmapWidth, bitmapHeight);
            int currentWidth = (int) (totalWidth - bottomPadding);
            int currentHeight = (int) (totalHeight - heightPadding);

            // clockTypeInfo needs at least two entries: index 0 is the clock alignment and index 1
            // the script alignment. A value of -1 in either means not supplied.
            int clockHorizontalAlign = clockTypeInfo[0];
            int scriptHorizontalAlign = clockTypeInfo[1];
            if (clockHorizontalAlign == -1 || scriptHorizontalAlign == -1) {
                // If either value is -1, both are replaced, so a supplied value is discarded when
                // its partner is missing.
                int[] lastLockInfo = PartRectColorUtils.getCurrentLockScreenInfo(context);
                //未传入对齐方式时，从当前锁屏信息获取水平对齐方式
                clockHorizontalAlign = lastLockInfo[0];
                scriptHorizontalAlign = lastLockInfo[1];
                Log.d(TAG, "MAGAZINE_A computeImageRect: clockTypeInfo" + Arrays.toString(lastLockInfo));
            }

            // The clock alignment is passed straight through as alignType. It is therefore read as
            // ALIGN_LEFT, ALIGN_CENTER or ALIGN_RIGHT, and any other value falls to the
            // left-aligned default. The key clockStyle makes computeMagazineAPosition use the
            // clock design.
            int[] clockRectInfo = computeMagazineAPosition("clockStyle", isLandscape, screenDisplayId, clockHorizontalAlign, totalWidth, totalHeight, bitmapWidth, bitmapHeight, currentWidth, currentHeight);
            // script msg 的对齐方式
            int alignTypeScript;
            // Script alignment uses a different code set and is mapped here: 102 and 105 to right,
            // 104 and 106 to centre, and anything else to left.
            switch (scriptHorizontalAlign) {
                case 102:
                case 105:
                    alignTypeScript = ALIGN_RIGHT;
                    break;
                case 104:
                case 106:
                    alignTypeScript = ALIGN_CENTER;
                    break;
                default:
                    alignTypeScript = ALIGN_LEFT;
                    break;
            }
            // An empty wType makes computeMagazineAPosition use the script design sizes.
            int[] textRectInfo = computeMagazineAPosition("", isLandscape, screenDisplayId, alignTypeScript, totalWidth, totalHeight, bitmapWidth, bitmapHeight, currentWidth, currentHeight);
            Rect clock = new Rect(clockRectInfo[0], clockRectInfo[1], clockRectInfo[2], clockRectInfo[3]);
            Rect script = new Rect(textRectInfo[0], textRectInfo[1], textRectInfo[2], textRectInfo[3]);

            // Both rects get the same vertical shift. Horizontal padding is not corrected for this
            // style, unlike CLASSIC.
            if (bottomPadding < 1 && heightPadding > 1) {
                int distance = (int) (heightPadding / 2);
                clock.set(clockRectInfo[0], clockRectInfo[1] + distance, clockRectInfo[2], clockRectInfo[3] + distance);
                script.set(textRectInfo[0], textRectInfo[1] + distance, textRectInfo[2], textRectInfo[3] + distance);
            }
            PartRectColorUtils.setMagazineScriptRect(isLandscape, script);
            PartRectColorUtils.setClockStyleRect(isLandscape, clock);
        }
    },
    MAGAZINE_B("magazine_b") {
        @Override
        public void computeImageRect(boolean isLandscape, int screenDisplayId, Context context, String wType, int[] clockTypeInfo, float totalWidth, float totalHeight, float bottomPadding, float heightPadding, float bitmapWidth, float bitmapHeight) {
            super.computeImageRect(isLandscape, screenDisplayId, context, wType, clockTypeInfo, totalWidth, totalHeight, bottomPadding, heightPadding, bitmapWidth, bitmapHeight);
            int currentWidth = (int) (totalWidth - bottomPadding);
            // Truncated height, kept as float.
            float currentHeight = (int) (totalHeight - heightPadding);
            int rectTop = (int) (ClockDesignInfo.MAGAZINE_B_CLOCK_DESIGN.top * currentHeight / bitmapHeight);
            // The bottom is derived from top plus scaled height rather than from a design bottom
            // value.
            int rectBottom = (int) (ClockDesignInfo.MAGAZINE_B_CLOCK_DESIGN.height * currentHeight / bitmapHeight) + rectTop;
            int rectScriptTop = (int) (ClockDesignInfo.MAGAZINE_B_SCRIPT_DESIGN.top * currentHeight / bitmapHeight);
            // Portrait on a pad swaps in only the pad script top; the script height and width
            // still come from MAGAZINE_B_SCRIPT_DESIGN. This check uses isPad, not
            // screenDisplayId.
            if (!isLandscape && PartRectColorUtils.isPad()) {
                rectScriptTop = (int) (ClockDesignInfo.MAGAZINE_B_SCRIPT_DESIGN_PAD.top * currentHeight / bitmapHeight);
            }
            int rectScriptBottom = (int) (ClockDesignInfo.MAGAZINE_B_SCRIPT_DESIGN.height * currentHeight / bitmapHeight) + rectScriptTop;
            float rectScriptWidth = (int) (ClockDesignInfo.MAGAZINE_B_SCRIPT_DESIGN.width * currentWidth / bitmapWidth);
            int rectScriptLeft = (int) ((totalWidth - rectScriptWidth) / 2);
            int rectScriptRight = (int) ((totalWidth + rectScriptWidth) / 2);
            // The clock band spans the full width; only its vertical extent comes from the design.
            Rect clock = new Rect(0, rectTop, (int) totalWidth, rectBottom);
            Rect script = new Rect(rectScriptLeft, rectScriptTop, rectScriptRight, rectScriptBottom);

            if (bottomPadding < 1) {
                if (heightPadding > 1) {
                    int distance = (int) (heightPadding / 2);
                    clock.set(0, rectTop + distance, (int) totalWidth, rectBottom + distance);
                    script.set(rectScriptLeft, rectScriptTop + distance, rectScriptRight, rectScriptBottom + distance);
                }
            } else {
                // With horizontal padding, only the clock band is inset by half the padding on
                // each side. The script rect stays as computed, centred on totalWidth.
                int distance = (int) (bottomPadding / 2);
                clock.set(distance, rectTop, (int) (totalWidth - distance), rectBottom);
            }
            PartRectColorUtils.setMagazineScriptRect(isLandscape, script);
            PartRectColorUtils.setClockStyleRect(isLandscape, clock);
        }
    },
    MAGAZINE_C("magazine_c") {
        @Override
        public void computeImageRect(boolean isLandscape, int screenDisplayId, Context context, String wType, int[] clockTypeInfo, float totalWidth, float totalHeight, float bottomPadding, float heightPadding, float bitmapWidth, float bitmapHeight) {
            super.computeImageRect(isLandscape, screenDisplayId, context, wType, clockTypeInfo, totalWidth, totalHeight, bottomPadding, heightPadding, bitmapWidth, bitmapHeight);
            PartRectColorUtils.computeCommonClockStyleRect(isLandscape, totalWidth, totalHeight, bottomPadding, heightPadding, bitmapWidth, bitmapHeight);
        }
    },
    DOODLE("doodle") {
        @Override
        public void computeImageRect(boolean isLandscape, int screenDisplayId, Context context, String wType, int[] clockTypeInfo, float totalWidth, float totalHeight, float bottomPadding, float heightPadding, float bitmapWidth, float bitmapHeight) {
            // DOODLE does not call the base method. The status bar rect is computed only when
            // getWallpaperEffectType(context, 2) returns 0. The icon and fingerprint, full-image
            // and common clock rects are computed on every call, in the base order.
            if (PartRectColorUtils.getWallpaperEffectType(context, 2) == 0) {
                PartRectColorUtils.computeCommonStatusBarRect(isLandscape, totalWidth, totalHeight, bottomPadding, heightPadding, bitmapWidth, bitmapHeight, ClockDesignInfo.STATUS_BAR_DESIGN);
            }
            PartRectColorUtils.computeIconAndFingerPrintRect(isLandscape, totalWidth, totalHeight, bottomPadding, heightPadding, bitmapWidth, bitmapHeight);
            PartRectColorUtils.computeFullImageRect(totalWidth, totalHeight, bottomPadding, heightPadding);
            PartRectColorUtils.computeCommonClockStyleRect(isLandscape, totalWidth, totalHeight, bottomPadding, heightPadding, bitmapWidth, bitmapHeight);
        }
    },
    SMART_FRAME("smart_frame") {
        @Override
        public void computeImageRect(boolean isLandscape, int screenDisplayId, Context context, String wType, int[] clockTypeInfo, float totalWidth, float totalHeight, float bottomPadding, float heightPadding, float bitmapWidth, float bitmapHeight) {
            super.computeImageRect(isLandscape, screenDisplayId, context, wType, clockTypeInfo, totalWidth, totalHeight, bottomPadding, heightPadding, bitmapWidth, bitmapHeight);
            PartRectColorUtils.computeCommonClockStyleRect(isLandscape, totalWidth, totalHeight, bottomPadding, heightPadding, bitmapWidth, bitmapHeight);
        }
    },
    DEPTH_PETS("depth_pets") {
        @Override
        public void computeImageRect(boolean isLandscape, int screenDisplayId, Context context, String wType, int[] clockTypeInfo, float totalWidth, float totalHeight, float bottomPadding, float heightPadding, float bitmapWidth, float bitmapHeight) {
            super.computeImageRect(isLandscape, screenDisplayId, context, wType, clockTypeInfo, totalWidth, totalHeight, bottomPadding, heightPadding, bitmapWidth, bitmapHeight);
            PartRectColorUtils.computeCommonClockStyleRect(isLandscape, totalWidth, totalHeight, bottomPadding, heightPadding, bitmapWidth, bitmapHeight);
        }
    };
    private final String type;
    /**
     * Filled once in the static block from values(), keyed by each constant's type string. Enum
     * static initialisers run after all constants are built, so values() is complete there.
     */
    private static final Map<String, RectCalculable> TYPE_CACHE;
    private static final String TAG = "RectCalculable";

    static {
        TYPE_CACHE = new HashMap<>(values().length);
        for (RectCalculable templateType : values()) {
            // put overwrites on a repeated key, so type strings must stay distinct for each
            // constant to be reachable.
            TYPE_CACHE.put(templateType.getType(), templateType);
        }
    }

    RectCalculable(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Shared work of every constant except DOODLE, which repeats it with a condition. Throughout
     * this enum, bottomPadding is subtracted from totalWidth and heightPadding from totalHeight to
     * get the area the bitmap scales into.
     */
    public void computeImageRect(boolean isLandscape, int screenDisplayId, Context context, String wType, int[] clockTypeInfo, float totalWidth, float totalHeight, float bottomPadding, float heightPadding, float bitmapWidth, float bitmapHeight) {
        PartRectColorUtils.computeCommonStatusBarRect(isLandscape, totalWidth, totalHeight, bottomPadding, heightPadding, bitmapWidth, bitmapHeight, ClockDesignInfo.STATUS_BAR_DESIGN);
        PartRectColorUtils.computeIconAndFingerPrintRect(isLandscape, totalWidth, totalHeight, bottomPadding, heightPadding, bitmapWidth, bitmapHeight);
        PartRectColorUtils.computeFullImageRect(totalWidth, totalHeight, bottomPadding, heightPadding);
    }

    /**
     * Null or empty strings and unknown types both resolve to CLASSIC, so callers never get null.
     * The lookup is case sensitive: fromType("rhombus") gives RHOMBUS, but fromType("Rhombus")
     * gives CLASSIC.
     */
    public static RectCalculable fromType(String type) {
        if (TextUtils.isEmpty(type)) {
            return CLASSIC;
        }
        return TYPE_CACHE.getOrDefault(type, CLASSIC);
    }


    /**
     * Alignment codes read by computeMagazineAPosition; any other value is treated as left.
     */
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_CENTER = 2;
    public static final int ALIGN_RIGHT = 3;
    /**
     * Must match the wType literal that MAGAZINE_A passes for its clock rect.
     */
    private static final String CLOCK_GRAVITY_KEY = "clockStyle";


    /**
     * Returns {left, top, right, bottom}, or an empty array when the resolved constant's
     * getDesignParams returns null, as the base version does. Sizes scale from the padded area,
     * and the rect is centred on the full totalWidth. Half of heightPadding is always added to top
     * and bottom, whatever bottomPadding is. Example: totalWidth, current width and bitmap width
     * all 1080 with design width 600 give left 240 and right 840. Design top 300, current and
     * bitmap height 2400 and heightPadding 200 give top 400.
     */
    private static int[] centerHorizontallyCalculable(String wType, boolean isLandscape, int screenDisplayId, int clockGravityType, float totalWidth,
                                                      float bitmapWith, float bitmapHeight, float bottomPadding, float heightPadding,
                                                      float currentWith, float currentHeight) {
        // The design is looked up through wType, not the calling constant, and clockGravityType is
        // forwarded as the clockType variant selector.
        ClockDesignInfo.ClockDesign clock = fromType(wType).getDesignParams(screenDisplayId, isLandscape, clockGravityType);
        if (clock == null) {
            return new int[0];
        }
        int[] result = new int[4];
        float rectTop = clock.top * currentHeight / bitmapHeight;
        float heightOffset = heightPadding / 2;
        // Width is truncated to whole pixels before centering, while top and bottom stay float
        // until the final casts.
        float rectWidth = (int) (currentWith * clock.width / bitmapWith);
        float rectBottom = clock.bottom * currentHeight / bitmapHeight + heightOffset;
        int rectLeft = (int) ((totalWidth - rectWidth) / 2);

        result[0] = rectLeft;
        result[1] = (int) (rectTop + heightOffset);
        result[2] = (int) (rectLeft + rectWidth);
        result[3] = (int) rectBottom;
        return result;
    }

    private static int[] computeClassicMaxClockPosition(boolean isLandscape, int screenDisplayId, float totalWidth,
                                                        float bitmapWith, float bitmapHeight, float bottomPadding, float heightPadding,
                                                        float currentWith, float currentHeight) {
        // The type is fixed to classic_max, so the CLASSIC_MAX designs are used for every caller.
        // -1 fills the variant slot, which that override ignores.
        return centerHorizontallyCalculable("classic_max", isLandscape, screenDisplayId, -1, totalWidth, bitmapWith, bitmapHeight, bottomPadding, heightPadding,
                currentWith, currentHeight);
    }


    private static void computeEasternImageRect(boolean isLandscape, int screenDisplayId, int[] clockTypeInfo, String wType, float totalWidth, float totalHeight, float bottomPadding, float heightPadding, float bitmapWidth, float bitmapHeight) {
        int currentWidth = (int) (totalWidth - bottomPadding);
        int currentHeight = (int) (totalHeight - heightPadding);
        // Only clockTypeInfo[0] is read, so the array needs at least one entry. EASTERN_C
        // interprets it, while the A and B overrides ignore it.
        int[] rectInfo = computeEasternClockPosition(wType, isLandscape, screenDisplayId, clockTypeInfo[0], totalWidth, bitmapWidth, bitmapHeight, bottomPadding, heightPadding, currentWidth, currentHeight);
        PartRectColorUtils.setClockStyleRect(isLandscape, new Rect(rectInfo[0], rectInfo[1], rectInfo[2], rectInfo[3]));
    }

    /**
     * Public entry for the eastern styles. It adds nothing to centerHorizontallyCalculable, so its
     * result has the same layout and the same empty-array case.
     */
    public static int[] computeEasternClockPosition(String wType, boolean isLandscape, int screenDisplayId, int clockType, float totalWidth,
                                                    float bitmapWith, float bitmapHeight, float bottomPadding, float heightPadding,
                                                    float currentWith, float currentHeight) {
        // 支持多种样式的a\b\c笔记风格，不同时钟样式设计参数不一样。
        return centerHorizontallyCalculable(wType, isLandscape, screenDisplayId, clockType, totalWidth, bitmapWith, bitmapHeight, bottomPadding,
                heightPadding, currentWith, currentHeight);
    }

    /**
     * Returns {left, top, right, bottom} scaled to the padded area, without the vertical shift,
     * which MAGAZINE_A applies afterwards. Script sizes are the default. The key clockStyle
     * switches height and width to the clock design and picks top by device id 2 or 4 and
     * orientation.
     */
    public static int[] computeMagazineAPosition(String wType, boolean isLandscape, int screenDisplayId,
                                                 int alignType, float totalWidth, float totalHeight, float bitmapWidth,
                                                 float bitmapHeight, float currentWidth, float currentHeight) {
        float top = ClockDesignInfo.MAGAZINE_A_SCRIPT_DESIGN.top;
        float height = ClockDesignInfo.MAGAZINE_A_SCRIPT_DESIGN.height;
        float width = ClockDesignInfo.MAGAZINE_A_SCRIPT_DESIGN.width;
        if (CLOCK_GRAVITY_KEY.equals(wType)) {
            height = ClockDesignInfo.MAGAZINE_A_CLOCK_DESIGN.height;
            width = ClockDesignInfo.MAGAZINE_A_CLOCK_DESIGN.width;
            switch (screenDisplayId) {
                case 2:
                    top = isLandscape ? ClockDesignInfo.MAGAZINE_A_CLOCK_DESIGN_FOLD_LANDSCAPE.top : ClockDesignInfo.MAGAZINE_A_CLOCK_DESIGN_FOLD.top;
                    break;
                case 4:
                    top = isLandscape ? ClockDesignInfo.MAGAZINE_A_CLOCK_DESIGN_PAD_LANDSCAPE.top : ClockDesignInfo.MAGAZINE_A_CLOCK_DESIGN_PAD.top;
                    break;
                default:
                    top = ClockDesignInfo.MAGAZINE_A_CLOCK_DESIGN.top;
                    break;
            }
        }
        float rectTop = top * currentHeight / bitmapHeight;
        float rectBottom = rectTop + height * currentHeight / bitmapHeight;
        // Horizontal placement uses the full totalWidth. With totalWidth 1080 and rectWidth 500,
        // centre gives 290 to 790, right gives 580 to 1080, and left or any unknown code gives 0
        // to 500.
        float rectWidth = (int) (width * currentWidth / bitmapWidth);
        int rectLeft = 0;
        int rectRight = (int) totalWidth;
        switch (alignType) {
            case ALIGN_CENTER:
                rectLeft = (int) ((totalWidth - rectWidth) / 2);
                rectRight = (int) ((totalWidth + rectWidth) / 2);
                break;
            case ALIGN_RIGHT:
                rectLeft = (int) (totalWidth - rectWidth);
                break;
            case ALIGN_LEFT:
            default:
                rectRight = (int) rectWidth;
                break;
        }
        return new int[]{rectLeft, (int) rectTop, rectRight, (int) rectBottom};
    }

    /**
     * Default for styles without device-specific designs. A null here makes
     * centerHorizontallyCalculable return an empty array, so a style routed through that helper
     * needs an override.
     */
    public ClockDesignInfo.ClockDesign getDesignParams(int screenDisplayId, boolean isLandscape, int clockType){
        return null;
    }
}
