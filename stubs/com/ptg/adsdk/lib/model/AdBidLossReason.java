/* Stand-in for the com.ptg.adsdk.lib ad SDK, not the real SDK: only what the project calls. */
package com.ptg.adsdk.lib.model;

public class AdBidLossReason {
    private String lossCode;
    private Double winPrice;
    private String winAdnId;

    public void setLossCode(String lossCode) {
        this.lossCode = lossCode;
    }

    public void setWinPrice(Double winPrice) {
        this.winPrice = winPrice;
    }

    public void setWinAdnId(String winAdnId) {
        this.winAdnId = winAdnId;
    }

    // The text of a loss notice kept on the ad.
    @Override
    public String toString() {
        return lossCode + " " + winPrice + " " + winAdnId;
    }
}
