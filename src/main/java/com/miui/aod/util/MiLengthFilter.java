/*
 * An input filter that limits text by a weighted length: each CJK code point counts 3, control
 * code points count 0, and all others count 1. On each edit it weighs the existing text minus the
 * range being replaced, then accepts, trims or drops the inserted text. Through onExccedLimit it
 * tells the subclass whether the limit was hit.
 */
package com.miui.aod.util;

import android.text.InputFilter;
import android.text.Spanned;

import com.miui.aod.Utils;

public abstract class MiLengthFilter implements InputFilter {
    private final int mMax; // The max length, chinese char is 3*English_char

    private static final int CJK_TIMES_E = 3;

    public MiLengthFilter(int max) {
        mMax = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        int sourceRealCount = getRealCount(source, start, end);
        int destSubRealCount = getRealCount(dest, dstart, dend);
        int destLength = getRealCount(dest, 0, dest.length());
        // This is the budget left for the inserted text: with max 10, existing weight 8 and a
        // replaced range of weight 2, keep is 10 - (8 - 2) = 4.
        int keep = mMax - (destLength - destSubRealCount);
        if (keep <= 0) {
            onExccedLimit(true);
            return "";
        } else if (keep >= sourceRealCount) {
            onExccedLimit(false);
            return null; // keep original
        } else {
            onExccedLimit(true);
        }

        // Example: with keep 4 and source "中ab", the running weight goes 3, then 4, which equals
        // keep, so 2 leading code points are kept.
        int keepCharCount = getKeepCharCount(source, start, end, keep);
        if (keepCharCount <= 0) {
            return "";
        }
        keep = keepCharCount + start;
        // Backs off one char when the cut would end on a high surrogate, so a surrogate pair is
        // not split; if that leaves nothing, the insertion is dropped.
        if (Character.isHighSurrogate(source.charAt(keep - 1))) {
            --keep;
            if (keep == start) {
                return "";
            }
        }
        return source.subSequence(start, keep);
    }

    private int getRealCount(CharSequence s, int start, int end) {
        int realCount = 0;
        int index = start;
        while (index < end) {
            // Steps by code point, so a surrogate pair is weighed once.
            int code = Character.codePointAt(s, index);
            index += Character.charCount(code);
            if (Utils.isCJKCharacter(code)) {
                realCount += CJK_TIMES_E;
            } else if (!Utils.isControlCharactor(code)) {
                realCount += 1;
            }
        }
        return realCount;
    }

    // Number of leading characters whose real count fits into max.
    private int getKeepCharCount(CharSequence s, int start, int end, int max) {
        int realCount = 0;
        int keepCount = 0;
        int index = start;
        while (index < end) {
            int code = Character.codePointAt(s, index);
            int charCount = Character.charCount(code);
            if (Utils.isCJKCharacter(code)) {
                realCount += CJK_TIMES_E;
            } else if (!Utils.isControlCharactor(code)) {
                realCount += 1;
            }
            keepCount++;
            if (realCount == max) {
                return keepCount;
            }
            if (realCount > max) {
                return keepCount - 1;
            }
            index += charCount;
        }
        // Reached only when the whole range weighs less than max; filter calls this only after
        // finding that the source outweighs keep.
        return 0;
    }

    public int getMax() {
        return mMax;
    }

    public abstract void onExccedLimit(boolean exceed);
}
