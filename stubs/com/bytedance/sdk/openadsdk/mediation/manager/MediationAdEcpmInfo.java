// Stand-in for the com.bytedance.sdk.openadsdk ad SDK (not the real SDK): only what the project uses.
package com.bytedance.sdk.openadsdk.mediation.manager;

import standin.StandInAd;

// Ecpm is the ad's price in cents, as a string.
public class MediationAdEcpmInfo {
    private final StandInAd ad;

    public MediationAdEcpmInfo(StandInAd ad) {
        this.ad = ad;
    }

    public String getSlotId() {
        return ad.unitId;
    }

    public String getSdkName() {
        return "pangle";
    }

    public String getRequestId() {
        return ad.requestId;
    }

    public int getReqBiddingType() {
        return 1;
    }

    public String getEcpm() {
        return String.valueOf(Math.round(ad.price));
    }

    public String getCustomSdkName() {
        return "";
    }

    public String getLevelTag() {
        return "";
    }

    public String getErrorMsg() {
        return "";
    }

    public String getRitType() {
        return "";
    }

    public String getSegmentId() {
        return "";
    }

    public String getChannel() {
        return "";
    }

    public String getSubChannel() {
        return "";
    }

    public String getAbTestId() {
        return "";
    }

    public String getScenarioId() {
        return "";
    }

    public String getCustomData() {
        return "";
    }
}
