/* Stand-in for the com.wbl.ad.yzz.config ad SDK, not the real SDK: only what the project calls. */
package com.wbl.ad.yzz.config.micro;

public class AdSlot {
    String codeId;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setCoin(int coin) {
            return this;
        }

        public Builder setCoinLimit(int coinLimit) {
            return this;
        }

        public Builder setCostEcpm(String costEcpm) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
