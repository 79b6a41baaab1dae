/*
 * Removes emoji from text as it is typed or pasted by copying only the code points in the inserted
 * range that Utils.isEmojiCharacter rejects.
 */
package com.miui.aod.util;

import android.text.InputFilter;
import android.text.Spanned;

import com.miui.aod.Utils;

public class EmojiInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder sb = new StringBuilder();

        while (start < end) {
            int codePoint = Character.codePointAt(source, start);
            // Stepping by charCount keeps a surrogate pair together, so a two-char emoji is kept
            // or dropped whole.
            int charCount = Character.charCount(codePoint);

            if (!Utils.isEmojiCharacter(codePoint)) { // Do not match emoji characters
                for (int i = 0; i < charCount; i++) {
                    sb.append(source.charAt(start + i));
                }
            }
            start += charCount;
        }
        // The returned builder replaces the whole inserted range, so an all-emoji paste inserts
        // nothing.
        return sb;
    }
}
