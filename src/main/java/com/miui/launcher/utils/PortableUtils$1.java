package com.miui.launcher.utils;

import java.io.File;
import java.io.FilenameFilter;

class PortableUtils1 implements FilenameFilter {
    String prefix;

    PortableUtils1() {
    }

    public boolean accept(File dir, String name) {
        // prefix must be set before use.
        return name.startsWith(this.prefix);
    }
}
