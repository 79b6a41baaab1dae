/*
 * Public-field record of an experiment id, an xpath string and a string parameter map; toString
 * prints all three.
 */
package com.xiaomi.abtest;

import java.util.Map;

public class ExperimentInfo {
    public int expId;

    public String xpath;

    public Map<String, String> params;

    @Override
    public String toString() {
        return "ExperimentInfo{" +
                "expId=" + expId +
                ", xpath='" + xpath + '\'' +
                ", params=" + params +
                '}';
    }
}
