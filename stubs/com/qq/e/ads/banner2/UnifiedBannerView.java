/* Stand-in for the Tencent GDT ad SDK (com.qq.e), not the real SDK: only what the project uses (its loads come with their handler). */
package com.qq.e.ads.banner2;

import standin.StandInAd;

public class UnifiedBannerView extends StandInAd {
    public UnifiedBannerView(String unitId) {
        super(unitId);
    }

    public int getECPM() {
        return (int) price;
    }

    public String getECPMLevel() {
        return "";
    }
}
