/*
 * Signals that a theme is already stored and hands that ThemeEntity to the catcher, which
 * ThemeDataManager then looks up in history.
 */
package com.miui.aod.theme;

import com.miui.aod.db.ThemeEntity;

public class ThemeExistException extends ThemeInvalidException {

    public final ThemeEntity mThemeEntity;

    public ThemeExistException(ThemeEntity themeEntity) {
        super("already exist theme id:" + themeEntity.getName());
        mThemeEntity = themeEntity;
    }
}
