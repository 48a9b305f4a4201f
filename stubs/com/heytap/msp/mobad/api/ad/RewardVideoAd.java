/* Stand-in for the com.heytap.msp.mobad.api.ad ad SDK, not the real SDK: only what the project calls. */
package com.heytap.msp.mobad.api.ad;

import standin.StandInAd;
import standin.StandInSettings;

public class RewardVideoAd extends StandInAd {
    private final RewardVideoAdListener listener;
    private boolean ready;

    public interface RewardVideoAdListener {
        void onAdReady();

        void onAdFailed(int code, String msg);

        void onAdShow();

        void onVideoPlayComplete();

        void onReward();

        void onAdClose();
    }

    public RewardVideoAd(String unitId, RewardVideoAdListener listener) {
        super(unitId);
        this.listener = listener;
    }

    // Answers on the main thread: ready, or the error when the unit does not fill.
    public void loadAd() {
        StandInSettings.answer(unitId, () -> {
            ready = true;
            listener.onAdReady();
        }, e -> listener.onAdFailed(1, e));
    }

    public boolean isReady() {
        return ready;
    }

    // Plays through on the main thread: shown, completed, rewarded, then closed.
    public void showAd() {
        ready = false;
        StandInSettings.post(() -> {
            listener.onAdShow();
            listener.onVideoPlayComplete();
            listener.onReward();
            listener.onAdClose();
        });
    }

    public int getPrice() {
        return (int) price;
    }

    // Bidding notices, kept on the ad: the second price on a win, the winner's price and network on a loss (cents).
    public void notifyWin(int secondPrice) {
        notice("win " + secondPrice);
    }

    public void notifyLoss(int winPrice, String winner) {
        notice("loss " + winPrice + " " + winner);
    }
}
