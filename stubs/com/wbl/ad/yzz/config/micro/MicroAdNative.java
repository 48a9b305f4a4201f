/* Stand-in for the com.wbl.ad.yzz.config ad SDK, not the real SDK: only what the project calls. */
package com.wbl.ad.yzz.config.micro;

import standin.StandInSettings;

public class MicroAdNative {

    public interface RewardFeedAdListener {
        void onError(int ret, String msg);

        void onRewardFeedAdLoad(MicroRewardFeedAd ad);

        void onRewardFeedCached(MicroRewardFeedAd ad);
    }

    // The third argument of loadRewardFeedAd: the ad's ecpm, a String of cents.
    public interface EcpmCallback {
        void onEcpm(String ecpm);
    }

    // Answers later on the main thread: loaded, cached, then the ecpm; or an error on no fill.
    public void loadRewardFeedAd(AdSlot slot, RewardFeedAdListener listener, EcpmCallback ecpmCallback) {
        StandInSettings.post(() -> {
            if (!StandInSettings.fills(slot.codeId)) {
                listener.onError(204, "no fill");
                return;
            }
            MicroRewardFeedAd ad = new MicroRewardFeedAd(slot.codeId);
            listener.onRewardFeedAdLoad(ad);
            listener.onRewardFeedCached(ad);
            ecpmCallback.onEcpm(String.valueOf(Math.round(ad.price)));
        });
    }
}
