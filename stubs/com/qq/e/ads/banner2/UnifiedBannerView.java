/* Stand-in for the Tencent GDT ad SDK (com.qq.e), not the real SDK: only what the project uses (its loads come with their handler). */
package com.qq.e.ads.banner2;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

import standin.StandInAd;
import standin.StandInSettings;

// The banner is its own view, which the host adds to its layout; its ad holds the unit, request id and price.
public class UnifiedBannerView extends FrameLayout {
    private final StandInAd ad;
    private final Listener listener;

    public UnifiedBannerView(Context context, String unitId, Listener listener) {
        super(context);
        this.ad = new StandInAd(unitId);
        this.listener = listener;
    }

    // Answers on the main thread: received with the ad in the view, or the error when the unit does not fill.
    public void loadAD() {
        StandInSettings.answer(ad.unitId, () -> {
            addView(StandInSettings.view(getContext(), "gdt banner " + ad.requestId, null));
            listener.onADReceive();
        }, e -> listener.onNoAD(new AdError(5004, e)));
    }

    public int getECPM() {
        return (int) ad.price;
    }

    /**
     * Always empty here; the real SDK gives the ad's price level.
     */
    public String getECPMLevel() {
        return "";
    }

    public interface Listener {
        void onADReceive();

        void onNoAD(AdError error);
    }
}
