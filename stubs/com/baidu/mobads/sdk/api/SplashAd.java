// Stand-in for the Baidu ad SDK (not the real SDK): a splash ad that shows a plain view.
package com.baidu.mobads.sdk.api;

import android.view.ViewGroup;

import standin.StandInAd;
import standin.StandInSettings;

public class SplashAd {
    public final StandInAd standIn;

    public SplashAd(String unitId) {
        standIn = new StandInAd(unitId);
    }

    public boolean isReady() {
        return true;
    }

    public void show(ViewGroup container) {
        container.addView(StandInSettings.view(container.getContext(), "Ad " + standIn.requestId, null));
    }
}
