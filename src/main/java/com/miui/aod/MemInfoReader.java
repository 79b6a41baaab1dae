package com.miui.aod;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the device's total memory from /proc/meminfo.
 */
public final class MemInfoReader {

    private static final String TAG = "MemInfoReader";

    private MemInfoReader() {
    }

    /** The MemTotal figure in kB as text, or "" when it can't be read. */
    public static String getMemTotal() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    String[] parts = line.substring("MemTotal:".length()).trim().split("\\s+");
                    return parts[0];
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "error...", e);
        }
        return "";
    }
}
