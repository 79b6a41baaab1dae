/*
 * Abstract base request class holding a URL constant built by appending a fixed path to the
 * rich-media base URL.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

import com.xiaomi.micloudsdk.utils.MiCloudConstants;

abstract class Request {
    protected static final String USER_FULL_URL = MiCloudConstants.URL.URL_RICH_MEDIA_BASE + "/mic/file/v2/user/full";
}
