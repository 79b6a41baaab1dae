/*
 * Builds the service base strings once, when the class is loaded, by adding fixed paths to one
 * shared base. Changing the system property after that has no effect on these constants.
 */
package com.xiaomi.micloudsdk.utils;

/**
 * Base addresses of the cloud services. No cloud server is part of this build: every base comes
 * from the system property "micloud.base_url", which points at this machine unless set.
 */
public class MiCloudConstants {
    private static final String BASE = System.getProperty("micloud.base_url", "http://127.0.0.1:8080");

    /**
     * The nested classes group the constants by service; all of them start from the same BASE.
     */
    public static class URL {
        public static final String URL_GALLERY_BASE = BASE + "/gallery";
        public static final String URL_RICH_MEDIA_BASE = BASE + "/richmedia";
    }

    public static class PDC {
        public static final String URL_SYNC_BASE = BASE + "/pdc";
    }
}
