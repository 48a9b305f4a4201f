/* Stand-in for the Tencent GDT ad SDK (com.qq.e), not the real SDK: only what the project uses (its loads come with their handler). */
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

import standin.StandInAd;
import standin.StandInSettings;

public class UnifiedBannerView extends StandInAd {
    private Listener listener;

    public UnifiedBannerView(String unitId) {
        super(unitId);
    }

    public UnifiedBannerView(String unitId, Listener listener) {
        super(unitId);
        this.listener = listener;
    }

    // Answers on the main thread: received, or the error when the unit does not fill.
    public void loadAD() {
        StandInSettings.post(() -> {
            if (StandInSettings.fills(unitId)) listener.onADReceive();
            else listener.onNoAD(new AdError(5004, "no fill for " + unitId));
        });
    }

    public int getECPM() {
        return (int) price;
    }

    public String getECPMLevel() {
        return "";
    }

    public interface Listener {
        void onADReceive();

        void onNoAD(AdError error);
    }
}
