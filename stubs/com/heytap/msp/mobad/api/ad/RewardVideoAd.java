/* Stand-in for the com.heytap.msp.mobad.api.ad ad SDK, not the real SDK: only what the project calls (its load comes with its handler). */
package com.heytap.msp.mobad.api.ad;

import standin.StandInAd;

public class RewardVideoAd extends StandInAd {
    public RewardVideoAd(String unitId) {
        super(unitId);
    }

    public boolean isReady() {
        return true;
    }
}
