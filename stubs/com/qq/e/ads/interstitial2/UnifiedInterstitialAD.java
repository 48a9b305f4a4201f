/* Stand-in for the Tencent GDT ad SDK (com.qq.e), not the real SDK: only what the project uses (its loads come with their handler). */
package com.qq.e.ads.interstitial2;

import java.util.Collections;
import java.util.Map;

import standin.StandInAd;

public class UnifiedInterstitialAD extends StandInAd {
    public UnifiedInterstitialAD(String unitId) {
        super(unitId);
    }

    public Map<String, Object> getExtraInfo() {
        return Collections.singletonMap("request_id", requestId);
    }
}
