/* Stand-in for the com.noah.api ad SDK, not the real SDK: what its splash, native and reward ads share. */
package com.noah.api;

import standin.StandInAd;

abstract class NoahAd extends StandInAd {
    NoahAd(String unitId) {
        super(unitId);
    }

    public boolean isValid() {
        return true;
    }

    public String getSessionId() {
        return requestId;
    }

    public DownloadApkInfo getDownloadApkInfo() {
        return null;
    }

    public int getPrice() {
        return (int) price;
    }

    // A win notice with the second price (cents), kept on the ad.
    public void notifyWin(int secondPrice) {
        notice("win " + secondPrice);
    }
}
