/* Stand-in for the com.wbl.ad.yzz.config ad SDK, not the real SDK: only what the project calls. */
package com.wbl.ad.yzz.config;

import com.baidu.mobads.sdk.api.BDAdConfig;

public class AdInitConfig {

    public static class Builder {
        public Builder setBaiduConfigBuilder(BDAdConfig.Builder builder) {
            return this;
        }

        public AdInitConfig build() {
            return new AdInitConfig();
        }
    }
}
