// Stand-in for the io.rong push SDK, which no registry serves: which vendor push channels are enabled and
// with which keys (kept; the stand-in only delivers through its own LOCAL channel).
package io.rong.push.pushconfig;

public class PushConfig {
    private final String appKey;
    private final boolean hwPush;
    private final String miAppId;
    private final String miAppKey;
    private final String oppoAppKey;
    private final String oppoAppSecret;

    private PushConfig(Builder b) {
        appKey = b.appKey;
        hwPush = b.hwPush;
        miAppId = b.miAppId;
        miAppKey = b.miAppKey;
        oppoAppKey = b.oppoAppKey;
        oppoAppSecret = b.oppoAppSecret;
    }

    public String getAppKey() {
        return appKey;
    }

    public boolean isHWPushEnabled() {
        return hwPush;
    }

    public boolean isMiPushEnabled() {
        return miAppId != null && !miAppId.isEmpty();
    }

    public boolean isOppoPushEnabled() {
        return oppoAppKey != null && !oppoAppKey.isEmpty();
    }

    public String getMiAppId() {
        return miAppId;
    }

    public String getMiAppKey() {
        return miAppKey;
    }

    public String getOppoAppKey() {
        return oppoAppKey;
    }

    public String getOppoAppSecret() {
        return oppoAppSecret;
    }

    public static class Builder {
        private String appKey;
        private boolean hwPush;
        private String miAppId;
        private String miAppKey;
        private String oppoAppKey;
        private String oppoAppSecret;

        public Builder() {
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder enableHWPush(boolean enable) {
            this.hwPush = enable;
            return this;
        }

        public Builder enableMiPush(String appId, String appKey) {
            this.miAppId = appId;
            this.miAppKey = appKey;
            return this;
        }

        public Builder enableOppoPush(String appKey, String appSecret) {
            this.oppoAppKey = appKey;
            this.oppoAppSecret = appSecret;
            return this;
        }

        public PushConfig build() {
            return new PushConfig(this);
        }
    }
}
