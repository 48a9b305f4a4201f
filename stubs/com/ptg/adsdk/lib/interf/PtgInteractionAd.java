/* Stand-in for the com.ptg.adsdk.lib ad SDK, not the real SDK: only what the project calls. */
package com.ptg.adsdk.lib.interf;

import android.app.Activity;

public class PtgInteractionAd extends PtgAd {

    // The project implements it without overriding anything.
    public interface AdInteractionListener {
    }

    public PtgInteractionAd(String unitId) {
        super(unitId);
    }

    public String getAdId() {
        return requestId;
    }

    // No listener of this ad is set by the project, so there is nothing to fire.
    public void showInteractionAd(Activity activity) {
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
    }

    public void setDownloadListener(PtgAppDownloadListener listener) {
    }
}
