/*
 * Accepts directory entries whose names begin with prefix; the directory argument is not
 * consulted.
 */
package com.miui.launcher.utils;

import java.io.File;
import java.io.FilenameFilter;

class PrefixFilenameFilter implements FilenameFilter {
    String prefix;

    PrefixFilenameFilter() {
    }

    public boolean accept(File dir, String name) {
        // prefix must be set before use.
        return name.startsWith(this.prefix);
    }
}
