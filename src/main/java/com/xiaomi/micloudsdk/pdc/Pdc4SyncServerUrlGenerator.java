/*
 * Builds the relative paths and full URLs for the PDC v4.1 record endpoints, each full URL being
 * MiCloudConstants.PDC.URL_SYNC_BASE followed by the path. The app id, space id and, for delete
 * and update, the record id are URL-encoded before they are placed into the path. The full URLs
 * serve the adapter's direct requests and the bare paths its request-JSON builders.
 */
package com.xiaomi.micloudsdk.pdc;

import com.xiaomi.micloudsdk.utils.MiCloudConstants;
import com.xiaomi.opensdk.pdc.DeleteOperation;
import com.xiaomi.opensdk.pdc.UpdateOperation;

import java.net.URLEncoder;

/**
 * Holds no state, so one instance can serve any number of apps and spaces.
 */
public class Pdc4SyncServerUrlGenerator {

    public String getCreateRequestUrl(String appId, String spaceId) {
        return MiCloudConstants.PDC.URL_SYNC_BASE + getCreateRequestPath(appId, spaceId);
    }

    /**
     * URLEncoder turns a space into '+' and '/' into "%2F", so appId "a b" and spaceId "s" give
     * "/mic/pdc/v4.1/apps/a+b/spaces/s/records" and no id can add a path segment.
     */
    public String getCreateRequestPath(String appId, String spaceId) {
        return String.format("/mic/pdc/v4.1/apps/%s/spaces/%s/records",
                        URLEncoder.encode(appId),
                        URLEncoder.encode(spaceId));
    }

    public String getDeleteRequestUrl(String appId, String spaceId, DeleteOperation operation) {
        return MiCloudConstants.PDC.URL_SYNC_BASE
                + getDeleteRequestPath(appId, spaceId, operation);
    }

    /**
     * The encoded record id comes before the "delete" action segment; encoding a null id throws
     * NullPointerException.
     */
    public String getDeleteRequestPath(String appId, String spaceId, DeleteOperation operation) {
        return String.format("/mic/pdc/v4.1/apps/%s/spaces/%s/records/%s/delete",
                URLEncoder.encode(appId),
                URLEncoder.encode(spaceId),
                URLEncoder.encode(operation.getId()));
    }

    public String getUpdateRequestUrl(String appId, String spaceId, UpdateOperation operation) {
        return MiCloudConstants.PDC.URL_SYNC_BASE
                + getUpdateRequestPath(appId, spaceId, operation);
    }

    public String getUpdateRequestPath(String appId, String spaceId, UpdateOperation operation) {
        return String.format("/mic/pdc/v4.1/apps/%s/spaces/%s/records/%s/update",
                URLEncoder.encode(appId),
                URLEncoder.encode(spaceId),
                URLEncoder.encode(operation.getId()));
    }

    /**
     * Unlike the other endpoints there is no separate path method: the base and the batch template
     * are formatted together into one full URL.
     */
    public String getBatchUploadRequestUrl(String appId, String spaceId) {
        return String.format(MiCloudConstants.PDC.URL_SYNC_BASE
                        + "/mic/pdc/v4.1/apps/%s/spaces/%s/records/batch",
                URLEncoder.encode(appId),
                URLEncoder.encode(spaceId));
    }
}
