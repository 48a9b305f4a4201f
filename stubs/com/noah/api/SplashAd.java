/* Stand-in for the com.noah.api ad SDK, not the real SDK: only what the project calls (its loads come with their handler). */
package com.noah.api;

import android.view.ViewGroup;

import standin.StandInAd;
import standin.StandInSettings;

public class SplashAd extends StandInAd {
    public SplashAd(String unitId) {
        super(unitId);
    }

    public void showSplashAd(ViewGroup container) {
        container.addView(StandInSettings.view(container.getContext(), requestId, null));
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
}
