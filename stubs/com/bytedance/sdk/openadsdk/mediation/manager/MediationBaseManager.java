// Stand-in for the com.bytedance.sdk.openadsdk ad SDK (not the real SDK): only what the project uses.
package com.bytedance.sdk.openadsdk.mediation.manager;

import java.util.Collections;
import java.util.List;

import standin.StandInAd;

// The mediation data of one stand-in ad: it is the only cached, the best and the shown entry.
public class MediationBaseManager {
    private final MediationAdEcpmInfo info;

    public MediationBaseManager(StandInAd ad) {
        info = new MediationAdEcpmInfo(ad);
    }

    public List<MediationAdEcpmInfo> getCacheList() {
        return Collections.singletonList(info);
    }

    public MediationAdEcpmInfo getBestEcpm() {
        return info;
    }

    public MediationAdEcpmInfo getShowEcpm() {
        return info;
    }

    /**
     * Always true here, unlike the real check of the ad's readiness.
     */
    public boolean isReady() {
        return true;
    }
}
