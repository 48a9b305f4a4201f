/* Stand-in for the Tencent GDT ad SDK (com.qq.e), not the real SDK: only what the project uses (its loads come with their handler). */
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

import java.util.Collections;
import java.util.Map;

import standin.StandInAd;
import standin.StandInSettings;

public class RewardVideoAD extends StandInAd {
    private Listener listener;

    public RewardVideoAD(String unitId, Listener listener) {
        super(unitId);
        this.listener = listener;
    }

    // Answers on the main thread: loaded, or the error when the unit does not fill.
    public void loadAD() {
        StandInSettings.answer(unitId, listener::onADLoad, e -> listener.onError(new AdError(5004, e)));
    }

    // Plays through: shown, completed, rewarded, then closed.
    public void showAD() {
        StandInSettings.post(listener::onADShow);
        StandInSettings.post(listener::onVideoComplete);
        StandInSettings.post(listener::onReward);
        StandInSettings.post(listener::onADClose);
    }

    /**
     * Always true here; the real SDK reports false once the ad has expired.
     */
    public boolean isValid() {
        return true;
    }

    public Map<String, Object> getExtraInfo() {
        return Collections.singletonMap("request_id", requestId);
    }

    public int getECPM() {
        return (int) price;
    }

    public String getECPMLevel() {
        return "";
    }

    // A win notice with the second price (cents), kept on the ad.
    public void notifyWin(int secondPrice) {
        notice("win " + secondPrice);
    }

    public interface Listener {
        void onADLoad();

        void onADShow();

        void onVideoComplete();

        void onReward();

        void onADClose();

        void onError(AdError error);
    }
}
