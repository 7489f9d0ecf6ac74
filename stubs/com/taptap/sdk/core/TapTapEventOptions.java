// Stand-in for TapDB's event options and their builder: they hold what they are given.
package com.taptap.sdk.core;

import org.json.JSONObject;

public final class TapTapEventOptions {
    String channel;
    boolean autoIAPEventEnabled;
    boolean overrideBuiltInParameters;
    JSONObject properties;
    boolean disableAutoLogDeviceLogin;
    boolean enableTapTapEvent;
    boolean disableReflectionOAID;

    private TapTapEventOptions() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final TapTapEventOptions options = new TapTapEventOptions();

        public Builder channel(String channel) {
            options.channel = channel;
            return this;
        }

        public Builder autoIAPEventEnabled(boolean enabled) {
            options.autoIAPEventEnabled = enabled;
            return this;
        }

        public Builder overrideBuiltInParameters(boolean override) {
            options.overrideBuiltInParameters = override;
            return this;
        }

        public Builder properties(JSONObject properties) {
            options.properties = properties;
            return this;
        }

        public Builder disableAutoLogDeviceLogin(boolean disable) {
            options.disableAutoLogDeviceLogin = disable;
            return this;
        }

        public Builder enableTapTapEvent(boolean enable) {
            options.enableTapTapEvent = enable;
            return this;
        }

        public Builder disableReflectionOAID(boolean disable) {
            options.disableReflectionOAID = disable;
            return this;
        }

        public TapTapEventOptions build() {
            return options;
        }
    }
}
