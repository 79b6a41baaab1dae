/*
 * Checked exception carrying only a message; ThemeExistException extends it for the duplicate
 * case.
 */
package com.miui.aod.theme;

public class ThemeInvalidException extends Exception {

    public ThemeInvalidException(String message) {
        super(message);
    }
}
