// Stand-in for com.xiaomi.onetrack.Configuration, the settings of the OneTrack analytics stand-in.
package com.xiaomi.onetrack;

public class Configuration {
    private final String mAppId;
    private final String mChannel;
    private final OneTrack.Mode mMode;
    private final boolean mExceptionCatcherEnable;

    private Configuration(Builder builder) {
        mAppId = builder.mAppId;
        mChannel = builder.mChannel;
        mMode = builder.mMode;
        mExceptionCatcherEnable = builder.mExceptionCatcherEnable;
    }

    public String getChannel() { return mChannel; }

    public static class Builder {
        private String mAppId;
        private String mChannel;
        private OneTrack.Mode mMode = OneTrack.Mode.APP;
        private boolean mExceptionCatcherEnable;

        public Builder setAppId(String appId) { mAppId = appId; return this; }
        public Builder setChannel(String channel) { mChannel = channel; return this; }
        public Builder setMode(OneTrack.Mode mode) { mMode = mode; return this; }
        public Builder setExceptionCatcherEnable(boolean enable) { mExceptionCatcherEnable = enable; return this; }
        public Configuration build() { return new Configuration(this); }
    }
}
