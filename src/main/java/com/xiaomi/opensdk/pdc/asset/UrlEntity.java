package com.xiaomi.opensdk.pdc.asset;

/* A download url that expires at expireTime. */
public class UrlEntity {
    /**
     * Public mutable fields; nothing in this class checks the expiry.
     */
    public long expireTime;
    public String downloadUrl;

    @Override
    public String toString() {
        return "UrlEntity [expireTime="+expireTime+", downloadUrl="+downloadUrl+"]";
    }
}
