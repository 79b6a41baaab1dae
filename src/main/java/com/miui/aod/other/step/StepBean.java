/*
 * An immutable snapshot of one row from the health provider's simple steps path. It holds a status
 * code, display text for title, content and unit, an icon value, and two intent URI strings.
 * createStepBean builds it from a cursor column by column, and toBeanString formats it for logs.
 * equals compares all seven fields with nulls handled, so ComponentLiveData can skip updates that
 * repeat the current value.
 */
package com.miui.aod.other.step;

import android.database.Cursor;

import androidx.annotation.Nullable;

public final class StepBean {
    /**
     * StepUtils treats code "0" as active, and hasAchieveTarget parses content as the step count.
     */
    public final String code;
    public final String title;
    public final String content;
    public final String unit;
    public final String icon;
    /**
     * Both URI fields are strings that StepUtils passes to Intent.parseUri when launching.
     */
    public final String setup_uri;
    public final String privacy_grant_uri;

    private StepBean(String code,
                     String title,
                     String content,
                     String unit,
                     String icon,
                     String setupUri,
                     String privacyGrantUri) {
        this.code = code;
        this.title = title;
        this.content = content;
        this.unit = unit;
        this.icon = icon;
        this.setup_uri = setupUri;
        this.privacy_grant_uri = privacyGrantUri;
    }

    /**
     * Null fields show as "null" in the output.
     */
    public String toBeanString() {
        return "code:" + code + ",title:" + title + ",content:" + content + ",unit:" + unit + ",icon:" + icon + ",setup_uri:" + setup_uri + ",privacy_grant_uri:" + privacy_grant_uri;
    }

    /**
     * Uses only the first row and never returns null; a missing column leaves just that field
     * null, so a cursor holding only code and content gives five null fields.
     */
    public static StepBean createStepBean(Cursor cursor) {
        cursor.moveToFirst();
        String code;
        String title;
        String content;
        String unit;
        String icon;
        String setupUri;
        String privacyGrantUri;

        // getColumnIndex returns -1 for a column the cursor lacks, which the >= 0 tests turn into
        // null.
        int columnIndex = cursor.getColumnIndex("code");
        if (columnIndex >= 0) {
            code = cursor.getString(columnIndex);
        } else {
            code = null;
        }

        columnIndex = cursor.getColumnIndex("title");
        if (columnIndex >= 0) {
            title = cursor.getString(columnIndex);
        } else {
            title = null;
        }

        columnIndex = cursor.getColumnIndex("content");
        if (columnIndex >= 0) {
            content = cursor.getString(columnIndex);
        } else {
            content = null;
        }

        columnIndex = cursor.getColumnIndex("unit");
        if (columnIndex >= 0) {
            unit = cursor.getString(columnIndex);
        } else {
            unit = null;
        }

        columnIndex = cursor.getColumnIndex("icon");
        if (columnIndex >= 0) {
            icon = cursor.getString(columnIndex);
        } else {
            icon = null;
        }

        columnIndex = cursor.getColumnIndex("setup_uri");
        if (columnIndex >= 0) {
            setupUri = cursor.getString(columnIndex);
        } else {
            setupUri = null;
        }

        columnIndex = cursor.getColumnIndex("privacy_grant_uri");
        if (columnIndex >= 0) {
            privacyGrantUri = cursor.getString(columnIndex);
        } else {
            privacyGrantUri = null;
        }

        return new StepBean(code, title, content, unit, icon, setupUri, privacyGrantUri);
    }

    /**
     * Compares code, title, content, unit, icon, privacy_grant_uri and setup_uri in that order and
     * returns false at the first mismatch.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof StepBean)) {
            return false;
        } else {
            StepBean bean = (StepBean) obj;
            // Each field uses two tests: the first rejects this null against a non-null other, and
            // the second compares values when this one is non-null; both null passes, so code null
            // against "0" is false.
            if (this.code != null || bean.code == null) {
                if (this.code == null || this.code.equals(bean.code)) {
                    if (this.title != null || bean.title == null) {
                        if (this.title == null || this.title.equals(bean.title)) {
                            if (this.content != null || bean.content == null) {
                                if (this.content == null || this.content.equals(bean.content)) {
                                    if (this.unit != null || bean.unit == null) {
                                        if (this.unit == null || this.unit.equals(bean.unit)) {
                                            if (this.icon != null || bean.icon == null) {
                                                if (this.icon == null || this.icon.equals(bean.icon)) {
                                                    if (this.privacy_grant_uri != null || bean.privacy_grant_uri == null) {
                                                        if (this.privacy_grant_uri == null || this.privacy_grant_uri.equals(bean.privacy_grant_uri)) {
                                                            // setup_uri repeats the same two-test pattern as the
                                                            // last field, and equal values here return true.
                                                            if (this.setup_uri == null && bean.setup_uri != null)
                                                                return false;
                                                            if (this.setup_uri == null) {
                                                                return true;
                                                            }

                                                            return this.setup_uri.equals(bean.setup_uri);
                                                        } else return false;
                                                    } else return false;
                                                } else return false;
                                            } else return false;
                                        } else return false;
                                    } else return false;
                                } else return false;
                            } else return false;
                        } else return false;
                    } else return false;
                } else return false;
            } else return false;
        }
    }
}
