/*
 * Tracks an upload chunk size that follows the device's network state. A broadcast receiver
 * recomputes mCurrentUploadChunk through getChunkSize each time it fires, so the field holds the
 * size for the latest network change it has seen. getChunkSize first checks the active network's
 * connection and metering, then falls back to the mobile network's state. isWifi and
 * getActiveNetworkType report the active network type, with -1 standing for "unknown".
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class Utils {
    private int mCurrentUploadChunk;
    private class DownloadFileInfo {
    }

    private class NetworkConnectivityChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mCurrentUploadChunk = getChunkSize(context);
        }
    }

    private static boolean isWifi(Context context) {
        return getActiveNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }

    private static int getActiveNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            // -1 matches no ConnectivityManager type constant, so isWifi returns false when the
            // service or the active network is absent.
            return -1;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return -1;
        }
        return networkInfo.getType();
    }

    // Upload chunk size in bytes for the current network, 0 when no usable network is found.
    private int getChunkSize(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nf = connectivityManager.getActiveNetworkInfo();
        if (nf != null && nf.isConnected()) {
            // A connected, unmetered network gets 102400 bytes. A metered one gets 51200 only if
            // it is Wi-Fi; any other metered network falls through to the mobile check below.
            if (!connectivityManager.isActiveNetworkMetered()) {
                return 102400;
            } else if (isWifi(context)) {
                return 51200;
            }
        }

        // Example: a metered cellular connection skips both returns above and reaches this check.
        // A CONNECTED mobile network then yields 51200, and any other state or a missing mobile
        // entry yields 0.
        NetworkInfo ni = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (ni == null) {
            return 0;
        } else {
            NetworkInfo.State state = ni.getState();
            return NetworkInfo.State.CONNECTED == state ? 51200 : 0;
        }
    }
}
