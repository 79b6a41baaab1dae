/*
 * Connects to finalUrl and stores the reported content length in fileSize[0] for whoever runs the
 * task; an IOException leaves that slot unchanged.
 */
package com.xiaomi.aicr.common;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

class FileSizeTask implements Runnable {
    long[] fileSize;
    String finalUrl;

    @Override
    public void run() {
        try {
            URL url = new URL(finalUrl);
            URLConnection conn = url.openConnection();
            conn.connect();
            fileSize[0] = conn.getContentLengthLong();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
