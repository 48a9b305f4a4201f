// Stand-in for the Baidu ad SDK (not the real SDK): a reward video ad, as far as the project reads it.
package com.baidu.mobads.sdk.api;

import standin.StandInAd;

public class RewardVideoAd {
    public final StandInAd standIn;

    public RewardVideoAd(String unitId) {
        standIn = new StandInAd(unitId);
    }

    public boolean isReady() {
        return true;
    }

    public Object getAdDataForKey(String key) {
        return "request_id".equals(key) ? standIn.requestId : null;
    }
}
