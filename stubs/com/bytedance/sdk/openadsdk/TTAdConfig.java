// Stand-in for the com.bytedance.sdk.openadsdk ad SDK (not the real SDK): only what the project uses.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    TTAdInteractionListener interactionListener;

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        /**
         * The app id and custom controller are ignored here.
         */
        public Builder setAppId(String appId) {
            return this;
        }

        public Builder setCustomController(TTCustomController controller) {
            return this;
        }

        public Builder setInteractionListener(TTAdInteractionListener listener) {
            config.interactionListener = listener;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
