/*
 * Holds one Handler bound to the main looper for callers to share, and a helper that builds a list
 * from data elements picked by index.
 */
package com.miui.aod.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class AodUtils {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * get main thread handler
     */
    public static Handler getMainHandler() {
        return sHandler;
    }


    /**
     * When edges is null or empty, or edges[0] is -2, data itself is returned. When edges[0] is
     * -1, a new empty list is returned. Otherwise data.get(e) is collected for each index e, so
     * edges {2, 0} gives [data[2], data[0]].
     */
    public static List getClusterData(List data, int[] edges) {
        List clusterData = new ArrayList();
        if (edges == null || edges.length <= 0) {
            return data;
        }
        for (int i = 0; i < edges.length; i++) {
            if (i == 0) {
                if (edges[i] == -1) {
                    return clusterData;
                } else if (edges[i] == -2) {
                    return data;
                }
            }
            clusterData.add(data.get(edges[i]));
        }
        return clusterData;
    }
}
