/* Stand-in for the Tencent GDT ad SDK (com.qq.e), not the real SDK: only what the project uses (its loads come with their handler). */
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.comm.util.AdError;

import java.util.Collections;
import java.util.Map;

import standin.StandInAd;
import standin.StandInSettings;

public class UnifiedInterstitialAD extends StandInAd {
    private Listener listener;

    public UnifiedInterstitialAD(String unitId, Listener listener) {
        super(unitId);
        this.listener = listener;
    }

    // Answers on the main thread: received, or the error when the unit does not fill.
    public void loadAD() {
        StandInSettings.answer(unitId, listener::onADReceive, e -> listener.onNoAD(new AdError(5004, e)));
    }

    // Shown, played through, then closed.
    public void show(Activity activity) {
        StandInSettings.post(listener::onADExposure);
        StandInSettings.post(listener::onVideoComplete);
        StandInSettings.post(listener::onADClosed);
    }

    public int getECPM() {
        return (int) price;
    }

    public Map<String, Object> getExtraInfo() {
        return Collections.singletonMap("request_id", requestId);
    }

    public interface Listener {
        void onADReceive();

        void onNoAD(AdError error);

        void onADExposure();

        void onVideoComplete();

        void onADClosed();
    }
}
