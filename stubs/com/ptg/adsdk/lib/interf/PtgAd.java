/* Stand-in for the com.ptg.adsdk.lib ad SDK, not the real SDK: what its three ad types share. */
package com.ptg.adsdk.lib.interf;

import com.ptg.adsdk.lib.model.AdBidLossReason;

import standin.StandInAd;

abstract class PtgAd extends StandInAd {
    PtgAd(String unitId) {
        super(unitId);
    }

    public boolean isReady() {
        return true;
    }

    public void notifyBidWin(int ecpm, Double price) {
        notice("win " + ecpm + " " + price);
    }

    public void notifyBidLoss(AdBidLossReason reason) {
        notice("loss " + reason);
    }
}
