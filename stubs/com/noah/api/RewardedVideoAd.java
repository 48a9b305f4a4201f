/* Stand-in for the com.noah.api ad SDK, not the real SDK: only what the project calls (its loads come with their handler). */
package com.noah.api;

import standin.StandInAd;

public class RewardedVideoAd extends StandInAd {
    public RewardedVideoAd(String unitId) {
        super(unitId);
    }

    public boolean isValid() {
        return true;
    }

    // No listener of the project is set on this ad, so there is nothing to fire.
    public void show() {
    }

    public String getSessionId() {
        return requestId;
    }

    public DownloadApkInfo getDownloadApkInfo() {
        return null;
    }
}
