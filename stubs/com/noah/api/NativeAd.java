/* Stand-in for the com.noah.api ad SDK, not the real SDK: only what the project calls (its loads come with their handler). */
package com.noah.api;

import android.app.Activity;
import android.view.View;

import standin.StandInAd;
import standin.StandInSettings;

public class NativeAd extends StandInAd {
    public NativeAd(String unitId) {
        super(unitId);
    }

    // No listener of the project is set on this ad, so a click has nothing to fire.
    public View getView(Activity activity) {
        return StandInSettings.view(activity, requestId, null);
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
