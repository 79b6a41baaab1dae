/*
 * Holds one constant, a gallery path built by appending to the MiCloudConstants gallery base URL.
 */
package cn.sybedor.kss.implement;

import com.xiaomi.micloudsdk.utils.MiCloudConstants;

public class KssDownloadFile {
    public static final String HTTPHOST_GALLERY_V1 = MiCloudConstants.URL.URL_GALLERY_BASE + "/mic/v1/gallery";

}
