/* Stand-in for the Tencent GDT ad SDK (com.qq.e), not the real SDK: only what the project uses (its loads come with their handler). */
package com.qq.e.ads.rewardvideo;

import java.util.Collections;
import java.util.Map;

import standin.StandInAd;

public class RewardVideoAD extends StandInAd {
    public RewardVideoAD(String unitId) {
        super(unitId);
    }

    public boolean isValid() {
        return true;
    }

    public Map<String, Object> getExtraInfo() {
        return Collections.singletonMap("request_id", requestId);
    }

    public int getECPM() {
        return (int) price;
    }

    public String getECPMLevel() {
        return "";
    }
}
