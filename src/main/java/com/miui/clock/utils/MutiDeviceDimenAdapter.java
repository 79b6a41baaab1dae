/*
 * Resolves a dimension for the current device. It appends a suffix to the entry name of the given
 * resource, chosen from DeviceConfig.getDesignDp and the screen orientation. It then looks up the
 * suffixed name as a dimen in this package and reads it through DeviceConfig.getDimen.
 */
package com.miui.clock.utils;

import android.content.Context;
import android.content.res.Configuration;

public class MutiDeviceDimenAdapter {
    public static int getMultiDeviceDimen(Context context, int origin, boolean isSimple) {
        float deviceWidth = DeviceConfig.getDesignDp(context);
        boolean isLandMode = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        String adatpterDimenName = context.getResources().getResourceEntryName(origin);
        // Widths 320, 392 and 676, and any width not listed, keep the base name. 696 selects _fold
        // and 711 selects _pad, with _land added only in landscape when isSimple is false; for
        // example clock_size at 696 in landscape becomes clock_size_fold_land.
        if (!(deviceWidth == 320.0f || deviceWidth == 392.0f || deviceWidth == 676.0f)) {
            if (deviceWidth == 696.0f) {
                if (isLandMode && !isSimple) {
                    adatpterDimenName = adatpterDimenName + "_fold_land";
                } else {
                    adatpterDimenName = adatpterDimenName + "_fold";
                }
            } else if (deviceWidth == 711.0f) {
                if (isLandMode && !isSimple) {
                    adatpterDimenName = adatpterDimenName + "_pad_land";
                } else {
                    adatpterDimenName = adatpterDimenName + "_pad";
                }
            }
        }
        try {
            return DeviceConfig.getDimen(context.getResources().getIdentifier(adatpterDimenName, "dimen", context.getPackageName()), context);
        } catch (Exception e) {
            // If resolving or reading the suffixed name throws, the unsuffixed origin id is used
            // instead.
            return DeviceConfig.getDimen(origin, context);
        }
    }
}
