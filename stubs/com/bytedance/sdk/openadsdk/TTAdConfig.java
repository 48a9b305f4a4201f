// Stand-in for the com.bytedance.sdk.openadsdk ad SDK (not the real SDK): only what the project uses.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    public static class Builder {
        public Builder setAppId(String appId) {
            return this;
        }

        public Builder setCustomController(TTCustomController controller) {
            return this;
        }

        public Builder setInteractionListener(TTAdInteractionListener listener) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
