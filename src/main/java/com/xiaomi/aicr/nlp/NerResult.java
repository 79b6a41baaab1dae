/*
 * Holds a type, a status code, an SDK version and a service version, and formats them in toString,
 * labelling exactType as type.
 */
package com.xiaomi.aicr.nlp;

public class NerResult {
    private int exactType;
    private int statusCode;
    private String sdkVersion;
    private int serviceVersion;

    @Override
    public String toString() {
        return "NerResult{" +
                "type=" + exactType +
                ", statusCode=" + statusCode +
                ", sdkVersion=" + sdkVersion +
                ", serviceVersion=" + serviceVersion +
                '}';
    }
}
