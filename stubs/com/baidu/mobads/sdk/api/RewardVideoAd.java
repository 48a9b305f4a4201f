// Stand-in for the Baidu ad SDK (not the real SDK): a reward video; the load answers on the main thread, show plays it through.
package com.baidu.mobads.sdk.api;

import standin.StandInAd;
import standin.StandInSettings;

public class RewardVideoAd {
    public final StandInAd standIn;
    private final RewardVideoAdListener listener;
    private boolean ready;

    public interface RewardVideoAdListener {
        void onAdLoaded();

        void onAdFailed(String reason);

        void onAdShow();

        void onPlayCompletion();

        void onRewardVerify(boolean verify);

        void onAdClose();
    }

    public RewardVideoAd(String unitId, RewardVideoAdListener listener) {
        standIn = new StandInAd(unitId);
        this.listener = listener;
    }

    public void load() {
        StandInSettings.answer(standIn.unitId, () -> {
            ready = true;
            listener.onAdLoaded();
        }, listener::onAdFailed);
    }

    /** Plays through on the main thread: shown, completed, rewarded, then closed. */
    public void show() {
        ready = false;
        StandInSettings.post(() -> {
            listener.onAdShow();
            listener.onPlayCompletion();
            // The reward is always verified true here, whatever happened in play, unlike the SDK,
            // where verification depends on the ad being watched.
            listener.onRewardVerify(true);
            listener.onAdClose();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public int getPrice() {
        return (int) standIn.price;
    }

    public Object getAdDataForKey(String key) {
        return "request_id".equals(key) ? standIn.requestId : null;
    }

    // A win notice with the second price (cents), kept on the ad.
    public void notifyWin(int secondPrice, BiddingListener listener) {
        standIn.notice("win " + secondPrice);
        listener.onBiddingResult(true, "", null);
    }
}
